package unnamed;

import org.lorrarix.micro.game.Animator;
import org.lorrarix.micro.util.GameUtil;

/**
 * The hero's lasting data: level and experience, money, hit points, the bag, four equipment
 * slots, the cultivation nodes with their training points, the skills and six skill hotkeys, and
 * the task state.
 */
public final class HeroData {
    /**
     * Every skill the hero has, indexed by skill id (the line of /skill.str that describes it).
     */
    public ActionData[] skills;
    /**
     * Ids of the skills the hero can use, in list order.
     */
    public byte[] usableSkillIds;
    /**
     * Copies of single pulses entries, refreshed only by setPulseOpen; setting pulses any other
     * way leaves them stale.
     */
    public boolean pulse0Node0Open;
    public boolean pulse0Node1Open;
    public boolean pulse0Node3Open;
    public boolean pulse2Node0Open;
    public boolean pulse2Node1Open;
    public boolean pulse2Node3Open;
    public boolean pulse3Node0Open;
    public boolean pulse3Node1Open;
    public boolean pulse3Node2Open;
    public boolean pulse3Node3Open;
    /**
     * The hero on the map, set by the world once it has placed him.
     */
    PlayScreen body;

    private int level = 1;
    private int exp;
    private int money;
    private int hp;
    private int maxHp;
    private int atk;
    private int def;
    // the 25 points of level 1, enough for the first node the cultivation tutorial asks for
    private int training = 25;
    private int mainTask;
    // bit n set = side task n is active
    private long sideTasks;
    private final Inventory bag = new Inventory();
    private final EntryTotals storage = new EntryTotals();
    // worn items by body part: 1 weapon, 2 armour, 3 shoes, 4 helmet
    private final Item[] gear = new Item[5];
    // sections 0 and 2 have six nodes, sections 1 and 3 four
    private final boolean[][] pulses = {new boolean[6], new boolean[4], new boolean[6], new boolean[4]};
    // what each node adds, as /prayer.str tells: hit points, attack, (stamina, kept by the
    // battle), defence
    private static final int[][] PULSE_BONUS = {{10, 10, 15, 15, 20, 30}, {2, 3, 4, 5}, {0, 0, 0, 0, 0, 0}, {2, 3, 4, 5}};
    // hotkeys 1..6 hold a skill id, -1 = empty
    private final byte[] hotkeys = {0, -1, -1, -1, -1, -1};

    public HeroData() {
        // The skills /skill.str describes, by line: name, battle clip, stamina cost, charge
        // needed, damage % bonus, crit per mille bonus, kind, sound, hits all, extra damage range,
        // and the four item names the quick slot checks before use ("无" is no item).
        skills = new ActionData[]{new ActionData("普通攻击", "attack", 40, 0, "0", "0", "物理", "无", false, 0, 2, ""),
                new ActionData("连环斩", "lianhuan", 60, 0, "-20", "0", "物理", "无", false, 1, 3, "无,无,无,无"),
                new ActionData("破甲击", "pojia", 60, 0, "50", "100", "物理", "无", false, 2, 5, "无,无,无,无"),
                new ActionData("旋风腿", "xuanfeng", 70, 0, "0", "0", "物理", "无", true, 0, 3, "无,无,无,无"),
                new ActionData("调息", "tiaoxi", 50, 0, "0", "0", "内功", "无", true, 0, 0, "无,无,无,无"),
                new ActionData("疾风步", "jifeng", 20, 0, "0", "0", "身法", "无", true, 0, 0, "无,无,无,无")};
        // Every id must be below skills.length, as getActiveSkills and getActiveSkillLabels index
        // skills with it.
        usableSkillIds = new byte[]{0, 1, 2, 3, 4, 5};
        // the hero knows them all, so each can be put on a digit key
        for (int i = 0; i < skills.length; i++) {
            skills[i].basic = true;
        }
        // refreshStats clamps hp to maxHp while hp is still 0, so full hit points are set after
        // it: 100 at level 1.
        refreshStats();
        hp = maxHp;
    }

    public int getLevel() {
        return level;
    }

    public int getExp() {
        return exp;
    }

    public int getNextLevelExp() {
        // exp counts from 0 after each level-up; level 3 needs 300 more.
        return level * 100;
    }

    /**
     * Each level reached gives 25 training points. Level 40 is the cap unless fee 13 is paid;
     * experience keeps adding up there.
     */
    public void addExp(int amount) {
        exp += amount;
        // Several levels can come from one call: at level 1 with 0 exp, adding 350 reaches level 3
        // with 50 exp left and 50 more training points.
        while (exp >= getNextLevelExp() && (level < 40 || Share.isFee(13))) {
            exp -= getNextLevelExp();
            level++;
            training += 25;
        }
        // The level feeds the base stats, so they are recomputed even when no level was gained.
        refreshStats();
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void addGold(int amount) {
        money += amount;
    }

    public int getCurrentHp() {
        return hp;
    }

    public void setHp(int hp) {
        this.hp = hp;
    }

    public int getMaxHp() {
        return maxHp;
    }

    /**
     * Hit points from the level alone.
     */
    public int getBaseHp() {
        // 100 at level 1, 120 at level 2.
        return 80 + level * 20;
    }

    public int getAtk() {
        return atk;
    }

    public int getDef() {
        return def;
    }

    /**
     * The timed item effects, whose attack and defence totals add to the hero's.
     */
    public EntryTotals getStorage() {
        return storage;
    }

    /**
     * Recomputes maximum hit points, attack and defence from the level, the open cultivation
     * nodes (sections 0 hit points, 1 attack, 3 defence) and the hit points of the worn gear.
     */
    public void refreshStats() {
        // Gear attack and defence stay out of atk and def; BattleHero adds getGearAttack and
        // getGearDefense itself, while gear hit points count here.
        maxHp = getBaseHp() + pulseTotal(0, true) + gearTotal(null, 2);
        // At level 1 with no nodes open: attack 10, defence 3.
        atk = 8 + level * 2 + pulseTotal(1, true);
        def = 2 + level + pulseTotal(3, true);
        // Taking off gear or closing nodes lowers the maximum, and hp follows it down; this never
        // raises hp.
        hp = Math.min(hp, maxHp);
    }

    /**
     * Sums the bonuses of the section's open nodes, or with bonuses false counts them.
     */
    private int pulseTotal(int section, boolean bonuses) {
        int total = 0;
        for (int node = 0; node < pulses[section].length; node++) {
            if (pulses[section][node]) {
                total += bonuses ? PULSE_BONUS[section][node] : 1;
            }
        }
        return total;
    }

    /**
     * Sums one bonus of the worn gear (0 attack, 1 defence, 2 hit points, 3 crit), with
     * replacement, when given, standing in for the piece worn on its body part.
     */
    private int gearTotal(Item replacement, int stat) {
        int total = 0;
        for (int part = 1; part < gear.length; part++) {
            // Lets the menu compare: getGearAttackWith(x) is the attack total were x worn in place
            // of the piece on its body part.
            Item item = replacement != null && replacement.getBodyPart() == part ? replacement : gear[part];
            if (item != null) {
                // Any stat other than 0, 1 or 2 sums the crit bonus.
                total += stat == 0 ? item.getAttackBonus() : stat == 1 ? item.getDefenseBonus() : stat == 2 ? item.getMaxPowerBonus() : item.getCritBonus();
            }
        }
        return total;
    }

    public int getGearAttack() {
        return gearTotal(null, 0);
    }

    public int getGearDefense() {
        return gearTotal(null, 1);
    }

    public int getGearAttackWith(Item item) {
        return gearTotal(item, 0);
    }

    public int getGearDefenseWith(Item item) {
        return gearTotal(item, 1);
    }

    /**
     * Percent added to enemy drop rates: 10 for each open 修神 node.
     */
    public int getDropBonus() {
        // Counts section 3's open nodes: two open give 20.
        return pulseTotal(3, false) * 10;
    }

    /**
     * Percent added to enemy drop rates by the crit bonus of the worn gear.
     */
    public int getExtraDropBonus() {
        return gearTotal(null, 3);
    }

    public Inventory getBag() {
        return bag;
    }

    public Item getWeapon() {
        return gear[1];
    }

    public Item getArmor() {
        return gear[2];
    }

    public Item getShoes() {
        return gear[3];
    }

    public Item getHelmet() {
        return gear[4];
    }

    public void setWeapon(Item item, RolePlayingCanvas rpg) {
        wear(1, item, rpg);
    }

    public void setArmor(Item item, RolePlayingCanvas rpg) {
        wear(2, item, rpg);
    }

    public void setShoes(Item item, RolePlayingCanvas rpg) {
        wear(3, item, rpg);
    }

    public void setHelmet(Item item, RolePlayingCanvas rpg) {
        wear(4, item, rpg);
    }

    /**
     * The item's secondary script sets its bonuses, which refreshStats then counts.
     */
    private void wear(int part, Item item, RolePlayingCanvas rpg) {
        // item must not be null. The script must run before refreshStats, which reads the bonuses
        // the script sets.
        gear[part] = item;
        rpg.runScript(item.getSecondaryEffectName(), item);
        refreshStats();
    }

    public int getTrainingPoints() {
        return training;
    }

    public void setTrainingPoints(int training) {
        this.training = training;
    }

    public boolean isPulseOpen(int section, int node) {
        return pulses[section][node];
    }

    public void setPulseOpen(int section, int node, boolean open) {
        pulses[section][node] = open;
        // Every call refreshes all the copies, whichever node changed.
        pulse0Node0Open = pulses[0][0];
        pulse0Node1Open = pulses[0][1];
        pulse0Node3Open = pulses[0][3];
        pulse2Node0Open = pulses[2][0];
        pulse2Node1Open = pulses[2][1];
        pulse2Node3Open = pulses[2][3];
        pulse3Node0Open = pulses[3][0];
        pulse3Node1Open = pulses[3][1];
        pulse3Node2Open = pulses[3][2];
        pulse3Node3Open = pulses[3][3];
    }

    /**
     * Training points opening a node costs: 25 in the first section, 25 more in each later one;
     * 0 while the hero has fewer points, which the menu answers with 修为不够.
     */
    public int getPulseCost(int section, int node) {
        // The node does not change the price: any node of section 2 costs 75.
        int cost = (section + 1) * 25;
        // 0 doubles as the can't-afford answer, so callers must test for it before taking points.
        return training >= cost ? cost : 0;
    }

    public byte[] getHotkeys() {
        return hotkeys;
    }

    public void setHotkey(int slot, byte skill) {
        hotkeys[slot] = skill;
    }

    public ActionData[] getActiveSkills() {
        ActionData[] active = new ActionData[usableSkillIds.length];
        for (int i = 0; i < active.length; i++) {
            active[i] = skills[usableSkillIds[i]];
        }
        return active;
    }

    /**
     * One "id|name" entry per usable skill.
     */
    public String[] getActiveSkillLabels() {
        String[] labels = new String[usableSkillIds.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = usableSkillIds[i] + "|" + skills[usableSkillIds[i]].name;
        }
        return labels;
    }

    /**
     * Index of the current main task in Share.mainTasks.
     */
    public int getMainTask() {
        return mainTask;
    }

    /**
     * 1 while side task task is active, else 0.
     */
    public int getSideTask(int task) {
        // A long shift uses only the low six bits of task, so task must be 0 to 63; 64 reads task
        // 0.
        return (int) (sideTasks >> task & 1L);
    }

    /**
     * Opens (1) or closes (0) side task task.
     */
    public void setSideTask(int task, int open) {
        // open must be 0 or 1; 2 for task 3 would set bit 4 instead.
        sideTasks = sideTasks & ~(1L << task) | (long) open << task;
    }

    /**
     * What a save keeps of the hero as ints: level, experience, hit points, money, training
     * points, the main task, the side tasks (low and high half), the open cultivation nodes and
     * the known skills (one bit each), the six hotkeys, then the number of usable skills and
     * their ids.
     */
    public int[] getSaveValues() {
        // 17 fixed ints, then one per usable skill id; setSaveValues reads the same layout.
        int[] values = new int[17 + usableSkillIds.length];
        values[0] = level;
        values[1] = exp;
        values[2] = hp;
        values[3] = money;
        values[4] = training;
        values[5] = mainTask;
        // The 64 task bits go into two ints, low half first.
        values[6] = (int) sideTasks;
        values[7] = (int) (sideTasks >>> 32);
        // bit runs on across sections: 6 + 4 + 6 + 4 = 20 bits, so node 0 of section 1 is bit 6.
        for (int section = 0, bit = 0; section < pulses.length; section++) {
            for (int node = 0; node < pulses[section].length; node++, bit++) {
                values[8] |= pulses[section][node] ? 1 << bit : 0;
            }
        }
        for (int i = 0; i < skills.length; i++) {
            // One bit per skill, which holds up to 32 skills in an int.
            values[9] |= skills[i].basic ? 1 << i : 0;
        }
        for (int i = 0; i < hotkeys.length; i++) {
            values[10 + i] = hotkeys[i];
        }
        values[16] = usableSkillIds.length;
        for (int i = 0; i < usableSkillIds.length; i++) {
            values[17 + i] = usableSkillIds[i];
        }
        return values;
    }

    /**
     * Takes back what getSaveValues gave, found in values from start on.
     */
    public void setSaveValues(int[] values, int start) {
        level = values[start];
        exp = values[start + 1];
        // hp at start + 2 is taken last, after refreshStats.
        money = values[start + 3];
        training = values[start + 4];
        mainTask = values[start + 5];
        // The mask keeps the sign of the low int from filling the high half.
        sideTasks = values[start + 6] & 0xFFFFFFFFL | (long) values[start + 7] << 32;
        for (int section = 0, bit = 0; section < pulses.length; section++) {
            for (int node = 0; node < pulses[section].length; node++, bit++) {
                // Through setPulseOpen, so the copied node flags follow the saved ones.
                setPulseOpen(section, node, (values[start + 8] >> bit & 1) == 1);
            }
        }
        for (int i = 0; i < skills.length; i++) {
            skills[i].basic = (values[start + 9] >> i & 1) == 1;
        }
        for (int i = 0; i < hotkeys.length; i++) {
            hotkeys[i] = (byte) values[start + 10 + i];
        }
        usableSkillIds = new byte[values[start + 16]];
        for (int i = 0; i < usableSkillIds.length; i++) {
            usableSkillIds[i] = (byte) values[start + 17 + i];
        }
        // No gear is worn yet; setItemText's wear recomputes the stats again for each piece.
        refreshStats();
        // the gear, worn after, adds its hit points to the maximum
        hp = values[start + 2];
    }

    /**
     * The worn gear by body part ("" where none is worn), then every item of the bag as
     * "id,count", all joined by '|'.
     */
    public String getItemText() {
        StringBuffer text = new StringBuffer();
        for (int part = 1; part < gear.length; part++) {
            // Every body part writes its '|', even when empty, so the first four entries are
            // always the gear.
            text.append(gear[part] == null ? "" : gear[part].id).append('|');
        }
        // The bag's five categories in order.
        for (int category = 0; category < 5; category++) {
            for (int i = 0; i < bag.getBucket(category).size(); i++) {
                Item item = (Item) bag.getBucket(category).elementAt(i);
                text.append(item.id).append(',').append(item.getCount()).append('|');
            }
        }
        return text.toString();
    }

    /**
     * Wears the gear and fills the bag from what getItemText gave.
     */
    public void setItemText(String text, RolePlayingCanvas rpg) {
        // Four gear entries, then one per bag item, then the empty piece after the trailing '|'.
        String[] entries = GameUtil.split(text, "|");
        for (int part = 1; part < gear.length; part++) {
            if (entries[part - 1].length() > 0) {
                wear(part, new Item(entries[part - 1]), rpg);
            }
        }
        // gear.length - 1 is 4, the first bag entry; stopping at entries.length - 1 skips the
        // trailing empty piece. Two kinds in the bag give 4 + 2 + 1 pieces.
        for (int i = gear.length - 1; i < entries.length - 1; i++) {
            String[] entry = GameUtil.split(entries[i], ",");
            Item item = new Item(entry[0], Integer.parseInt(entry[1]));
            if (item.getBodyPart() == 0) {
                bag.add(item);
            } else {
                // a piece of gear enters its body-part list once per piece, as when it was found
                for (int n = item.getCount(); n > 0; n--) {
                    bag.add(new Item(entry[0]));
                }
            }
        }
    }

    /**
     * The hero's current animation on the map.
     */
    public Animator getSprite() {
        // body stays null until the world has placed the hero, so this fails before then.
        return body.getAnimator();
    }
}
