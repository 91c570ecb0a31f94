package unnamed;

/**
 * A box of 8 parts: 0 front-left, 1 rear-left, 2 rear-right, 3 front-right on the ground, and
 * 4-7 the same at the body's height. Front is +z at heading 0.
 */
public class CarBody {

	/**
	 * Drive split, rear and front, for drive types 0-2.
	 */
	public final static int[][] speedFactors = { { 4096, 0 }, { 0, 4096 }, { 2048, 2048 } };

	private CarPart[] parts = new CarPart[8];

	private Vector3 position = new Vector3(0, 0, 0);

	private int heading;

	private int fallSpeed;

	private boolean airborne;

	private boolean stuck;

	public CarBody(int type, int height, int width, int length, int power, int column4,
			int column5, int driveType) {
		int[] xs = { -width / 2, -width / 2, width / 2, width / 2 };
		int[] zs = { length / 2, -length / 2, -length / 2, length / 2 };
		for (int i = 0; i < 8; i++) {
			parts[i] = new CarPart(xs[i % 4], i < 4 ? 0 : height, zs[i % 4]);
		}
	}

	public CarPart[] getParts() {
		return parts;
	}

	public Vector3 getPosition() {
		return position;
	}

	public int getHeading() {
		return heading;
	}

	public int getElevation() {
		return position.y;
	}

	public boolean isStuck() {
		return stuck;
	}

	public void setAirborne(boolean airborne) {
		this.airborne = airborne;
	}

	public void resetMotion() {
		fallSpeed = 0;
		stuck = false;
	}

	/**
	 * Back on the start line.
	 */
	public void reset() {
		for (int i = 0; i < parts.length; i++) {
			parts[i].reset();
		}
		setPosition(0, 0, 0);
	}

	/**
	 * The heading is taken from the parts as they lie: the front pair minus the rear pair.
	 */
	public void setPosition(int x, int y, int z) {
		position.x = x;
		position.y = y;
		position.z = z;
		int dx = parts[0].getPosition().x + parts[3].getPosition().x - parts[1].getPosition().x
				- parts[2].getPosition().x;
		int dz = parts[0].getPosition().z + parts[3].getPosition().z - parts[1].getPosition().z
				- parts[2].getPosition().z;
		heading = (int) Math.floor(Math.atan2(dx, dz) * 2048 / Math.PI + 0.5);
	}

	public void moveTo(int x, int z) {
		position.x = x;
		position.z = z;
	}

	/**
	 * On the ground the heading turns with the speed, up to topSpeed. A move off the track is
	 * refused, and the body is then stuck unless braking. Above y 0 it falls.
	 */
	public void update(int delta, Track track, Vector3 velocity, int turn, boolean braking,
			int topSpeed) {
		if (!airborne) {
			int speed = (int) Math.sqrt((double) velocity.x * velocity.x
					+ (double) velocity.y * velocity.y + (double) velocity.z * velocity.z);
			heading += turn * Math.min(speed, topSpeed) / topSpeed;
		}
		Transform transform = GameCanvas.obtainTransform();
		transform.setIdentity();
		transform.rotate(0, heading, 0);
		for (int i = 0; i < parts.length; i++) {
			parts[i].setPosition(transform.apply(parts[i].getRestPosition()));
		}
		GameCanvas.releaseTransform(transform);
		int x = position.x + velocity.x * delta / 1000;
		int z = position.z + velocity.z * delta / 1000;
		if (track.contains(x, z)) {
			moveTo(x, z);
			stuck = false;
		} else {
			stuck = !braking;
		}
		if (position.y > 0) {
			airborne = true;
			// The fall speed grows by 10 units/s every ms.
			fallSpeed += 10 * delta;
			position.y -= fallSpeed * delta / 1000;
			if (position.y <= 0) {
				position.y = 0;
				fallSpeed = 0;
				airborne = false;
			}
		}
	}

	/**
	 * The four lower corners as wheels, red while braking.
	 */
	public void draw(Renderer renderer, boolean flag1, boolean flag2, int steering,
			int throttle, int brake, int frameCounter) {
		for (int i = 0; i < 4; i++) {
			renderer.drawCircle(position.x + parts[i].getPosition().x,
					position.z + parts[i].getPosition().z, 128, brake > 0 ? 0xFF0000 : 0xFFFFFF);
		}
	}
}
