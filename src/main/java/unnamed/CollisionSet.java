/*
 * Keeps a growing list of axles in insertion order, read back by index with size and get.
 */
package unnamed;

import java.util.Vector;

public class CollisionSet {

	private Vector axles = new Vector();

	public void add(Axle axle) {
		axles.addElement(axle);
	}

	public int size() {
		return axles.size();
	}

	public Axle get(int index) {
		return (Axle) axles.elementAt(index);
	}
}
