/*
 * Constants shared by implementing classes: dialog button labels, layout offsets derived from
 * TextRenderer.lineHeight2, and two equal-length tables of equipment names and material recipes.
 */
package unnamed;

public interface GameConstants {

	public static final String[] dialogButtons = new String[]{"确认", "返回", "取消", "是", "否", "开", "关", "退出"};

	public static final int lineHeight = TextRenderer.lineHeight2;

	public static final int doubleLineHeight = TextRenderer.lineHeight2 << 1;

	public static final int rowSpacing = TextRenderer.lineHeight2 << 1;

	/**
	 * Example: if lineHeight2 were 20, rowSpacing is 40, firstRowY 62, secondRowY 87, columnX 115,
	 * and columnY and bottomY are both 133.
	 */
	public static final int firstRowY = rowSpacing + 22;

	public static final int secondRowY = firstRowY + 25;

	public static final int columnX = rowSpacing + 75;

	public static final int columnY = columnX + 18;

	public static final int bottomY = columnY;

	// 装备名称
	public static final String[] weaponNames = {
		"长剑", "裂石", "断水", "斩风", "腾空", "定光", "照胆", "含光", "赤霄", "神鬼",
		"龙彩", "铜盔", "铁冠", "炙盔", "云盔", "怒盔", "无畏", "灭焰", "铁龙", "银盔",
		"金盔", "神龙", "铜甲", "铁铠", "链甲", "倪甲", "亮甲", "锁甲", "鱼鳞", "镔铁",
		"银叶", "紫金", "龙鳞", "铜靴", "疾风", "踏云", "御风", "影风", "追云", "无影",
		"踏风", "天行", "乌金", "飞龙"
	};

	/**
	 * 44 rows, as many as weaponNames has entries; they form four groups of eleven, each group
	 * repeating one material sequence with a single quantity (30, 20, 60, then 10), and each row
	 * lists one to three materials.
	 */
	public static final String[][] equipmentRecipes = {
		{"铜x30"}, {"铁x30"}, {"钢x30"}, {"青铜x30", "铜x30"}, {"陨铁x30", "铁x30"},
		{"精钢x30", "钢x30"}, {"银x30", "青铜x30", "铜x30"}, {"真银x30", "陨铁x30", "铁x30"},
		{"金x30", "精钢x30", "钢x30"}, {"彩金x30", "银x30", "真银x30"}, {"彩金x30", "金x30", "真银x30"},
		{"铜x20"}, {"铁x20"}, {"钢x20"}, {"青铜x20", "铜x20"}, {"陨铁x20", "铁x20"},
		{"精钢x20", "钢x20"}, {"银x20", "青铜x20", "铜x20"}, {"真银x20", "陨铁x20", "铁x20"},
		{"金x20", "精钢x20", "钢x20"}, {"彩金x20", "银x20", "真银x20"}, {"彩金x20", "金x20", "真银x20"},
		{"铜x60"}, {"铁x60"}, {"钢x60"}, {"青铜x60", "铜x60"}, {"陨铁x60", "铁x60"},
		{"精钢x60", "钢x60"}, {"银x60", "青铜x60", "铜x60"}, {"真银x60", "陨铁x60", "铁x60"},
		{"金x60", "精钢x60", "钢x60"}, {"彩金x60", "银x60", "真银x60"}, {"彩金x60", "金x60", "真银x60"},
		{"铜x10"}, {"铁x10"}, {"钢x10"}, {"青铜x10", "铜x10"}, {"陨铁x10", "铁x10"},
		{"精钢x10", "钢x10"}, {"银x10", "青铜x10", "铜x10"}, {"真银x10", "陨铁x10", "铁x10"},
		{"金x10", "精钢x10", "钢x10"}, {"彩金x10", "银x10", "真银x10"}, {"彩金x10", "金x10", "真银x10"}
	};
}
