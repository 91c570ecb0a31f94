/*
 * Starting the effect makes the HUD's shared instance begin blinking.
 */
package unnamed;

public class Effect {

	public void start() {
		RaceHud.instance.startBlink();
	}
}
