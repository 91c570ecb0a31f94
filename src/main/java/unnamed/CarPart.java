package unnamed;

/**
 * A corner of the body. Positions are relative to the body's position.
 */
public class CarPart {

	private Vector3 restPosition;

	private Vector3 position = new Vector3(0, 0, 0);

	public CarPart(int x, int y, int z) {
		restPosition = new Vector3(x, y, z);
		reset();
	}

	public void reset() {
		position.set(restPosition);
	}

	public Vector3 getRestPosition() {
		return restPosition;
	}

	public void setPosition(Vector3 v) {
		position.set(v);
	}

	public Vector3 getPosition() {
		return position;
	}
}
