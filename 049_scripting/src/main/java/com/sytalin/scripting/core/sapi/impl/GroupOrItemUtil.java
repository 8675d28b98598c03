/*
 * Static helpers shared by the group, item and selection wrappers. The node-based helpers wrap
 * engine nodes as scripting objects, walk to parents and categories, delete nodes, insert sibling
 * items, and read or scale sizes on the axis holding the node. The range-based helpers only
 * forward row height and column width to a node range. The size helpers return -1 or do nothing
 * when the node is not on the matching axis.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalGroup;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QInternalParentNode;
import com.sytalin.scripting.core.sapi.Category;
import com.sytalin.scripting.core.sapi.CategoryOrGroup;
import com.sytalin.scripting.core.sapi.GroupOrItem;
import com.sytalin.scripting.core.sapi.Item;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GroupOrItemUtil {
	
	public static GroupOrItem wrap(QProjection projection, QInternalNode child) {
		// Only groups and items can be wrapped; any other node, including null, ends in a
		// RuntimeException naming it.
		if (child instanceof QInternalGroup) {
			return new GroupImpl(projection, (QInternalGroup) child);
		}
		else if (child instanceof QInternalItem) {
			return new ItemImpl(projection, (QInternalItem) child);
		}
		else {
			throw new RuntimeException("Invalid GroupOrItem: " + child);
		}
	}

	public static Category getCategory(QProjection projection, QInternalNode node) {
		return new CategoryImpl(projection, node.getCategory());
	}

	public static CategoryOrGroup getParent(QProjection projection, QInternalNode node) {
		QInternalParentNode parent = node.getParent();
		// A root node has no parent and yields null. A category parent becomes a CategoryImpl, and
		// any other parent is cast to a group.
		if (parent == null) {
			return null;
		} else if (parent instanceof QInternalCategory) {
			return new CategoryImpl(projection, (QInternalCategory) parent);
		} else {
			return new GroupImpl(projection, (QInternalGroup) parent);
		}
	}

	public static boolean canDelete(QInternalNode node) {
		// Root nodes cannot be deleted; otherwise the parent decides.
		if (node.getParent() != null && node.getParent().canRemoveChildNode(node))
			return true;
		else
			return false;
	}

	public static void delete(QInternalNode node) {
		// Deleting a root is a silent no-op.
		if (node.getParent() != null)
			node.getParent().removeChildNode(node);
	}

	/**
	 * The node must have a parent, and each element's toString becomes an item name, so a null
	 * element throws NullPointerException. Items are added in one call starting at the index after
	 * the node: a node at child index 2 with names a and b puts them at 3 and 4.
	 */
	public static List<Item> addAfter(final QProjection projection, final QInternalNode node, final Collection<? extends Object> itemNames) {
		final List<QInternalItem> items = new ArrayList<QInternalItem>(itemNames.size());
		for (Object obj: itemNames) {
			QInternalItem item = QInternalItem.cFactory.create();
			items.add(item);
			item.setName(obj.toString());
		}
		node.getParent().addChildNodes(node.getChildIndex()+1, items);
		return CollectionUtilities.convertToList(items, new Converter<QInternalItem, Item>() {
			public Item convert(QInternalItem value) {
				return new ItemImpl(projection, value);
			}
		});
	}

	public static int getWidth(QInternalProjection projection, QInternalNode node) {
		if (projection.getAxisOf(node) == projection.getColumnAxis()) {
			// Measured at the node's first instance on the column axis; a node on the row axis
			// gets -1.
			return projection.getColumnAxis().totalPrimarySize(QAxisNode.cFactory.createFirstInstance(projection.getColumnAxis(), node));
		} else {
			return -1;
		}
	}

	public static int getHeight(QInternalProjection projection, QInternalNode node) {
		if (projection.getAxisOf(node) == projection.getRowAxis()) {
			return projection.getRowAxis().totalPrimarySize(QAxisNode.cFactory.createFirstInstance(projection.getRowAxis(), node));
		} else {
			return -1;
		}
	}

	public static void setWidth(QInternalProjection projection, QInternalNode node, int width) {
		if (projection.getAxisOf(node) == projection.getColumnAxis()) {
			// The width is handed to scaleDescendantPrimarySizes together with a node range over
			// the same axis node. A node off the column axis is left unchanged.
			QAxisNode<QInternalNode> axisNode = QAxisNode.cFactory.createFirstInstance(projection.getColumnAxis(), node);
			projection.getColumnAxis().scaleDescendantPrimarySizes(axisNode, width, projection.createNodeRange(axisNode));
		}
	}

	public static void setHeight(QInternalProjection projection, QInternalNode node, int height) {
		if (projection.getAxisOf(node) == projection.getRowAxis()) {
			QAxisNode<QInternalNode> axisNode = QAxisNode.cFactory.createFirstInstance(projection.getRowAxis(), node);
			projection.getRowAxis().scaleDescendantPrimarySizes(axisNode, height, projection.createNodeRange(axisNode));
		}
	}

	/**
	 * The range forms forward directly, with no axis check.
	 */
	public static int getRowHeight(QInternalProjectionNodeRange range) {
		return range.getRowHeight();
	}

	public static void setRowHeight(QInternalProjectionNodeRange range, int height) {
		range.setRowHeight(height);
	}

	public static int getColumnWidth(QInternalProjectionNodeRange range) {
		return range.getColumnWidth();
	}

	public static void setColumnWidth(QInternalProjectionNodeRange range, int width) {
		range.setColumnWidth(width);
	}

}
