/*
 * Plays random and story matches through the emulator, checking that the map is unloaded during
 * play, that the step counter, rewards and level-ups work, and that pass, dribble and skills move
 * the ball. One boot is shared, so each test travels to its map first and sets 关羽's power to 12,
 * enough for the ultimate, which costs 10.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

/** Random and story matches, the commands, rewards and level-ups. */
public class MatchTest {

	@BeforeClass
	public static void boot() {
		Emulator.start();
	}

	private static boolean[] ours(MatchView match) {
		return Emulator.field(match, "ownedUnits");
	}

	private static void waitForTheMap() {
		// Both conditions must hold, so the state flip alone does not end the wait.
		Emulator.waitFor("the map after the match", 30000, () -> GameData.state == GameScreen.STATE_MAP && !MatchView.ready);
	}

	@Test
	public void walkingAWildMapCountsTilesDownToARandomMatchOnWater() {
		Emulator.travelTo(12);
		// Every tile crossed uses one step, so tiles walked equals 3 minus what remains; fewer
		// than three leaves no match.
		GameMenu.stepsToMatch = 3;
		int tile = GameScreen.posX;
		Emulator.hold(Emulator.RIGHT, 300);
		assertEquals(GameScreen.posX - tile, 3 - GameMenu.stepsToMatch);
		assertFalse(MatchView.ready);

		GameScreen.fighters[1].power = 12;
		MatchView match = Emulator.startMatch(1);
		assertFalse("the map is unloaded during a match", GameScreen.mapLoaded);
		for (FaceSprite soldier : Emulator.<FaceSprite[]>field(match, "defenders")) {
			assertTrue(soldier.title, soldier.title.equals("士兵") || soldier.title.equals("军官"));
		}
		Sprite[] art = Emulator.field(match, "planeSprites");
		assertNull("no land art on map 12", art[0]);
		assertNotNull("water art on map 12", art[1]);

		Emulator.ultimate();
		waitForTheMap();
		assertEquals(12, GameData.currentMap);
		assertTrue(GameScreen.mapLoaded);
		assertEquals(GameData.gameMenu.levelTable[12][0], GameMenu.stepsToMatch);
	}

	@Test
	public void aWonStoryMatchPaysTheTeamsExperienceAndGoldAndLevelsUp() {
		Emulator.travelTo(0);
		// 12 power covers the small skill's cost of 2 and leaves the 10 checked below.
		GameScreen.fighters[1].power = 12;
		for (CharacterSprite member : GameScreen.fighters) {
			member.xp = 0;
			member.level = 1;
		}
		int gold = GameData.itemTable.gold;
		int wins = GameScreen.winCount, tileX = GameScreen.posX, tileY = GameScreen.posY;
		MatchView match = Emulator.startMatch(1);
		FaceSprite[] team = Emulator.field(match, "defenders");
		assertEquals("黄金军", team[0].title);
		assertEquals("张梁", team[1].title);
		assertEquals("张宝", team[2].title);

		// small skill: +20 beats 张宝's stamina of 0, so it scores
		Emulator.press(Emulator.RIGHT, Emulator.DOWN, Emulator.FIRE, Emulator.RIGHT, Emulator.FIRE);
		assertEquals(10, Emulator.<PlaneFaceSprite[]>field(match, "fighters")[1].power);
		waitForTheMap();

		// 130 gold and 60 xp, checked as three summed parts.
		assertEquals(gold + 20 + 50 + 60, GameData.itemTable.gold);
		for (CharacterSprite member : GameScreen.fighters) {
			assertEquals(10 + 20 + 30, member.xp);
			// 60 xp is at least requiredXp(2) = 40 and below requiredXp(3) = 90, so each member
			// stops at level 3.
			assertEquals("60 passes the 10 and 40 needed for levels 2 and 3", 3, member.level);
		}
		assertEquals(10, GameScreen.fighters[1].power);
		assertEquals(wins + 1, GameScreen.winCount);
		assertEquals(tileX, GameScreen.posX);
		assertEquals(tileY, GameScreen.posY);
		assertEquals(GameData.mapRenderer.tileScreenX(tileX), GameScreen.fighters[0].getX());
	}

	@Test
	public void passDribbleAndTheUltimateMoveTheBallAndScore() {
		Emulator.travelTo(0);
		GameScreen.fighters[1].power = 12;
		MatchView match = Emulator.startMatch(1);
		PlaneFaceSprite[] fighters = Emulator.field(match, "fighters");
		Sprite ball = Emulator.field(match, "ballSprite");
		assertTrue("关羽 kicks off", ours(match)[1]);

		// 传 -> 前: pass to unit 0 (张梁 and 黄金军 cannot out-rate 关羽's defence of 25)
		Emulator.press(Emulator.FIRE, Emulator.RIGHT, Emulator.FIRE);
		Emulator.waitFor("the pass", 5000, () -> ours(match)[0]);
		// The ball rides at the holder's right edge.
		assertEquals(fighters[0].getX() + fighters[0].getWidth(), ball.getX());

		// 带 -> 上: dribble up the pitch
		int x = fighters[0].getX(), y = fighters[0].getY();
		Emulator.press(Emulator.DOWN, Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);
		Emulator.waitFor("the dribble", 5000, () -> !Emulator.<Boolean>field(match, "moving"));
		assertTrue(fighters[0].getX() > x);
		assertTrue(fighters[0].getY() < y);
		assertEquals(fighters[0].getX() + fighters[0].getWidth(), ball.getX());

		// 传 -> 后: back to 关羽, then his ultimate
		Emulator.press(Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);
		Emulator.waitFor("the pass back", 5000, () -> ours(match)[1]);
		Emulator.ultimate();
		// The ultimate takes 10 of 关羽's 12 power, leaving 2.
		assertEquals(2, fighters[1].power);
		assertEquals("the third skill's id", 9, (int) Emulator.<Integer>field(match, "specialId"));
		Emulator.waitFor("the goal", 20000, () -> Emulator.<Integer>field(match, "playerScore") == 1);
		assertEquals("the cut-in restores its fall speed", 20, (int) Emulator.<Integer>field(match, "fallSpeed"));
		assertEquals(10, (int) Emulator.<Integer>field(match, "yOffset"));
		waitForTheMap();
		assertEquals("power spent carries over", 2, GameScreen.fighters[1].power);
	}
}
