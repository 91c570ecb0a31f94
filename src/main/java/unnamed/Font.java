package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game's text: the MIDP default font, in white.
 */
public class Font {

	private static javax.microedition.lcdui.Font getFont() {
		return javax.microedition.lcdui.Font.getDefaultFont();
	}

	public static int getHeight() {
		return getFont().getHeight();
	}

	public static int getLineHeight() {
		return getHeight() + 2;
	}

	public static int stringWidth(String s) {
		return getFont().stringWidth(s);
	}

	public static void drawString(String s, Graphics g, int x, int y, int anchor) {
		g.setFont(getFont());
		g.setColor(0xFFFFFF);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * Draws count lines from first (0: to the end), one line height apart, and none that would
	 * reach below y + height. With shadow, each line is first drawn in black one pixel down and
	 * right.
	 */
	public static void drawLines(String[] lines, int first, int count, Graphics g, int x, int y,
			int width, int height, int anchor, boolean shadow) {
		int last = count == 0 ? lines.length : Math.min(lines.length, first + count);
		int bottom = y + height;
		g.setFont(getFont());
		for (int i = first; i < last && y + getHeight() <= bottom; i++) {
			int lineX = x;
			if ((anchor & Graphics.HCENTER) != 0) {
				lineX += (width - stringWidth(lines[i])) >> 1;
			}
			if (shadow) {
				g.setColor(0);
				g.drawString(lines[i], lineX + 1, y + 1, Graphics.TOP | Graphics.LEFT);
			}
			drawString(lines[i], g, lineX, y, Graphics.TOP | Graphics.LEFT);
			y += getLineHeight();
		}
	}
}
