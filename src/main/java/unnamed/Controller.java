/*
 * Each tick, update clears the inputs and sets them again: a finished car only brakes, an AI car
 * steers towards its progress target at full throttle, and the player's car reads the held-key
 * bits. The inputs choose an acceleration, which changes the clamped speed. That speed becomes a
 * velocity along the body's heading and is passed to the car's physics. Progress is then updated
 * from the body's new position.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Drives a car: from the held keys for the player, towards the next checkpoint for the AI.
 */
public class Controller {

	private Car car;

	private boolean ai;

	private boolean assisted;

	private Progress progress = new Progress();

	private Vector3 velocity = new Vector3(0, 0, 0);

	private int speed;

	private int acceleration;

	private int steering;

	private int throttle;

	private int brake;

	public Controller(Car car, boolean ai) {
		this.car = car;
		this.ai = ai;
	}

	public Progress getProgress() {
		return progress;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setAcceleration(int acceleration) {
		this.acceleration = acceleration;
	}

	public int getSteering() {
		return steering;
	}

	public int getThrottle() {
		return throttle;
	}

	public int getBrake() {
		return brake;
	}

	public void setAssisted(boolean assisted) {
		this.assisted = assisted;
	}

	public void reset() {
		speed = 0;
		acceleration = 0;
		steering = 0;
		throttle = 0;
		brake = 0;
		progress.reset();
	}

	public void update(int delta, TickContext tick) {
		CarBody body = car.getBody();
		steering = 0;
		throttle = 0;
		brake = 0;
		if (progress.isFinished()) {
			brake = 1;
		} else if (ai) {
			// Steers to the side of the heading that the target lies on.
			int heading = body.getHeading();
			// Only the sign of this cross product matters, so the 12-bit scale is left in; at
			// heading 0 it is dx × 4096, so a target at +x gives steering 1, which turns the
			// heading towards +x.
			int side = Renderer.cos(heading) * (progress.getTarget().x - body.getPosition().x)
					- Renderer.sin(heading) * (progress.getTarget().z - body.getPosition().z);
			steering = side > 0 ? 1 : side < 0 ? -1 : 0;
			throttle = 1;
		} else {
			steering = (tick.keys >> Canvas.RIGHT & 1) - (tick.keys >> Canvas.LEFT & 1);
			throttle = assisted ? 1 : tick.keys >> Canvas.UP & 1;
			brake = tick.keys >> Canvas.DOWN & 1;
		}
		if (throttle > 0) {
			acceleration = car.getAccelRate();
		} else if (brake > 0) {
			acceleration = -car.getBrakeRate();
		} else {
			acceleration = -car.getBrakeRate() / 4;
		}
		// acceleration × delta >> 8 is the change per tick; for example 256 over 40 ms adds 40.
		// The result is clamped to between 0 and top speed, so braking stops at 0.
		speed = Math.max(0, Math.min(car.getTopSpeed(), speed + (acceleration * delta >> 8)));
		// x and z are rebuilt from zero on each tick, so the velocity is the speed along the
		// current heading only.
		velocity.x = 0;
		velocity.z = 0;
		velocity.advance(body.getHeading(), speed);
		// For example, steering 1 with turn rate 4 over 40 ms passes a turn of 20.
		car.updatePhysics(delta, tick.track, velocity, steering * car.getTurnRate() * delta / 8,
				brake > 0);
		progress.update(tick.track, body.getPosition(), delta);
	}
}
