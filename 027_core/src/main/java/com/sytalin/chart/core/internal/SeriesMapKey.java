/*
 * Wraps a list of QItem values as a map key whose equality and hash follow the list's contents,
 * and serializes that list through one items XML tag. New keys are built from a copy of the list
 * with a category's first item inserted or removed, so the original key is left unchanged.
 */
package com.sytalin.chart.core.internal;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SeriesMapKey extends AbstractXMLable
{
	public SeriesMapKey()
	{
		// The items list stays null until setXMLTagValue fills it, so the copy-based create
		// methods need that call first.
		this(null);
	}

	public SeriesMapKey(List<? extends QItem> items)
	{
		this.items = items;
	}

	public SeriesMapKey createByInserting(QCategory category, int position)
	{
		List<QItem> items = new ArrayList<>(this.items);
		// Positions 0 through size are accepted. For example, with size 2, the values 0, 1 or 2
		// work, where 2 appends, but 3 returns null.
		if (position <= items.size())
		{
			items.add(position, category.getFirstItem());
			return new SeriesMapKey(items);
		}
		return null;
	}

	public SeriesMapKey createByRemoving(QCategory category)
	{
		List<QItem> items = new ArrayList<>(this.items);
		// Only the first equal item is removed, and null is returned when none matches.
		if (items.remove(category.getFirstItem()))
		{
			return new SeriesMapKey(items);
		}
		return null;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(items);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		SeriesMapKey other = (SeriesMapKey)obj;
		return Objects.equals(items, other.items);
	}

	private List<? extends QItem> items;
	private static final XMLTag cItemsTag = XMLTagFactory.createListTag("items",
		XMLTagFactory.createObjectTag("item", QItem.cFactory, true), ArrayList.class);

	@Override
	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> tags = super.getXMLTags();
		tags.add(cItemsTag);
		return tags;
	}

	@Override
	public Object getXMLTagValue(XMLTag xmlTag) throws InvalidTagException
	{
		// Identity comparison works because cItemsTag is one shared static instance.
		if (xmlTag == cItemsTag)
			return items;
		else
			return super.getXMLTagValue(xmlTag);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setXMLTagValue(XMLTag xmlTag, Object value) throws InvalidTagException
	{
		if (xmlTag == cItemsTag)
			items = (List<QItem>)ObjectUtilities.cast(value);
		else
			super.setXMLTagValue(xmlTag, value);
	}
}
