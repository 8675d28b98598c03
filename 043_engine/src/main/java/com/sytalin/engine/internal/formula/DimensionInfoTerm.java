package com.sytalin.engine.internal.formula;

import com.sytalin.engine.internal.value.ValueListFactory;
import com.sytalin.engine.internal.value.SortedMappedValueList;
import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.term.QDimensionInfoTerm;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.formula.IFormulaVisitor;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.CategoryNode;
import com.sytalin.engine.internal.category.Group;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.ThrowingConverter;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Base for terms that yield per-position information about categories of `table`. It keeps an
 * optional cached value list and reacts to matrix and item-change callbacks.
 */
public abstract class DimensionInfoTerm extends Term implements FormulaRegenerator, ExpressionComponent,
    QDimensionInfoTerm
{
    /** Matrix to which this term refers. */
    Matrix table;

    /** Optional prefix string indicating that the term refers to another table. */
    String userPrefix;

    /** Cached result if possible. */
    ValueList cache;

    /**
     * Gets the categories.
     *
     * @param names the names
     * @param table the table
     *
     * @return the categories
     *
     * @throws TermException the term exception
     */
    protected static List<Category> getCategories(final List<String> names,
                                                  final Matrix table)
        throws TermException
    {
        // Null in gives null out, not an empty list. Any unresolvable name aborts the whole
        // conversion with TermException.
        if (names == null) {
            return null;
        }
        return CollectionUtilities.convertToList(names,
            new ThrowingConverter<String, Category, TermException>() {
                public Category convert(final String value)
                    throws TermException
                {
                    return getCategory(table, value);
                }
            });
    }

    /**
     * Gets the category nodes.
     *
     * @param names the names
     * @param table the table
     *
     * @return the category nodes
     *
     * @throws TermException the term exception
     */
    protected static List<CategoryNode> getCategoryNodes(final List<String> names,
                                                         final Matrix table)
        throws TermException
    {
        // Null in gives null out. Callers must handle a null list themselves.
        if (names == null) {
            return null;
        }
        return CollectionUtilities.convertToList(names,
            new ThrowingConverter<String, CategoryNode, TermException>() {
                public CategoryNode convert(final String value)
                    throws TermException
                {
                    return getCategoryNode(table, value);
                }
            });
    } // getCategoryNodes

    /**
     * Given a string name and a table, get the category.
     *
     * @param table the table to be searched
     * @param value the name of the category
     *
     * @return the CategoryNode itself
     *
     * @exception TermException if no category is found with this name
     */
    public static CategoryNode getCategoryNode(final Matrix table,
                                               final String value)
        throws TermException
    {
        // Quotes are stripped before unescaping. The error message reports the name as written,
        // not the unescaped form.
        String name = NameQuoter.dequote(value);
        name = QInternalNode.Util.unescapeName(name);
        final CategoryNode node = table.getNodeNamed(name);
        if (node == null) {
            throw new TermException(Printf.format(
                Messages.getString("DimensionInfoTerm_InvalidNodeNameMessage"),
                new Object[] {value, table.getName()}));
        }
        return node;
    } // getCategoryNode

    /**
     * Same method as above, but fails if no simple category exists,
     * regardless if the node refers to a group.
     *
     * @param table the table to be searched
     * @param value the name of the simple category
     *
     * @return the Category itself
     *
     * @exception TermException if no category is found with this name
     */
    public static Category getCategory(final Matrix table, final String value)
        throws TermException
    {
        String name = NameQuoter.dequote(value);
        name = QInternalNode.Util.unescapeName(name);
        // Only simple categories are found here, so a group name fails, unlike getCategoryNode.
        final Category node = table.getCategoryNamed(name);
        if (node == null) {
            throw new TermException(Printf.format(
                Messages.getString("DimensionInfoTerm0"),
                new Object[] {value, table.getName()}));
        }
        return node;
    } // getCategory

    /**
     * Create a DimensionInfoTerm object.
     *
     * @param table the table the term belongs to
     * @param userPrefix the user prefix of the term
     */
    protected DimensionInfoTerm(
        final Matrix table,
        final String userPrefix)
    {
        this.table = table;
        this.userPrefix = userPrefix;
    }

    /**
     * Returns a set of referenced nodes.
     *
     * @param includeSilent {@code true} if silent categories should be included.
     *
     * @return a set of referenced nodes
     */
    public abstract Set<? extends CategoryNode> getReferencedNodes(boolean includeSilent);

    /**
     * Format Activation.
     *
     * @throws TermException
     */
    void activate()
        throws TermException
    {
        // Registration and cache reset come before super.activate, and listeners are attached only
        // after it. Silent categories get listeners too, since their names appear in the formula
        // text.
        super.context.addComponent(table, this);

        cache = null;

        super.activate();

        final IListener listener = WeakReferenceListener.create(nodeListener);

        // Listen to all the categories.

        for (CategoryNode element : getReferencedNodes(true)) {
            element.addListener(listener);
        }
    } // activate

    /**
     * Format Deactivation.
     *
     * @param context remove this DimensionInfoTerm from <code>context</code>
     */
    void deactivate(
        ExpressionContext context)
    {
        // A fresh wrapper around the same nodeListener is built for removal. Removal matches only
        // if the node treats wrappers of one listener as equal. Teardown runs in reverse order of
        // activate.
        final IListener listener =
            WeakReferenceListener.create(nodeListener);
        for (CategoryNode element : getReferencedNodes(true)) {
            element.removeListener(listener);
        }

        super.deactivate(context);
        context.removeComponent(table, this);
    }

    /**
     * Append user formula.
     *
     * @param buffer the buffer to which the formula will be appended
     * @param forceTables flag to force the full names of user tables to be used
     */
    public void appendUserFormula(
        StringBuffer buffer,
        boolean forceTables)
    {
        if (userPrefix != null) {
            buffer.append(userPrefix);
        }
        appendUserFormulaWithoutPrefix(buffer, forceTables);
    }

    /**
     * Append user formula without prefix.
     *
     * @param buffer the buffer to which the formula will be appended
     * @param forceTables flag to force the full names of user tables to be used
     */
    protected void appendUserFormulaWithoutPrefix(
        StringBuffer buffer,
        boolean forceTables)
    {
        // The table name is written only for a table other than the context's matrix, or when
        // forced.
        if (table != super.context.getMatrix() || forceTables) {
            buffer.append(table.getQuotedName());
            buffer.append("::");
        }
    }

    /**
     * Gather its references.
     *
     * @param onlyForeign flag indicating that only references to foreign tables should be gathered &#151;
     *                    <code>true</code> to gather only references to foreign tables
     *                    <code>false</code> to gather all references
     * @param ranges the collection to which the range strings will be added
     * @param includeOffsets flag to include offsets
     */
    public void gatherReferences(
        boolean onlyForeign,
        Collection<String> ranges,
        boolean includeOffsets)
    {
        // The references contain the formula text without the user prefix and without forced table
        // names. With onlyForeign set, terms on the context's own matrix are skipped.
        if (!onlyForeign || (table != getContext().getMatrix())) {
            final StringBuffer buff = new StringBuffer();
            appendUserFormulaWithoutPrefix(buff, false);
            ranges.add(buff.toString());
        }
    }

    /**
     * Debug output.
     *
     * @param buffer buffer to which output is wirtten
     * @param indent level of indentation
     */
    public void printTree(
        StringBuffer buffer,
        int indent)
    {
        indent(buffer, indent);
        // The operator comes first, then the formula including any user prefix.
        buffer.append(getOperator());
        appendUserFormula(buffer);
        buffer.append("\n");
    }

    /**
     * Generate term string.
     *
     * @return term string
     */
    public String generateTermString()
    {
        return generateTermString(false);
    }

    /**
     * Generate term string.
     *
     * @param forceTables flag to force the full names of user tables to be used
     *
     * @return term string
     */
    public String generateTermString(
        boolean forceTables)
    {
        final StringBuffer buff = new StringBuffer();
        // Unlike appendUserFormula, this omits the user prefix.
        buff.append(getOperator()); // Append dimension info operator.
        appendUserFormulaWithoutPrefix(buff, forceTables); // Append user formula without prefix.

        return buff.toString();
    } // generateTermString

    /**
     * Gets the operator.
     *
     * @return the operator
     */
    public abstract String getOperator();


    /**
     * Returns {@code true} if the given category is referenced by this term.
     *
     * @param category The category that we want to know if a dimension info term
     *                 contains a reference to.
     *
     * @return {@code true} if the given category is referenced by this term
     */
    protected abstract boolean refersToCategory(final Category category);

    /**
     * Evaluate slice.
     *
     * @param slice the slice
     *
     * @return Returns slice of values
     */
    public abstract ValueList evaluateSlice(XCoordinate slice);

    // -------------------------------------------------------------------------
    // Dependency technology
    // -------------------------------------------------------------------------

    /** Listens to changes in nodes to which I refer */
    protected QNode.Listener nodeListener = new QNode.ListenerAdapter() {
        // A node's minimal name has changed.  If we're generating a string, this
        // will affect us.

        @Override
        public void nodeMinimalNameDidChange(
            final QNode sender,
            final String oldName,
            final String newName)

        {
            // Tell the context that our string has changed.

            context.stringDidChange();
        }
    };

    // These methods are matrix listener callbacks. The subclass
    // should override the methods it cares for.

    /**
     * Called when a matrix category is added.
     *
     * @param sender the matrix
     * @param category the category
     * @param axis the axis location for the category
     */
    public void categoryDidAdd(
        Matrix sender,
        Category category,
        int axis)
    {}

    /**
     * Called when a matrix category is removed.
     *
     * @param sender the matrix
     * @param category the category
     * @param axis the axis location for the category
     */
    public void categoryDidRemove(
        Matrix sender,
        Category category,
        int axis)
    {}

    /**
     * Called to determine if adding a category would invalidate any formula.
     *
     * @param sender the matrix
     * @param category the category
     * @param axis the axis location for the category
     *
     * @return {@code true} if a category addition would invalidate
     */
    public boolean categoryAdditionWillInvalidate(
        Matrix sender,
        Category category,
        int axis)
    {
        // Adding a category never invalidates this term.
        return false; // we don't care
    }

    /**
     * Called directly before a category is added.
     *
     * @param sender the matrix
     * @param category the category
     * @param axis the axis location for the category
     */
    public void categoryWillAdd(
        Matrix sender,
        Category category,
        int axis)
    {}

    /**
     * Called to determine if removing a category would invalidate any formula.
     *
     * @param sender the matrix
     * @param category the category
     * @param axis the axis location for the category
     *
     * @return {@code true} if a category removal would invalidate
     */
    public boolean categoryRemovalWillInvalidate(
        Matrix sender,
        Category category,
        int axis)
    {
        // Removing any category this term refers to, explicit or silent, invalidates the formula.
        return refersToCategory(category);
    }

    /**
     * Called directly before a category is removed.
     *
     * @param sender the matrix
     * @param category the category
     * @param axis the axis location for the category
     */
    public void categoryWillRemove(
        Matrix sender,
        Category category,
        int axis)
    {}

    /**
     * Called when a matrix is removed.
     *
     * @param sender the matrix
     */
    public void matrixDidRemove(
        Matrix sender)
    {}

    /**
     * Called to determine if removing a matrix would invalidate any formula.
     *
     * @param sender the matrix
     *
     * @return {@code true} if a matrix removal would invalidate
     */
    public boolean matrixRemovalWillInvalidate(
        Matrix sender)
    {
        // If we refer to this matrix, it's invalid.

        if (sender == table) {
            // Only removal of the matrix this term reads from invalidates it.
            return true;
        }
        return false;
    }

    /**
     * Called directly before a matrix is removed.
     *
     * @param sender the matrix
     */
    public void matrixWillRemove(
        Matrix sender)
    {}

    /**
     * Called when a group is added.
     *
     * @param sender the matrix
     * @param group the group
     */
    public void groupDidAdd(
        Matrix sender,
        Group group)
    {}

    /**
     * Called when a group is removed.
     *
     * @param sender the matrix
     * @param groupCategory the group category
     */
    public void groupDidRemove(
        Matrix sender,
        Category groupCategory)
    {}

    /**
     * Called when a group will be removed.
     *
     * @param sender the matrix
     * @param group the group
     */
    public void groupWillRemove(
        Matrix sender,
        Group group)
    {}

    /**
     * Called when removal of a group will be invalidate any formula.
     *
     * @param sender the matrix
     * @param group the group
     *
     * @return {@code true} if removal of a group will be invalidate any formula
     */
    public boolean groupRemovalWillInvalidate(
        Matrix sender,
        Group group)
    {
        return false;
    }

    /**
     * Called when adding items will be invalidate any formula.
     *
     * @param sender the matrix
     * @param category the category
     * @param startIndex the start index
     * @param count the count
     *
     * @return {@code true} if adding items will be invalidate any formula
     */
    public boolean itemAdditionWillInvalidate(
        Matrix sender,
        Category category,
        int startIndex,
        int count)
    {
        return false;
    }

    /**
     * Called when items will be added.
     *
     * @param sender the matrix
     * @param category the category
     * @param startIndex the start index
     * @param count the count
     */
    public void itemsWillAdd(
        Matrix sender,
        Category category,
        int startIndex,
        int count)
    {}

    /**
     * Called when items are added.
     *
     * @param sender the matrix
     * @param category the category
     * @param startIndex the start index
     * @param count the count
     */
    public void itemsDidAdd(
        Matrix sender,
        Category category,
        int startIndex,
        int count)
    {
        // Only the cache is dropped here. Recalculation is requested separately through
        // scheduleRecalcForItemAddition.
        if (refersToCategory(category)) {
            cache = null;
        }
    }

    /**
     * Schedule recalc for category addition.
     *
     * @param sender the matrix
     * @param category the category
     * @param axis the axis
     */
    public void scheduleRecalcForCategoryAddition(
        Matrix sender,
        Category category,
        int axis)
    {}

    /**
     * Schedule recalc for category removal.
     *
     * @param sender the matrix
     * @param category the category
     * @param axis the axis
     */
    public void scheduleRecalcForCategoryRemoval(
        Matrix sender,
        Category category,
        int axis)
    {}

    /**
     * Schedules recalculation for the cells that have been declared invalidated
     * because an item has been added.
     *
     * @param sender The matrix to which items are being added.
     * @param changedCategory The category from which this call resulted.
     * @param startIndex This is the offset of the added items.
     * @param count This is the number of items that were added.
     */
    public void scheduleRecalcForItemAddition(
        Matrix sender,
        Category changedCategory,
        int startIndex,
        int count)
    {
        // Additions, removals and moves all funnel into scheduleRecalcForItemChange, which
        // subclasses override.
        scheduleRecalcForItemChange(changedCategory, startIndex, count);
    }

    /**
     * Schedules recalculation for the cells that have been declared invalidated
     * because an item has been removed.
     *
     * @param sender The matrix from which items are being removed.
     * @param changedCategory The category from which this call resulted.
     * @param startIndex This is the offset of the removed items.
     * @param count This is the number of items that were removed.
     */
    public void scheduleRecalcForItemRemoval(Matrix sender,
                                             Category changedCategory,
                                             int startIndex,
                                             int count) {
        scheduleRecalcForItemChange(changedCategory, startIndex, count);
    }

    /**
     * Called when items are removed.
     *
     * @param sender the matrix
     * @param category the category
     * @param startIndex the start index
     * @param count the count
     */
    public void itemsDidRemove(
        Matrix sender,
        Category category,
        int startIndex,
        int count)
    {
        // Only the cached list is discarded. Cell recalculation comes from
        // scheduleRecalcForItemRemoval.
        if (refersToCategory(category)) {
            cache = null; // rebuild
        }
    }

    /**
     * Called when removing items will be invalidate any formula.
     *
     * @param sender the matrix
     * @param cateogry the cateogry
     * @param startIndex the start index
     * @param count the count
     *
     * @return {@code true} if removing items will be invalidate any formula
     */
    public boolean itemRemovalWillInvalidate(
        Matrix sender,
        Category cateogry,
        int startIndex,
        int count)
    {
        return false;
    }

    /**
     * Called when items will be removed.
     *
     * @param sender the matrix
     * @param category the category
     * @param startIndex the start index
     * @param count the count
     */
    public void itemsWillRemove(
        Matrix sender,
        Category category,
        int startIndex,
        int count)
    {}

    /**
     * Called when items are moved.
     *
     * @param sender the matrix
     * @param axis the axis
     * @param fromIndex the from index
     * @param toIndex the to index
     * @param count the count
     */
    public void itemsDidMove(
        Matrix sender,
        int axis,
        int fromIndex,
        int toIndex,
        int count)
    {
        // The moved axis is mapped to its category, so moves on unrelated axes keep the cache.
        if (refersToCategory(sender.getCategoryAt(axis))) {
            cache = null; // rebuild
        }
    }

    /**
     * Called when moving items will be invalidate any formula.
     *
     * @param sender the matrix
     * @param axis the axis
     * @param fromIndex the from index
     * @param toIndex the to index
     * @param count the count
     *
     * @return {@code true} if moving items will be invalidate any formula
     */
    public boolean itemMoveWillInvalidate(
        Matrix sender,
        int axis,
        int fromIndex,
        int toIndex,
        int count)
    {
        return false;
    }

    /**
     * Called when items will be moved.
     *
     * @param sender the matrix
     * @param axis the axis
     * @param fromIndex the from index
     * @param toIndex the to index
     * @param count the count
     */
    public void itemsWillMove(
        Matrix sender,
        int axis,
        int fromIndex,
        int toIndex,
        int count)
    {}

    /**
     * Schedules recalculation for the cells that have been declared invalidated
     * because items have been moved within a category.
     *
     * @param sender The matrix that is undergoing the move.
     * @param axis The axis along which the move is taking place
     * @param from The position previously held by the items being moved
     * @param to The position which the items are moving to
     * @param count The number of items being moved as a group
     */
    public void scheduleRecalcForItemMove(
        Matrix sender,
        int axis,
        int from,
        int to,
        int count)
    {
        // The changed span starts at the lower of the two positions. For example, moving 2 items
        // from 5 to 1 reports start 1 and count 2.
        scheduleRecalcForItemChange(sender.getCategoryAt(axis),
            Math.min(from, to), count);
    }

    /**
     * Schedules recalculation for the cells that have been declared invalidated
     * because items have been added, removed or moved.
     *
     * @param changedCategory The category whose items have changed.
     * @param startIndex The smallest index of the items that have changed.
     * @param count The number of items that have changed.
     */
    protected void scheduleRecalcForItemChange(
        Category changedCategory,
        int startIndex,
        int count)
    {}

    // ---------------------------------------------------------------------
    // Values lists
    // ---------------------------------------------------------------------

    /**
     * Gets the list size.
     *
     * @return the list size
     */
    protected int getListSize()
    {
        // Silent categories count too. Item counts 3 and 4 give 12, and no referenced nodes give
        // 1.
        int size = 1; // Product of the item counts of all referenced nodes.
        for (final CategoryNode element : getReferencedNodes(true)) {
            size *= element.getItemCount();
        }
        return size;
    }

    /**
     * We need to generate an entire block or row or column of values.
     *
     * @return Return an entire block or row or column of values.
     */
    protected ValueList generateList()
    {
        // The list is built once and reused until a category or item change sets `cache` back to
        // null.
        if (cache == null) {
            cache = ValueListFactory.instance().createMultipleValueList(getListSize());

            // Make a range that spans the categories.

            final XRange.Mutable range =
                XRange.cFactory.createMutableArity(table.getArity());
            // Start with every axis fixed at position 0.
            range.setAllRanges(0, 0);

            // Each referenced category spans its first to last item on its own axis. Every other
            // axis stays fixed at 0.
            for (CategoryNode element : getReferencedNodes(true)) {
                range.setRange(
                    table.getAxisOf(element.getCategory()),
                    element.getFirstItem().getItemIndex(),
                    element.getLastItem().getItemIndex());
            }

            // Values are appended in the table's iteration order, so list positions follow that
            // order, not the category order.
            for (final XCoordinate location : range.iterator(table.getIterationOrder())) {
                appendValue(cache, location);
            }
            // The converted list, not the raw one, is what gets cached.
            cache = listForDesiredType(cache);
        }

        return cache;
    } // generateList

    /**
     * Append value.
     *
     * @param values value list to which we want to append a value
     * @param location location used for the value to be created
     */
    protected abstract void appendValue(
        ValueList values,
        XCoordinate location);

    /**
     * Creates a singleton value list.
     *
     * @param value single value
     *
     * @return singleton value list based on <code>value</code>
     */
    protected ValueList createSingletonValueList(
        Value value)
    {
        ValueList list = ValueListFactory.instance().createSingletonValueList(value);

        // A sorted-mapped parameter needs the singleton wrapped as well, so callers get the same
        // list kind as from generateList.
        if (desiredType == FunctionParameterType.cSortedMappedValueList) {
            list = new SortedMappedValueList(list);
        }

        return list;
    }

    /**
     * Calculate the interest vector.
     *
     * @return the interest vector
     */
    protected XCoordinate calculateInterestVector()
    {
        // List-typed use caches everything, and a foreign table disables caching. Otherwise an
        // axis is marked 1 when an explicit category lies on it. For example, arity 3 with a
        // category on axis 1 and a single regular left-hand position along axis 2 gives (0,1,1).
        if (desiredType.isListType()) {
            return sCacheAllMarker;
        }

        if (table != super.context.getMatrix()) {
            return sNoCacheMarker;
        }

        final int end = table.getArity();
        final XCoordinate.Mutable vector =
            XCoordinate.cFactory.createMutable(end);
        vector.setAllDimensions(0);

        // Silent categories are left out, so they do not mark an axis.
        for (CategoryNode element : getReferencedNodes(false)) {
            final int axis = table.getAxisOf(element.getCategory());
            vector.setDimensionValue(axis, 1);
        }

        // Axes along which the left hand side is a single regular
        // position are also marked as of interest.

        for (int ct = 0; ct < end; ct++) {
            if (super.context.getLHSRange().getSizeAlong(ct) == 1) {
                if (super.context.getLHSRange().getReferenceTypeAlong(ct) ==
                    AbstractFormulaRange.ReferenceType.Regular) {
                    vector.setDimensionValue(ct, 1);
                }
            }
        }

        return vector;
    } // calculateInterestVector

    // We redirect calls to FormulaRegenerator stuff to the right
    // method of this object.

    /**
     * Append user formula.
     *
     * @param buffer buffer to which the formula will be appended
     */
    public void appendUserFormula(
        StringBuffer buffer)
    {
        appendUserFormula(buffer, false);
    }

    /**
     * Visit slice.
     *
     * @param visitor the visitor
     * @param slice the slice
     * @param actualBranches the actual branches flag
     */
    public void visitSlice(
        IFormulaVisitor visitor,
        XCoordinate slice,
        boolean actualBranches)
    {
        final ValueList list = evaluateSlice(slice);
        // Only the first value of the slice is passed to the visitor.
        visitor.visitDimensionInfoValue(list.getFirstValue());
    }
} // class DimensionInfoTerm
