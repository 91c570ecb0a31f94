/*
 * Holds one upgrade level; setLevel stores any value, and the canvas clamps it to 0-3.
 */
package unnamed;

public class Upgrade {

	private int level;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
