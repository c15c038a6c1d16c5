/*
 * Builds the game's shared objects, restores the saved party and position, then drives everything
 * from one thread that paints a frame about every 50 ms. GameData.state picks the handler: in the
 * map state each frame moves the hero and scrolls the map, while a match or a bet takes over
 * painting and keys. Each frame and each key handler runs while holding this canvas's lock, so
 * state never changes halfway through a frame. Starting a match or a bet unloads the map, and
 * clearAll and showHero put the hero back on the tile held in posX and posY. Progress is kept as
 * one record of ints.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;

/**
 * 游戏画布：创建游戏对象，运行帧循环，在地图、比赛和竞猜之间分派绘制和按键
 */
public final class GameScreen extends GameCanvas implements Runnable {

	// 画面状态（GameData.state）
	public static final int STATE_MAP = 4;
	public static final int STATE_MATCH = 5;
	public static final int STATE_BET = 6;

	// 每帧毫秒数
	private static final int FRAME_TIME = 50;

	// 存档名
	private static final String SAVE_NAME = "save";

	/**
	 * The owning MIDlet; the tests reach its display and its exit through this field.
	 */
	public Game_MIDlet midlet;

	// 队伍：刘备、关羽、张飞，0号是地图上的主角
	public static CharacterSprite[] fighters;

	// 能力加成表
	public static BonusTable bonusTable;

	// 主角所在图块，新游戏从0号地图中央开始
	public static int posX = 11;
	public static int posY = 8;

	// 主角行走标志，按下方向键时设置，松开时清除
	public static boolean moveUp;
	public static boolean moveDown;
	public static boolean moveLeft;
	public static boolean moveRight;

	// 主角动作：正在行走的方向帧，0为站立；previousAction是打开竞猜前的动作
	public static int action;
	public static int previousAction;

	// 地图是否已载入
	public static boolean mapLoaded;

	// 是否播放音乐
	public static boolean musicOn = true;

	// 比赛结算
	public static int phase;
	/**
	 * Static, so these survive from one MatchView to the next; of them only winCount and lossCount
	 * are written to the save record.
	 */
	public static int pending;
	public static int roundType;
	public static int stageBonus;
	public static int bonusRate;
	public static int bonusCount;
	public static boolean[] levelledUp = new boolean[5];
	public static int resultCode;
	public static int winCount;
	public static int lossCount;
	public static int carry;
	public static int total;
	public static boolean lockA;
	public static boolean lockB;
	public static boolean lockC;
	public static boolean lockD;
	public static int xpGain;
	public static int moneyGain;
	public static boolean doubleXp;
	public static boolean doubleGold;

	// 当前比赛和竞猜
	MatchView match;
	GuessGame bet;

	public GameScreen(boolean suppressKeyEvents, Game_MIDlet midlet) {
		super(suppressKeyEvents);
		this.midlet = midlet;
		setFullScreenMode(true);

		// Order matters: the item table must exist before loadProgress writes gold into it, and
		// createParty must run before loadProgress fills the fighters it created.
		GameData.itemTable = new ItemTable();
		GameData.musicPlayer = new MusicPlayer();
		GameData.mapRenderer = new MapRenderer();
		GameData.gameMenu = new GameMenu();
		bonusTable = new BonusTable();
		createParty();
		loadProgress();
		GameData.started = true;

		// The saved map is loaded before showHero, which centres on posX and posY and reads that
		// map's row of the level table.
		GameData.mapRenderer.loadMap(GameData.currentMap);
		showHero();
		GameData.state = STATE_MAP;

		if (musicOn) {
			GameData.musicPlayer.playTrack(0, -1);
		}
		// The frame thread starts last, so run only sees a fully built screen.
		new Thread(this).start();
	}

	/**
	 * 刘备、关羽、张飞。三人合起来有小、中、奥义三级技能，关羽的力量够用一次奥义。
	 */
	private void createParty() {
		Image heroImage = null;
		// A missing image is only logged and startup carries on.
		try {
			heroImage = Image.createImage("/res/hero.png");
		} catch (IOException e) {
			System.out.println("主角缺图");
		}
		fighters = new CharacterSprite[3];
		for (int i = 0; i < fighters.length; i++) {
			fighters[i] = new CharacterSprite(heroImage, 24, 24);
		}
		fighters[0].setStats(GameData.characterNames[6], 1, 10, 20, 20, 20, 20, 20, 10, 0, 0, 2);
		fighters[0].setSkillNames("仁德射", "双股剑", "昭烈怒射");
		fighters[0].setSkillValues(0, 4, 8);
		fighters[1].setStats(GameData.characterNames[7], 1, 12, 30, 25, 20, 20, 20, 12, 0, 1, 3);
		fighters[1].setSkillNames("拖刀射", "青龙斩", "武圣降临");
		fighters[1].setSkillValues(1, 5, 9);
		fighters[2].setStats(GameData.characterNames[8], 1, 8, 20, 20, 15, 20, 40, 8, 0, 2, 1);
		fighters[2].setSkillNames("怒吼射", "丈八蛇矛", "长坂断喝");
		fighters[2].setSkillValues(2, 6, 10);
	}

	/**
	 * 升到下一级所需的累计经验
	 */
	public static int requiredXp(int level) {
		// Example: requiredXp(1) = 10 and requiredXp(2) = 40, so a level 1 member with 60 xp
		// passes both and reaches level 3.
		return level * level * 10;
	}

	/**
	 * 存档：队伍、金钱、地图、主角图块和胜负场数
	 */
	public static void saveProgress() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The layout is 12 ints for the three fighters (level, xp, power, rank), then gold,
			// map, tile x, tile y, wins and losses: 18 ints, 72 bytes, which loadProgress must
			// read back in exactly this order.
			for (int i = 0; i < fighters.length; i++) {
				out.writeInt(fighters[i].level);
				out.writeInt(fighters[i].xp);
				out.writeInt(fighters[i].power);
				out.writeInt(fighters[i].rank);
			}
			out.writeInt(GameData.itemTable.gold);
			out.writeInt(GameData.currentMap);
			out.writeInt(posX);
			out.writeInt(posY);
			out.writeInt(winCount);
			out.writeInt(lossCount);
			byte[] data = bytes.toByteArray();

			RecordStore store = RecordStore.openRecordStore(SAVE_NAME, true);
			// The first record added to a store gets id 1, the same id overwritten here and read
			// by loadProgress.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// A failed save is only printed and the game carries on.
			e.printStackTrace();
		}
	}

	// 读档，没有存档时保持新游戏
	private static void loadProgress() {
		try {
			// Opening with create set to true makes an empty store on first run, so the new-game
			// values stay.
			RecordStore store = RecordStore.openRecordStore(SAVE_NAME, true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for (int i = 0; i < fighters.length; i++) {
					fighters[i].level = in.readInt();
					fighters[i].xp = in.readInt();
					fighters[i].power = in.readInt();
					fighters[i].rank = in.readInt();
				}
				GameData.itemTable.gold = in.readInt();
				GameData.currentMap = in.readInt();
				posX = in.readInt();
				posY = in.readInt();
				winCount = in.readInt();
				lossCount = in.readInt();
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 比赛或竞猜结束后恢复地图场景：清除按键和行走标志，主角回到他的图块
	 */
	public final void clearAll() {
		// Called for its side effect of clearing latched key presses, so a key pressed during the
		// match or bet does not carry over to the map.
		getKeyStates();
		moveUp = false;
		moveDown = false;
		moveLeft = false;
		moveRight = false;
		fighters[0].setPosition(GameData.mapRenderer.tileScreenX(posX), GameData.mapRenderer.tileScreenY(posY));
	}

	public final void run() {
		Graphics g = getGraphics();
		while (GameData.started) {
			long start = System.currentTimeMillis();
			// Key handlers take the same lock, so they cannot change state mid-frame;
			// flushGraphics then runs outside it.
			synchronized (this) {
				if (GameData.state == STATE_MATCH) {
					match.paint2(g);
				} else if (GameData.state == STATE_BET) {
					bet.paint(g);
				} else {
					walk();
					paintMap(g);
				}
			}
			flushGraphics();
			// Example: a frame that took 20 ms sleeps 30; one that took 60 ms does not sleep and
			// the next starts at once.
			long rest = FRAME_TIME - (System.currentTimeMillis() - start);
			if (rest > 0) {
				try {
					Thread.sleep(rest);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	protected final void keyPressed(int keyCode) {
		synchronized (this) {
			// A running match or bet gets every key; only the map state handles star, pound, fire
			// and arrows.
			if (GameData.state == STATE_MATCH) {
				match.handleKey(keyCode);
			} else if (GameData.state == STATE_BET) {
				bet.onKey(keyCode);
			} else if (keyCode == KEY_STAR) {
				travel();
			} else if (keyCode == KEY_POUND) {
				openBet();
			} else if (getGameAction(keyCode) == FIRE) {
				// 城镇里按确定键开始剧情比赛
				if (!GameData.mapRenderer.wildMaps[GameData.currentMap]) {
					// The last row of the level table is the final town; EndingTest expects code
					// 88 here before that story match.
					if (GameData.currentMap == GameData.gameMenu.levelTable.length - 1) {
						resultCode = 88;
					}
					startMatch();
				}
			} else {
				setWalk(keyCode, true);
			}
		}
	}

	protected final void keyReleased(int keyCode) {
		synchronized (this) {
			// Releases during a match or bet are ignored; clearAll resets the walk flags when the
			// map returns.
			if (GameData.state == STATE_MAP) {
				setWalk(keyCode, false);
			}
		}
	}

	private void setWalk(int keyCode, boolean held) {
		// Keys that map to no direction match no case and change nothing.
		switch (getGameAction(keyCode)) {
		case UP:
			moveUp = held;
			break;
		case DOWN:
			moveDown = held;
			break;
		case LEFT:
			moveLeft = held;
			break;
		case RIGHT:
			moveRight = held;
			break;
		}
	}

	/**
	 * 主角每帧走6像素。地图还能滚动时地图反向滚动，主角留在画面中央；主角不能走出地图。
	 */
	private void walk() {
		CharacterSprite hero = fighters[0];
		TiledLayer map = GameData.mapRenderer.layers[0];
		// The hero's pixel position within the map, since the layer's own x and y go negative as
		// it scrolls.
		int x = hero.getX() - map.getX();
		int y = hero.getY() - map.getY();
		// Only one direction moves per frame, tried up, down, left, right; the bounds keep the
		// 24-pixel sprite inside the map.
		if (moveUp && y > 0) {
			hero.moveUp();
			// 92 and 76 are the top-left of a 24-pixel sprite centred in the 176 by 208 play area;
			// past the centre, if the map can move 6 pixels without showing its edge, it scrolls
			// and the hero is shifted back so he stays centred.
			if (hero.getY() < 92 && map.getY() + 6 <= 0) {
				MapRenderer.moveDown(GameData.mapRenderer.layers);
				hero.move(0, 6);
			}
		} else if (moveDown && y < map.getHeight() - 24) {
			hero.moveDown();
			// Example: a 480-pixel-tall map at y -270 gives -270 + 480 - 6 = 204, below 208, so
			// the map stops and the hero walks on down the screen.
			if (hero.getY() > 92 && map.getY() + map.getHeight() - 6 >= 208) {
				MapRenderer.moveUp(GameData.mapRenderer.layers);
				hero.move(0, -6);
			}
		} else if (moveLeft && x > 0) {
			hero.moveLeft();
			if (hero.getX() < 76 && map.getX() + 6 <= 0) {
				MapRenderer.moveRight(GameData.mapRenderer.layers);
				hero.move(6, 0);
			}
		} else if (moveRight && x < map.getWidth() - 24) {
			hero.moveRight();
			if (hero.getX() > 76 && map.getX() + map.getWidth() - 6 >= 176) {
				MapRenderer.moveLeft(GameData.mapRenderer.layers);
				hero.move(-6, 0);
			}
		} else {
			// 停下时显示站立帧
			if (action != 0) {
				hero.setFrame(action);
				action = 0;
			}
			return;
		}
		action = hero.direction;

		// 走进新的图块：野外每一步减少遇敌步数
		int tileX = (hero.getX() - map.getX() + 12) / 24;
		int tileY = (hero.getY() - map.getY() + 12) / 24;
		if (tileX != posX || tileY != posY) {
			posX = tileX;
			posY = tileY;
			if (GameData.mapRenderer.wildMaps[GameData.currentMap]) {
				// The counter drops once per new tile, not per frame, and only on wild maps; at
				// zero a match starts at once.
				GameMenu.stepsToMatch--;
				if (GameMenu.stepsToMatch <= 0) {
					startMatch();
				}
			}
		}
	}

	private void paintMap(Graphics g) {
		g.setColor(0);
		// The whole canvas is cleared first; layers left null are skipped and the hero is painted
		// over them.
		g.fillRect(0, 0, getWidth(), getHeight());
		if (mapLoaded) {
			TiledLayer[] layers = GameData.mapRenderer.layers;
			for (int i = 0; i < layers.length; i++) {
				if (layers[i] != null) {
					layers[i].paint(g);
				}
			}
			fighters[0].paint(g);
		}
		// Everything from y 208 down is blacked out after the map, so layers never show below the
		// play area.
		g.setColor(0);
		g.fillRect(0, 208, 176, 220);
	}

	// 去下一张地图，13号之后回到0号
	private void travel() {
		// Example: with 22 columns the hero starts on tile 11, the centre of the new map's first
		// layer.
		GameData.mapRenderer.loadMap((GameData.currentMap + 1) % GameData.gameMenu.levelTable.length);
		posX = GameData.mapRenderer.layers[0].getColumns() / 2;
		posY = GameData.mapRenderer.layers[0].getRows() / 2;
		showHero();
	}

	// 地图以主角的图块为中心，主角站在图块上，重新计算遇敌步数
	private void showHero() {
		GameData.mapRenderer.centerOn(posX, posY);
		// Column 0 of each level-table row is the number of tiles before a random match; it is
		// reset on every map entry.
		GameMenu.stepsToMatch = GameData.gameMenu.levelTable[GameData.currentMap][0];
		clearAll();
	}

	// 按本地图的比赛表开始比赛，地图在比赛结束时重新载入
	private void startMatch() {
		int[] team = GameData.gameMenu.levelTable[GameData.currentMap];
		GameData.mapRenderer.unloadMap();
		GameData.state = STATE_MATCH;
		// Columns 1 to 4 of the row go to the new MatchView; Emulator.startMatch rewrites column 4
		// to set the goals. Both callers hold the lock, so match is set before run next reads the
		// state.
		match = new MatchView(0, 1, 2, team[1], team[2], team[3], team[4]);
	}

	// 打开竞猜，从第一页退出时 GuessGame 自己恢复地图
	private void openBet() {
		// previousAction keeps the walking frame across the bet; the map stays unloaded until the
		// bet closes.
		previousAction = action;
		GameData.mapRenderer.unloadMap();
		bet = new GuessGame();
		GuessGame.active = true;
		GameData.state = STATE_BET;
	}
}
