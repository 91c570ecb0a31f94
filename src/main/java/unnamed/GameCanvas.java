/*
 * One canvas serves both the car-select screen and the race, and switches on whether track is
 * null. A background thread calls tick and then repaint every loop. tick advances the countdown,
 * both cars, their collisions and the HUD. Key handlers set held-key bits in the shared
 * TickContext, or change the selection. Static helpers load texts and images, cache images by id,
 * and pool Vector3 and Transform objects on stacks.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The car-select screen and the race. Ticks and keys come on different threads, so both hold
 * the canvas while they change the race.
 */
public class GameCanvas extends Canvas implements Runnable {

	public static int screenWidth;

	public static int screenHeight;

	public static Graphics graphics;

	public static String[] texts;

	/**
	 * Images loaded so far, keyed by Integer id and never cleared.
	 */
	private static Hashtable images = new Hashtable();

	/**
	 * obtain pops a spare object or makes a new one, and release pushes it back; once released, an
	 * object may be handed out again, so the caller must stop using it.
	 */
	private static Stack vectors = new Stack();

	private static Stack transforms = new Stack();

	/**
	 * 0: assisted driving (0 or 1).
	 */
	private static int[] settings = new int[1];

	RaceHud hud;

	Renderer renderer = new Renderer();

	int selected;

	/**
	 * Null on the car-select screen.
	 */
	Track track;

	Car player;

	Car rival;

	TickContext tick = new TickContext();

	/**
	 * Milliseconds relative to GO; it starts at -3000, so the countdown runs before the cars move.
	 */
	int raceTime;

	/**
	 * The next countdown state to show, 0 to 3; it becomes 4 once GO has been shown.
	 */
	private int countdown;

	public GameCanvas() {
		setFullScreenMode(true);
		Car.computeRanges();
		texts = readTexts();
	}

	/**
	 * Empty pieces are kept, and the text after the last separator is always added: "a,,b" gives
	 * a, an empty piece and b, and a string with no separator comes back whole.
	 */
	private static Vector split(String s, char separator) {
		Vector parts = new Vector();
		int start = 0;
		for (int end = s.indexOf(separator); end >= 0; end = s.indexOf(separator, start)) {
			parts.addElement(s.substring(start, end));
			start = end + 1;
		}
		parts.addElement(s.substring(start));
		return parts;
	}

	/**
	 * One id=text a line; the array is as long as the highest id + 1.
	 */
	private static String[] readTexts() {
		Vector lines;
		try {
			InputStream in = GameCanvas.class.getResourceAsStream("/texts.txt");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Bytes are gathered until read returns -1 and only then decoded as UTF-8, so no
			// multi-byte character is split.
			for (int b = in.read(); b >= 0; b = in.read()) {
				bytes.write(b);
			}
			in.close();
			lines = split(new String(bytes.toByteArray(), "UTF-8"), '\n');
		} catch (IOException ex) {
			// An IOException is rethrown unchecked, with the resource name as its message.
			throw new RuntimeException("/texts.txt");
		}
		String[] result = new String[0];
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			int eq = line.indexOf('=');
			// eq > 0 skips lines with no '=' or with nothing before it; an id that is not a number
			// throws NumberFormatException.
			if (eq > 0) {
				int id = Integer.parseInt(line.substring(0, eq));
				// The array grows to exactly id + 1 when a higher id appears. Ids that never
				// appear stay null, and a repeated id keeps its last text.
				if (id >= result.length) {
					String[] longer = new String[id + 1];
					System.arraycopy(result, 0, longer, 0, result.length);
					result = longer;
				}
				result[id] = line.substring(eq + 1);
			}
		}
		return result;
	}

	public static Image getImage(int id) {
		Integer key = new Integer(id);
		Image image = (Image) images.get(key);
		if (image == null) {
			String name = "/img/" + id + ".png";
			try {
				image = Image.createImage(name);
			} catch (IOException ex) {
				// A missing image fails with its path as the message, for example /img/99.png; a
				// failed load is not cached, so every later call tries again.
				throw new RuntimeException(name);
			}
			images.put(key, image);
		}
		return image;
	}

	public static Sprite loadSprite(int id) {
		return new Sprite(getImage(id));
	}

	public static Vector3 obtainVector(Vector3 v) {
		// The returned vector holds a copy of v's coordinates, not v itself.
		Vector3 vector = vectors.empty() ? new Vector3(0, 0, 0) : (Vector3) vectors.pop();
		vector.set(v);
		return vector;
	}

	public static void releaseVector(Vector3 v) {
		vectors.push(v);
	}

	public static Transform obtainTransform() {
		// A reused transform keeps its old matrix, so the caller must reset it, for example with
		// setIdentity, before use.
		return transforms.empty() ? new Transform() : (Transform) transforms.pop();
	}

	public static void releaseTransform(Transform t) {
		transforms.push(t);
	}

	public static int getSetting(int id) {
		return settings[id];
	}

	/**
	 * Breaks texts[id] at spaces into lines no wider than width; a longer word stands alone.
	 */
	public static String[] wrapText(int id, int width) {
		// Each word is appended while the joined line still fits; otherwise the line is closed and
		// the word starts the next one. If width fits only "a b", then "a b c" gives "a b" and
		// "c". A text with no spaces is one line however wide.
		Vector words = split(texts[id], ' ');
		Vector lines = new Vector();
		String line = (String) words.elementAt(0);
		for (int i = 1; i < words.size(); i++) {
			String word = (String) words.elementAt(i);
			if (Font.stringWidth(line + " " + word) > width) {
				lines.addElement(line);
				line = word;
			} else {
				line += " " + word;
			}
		}
		lines.addElement(line);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Game time advances a fixed 40 ms each loop whatever the real time taken, and serviceRepaints
	 * waits for the paint before the sleep.
	 */
	public void run() {
		while (true) {
			tick(40);
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(40);
			} catch (InterruptedException ex) {
			}
		}
	}

	/**
	 * The rival is the next of the seven cars (6 wraps to 0) and is AI-driven; it starts 2048 to
	 * -x of the player.
	 */
	void startRace() {
		track = new Track();
		tick.track = track;
		tick.keys = 0;
		player = new Car(selected);
		player.setController(new Controller(player, false));
		rival = new Car((selected + 1) % 7);
		rival.setController(new Controller(rival, true));
		player.resetPose(0, 0, 0, 0);
		rival.resetPose(-2048, 0, 0, 0);
		raceTime = -3000;
		countdown = 0;
		hud.setMessage(-1);
	}

	/**
	 * Does nothing outside a race.
	 */
	synchronized void tick(int delta) {
		if (track == null) {
			return;
		}
		// The countdown states 0-3 show 3, 2, 1 and GO! a second apart, GO! at race time 0.
		raceTime += delta;
		// This catches up on every state that has come due, so each one is shown once. State c is
		// due at race time (c − 3) × 1000: state 0 at -3000, on the first tick, and GO at 0.
		while (countdown <= 3 && raceTime >= (countdown - 3) * 1000) {
			hud.setStateWithPulse(countdown, 1000);
			countdown++;
		}
		// Cars move only from GO onwards; collisions and the HUD run during the countdown too.
		if (raceTime >= 0) {
			player.update(delta, tick);
			rival.update(delta, tick);
		}
		Car[] cars = { player, rival };
		for (int i = 0; i < 2; i++) {
			cars[i].prepareCollisions();
			cars[i].checkCollisions(track.posts);
			cars[i].checkCollisions(track.obstacles);
		}
		player.collidesWith(rival);
		if (player.isFinished()) {
			hud.setMessage(208);
		}
		int top = player.getTopSpeed();
		// Maps speed from 0 to top speed onto 1..5; half of top speed gives 1 + 4 × 1/2 = 3, and
		// any speed above top counts as top.
		hud.setValue(1 + 4 * Math.min(player.getController().getSpeed(), top) / top);
		hud.update(delta, tick);
	}

	protected synchronized void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (track != null) {
			// The bit for each held action stays set until keyReleased clears it; Controller reads
			// the bits on every tick.
			tick.keys |= 1 << action;
			if (action == FIRE) {
				player.setBoosted(true);
				// A true result drops the track, which stops ticks and brings back the car-select
				// screen.
				if (player.onEvent(new GameEvent())) {
					track = null;
				}
			}
		} else if (keyCode == KEY_STAR) {
			settings[0] = 1 - settings[0];
		} else if (action == LEFT || action == RIGHT) {
			// Adding 6 steps back by one modulo 7, so LEFT from car 0 selects car 6.
			selected = (selected + (action == LEFT ? 6 : 1)) % 7;
		} else if (action == UP || action == DOWN) {
			int level = Game.upgrade.getLevel() + (action == UP ? 1 : -1);
			// The level is clamped to the range 0 through 3.
			Game.upgrade.setLevel(Math.max(0, Math.min(3, level)));
		} else if (action == FIRE) {
			startRace();
		}
	}

	protected synchronized void keyReleased(int keyCode) {
		int action = getGameAction(keyCode);
		tick.keys &= ~(1 << action);
		if (track != null && action == FIRE) {
			player.setBoosted(false);
		}
	}

	/**
	 * The HUD is made on the first paint because it needs the screen size; startRace and tick use
	 * it, so a paint must come before any race.
	 */
	protected synchronized void paint(Graphics g) {
		graphics = g;
		screenWidth = getWidth();
		screenHeight = getHeight();
		if (hud == null) {
			hud = new RaceHud(screenWidth, screenHeight);
		}
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (track == null) {
			Car.drawStats(g, selected);
			g.drawImage(getImage(Car.iconIds[selected]), screenWidth >> 1, 100,
					Graphics.HCENTER | Graphics.VCENTER);
			for (int i = 0; i < 4; i++) {
				// Icons 8 to 11 side by side; the current level's icon gets state 0 and the others
				// -1.
				hud.drawIcon(8 + i, i == Game.upgrade.getLevel() ? 0 : -1, g,
						10 + i * (hud.iconWidth + 4), 170);
			}
			if (getSetting(0) == 1) {
				Font.drawString(texts[209], g, 10, 10, Graphics.TOP | Graphics.LEFT);
			}
			return;
		}
		Vector3 pos = player.getBody().getPosition();
		renderer.setView(pos);
		track.draw(renderer);
		rival.drawIfNear(renderer, false, false, false, true, pos.x, pos.z, 0);
		player.draw(renderer, false, false, true, true);
		rival.drawDeferred(renderer, false, false, false, true);
		int speed = player.getController().getSpeed();
		int lap = player.getController().getProgress().getLap();
		// The lap is shown counting from 1 and capped at the lap count, so it stays at LAPS after
		// the finish.
		hud.drawAll(g, true, speed, player.getTopSpeed(), raceTime, speed >> 4,
				player.isBoosted(), Math.min(lap + 1, Track.LAPS), Track.LAPS);
	}
}
