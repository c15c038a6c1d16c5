/*
 * Checks the start-up state, walking, travel with the star key, and pause and resume, on one
 * emulator boot shared by all four tests. Positions are compared against MapRenderer's
 * tile-to-screen conversions, and pixels and frames are read after a short pause so a frame has
 * painted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The start, walking and travel. */
public class StartTest {

	@BeforeClass
	public static void boot() {
		Emulator.start();
	}

	@Test
	public void startBuildsTheGameAndShowsTheHeroOnHisTile() {
		assertNotNull(GameData.itemTable);
		assertNotNull(GameData.gameMenu);
		assertNotNull(GameScreen.bonusTable);
		assertEquals("刘备", GameScreen.fighters[0].name);
		assertEquals("关羽", GameScreen.fighters[1].name);
		assertEquals("张飞", GameScreen.fighters[2].name);
		assertTrue(GameScreen.mapLoaded);
		CharacterSprite hero = GameScreen.fighters[0];
		assertEquals(GameData.mapRenderer.tileScreenX(GameScreen.posX), hero.getX());
		assertEquals(GameData.mapRenderer.tileScreenY(GameScreen.posY), hero.getY());
		Emulator.pause(200);
		// The pixel at the sprite's centre, 12 pixels in from its top-left corner.
		assertEquals(0x3050d0, Emulator.pixel(hero.getX() + 12, hero.getY() + 12));
	}

	@Test
	public void heldArrowsWalkTheHeroWhileTheMapScrollsAndStopAtTheMapEdge() {
		Emulator.travelTo(0);
		CharacterSprite hero = GameScreen.fighters[0];
		TiledLayer ground = GameData.mapRenderer.layers[0];
		int tile = GameScreen.posX, row = GameScreen.posY, mapX = ground.getX(), heroX = hero.getX();

		// Half a second of walking right crosses tiles while the map scrolls under a hero held at
		// the same screen x.
		Emulator.hold(Emulator.RIGHT, 500);
		assertTrue(GameScreen.posX > tile);
		assertEquals(row, GameScreen.posY);
		assertTrue("the map scrolls", ground.getX() < mapX);
		assertEquals("the hero stays in view", heroX, hero.getX());
		assertTrue("walking right shows frames 9..11", hero.getFrame() >= 9);

		// Four seconds of walking left reaches tile 0; the hero then stands at the map's left
		// edge.
		Emulator.hold(Emulator.LEFT, 4000);
		assertEquals(0, GameScreen.posX);
		assertEquals("he stops at the map's left edge", ground.getX(), hero.getX());
		assertEquals("and stands facing left", 7, hero.getFrame());
	}

	@Test
	public void starLoadsEachMapInTurnAndWrapsToTheFirst() {
		Emulator.travelTo(0);
		// Fourteen presses visit maps 1 to 13 and wrap back to 0, each starting on its centre
		// column with its own step count.
		for (int map = 1; map <= 14; map++) {
			int next = map % 14;
			Emulator.press(Canvas.KEY_STAR);
			Emulator.waitFor("map " + next, 2000, () -> GameData.currentMap == next);
			TiledLayer ground = GameData.mapRenderer.layers[0];
			assertEquals("layer 0 read from the map file", 1, ground.getCell(0, 0));
			assertEquals(ground.getColumns() / 2, GameScreen.posX);
			assertEquals(GameData.mapRenderer.tileScreenX(GameScreen.posX), GameScreen.fighters[0].getX());
			assertEquals(GameData.gameMenu.levelTable[next][0], GameMenu.stepsToMatch);
		}
	}

	@Test
	public void pauseStopsTheMusicAndResumePlaysItAgain() {
		Player music = Emulator.<Player[]>field(GameData.musicPlayer, "players")[0];
		GameScreen screen = GameData.gameScreen;
		MIDletAccess midlet = MIDletBridge.getMIDletAccess(screen.midlet);
		assertEquals(Player.STARTED, music.getState());
		// pauseApp and startApp are called directly; the music must stop and start again, and the
		// same GameScreen must remain.
		midlet.pauseApp();
		assertTrue(music.getState() != Player.STARTED);
		try {
			midlet.startApp();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		assertEquals(Player.STARTED, music.getState());
		assertSame("a resume keeps the game", screen, GameData.gameScreen);
	}
}
