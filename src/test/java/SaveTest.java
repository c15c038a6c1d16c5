/*
 * Wins a match on map 3, exits the MIDlet, wipes the static map, position and win fields, then
 * starts again. The in-memory record store outlives the restart within the JVM, so every asserted
 * value must come back from the save written after the match.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A match saves the game and a new start reads it back. */
public class SaveTest {

	@Test
	public void aNewStartReadsBackTheGameSavedAfterAMatch() {
		Emulator.start();
		Emulator.travelTo(3);
		// Walking right moves the hero off the centre tile, so a restored position differs from a
		// fresh one.
		Emulator.hold(Emulator.RIGHT, 300);
		GameScreen.fighters[1].power = 12;
		Emulator.startMatch(1);
		Emulator.ultimate();
		Emulator.waitFor("the map", 30000, () -> GameData.state == GameScreen.STATE_MAP && !MatchView.ready);
		int gold = GameData.itemTable.gold, xp = GameScreen.fighters[2].xp, level = GameScreen.fighters[2].level;
		int tileX = GameScreen.posX, tileY = GameScreen.posY;

		GameData.gameScreen.midlet.exit();
		Emulator.waitFor("the exit", 5000, () -> !GameData.started);
		// Zeroing these proves the values below are read from the record, not left over in static
		// fields.
		GameData.currentMap = 0;
		GameScreen.posX = 0;
		GameScreen.posY = 0;
		GameScreen.winCount = 0;
		Emulator.start();

		assertEquals(gold, GameData.itemTable.gold);
		assertEquals(xp, GameScreen.fighters[2].xp);
		assertEquals(level, GameScreen.fighters[2].level);
		assertEquals("the power left after the ultimate", 2, GameScreen.fighters[1].power);
		assertEquals(3, GameData.currentMap);
		assertEquals(tileX, GameScreen.posX);
		assertEquals(tileY, GameScreen.posY);
		assertEquals(1, GameScreen.winCount);
		assertEquals(GameData.mapRenderer.tileScreenX(tileX), GameScreen.fighters[0].getX());
	}
}
