package unnamed;

public class Axle {

	private CarPart[] parts;

	private Axle[] group;

	private int radius;

	private Vector3 center = new Vector3(0, 0, 0);

	public Axle(int partCount) {
		parts = new CarPart[partCount];
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setPart(int index, CarPart part) {
		parts[index] = part;
	}

	public void setGroup(Axle[] axles) {
		group = axles;
	}

	public void setCenter(Vector3 v) {
		center.set(v);
	}

	public void moveTo(int x, int z) {
		center.x = x;
		center.z = z;
	}

	/**
	 * Axles of one group never touch. Otherwise the circles on x, z meet when the centres are
	 * closer than the sum of the radii.
	 */
	public boolean intersects(Axle other) {
		if (group != null && group == other.group) {
			return false;
		}
		long dx = center.x - other.center.x;
		long dz = center.z - other.center.z;
		long reach = radius + other.radius;
		return dx * dx + dz * dz < reach * reach;
	}

	public void draw(Renderer renderer, int color) {
		renderer.drawCircle(center.x, center.z, radius, color);
	}
}
