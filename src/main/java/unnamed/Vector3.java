/*
 * A mutable integer point changed in place. set and copyTo copy its coordinates, and advance moves
 * it along a heading in the x, z plane.
 */
package unnamed;

public class Vector3 {

	public int x;
	public int y;
	public int z;

	public Vector3(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(Vector3 v) {
		x = v.x;
		y = v.y;
		z = v.z;
	}

	public void copyTo(int[] a, int offset) {
		a[offset] = x;
		a[offset + 1] = y;
		a[offset + 2] = z;
	}

	/**
	 * Heading 0 points along +z, 1024 along +x.
	 */
	public void advance(int heading, int distance) {
		// sin and cos are in 12-bit fixed point, so >> 12 scales them back; heading 1024 with
		// distance 100 adds about 100 to x.
		x += Renderer.sin(heading) * distance >> 12;
		z += Renderer.cos(heading) * distance >> 12;
	}
}
