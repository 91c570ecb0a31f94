package unnamed;

/**
 * Which checkpoint a car heads for, and its laps.
 */
public class Progress {

	private int next;

	private int laps;

	private int finishedTime;

	public void update(Track track, Vector3 pos, int delta) {
		if (isFinished()) {
			finishedTime += delta;
			return;
		}
		long dx = pos.x - getTarget().x;
		long dz = pos.z - getTarget().z;
		if (dx * dx + dz * dz < (long) Track.WIDTH * Track.WIDTH) {
			next++;
			if (next == Track.checkpoints.length) {
				next = 0;
				laps++;
			}
		}
	}

	public Vector3 getTarget() {
		return Track.checkpoints[next];
	}

	public int getLap() {
		return laps;
	}

	public boolean isFinished() {
		return laps >= Track.LAPS;
	}

	public boolean isDone() {
		return isFinished() && finishedTime >= 3000;
	}

	public void reset() {
		next = 0;
		laps = 0;
		finishedTime = 0;
	}

	/**
	 * Marks the target, and a point an eighth of the way from the body to it.
	 */
	public void draw(Renderer renderer, CarBody body) {
		if (!isFinished()) {
			Vector3 target = getTarget();
			Vector3 pos = body.getPosition();
			renderer.drawCircle(target.x, target.z, 512, 0x00FF00);
			renderer.drawCircle(pos.x + (target.x - pos.x) / 8, pos.z + (target.z - pos.z) / 8,
					128, 0x00FF00);
		}
	}
}
