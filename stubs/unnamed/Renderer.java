package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the game's 3D renderer, which is not rebuilt. It draws the world top-down on
 * GameCanvas.graphics, 64 world units a pixel, with the view at mid screen and z pointing up.
 * Layer and scale are not used.
 */
public class Renderer {

	private Vector3 view = new Vector3(0, 0, 0);

	/**
	 * 4096 angle units make a full turn, and 4096 is 1.0.
	 */
	public static int sin(int angle) {
		return (int) Math.floor(Math.sin(angle * Math.PI / 2048) * 4096 + 0.5);
	}

	public static int cos(int angle) {
		return sin(angle + 1024);
	}

	public void setView(Vector3 v) {
		view.set(v);
	}

	public Vector3 getView() {
		return view;
	}

	private int screenX(int x) {
		return (GameCanvas.screenWidth >> 1) + (x - view.x) / 64;
	}

	private int screenY(int z) {
		return (GameCanvas.screenHeight >> 1) - (z - view.z) / 64;
	}

	/**
	 * Draws the region rect[2], rect[3] to rect[4], rect[5] of the sprite, or all of it when rect
	 * is null, centred on pos.
	 */
	public void drawSprite(int layer, int[] pos, Sprite sprite, int[] rect, int scale) {
		Image image = sprite.getImage();
		int[] region = rect != null ? rect : new int[] { 0, 0, 0, 0, image.getWidth(), image.getHeight() };
		int width = region[4] - region[2];
		int height = region[5] - region[3];
		GameCanvas.graphics.drawRegion(image, region[2], region[3], width, height, 0,
				screenX(pos[0]) - (width >> 1), screenY(pos[2]) - (height >> 1), Graphics.TOP | Graphics.LEFT);
	}

	public void drawCircle(int x, int z, int radius, int color) {
		int r = radius / 64;
		GameCanvas.graphics.setColor(color);
		GameCanvas.graphics.drawArc(screenX(x) - r, screenY(z) - r, 2 * r, 2 * r, 0, 360);
	}
}
