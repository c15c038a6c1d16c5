import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Losing a story match ends the game. */
public class GameOverTest {

	@Test
	public void losingAStoryMatchShowsGameOverAndExits() {
		Emulator.start();
		Emulator.travelTo(3);
		// no defence, no tackles and no saves: 张角 intercepts our passes, and every shot, his special
		// shots too, scores
		for (CharacterSprite member : GameScreen.fighters) {
			member.defense = 0;
			member.critRate = -100;
			member.evasion = -100;
		}
		MatchView match = Emulator.startMatch(1);
		long end = System.currentTimeMillis() + 90000;
		while (!Emulator.<Boolean>field(match, "finalScreen")) {
			assertTrue("the enemy scores", System.currentTimeMillis() < end);
			boolean[] ours = Emulator.field(match, "ownedUnits");
			if (Emulator.<Boolean>field(match, "inputEnabled") && (ours[0] || ours[1])) {
				Emulator.press(Emulator.FIRE, ours[1] ? Emulator.RIGHT : Emulator.DOWN, Emulator.FIRE);
			}
			Emulator.pause(100);
		}
		assertEquals(0, (int) Emulator.<Integer>field(match, "playerScore"));
		Emulator.waitFor("the MIDlet's exit", 10000, () -> !GameData.started);
		assertTrue("no return to the map", GameData.state != GameScreen.STATE_MAP);
	}
}
