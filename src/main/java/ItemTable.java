/**
 * 物品数据和相关属性
 */
public final class ItemTable {

	// 物品名称
	public String[] itemNames = { "甘露水", "百草丸", "九转丹", "重生丹", "紫金刚",
			"狂暴丹", "震慑丹", "乾坤丹" };

	// 物品是否启用
	public boolean[] itemEnabled = { true, true, true, true, false, true, true,
			true };

	// 各物品恢复的力量值
	public int[] itemCounts = { 2, 4, 8, 99, 0, 0, 0, 0 };

	// 进攻能力加成标记
	public int[] itemMaxUses = { 0, 0, 0, 0, 0, 1, 0, 0 };

	// 防守能力加成标记
	public int[] itemWeapon = { 0, 0, 0, 0, 0, 0, 1, 0 };

	// 力量上限加成标记
	public int[] itemArmor = { 0, 0, 0, 0, 0, 0, 0, 1 };

	// 物品价格
	public int[] itemPrices = { 200, 500, 800, 2000, 99999, 50000, 50000, 99999 };

	// 物品描述信息
	public String[] itemDescriptions = { "恢复2点力量", "恢复4点力量", "恢复8点力量",
			"完全恢复力量", "在涿县打造武器", "进攻能力永久+1", "防守能力永久+1", "力量上限永久+1" };

	// 使用物品时显示的描述信息
	public String[] useMessages = { "力量回复2", "力量回复4", "力量回复8", "力量全满！",
			"无效果！", "进攻能力+1", "防守能力+1", "力量上限+1" };

	// 物品使用次数
	public int[] itemUsed = { 0, 0, 0, 0, 0, 0, 0, 0 };

	// 金钱
	public int gold = 1000;

	// 初始力量值
	public int startHealth = 500;

}
