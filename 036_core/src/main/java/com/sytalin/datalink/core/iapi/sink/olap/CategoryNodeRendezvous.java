/*
 * Pairs a model node (a category or an item) with the name an import uses for it, and links these
 * pairs into a tree of parents and children. Children are added either at the end or at a position
 * found by binary search on a sort key, and every add or remove keeps the child's parent link in
 * step. compareTo orders pairs by where their nodes sit in the model. getNames rebuilds the path
 * of names from the root down to a pair.
 */
package com.sytalin.datalink.core.iapi.sink.olap;

import com.sytalin.datalink.core.iapi.DataLink;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.BinarySearch;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.data.core.api.Sort;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CategoryNodeRendezvous implements Comparable<CategoryNodeRendezvous>
{
	protected QInternalNode node;
	protected boolean isPresent = false;
	protected String rendezvousName;
	protected CategoryNodeRendezvous parent;
	protected List<CategoryNodeRendezvous> children;
	protected boolean soft;


	public CategoryNodeRendezvous(QInternalNode rendezvousCategory, String name, boolean soft)
	{
		node = rendezvousCategory;
		rendezvousName = name;
		this.soft = soft;
	}

	/**
	 * A pair without a node sorts before one with a node, and two without nodes are equal. When
	 * both nodes have a first item, the item indices are compared, otherwise the child indices;
	 * for example, first-item indices 3 and 7 give -1.
	 */
	public int compareTo(CategoryNodeRendezvous o)
	{
		if (node != null)
		{
			if (o.node == null)
			{
				return 1;
			}
			int i;
			int j;
			if (node.getFirstItem() != null && o.node.getFirstItem() != null)
			{
				i = node.getFirstItem().getItemIndex();
				j = o.node.getFirstItem().getItemIndex();
			}
			else
			{
				i = node.getChildIndex();
				j = o.node.getChildIndex();
			}
			if (i < j)
			{
				return -1;
			}
			if (i > j)
			{
				return 1;
			}
			return 0;
		}
		if (o.node != null)
		{
			return -1;
		}
		return 0;
	}

	public QInternalNode getNode()
	{
		return node;
	}

	public boolean shouldInsert()
	{
		// True only for a node that the import has marked present, that has no parent yet, and
		// that is either an item or a node with at least one child; node must not be null when
		// isPresent is set.
		if (isPresent && node.getParent() == null && (node instanceof QInternalItem || node.getChildren().size() > 0))
		{
			return true;
		}
		return false;
	}

	@Override
	public String toString()
	{
		return Printf.format("{0} [node={1}: present={2}: hasParent={3}]", new Object[] {rendezvousName, node, isPresent, parent != null});
	}

	public CategoryNodeRendezvous getParent()
	{
		return parent;
	}

	/**
	 * Recurses up through the parents, so the root's name comes first, and each call returns a
	 * fresh list. Category nodes add no name: root category > item "East" > item "Q1" gives [East,
	 * Q1].
	 */
	public List<String> getNames()
	{
		List<String> names;
		if (parent == null)
		{
			names = CollectionUtilities.createArrayList();
		}
		else
		{
			names = parent.getNames();
		}
		if (!(node instanceof QInternalCategory))
		{
			names.add(rendezvousName);
		}
		return names;
	}

	public void setParent(CategoryNodeRendezvous parent)
	{
		this.parent = parent;
	}

	public List<CategoryNodeRendezvous> getChildren()
	{
		if (children != null)
		{
			return Collections.unmodifiableList(children);
		}
		return Collections.emptyList();
	}

	/**
	 * With Sort.None the child is appended. Otherwise, a binary search over the current children,
	 * ascending or descending as sortBy says, finds the insertion index for existingSortKey.
	 */
	public void addChild(CategoryNodeRendezvous child, Sort sortBy, Object existingSortKey)
	{
		if (children == null)
		{
			children = CollectionUtilities.createArrayList();
		}
		if (sortBy == Sort.None)
		{
			addChild(child, children.size());
		}
		else
		{
			int insertIndex = BinarySearch.search(new OLAP2DDataSink.NameSearchable(children, sortBy == Sort.Ascending), existingSortKey, true);
			addChild(child, insertIndex);
		}
	}

	public void addChild(CategoryNodeRendezvous child, int index)
	{
		if (children == null)
		{
			children = CollectionUtilities.createArrayList();
		}
		// Throws IndexOutOfBoundsException for an index outside 0 to size.
		children.add(index, child);
		child.setParent(this);
	}

	public CategoryNodeRendezvous remove(int i)
	{
		if (children != null)
		{
			CategoryNodeRendezvous obj = children.remove(i);
			if (obj != null)
			{
				obj.setParent(null);
			}
			return obj;
		}
		return null;
	}

	/**
	 * The child's parent link is cleared whether or not it was found in the list.
	 */
	public void remove(CategoryNodeRendezvous object)
	{
		if (children != null)
		{
			children.remove(object);
			object.setParent(null);
		}
	}

	/**
	 * The Double stored on the node under cItemNumberValueKey is preferred, so numbered nodes sort
	 * by value; otherwise the name is the key.
	 */
	public Object getExistingSortKey()
	{
		Double d = DataLink.getProperty(node, ImportPropertyKeys.cItemNumberValueKey);
		if (d == null)
		{
			return rendezvousName;
		}
		return d;
	}

	static class NameComparator implements Comparator<CategoryNodeRendezvous>
	{
		boolean ascending;

		NameComparator(boolean asc)
		{
			ascending = asc;
		}

		public int compare(CategoryNodeRendezvous o1, CategoryNodeRendezvous o2)
		{
			String s1 = o1.rendezvousName;
			String s2 = o2.rendezvousName;
			// Plain case-sensitive String order; a null name throws NullPointerException.
			if (ascending)
			{
				return s1.compareTo(s2);
			}
			// descending, we need to reverse them.
			return s2.compareTo(s1);
		}
	}

}
