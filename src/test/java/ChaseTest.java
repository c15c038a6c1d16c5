import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

/** Our player 0 marks enemy 1 when it holds the ball past him. */
public class ChaseTest {

	@Test
	public void ourPlayerZeroWalksTowardEnemyOneHoldingTheBallLeftOfHim() throws Exception {
		Emulator.start();
		MatchView match = Emulator.startMatch(1);
		PlaneFaceSprite[] fighters = Emulator.field(match, "fighters");
		FaceSprite[] enemies = Emulator.field(match, "defenders");
		int x = fighters[0].getX(), y = fighters[0].getY();
		synchronized (GameData.gameScreen) {
			// enemy 1 has won the ball above our player 0; our player 1 stands to his left
			Field turn = MatchView.class.getDeclaredField("playerTurn");
			turn.setAccessible(true);
			turn.setBoolean(match, false);
			Arrays.fill(Emulator.<boolean[]>field(match, "ownedUnits"), false);
			Emulator.<boolean[]>field(match, "enemyUnits")[1] = true;
			enemies[1].placeAt(x - 8, y - 40);
		}
		Emulator.pause(200);
		assertTrue("the ball is left of him", Emulator.<SteeringSprite>field(match, "ballSprite").getX() < x);
		assertEquals(x, fighters[0].getX());
		assertTrue("up toward enemy 1", fighters[0].getY() < y);
	}
}
