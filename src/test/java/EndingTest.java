/*
 * Travels to map 13, the last one, starts its story match and wins it with 关羽's ultimate. The game
 * must then tell the ending on a black screen and exit the MIDlet without ever returning to the
 * map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The last map's story match, won, plays the ending. */
public class EndingTest {

	@Test
	public void winningTheLastStoryMatchPlaysTheEndingAndExits() {
		Emulator.start();
		Emulator.travelTo(13);
		MatchView match = Emulator.startMatch(1);
		assertEquals(88, GameScreen.resultCode);
		Emulator.ultimate();
		Emulator.waitFor("the ending", 30000, () -> Emulator.<Boolean>field(match, "ended"));
		Emulator.pause(200);
		assertEquals("the story is told on black", 0, Emulator.pixel(170, 200));
		assertTrue("no return to the map", GameData.state != GameScreen.STATE_MAP);
		Emulator.waitFor("the MIDlet's exit", 40000, () -> !GameData.started);
	}
}
