/*
 * Builds the tile layers for one of fourteen maps from binary map resources and a shared tileset
 * image, then places and scrolls them on screen. loadMap picks a tileset and resource names by map
 * ID, readMapFile decodes each grid, and the result is stored in layers, which centerOn,
 * setLayersPosition, the tile-to-screen helpers and the static move methods read. The four tileset
 * images are cached between loads until unloadMap clears them, and loadMap also updates
 * GameScreen.mapLoaded and GameData.currentMap. Layers must be loaded before any positioning call,
 * and slot 2 of layers may be null.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

// 地图渲染器，管理地图层的加载、显示和滚动
public final class MapRenderer {

	/**
	 * Tileset for IDs 1, 2, 4, 6, 8, 10 and 12, loaded the first time one of them is built and
	 * reused until unloadMap.
	 */
	private Image wildImage;
	/**
	 * Tileset for IDs 0, 3, 7, 9 and 11, cached the same way.
	 */
	private Image cityImage;
	/**
	 * Tileset used only by ID 5.
	 */
	private Image tentImage;
	/**
	 * Tileset used only by ID 13.
	 */
	private Image boatImage;

	/** 所有图层 */
	public TiledLayer[] layers;

	/** 每张地图的标志表 [地图ID][标志索引] */
	public boolean layerFlags[][] = {
			{false},
			{false,true},
			{true,true,false},
			{true},
			{true,true,false},
			{true},
			{true,true,false},
			{true},
			{true,true,true,false},
			{true},
			{true,true},
			{true},
			{true,true},
			{true},
	};

	/** 每张地图是否野外 {地图ID : 是否野外}，野外遇到随机比赛，城镇有剧情比赛 */
	public boolean wildMaps[] = { false,true, true, false,true, false,true, false,true, false,true, false,true, false,};

	public MapRenderer() {
	}

	/**
	 * Rebuilds layers for mapId as an array of three 24-pixel-tile layers, with one layer per map
	 * resource file and slot 2 null when the map has only two files. If the tileset image fails to
	 * load, it stays null, and the TiledLayer constructor then throws NullPointerException.
	 */
	public final void loadMap(int mapId) {
		// Set before the switch, so it becomes true even for an ID that no case handles.
		GameScreen.mapLoaded = true;
		// Clearing layers here makes each case's layers == null test pass, so every call rereads
		// the map files, even when the same ID is loaded twice.
		layers = null;
		// Case IDs 0 to 13 line up with the rows of layerFlags and the entries of wildMaps. Any
		// other ID leaves layers null.
		switch (mapId) {
		case 0:
			if (cityImage == null){
				try {
					cityImage = Image.createImage("/res/map_city.png");
				} catch (IOException e) {
					System.out.println("地图map_city缺图");
				}
			}

			// Each case reads its grids as [row][column] arrays sized columns by rows: 22 by 16
			// here.
			if (layers == null){//从地图文件ZhuoXian_*.map中使用数据
				int mapData[][] = readMapFile("ZhuoXian_0",22, 16);
				int mapData1[][] = readMapFile("ZhuoXian_1",22, 16);
				int mapData2[][] = readMapFile("ZhuoXian_2",22, 16);
				//生成图层
				layers = new TiledLayer[3];
				// Arguments are columns, rows, tileset and tile width and height, so this map
				// spans 22*24 by 16*24, which is 528 by 384 pixels.
				layers[0] = new TiledLayer(22, 16, cityImage, 24, 24);
				layers[1] = new TiledLayer(22, 16, cityImage, 24, 24);
				layers[2] = new TiledLayer(22, 16, cityImage, 24, 24);
				for (int i2 = 0; i2 < 16; i2++)
					for (int j2 = 0; j2 < 22; j2++){
						// setCell takes column then row, while the grid is indexed row then
						// column, so the indices are swapped on purpose.
						layers[0].setCell(j2, i2, mapData[i2][j2]);
						layers[1].setCell(j2, i2, mapData1[i2][j2]);
						layers[2].setCell(j2, i2, mapData2[i2][j2]);
					}
			}
			break;
		case 1:
			if (wildImage == null){
				try {
					wildImage = Image.createImage("/res/map_wild.png");
				} catch (IOException e) {
					System.out.println("地图map_wild缺图");
				}
			}
			if (layers == null){//从地图文件ZhuoXian_wild_*.map中使用数据
				int mapData[][] = readMapFile("ZhuoXian_wild_0",20, 20);
				int mapData1[][] = readMapFile("ZhuoXian_wild_1",20, 20);
				//生成图层
				layers = new TiledLayer[3];
				layers[0] = new TiledLayer(20, 20, wildImage, 24, 24);
				layers[1] = new TiledLayer(20, 20, wildImage, 24, 24);
				// The array keeps length 3 with a null last slot because the move methods index
				// lc[2] directly and centerOn checks the last slot for null.
				layers[2] = null;
				for (int j = 0; j < 20; j++){
					for (int k = 0; k < 20; k++){
						layers[0].setCell(k, j, mapData[j][k]);
						layers[1].setCell(k, j, mapData1[j][k]);
					}
				}
			}
			break;

		case 2:
			if (wildImage == null){
				try {
					wildImage = Image.createImage("/res/map_wild.png");
				} catch (IOException e) {
					System.out.println("地图map_wild缺图");
				}
			}
			if (layers == null){//从地图文件XiAn_wild_*.map中使用数据
				int mapData[][] = readMapFile("XiAn_wild_0",20, 20);
				int mapData1[][] = readMapFile("XiAn_wild_1",20, 20);
				//生成图层
				layers = new TiledLayer[3];
				layers[0] = new TiledLayer(20, 20, wildImage, 24, 24);
				layers[1] = new TiledLayer(20, 20, wildImage, 24, 24);
				layers[2] = null;
				for (int j = 0; j < 20; j++){
					for (int k = 0; k < 20; k++){
						layers[0].setCell(k, j, mapData[j][k]);
						layers[1].setCell(k, j, mapData1[j][k]);
					}
				}
			}
			break;

		case 3:
			if (cityImage == null){
				try {
					cityImage = Image.createImage("/res/map_city.png");
				} catch (IOException e) {
					System.out.println("地图map_city缺图");
				}
			}
			if (layers == null){
				int mapData[][] = readMapFile("XiAn_0",24, 20);
				int mapData1[][] = readMapFile("XiAn_1",24, 20);
				int mapData2[][] = readMapFile("XiAn_2",24, 20);
				layers = new TiledLayer[3];
				layers[0] = new TiledLayer(24, 20, cityImage, 24, 24);
				layers[1] = new TiledLayer(24, 20, cityImage, 24, 24);
				layers[2] = new TiledLayer(24, 20, cityImage, 24, 24);
				for (int j = 0; j < 20; j++)
					for (int k = 0; k < 24; k++){
						layers[0].setCell(k, j, mapData[j][k]);
						layers[1].setCell(k, j, mapData1[j][k]);
						layers[2].setCell(k, j, mapData2[j][k]);
					}

			}

			break;

		case 4:
			if (wildImage == null){
				try {
					wildImage = Image.createImage("/res/map_wild.png");
				} catch (IOException e) {
					System.out.println("地图map_wild缺图");
				}
			}
			if (layers == null){
				int mapData[][] = readMapFile("HuLaoGuan_wild_0",20, 20);
				int mapData1[][] = readMapFile("HuLaoGuan_wild_1",20, 20);
				layers = new TiledLayer[3];
				layers[0] = new TiledLayer(20, 20, wildImage, 24, 24);
				layers[1] = new TiledLayer(20, 20, wildImage, 24, 24);
				layers[2] = null;
				for (int j = 0; j < 20; j++){
					for (int k = 0; k < 20; k++){
						layers[0].setCell(k, j, mapData[j][k]);
						layers[1].setCell(k, j, mapData1[j][k]);
					}
				}
			}
			break;

		case 5:
			if (tentImage == null){
				try {
					tentImage = Image.createImage("/res/map_tent.png");
				} catch (IOException e) {
					System.out.println("地图map_tent缺图");
				}
			}
			if (layers == null){
				int mapData[][] = readMapFile("HuLaoGuan_0",13, 18);
				int mapData1[][] = readMapFile("HuLaoGuan_1",13, 18);
				layers = new TiledLayer[3];
				layers[0] = new TiledLayer(13, 18, tentImage, 24, 24);
				layers[1] = new TiledLayer(13, 18, tentImage, 24, 24);
				// Only slots 0 and 1 are filled below, so this third layer keeps every cell at 0,
				// which TiledLayer draws as empty.
				layers[2] = new TiledLayer(13, 18, tentImage, 24, 24);
				for (int j = 0; j < 18; j++){
					for (int k = 0; k < 13; k++){
						layers[0].setCell(k, j, mapData[j][k]);
						layers[1].setCell(k, j, mapData1[j][k]);
					}
				}
			}
			break;

		case 6:
			if (wildImage == null){
				try {
					wildImage = Image.createImage("/res/map_wild.png");
				} catch (IOException e) {
					System.out.println("地图map_wild缺图");
				}
			}
			if (layers == null){
				// 从地图文件生成图层
				int mapData[][] = readMapFile("XuZhou_wild_0",20, 20);
				int mapData1[][] = readMapFile("XuZhou_wild_1",20, 20);
				int mapData2[][] = readMapFile("XuZhou_wild_2",20, 20);
				layers = new TiledLayer[3];
				layers[0] = new TiledLayer(20, 20, wildImage, 24, 24);
				layers[1] = new TiledLayer(20, 20, wildImage, 24, 24);
				layers[2] = new TiledLayer(20, 20, wildImage, 24, 24);
				for (int j = 0; j < 20; j++){
					for (int k = 0; k < 20; k++){
						layers[0].setCell(k, j, mapData[j][k]);
						layers[1].setCell(k, j, mapData1[j][k]);
						layers[2].setCell(k, j, mapData2[j][k]);
					}
				}

			}
			break;

		case 7:
			if (cityImage == null){
				try {
					cityImage = Image.createImage("/res/map_city.png");
				} catch (IOException e) {
					System.out.println("地图map_city缺图");
				}
			}
			if (layers == null){
				int mapData[][] = readMapFile("XuZhou_0",28, 20);
				int mapData1[][] = readMapFile("XuZhou_1",28, 20);
				int mapData2[][] = readMapFile("XuZhou_2",28, 20);
				layers = new TiledLayer[3];
				layers[0] = new TiledLayer(28, 20, cityImage, 24, 24);
				layers[1] = new TiledLayer(28, 20, cityImage, 24, 24);
				layers[2] = new TiledLayer(28, 20, cityImage, 24, 24);
				for (int j = 0; j < 20; j++){
					for (int k = 0; k < 28; k++){
						layers[0].setCell(k, j, mapData[j][k]);
						layers[1].setCell(k, j, mapData1[j][k]);
						layers[2].setCell(k, j, mapData2[j][k]);
					}
				}

			}
			break;

		case 8:
			if (wildImage == null){
				try {
					wildImage = Image.createImage("/res/map_wild.png");
				} catch (IOException e) {
					System.out.println("地图map_wild缺图");
				}
			}
			if (layers == null){
				int mapData[][] = readMapFile("XinYe_wild_0",20, 20);
				int mapData1[][] = readMapFile("XinYe_wild_1",20, 20);
				int mapData2[][] = readMapFile("XinYe_wild_2",20, 20);
				layers = new TiledLayer[3];
				layers[0] = new TiledLayer(20, 20, wildImage, 24, 24);
				layers[1] = new TiledLayer(20, 20, wildImage, 24, 24);
				layers[2] = new TiledLayer(20, 20, wildImage, 24, 24);
				for (int j = 0; j < 20; j++){
					for (int k = 0; k < 20; k++){
						layers[0].setCell(k, j, mapData[j][k]);
						layers[1].setCell(k, j, mapData1[j][k]);
						layers[2].setCell(k, j, mapData2[j][k]);
					}
				}

			}
			break;

		case 9:
			if (cityImage == null){
				try {
					cityImage = Image.createImage("/res/map_city.png");
				} catch (IOException e) {
					System.out.println("地图map_city缺图");
				}
			}
			if (layers == null){
				int mapData[][] = readMapFile("XinYe_0",24, 20);
				int mapData1[][] = readMapFile("XinYe_1",24, 20);
				int mapData2[][] = readMapFile("XinYe_2",24, 20);
				layers = new TiledLayer[3];
				layers[0] = new TiledLayer(24, 20, cityImage, 24, 24);
				layers[1] = new TiledLayer(24, 20, cityImage, 24, 24);
				layers[2] = new TiledLayer(24, 20, cityImage, 24, 24);
				for (int j = 0; j < 20; j++){
					for (int k = 0; k < 24; k++){
						layers[0].setCell(k, j, mapData[j][k]);
						layers[1].setCell(k, j, mapData1[j][k]);
						layers[2].setCell(k, j, mapData2[j][k]);
					}
				}
			}

			break;

		case 10:
			if (wildImage == null){
				try {
					wildImage = Image.createImage("/res/map_wild.png");
				} catch (IOException e) {
					System.out.println("地图map_wild缺图");
				}
			}
			if (layers == null){
				int mapData[][] = readMapFile("LongZhong_wild_0",20, 20);
				int mapData1[][] = readMapFile("LongZhong_wild_1",20, 20);
				int mapData2[][] = readMapFile("LongZhong_wild_2",20, 20);
				layers = new TiledLayer[3];
				layers[0] = new TiledLayer(20, 20, wildImage, 24, 24);
				layers[1] = new TiledLayer(20, 20, wildImage, 24, 24);
				layers[2] = new TiledLayer(20, 20, wildImage, 24, 24);
				for (int j = 0; j < 20; j++){
					for (int k = 0; k < 20; k++){
						layers[0].setCell(k, j, mapData[j][k]);
						layers[1].setCell(k, j, mapData1[j][k]);
						layers[2].setCell(k, j, mapData2[j][k]);
					}
				}

			}
			break;

		case 11:
			if (cityImage == null){
				try {
					cityImage = Image.createImage("/res/map_city.png");
				} catch (IOException e) {
					System.out.println("地图map_city缺图");
				}
			}
			if (layers == null){
				int mapData[][] = readMapFile("LongZhong_0",14, 14);
				int mapData1[][] = readMapFile("LongZhong_1",14, 14);
				layers = new TiledLayer[3];
				layers[0] = new TiledLayer(14, 14, cityImage, 24, 24);
				layers[1] = new TiledLayer(14, 14, cityImage, 24, 24);
				layers[2] = null;
				for (int j = 0; j < 14; j++){
					for (int k = 0; k < 14; k++){
						layers[0].setCell(k, j, mapData[j][k]);
						layers[1].setCell(k, j, mapData1[j][k]);
					}

				}

			}
			break;

		case 12:
			if (wildImage == null){
				try {
					wildImage = Image.createImage("/res/map_wild.png");
				} catch (IOException e) {
					System.out.println("地图map_wild缺图");
				}
			}
			if (layers == null){
				int mapData[][] = readMapFile("ChiBi_0",20, 20);
				int mapData1[][] = readMapFile("ChiBi_1",20, 20);
				layers = new TiledLayer[3];
				layers[0] = new TiledLayer(20, 20, wildImage, 24, 24);
				layers[1] = new TiledLayer(20, 20, wildImage, 24, 24);
				layers[2] = null;
				for (int j = 0; j < 20; j++){
					for (int k = 0; k < 20; k++){
						layers[0].setCell(k, j, mapData[j][k]);
						layers[1].setCell(k, j, mapData1[j][k]);
					}

				}

			}
			break;

		case 13: // boat
			if (boatImage == null){
				try {
					boatImage = Image.createImage("/res/map_boat.png");
				} catch (IOException e) {
					System.out.println("地图map_boat缺图");
				}
			}
			if (layers == null){
				int mapData[][] = readMapFile("ChuanShang_0",16, 16);
				int mapData1[][] = readMapFile("ChuanShang_1",16, 16);
				layers = new TiledLayer[3];
				layers[0] = new TiledLayer(16, 16, boatImage, 24, 24);
				layers[1] = new TiledLayer(16, 16, boatImage, 24, 24);
				layers[2] = null;
				for (int j = 0; j < 16; j++){
					for (int k = 0; k < 16; k++){
						layers[0].setCell(k, j, mapData[j][k]);
						layers[1].setCell(k, j, mapData1[j][k]);
					}

				}

			}
			break;
		}

		// Records the requested ID even when no case matched.
		GameData.currentMap = mapId;
		GameData.paused = true;
	}

	/**
	 * 将地图定位到指定坐标
	 * @param px 图块X
	 * @param py 图块Y
	 */
	public final void centerOn(int px, int py) {
		// vc becomes -1 or 1 when the column is pushed in from the left or right edge, and vr
		// becomes 1 when the row is pulled in from the bottom. These shift the final position by
		// 12 and 6 pixels.
		int vc = 0, vr = 0;
		// Keeps at least four tiles (96 px) left of the target. A column of 0 climbs to 4, giving
		// x = 76 - 96 + 12 = -8.
		while (px * 24 < 88) { px ++; vc = -1; }
		// Keeps at least four tiles right of the target. On 20 columns, px 18 drops to 15 (20-15-1
		// = 4, 96 >= 88), with vc = 1, so x = 76 - 360 - 12 = -296.
		while ((layers[0].getColumns() - px - 1) * 24 < 88) { System.out.println("aa"); px --; vc = 1; }
		while (py * 24 < 80) py ++;
		// On 20 rows, py 17 falls to 15, so y = 92 - 360 + 6 = -262. The top clamp above sets no
		// flag, so no offset applies there.
		while ((layers[0].getRows() - py - 1) * 24 < 80) { py --; vr = 1; }

		// Positions every slot but the last, which may be null, so it is handled by the guarded
		// call below. This needs layers loaded and slots 0 and 1 non-null.
		for (int i = 0; i < layers.length - 1; i++)
			layers[i].setPosition(103 - 27 - px * 24 - 6 * vc * 2, 103 - 11 - py * 24 + 6 * vr);
		if (layers[layers.length - 1] != null)
			layers[layers.length - 1].setPosition(103 - 27 - px * 24 - 6 * vc * 2, 103 - 11 - py * 24 + 6 * vr);
	}

	/** 从地图文件读取地图数据 */
	private int[][] readMapFile(String mapName, int width, int height) {
		DataInputStream inputStream = null;
		byte mapData[] = null;
		// Allocated before reading, so on an IOException the caller still gets a full grid, with
		// cells not yet decoded left at 0.
		int cells[][] = new int[height][width];
		inputStream = new DataInputStream(
				getClass().getResourceAsStream("/res/map/" + mapName + ".map"));
		try {
			// Signed big-endian count of the data bytes that follow the 6 skipped header bytes. It
			// must be at least width*height*4, or the indexing below runs past the array.
			int len = inputStream.readShort();
			mapData = new byte[len];
			inputStream.skip(6);
			inputStream.readFully(mapData);
			inputStream.close();
			for (int j = 0; j < height; j++){
				for (int k = 0; k < width; k++){
					// Each cell has a 4-byte record, and only its first byte is used, read as a
					// signed byte. For a 22-wide grid, row 1, column 2 reads byte (22+2)*4 = 96,
					// and values over 127 turn negative.
					cells[j][k] = mapData[(j * width + k)*4];
				}
			}
		} catch (IOException ioexception) {
			// Only logs the error, and the partly filled grid is still returned.
			System.out.println("读取地图文件错误");
		}
		return cells;
	}

	/** 对地图的所有图层都设置新的坐标 */
	public final void setLayersPosition(int x, int y) {
		int i = 0;
		// When the loop ends, i equals layers.length - 1, so the check below addresses the last
		// slot, which may be null.
		for (; i < layers.length - 1; i++)
			layers[i].setPosition(x, y);

		if (layers[i] != null)
			layers[i].setPosition(x, y);
	}

	/**
	 * 地图向上滚动6像素
	 * @param lc the layers
	 */
	public static void moveUp(TiledLayer lc[]) {
		// Moves the map 6 px up, with layers 0 and 1 always and slot 2 only if present. lc must
		// have exactly three slots, because slot 2 is indexed by number.
		int i = 0;
		for (; i < lc.length - 1; i++)
			lc[i].move(0, -6);

		if (lc[2] != null)
			lc[2].move(0, -6);

		// Sprites on the map get the same offset so they stay aligned with the tiles, and this is
		// skipped when there are none.
		if (GameData.gameMenu.mapSprites != null)
			for (i = 0; i < GameData.gameMenu.mapSprites.length ; i++)
				GameData.gameMenu.mapSprites[i].move(0, -6);

	}

	/**
	 * 地图向下滚动6像素
	 * @param lc the layers
	 */
	public static void moveDown(TiledLayer lc[]) {
		// Same as moveUp, with content shifted 6 px down.
		int i = 0;
		for (; i < lc.length - 1; i++)
			lc[i].move(0, 6);

		if (lc[2] != null)
			lc[2].move(0, 6);

		if (GameData.gameMenu.mapSprites != null)
			for (i = 0; i < GameData.gameMenu.mapSprites.length ; i++)
				GameData.gameMenu.mapSprites[i].move(0, 6);

	}

	/**
	 * 地图向左滚动6像素
	 * @param lc the layers
	 */
	public static void moveLeft(TiledLayer lc[]) {

		// Same pattern, with content shifted 6 px left.
		int i = 0;
		for (; i < lc.length - 1; i++)
			lc[i].move(-6, 0);

		if (lc[2] != null)
			lc[2].move(-6, 0);

		// Keeps map sprites aligned with the leftward shift.
		if (GameData.gameMenu.mapSprites != null)
			for (i = 0; i < GameData.gameMenu.mapSprites.length ; i++)
				GameData.gameMenu.mapSprites[i].move(-6, 0);

	}

	/**
	 * 地图向右滚动6像素
	 * @param lc the layers
	 */
	public static void moveRight(TiledLayer lc[]) {
		// Same pattern, with content shifted 6 px right.
		int i = 0;
		for (; i < lc.length - 1; i++)
			lc[i].move(6, 0);

		if (lc[2] != null)
			lc[2].move(6, 0);

		// Keeps map sprites aligned with the rightward shift.
		if (GameData.gameMenu.mapSprites != null)
			for (i = 0; i < GameData.gameMenu.mapSprites.length ; i++)
				GameData.gameMenu.mapSprites[i].move(6, 0);

	}

	/**
	 * Screen x of a column's left edge, taken from layer 0's origin. With the layer at -296,
	 * column 15 maps to -296 + 360 = 64.
	 */
	public final int tileScreenX(int x) {
		return layers[0].getX() + x * 24;
	}

	/**
	 * Screen y of a row's top edge, worked out the same way from layer 0.
	 */
	public final int tileScreenY(int y) {
		return layers[0].getY() + y * 24;
	}

	/** 清除所有地图数据 */
	public final void unloadMap() {
		System.out.println("delete_map!!!!delete_map!!!!delete_map!!!!delete_map!!!!delete_map!!!!");
		// Clears the loaded flag that loadMap sets.
		GameScreen.mapLoaded = false;
		// Dropping the cached tilesets makes the next loadMap read them from resources again, and
		// clearing layers leaves the positioning methods with nothing to work on until then.
		wildImage = null;
		cityImage = null;
		tentImage = null;
		boatImage = null;
		layers = null;
	}

}
