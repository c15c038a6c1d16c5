/**
 * 能力加成表：CharacterSprite.bonusIds 的每一项是这里的编号，编号0没有加成
 */
public final class BonusTable {

	// 进攻加成
	public int[] attackBonuses = { 0 };

	// 防守加成
	public int[] defenseBonuses = { 0 };

	// 速度加成
	public int[] speedBonuses = { 0 };

	// 准确加成
	public int[] accuracyBonuses = { 0 };

	// 扑救加成
	public int[] evasionBonuses = { 0 };

	// 力量上限加成
	public int[] maxPowerBonuses = { 0 };
}
