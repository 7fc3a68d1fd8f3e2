/*
 * Keeps items in five buckets indexed by item category. Stacks of the same id are merged into one
 * entry with a summed count. Items of categories 0 and 1 are also added to one of four body-part
 * lists, chosen by body part. add and remove update both the buckets and the body-part lists. The
 * lookups search the buckets by id, and the getters return the live vectors.
 */
package unnamed;

import java.util.Vector;

import org.lorrarix.micro.util.GameUtil;

public final class Inventory 
{
	/**
	 * Index is the item category, 0 to 4. A category outside that range throws in add, remove and
	 * countOf.
	 */
	private Vector[] buckets;
	private Vector             weapons;
	private Vector             armours;
	private Vector             shoes;
	private Vector             helmets;

	public Inventory()
	{
		this.buckets = new Vector[] { new Vector(), new Vector(), new Vector(), new Vector(), new Vector() };
		this.weapons = new Vector();
		this.armours = new Vector();
		this.shoes = new Vector();
		this.helmets = new Vector();
	}

	public final void add( Item item )
	{
		int category = item.getCategory();
		Vector bucket = this.buckets[ category ];
		Item listItem;

		for ( int index = 0; index < bucket.size(); index += 1 )
		{
			listItem = ( Item )bucket.elementAt( index );

			// A matching id merges counts into the stored entry. The passed item is still sent to
			// the body-part list, so that list receives the new object as well.
			if ( listItem.id.equals( item.id ) )
			{
				listItem.setCount( listItem.getCount() + item.getCount() );
				this.addToCategory( item, category );
				return;
			}
		}

		this.addToCategory( item, category );
		bucket.addElement( item );
	}

	// Items of categories 0 and 1 are also listed by body part
	private void addToCategory( Item item, int category )
	{
		if ( category == 1 || category == 0 )
		{
			switch ( item.getBodyPart() )
			{
			case 1:

				this.weapons.addElement( item );
				break;

			case 2:

				this.armours.addElement( item );
				break;

			case 3:

				this.shoes.addElement( item );
				break;

			case 4:

				this.helmets.addElement( item );
				break;

			default:
				break;
			}
		}
	}

	public final void addAll( Vector items )
    {
		int size = items.size();

		for ( int index = 0; index < size; index += 1 )
		{
			this.add( ( Item )items.elementAt( index ) );
		}
	}

	/**
	 * The item is taken out of its body-part list first, whatever the amount. The bucket entry is
	 * then reduced or removed.
	 */
	public final void remove( Item item, int amount )
	{
		Vector bucket = this.buckets[ item.getCategory() ];

		switch ( item.getBodyPart() )
		{
		case 1:
			this.weapons.removeElement( item );
			break;

		case 2:
			this.armours.removeElement( item );
			break;

		case 3:
			this.shoes.removeElement( item );
			break;

		case 4:
			this.helmets.removeElement( item );
			break;

		default:
			break;
		}

		Item listItem;

		for ( int index = 0; index < bucket.size(); index += 1 )
		{
			listItem = ( Item )bucket.elementAt( index );

			if ( listItem.id.equals( item.id ) )
			{
				// -1 removes the entry regardless of amount
				if ( amount == -1 )
				{
					bucket.removeElementAt( index );
					return;
				}

				// For example, a count of 5 with an amount of 2 leaves 3. A count of 2 with an
				// amount of 2 falls through to removal.
				if ( listItem.getCount() > amount )
				{
					listItem.setCount( listItem.getCount() - amount );
					return;
				}

				// A category-4 entry is kept at count 0 rather than removed.
				if ( listItem.getCategory() == 4 )
				{
					listItem.setCount( 0 );
					return;
				}

				bucket.removeElementAt( index );
				return;
			}
		}
	}

	/**
	 * Matches on id, searching buckets 0 to 4 in order, and returns the first hit or null.
	 */
	public final Item findByName( String name )
	{
		Item item;

		for ( int index = 0; index < this.buckets.length; index += 1 )
		{
			Vector bucket = this.buckets[ index ];

			for ( int i = 0; i < bucket.size(); i += 1 )
			{
				item = ( Item )bucket.elementAt( i );

				if ( item.id.equals( name ) )
				{
					return item;
				}
			}
		}

		return null;
	}

	public final Vector getBucket( int index )
	{
		return this.buckets[ index ];
	}


	public final int countOf( Item item )
	{
		Vector bucket = this.buckets[ item.getCategory() ];
		Item listItem;

		for ( int index = 0; index < bucket.size(); index += 1 )
		{
			listItem = ( Item )bucket.elementAt( index );

			if ( listItem.id.equals( item.id ) )
			{
				return listItem.getCount();
			}
		}

		return 0;
	}

	/**
	 * Looks only in bucket 2. It makes two passes: the first counts the items whose effect type
	 * matches, the second returns the target-th match. It returns null when nothing matches.
	 */
	public final Item randomOfType( int effectType )
	{
		Vector tools = this.buckets[ 2 ];
		Item tool;
		int count = 0;

		for ( int index = 0; index < tools.size(); index += 1 )
		{
			tool = ( Item )tools.elementAt( index );

			if ( tool.getEffectType() == effectType )
			{
				count += 1;
			}
		}

		if ( count > 0 )
		{
			int ordinal = 0;
			int target  = GameUtil.random( 1, count );

			for ( int index = 0; index < tools.size(); index += 1 )
			{
				tool = ( Item )tools.elementAt( index );

				if ( tool.getEffectType() == effectType )
				{
					ordinal += 1;

					if ( ordinal == target )
					{
						return tool;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Empties the buckets and the body-part lists.
	 */
	public final void clear()
	{
		for ( int i = 0; i < this.buckets.length; i += 1 )
		{
			this.buckets[ i ].removeAllElements();
		}

		this.weapons.removeAllElements();
		this.armours.removeAllElements();
		this.shoes.removeAllElements();
		this.helmets.removeAllElements();
	}

	public final Vector getArmours()
	{
		return this.armours;
	}

	public final Vector getHelmets()
	{
		return this.helmets;
	}

	public final Vector getShoes()
	{
		return this.shoes;
	}

	public final Vector getWeapons()
	{
		return this.weapons;
	}
}
