/*
 * Builds one race car from a row of the static spec table, wiring a CarBody, two Axle collision
 * groups, a CameraRig and two sprites, and reads its rates from columns shifted by the current
 * boost level. Each frame, update drives the controller and a stuck timer. prepareCollisions must
 * run before checkCollisions and collidesWith, since it clears collided and hitFlags and moves
 * both axles to the body. Drawing goes through renderCar, either directly or by distance via
 * drawIfNear plus a later drawDeferred pass. Static helpers scale every car's stats between shared
 * minima and maxima for drawStats.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Car {

	/**
	 * The sprite is raised by one unit above the body position, or by 1.5 units (1536) for body
	 * type 18.
	 */
	private final static int unit = 1024;
	
	private Sprite sprite;
	private Sprite shadow;

	private CarBody body;
	private Controller controller;
	private CameraRig camera;
	private Axle[] axles;
	private int lapIndex;

	private int heightOffset;

	/**
	 * Set by drawIfNear when a nearby car is not drawn at once; drawDeferred consumes and clears
	 * it.
	 */
	private boolean drawPending;

	private boolean enabled;

	/**
	 * Cleared only in prepareCollisions, so the speed penalty in checkCollisions applies once per
	 * collision round.
	 */
	private boolean collided;

	/**
	 * Bit 1 marks a car-to-car hit, bit 2 a CollisionSet hit and bit 4 an obstacle hit; cleared in
	 * prepareCollisions.
	 */
	private int hitFlags;

	/**
	 * -1 while the body is not stuck, otherwise the millisecond time it was first seen stuck.
	 */
	private long timerStart;

	private boolean alive;

	private int frame;
	
	private int weight;
	private boolean boosted;
	/**
	 * Passed to body.draw and bumped on every renderCar; as a byte it wraps from 127 to -128.
	 */
	private byte frameCounter;
	private int carIndex;
	/**
	 * Half of spec column 2; the two axle centres sit this far ahead of and behind the body
	 * position.
	 */
	private int halfBase;

	private final static int[] bodyTypes = { 13, 14, 19, 17, 15, 16, 18 };
	public final static int[] iconIds = { 14, 15, 16, 17, 18, 19, 20 };

	// per car: body parameters (0-6), weight (7), then accel rate,
	// turn rate and top speed for each of four upgrade levels
	private final static int[][] carSpecs =
		new int[][] {
			{ 1099, 710, 1383, 2200, 160, 4000, 2, 11, 700, 7, 0x1000, 700, 7, 0x1000, 700, 7, 0x1000, 700, 7, 0x1000 },
			{ 973, 710, 1590, 2000, 208, 4200, 1, 10, 780, 9, 0x1000, 780, 9, 0x1000, 780, 9, 0x1000, 780, 9, 0x1000 },
			{ 1261, 920, 1569, 1300, 376, 5200, 1, 9, 720, 7, 0x1000, 720, 7, 0x1000, 1000, 8, 0x11f4, 720, 7, 0x1000 },
			{ 1309, 1012, 1690, 1400, 352, 4800, 0, 8, 700, 6, 0x1000, 700, 6, 0x1000, 700, 6, 0x1000, 700, 6, 0x1000 },
			{ 973, 710, 1100, 1800, 256, 4400, 0, 11, 670, 8, 0x1000, 670, 8, 0x1000, 670, 8, 0x1000, 670, 8, 0x1000 },
			{ 993, 860, 1389, 1600, 304, 4600, 2, 8, 650, 7, 0x1000, 650, 7, 0x1000, 1000, 7, 5096, 650, 7, 0x1000 },
			{ 1478, 1012, 2100, 900, 650, 9000, 2, 10, 720, 6, 0x1000, 720, 6, 0x1000, 720, 6, 0x1000, 720, 6, 0x1000 },
		};

	/**
	 * Each row lists the four body part indices that one axle groups.
	 */
	private final static int[][] wheelIndices =
		new int[][] {
			{ 0, 3, 4, 7 },
			{ 1, 2, 5, 6 }
		};
	
	private final static int[][] frameRects =
			new int[][] {
				{ 20, 16, 0, 00, 28, 19, 43, 64},
				{ 20, 16, 0, 20, 28, 39, 43, 64},
				{ 20, 16, 0, 40, 28, 59, 43, 64},
				{ 20, 16, 0, 60, 28, 79, 43, 64},
			};
	
	/**
	 * Scratch buffer shared by every Car, so its contents hold only during one drawSprite call.
	 */
	private final static int[] tmpPos = new int[] { 0, 0, 0 };
	
	/**
	 * Minima start high so the first Math.min in computeRanges takes the car's value.
	 */
	private static int minTime = 0x0FFFFFFF;
	private static int minSpeed = 0x0FFFFFFF;
	private static int minPower = 0x0FFFFFFF;

	private static int maxTime = 0;
	private static int maxSpeed = 0;
	private static int maxPower = 0;

	/**
	 * The shift applies to the sum, because + binds tighter than >>. Type 2 first scales the speed
	 * by 4914/4096. For car 0, column 6 is 2, so 700 becomes 839, giving (factorA*839 +
	 * factorB*839) >> 12.
	 */
	public static int calcSpeed(int index) {
		int type = carSpecs[index][6];
		int factorA = CarBody.speedFactors[type][0];
		int factorB = CarBody.speedFactors[type][1];
		int speed = carSpecs[index][8];
		if (type == 2) {
			speed = speed * 4914 / 4096;
		}
		return factorA * speed + factorB * speed >> 12;
	}
	
	/**
	 * Halving the minima after the scan keeps the weakest car's bar above zero. drawStats depends
	 * on these ranges being filled first.
	 */
	public static void computeRanges() {
		for (int i = 0; i < carSpecs.length; i++) {
			maxPower = Math.max(maxPower, carSpecs[i][3]);
			minPower = Math.min(minPower, carSpecs[i][3]);

			int speed = calcSpeed(i);
			
			maxSpeed = Math.max(maxSpeed, speed);
			minSpeed = Math.min(minSpeed, speed);
			
			maxTime = Math.max(maxTime, carSpecs[i][9]);
			minTime = Math.min(minTime, carSpecs[i][9]);
		}
		minPower >>= 1;
		minSpeed >>= 1;
		minTime >>= 1;
	}

	/**
	 * Each bar is a 4.12 fraction (0 to 4096) of the inner width. With a power max of 2200 and a
	 * halved min of 450, car 6 (900) gets (450 << 12) / 1750 = 1053, about a quarter. Rows are
	 * speed, time and power, 14 px apart from y 40.
	 */
	public static void drawStats(Graphics graphics, int index) {
		int timeBar = ((carSpecs[index][9] - minTime) << 12) / (maxTime - minTime);
		int speedBar = ((calcSpeed(index) - minSpeed) << 12) / (maxSpeed - minSpeed);
		int powerBar = ((carSpecs[index][3] - minPower) << 12) / (maxPower - minPower);
		int barWidth = GameCanvas.screenWidth - 20;
		int y = 40;
		graphics.setColor(0xFFFFFF);
		graphics.drawRect(10, y, barWidth, 12);
		graphics.setColor(0xFF0000);
		graphics.fillRect(11, y+1, speedBar * (barWidth - 1) >> 12, 11);
		y += 14;
		graphics.setColor(0xFFFFFF);
		graphics.drawRect(10, y, barWidth, 12);
		graphics.setColor(0x00FF00);
		graphics.fillRect(11, y+1, timeBar * (barWidth - 1) >> 12, 11);
		y += 14;
		graphics.setColor(0xFFFFFF);
		graphics.drawRect(10, y, barWidth, 12);
		graphics.setColor(0x0000FF);
		graphics.fillRect(11, y+1, powerBar * (barWidth - 1) >> 12, 11);
	}

	private void drawSprite(Renderer renderer) {	
		body.getPosition().copyTo(tmpPos, 0);
		tmpPos[1] += heightOffset; 
		renderer.drawSprite(1, tmpPos, sprite, frameRects[frame], 1);
	}
	
	public Car(int carIndex) {
		this.carIndex = carIndex;
		heightOffset = unit;
		// Body type 18 sits half a unit higher.
		if (bodyTypes[carIndex] == 18) {
			heightOffset += unit >> 1;
		}
		resetWeight();
		sprite = GameCanvas.loadSprite(1);
		shadow = GameCanvas.loadSprite(1);
		body = new CarBody(bodyTypes[carIndex], carSpecs[carIndex][0],
				carSpecs[carIndex][1], carSpecs[carIndex][2], carSpecs[carIndex][3],
				carSpecs[carIndex][4], carSpecs[carIndex][5], carSpecs[carIndex][6]);
		axles = new Axle[2];
		halfBase = carSpecs[carIndex][2] / 2;
		for (int idx = 0; idx < 2; idx++) {
			axles[idx] = new Axle(4);
			// The wheel radius is 4/9 of spec column 2, for car 0 1383*4/9 = 614.
			axles[idx].setRadius(carSpecs[carIndex][2] * 4 / 9);
			for (int j = 0; j < 4; j++) {
				axles[idx].setPart(j, body.getParts()[wheelIndices[idx][j]]);
			}
			// Each axle gets the shared pair array.
			axles[idx].setGroup(axles);
		}
		camera = new CameraRig();
		enabled = true;
		camera.setOffset(new Vector3(carSpecs[carIndex][2] * 3 / 2, 0,
				carSpecs[carIndex][1] * 3 / 2));
		boosted = false;
		// -1 marks the stuck timer as idle.
		timerStart = -1L;
		alive = true;
		hitFlags = 0;
	}

	public void updatePhysics(int delta, Track track, Vector3 velocity, int turn, boolean braking) {
		body.update(delta, track, velocity, turn, braking, getTopSpeed());
	}

	/**
	 * Column shift for the rate getters: 0 when unboosted or no upgrade exists, otherwise 3 per
	 * level, so level 2 reads the top speed from column 16.
	 */
	private int getBoostLevel() {
		return Game.upgrade != null && isBoosted()
				? 3 * Game.upgrade.getLevel()
				: 0;
	}

	public int getHitFlags() {
		return hitFlags;
	}

	public int getTopSpeed() {
		return carSpecs[carIndex][10 + getBoostLevel()];
	}

	public int getAccelRate() {
		return carSpecs[carIndex][8 + getBoostLevel()];
	}

	/**
	 * For an accel rate of 700 this gives 233.
	 */
	public int getBrakeRate() {
		return getAccelRate() / 3;
	}

	public int getTurnRate() {
		return carSpecs[carIndex][9 + getBoostLevel()];
	}
	
	public int getFrame() {
		return frame;
	}
	
	public void setFrame(int frame) {
		this.frame = frame;
	}
	
	public void setLapIndex(int lapIndex) {
		this.lapIndex = lapIndex;
	}
	
	public int getLapIndex() {
		return lapIndex;
	}

	public void setBoosted(boolean boosted) {
		this.boosted = boosted;
	}

	public boolean isBoosted() {
		return boosted;
	}

	public CameraRig getCamera() {
		return camera;
	}

	public CarBody getBody() {
		return body;
	}

	public void setController(Controller controller) {
		this.controller = controller;
	}

	public Controller getController() {
		return controller;
	}

	public boolean isFinished() {
		return controller.getProgress().isFinished();
	}

	/**
	 * A stuck body starts the timer on the first call. If it is still stuck 1500 ms later, the run
	 * is reset. Any call while not stuck clears the timer.
	 */
	private void updateTimer() {
		if (!getBody().isStuck()) {
			timerStart = -1L;
		} else if (timerStart >= 0L) {
			if (System.currentTimeMillis() - timerStart >= 1500L) {
				resetRun();
				timerStart = -1L;
			}
		} else {
			timerStart = System.currentTimeMillis();
		}
	}

	public void update(int delta, TickContext tick) {
		if (isAlive()) {
			controller.update(delta, tick);
			updateTimer();
		}
	}

	/**
	 * The scale is 0x1000 (1.0 in 4.12) minus elevation, so the shadow shrinks as the body rises.
	 */
	public void drawShadow(Renderer renderer) {
		if (isActive()) {
			camera.setScale(0x1000 - getBody().getElevation());
			camera.draw(renderer, shadow);
		}
	}

	/**
	 * Draw order is shadow, body, sprite, then the progress marker, so later layers overdraw
	 * earlier ones.
	 */
	private void renderCar(Renderer renderer, boolean flag1, boolean flag2,
			boolean withShadow, boolean withSprite) {
		if (withShadow) {
			drawShadow(renderer);
		}
		body.draw(renderer, flag1, flag2, controller.getSteering(),
				controller.getThrottle(), controller.getBrake(), frameCounter++);
		if (withSprite) {
			drawSprite(renderer);
		}
		controller.getProgress().draw(renderer, body);
	}

	public void draw(Renderer renderer, boolean flag1, boolean flag2,
			boolean withShadow, boolean withSprite) {
		if (isActive()) {
			renderCar(renderer, flag1, flag2, withShadow, withSprite);
		}
	}

	/**
	 * The squares are computed in long so they do not overflow int. Inside the squared distance
	 * cap, cars whose squared distance minus 0x10000000 exceeds limit draw now. Nearer ones are
	 * only flagged for drawDeferred.
	 */
	public void drawIfNear(Renderer renderer, boolean flag1, boolean flag2,
			boolean withShadow, boolean withSprite, int x, int z, long limit) {
		if (isActive()) {
			int dx = body.getPosition().x - x;
			int dz = body.getPosition().z - z;
			long distSq = dx * (long) dx + dz * (long) dz;
			if (distSq < 708837376L) {
				if (distSq - 0x10000000L > limit) {
					renderCar(renderer, flag1, flag2, withShadow, withSprite);
				} else {
					drawPending = true;
				}
			}
		}
	}

	public void drawDeferred(Renderer renderer, boolean flag1,
			boolean flag2, boolean withShadow, boolean withSprite) {
		if (drawPending) {
			renderCar(renderer, flag1, flag2, withShadow, withSprite);
		}
		// Cleared even when nothing was pending, so each flag lasts one pass.
		drawPending = false;
	}

	/**
	 * Resets progress and body, then zeroes speed and acceleration so the car restarts from rest.
	 */
	private void resetRun() {
		controller.getProgress().reset();
		getBody().reset();
		getController().setSpeed(0);
		getController().setAcceleration(0);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isActive() {
		return enabled && alive;
	}

	/**
	 * Moves the two axles to points halfBase ahead of and behind the body along its heading. The
	 * pooled vector is returned after each use.
	 */
	public void prepareCollisions() {
		if (isAlive()) {
			collided = false;
			hitFlags = 0;
			int[] offsets = { halfBase, -halfBase };
			for (int idx = 0; idx < 2; idx++) {
				Vector3 vector = GameCanvas.obtainVector(body
						.getPosition());
				vector.advance(body.getHeading(), offsets[idx]);
				axles[idx].setCenter(vector);
				GameCanvas.releaseVector(vector);
			}
		}
	}

	public boolean isCollided() {
		return collided;
	}

	public void checkCollisions(CollisionSet set) {
		if (isAlive()) {
			for (int idx = 0; idx < set.size(); idx++) {
				for (int j = 0; j < 2; j++) {
					if (set.get(idx).intersects(axles[j])) {
						// Speed drops by 1/16 only on the first hit after prepareCollisions, the
						// only place collided is cleared. For example, 1600 becomes 1500.
						if (!collided) {
							controller.setSpeed(controller
									.getSpeed()
									- (controller.getSpeed() >> 4));
						}
						collided = true;
						hitFlags |= 2;
					}
				}
			}
		}
	}

	/**
	 * Obstacles cost 1/8 of speed, so 1600 becomes 1400. The method returns on the first hit, so
	 * at most one obstacle is handled; null slots are skipped.
	 */
	public void checkCollisions(Obstacle[] obstacles) {
		if (isAlive()) {
			for (int idx = 0; idx < obstacles.length; idx++) {
				if (obstacles[idx] != null) {
					for (int j = 0; j < 2; j++) {
						if (obstacles[idx].intersects(axles[j])) {
							if (!collided) {
								controller.setSpeed(controller
										.getSpeed()
										- (controller.getSpeed() >> 3));
							}
							collided = true;
							hitFlags |= 4;
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Marks both cars on the first intersecting axle pair without changing either speed.
	 */
	public boolean collidesWith(Car other) {
		if (isAlive() && other.isAlive()) {
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < 2; j++) {
					if (axles[i].intersects(other.axles[j])) {
						collided = true;
						hitFlags |= 1;
						other.collided = true;
						other.hitFlags |= 1;
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Rotates each part's rest position about the y axis by angle before placing the body, so the
	 * parts match the new heading.
	 */
	public void resetPose(int x, int y, int z, int angle) {
		Transform transform = GameCanvas.obtainTransform();
		transform.setIdentity();
		transform.rotate(0, angle, 0);
		CarPart[] parts = getBody().getParts();
		for (int idx = 0; idx < parts.length; idx++) {
			parts[idx].reset();
			Vector3 vector = transform.apply(parts[idx]
					.getRestPosition());
			parts[idx].setPosition(vector);
		}
		GameCanvas.releaseTransform(transform);
		getBody().setPosition(x, y, z);
		getBody().resetMotion();
		getBody().setAirborne(false);
		getController().reset();
		// Assistance is on when setting 0 equals 1.
		getController().setAssisted(
				GameCanvas.getSetting(0) == 1);
		setEnabled(true);
		setAlive(true);
	}

	public void setPosition(int x, int z) {
		body.moveTo(x, z);
		for (int idx = 0; idx < axles.length; idx++) {
			axles[idx].moveTo(x, z);
		}
	}

	public void setAlive(boolean alive) {
		this.alive = alive;
	}

	public boolean isAlive() {
		return alive;
	}

	public boolean isControllerDone() {
		return controller.getProgress().isDone();
	}

	/**
	 * While boosted, the event asks the HUD for a 2000-long pulse of state 4 and starts the boost
	 * effect. The return value is the progress done flag.
	 */
	public boolean onEvent(GameEvent event) {
		if (isBoosted()) {
			RaceHud.instance.setStateWithPulse(4, 2000);
			Game.boostEffect.start();
		}
		return controller.getProgress().isDone();
	}
	
	public int getWeight() {
		return weight;
	}
	
	public void resetWeight() {
		// Column 7 of the spec row holds the default weight.
		weight = carSpecs[carIndex][7];
	}
	
	public void setWeight(int weight) {
		this.weight = weight;
		System.out.println("Set " + this.weight);
	}
	
}
