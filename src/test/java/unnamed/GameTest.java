package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in the emulator, headless, on the window's 360x640 screen. Each test holds the
 * canvas, so the game's own thread does not tick in between. The two carSelect tests sort first,
 * before any race has started.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

	private static GameCanvas canvas;

	@BeforeClass
	public static void startGame() throws InterruptedException {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "360", "640", "unnamed.Game" });
		for (int i = 0; i < 500 && canvas == null; i++) {
			Thread.sleep(10);
			canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		}
	}

	private static Image paint() {
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(image.getGraphics());
		return image;
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/**
	 * How many pixels of the color lie in the rectangle.
	 */
	private static int count(Image image, int x, int y, int width, int height, int color) {
		int found = 0;
		for (int i = 0; i < width * height; i++) {
			found += pixel(image, x + i % width, y + i / width) == color ? 1 : 0;
		}
		return found;
	}

	private static void press(int action) {
		canvas.keyPressed(canvas.getKeyCode(action));
	}

	private static void release(int action) {
		canvas.keyReleased(canvas.getKeyCode(action));
	}

	private static void ticks(int count) {
		for (int i = 0; i < count; i++) {
			canvas.tick(40);
		}
	}

	/**
	 * Back on the select screen, sets the assist and the car and presses FIRE. With go, ticks up to
	 * race time 0.
	 */
	private static void race(int car, int assist, boolean go) {
		canvas.track = null;
		release(Canvas.FIRE);
		if (GameCanvas.getSetting(0) != assist) {
			canvas.keyPressed(Canvas.KEY_STAR);
		}
		canvas.selected = car;
		press(Canvas.FIRE);
		release(Canvas.FIRE);
		ticks(go ? 75 : 0);
	}

	private static int digit(int d) {
		return (20 + 20 * d) * 0x010101;
	}

	@Test
	public void carSelectAtStart() {
		synchronized (canvas) {
			assertNull(canvas.track);
			Image screen = paint();
			assertEquals(0xFF0000, pixel(screen, 12, 45));
			assertEquals(0x00FF00, pixel(screen, 12, 59));
			assertEquals(0x0000FF, pixel(screen, 12, 73));
			assertEquals(0x808000, pixel(screen, 180, 110));
			assertEquals(0x2040C0, pixel(screen, 12, 172));
		}
	}

	@Test
	public void carSelectKeys() {
		synchronized (canvas) {
			int speedBar = count(paint(), 0, 45, 360, 1, 0xFF0000);
			press(Canvas.RIGHT);
			assertTrue(speedBar != count(paint(), 0, 45, 360, 1, 0xFF0000));
			assertEquals(0x008080, pixel(paint(), 180, 110));
			press(Canvas.LEFT);
			press(Canvas.LEFT);
			assertEquals(6, canvas.selected);
			// The mark sits under icon 1, then stays on icon 3 however often UP is pressed.
			Game.upgrade.setLevel(0);
			press(Canvas.UP);
			assertEquals(0x00C0C0, pixel(paint(), 40, 206));
			for (int i = 0; i < 5; i++) {
				press(Canvas.UP);
			}
			assertEquals(3, Game.upgrade.getLevel());
			for (int i = 0; i < 5; i++) {
				press(Canvas.DOWN);
			}
			assertEquals(0, Game.upgrade.getLevel());
			int assist = GameCanvas.getSetting(0);
			int white = count(paint(), 10, 10, 60, 14, 0xFFFFFF);
			canvas.keyPressed(Canvas.KEY_STAR);
			assertEquals(1 - assist, GameCanvas.getSetting(0));
			assertTrue(white != count(paint(), 10, 10, 60, 14, 0xFFFFFF));
			press(Canvas.FIRE);
			assertNotNull(canvas.track);
		}
	}

	@Test
	public void raceStartAndCountdown() {
		synchronized (canvas) {
			race(0, 1, false);
			assertEquals(0, canvas.player.getBody().getPosition().x);
			assertEquals(-2048, canvas.rival.getBody().getPosition().x);
			int[] states = new int[76];
			for (int i = 1; i <= 75; i++) {
				ticks(1);
				states[i] = canvas.hud.getState();
			}
			assertEquals(0, states[1]);
			assertEquals(0, states[20]);
			assertEquals(-1, states[21]);
			assertEquals(1, states[25]);
			assertEquals(2, states[50]);
			assertEquals(3, states[75]);
			assertEquals("GO!", GameCanvas.texts[207]);
			// Assisted: the throttle is on with no key held.
			ticks(5);
			assertTrue(canvas.player.getBody().getPosition().z > 0);
		}
	}

	@Test
	public void driving() {
		synchronized (canvas) {
			Game.upgrade.setLevel(2);
			race(2, 0, true);
			press(Canvas.UP);
			ticks(25);
			Controller controller = canvas.player.getController();
			assertTrue(controller.getSpeed() > 2000);
			assertTrue(canvas.player.getBody().getPosition().z > 1000);
			assertTrue(canvas.rival.getBody().getPosition().z > 1000);
			press(Canvas.RIGHT);
			ticks(5);
			release(Canvas.RIGHT);
			assertTrue(canvas.player.getBody().getHeading() > 0);
			// Top speed holds, but FIRE held takes the upgrade level's columns: car 2 at level 2
			// reaches 0x11f4.
			canvas.player.resetPose(0, 0, 0, 0);
			controller.setSpeed(0x1000);
			ticks(1);
			assertEquals(0x1000, controller.getSpeed());
			press(Canvas.FIRE);
			ticks(5);
			assertEquals(0x11f4, controller.getSpeed());
			release(Canvas.FIRE);
			ticks(1);
			assertEquals(0x1000, controller.getSpeed());
			release(Canvas.UP);
			press(Canvas.DOWN);
			ticks(120);
			assertEquals(0, controller.getSpeed());
			release(Canvas.DOWN);
			// The rival drives round the ring by itself.
			ticks(1000);
			assertTrue(canvas.rival.getController().getProgress().getLap() > 0);
		}
	}

	@Test
	public void drawingTheRace() {
		synchronized (canvas) {
			race(0, 0, false);
			Image screen = paint();
			// Road edges 4096 either side of the start, 64 units a pixel from the centre 180, 320.
			assertTrue(count(screen, 240, 320, 8, 1, 0x808080) > 0);
			assertTrue(count(screen, 112, 320, 8, 1, 0x808080) > 0);
			// The post at ring angle 256 and the cone at 768.
			assertTrue(count(screen, 180, 210, 20, 1, 0xFFFF00) > 0);
			assertTrue(count(screen, 4, 113, 12, 1, 0xFF8000) > 0);
			// The player, its shadow beside it, and the near rival drawn after it.
			assertEquals(0xC02020, pixel(screen, 180, 320));
			assertEquals(0xC02020, pixel(screen, 220, 280));
			assertEquals(0xC02020, pixel(screen, 140, 320));
			// A rival more than 16384 away is drawn at once.
			canvas.rival.getBody().moveTo(0, 18000);
			assertEquals(0xC02020, pixel(paint(), 180, 40));
		}
	}

	@Test
	public void collisions() {
		synchronized (canvas) {
			// Before GO the cars stand still, and only the collisions run in a tick.
			race(0, 0, false);
			Controller controller = canvas.player.getController();
			int[][] hits = { { 256, Track.RADIUS + Track.WIDTH / 2, 1500, 2 },
					{ 768, Track.RADIUS - Track.WIDTH / 2, 1400, 4 } };
			for (int i = 0; i < 2; i++) {
				canvas.player.getBody().moveTo(
						-Track.RADIUS + (hits[i][1] * Renderer.cos(hits[i][0]) >> 12),
						hits[i][1] * Renderer.sin(hits[i][0]) >> 12);
				controller.setSpeed(1600);
				ticks(1);
				assertEquals(hits[i][2], controller.getSpeed());
				assertEquals(hits[i][3], canvas.player.getHitFlags());
			}
			canvas.player.getBody().moveTo(-2048, 100);
			controller.setSpeed(1600);
			ticks(1);
			assertEquals(1600, controller.getSpeed());
			assertEquals(1, canvas.player.getHitFlags());
			assertEquals(1, canvas.rival.getHitFlags());
			assertFalse(canvas.player.collidesWith(canvas.player));
		}
	}

	@Test
	public void stuckAtTheEdge() throws InterruptedException {
		synchronized (canvas) {
			race(0, 0, false);
			// On the edge, heading straight out of the road: stuck from the first update, at GO.
			canvas.player.resetPose(Track.WIDTH, 0, 0, 1024);
			press(Canvas.UP);
			ticks(75);
			assertTrue(canvas.player.getBody().isStuck());
			assertEquals(1024, canvas.player.getBody().getHeading());
			Thread.sleep(1500);
			ticks(1);
			release(Canvas.UP);
			assertEquals(0, canvas.player.getBody().getPosition().x);
			assertEquals(0, canvas.player.getBody().getHeading());
			assertEquals(0, canvas.player.getController().getSpeed());
		}
	}

	@Test
	public void lapsAndFinish() {
		synchronized (canvas) {
			race(0, 0, true);
			RaceHud hud = canvas.hud;
			for (int lap = 1; lap <= Track.LAPS; lap++) {
				assertEquals(digit(lap), pixel(paint(), hud.originX + 270, hud.originY + 50));
				assertEquals(0, count(paint(), 170, 200, 180, 100, 0xFFFFFF));
				for (int i = 0; i < Track.checkpoints.length; i++) {
					canvas.player.getBody().moveTo(Track.checkpoints[i].x, Track.checkpoints[i].z);
					ticks(1);
				}
			}
			// FINISHED shows, the car brakes, and FIRE returns to car select only 3 s later.
			assertTrue(count(paint(), 170, 200, 180, 100, 0xFFFFFF) > 0);
			ticks(1);
			assertEquals(1, canvas.player.getController().getBrake());
			press(Canvas.FIRE);
			release(Canvas.FIRE);
			assertNotNull(canvas.track);
			ticks(75);
			press(Canvas.FIRE);
			release(Canvas.FIRE);
			assertNull(canvas.track);
		}
	}

	@Test
	public void hud() {
		synchronized (canvas) {
			race(0, 0, false);
			RaceHud hud = canvas.hud;
			int x = hud.originX;
			int y = hud.originY;
			// Race time -2960 shows as 00 00 00.
			assertEquals(digit(0), pixel(paint(), x + 48 + 5 + 12, y + 19 + 5));
			ticks(75);
			press(Canvas.UP);
			canvas.player.getController().setSpeed(0x1000);
			ticks(1);
			canvas.raceTime = 83456;
			Image screen = paint();
			// The needle at top speed ends 12 left of and 30 above its pivot.
			assertEquals(0xFF0000, pixel(screen, x + 191 - 12, y + 59 - 30));
			// Gear 5, time 01 23 45 and the counter 0256, digits 12 pixels apart.
			assertEquals(digit(5), pixel(screen, x + 116 + 5, y + 46 + 5));
			int[] time = { 1, 3, 5 };
			for (int i = 0; i < 3; i++) {
				assertEquals(digit(time[i]), pixel(screen, x + 48 + 12 + 28 * i + 5, y + 19 + 5));
			}
			assertEquals(digit(6), pixel(screen, x + 257 + 36 + 5, y + 19 + 5));
			assertEquals(0x404040, pixel(screen, x + 172, y + 40));
			assertEquals(0x8000FF, pixel(screen, 2, 640 - 3));
			assertEquals(0xFF0080, pixel(screen, 360 - 3, 640 - 3));
			press(Canvas.FIRE);
			assertEquals(0x00FF80, pixel(paint(), x + 172, y + 40));
			release(Canvas.FIRE);
			release(Canvas.UP);
			int[] bounds = new int[4];
			hud.getBounds(bounds);
			assertArrayEquals(new int[] { x + 44, y + 6, x + 307, y + 10 }, bounds);
		}
	}

	@Test
	public void fireBoostsAndBlinks() {
		synchronized (canvas) {
			race(0, 0, true);
			press(Canvas.FIRE);
			assertTrue(canvas.player.isBoosted());
			assertTrue(canvas.hud.getState() != 4);
			// The blink image flashes three times while the HUD counts down from 1399.
			int flashes = 0;
			boolean shown = false;
			for (int i = 0; i < 40; i++) {
				int color = pixel(paint(), canvas.hud.originX + 55, canvas.hud.originY + 50);
				flashes += !shown && color == 0xFFC000 ? 1 : 0;
				shown = color == 0xFFC000;
				ticks(1);
			}
			assertEquals(3, flashes);
			release(Canvas.FIRE);
			assertFalse(canvas.player.isBoosted());
		}
	}

	@Test
	public void missingImageAndLongWords() {
		try {
			GameCanvas.getImage(99);
			assertTrue(false);
		} catch (RuntimeException ex) {
			assertEquals("/img/99.png", ex.getMessage());
		}
		// Each line fits, but for a word that is wider on its own.
		int width = Font.stringWidth("FINISHED!") - 1;
		String[] lines = GameCanvas.wrapText(208, width);
		assertEquals("FINISHED!", lines[0]);
		String text = lines[0];
		for (int i = 1; i < lines.length; i++) {
			assertTrue(Font.stringWidth(lines[i]) <= width);
			text += " " + lines[i];
		}
		assertTrue(lines.length > 2);
		assertEquals(GameCanvas.texts[208], text);
	}
}
