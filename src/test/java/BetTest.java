/*
 * Drives the betting minigame through the headless emulator: pound opens it, four fire presses
 * choose a league and a side in each of three matches, and a grid keypad takes the stake.
 * GuessGame's private flags are read by reflection under the screen's lock, and gold is compared
 * before and after a round to check what it takes and pays. Every test shares one boot, so each
 * must end back on the map screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The betting minigame. */
public class BetTest {

	/**
	 * One boot serves the whole class, so gold and position carry from test to test.
	 */
	@BeforeClass
	public static void boot() {
		Emulator.start();
	}

	private static boolean flag(String name) {
		return Emulator.<Boolean>field(GameData.gameScreen.bet, name);
	}

	/** Opens the bet, picks the first league and the left team of each match. */
	private static GuessGame openAndPick() {
		Emulator.press(Canvas.KEY_POUND);
		// Both must hold: the bet is built and flagged inside one keyPressed call.
		Emulator.waitFor("the bet", 2000, () -> GameData.state == GameScreen.STATE_BET && GuessGame.active);
		Emulator.press(Emulator.FIRE, Emulator.FIRE, Emulator.FIRE, Emulator.FIRE);
		assertTrue("the keypad", flag("inStakeEntry"));
		return GameData.gameScreen.bet;
	}

	/** Keypad cells are numbered 0..11 in rows of four; 10 is 确定 and 11 is 消除. */
	private static void key(int from, int to) {
		// Moves only down, then across, so from must not lie in a lower row than to. Example:
		// key(5, 10) presses DOWN once (row 1 to 2), RIGHT once (column 1 to 2), then FIRE.
		for (int row = from / 4; row < to / 4; row++) {
			Emulator.press(Emulator.DOWN);
		}
		for (int col = from % 4; col < to % 4; col++) {
			Emulator.press(Emulator.RIGHT);
		}
		for (int col = from % 4; col > to % 4; col--) {
			Emulator.press(Emulator.LEFT);
		}
		Emulator.press(Emulator.FIRE);
	}

	/** Enters a stake of 5 and presses 确定. */
	private static void stakeFive() {
		key(0, 5);
		key(5, 10);
	}

	/** The stake is refused with a message, then the keypad comes back. */
	private static void assertRefused(String message) {
		Emulator.waitFor(message, 2000, () -> flag("showMessage"));
		// The keypad counts as back only once both the message and the checking flag have cleared.
		Emulator.waitFor("the keypad again", 3000, () -> !flag("showMessage") && !flag("checking"));
		assertTrue(flag("inStakeEntry"));
		assertFalse(flag("inConfirm"));
	}

	private static void leave() {
		// Fire closes a result screen and the right soft key backs out a page; ten presses at most
		// stop an endless loop.
		for (int i = 0; GameData.state != GameScreen.STATE_MAP; i++) {
			assertTrue(i < 10);
			Emulator.press(flag("showResult") ? Emulator.FIRE : Emulator.RIGHT_SOFT);
		}
	}

	@Test
	public void poundOpensTheBetAndTheRightSoftKeyReturnsToTheMapAroundTheHero() {
		int tileX = GameScreen.posX, tileY = GameScreen.posY;
		Emulator.press(Canvas.KEY_POUND);
		// tick above 2 shows the bet has painted a few frames before the soft key is pressed.
		Emulator.waitFor("the bet painted", 2000, () -> Emulator.<Integer>field(GameData.gameScreen.bet, "tick") > 2);
		assertTrue(flag("inIntro"));
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor("the map", 2000, () -> GameData.state == GameScreen.STATE_MAP);
		assertFalse(GuessGame.active);
		assertTrue(GameScreen.mapLoaded);
		assertEquals(tileX, GameScreen.posX);
		assertEquals(tileY, GameScreen.posY);
		assertEquals(GameData.mapRenderer.tileScreenX(tileX), GameScreen.fighters[0].getX());
		assertEquals(GameData.mapRenderer.tileScreenY(tileY), GameScreen.fighters[0].getY());
	}

	@Test
	public void aRoundTakesTheStakeAndPaysElevenTimesItOnlyWhenEveryPickWon() {
		int gold = GameData.itemTable.gold;
		GuessGame bet = openAndPick();
		stakeFive();
		Emulator.waitFor("the confirm buttons", 2000, () -> flag("inConfirm"));
		// scores 0:1, 7:2 and 3:4: the left picks lose, win and lose
		Emulator.<Random>field(bet, "random").setSeed(2);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the scores", 2000, () -> flag("showResult"));
		// A short pause lets a frame paint the result before pixels are read.
		Emulator.pause(200);

		int[] scores = Emulator.field(bet, "scores");
		boolean[] picked = Emulator.field(bet, "selected");
		boolean allWon = true;
		for (int i = 0; i < 6; i += 2) {
			assertTrue("every match has a winner", scores[i] != scores[i + 1]);
			allWon &= picked[i] == scores[i] > scores[i + 1];
			int won = scores[i] > scores[i + 1] ? i : i + 1;
			assertEquals("a red box on a won pick, else a green one on the winner",
					picked[won] ? 0x640000 : 0x3300, Emulator.pixel(8 + won % 2 * 89, 17 + won / 2 * 30));
		}
		// The stake of 5 is always taken; only a full sweep pays 11 times it, 55.
		assertEquals(gold - 5 + (allWon ? 55 : 0), GameData.itemTable.gold);
		leave();
	}

	@Test
	public void aStakeAboveTheGoldOrOfZeroIsRefusedAndTheKeypadComesBack() {
		// 3 gold is below the stake of 5, so the first attempt must be refused.
		GameData.itemTable.gold = 3;
		openAndPick();
		stakeFive();
		assertRefused("资产不足");

		// One step right from 确定 to 消除 clears the stake; one step back then confirms a stake of 0.
		key(10, 11);
		assertEquals(0, (int) Emulator.<Integer>field(GameData.gameScreen.bet, "stake"));
		key(11, 10);
		assertRefused("一分钱都不花");
		assertEquals(3, GameData.itemTable.gold);
		leave();
		// Later tests share this gold, so it is set high again.
		GameData.itemTable.gold = 1000;
	}

	@Test
	public void cancelReturnsToTheKeypad() {
		int gold = GameData.itemTable.gold;
		GuessGame bet = openAndPick();
		stakeFive();
		Emulator.waitFor("the confirm buttons", 2000, () -> flag("inConfirm"));
		// RIGHT then FIRE presses the second confirm button, which must cancel without taking
		// gold.
		Emulator.press(Emulator.RIGHT, Emulator.FIRE);
		assertTrue(flag("inStakeEntry"));
		assertFalse(flag("inConfirm"));
		assertEquals(0, (int) Emulator.<Integer>field(bet, "cursorIndex"));
		assertEquals(gold, GameData.itemTable.gold);
		leave();
	}
}
