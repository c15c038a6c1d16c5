/*
 * Starts a three-goal match, shoots at once with RIGHT then FIRE, and notes whether the keeper was
 * set to win before the shot resolves. Afterwards exactly one of a goal or a keeper catch must
 * have happened, and a catch only when the keeper won.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A plain shot. */
public class ShotTest {

	@Test
	public void aPlainShotScoresUnlessTheKeeperOutratesIt() {
		Emulator.start();
		MatchView match = Emulator.startMatch(3);
		Emulator.press(Emulator.RIGHT, Emulator.FIRE);
		assertTrue(Emulator.<Boolean>field(match, "shooting"));
		assertFalse("a plain shot", Emulator.<Boolean>field(match, "specialActive"));
		boolean keeperWins = Emulator.field(match, "keeperCatches");

		Emulator.waitFor("the shot", 5000, () -> !Emulator.<Boolean>field(match, "shooting"));
		boolean goal = Emulator.<Integer>field(match, "playerScore") == 1;
		boolean caught = Emulator.<boolean[]>field(match, "enemyUnits")[2];
		assertTrue("a goal or a catch", goal != caught);
		assertFalse("only a keeper whose stamina beat the shot catches it", caught && !keeperWins);
	}
}
