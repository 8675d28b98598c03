/*
 * Holds a formula coordinate as one node reference per category of a single matrix. Most of its
 * methods pass a request on to each reference in turn: registering listeners, filling an XRange,
 * adding to recurrence and reference types. Group events go only to the reference whose category
 * matches the group's category. append writes the references joined by colons.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.Group;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class FormulaNodeCoordinate
{
	public enum End
	{
		Low,
		High
	};

	Matrix table;
	protected Map<Category, NodeReference>	referenceMap;

	public FormulaNodeCoordinate( Matrix table )
	{
		this.table = table;
		// A LinkedHashMap keeps insertion order, so append and every pass over the references go
		// in the order the references were added.
		referenceMap = new LinkedHashMap<Category, NodeReference>();
	}

	public void addNodeReference( NodeReference reference ) throws TermException
	{
		// Only one reference is allowed per axis; a second reference to the same category throws a
		// TermException naming it.
		if (getReferenceOnAxis(table.getAxisOf(reference.getNode().getCategory()))!=null)
			throw new TermException(Printf.format(Messages.getString("NodeCoordinate0"), new Object[]{ reference.getNode().getCategory().getName() }));
		referenceMap.put(reference.getNode().getCategory(), reference);
	}

	public Matrix getTable()
	{
		return table;
	}
	
	public void append( AbstractFormulaRange range, StringBuffer buffer, boolean includeOffsets )
	{
		if (!referenceMap.isEmpty())
		{
			boolean first = true;
			for (NodeReference reference : referenceMap.values())
			{
				// Puts a colon before every reference except the first; for references A and B
				// this writes A:B.
				if (!first)
					buffer.append(":");
				first = false;
				buffer.append(reference.toString(includeOffsets));
			}
		}
		else if (range.getContext()==null || range.getContext().getMatrix()==table)
			buffer.append(":");
	}

	void registerWithNodes( IListener listener )
	{
		for (NodeReference reference : referenceMap.values())
			reference.registerWithNode(listener);
	}
	
	void unregisterWithNodes( IListener listener )
	{
		for (NodeReference reference : referenceMap.values())
			reference.unregisterWithNode(listener);
	}

	void fill( AbstractFormulaRange range, XRange.Mutable buffer, End highLow )
	{
		for (NodeReference reference : referenceMap.values())
			reference.fill(range, buffer, highLow);
	}

	protected void contributeToRecurrence( RangeEval range ) throws TermException
	{
		for (NodeReference reference : referenceMap.values())
			reference.contributeToRecurrence(range);
	}

	public int getReferenceCount()
	{
		return referenceMap.size();
	}
	
	public void contributeToTypes( AbstractFormulaRange.ReferenceType[] types )
	{
		for (NodeReference reference : referenceMap.values())
			reference.contributeToTypes(types);
	}
	
	public NodeReference getReferenceOnAxis( int axis )
	{
		Category category = getTable().getCategoryAt(axis);
		return getReferenceForCategory(category);
	}

	public NodeReference getReferenceForCategory( Category category )
	{
		return referenceMap.get(category);
	}

	public void groupDidAdd( IListener listener, Group group )
	{
		NodeReference ref = getReferenceForCategory(group.getCategory());
		if (ref!=null)
			ref.groupDidAdd(listener, group);
	}

	public void groupWillRemove( IListener listener, Group group )
	{
		NodeReference ref = getReferenceForCategory(group.getCategory());
		if (ref!=null)
			ref.groupWillRemove(listener, group);
	}

	public boolean groupRemovalWillInvalidate( Group group )
	{
		NodeReference ref = getReferenceForCategory(group.getCategory());

		if (ref!=null)
		{
			// Removal invalidates the coordinate only when the reference points at that very
			// group, not when it points at another node in the group's category.
			if (ref.getNode()==group)
				return true;
		}

		return false;
	}

	public Collection<Category> getCategoriesFromReferences()
	{
		return referenceMap.keySet();
	}

	public Collection<NodeReference> getNodeReferences()
	{
		return referenceMap.values();
	}
	
	public Collection<Category> getReferencedCategories()
	{
		return CollectionUtilities.convertToList(referenceMap.entrySet(), new Converter<Map.Entry<Category, NodeReference>, Category>() {
			public Category convert( Map.Entry<Category, NodeReference> entry )
			{
				// Entries whose node is the category itself convert to null; only categories
				// referenced through some other node give a category.
				if (entry.getValue().getNode()!=entry.getKey())
					return entry.getKey();

				return null;
			}
		});
	}
}
