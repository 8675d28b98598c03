/*
 * Places a node on a category axis together with a context that holds one chosen item for each
 * category before the node's category in the axis order. Every navigation method (parent,
 * children, siblings, next or previous item, leaf descent) returns a new AxisNode whose context is
 * derived from this one. Descending from an item adds that item to the context, and climbing to an
 * item parent drops its category. Crossing a category bound rolls the preceding categories like an
 * odometer. The same context is read to build full names, flat offsets along the axis and matrix
 * coordinates.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.iapi.OffsetRange;
import com.sytalin.core.iapi.view.spreadsheet.AbstractCategoryAxis;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;

import java.util.Collections;
import java.util.List;

/**
 * Every navigation step builds a new instance rather than changing this one. Equality and hashing
 * cover axis, context and node together, so one node under two different contexts gives two
 * unequal AxisNodes.
 */
public class AxisNode<T extends QNode> implements QInternalAxisNode<T> {

    /**
     * Cast from the QCategoryAxis that was passed in; it supplies category order, children,
     * parents and the matrix.
     */
    final AbstractCategoryAxis axis;
    /**
     * Always stored as an immutable copy, so later changes to the caller's context object do not
     * reach this node.
     */
    final QItemContext.Immutable context;
    /**
     * May be an item or a grouping node; its category decides which context entries apply.
     */
    final QInternalNode node;
    
    /**
     * Converts Node to AxisNode in child context
     */
    private static final class ChildNodeConverter implements
            Converter<QInternalNode, AxisNode<QInternalNode>> {
        private final AbstractCategoryAxis axis;
        /**
         * Shared by every AxisNode this converter produces, because all children of one node see
         * the same preceding items.
         */
        private final QItemContext.Immutable childContext;

        public ChildNodeConverter(AbstractCategoryAxis axis, QItemContext.Immutable childContext) {
            this.axis = axis;
            this.childContext = childContext;
        }

        public AxisNode<QInternalNode> convert(QInternalNode from) {
            return new AxisNode<QInternalNode>(axis, from, childContext);
        }
    }
    
    /**
     * The last entry of the stack becomes the node, and every earlier QItem sets the context item
     * for its category; grouping nodes add nothing. For a stack [a2, g1, b3], with a2 an item and
     * g1 a group, the context is {A: a2}. The last node is excluded by identity, not equality. The
     * checking constructor runs, so missing preceding items are filled in.
     */
    public static AxisNode<? extends QInternalNode> convert(QCategoryAxis axis, List<? extends QNode> nodeStack) {
        QInternalNode item = (QInternalNode) nodeStack.get(nodeStack.size()-1);
        QItemContext.Mutable mutable = QItemContext.cFactory.create();
        for (QNode node : nodeStack) {
            // Last node doesn't contribute to context
            if (node != item && node instanceof QItem) {
                mutable.setItemForCategory((QItem) node);
            }
        }
        return new AxisNode<QInternalNode>(axis, item, mutable);
    }
    
    /**
     *
     * @param axis the axis the node belongs to
     * @param node
     * @param context AxisNode must be created with a context containing a valid context item for each category in the axis stack.
     */
    /**
     * Skips the context checks of the public constructor, for callers that walked the axis and
     * already hold a valid context.
     */
    private AxisNode(QCategoryAxis axis, T node, QItemContext context, boolean checked) {
        // No category checks run here; the context is only copied.
        this.axis = (AbstractCategoryAxis) axis;
        this.node = (QInternalNode) node;
        this.context = context.immutableCopy();
    }

    /**
     * Meant for contexts already known to fit the axis, such as ones derived by navigation. A
     * context that does not fit is stored as it is, and names and offsets then read it unchanged.
     */
    public static <T extends QNode> AxisNode<T> createUnchecked(QCategoryAxis axis, T node, QItemContext context) {
        return new AxisNode<T>(axis, node, context, false);
    }

    /**
     * Checks the context against the axis order: each category before the node's category must
     * have a context item, and each category after it must have none. A missing item raises a soft
     * exception and is replaced by that category's first item. An extra item only raises the soft
     * exception and stays in the context.
     */
    public AxisNode(QCategoryAxis axis, T node, QItemContext context) {
        this.axis = (AbstractCategoryAxis) axis;
        this.node = (QInternalNode) node;

        /**
         * Ensure that a valid context exists.  This should only happen if AxisNode
         * is created naively (not through navigation).  It entails setting default contexts
         * to the first items in the respective category.
         * AxisNodes should constructed through navigation as opposed to this class's
         * public methods wherever possible.
         */

        boolean encounteredTargetCategory = false;
        // Must come before the loop, which calls node.getCategory().
        if (node == null) {
            throw new NullPointerException();
        }
        for (QCategory category : axis.getCategories()) {
            // Categories are compared by identity; the node's own category needs no context item.
            if (category == node.getCategory()) {
                encounteredTargetCategory = true;
                continue;
            }
            if (encounteredTargetCategory && context.getContextItem(category) != null) {
                SoftException.raise("com.sytalin.core.internal.view.AxisNode", "Invalid context for node");
                continue;
            }
            if (!encounteredTargetCategory && context.getContextItem(category) == null) {
                SoftException.raise("com.sytalin.core.internal.view.AxisNode", "Invalid context for node");
                // The repaired context is built from a copy, so the caller's context object is not
                // changed.
                QItemContext.Mutable mutable = context.mutableCopy();
                mutable.setItemForCategory(category.getFirstItem());
                context = mutable.immutableCopy();
            }
        }
        this.context = context.immutableCopy();

        // Runs after the loop. If the category is missing from the axis, encounteredTargetCategory
        // stayed false, so every axis category was treated as preceding and filled in.
        if (!axis.getCategories().contains(node.getCategory())) {
            SoftException.raise("com.sytalin.core.internal.view.AxisNode", "Invalid node for axis");
        }
    }

    public QCategoryAxis getAxis() {
        return axis;
    }

    /**
     * Children come from the axis, not from the node. A null list from the axis means the node has
     * no children and gives an empty list. Each child is wrapped right away, using the context
     * from getChildContext.
     */
    public List<AxisNode<QInternalNode>> getChildren() {
        List<? extends QInternalNode> children = axis.children(node);
        return children != null
        ? CollectionUtilities.convertToList(children, new ChildNodeConverter(axis, getChildContext()))
                : Collections.<AxisNode<QInternalNode>>emptyList();
    }

    /**
     * Joins with ":" the minimal names of the context items for categories before the node's
     * category, then appends the node's own name; categories with no context item are skipped.
     * With context {A: a1, B: b2} and node c3, the result is "a1:b2:c3".
     */
    public String getFullName() {
        StringBuilder buffer = new StringBuilder();
        for (QCategory category : axis.getCategories()) {
            if (category == node.getCategory()) {
                break;
            }
            QItem item = context.getContextItem(category);
            if (item != null) {
                if (buffer.length()>0) {
                    buffer.append(":");
                }
                buffer.append(item.getMinimalName(axis.getMatrix(), false));
            }
        }
        if (buffer.length()>0) {
            buffer.append(":");
        }
        buffer.append(node.getMinimalName(axis.getMatrix(), false));
        return buffer.toString();
    }


    public QItemContext getItemContext() {
        return context;
    }


    /**
     * The stored node always came from a T argument of a constructor, so this cast only goes wrong
     * if a caller chose a wrong type argument.
     */
    @SuppressWarnings("unchecked")
    public T getNode() {
        return (T)node;
    }

    public AxisNode<QInternalNode> getParent() {
        // The axis decides the parent and is given the context, so the result can depend on which
        // preceding items are chosen.
        QInternalNode parent = axis.getParent(node, context);
        
        QItemContext.Immutable parentContext;
        /**
         * Since a context (branch) of a multi-dimension tree is defined only within a single major axis sub-tree, 
         * going up the item-axis tree requires stripping away context items from the context axis stack.
         * Otherwise, context is passed along as initially passed
         */
        if (parent instanceof QItem) {
            // An item parent becomes the node for its own category, so that category's entry is
            // removed to keep context items only in preceding categories. For node b1 with context
            // {A: a2} and parent a2, the parent gets an empty context.
            QItemContext.Mutable mutable = context.mutableCopy();
            mutable.removeItemForCategory(parent.getCategory());
            parentContext = mutable.immutableCopy();
        }
        else {
            parentContext = context;
        }

        return parent != null ? new AxisNode<QInternalNode>(axis, parent, parentContext) : null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((axis == null) ? 0 : axis.hashCode());
        result = prime * result + ((context == null) ? 0 : context.hashCode());
        result = prime * result + ((node == null) ? 0 : node.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so an instance of a subclass never equals an AxisNode.
        if (getClass() != obj.getClass())
            return false;
        AxisNode<?> other = (AxisNode<?>) obj;
        if (axis == null) {
            if (other.axis != null)
                return false;
        } else if (!axis.equals(other.axis))
            return false;
        if (context == null) {
            if (other.context != null)
                return false;
        } else if (!context.equals(other.context))
            return false;
        if (node == null) {
            if (other.node != null)
                return false;
        } else if (!node.equals(other.node))
            return false;
        return true;
    }


    /**
     * Lists the context items of the categories before the node's category in axis order, then the
     * node. With includeGroups, each entry is preceded by its group ancestors, outermost first.
     * Null context entries are skipped inside push.
     */
    public List<QInternalNode> getNodes(boolean includeGroups) {
        List<QInternalNode> stack = CollectionUtilities.createArrayList();
        for (QCategory category : axis.getCategories()) {
            if (category == node.getCategory()) {
                break;
            }
            QInternalItem item = (QInternalItem)context.getContextItem(category);
            push(stack, item, includeGroups);
        }
        push(stack, node, includeGroups);
        return stack;
    }

    /**
     * Recurses to push ancestors first and stops at null or at a QCategory, so categories never
     * enter the stack.
     */
    private void push(List<QInternalNode> stack, QInternalNode node, boolean includeGroups) {
        if (node != null && !(node instanceof QCategory)) {
            if (includeGroups) {
                push(stack, node.getParent(), includeGroups);
            }
            stack.add(node);
        }
    }

    /**
     * Turns the context item of the directly preceding category into the node and removes that
     * category from the context. Returns null when the node's category comes first on the axis.
     * For c3 with context {A: a1, B: b2}, the result is b2 with context {A: a1}.
     */
    public AxisNode<QInternalItem> getFirstAncestorItemNode() {
        QCategory category = axis.getPreviousCategory(node.getCategory());
        if (category != null) {
            QItemContext.Mutable mutable = context.mutableCopy();
            QInternalItem item = (QInternalItem)mutable.removeItemForCategory(category);
            return new AxisNode<QInternalItem>(axis, item, mutable);
        }
        return null;
    }

    /**
     * Keeps the context unchanged, because the first item stays in the node's category.
     */
    public AxisNode<QInternalItem> getFirstItemNode() {
        return new AxisNode<QInternalItem>(axis, node.getFirstItem(), context);
    }

    /**
     * 
     * @param context  Mutable.  Must represent valid context for leaf item
     * @param node
     * @param first If true, find first item.  If false, find last item.
     */
    private AxisNode<QInternalItem> getLeafItemNode(QItemContext.Mutable context, QInternalNode node, boolean first) {
        // Descends one category per call. It takes the first or last item under node; if a later
        // category exists, it records that item in the context and continues from the next
        // category. The context argument is changed in place. With categories A and B and a group
        // in A as the node, the result is B's first item with context {A: first item of the
        // group}.
        QInternalItem item;
        if (first) {
            item = node.getFirstItem();
        }
        else {
            item = node.getLastItem();
        }
        QInternalCategory next = axis.getNextCategory(node.getCategory());
        if (next != null) {
            context.setItemForCategory(item);
            return getLeafItemNode(context, next, first);
        }
        return new AxisNode<QInternalItem>(axis, item, context);
    }

    /**
     * Like getFirstItemNode, but descends through the remaining categories of the axis to a leaf item.
     */
    public AxisNode<QInternalItem> getFirstLeafItemNode() {
        // A fresh copy is needed because getLeafItemNode writes into the context as it descends.
        return getLeafItemNode(context.mutableCopy(), node, true);
    }

    public AxisNode<QInternalItem> getLastItemNode() {
        return new AxisNode<QInternalItem>(axis, node.getLastItem(), context);
    }

    public QInternalAxisNode<QInternalItem> getLastLeafItemNode() {
        return getLeafItemNode(context.mutableCopy(), node, false);
    }


    public int getFirstAxisOffset() {
        return getAxisOffset(true);
    }

    public int getLastAxisOffset() {
        return getAxisOffset(false);
    }

    /**
     * Treats the axis as a mixed-radix number with one digit per category, most significant first.
     * Each step multiplies by the category's item count, then adds a digit. Preceding categories
     * add their context item's index, or 0 if none. The node's own category adds its first or last
     * item's index. Later categories add 0 for first and count-1 for last. With A of 3 items and B
     * of 4, node a1 spans 1*4+0 = 4 to 1*4+3 = 7.
     */
    private int getAxisOffset(boolean first) {
        int offset = 0;
        QCategory nodeCategory = node.getCategory();
        boolean seen = false;
        for (QCategory category : axis.getCategories()) {
            offset *= category.getItemCount();
            if (category == nodeCategory) {
                seen = true;
                offset += (first ? node.getFirstItem().getItemIndex() : node.getLastItem().getItemIndex());
            }
            else {
                if (!seen) {
                    QItem item = context.getContextItem(category);
                    if (item != null) {
                        offset += item.getItemIndex();
                    }
                }
                else {
                    if (!first) {
                        offset += category.getItemCount()-1;
                    }
                }
            }
        }
        return offset;
    }

    /**
     * Children of an item see that item as the context entry for its category; children of a group
     * share the group's context unchanged.
     */
    private QItemContext.Immutable getChildContext() {
        if (node instanceof QItem) {
            QItemContext.Mutable mutable = context.mutableCopy();
            mutable.setItemForCategory((QItem)node);
            return mutable.immutableCopy();
        }
        else {
            return context;
        }
    }

    /**
     * Throws IndexOutOfBoundsException when the node has no children; an out-of-range offset fails
     * in List.get.
     */
    public QInternalAxisNode<QInternalNode> getChild(int offset) {
        List<? extends QInternalNode> children = axis.children(node);
        if (children == null) {
            throw new IndexOutOfBoundsException();
        }
        return new AxisNode<QInternalNode>(axis, children.get(offset), getChildContext());
    }

    public int getChildCount() {
        List<? extends QNode> children = axis.children(node);
        return children == null ? 0 : children.size();
    }

    /**
     * Compares only the underlying node and ignores the child's context. Returns -1 when there are
     * no children or no match.
     */
    public int getIndexOfChild(QAxisNode<? extends QNode> childNode) {
        List<? extends QNode> children = axis.children(node);
        return children == null ? -1 : children.indexOf(childNode.getNode());
    }

    /**
     * Unlike getChildren, children are wrapped lazily as the iterable is walked, all with the same
     * child context.
     */
    public Iterable<AxisNode<QInternalNode>> asIterable() {
        List<? extends QInternalNode> children = axis.children(node);
        // Set empty list if no children.
        if (children == null) {
            children = Collections.emptyList();
        }
        return CollectionUtilities.lazyConvert(children, new ChildNodeConverter(axis, getChildContext()));
    }

    /**
     *
     * @param start category whose context item is moved
     * @param forward
     * @return return mutable value if context is incremented for items in the category or above,
     * null if irrevocably bound to item (i.e. at the start/end of item in top-most category
     */
    private QItemContext.Mutable incrementContext(QInternalCategory start, boolean forward) {
        // Moves start's context item one step. On overflow, it carries into the preceding category
        // and resets start to its first item (forward) or last item (backward). Returns null once
        // the carry passes the top category. The context must hold an item for start. With A of 2
        // items and B of 3, forward from {A: a0, B: b2} gives {A: a1, B: b0}, and from {A: a1, B:
        // b2} gives null.
        if (start == null) { // Top bound for forward roll
            return null;
        }
        QInternalItem item = (QInternalItem)context.getContextItem(start);
        int index = item.getItemIndex() + (forward ? +1 : -1);
        QItemContext.Mutable mutable;
        if (index >= 0 && index < start.getItemCount()) {
            mutable = context.mutableCopy();
            mutable.setItemForCategory(start.getItemAt(index));
        }
        else {
            mutable = incrementContext(axis.getPreviousCategory(start), forward);
            // If null,  Top bound for forward roll
            if (mutable != null) {
                mutable.setItemForCategory(forward ? start.getFirstItem() : start.getLastItem());
            }
        }
        return mutable;
    }

    /**
     * Looks one step past the node's last item (forward) or before its first item (backward)
     * inside its category, keeping the context. For a group over items 2 to 4 of a 6-item
     * category, forward gives item 5. When the step leaves the category and crossCategories is
     * set, the preceding categories roll through incrementContext. The result is then the first or
     * last item of the category; otherwise it is null.
     */
    private AxisNode<QInternalItem> seekItemNode(boolean forward, boolean crossCategories) {
        int index = forward ? node.getLastItem().getItemIndex()+1 : node.getFirstItem().getItemIndex()-1;
        if (index >= 0 && index < node.getCategory().getItemCount()) {
            QInternalItem item = node.getCategory().getItemAt(index);
            return new AxisNode<QInternalItem>(axis, item, context);
        }
        if (crossCategories) {
            QItemContext.Mutable mutable = incrementContext(axis.getPreviousCategory(node.getCategory()), forward);
            if (mutable != null) {
                return new AxisNode<QInternalItem>(axis, forward ? node.getCategory().getFirstItem() : node.getCategory().getLastItem(), mutable);
            }
        }
        return null;
    }

    public QInternalAxisNode<QInternalItem> getNextItemNode(boolean crossCategories) {
        return seekItemNode(true, crossCategories);
    }

    public QInternalAxisNode<QInternalItem> getPreviousItemNode(boolean crossCategories) {
        return seekItemNode(false, crossCategories);
    }

    @Override
    public boolean contains(QItem item) {
        // Compares by identity: true only when item is the node itself or is the context item
        // chosen for its category.
        if (context.getContextItem(item.getCategory()) != item && node != item) {
            return false;
        }
        return true;
    }

    @Override
    public <T1 extends QInternalNode>QInternalAxisNode<T1> getCategoryPeer(T1 node) {
        // Compares categories with equals, unlike the identity checks elsewhere; the peer keeps
        // this node's context.
        if (node.getCategory().equals(this.node.getCategory())) {
            return new AxisNode<T1>(axis, node, context);
        }
        throw new IllegalArgumentException("Category peer must be in same category");
    }

    @Override
    public QInternalAxisNode<? extends QInternalNode> getCategoryPeer(int categoryLevel,
            boolean forward, boolean crossCategories)  {
        // Steps forward from the node's last item or backward from its first item, then climbs
        // parents while the level is above categoryLevel. This can return a group instead of a
        // single item. Each climb goes through getParent, so passing an item parent drops its
        // context entry.
        QInternalAxisNode<? extends QInternalNode> peer = forward ?
                getLastItemNode().getNextItemNode(crossCategories) :
                    getFirstItemNode().getPreviousItemNode(crossCategories);

                if (peer != null) {
                    while (peer.getNode().getLevel() > categoryLevel) {
                        peer = peer.getParent();
                    }
                }
                return peer;
    }

    public OffsetRange getOffsetRange() {
        // For node a1 in the getAxisOffset example, this is the range 4 to 7.
        return new OffsetRange(getFirstAxisOffset(), getLastAxisOffset());
    }

    @Override
    @SuppressWarnings("unchecked")
    public AxisNode<QInternalItem> asItemNode() {
        // This check is what makes the unchecked double cast below hold.
        if (!(node instanceof QInternalItem)) {
            throw new ClassCastException();
        }
        return (AxisNode<QInternalItem>) (AxisNode<?>) this;
    }


    public List<QInternalAxisNode<? extends QNode>> getAxisNodes(boolean includeGroups) {
        // Recurses upward to build the path root first: through every parent when includeGroups is
        // set, otherwise only through ancestor items of preceding categories. The top-most call
        // creates the list, and each level appends itself after its ancestors.
        QInternalAxisNode<? extends QNode> parent = includeGroups
        ? getParent()
                : getFirstAncestorItemNode();
                List<QInternalAxisNode<? extends QNode>> list;
                if (parent != null) {
                    list = parent.getAxisNodes(includeGroups);
                }
                else {
                    list = CollectionUtilities.createArrayList();
                }
                list.add(this);

                return list;
    }


    public XCoordinate.Mutable getFirstItemSlice() {
        XCoordinate.Mutable mutable = XCoordinate.cFactory.createMutable(axis.getMatrix().getArity());
        // Dimensions that fill does not set stay at Integer.MIN_VALUE.
        mutable.setAllDimensions(Integer.MIN_VALUE);
        fill(mutable);
        return mutable;
    }

    /**
     * Writes each context item's index into the matrix dimension of its category, then writes the
     * node's first item index into the dimension of the node's category. Other dimensions of the
     * coordinate keep their values.
     */
    public void fill(XCoordinate.Mutable mutable) {
        QMatrix matrix = axis.getMatrix();
        for (QItem item : context.getContextItems()) {
             mutable.setDimensionValue(matrix.getAxisOf(item.getCategory()), item.getItemIndex());
        }
        // Finally plugin first item axis value for current axis.
        mutable.setDimensionValue(matrix.getAxisOf(node.getCategory()), node.getFirstItem().getItemIndex());
    }

    @Override
    public String toString() {
        return new StringBuilder("AxisNode: ").append(getFullName()).toString();
    }

    public AxisNode<? extends QInternalNode> getNextSibling() {
        // Keeps the context unchanged; returns null when there is no next sibling.
        QInternalNode sib = node.getNextSibling();
        if (sib != null) {
            return new AxisNode<QInternalNode>(axis, sib, context);
        }
        return null;
    }

    public AxisNode<? extends QInternalNode> getPreviousSibling() {
        QInternalNode sib = node.getPreviousSibling();
        if (sib != null) {
            return new AxisNode<QInternalNode>(axis, sib, context);
        }
        return null;
    }
}
