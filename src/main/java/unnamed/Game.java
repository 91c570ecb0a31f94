/*
 * The MIDlet makes one canvas on the first startApp, shows it and runs its loop on a new thread;
 * later startApp calls reuse that canvas.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Game extends MIDlet {

	/**
	 * Shared by all code, so the level picked on car select is the one seen during the race.
	 */
	public static Upgrade upgrade = new Upgrade();

	public static Effect boostEffect = new Effect();

	private GameCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
