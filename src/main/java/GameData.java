/**
 * 游戏全局数据
 */
public final class GameData {

	// 当前地图
	public static int currentMap;

	// 是否开始流程
	public static boolean started = false;

	// 是否暂停流程
	public static boolean paused = false;

	// 画面状态：地图、比赛或竞猜
	public static int state;

	// 当前关卡
	public static int level = 1;

	// 可进入关卡
	public static boolean[] unlocked = { true, false, false };

	// 功能类实例
	public static GameScreen gameScreen; // 游戏页面
	public static GameMenu gameMenu; // 菜单
	/**
	 * Shared ItemTable holding parallel per-item arrays plus gold and starting health.
	 */
	public static ItemTable itemTable; // 物品管理类
	public static MapRenderer mapRenderer; // 地图渲染器
	/**
	 * Game_MIDlet.pauseApp calls stopAll on this with no null check, so it must be assigned before
	 * the platform pauses the MIDlet.
	 */
	public static MusicPlayer musicPlayer; // 音乐播放器

	// 人物名称
	public static String[] characterNames = { "商人", "老人", "男子", "女子", "小孩", "军人",
			"刘备", "关羽", "张飞", "诸葛亮", "赵云", "曹操", "孙权", "周瑜", "陶谦",
			"水镜先生", "吕布", "公孙瓒", "袁绍", "袁术", "孙坚", "诸葛均", "华雄",
			"张梁", "张宝", "张角", "信使", "督邮", "夏侯惇", "曹仁" };
}
