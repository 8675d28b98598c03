package com.sytalin.core.api.grid;

import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.dornelix.general.core.api.region.XCoordinate;

import java.util.List;

/**
 * A node of a category axis tree, paired with the item context that places it; T is the engine
 * node type it wraps.
 */
public interface QAxisNode<T extends QNode>
{

    QCategoryAxis getAxis();

    T getNode();

    QItemContext getItemContext();

    /**
     * Returns the next axis node in a full depth first descendency
     * traversal, i.e. a pre-order traversal of the sub-tree rooted by this
     * axis node. The flag allows you to prune collapsed subtrees.
     * Note this call can return <code>null</code>.
     */
    QAxisNode<? extends QItem> getNextItemNode(boolean onlyVisible);

    /**
     * Counterpart to getNextItemNode.
     *
     * @see #getNextItemNode
     */
    QAxisNode<? extends QItem> getPreviousItemNode(boolean onlyVisible);

    /**
     * Return the first node of the hierarchy axis, excluding the root node,
     * which is an ancestor of this node (some node of the chain between this
     * and root). Note that this is not necessarily the immediate parent of
     * this node.
     */
    QAxisNode<? extends QItem> getFirstAncestorItemNode();

    /**
     * Get my descendant with the lowest index under this axis node. If my node
     * is a leaf node, then I return 'this'.
     */
    QAxisNode<? extends QItem> getFirstItemNode();

    /**
     * Get my descendant with the highest index under this axis node. If my node
     * is a leaf node, then I return 'this'.
     */
    QAxisNode<? extends QItem> getLastItemNode();

    /**
     * Leaf counterparts of getFirstItemNode and getLastItemNode.
     */
    QAxisNode<? extends QItem> getFirstLeafItemNode();

    QAxisNode<? extends QItem> getLastLeafItemNode();

    /**
     * Together with getLastAxisOffset, gives the span of axis offsets this node covers.
     */
    int getFirstAxisOffset();

    int getLastAxisOffset();

    /**
     * Get the parent QAxisNode of this node. Will return null if this is the root node of this axis.
     */
    QAxisNode<? extends QNode> getParent();

    /**
     * Child indexes run from 0 to getChildCount() - 1; getIndexOfChild maps a child back to its
     * index.
     */
    int getChildCount();

    QAxisNode<? extends QNode> getChild(int index);

    /**
     * Return the index of the given child node under this node.
     */
    int getIndexOfChild(QAxisNode<? extends QNode> node);

    List<? extends QAxisNode<? extends QNode>> getChildren();

    /**
     * Returns an Iterable of this axis Node's children.
     */
    Iterable<? extends QAxisNode<? extends QNode>> asIterable();

    /**
     * Return whether the input item is in the subtree of this node.
     */
    boolean contains(QItem item);

    /**
     * Get the full name of this axis node.
     */
    String getFullName();

    /**
     * Find the axis node at a given offset and at the same "level" (same category)
     * as this node. Will return null if the offset is out of bounds.
     */
    QAxisNode<? extends QNode> getCategoryPeer(int offset, boolean forward, boolean wrap);

    /**
     * Walks up the tree (including this node) and gets a list of all the QNodes along
     * the way (a "node stack"). The flag controls whether or not to stop at the first
     * collapsed or empty node.
     */
    List<? extends QNode> getNodes(boolean stopAtPrunedNode);

    /**
     * Return this node as an item node, null if it is not one.
     */
    QAxisNode<? extends QItem> asItemNode();

    /**
     * Returns a coordinate with this axis node as the first item context of
     * each category.
     */
    XCoordinate.Mutable getFirstItemSlice();

    /**
     * Writes this node's item context into the given coordinate in place.
     */
    void fill(XCoordinate.Mutable coordinate);

    /**
     * Sibling under the same parent; getCategoryPeer searches the whole category level instead.
     */
    QAxisNode<? extends QNode> getNextSibling();

    QAxisNode<? extends QNode> getPreviousSibling();

    /**
     * createFirstInstance takes no item context; create places the node under the given context.
     */
    interface Factory
    {
        <T extends QNode> QAxisNode<T> createFirstInstance(QCategoryAxis axis, T node);

        <T extends QNode> QAxisNode<T> create(QCategoryAxis axis, T node, QItemContext context);
    }
    /**
     * Default factory, supplied by the internal axis node implementation.
     */
    Factory cFactory = QInternalAxisNode.cFactory;
}
