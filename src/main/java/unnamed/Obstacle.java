/*
 * A fixed round obstacle: an axle with no parts, with a radius and an x, z centre.
 */
package unnamed;

public class Obstacle extends Axle {

	public Obstacle(int x, int z, int radius) {
		super(0);
		setRadius(radius);
		moveTo(x, z);
	}
}
