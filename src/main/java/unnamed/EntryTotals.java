/*
 * Keeps a list of Item entries together with running sums of nine bonus values over them, changed
 * step by step instead of being recomputed. addOrReplace and removeEmpty subtract an entry's
 * bonuses when it leaves the list and add them when it joins, so each total equals the sum over
 * the current entries as long as an entry's bonus getters return the same values while it is
 * listed. clear zeroes all nine totals and empties the list. startAll and stopAll share the active
 * flag to run or reset every entry's timer.
 */
package unnamed;

import java.util.Vector;

public final class EntryTotals {

	/**
	 * Changing this Vector directly skips the bookkeeping, after which the totals no longer match
	 * its contents.
	 */
	public final Vector entries;

	/**
	 * Sum of getMaxPowerBonus over the entries; each of the following eight totals follows the
	 * same rule with its own getter.
	 */
	private int totalMaxPower;

	private int totalMaxStamina;

	private int totalSpeed;

	private int totalAttack;

	private int totalDefense;

	private int totalCounter;

	private int totalGauge;

	private int totalCrit;

	private int totalAccuracy;

	/**
	 * False after construction, so the first startAll call reaches every entry.
	 */
	private boolean active;


	public EntryTotals() {
		this.entries = new Vector();
	}

	// replaces an entry with the same id and adds the new entry's values to the totals
	public final void addOrReplace(Item item) {
	    // Entries whose time is zero or less are ignored, so an expired item neither joins the
	    // list nor displaces a live one with the same id.
	    if (item.getTime() <= 0) {
	        return;
	    }
	    int i = 0;
	    while (i < this.entries.size()) {
	        Item existing = (Item) this.entries.elementAt(i);
	        // Ids are compared with equals, and the loop stops at the first match; filling the
	        // list only through this method keeps each id at most once.
	        if (existing.id.equals(item.id)) {
	            this.totalMaxPower -= existing.getMaxPowerBonus();
	            this.totalMaxStamina -= existing.getMaxStaminaBonus();
	            this.totalSpeed -= existing.getSpeedBonus();
	            this.totalAttack -= existing.getAttackBonus();
	            this.totalDefense -= existing.getDefenseBonus();
	            this.totalCounter -= existing.getCounterBonus();
	            this.totalGauge -= existing.getGaugeBonus();
	            this.totalCrit -= existing.getCritBonus();
	            this.totalAccuracy -= existing.getAccuracyBonus();
	            this.entries.removeElementAt(i);
	            break;
	        }
	        i++;
	    }
	    // Example: a total attack of 12 with an old entry worth 5 drops to 7 above, then a new
	    // entry worth 8 brings it to 15.
	    this.totalMaxPower += item.getMaxPowerBonus();
	    this.totalMaxStamina += item.getMaxStaminaBonus();
	    this.totalSpeed += item.getSpeedBonus();
	    this.totalAttack += item.getAttackBonus();
	    this.totalDefense += item.getDefenseBonus();
	    this.totalCounter += item.getCounterBonus();
	    this.totalGauge += item.getGaugeBonus();
	    this.totalCrit += item.getCritBonus();
	    this.totalAccuracy += item.getAccuracyBonus();
	    // The replacement goes to the end of the list, not to the old entry's position.
	    this.entries.addElement(item);
	}

	public final void removeEmpty() {
	    int i = 0;
	    while (i < this.entries.size()) {
	        Item entry = (Item) this.entries.elementAt(i);
	        // The index advances only when nothing is removed, because removeElementAt shifts the
	        // next entry into slot i and advancing would skip it.
	        if (entry.getTime() <= 0) {
	            this.totalMaxPower -= entry.getMaxPowerBonus();
	            this.totalMaxStamina -= entry.getMaxStaminaBonus();
	            this.totalSpeed -= entry.getSpeedBonus();
	            this.totalAttack -= entry.getAttackBonus();
	            this.totalDefense -= entry.getDefenseBonus();
	            this.totalCounter -= entry.getCounterBonus();
	            this.totalGauge -= entry.getGaugeBonus();
	            this.totalCrit -= entry.getCritBonus();
	            this.totalAccuracy -= entry.getAccuracyBonus();
	            this.entries.removeElementAt(i);
	        } else {
	            i++;
	        }
	    }
	}

	/**
	 * Leaves active unchanged, so a later startAll or stopAll still depends on the earlier state.
	 */
	public final void clear() {
	    this.totalMaxPower = 0;
	    this.totalMaxStamina = 0;
	    this.totalSpeed = 0;
	    this.totalAttack = 0;
	    this.totalDefense = 0;
	    this.totalCounter = 0;
	    this.totalGauge = 0;
	    this.totalCrit = 0;
	    this.totalAccuracy = 0;
	    this.entries.removeAllElements();
	}

	public final int getTotalMaxPower() {
	    return this.totalMaxPower;
	}

	public final int getTotalMaxStamina() {
	    return this.totalMaxStamina;
	}

	public final int getTotalSpeed() {
	    return this.totalSpeed;
	}

	public final int getTotalAttack() {
	    return this.totalAttack;
	}

	public final int getTotalDefense() {
	    return this.totalDefense;
	}

	public final int getTotalGauge() {
	    return this.totalGauge;
	}

	public final int getTotalCrit() {
	    return this.totalCrit;
	}

	/**
	 * active records whether the entries' timers run, so each call acts only on a change.
	 */
	public final void startAll() {
	    if (!this.active) {
	        for (int i = 0; i < this.entries.size(); i++) {
	            ((Item) this.entries.elementAt(i)).updateTimer();
	        }
	        this.active = true;
	    }
	}

	public final void stopAll() {
	    if (this.active) {
	        for (int i = 0; i < this.entries.size(); i++) {
	            ((Item) this.entries.elementAt(i)).resetTimer();
	        }
	        this.active = false;
	    }
	}
}
