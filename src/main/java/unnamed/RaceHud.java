/*
 * Draws the race HUD: a gauge image with a red needle, digit-image readouts for a value, a time, a
 * counter and a number pair, a sliding state label, a blinking overlay, a wrapped message and two
 * corner icons. Positions come from row 3 of layout added to originX and originY, which centre the
 * gauge image at the bottom of the screen. setState records the previous state. setStateWithPulse
 * adds a countdown that update lowers by 50 per call, and the state returns to -1 when it runs
 * out. The first instance built becomes the static instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RaceHud {

	/**
	 * Only row 3 is read. Columns hold the needle pivot (0-1), icon (2-3), time (4-5), value
	 * (6-7), pair (8-10), counter (11-12), bounds (13-16), blink (17-18), needle shift (19), digit
	 * gap (20) and time group gap (21).
	 */
	private final static int[][] layout =
			{ { 71, 29, 58, 16, 10, 10, 37, 24, 101, 24, 111, 95, 10, 10, 117,
					3, 4, 8, 24, 8, 1, 2 },
					{ 95, 31, 82, 18, 20, 10, 54, 26, 136, 26, 148, 133, 10, 17,
							158, 3, 4, 18, 25, 8, 1, 2 },
					{ 127, 31, 114, 18, 52, 10, 86, 26, 168, 26, 180, 165, 10,
							49, 190, 3, 4, 50, 25, 8, 1, 2 },
					{ 191, 59, 170, 38, 48, 19, 116, 46, 266, 46, 284, 257, 19,
							44, 307, 6, 10, 51, 47, 7, 2, 4 } };

	/**
	 * Indexed by currentState to pick a text; states 3 and 4 share one text.
	 */
	private final static int[] stateTexts = new int[] { 204, 205, 206, 207, 207 };

	public int iconWidth;

	public int iconHeight;

	public StatusBar subPanel;

	public int originX;

	public int originY;

	public int screenWidth;

	public int screenHeight;

	/**
	 * Width of the digit 0 image, set by each constructor and used to step between digits.
	 */
	public static int digitWidth;

	private boolean active;

	private Image[] digitImages;

	/**
	 * -1 means no state label is drawn.
	 */
	private int currentState;

	private int previousState;

	/**
	 * -1 when idle, otherwise the remaining pulse, lowered by 50 per update.
	 */
	private int pulseTimer;

	/**
	 * The pulse's starting length, kept so the label can time its slide in.
	 */
	private int pulseLimit;

	private int displayValue;

	private int leftIcon;

	private int rightIcon;

	private int messageId;

	private int blinkTimer;

	public static RaceHud instance;

	/**
	 * Image loading runs inside try; a failure prints its trace and leaves the remaining digit and
	 * icon fields as far as they got. iconWidth and iconHeight end as the largest sizes among
	 * images 8 to 11.
	 */
	public RaceHud(int width, int height) {
		messageId = -1;
		if (instance == null) {
			instance = this;
		}
		try {
			digitImages = new Image[10];
			for (int i = 0; i < 10; i++) {
				digitImages[i] = Image.createImage("/hud/num_" + i + ".png");
			}
			digitWidth = digitImages[0].getWidth();
			currentState = -1;
			previousState = -1;
			for (int i = 0; i < 4; i++) {
				Image image = GameCanvas.getImage(8 + i);
				if (image.getWidth() > iconWidth) {
					iconWidth = image.getWidth();
				}
				if (image.getHeight() > iconHeight) {
					iconHeight = image.getHeight();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		subPanel = new StatusBar();
		pulseTimer = -1;
		pulseLimit = -1;
		displayValue = 0;
		screenWidth = width;
		screenHeight = height;

		originX = (screenWidth - GameCanvas.getImage(16).getWidth()) >> 1;
		originY = screenHeight - GameCanvas.getImage(16).getHeight();
		active = false;
		blinkTimer = 0;
		resetIcons();
	}

	/**
	 * Fills left, top, right, bottom in order, for example left = originX + 44.
	 */
	public void getBounds(int[] bounds) {
		bounds[0] = originX + layout[3][13];
		bounds[2] = originX + layout[3][14];
		bounds[1] = originY + layout[3][15];
		bounds[3] = originY + layout[3][16];
	}

	private void setState(int newState) {
		previousState = currentState;
		currentState = newState;
	}

	public void setStateWithPulse(int newState, int duration) {
		// State 4 is dropped unless the HUD is active.
		if (newState == 4 && !active) {
			return;
		}
		setState(newState);
		pulseTimer = duration;
		pulseLimit = duration;
	}

	public void setValue(int value) {
		displayValue = value;
	}

	public int getState() {
		return currentState;
	}

	public int getPreviousState() {
		return previousState;
	}

	public boolean hasStateChanged() {
		return previousState != currentState;
	}

	public void update(int delta, TickContext tick) {
		// Syncing previousState first means hasStateChanged afterwards reports only a pulse that
		// expired in this call or a later setState.
		previousState = currentState;
		if (pulseTimer >= 0) {
			pulseTimer -= 50;
			if (pulseTimer < 0) {
				setState(-1);
				pulseLimit = -1;
			}
		}
		if (blinkTimer > 0) {
			blinkTimer -= delta;
		}
	}

	private void drawBlink() {
		// Visible while blinkTimer/200 is odd. From startBlink's 1399, the bands are 6 down to 0,
		// so the overlay shows three times.
		if (blinkTimer > 0 && (blinkTimer / 200 & 1) != 0) {
			GameCanvas.graphics.drawImage(GameCanvas.getImage(33),
					originX + layout[3][17], originY + layout[3][18], Graphics.TOP | Graphics.LEFT);
		}
	}

	public void startBlink() {
		blinkTimer = 1399;
	}

	/**
	 * The overlay, image 12 + stateIndex, is centred on the icon's bottom-left corner.
	 */
	public void drawIcon(int iconId, int stateIndex, Graphics graphics, int x,
			int y) {
		Image image = GameCanvas.getImage(iconId);
		graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		if (stateIndex >= 0) {
			Image overlay = GameCanvas.getImage(12 + stateIndex);
			graphics.drawImage(overlay,
					x - (overlay.getWidth() >> 1), y
					+ image.getHeight() - (overlay.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
		}
	}

	public void draw(Graphics graphics, boolean showStats, int value, int max,
			long time, boolean showIcon) {
		drawAll(graphics, showStats, value, max, time, -1, showIcon,
				-1, -1);
	}

	/**
	 * Passing -1 for counter or dualB skips that readout, as draw does.
	 */
	public void drawAll(Graphics graphics, boolean showStats,
			int value, int max, long time, int counter, boolean showIcon,
			int dualA, int dualB) {
		int left = originX;
		int top = originY;
		graphics.drawImage(GameCanvas.getImage(16), left, top, Graphics.TOP | Graphics.LEFT);
		if (showIcon) {
			graphics.drawImage(GameCanvas.getImage(17), left
					+ layout[3][2], top + layout[3][3], Graphics.TOP | Graphics.LEFT);
		}
		drawBlink();
		drawNeedle(graphics, value, max, left, top);
		if (showStats) {
			drawDigits(displayValue, 1, graphics, left + layout[3][6],
					top + layout[3][7]);
			drawStateLabel();
			drawTime(graphics, (int) time, left + layout[3][4], top
					+ layout[3][5]);
			drawCounter(counter);
			drawDualDigits(dualA, dualB);
		}
		drawMessage();
		drawCornerIcons();
	}

	/**
	 * Nothing is drawn unless second is positive; a zero first is shown as 1.
	 */
	private void drawDualDigits(int first, int second) {
		if (second <= 0) {
			return;
		}
		if (first == 0) {
			first = 1;
		}
		drawDigits(first, 1, GameCanvas.graphics, originX
				+ layout[3][8], originY + layout[3][9]);
		drawDigits(second, 1, GameCanvas.graphics, originX
				+ layout[3][10], originY + layout[3][9]);
	}

	/**
	 * The label slides down from -fontHeight to y 5 over the first 256 pulse units and back up
	 * over the last 256. With fontHeight 10, a limit of 2000 and a timer at 1872, y = -10 +
	 * (15*128 >> 8) = -3.
	 */
	private void drawStateLabel() {
		if (currentState != -1) {
			String label = GameCanvas.texts[stateTexts[currentState]];
			int y = 5;
			int fontHeight = Font.getHeight();
			if (pulseTimer >= 0 && pulseLimit > 0) {
				if (pulseTimer > pulseLimit - 256) {
					y = -fontHeight + ((y + fontHeight) * (pulseLimit - pulseTimer) >> 8);
				} else if (pulseTimer < 256) {
					y = -fontHeight + ((y + fontHeight) * pulseTimer >> 8);
				}
			}

			Font.drawString(label, GameCanvas.graphics, (screenWidth - Font
					.stringWidth(label)) >> 1, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void drawCounter(int counter) {
		// Four zero-padded digits; negative counters are hidden.
		if (counter >= 0) {
			drawDigits(counter, 4, GameCanvas.graphics, originX
					+ layout[3][11], originY + layout[3][12]);
		}
	}

	/**
	 * An icon id of 0 or below hides that corner.
	 */
	public void resetIcons() {
		setIcons(28, 29);
	}

	public void setIcons(int leftIcon, int rightIcon) {
		this.leftIcon = leftIcon;
		this.rightIcon = rightIcon;
	}

	private void drawCornerIcons() {
		if (leftIcon > 0) {
			Image image = GameCanvas.getImage(leftIcon);
			int x = 1;
			int y = GameCanvas.screenHeight - image.getHeight() - 1;
			GameCanvas.graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		}
		if (rightIcon > 0) {
			Image image = GameCanvas.getImage(rightIcon);
			int x = GameCanvas.screenWidth - image.getWidth()
					- 1;
			int y = GameCanvas.screenHeight - image.getHeight() - 1;
			GameCanvas.graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void setMessage(int id) {
		messageId = id;
	}

	private void drawMessage() {
		// Ids of 0 or below, including the constructor's -1, hide the message.
		if (messageId > 0) {
			String[] lines = GameCanvas.wrapText(messageId,
					GameCanvas.screenWidth - 20);
			// Half the line count, rounded up, in line heights, lifts the block so it sits centred
			// above the bottom 70 px, but never above y 1.
			int y = ((lines.length + 1) >> 1) * Font.getLineHeight();
			Font.drawLines(lines, 0, 0, GameCanvas.graphics, 10, Math
					.max(1, ((GameCanvas.screenHeight - 70) >> 1) - y),
					GameCanvas.screenWidth - 20, GameCanvas.screenHeight, 0x13,
					true);
		}
	}

	/**
	 * Negative times clamp to 0 and minutes cap at 99. For 125430 ms this draws 02, 05 and 43,
	 * with the groups one digit pair plus column 21 apart.
	 */
	private void drawTime(Graphics graphics, int millis, int x, int y) {
		long ms = millis < 0 ? 0L : millis;
		int seconds = (int) (ms / 1000L);
		int hundredths = (int) (ms - (seconds * 1000)) / 10;

		int minutes = seconds / 60;
		int secs = seconds - (minutes * 60);
		if (minutes > 99) {
			minutes = 99;
		}
		drawDigits(minutes, 2, graphics, x, y);
		int secondsX = x + (layout[3][21] + 2 * (digitWidth + layout[3][20]));
		drawDigits(secs, 2, graphics, secondsX, y);
		drawDigits(hundredths, 2, graphics, secondsX
				+ (layout[3][21] + 2 * (digitWidth + layout[3][20])), y);
	}

	/**
	 * Right-aligned: draws from the rightmost slot leftward and pads with zeros. Extra high digits
	 * are dropped, so 123 with count 2 shows 23. A zero or negative value draws only zeros.
	 */
	private void drawDigits(int value, int count, Graphics graphics, int x, int y) {
		int digits = 0;
		for (int remaining = value; remaining > 0; remaining /= 10) {
			digits++;
		}
		int cx = x + (digitWidth + layout[3][20]) * (count - 1);
		for (int idx = 0; idx < count; idx++) {
			if (idx >= digits) {
				graphics.drawImage(digitImages[0], cx, y, Graphics.TOP | Graphics.LEFT);
			} else {
				graphics.drawImage(digitImages[value % 10], cx, y, Graphics.TOP | Graphics.LEFT);
				value /= 10;
			}
			cx -= digitWidth + layout[3][20];
		}
	}

	public void drawNeedle(Graphics graphics, int value, int max, int x, int y) {
		// The angle grows linearly from 768 at zero to 3328 at max. The absolute value is clamped
		// to max first, so max/2 gives 2048.
		int angle = 768 + Math.min(value < 0 ? -value : value, max) * 2560 / max;

		int dy = Renderer.sin(angle);
		int dx = Renderer.cos(angle);
		int startX = x + layout[3][0];
		int startY = y + layout[3][1];
		// The needle length is the unit vector shifted right by column 19.
		int shift = layout[3][19];
		int endX = startX - (dx >> shift);
		int endY = startY + (dy >> shift);

		graphics.setColor(0xFF0000);
		graphics.drawLine(startX, startY, endX, endY);
	}
}
