/*
 * Wraps one image and hands back that same image when asked.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Sprite {

	private Image image;

	public Sprite(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}
}
