package unnamed;

import java.util.Vector;

/**
 * Keeps running sums of item stats in step with the entries list, so totals can be read without
 * iterating.
 */
public final class EntryTotals {

	public final Vector entries;

	private int totalWeight;

	private int totalPrice;

	private int totalCount;

	private int totalLevel;

	private int totalPower;

	private int totalDurability;

	private int totalRange;

	private int totalSpeed;

	private int totalBonus;

	private boolean active;


	public EntryTotals() {
		this.entries = new Vector();
	}

	// replaces an entry with the same id and adds the new entry's values to the totals
	public final void addOrReplace(Item item) {
	    if (item.getTime() <= 0) {
	        return;
	    }
	    int i = 0;
	    while (i < this.entries.size()) {
	        Item existing = (Item) this.entries.elementAt(i);
	        // At most one entry per id, so only the first match is removed.
	        if (existing.id.equals(item.id)) {
	            this.totalWeight -= existing.getDefenseBonus();
	            this.totalPrice -= existing.getHpBonus();
	            this.totalCount -= existing.getMpBonus();
	            this.totalLevel -= existing.getAttackBonus();
	            this.totalPower -= existing.getSpeedBonus();
	            this.totalDurability -= existing.getCritBonus();
	            this.totalRange -= existing.getDodgeBonus();
	            this.totalSpeed -= existing.getLuckBonus();
	            this.totalBonus -= existing.getLifeBonus();
	            this.entries.removeElementAt(i);
	            break;
	        }
	        i++;
	    }
	    this.totalWeight += item.getDefenseBonus();
	    this.totalPrice += item.getHpBonus();
	    this.totalCount += item.getMpBonus();
	    this.totalLevel += item.getAttackBonus();
	    this.totalPower += item.getSpeedBonus();
	    this.totalDurability += item.getCritBonus();
	    this.totalRange += item.getDodgeBonus();
	    this.totalSpeed += item.getLuckBonus();
	    this.totalBonus += item.getLifeBonus();
	    this.entries.addElement(item);
	}

	/**
	 * Removes expired entries and their contributions. The index advances only when nothing is
	 * removed, so the next element is not skipped after a shift.
	 */
	public final void removeEmpty() {
	    int i = 0;
	    while (i < this.entries.size()) {
	        Item entry = (Item) this.entries.elementAt(i);
	        if (entry.getTime() <= 0) {
	            this.totalWeight -= entry.getDefenseBonus();
	            this.totalPrice -= entry.getHpBonus();
	            this.totalCount -= entry.getMpBonus();
	            this.totalLevel -= entry.getAttackBonus();
	            this.totalPower -= entry.getSpeedBonus();
	            this.totalDurability -= entry.getCritBonus();
	            this.totalRange -= entry.getDodgeBonus();
	            this.totalSpeed -= entry.getLuckBonus();
	            this.totalBonus -= entry.getLifeBonus();
	            this.entries.removeElementAt(i);
	        } else {
	            i++;
	        }
	    }
	}

	/**
	 * Resets sums and list together so the totals stay consistent with the list.
	 */
	public final void clear() {
	    this.totalWeight = 0;
	    this.totalPrice = 0;
	    this.totalCount = 0;
	    this.totalLevel = 0;
	    this.totalPower = 0;
	    this.totalDurability = 0;
	    this.totalRange = 0;
	    this.totalSpeed = 0;
	    this.totalBonus = 0;
	    this.entries.removeAllElements();
	}

	public final int getTotalWeight() {
	    return this.totalWeight;
	}

	public final int getTotalPrice() {
	    return this.totalPrice;
	}

	public final int getTotalCount() {
	    return this.totalCount;
	}

	public final int getTotalLevel() {
	    return this.totalLevel;
	}

	public final int getTotalPower() {
	    return this.totalPower;
	}

	public final int getTotalRange() {
	    return this.totalRange;
	}

	public final int getTotalSpeed() {
	    return this.totalSpeed;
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
