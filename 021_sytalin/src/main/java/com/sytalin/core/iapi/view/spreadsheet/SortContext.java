/*
 * Records which column-axis context a row-axis sort is keyed on and whether it runs ascending, and
 * stores itself as XML through two tags. The context comes back from XML as a string and is parsed
 * only once a projection is set, because parsing needs that projection's matrix. setProjection
 * performs that step and clears the pending string. isSortedOnContext and getContextCoordinate
 * walk the projection's column-axis categories, so both need a projection.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.ArrayList;
import java.util.List;

public class SortContext extends NodeContext implements IXMLable
{
	public static final IFactory<SortContext> cFactory = GenericFactory.create("com.sytalin.core.SortContext",
			SortContext.class);

	private static final XMLTag sAscendingTag = new XMLBooleanTag("ascending", true);
	private static final XMLTag sContextTag = new XMLStringTag("context");

	/**
	 * Package-visible and possibly null until setProjection; the comparison, the coordinate code
	 * and the context tag all dereference it.
	 */
	QProjection projection;
	boolean ascending = false;
	/**
	 * Context text read from XML that waits for a projection to be parsed against; transient, so
	 * Java serialization does not carry it.
	 */
	private transient String contextString = null;

	public SortContext()
	{
		// Starts with no projection, no context and ascending true, overriding the field's false
		// default; XML tags can fill it in afterwards.
		this(null, null, true);
	}

	public SortContext(QProjection projection, QItemContext context, boolean ascending)
	{
		// The cast requires the context to be a NodeContext or null; any other QItemContext
		// implementation throws ClassCastException.
		super((NodeContext) context);
		this.ascending = ascending;
		// Goes through setProjection, the path that parses pending context; here contextString is
		// still null, so nothing is parsed.
		setProjection(projection);
	}

	public boolean getAscending()
	{
		return this.ascending;
	}

	public void setProjection(QProjection projection)
	{
		this.projection = projection;
		// Parsing needs both a pending string and a projection, so a null projection keeps the
		// string waiting; clearing the string afterwards stops a second parse on a later call.
		if (contextString != null && this.projection != null)
		{
			this.parseFromContextString(contextString, this.projection.getMatrix());
			contextString = null;
		}
	}

	public boolean isSortedOnContext(QItemContext context)
	{
		for (QCategory category : projection.getColumnAxis().getCategories())
		{
			QItem item = getContextItem(category);
			QItem otherItem = context.getContextItem(category);
			// && binds tighter than ||, so the test fails when this context has an item that is
			// not the same object as the other's, or has none while the other's item has a
			// non-zero index; null here against index 0 still matches, against index 2 it does
			// not.
			if (item != null && item != otherItem || (item == null && otherItem != null && otherItem.getItemIndex() != 0))
			{
				return false;
			}
		}
		return true;
	}

	public XCoordinate.Mutable getContextCoordinate()
	{
		// Sized to the matrix arity and zeroed first, so any dimension nothing sets stays 0; the
		// page axis then fills its dimensions, and the column categories overwrite theirs.
		XCoordinate.Mutable result = XCoordinate.cFactory.createMutable(projection.getMatrix().getArity());
		result.setAllDimensions(0);
		projection.getPageAxis().fillCoordinate(result);
		for (QCategory category : projection.getColumnAxis().getCategories())
		{
			// Maps the category to its matrix dimension: a category on dimension 1 whose context
			// item has index 4 sets position 1 to 4, and a category with no context item gets 0.
			int offset = projection.getMatrix().getAxisOf(category);
			QItem item = getContextItem(category);
			if (item != null)
			{
				result.setDimensionValue(offset, item.getItemIndex());
			}
			else
			{
				result.setDimensionValue(offset, 0);
			}
		}

		return result;
	}

	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> result = new ArrayList<XMLTag>();
		// The tags are listed with ascending first, then context.
		result.add(sAscendingTag);
		result.add(sContextTag);
		return result;
	}

	public Object getXMLTagValue(XMLTag tag)
	{
		// Tags are matched by identity against the static constants, so only these two instances
		// are accepted and any other tag throws InvalidTagException.
		if (tag == sAscendingTag)
		{
			return ascending;
		}
		else if (tag == sContextTag)
		{
			// Needs a projection, since the context string is built against its matrix.
			return getContextString(this.projection.getMatrix());
		}
		else
		{
			throw new InvalidTagException(this, tag);
		}
	}

	public void setXMLTagValue(XMLTag tag, Object value)
	{
		if (tag == sAscendingTag)
		{
			// The cast assumes the stored value is a Boolean.
			ascending = (Boolean) value;
		}
		else if (tag == sContextTag)
		{
			// Stored raw; it becomes the context only when setProjection later receives a non-null
			// projection.
			contextString = (String) value;
		}
		else
		{
			throw new InvalidTagException(this, tag);
		}
	}
}
