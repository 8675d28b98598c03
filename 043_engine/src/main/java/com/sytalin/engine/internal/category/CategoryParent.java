/*
 * Implements a category tree node that owns an ordered list of child nodes (items and groups),
 * with a case-insensitive name index kept beside that list. Structural edits check permission and
 * the category's structure advisor, and they notify the owning category before and after the
 * change so item-indexed data can follow. Creating items, adding, removing, grouping, ungrouping
 * and moving children all work this way, and each then posts undoable changes and a lazy audit
 * record. Every child caches its position as childIndex, and resetChildIndices is posted once
 * before and once after a list mutation so those positions stay right when the edit is replayed or
 * reversed. The tree is also saved and loaded through a file dictionary and XML tags, including a
 * deprecated children tag for older XML.
 */
package com.sytalin.engine.internal.category;

import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.api.permission.CategoryNodeMovePermissionContext;
import com.sytalin.engine.api.permission.IntRange;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalNamed;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QInternalParentNode;
import com.sytalin.engine.iapi.SummaryType;
import com.sytalin.engine.iapi.xml.CategoryNodeXMLRegistry;
import com.sytalin.engine.iapi.xml.NodeXMLReader;
import com.sytalin.engine.iapi.xml.NodeXMLWriter;
import com.sytalin.engine.internal.general.NameObject;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.OperationInvalidException;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.change.StubChange;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.audit.LazyAuditRecordChange;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.change.ChangeMap;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.file.FileDictionary;
import com.dornelix.general.core.iapi.util.CaseInsensitiveString;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class CategoryParent
    extends CategoryNode
    implements QInternalParentNode
{

    /**
     * Ordered children of this node. A child's position in this list is the value its childIndex
     * should hold, and names must hold an entry for every child under its case-insensitive name.
     */
    protected ChangeList<CategoryNode> children;
    /**
     * Maps each child's case-insensitive name to the child node; isLegalNameForChild uses it to
     * reject duplicate names among siblings. Being transient, it is rebuilt wherever children are
     * attached: clone, setChildren, readFromFileDictionary and the add, group and ungroup paths.
     */
    protected transient ChangeMap<CaseInsensitiveString, Object> names =
        ChangeMap.create();

    /**
     * Starts with an empty child list.
     */
    CategoryParent() {
        this(new ArrayList(0));
    }

    /**
     * The list is sized to the incoming children, and setChildren attaches them. Each element must
     * be a CategoryNode, because setChildren casts it.
     */
    protected CategoryParent(List<? extends QNode> children) {
        this.children = ChangeList.create(children.size());
        setChildren(children);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    @Override
    public CategoryParent clone() {
        // The begin/end pair brackets the whole deep copy, and the finally block makes end run
        // even if cloning a child throws.
        XCloneContext.cInstance.begin();
        try {
            CategoryParent clone =
                (CategoryParent) XCloneContext.cInstance.clone(
                    this,
                    super.clone());
            // super.clone leaves the copy sharing this node's children list and names map, so
            // fresh ones are created here; without them, edits to the clone would change the
            // original.
            clone.children = ChangeList.create(this.children.size());
            clone.names = ChangeMap.create(this.names.size());
            Iterator<CategoryNode> iterator = children.iterator();
            int ct = 0;
            while (iterator.hasNext()) {
                // Each child is deep-cloned, indexed by name and reparented to the clone. Its
                // childIndex is set directly to 0, 1, 2… instead of through posted index changes.
                CategoryNode child = iterator.next().clone();
                clone.children.add(child);
                clone.names.put(new CaseInsensitiveString(child.getName()),
                    child);
                child._setParent(clone);
                child.childIndex = ct++;
            }
            return clone;
        } finally {
            XCloneContext.cInstance.end();
        }
    }

    @Override
    public boolean hasChildren() {
        // A null list and an empty list both count as having no children.
        if (this.children == null || this.children.size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public List<CategoryNode> getChildren() {
        // Returns the live list, not a copy. Changing it directly skips the names index, the
        // parent links and the childIndex upkeep that the add and remove methods perform.
        return this.children;
    }

    public int getChildCount() {
        return (children == null) ? 0 : children.size();
    }

    /**
     * Get the child at a given index.
     * @param childIndex The index of the child in the children list.
     * @return The child at the given index.
     * @throws IndexOutOfBoundsException If the index is invalid for this node.
     */
    public CategoryNode getChildAt(int childIndex) {
        // Rejects out-of-range indexes with a message that carries the bad index.
        if (childIndex < 0 || childIndex >= children.size()) {
            throw new IndexOutOfBoundsException("Invalid index: " + childIndex);
        }
        return children.get(childIndex);
    }

    /**
     * Returns null for an empty node rather than throwing.
     */
    public CategoryNode getFirstChild() {
        if (children.size() == 0) {
            return null;
        }
        return children.get(0);
    }

    public CategoryNode getLastChild() {
        if (children.size() == 0) {
            return null;
        }
        return children.get(children.size() - 1);
    }

    /**
     * The child is found with indexOf. A node not in this list raises RuntimeException, and the
     * first child has no previous sibling, so null is returned for it.
     */
    public CategoryNode getPreviousChild(QInternalNode child) {
        int index = children.indexOf((CategoryNode) child);
        if (index < 0) {
            throw new RuntimeException("Invalid child");
        }
        if (index == 0) {
            return null;
        }
        return children.get(index - 1);
    }

    /**
     * Mirrors getPreviousChild: it throws for a non-child and returns null for the last child.
     */
    public CategoryNode getNextChild(QInternalNode child) {
        int index = children.indexOf((CategoryNode) child);
        if (index < 0) {
            throw new RuntimeException("Invalid child");
        }
        if (index == children.size() - 1) {
            return null;
        }
        return children.get(index + 1);
    }

    @Override
    protected Iterator<? extends NameObject> getNameChildren() {
        return this.children.iterator();
    }

    /**
     * The result is one more than the deepest child's depth. For example, children of depth 0 and
     * 2 give 3, and a node with no children gives 1.
     */
    public int getDepth() {
        int depth = 0;
        List<CategoryNode> children = getChildren();
        int end = children.size();
        for (int ct = 0; ct < end; ct++) {
            depth = Math.max(depth, children.get(ct).getDepth());
        }
        return (depth + 1);
    }

    /**
     * Appends items depth-first, in child order, to the caller's list.
     */
    public void gatherItems(List<Item> items) {
        int end = children.size();
        for (int ct = 0; ct < end; ct++) {
            children.get(ct).gatherItems(items);
        }
    }

    /**
     * When a category is attached, the count is the span of item indexes, so a first item at index
     * 4 and a last item at index 9 give 6. A node without items gives 0. Without a category, the
     * children's counts are summed instead.
     */
    public int getItemCount() {
        if (this.getCategory() != null) {
            Item first = getFirstItem();
            if (first != null) {
                return (getLastItem().getItemIndex() - first.getItemIndex() + 1);
            } else {
                return 0;
            }
        }
        int count = 0;
        for (CategoryNode child : children) {
            count += child.getItemCount();
        }
        return count;
    }

    public Item getFirstItem() {
        CategoryNode node = getFirstChild();
        if (node == null) {
            return null;
        }
        return node.getFirstItem();
    }

    public Item getLastItem() {
        CategoryNode node = getLastChild();
        if (node == null) {
            return null;
        }
        return node.getLastItem();
    }

    /**
     * Walks the children while keeping a running item offset. A child with children covers as many
     * indexes as its item count and receives the index relative to its start, and a childless
     * child counts as one item. Example: children [item, group of 3, item] and itemIndex 3. The
     * first item takes offset 0. The group covers 1..3, so group.getItemAt(2) is returned. Indexes
     * past the end yield null.
     */
    public Item getItemAt(int itemIndex) {
        int currentItemIndex = 0;
        int childCount = this.getChildCount();
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            CategoryNode child =
                this.getChildAt(childIndex);
            if (child.hasChildren()) {
                CategoryParent parent = (CategoryParent) child;
                int childItemCount = parent.getItemCount();
                if (itemIndex >= currentItemIndex && itemIndex < currentItemIndex
                    + childItemCount) {
                    return parent.getItemAt(itemIndex - currentItemIndex);
                }
                currentItemIndex += childItemCount;
            } else {
                if (itemIndex == currentItemIndex) {
                    return (Item) child;
                }
                currentItemIndex++;
            }
        }
        return null;
    }

    public boolean canAddChildItem() {
        // Appending means inserting at offset children.size().
        return this.canCreateChildItems(children.size(), 1);
    }

    public boolean canCreateChildItem(QInternalNode previousSibling) {
        // indexOf returns -1 for a node that is not a child, so the +1 makes the insertion point 0
        // and the new item goes first.
        int index = this.children.indexOf(previousSibling) + 1;
        return this.canCreateChildItems(index, 1);
    }

    public Item createChildItem(QInternalNode previousSibling) {
        int index = this.children.indexOf(previousSibling) + 1;
        return this.createChildItems(index, 1).get(0);
    }

    public List<? extends QInternalItem> addChildItems(
        QInternalNode previousSibling, int count)
    {
        int index = this.children.indexOf(previousSibling) + 1;
        return this.createChildItems(index, count);
    }

    /**
     * Needs permission to append one item and a category that allows summary formulae.
     */
    public boolean canCreateSummaryItem() {
        if (this.canAddChildItem()
            && this.getCategory().canInsertSummaryFormulae())
        {
            return true;
        } else {
            return false;
        }
    }

    public Item createSummaryItem(SummaryType summaryType) {
        if (!this.canCreateSummaryItem()) {
            throw new PermissionException(Printf.format(
                "Can't create summary items on {0}.",
                new Object[]{this.getName()})); //$NON-NLS-1$
        }
        // The summary item is named from its summary type and this node's name. It is appended
        // through the public addChildNodes, which runs canAddChildNodes again before inserting.
        Item item =
            new Item(
                this,
                summaryType,
                Printf.format(
                    Messages.getString("CategoryParent3"),              //$NON-NLS-1$
                    new Object[]{summaryType.getName(),
                    this.getName()}));
        this.addChildNodes(this.getChildCount(), Collections.singletonList(item));
        return item;
    }

    public Item createChildItem(String name) {
        return this.createChildItems(children.size(), 1, name).get(0);
    }

    public Item createChildItem() {
        return this.createChildItems(children.size(), 1).get(0);
    }

    /**
     * When no category is attached, only the permission check decides.
     */
    public boolean canCreateChildItems(int offset, int count) {
        if (_checkPermission(QInternalMatrix.cCanCreateChildItems, new IntRange(offset, count))
            && (this.getCategory() == null || this.getCategory()
                .canAddChildNodes(this, offset, count)))
        {
            return true;
        } else {
            return false;
        }
    }

    public List<Item> createChildItems(int offset, int count) {
        return this.createChildItems(offset, count, null);
    }

    /**
     * A count of zero returns an empty list before any permission or advisor check.
     */
    public List<Item> createChildItems(int offset, int count, String name) {
        List<com.sytalin.engine.internal.category.Item> items = CollectionUtilities
            .createArrayList();
        if (count == 0) {
            return items;
        }
        // The assertion fails on missing permission, and the full check that follows also consults
        // the category's advisor and throws OperationInvalidException.
        this._assertPermission(QInternalMatrix.cCanCreateChildItems, new IntRange(offset,
            count));
        if (!this.canCreateChildItems(offset, count)) {
            throw new OperationInvalidException(Printf.format(
                Messages.getString("CategoryParent4"),           //$NON-NLS-1$
                new Object[]{this.getName()}));
        }

        // Item names come from neighbouring names through the category. The first item uses the
        // two children before offset, the second uses the first new item and the child before
        // offset, and each later item uses the two new items before it. Example: offset 2, count
        // 3. nodes[0] uses children 1 and 0, nodes[1] uses nodes[0] and child 1, and nodes[2] uses
        // nodes[1] and nodes[0]. A given name applies only to nodes[0].
        Item[] nodes = new Item[count];

        //  Add the initial items
        if (count > 0) {
            if (name != null) {
                nodes[0] = this.createItem(name);
            } else {
                nodes[0] =
                    this.createItem(offset > 0 ? this
                        .getChildAt(offset - 1).getName() : null,
                        offset > 1 ? this.getChildAt(offset - 2).getName()
                            : null);
            }
        }
        if (count > 1) {
            nodes[1] =
                this.createItem(nodes[0].getName(), offset > 0 ? this.getChildAt(offset - 1).getName() : null);
        }
        for (int ct = 2; ct < count; ct++) {
            nodes[ct] =
                this.createItem(nodes[ct - 1].getName(), nodes[ct - 2].getName());
        }

        // Uses the array overload because the checks have already been done here.
        this.addChildNodes(offset, nodes);

        // Arrays.asList returns a fixed-size list backed by the nodes array.
        items = Arrays.asList(nodes);
        return items;
    }

    /**
     * The category chooses the next name from the two preceding names, either of which may be null
     * at the start of the list.
     */
    protected Item createItem(String previousName, String previousPreviousName) {
        String name =
            this.getCategory().nextItemName(
                this,
                previousName,
                previousPreviousName);
        return this.createItem(name);
    }

    protected Item createItem(String name) {
        return new Item(this, name);
    }

    /**
     * A node that is not a child gives index -1, which then goes into the range check.
     */
    public boolean canRemoveChildNode(QNode child) {
        return this.canRemoveChildNodes(this.children.indexOf(child), 1);
    }

    public void removeChildNode(QNode child) {
        removeChildNodes(children.indexOf(child), 1);
    }

    /**
     * from and to are inclusive, and identical nodes give a count of 1. Example: from at index 2
     * and to at index 4 give offset 2, count 3.
     */
    public boolean canRemoveChildNodes(QNode from, QNode to) {
        int fromIndex = children.indexOf(from);
        int toIndex;
        if (from != to) {
            toIndex = children.indexOf(to);
        } else {
            toIndex = fromIndex;
        }

        return this.canRemoveChildNodes(fromIndex, toIndex - fromIndex + 1);
    }

    public void removeChildNodes(QNode from, QNode to) {
        int fromIndex = children.indexOf(from);
        int toIndex;
        if (from != to) {
            toIndex = children.indexOf(to);
        } else {
            toIndex = fromIndex;
        }
        this.removeChildNodes(fromIndex, toIndex - fromIndex + 1);
    }

    /**
     * count < children.size() keeps at least one child. Removing all three of three children is
     * refused.
     */
    public boolean canRemoveChildNodes(int offset, int count) {
        if (_checkPermission(
            QInternalMatrix.cCanDeleteChildNodes,
            new IntRange(offset, count))
            && count < children.size()
            && (getCategory() == null || getCategory().canDeleteChildNodes(
                this,
                offset,
                count)))
        {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks run in this order: permission, then the category's advisor, then the rule that at
     * least one child must remain.
     */
    public void removeChildNodes(int offset, int count) {
        this._assertPermission(QInternalMatrix.cCanDeleteChildNodes, new IntRange(offset, count));
        if (!getCategory().canDeleteChildNodes(this, offset, count)) {
            throw new OperationInvalidException(
                "The category's structure advisor prevented removal");
        }
        if (count >= children.size()) {
            // Current structure has no items if this were allowed.
            throw new OperationInvalidException(
                Messages.getString("CategoryParent6"));          //$NON-NLS-1$
        }

        // _removeChildNodes fills this array with the removed nodes, and the audit record later
        // reads their names from it.
        final CategoryNode[] nodes = new CategoryNode[count];
        this._removeChildNodes(nodes, offset);

        // The audit text is built only when a description is requested, from the nodes captured
        // above.
        new LazyAuditRecordChange() {

            @Override
            protected String getRedoEventDescription() {
                return this.getAuditText(false);
            }

            @Override
            protected String getUndoEventDescription() {
                return this.getAuditText(true);
            }

            private String getAuditText(boolean undo) {
                String item = ""; // $NON-NLS-1$
                // A summary item is described by its summary type and parent name. One that no
                // longer has a parent falls back to its own name.
                if (nodes[0].isSummaryItem()) {
                    String summaryName;
                    if (nodes[0].getParent() == null) {
                        summaryName = nodes[0].getName();
                    } else {
                        summaryName =
                            Printf
                                .format(
                                    Messages.getString("CategoryParent26"),      //$NON-NLS-1$
                                    new Object[]{((Item) nodes[0])
                                        .getSummaryType().getName(),
                                    nodes[0].getParent().getName()});
                    }
                    item = summaryName;
                } else {
                    // One node is named directly. Several are described by their count and a
                    // first..last range.
                    if (nodes.length == 1) {
                        item =
                            Printf
                                .format(
                                    Messages.getString("CategoryParent30"),       //$NON-NLS-1$
                                    new Object[]{nodes[0].getName()});
                    } else {
                        int count = nodes.length;
                        StringBuffer str = new StringBuffer();
                        str.append(nodes[0].getName());
                        str.append(".."); // $NON-NLS-1$
                        str.append(nodes[count - 1]);
                        item =
                            Printf
                                .format(
                                    Messages.getString("CategoryParent29"),             //$NON-NLS-1$
                                    new Object[]{Integer.toString(count),
                                    str.toString()});
                    }
                }
                // Undo and redo use different message keys for the same item text.
                if (undo) {
                    return Printf.format(Messages.getString("CategoryParent22"), new Object[]{item}); //$NON-NLS-1$
                } else {
                    return Printf.format(Messages.getString("CategoryParent23"), new Object[]{item}); //$NON-NLS-1$
                }
            }
        }.post();
    }

    /**
     * offset may equal the child count, which means appending. Every node must be unattached (null
     * parent). The advisor is also told whether all nodes are summary items, which is true for an
     * empty list.
     */
    public boolean canAddChildNodes(int offset, List<? extends QNode> nodes) {
        if (children.size() >= offset
            && (this.getCategory() == null || this.getCategory()
                .canAddChildNodes(this, offset, nodes.size(), nodes.stream().allMatch(QNode::isSummaryItem))))
        {
            for (QNode node : nodes) {
                if (node.getParent() != null) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Inserts directly after previousSibling, using its cached childIndex.
     */
    public void addChildNodes(QInternalNode previousSibling,
        List<? extends QNode> nodes)
    {
        this.addChildNodes(previousSibling.getChildIndex() + 1, nodes);
    }

    public void addChildNodes(int offset, List<? extends QNode> nodesList) {
        if (this.canAddChildNodes(offset, nodesList)) {
            // toArray requires every element to be a CategoryNode; any other type fails with
            // ArrayStoreException.
            CategoryNode[] nodes =
                nodesList.toArray(new CategoryNode[nodesList.size()]);
            this.addChildNodes(offset, nodes);
            return;
        }
        throw new OperationInvalidException("Cannot add nodes at offset " //$NON-NLS-1$
            + offset + "."); //$NON-NLS-1$
    }

    /**
     * Add child nodes at a particular location
     * @param nodes The child nodes.
     * @param offset The offset at which to add the nodes.
     */
    protected void addChildNodes(int offset, CategoryNode[] nodes) {

        // The insertion happens first. This overload does no permission check of its own;
        // _addChildNodes asserts the permission.
        this._addChildNodes(nodes, offset);

        new LazyAuditRecordChange() {

            @Override
            protected String getRedoEventDescription() {
                return this.getAuditText(false);
            }

            @Override
            protected String getUndoEventDescription() {
                return this.getAuditText(true);
            }

            private String getAuditText(boolean undo) {
                String item = ""; // $NON-NLS-1$
                // The audit text reads nodes[0], so the array must hold at least one node. It
                // follows the removal audit, with the two message keys used in the opposite
                // undo/redo roles.
                if (nodes[0].isSummaryItem()) {
                    String summaryName;
                    if (nodes[0].getParent() == null) {
                        summaryName = nodes[0].getName();
                    } else {
                        summaryName =
                            Printf
                                .format(
                                    Messages.getString("CategoryParent26"),    //$NON-NLS-1$
                                    new Object[]{((Item) nodes[0])
                                        .getSummaryType().getName(),
                                    nodes[0].getParent().getName()});
                    }
                    item = summaryName;
                } else {
                    if (nodes.length == 1) {
                        item =
                            Printf
                                .format(
                                    Messages.getString("CategoryParent30"),       //$NON-NLS-1$
                                    new Object[]{nodes[0].getName()});
                    } else {
                        int count = nodes.length;
                        StringBuffer str = new StringBuffer();
                        str.append(nodes[0].getName());
                        str.append(".."); // $NON-NLS-1$
                        str.append(nodes[count - 1]);
                        item =
                            Printf
                                .format(
                                    Messages.getString("CategoryParent29"),         //$NON-NLS-1$
                                    new Object[]{Integer.toString(count),
                                    str.toString()});
                    }
                }
                if (undo) {
                    return Printf.format(Messages.getString("CategoryParent23"), new Object[]{item}); //$NON-NLS-1$
                } else {
                    return Printf.format(Messages.getString("CategoryParent22"), new Object[]{item}); //$NON-NLS-1$
                }
            }
        }.post();
    }

    /**
     * Computes the item offset of the insertion point and the total item count of the incoming
     * nodes, then asserts permission and tells the category that items will be added. It then
     * posts the before-index change, inserts and attaches each node and gathers its items, posts
     * the after-index change, and tells the category that items were added, passing the gathered
     * items.
     */
    void _addChildNodes(CategoryNode[] nodes, int offset) {

        // Measured before any insertion, while the list still reflects the old layout.
        int itemOffset = this.getItemCountUpTo(offset);
        int itemCount = 0;
        for (CategoryNode nodeToBeAdded : nodes) {
            itemCount += nodeToBeAdded.getItemCount();
        }

        this._assertPermission(
            QInternalMatrix.cCanCreateChildItems,
            new IntRange(offset, itemCount));

        Category category = this.getCategory();
        if (category != null) {
            category._willAddItems(
                this,
                nodes,
                offset,
                itemOffset,
                itemCount);
        }

        ArrayList<Item> items = new ArrayList<Item>(itemCount);

        resetChildIndices(offset, true);
        for (int ct = 0; ct < nodes.length; ct++) {

            // A name that clashes with a sibling (case-insensitively), matches a category name or
            // is refused by the category is replaced before insertion, so names keeps one entry
            // per child.
            if (!isLegalNameForChild(nodes[ct], nodes[ct].getName())) {
                nodes[ct].setName(legalizeNameForChild(nodes[ct], nodes[ct]
                    .getName()));
            }
            // offset + ct keeps the nodes in array order in the list.
            children.add(offset + ct, nodes[ct]);
            nodes[ct]._setParent(this);
            names.put(
                new CaseInsensitiveString(nodes[ct].getName()),
                nodes[ct]);
            // Items are gathered after the node is attached and in insertion order, so the did-add
            // notification gets them in list order.
            nodes[ct].gatherItems(items);
        }
        resetChildIndices(offset, false);
        if (category != null) {
            category._didAddItems(
                this,
                nodes,
                offset,
                itemOffset,
                itemCount,
                items);
        }

    }

    /**
     * Remove child nodes at a particular offset.
     * @param nodes Receives the removed nodes; its length is the number of
     *  nodes to remove.
     * @param offset The index from which to remove the nodes.
     */
    void _removeChildNodes(CategoryNode[] nodes, int offset) {

        // The item offset and item count are taken before anything is removed, while the nodes are
        // still in place.
        int itemOffset = this.getItemCountUpTo(offset);
        int itemCount = 0;
        for (int ct = 0; ct < nodes.length; ct++) {
            nodes[ct] = children.get(offset + ct);
            itemCount += children.get(offset + ct).getItemCount();
        }

        // The category is notified only when items are actually removed.
        if (itemCount > 0) {
            this.getCategory()._willRemoveItems(
                this,
                nodes,
                offset,
                itemOffset,
                itemCount);
        }

        this.resetChildIndices(offset, true);
        // Each pass removes at the same offset because the list shifts left. Removing 3 children
        // at offset 1 takes the children originally at 1, 2 and 3.
        for (int index = 0; index < nodes.length; index++) {
            final CategoryNode node = nodes[index];
            names.remove(new CaseInsensitiveString(node.getName()));
            node._setParent(null);
            // The posted StubChange sets the detached node's childIndex to -1 when it is redone.
            new StubChange() {

                @Override
                public void redo() {
                    node._setChildIndex(-1);
                }

            }.post();

            children.remove(offset);
        }

        this.resetChildIndices(offset, false);
        if (itemCount > 0) {
            this.getCategory()._didRemoveItems(
                this,
                nodes,
                offset,
                itemOffset,
                itemCount);
        }

    }

    /**
     * Grouping is refused on missing permission, when the range holds a summary item, or when the
     * category's advisor disallows it.
     */
    public boolean canGroupChildNodes(int offset, int count) {
        if (!this._checkPermission(
            QInternalMatrix.cCanGroupChildNodes,
            new IntRange(offset, count)))
        {
            return false;
        }
        if (containsSummary(offset, count)) {
            return false;
        }
        if (this.getCategory() != null
            && !this.getCategory()
                .canGroupChildNodes(this, offset, count))
        {
            return false;
        }
        return true;
    }

    /**
     * getChildAt throws IndexOutOfBoundsException if offset + count runs past the child list.
     */
    private boolean containsSummary(int offset, int count) {
        int end = offset + count;
        for (int ct = offset; ct < end; ct++) {
            if (this.getChildAt(ct).isSummaryItem()) {
                return true;
            }
        }
        return false;
    }

    public Group groupChildNodes(int offset, int count) {
        return this.groupChildNodes(offset, count, true);
    }

    public Group groupChildNodes(int offset, int count, boolean undo) {
        _assertPermission(QInternalMatrix.cCanGroupChildNodes, new IntRange(offset, count));
        if (containsSummary(offset, count)) {
            throw new OperationInvalidException(
                Messages.getString("CategoryParent11"));       //$NON-NLS-1$
        }

        // The group starts empty, takes its name from the category, and is then filled by _group.
        Group group = new Group();
        group._setName(this.getCategory().nextGroupName(this));
        this._group(group, offset, count);
        return group;
    }

    /**
     * Ungrouping needs permission, the advisor's consent, and at least one child that is not a
     * summary item. The loop returns true at the first such child, so an empty group gives false.
     */
    public boolean canUngroupChildNodes(QGroup qgroup) {
        if (_checkPermission(QInternalMatrix.cCanUngroupGroup, (Group) qgroup)) {
            if (getCategory() == null
                || getCategory().canUngroupChildNodes(this, qgroup))
            {
                for (QNode node : qgroup.getChildren()) {
                    if (!(node instanceof Item)
                        || !((Item) node).isSummaryItem())
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The group's children are spliced back into this node at the group's own position.
     */
    public void ungroupChildNodes(QGroup qgroup) {
        Group group = (Group) qgroup;
        this._assertPermission(QInternalMatrix.cCanUngroupGroup, group);
        if (!this.canUngroupChildNodes(group)) {
            throw new OperationInvalidException(Printf.format(
                Messages.getString("CategoryParent12"),      //$NON-NLS-1$
                new Object[]{group.getName()}));
        }
        this._ungroup(
            group,
            group.getChildIndex(),
            group.getChildCount());
    }

    /**
     * The will-add notification receives a sublist view of the children about to move, taken
     * before any change. Indexes here are reset from 0 because the whole list changes shape.
     */
    void _group(final Group group, int offset, int count) {
        this.getCategory()._groupWillAdd(
            this,
            group,
            children.subList(offset, offset + count));

        this.resetChildIndices(0, true);
        // Each pass takes the child at the same offset because the list shifts left. With offset 2
        // and count 3, the children originally at 2, 3 and 4 move into the group in order.
        for (int ct = 0; ct < count; ct++) {
            CategoryNode child =
                children.get(offset);
            this.names.remove(new CaseInsensitiveString(child.getName()));
            children.remove(offset);
            child._setParent(group);
            group.children.add(child);
        }
        // Numbers the moved children 0..count-1 inside the group.
        group.resetChildIndices(0, false);
        children.add(offset, group);
        group._setParent(this);
        // The group's name replaces the moved children's names in this node's index.
        this.names.put(new CaseInsensitiveString(group.getName()), group);
        // The moved children already had distinct names in this parent, so they go into the
        // group's index without being renamed.
        for (int ct = 0; ct < count; ct++) {
            CategoryNode node = group.children.get(ct);
            group.names.put(new CaseInsensitiveString(node.getName()), node);
        }

        this.resetChildIndices(0, false);

        this.getCategory()._groupDidAdd(group);

        new LazyAuditRecordChange() {

            @Override
            protected String getRedoEventDescription() {
                StringBuffer str = new StringBuffer();
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (i > 0) {
                        str.append(", "); // $NON-NLS-1$
                    }
                    str.append("'"); // $NON-NLS-1$
                    str.append(group.getChildAt(i).getName());
                    str.append("'"); // $NON-NLS-1$
                }
                return Printf.format(
                    Messages.getString("CategoryParent36"),      //$NON-NLS-1$
                    new Object[]{str.toString(), group.getName()});
            }

            @Override
            protected String getUndoEventDescription() {
                return Printf.format(
                    Messages.getString("CategoryParent42"),                   //$NON-NLS-1$
                    new Object[]{group.getName()});
            }
        }.post();
    }

    /**
     * Notifies the category, detaches the group from this node, moves its children back to the
     * group's old position, and then notifies the category with the restored range.
     */
    void _ungroup(final Group group, int offset, int count) {
        this.getCategory()._groupWillRemove(group);

        names.remove(new CaseInsensitiveString(group.getName()));
        resetChildIndices(offset, true);
        children.remove(offset);
        group._setParent(null);
        new StubChange() {

            @Override
            public void redo() {
                group._setChildIndex(-1);
            }

        }.post();

        group.resetChildIndices(0, true);
        // Taking children from the back and inserting each at offset keeps their order: group [a,
        // b, c] yields c, then b before it, then a, giving a, b, c. A child whose name now clashes
        // with a sibling here is renamed first.
        for (int ct = count - 1; ct >= 0; ct--) {
            CategoryNode child = group.children.remove(ct);
            // check for duplicate name
            if (!isLegalNameForChild(child, child.getName()))
                child.setName(legalizeNameForChild(child, child.getName()));
            child._setParent(this);
            children.add(offset, child);
            names.put(new CaseInsensitiveString(child.getName()), child);
        }
        resetChildIndices(offset, false);
        // After the splice, this sublist covers exactly the children taken out of the group.
        this.getCategory()._groupDidRemove(
            this,
            children.subList(offset, offset + count));

        // Uses the same two texts as _group, with the redo and undo roles swapped.
        new LazyAuditRecordChange() {

            @Override
            protected String getUndoEventDescription() {
                StringBuffer str = new StringBuffer();
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (i > 0) {
                        str.append(", "); // $NON-NLS-1$
                    }
                    str.append("'"); // $NON-NLS-1$
                    str.append(group.getChildAt(i).getName());
                    str.append("'"); // $NON-NLS-1$
                }
                return Printf.format(
                    Messages.getString("CategoryParent36"),    //$NON-NLS-1$
                    new Object[]{str.toString(), group.getName()});
            }

            @Override
            protected String getRedoEventDescription() {
                return Printf.format(
                    Messages.getString("CategoryParent42"),            //$NON-NLS-1$
                    new Object[]{group.getName()});
            }
        }.post();
    }

    /**
     * Subclasses may store their children under a different key.
     */
    protected String fileDictionaryChildrenKey() {
        return "children";
    }

    public void readFromFileDictionary(FileDictionary dict) {
        super.readFromFileDictionary(dict);
        // A child entry holding the literal key "children" is read as a Group; any other entry is
        // read as an Item.
        List<FileDictionary> list = dict.getList(fileDictionaryChildrenKey());
        Iterator<FileDictionary> iterator = list.iterator();
        int childIndex = 0;
        while (iterator.hasNext()) {
            FileDictionary childHash = iterator.next();
            CategoryNode child;
            if (childHash.hasKey("children")) { //$NON-NLS-1$
                child = new Group();
            } else {
                child = new Item();
            }
            // The parent link is set before the child reads its own entries. The index is then
            // assigned directly in read order, without posted index changes.
            child._setParent(this);
            child.readFromFileDictionary(childHash);
            child.childIndex = childIndex++;
            this.children.add(child);

            this
                .names
                .put(new CaseInsensitiveString(child.getName()), child);
        }

        this.escapedName = null;
    }

    /**
     * Each child is written into its own FileDictionary, created from dict, and the list is stored
     * under fileDictionaryChildrenKey().
     */
    public void writeToFileDictionary(FileDictionary dict) {
        super.writeToFileDictionary(dict);
        Iterator<CategoryNode> iterator = this.children.iterator();
        ArrayList<FileDictionary> list = new ArrayList<FileDictionary>();
        while (iterator.hasNext()) {
            FileDictionary childDict = new FileDictionary(dict);
            iterator.next().writeToFileDictionary(childDict);
            list.add(childDict);
        }
        dict.put(this.fileDictionaryChildrenKey(), list);
    }

    // XML support

    private static final XMLTag sChildrenTag =
        XMLObjectArrayTag.createRegisteredObjectArrayTag(
            "children", CategoryNodeXMLRegistry.instance(), "child", true);

    /**
     * Adds the children tag to the inherited tag list.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<XMLTag> getXMLTags() {
        List<XMLTag> tags = super.getXMLTags();
        tags.add(sChildrenTag);
        return tags;
    }

    @Override
    public Object getXMLTagValue(XMLTag tag) {
        if (tag == sChildrenTag) {
            return children;
        } else {
            return super.getXMLTagValue(tag);
        }
    }

    /**
     * Appends to the existing children; nothing is cleared first. The before and after index
     * changes bracket the additions so indexes are renumbered from 0.
     */
    protected void setChildren(List<? extends QNode> kids) {
        resetChildIndices(0, true);

        int end = kids.size();
        for (int ct = 0; ct < end; ct++) {
            CategoryNode kid = (CategoryNode) kids.get(ct);
            kid._setParent(this);
            children.add(kid);

            names.put(new CaseInsensitiveString(kid.getName()), kid);
        }
        resetChildIndices(0, false);
    }

    @Override
    public void setXMLTagValue(XMLTag tag, Object value) {
        // The current tag and the deprecated tag both load through setChildren, so both formats
        // end up with the same parent links and name index.
        if ((tag == sChildrenTag) || (tag == sDeprecatedChildrenTag)) {
            setChildren((List<? extends QNode>) value);
        } else {
            super.setXMLTagValue(tag, value);
        }
    }

    private static final XMLTag sDeprecatedChildrenTag =
        new XMLObjectArrayTag(
            "children", new NodeXMLReader(), new NodeXMLWriter(), "child").deprecate();

    @Override
    public XMLTag findDeprecatedTag(String name) {
        // Only XML with a tag version below 3000 maps "children" to the deprecated reader; newer
        // XML uses the registry-based tag.
        int version = XMLContext.getCurrentContext().getTagVersion();
        if ((version < 3000)
            && sDeprecatedChildrenTag.getName().equals(name))
        {
            return sDeprecatedChildrenTag;
        }

        return super.findDeprecatedTag(name);
    }

    @Override
    public String resolveNameForTag(XMLTag deprecatedTag, Object value) {
        // Values read through the deprecated tag are reported under the current tag's name.
        if (deprecatedTag == sDeprecatedChildrenTag) {
            return sChildrenTag.getName();
        }

        return super.resolveNameForTag(deprecatedTag, value);
    }

    @Override
    public boolean canMoveNode(QNode node) {
        // The node moves from its current parent into this node.
        return canMoveNodes(node.getParent(), node.getChildIndex(), 1);
    }

    @Override
    public void moveNode(QNode node, int newIndex) {
        moveNodes(node.getParent(), node.getChildIndex(), newIndex, 1);
    }

    /**
     * Returns the failure instead of throwing it, so canMoveNodes can test the move and moveNodes
     * can throw the same exception through _assert. Checks run in order: same category, valid
     * source range, permission, then the advisor.
     */
    private RuntimeException _canMoveNodes(QParentNode fromParent,
        int fromIndex, int count)
    {
        // Categories are compared by identity, so two nodes that both have no category pass this
        // check.
        if (fromParent.getCategory() != getCategory()) {
            return new IllegalArgumentException(
                "Can only move nodes along the same category");
        }
        if (count <= 0 || fromIndex < 0) {
            return new IllegalArgumentException("Invalid index");
        }
        if (fromIndex + count > fromParent.getChildCount()) {
            return new IllegalArgumentException("There are not " + count
                + " children at " + fromIndex + " in " + fromParent);
        }
        try {
            if (getCategory() != null) {
                getCategory()._assertNodePermission(
                    Matrix.cCanMoveChildNodes,
                    new CategoryNodeMovePermissionContext(
                        fromParent,
                        fromIndex,
                        this,
                        count));
            }
        } catch (PermissionException e) {
            return e;
        }
        if (getCategory() != null
            && !getCategory().canMoveNode(
                fromParent,
                fromIndex,
                this,
                count))
        {
            return new PermissionException(
                "Category structure advisor disallowed moving.");
        }
        return null;
    }

    private void _assert(RuntimeException t) {
        if (t != null) {
            throw t;
        }
    }

    @Override
    public boolean canMoveNodes(QParentNode fromParent, int fromIndex, int count)
    {
        return _canMoveNodes(fromParent, fromIndex, count) == null;
    }

    @Override
    public void moveNodes(QParentNode sourceParent, int fromIndex,
        int toIndex, int count)
    {
        final CategoryParent fromParent = (CategoryParent) sourceParent;

        // Destination index in the child list as it is before the moved
        // nodes are taken out.
        int currentDestinationChildIndex =
            (toIndex + (((fromParent == this) && (toIndex > fromIndex)) ? count : 0));

        _assert(_canMoveNodes(fromParent, fromIndex, count));

        if ((toIndex < 0) || (currentDestinationChildIndex > getChildCount())) {
            throw new IllegalArgumentException("Invalid destination index, "
                + toIndex + ", on " + this);
        }

        // The moved items run from the first item of the first mover to the last item of the last
        // mover. Indexes 10..14 give an itemCount of 5. Each mover must have at least one item.
        final int fromItemIndex =
            fromParent.getChildAt(fromIndex).getFirstItem().getItemIndex();
        final int itemCount =
            fromParent.getChildAt(fromIndex + count - 1)
                .getLastItem().getItemIndex() - fromItemIndex + 1;
        int currentDestinationItemIndex;
        final int toItemIndex;
        // When appending, the destination item index is one past this node's last item; otherwise
        // it is the first item of the child now at the destination.
        if (currentDestinationChildIndex == getChildCount()) {
            currentDestinationItemIndex = getLastItem().getItemIndex() + 1;
        } else {
            currentDestinationItemIndex =
                getChildAt(currentDestinationChildIndex)
                    .getFirstItem().getItemIndex();
        }
        // A destination after the moved items shifts down once those items are taken out. Moving
        // items 10..14 to destination 20 gives 15, while destination 3 stays 3.
        if (currentDestinationItemIndex > fromItemIndex) {
            toItemIndex = (currentDestinationItemIndex - itemCount);
        } else {
            toItemIndex = currentDestinationItemIndex;
        }

        // stop calculation during node move
        Model model = getCategory().getModel();
        // Calculation stays paused for the whole move, and the finally block restarts it even if a
        // step throws.
        if (model != null) {
            model.stopCalculation();
        }
        try {
        getCategory()._willMoveNodes(
            fromParent,
            fromIndex,
            this,
            toIndex,
            count,
            fromItemIndex,
            toItemIndex,
            itemCount);

        // Within one parent, renumbering starts at the lower of the two indexes so it covers both
        // the vacated slot and the insertion point. Across parents, each list is renumbered from
        // its own changed index.
        if (fromParent == this) {
            resetChildIndices(Math.min(fromIndex, toIndex), true);
        } else {
            fromParent.resetChildIndices(fromIndex, true);
            resetChildIndices(toIndex, true);
        }
        List<CategoryNode> movers =
            fromParent.children.subList(
                fromIndex,
                fromIndex + count);
        // movers is a view into the source list, so it is copied before clear() removes those
        // children from the source.
        List<CategoryNode> copy = CollectionUtilities.createArrayList(movers);
        movers.clear();
        // toIndex refers to this node's list after the movers have been removed from it.
        children.addAll(toIndex, copy);
        for (CategoryNode node : copy) {
            node._setParent(this);
        }

        if (fromParent == this) {
            resetChildIndices(Math.min(fromIndex, toIndex), false);
        } else {
            fromParent.resetChildIndices(fromIndex, false);
            resetChildIndices(toIndex, false);
        }

        getCategory()._didMoveNodes(
            fromParent,
            fromIndex,
            this,
            toIndex,
            count,
            fromItemIndex,
            toItemIndex,
            itemCount);

        // If the source parent is left empty after the move, remove it.
        if (fromParent.getChildCount() == 0) {
            // Removing the empty source goes through its parent's removeChildNode, which asserts
            // permission and may throw. That happens inside the try block, so calculation still
            // restarts.
            fromParent.getParent().removeChildNode(fromParent);
        }

        } finally {
            // resume calculation
            if (model != null) {
                model.startCalculation();
            }
        }

        // The audit record is posted only after the move and the restart have finished, and it
        // names both parents.
        new LazyAuditRecordChange() {

            private String getDescription() {
                if (count == 1) {
                    return Printf.format(
                        Messages.getString("CategoryParent_NodeMovedAuditMessage"),//$NON-NLS-1$ 
                        new Object[]{fromParent.getName(),
                        CategoryParent.this.getName()});
                } else {
                    return Printf.format(
                        Messages
                            .getString("CategoryParent_NodesMovedAuditMessage"),//$NON-NLS-1$ 
                        new Object[]{count,
                        fromParent.getName(),
                        CategoryParent.this.getName()});
                }
            }

            @Override
            protected String getRedoEventDescription() {
                return getDescription();
            }

            @Override
            protected String getUndoEventDescription() {
                return getDescription();
            }

        }.post();

    }

    /**
     * Reset the children indices of this node starting from a particular
     * index
     * @param from The first node for which the index changed
     * @param before When set before applying the change
     */
    protected void resetChildIndices(final int from, final boolean before) {
        // The posted change renumbers children from `from` in only one direction: a before change
        // renumbers on undo, an after change on redo. A before/after pair around a mutation
        // therefore renumbers the affected tail when the edit is replayed and when it is reversed,
        // each time on the list as it then stands.
        new Change() {

            @Override
            public void redo() {
                if (!before) {
                    int to = children.size();
                    for (int ct = from; ct < to; ct++) {
                        children.get(ct)._setChildIndex(ct);
                    }
                }
            }

            @Override
            public void undo() {
                if (before) {
                    int to = children.size();
                    for (int ct = from; ct < to; ct++) {
                        children.get(ct)._setChildIndex(ct);
                    }
                }
            }

        }.post();
    }

    /**
     * Called with the old name still in place, so the right key is removed before a rename.
     */
    protected void childNameWillChange(CategoryNode node) {
        names.remove(new CaseInsensitiveString(node.getName()));
    }

    /**
     * Called after a rename, so the node is re-indexed under its new name.
     */
    protected void childNameDidChange(CategoryNode node) {
        names.put(new CaseInsensitiveString(node.getName()), node);
    }

    /**
     * The lookup trims the name and ignores case, so a sibling "North" blocks " north ". The
     * target node may keep a name it already holds, for example when only its letter case changes.
     * A name is also refused if a category has that name or if the category rejects it.
     */
    @Override
    protected boolean isLegalNameForChild(final QInternalNamed target,
        String suggestedName)
    {
        // A name is legal if it is unique within the parent node and
        // accepted by the category
        Object value = names.get(new CaseInsensitiveString(suggestedName.trim()));
        if (((value != null) && (value != target))
            || hasCategoryNamed(suggestedName)
            || (this.getCategory() != null && !this.getCategory()
                .isLegalNameForChild(this, (QNode) target, suggestedName)))
        {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void reformat() {
        super.reformat();
        reformatChildren();
    }

    /**
     * Recurses, so every descendant is reformatted.
     */
    protected void reformatChildren() {
        Iterator<CategoryNode> iterator = children.iterator();
        while (iterator.hasNext()) {
            iterator.next().reformat();
        }
    }

    /**
     * Activates this node before its children; deactivate runs in the reverse order, children
     * first.
     */
    @Override
    protected void activate() {
        super.activate();
        for (CategoryNode child : children) {
            child.activate();
        }
    }

    @Override
    protected void deactivate() {
        for (CategoryNode child : children) {
            child.deactivate();
        }
        super.deactivate();
    }

    /**
     * Produces this node's own string followed by its children's strings in brackets, nested, for
     * example X[A, B[C]].
     */
    @Override
    public String getHierarchyString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.getHierarchyString());
        builder.append('[');
        boolean first = true;
        for (CategoryNode node : children) {
            if (!first) {
                builder.append(", "); //$NON-NLS-1$
            }
            builder.append(node.getHierarchyString());
            first = false;
        }
        builder.append(']');
        return builder.toString();
    }
}
