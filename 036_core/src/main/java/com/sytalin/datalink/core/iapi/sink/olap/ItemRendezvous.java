package com.sytalin.datalink.core.iapi.sink.olap;

import com.sytalin.engine.iapi.QInternalItem;

/**
 * Holds information about an item. Typically gets stuffed inside the sink's ColumnDefinition.
 */
public class ItemRendezvous
{
	QInternalItem item;
	ItemType type;
	// cached index of the item in its category, computed lazily
	int itemIndex;

	public ItemRendezvous(QInternalItem item, ItemType type)
	{
		this.item = item;
		this.type = type;
		itemIndex = -1;
	}

	/**
	 * A value of -1 means not yet known. The lookup repeats while the item is null or not found,
	 * and once found the index is cached even if the category is later reordered.
	 */
	public int getItemIndex()
	{
		if (itemIndex < 0 && item != null)
		{
			itemIndex = item.getCategory().indexOf(item);
		}
		return itemIndex;
	}
}
