import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the game on MicroEmulator's headless device, as the emulator starts it, and works its keys.
 */
final class Emulator {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;

	private static boolean booted;

	/** Starts the MIDlet (again after an exit) and waits for the map screen. */
	static void start() {
		GameScreen old = GameData.gameScreen;
		if (!booted) {
			booted = true;
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Game_MIDlet" });
		} else if (!GameData.started) {
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		} else {
			return;
		}
		waitFor("the map screen", 10000, () -> GameData.gameScreen != old && GameData.state == GameScreen.STATE_MAP);
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(GameData.gameScreen.midlet).getDisplayAccess();
	}

	/** Presses keys one after another, each held a moment as a thumb does. */
	static void press(int... keys) {
		for (int key : keys) {
			hold(key, 60);
		}
	}

	/** Holds a key for some frames, as a player walking. */
	static void hold(int key, long millis) {
		display().keyPressed(key);
		pause(millis);
		display().keyReleased(key);
		pause(120);
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the condition holds between two frames (the game changes only inside a frame or a key). */
	static void waitFor(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!betweenFrames(condition)) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			pause(20);
		}
	}

	private static boolean betweenFrames(BooleanSupplier condition) {
		Object screen = GameData.gameScreen;
		if (screen == null) {
			return false;
		}
		synchronized (screen) {
			return condition.getAsBoolean();
		}
	}

	/** Loads maps with '*' until the given one is shown. */
	static void travelTo(int map) {
		for (int i = 0; GameData.currentMap != map; i++) {
			assertTrue("on the map screen", GameData.state == GameScreen.STATE_MAP && i < 14);
			press(Canvas.KEY_STAR);
		}
	}

	/** Starts the current town's story match, or the next random match of a wild map, to the given goals. */
	static MatchView startMatch(int goals) {
		GameData.gameMenu.levelTable[GameData.currentMap][4] = goals;
		if (GameData.mapRenderer.wildMaps[GameData.currentMap]) {
			GameMenu.stepsToMatch = 1;
			int way = GameScreen.posX > 3 ? LEFT : RIGHT;
			display().keyPressed(way);
			waitFor("a random match", 5000, () -> MatchView.ready);
			display().keyReleased(way);
		} else {
			press(FIRE);
		}
		waitFor("the match", 5000, () -> MatchView.ready);
		return GameData.gameScreen.match;
	}

	/** Our unit 1 (关羽) holds the ball: the ultimate always scores. */
	static void ultimate() {
		press(RIGHT, DOWN, FIRE, RIGHT, DOWN, FIRE);
	}

	/** Reads a private field of the game or of the emulator's classes it extends. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** The colour the game last drew at a point of its screen. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		Emulator.<Image>field(GameData.gameScreen, "offscreenBuffer").getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
