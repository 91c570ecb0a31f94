package unnamed;

/**
 * A ring road round (-RADIUS, 0, 0). Angle 0 on the centre line is the start, 0,0,0, and the
 * ring angle grows counter-clockwise, the way a car heading along +z from the start drives.
 */
public class Track {

	public final static int RADIUS = 16384;

	/**
	 * Half the width of the road.
	 */
	public final static int WIDTH = 4096;

	public final static int LAPS = 2;

	/**
	 * Every 512 angle units along the centre line; the last one is the start line.
	 */
	public final static Vector3[] checkpoints = new Vector3[8];

	public CollisionSet posts = new CollisionSet();

	public Obstacle[] obstacles = new Obstacle[4];

	static {
		for (int i = 0; i < 8; i++) {
			checkpoints[i] = point(512 * (i + 1), RADIUS);
		}
	}

	public Track() {
		for (int i = 0; i < 4; i++) {
			Vector3 post = point(256 + 1024 * i, RADIUS + WIDTH / 2);
			posts.add(new Obstacle(post.x, post.z, 512));
		}
		// Slots 2 and 3 stay empty.
		for (int i = 0; i < 2; i++) {
			Vector3 cone = point(768 + 2048 * i, RADIUS - WIDTH / 2);
			obstacles[i] = new Obstacle(cone.x, cone.z, 256);
		}
	}

	private static Vector3 point(int angle, int radius) {
		return new Vector3(-RADIUS + (radius * Renderer.cos(angle) >> 12), 0,
				radius * Renderer.sin(angle) >> 12);
	}

	public boolean contains(int x, int z) {
		long dx = x + RADIUS;
		long distSq = dx * dx + (long) z * z;
		return distSq >= (long) (RADIUS - WIDTH) * (RADIUS - WIDTH)
				&& distSq <= (long) (RADIUS + WIDTH) * (RADIUS + WIDTH);
	}

	public void draw(Renderer renderer) {
		renderer.drawCircle(-RADIUS, 0, RADIUS - WIDTH, 0x808080);
		renderer.drawCircle(-RADIUS, 0, RADIUS + WIDTH, 0x808080);
		for (int i = 0; i < posts.size(); i++) {
			posts.get(i).draw(renderer, 0xFFFF00);
		}
		for (int i = 0; i < obstacles.length; i++) {
			if (obstacles[i] != null) {
				obstacles[i].draw(renderer, 0xFF8000);
			}
		}
	}
}
