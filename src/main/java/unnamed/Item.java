/*
 * Builds game items from rows of the shared item table and draws random items by weight. The
 * constructor scans Share.itemRows for the row whose first column equals the id. It turns that
 * row's label columns into numeric category, effect, slot and colour codes, and also reads the
 * power, two script names, the description and a seed for a Timer. The static initialiser parses
 * two comma-separated weight lists from Share into name arrays and running-sum arrays, which
 * randomItem and randomRareItem search to pick a name to build. applyUse hands the use-effect
 * script name to a HitListener and then restarts the timer; the bonus fields are plain values that
 * callers set and read.
 */
package unnamed;

import org.lorrarix.micro.engine.Timer;
import org.lorrarix.micro.game.HitListener;
import org.lorrarix.micro.util.GameUtil;

/**
 * Represents an item in the game.
 */
public final class Item {

    /* <------------------------ CONSTANTS ------------------------> */
    private static final String[] itemNames;
    private static final String[] rareItemNames;
    /**
     * Running sums of the weights: each slot holds its own weight plus the slot before it, so
     * weights 3, 5 and 2 give 3, 8 and 10, and the last slot is the total that the draw ranges
     * over.
     */
    private static final int[] itemCumWeights;
    private static final int[] rareCumWeights;

    static {
        // Each entry supplies a name through Share.extractName and a weight from the first value
        // of Share.parseParams, and Integer.parseInt throws if that value is not a number. An
        // entry that is empty after trimming leaves a null name and a weight of 0 in its slot.
        String[] entries = GameUtil.split(Share.lotteryText, ",");
        itemNames = new String[entries.length];
        itemCumWeights = new int[entries.length];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = entries[i].trim();
            if (entries[i].length() > 0) {
                itemNames[i] = Share.extractName(entries[i]);
                itemCumWeights[i] = Integer.parseInt(Share.parseParams(entries[i])[0]);
                if (i > 0)
                    itemCumWeights[i] += itemCumWeights[i - 1];
            }
        }

        // The rare list is parsed the same way from Share.stoneDropOreText into its own name and
        // running-sum arrays.
        String[] rareEntries = GameUtil.split(Share.stoneDropOreText, ",");
        rareItemNames = new String[rareEntries.length];
        rareCumWeights = new int[rareEntries.length];
        for (int i = 0; i < rareEntries.length; i++) {
            rareEntries[i] = rareEntries[i].trim();
            if (rareEntries[i].length() > 0) {
                rareItemNames[i] = Share.extractName(rareEntries[i]);
                rareCumWeights[i] = Integer.parseInt(Share.parseParams(rareEntries[i])[0]);
                if (i > 0)
                    rareCumWeights[i] += rareCumWeights[i - 1];
            }
        }
    }
    /* <------------------------ CONSTANTS ------------------------> */

    public final String id;

    private int maxPowerBonus;
    private int maxStaminaBonus;
    private int speedBonus;
    private int attackBonus;
    private int defenseBonus;
    private int counterBonus;
    private int gaugeBonus;
    private int critBonus;
    private int accuracyBonus;
    private int magicBonus;

    /**
     * Numeric codes derived in the constructor from the row's label columns; all stay 0 if no row
     * matches the id.
     */
    private int category;
    private int effectType;
    private int bodyPart;
    private int power;
    private int count;

    private String useEffectName;
    private String secondaryEffectName;
    private String description;
    public int colorIndex;
    /**
     * Created from the row's seed value and left null when no row matches; the timer methods below
     * call it directly.
     */
    private Timer timer;

    public Item(String id) {
        this(id, 1);
    }

    public Item(String id, int count) {
        this.id = id;
        // Linear scan where column 0 holds the id and columns 1 to 9 give class, effect, slot,
        // power, two script names, timer seed, description and colour label.
        for (int i = 0; i < Share.itemRows.length; i++) {
            // locate item row in data table
            if (Share.itemRows[i][0].equals(id)) {
                int col;
                // classification
                col = i;
                // The class label gives 3, 1, 2 or 4, and any label not listed also gives 4.
                category = Share.itemRows[col][1].equals("材料类") ? 3 :
                        Share.itemRows[col][1].equals("装备类") ? 1 :
                                Share.itemRows[col][1].equals("道具类") ? 2 :
                                        Share.itemRows[col][1].equals("暗器类") ? 4 :
                                                4;

                // refine category by class and equipment slot
                if (Share.itemRows[col][1].equals("道具类")) {
                    category = 2;
                } else if (Share.itemRows[col][1].equals("装备类")) {
                    // Only rows labelled "装备类" change further: the slot "武器" gives 0, and every
                    // other slot keeps the 1 set above, so category 0 only occurs for that class
                    // and slot.
                    if (Share.itemRows[col][3].equals("武器"))
                        category = 0;
                    else if (Share.itemRows[col][3].equals("胸部") || Share.itemRows[col][3].equals("鞋") ||
                            Share.itemRows[col][3].equals("头部"))
                        category = 1;
                }
                // effect type
                effectType = Share.itemRows[col][2].equals("恢复") ? 1 :
                        Share.itemRows[col][2].equals("强化") ? 2 :
                                0;

                // equipment slot
                bodyPart = Share.itemRows[col][3].equals("武器") ? 1 :
                        Share.itemRows[col][3].equals("胸部") ? 2 :
                                Share.itemRows[col][3].equals("鞋") ? 3 :
                                        Share.itemRows[col][3].equals("头部") ? 4 :
                                                0;

                // base power/level of effect
                power = Integer.parseInt(Share.itemRows[col][4]);

                // related effect names
                useEffectName = Share.itemRows[col][5];
                // applyUse and applySecondaryUse pass these two names to HitListener.runScript.
                secondaryEffectName = Share.itemRows[col][6];

                // timer seeded from the table
                timer = new Timer(Long.parseLong(Share.itemRows[col][7]));

                // descriptive text
                description = Share.itemRows[col][8];

                // display color index
                colorIndex = Share.itemRows[col][9].equals("白色") ? 0 :
                        Share.itemRows[col][9].equals("绿色") ? 1 :
                                Share.itemRows[col][9].equals("蓝色") ? 2 :
                                        Share.itemRows[col][9].equals("紫色") ? 3 :
                                                Share.itemRows[col][9].equals("橙色") ? 4 :
                                                        0; // defaults to 0
                // The first matching row wins, and a later row with the same id is never read.
                break;
            }
        }

        // This always runs, so a row that is not found still gets its count set.
        setCount(count);
    }

    /** Returns the category of this item (usable, gear, etc.). */
    public final int getCategory() {
        return category;
    }

    /** Returns the effect type such as heal or buff for consumables. */
    public final int getEffectType() {
        return effectType;
    }

    /** Returns which body part this item can be equipped on. */
    public final int getBodyPart() {
        return bodyPart;
    }

    /** Returns the base power value of this item. */
    public final int getPower() {
        return power;
    }

    /** Returns half of this item's power. */
    public final int getHalfPower() {
        // The arithmetic shift halves and rounds toward negative infinity: power 7 gives 3, and
        // power -7 gives -4.
        return power >> 1;
    }

    /** A brief descriptive text about this item. */
    public final String getDescription() {
        return description;
    }

    /**
     * None of these setters (count and bonuses) check their values. Callers own the ranges.
     */
    public final void setCount(int count) {
        this.count = count;
    }

    public final int getCount() {
        return count;
    }

    public final void setMaxPowerBonus(int maxPowerBonus) {
        this.maxPowerBonus = maxPowerBonus;
    }

    public final int getMaxPowerBonus() {
        return maxPowerBonus;
    }

    public final void setMaxStaminaBonus(int maxStaminaBonus) {
        this.maxStaminaBonus = maxStaminaBonus;
    }

    public final int getMaxStaminaBonus() {
        return maxStaminaBonus;
    }

    public final void setSpeedBonus(int speedBonus) {
        this.speedBonus = speedBonus;
    }

    public final int getSpeedBonus() {
        return speedBonus;
    }

    public final void setAttackBonus(int attackBonus) {
                // Prints the new value to standard output on every call before storing it.
                System.out.println("加在攻击力上+atk_ad"+attackBonus);
        this.attackBonus = attackBonus;
    }

    public final int getAttackBonus() {
        return attackBonus;
    }

    public final void setDefenseBonus(int defenseBonus) {
        this.defenseBonus = defenseBonus;
    }

    public final int getDefenseBonus() {
        return defenseBonus;
    }

    public final void setCounterBonus(int counterBonus) {
        this.counterBonus = counterBonus;
    }

    public final int getCounterBonus() {
        return counterBonus;
    }

    public final void setGaugeBonus(int gaugeBonus) {
        this.gaugeBonus = gaugeBonus;
    }

    public final int getGaugeBonus() {
        return gaugeBonus;
    }

    public final void setCritBonus(int critBonus) {
        this.critBonus = critBonus;
    }

    public final int getCritBonus() {
        return critBonus;
    }

    public final void setAccuracyBonus(int accuracyBonus) {
        this.accuracyBonus = accuracyBonus;
    }

    public final int getAccuracyBonus() {
        return accuracyBonus;
    }

    public final void setMagicBonus(int magicBonus) {
        this.magicBonus = magicBonus;
    }

    public final int getMagicBonus() {
        return magicBonus;
    }

    /** Sets the timer's time and restarts it. */
    public final void setTime(long time) {
        // The time is set before the timer starts, and getTime later reports the timer's remaining
        // value.
        timer.setTime(time);
        timer.start();
    }

    public final long getTime() {
        return timer.getRemaining();
    }

    public final void applyUse(HitListener listener) {
        // The listener runs the script from column 5 with this item as its argument. The timer
        // restarts only after runScript returns, so an exception from the script skips the
        // restart.
        listener.runScript(useEffectName, this);
        timer.restart();
    }

    public final void applySecondaryUse(HitListener listener) {
        // Unlike applyUse, this leaves the timer untouched.
        listener.runScript(secondaryEffectName, this);
    }

    public final void updateTimer() {
        timer.start();
    }

    public final void resetTimer() {
        timer.stop();
    }

    public static final Item randomItem() {
        // Draws a number from 1 up to the total weight and returns the first named slot whose
        // running sum reaches it. With sums 3, 8 and 10, a draw of 5 passes 3 and stops at 8,
        // which picks the second entry; null slots are skipped.
        int rand = GameUtil.random(1, itemCumWeights[itemCumWeights.length - 1]);
        for (int i = 0; i < itemNames.length; i++) {
            if (itemNames[i] != null && rand <= itemCumWeights[i])
                return new Item(itemNames[i]);
        }
        // Reached only when no named slot's sum reaches the draw, so callers get null here.
        return null;
    }

    public static final Item randomRareItem() {
        // The same weighted pick, run over the rare list.
        int rand = GameUtil.random(1, rareCumWeights[rareCumWeights.length - 1]);
        for (int i = 0; i < rareItemNames.length; i++) {
            if (rareItemNames[i] != null && rand <= rareCumWeights[i])
                return new Item(rareItemNames[i]);
        }
        return null;
    }

    /** Returns the name of the secondary use effect if any. */
    public final String getSecondaryEffectName() {
        return secondaryEffectName;
    }
}
