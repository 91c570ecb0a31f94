package unnamed;

/**
 * A 3x3 rotation matrix in 12-bit fixed point, row by row.
 */
public class Transform {

	private int[] matrix = new int[9];

	private Vector3 result = new Vector3(0, 0, 0);

	public void setIdentity() {
		for (int i = 0; i < 9; i++) {
			matrix[i] = i % 4 == 0 ? 0x1000 : 0;
		}
	}

	/**
	 * Multiplies in turns about x, y and z. A turn of h about y takes (0, 0, d) to the point that
	 * Vector3.advance(h, d) reaches.
	 */
	public void rotate(int ax, int ay, int az) {
		turn(1, 2, ax);
		turn(2, 0, ay);
		turn(0, 1, az);
	}

	private void turn(int p, int q, int angle) {
		int sin = Renderer.sin(angle);
		int cos = Renderer.cos(angle);
		for (int row = 0; row < 9; row += 3) {
			int a = matrix[row + p];
			int b = matrix[row + q];
			matrix[row + p] = a * cos + b * sin >> 12;
			matrix[row + q] = b * cos - a * sin >> 12;
		}
	}

	/**
	 * The result is this transform's own vector, valid until the next call.
	 */
	public Vector3 apply(Vector3 v) {
		result.x = matrix[0] * v.x + matrix[1] * v.y + matrix[2] * v.z >> 12;
		result.y = matrix[3] * v.x + matrix[4] * v.y + matrix[5] * v.z >> 12;
		result.z = matrix[6] * v.x + matrix[7] * v.y + matrix[8] * v.z >> 12;
		return result;
	}
}
