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
	            this.totalWeight -= existing.getWeight();
	            this.totalPrice -= existing.getPrice();
	            this.totalCount -= existing.getCount();
	            this.totalLevel -= existing.getLevel();
	            this.totalPower -= existing.getPower();
	            this.totalDurability -= existing.getDurability();
	            this.totalRange -= existing.getRange();
	            this.totalSpeed -= existing.getSpeed();
	            this.totalBonus -= existing.getBonus();
	            this.entries.removeElementAt(i);
	            break;
	        }
	        i++;
	    }
	    this.totalWeight += item.getWeight();
	    this.totalPrice += item.getPrice();
	    this.totalCount += item.getCount();
	    this.totalLevel += item.getLevel();
	    this.totalPower += item.getPower();
	    this.totalDurability += item.getDurability();
	    this.totalRange += item.getRange();
	    this.totalSpeed += item.getSpeed();
	    this.totalBonus += item.getBonus();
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
	            this.totalWeight -= entry.getWeight();
	            this.totalPrice -= entry.getPrice();
	            this.totalCount -= entry.getCount();
	            this.totalLevel -= entry.getLevel();
	            this.totalPower -= entry.getPower();
	            this.totalDurability -= entry.getDurability();
	            this.totalRange -= entry.getRange();
	            this.totalSpeed -= entry.getSpeed();
	            this.totalBonus -= entry.getBonus();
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

	public final void startAll() {
	    // active is never set in the shown code, so it is false and startAll does nothing while
	    // stopAll stops every entry.
	    if (this.active) {
	        for (int i = 0; i < this.entries.size(); i++) {
	            ((Item) this.entries.elementAt(i)).start();
	        }
	    }
	}

	public final void stopAll() {
	    if (!this.active) {
	        for (int i = 0; i < this.entries.size(); i++) {
	            ((Item) this.entries.elementAt(i)).stop();
	        }
	    }
	}
}
