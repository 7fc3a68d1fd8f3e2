/*
 * Holds the settings of one action, copied straight from the constructor arguments. Every field
 * except basic is final. basic is the only field the constructor works out rather than copies.
 */
package unnamed;

public final class ActionData 
{
	public final String            name;
	public final String  description;
	public final int  cost;
	public final int          power;
	public final int           range;
	public final int       duration;
	public final String            icon;
	public final String            effect;
	public final boolean                       targetsAll;
	public boolean               basic;
	public final String   category;
	public final String            sound;
	public final String        animation;

	public ActionData( String name, String description, int cost, int power, 
			String icon, String effect, String category, String sound, boolean targetsAll, 
			int range, int duration, String animation )
	{
		this.name = name;
		this.description = description;
		// basic starts true only when the name equals this one fixed string. It stays writable
		// afterwards. A null name throws here, because equals is called on it.
		this.basic = name.equals( "普通攻击" );
		this.cost = cost;
		this.power = power;
		this.icon = icon;
		this.effect = effect;
		this.category = category;
		this.sound = sound;
		this.range = range;
		this.duration = duration;
		this.targetsAll = targetsAll;
		this.animation = animation;
	}
}
