package com.sytalin.engine.internal.formula;

import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.term.QDimensionIndexTerm;
import com.sytalin.engine.api.formula.term.QDimensionInfoTerm;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.CategoryNode;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A reference to the current category's index (number counting items from the
 * first index = {@code 1} to the last index = {@code item count of the category}).
 */
public class DimensionIndexTerm extends DimensionInfoTerm implements QDimensionIndexTerm {
    /** List of explicit categories. */
    List<CategoryNode> categories;

    /** The silent categories. */
    List<CategoryNode> silentCategories;

    /** The instance of QDimensionIndexTerm.Factory. */
    public static final Factory cFactory = new Factory();

    /** Factory object that produces the particular objects given the parameters. */
    public static class Factory implements QDimensionIndexTerm.Factory {
        /**
         * Silent categories default to none; the three-argument overload turns that null into an
         * empty list.
         */
        @Override
        public QDimensionInfoTerm create(
            final QMatrix matrix,
            final List<? extends QNode> categories)
        {
            return create(matrix, categories, null);
        }

        @Override
        public QDimensionInfoTerm create(
            final QMatrix matrix,
            final List<? extends QNode> categories,
            final List<? extends QNode> silentCategories)
        {
            // Unchecked cast: every element must really be a CategoryNode, or later calls on the
            // elements fail with ClassCastException.
            final List<CategoryNode> cats = (List) ObjectUtilities.cast(categories);
            final List<CategoryNode> sCats = (List) ObjectUtilities.cast(silentCategories);

            // The QMatrix must be a Matrix. A null user prefix means no prefix is written in front
            // of the formula.
            return new DimensionIndexTerm((Matrix)matrix, cats, sCats, null);
        }

        @Override
        public QDimensionInfoTerm createByNames(
            final QMatrix matrix,
            final List<String> categoryNames)
        throws TermException
        {
            return createByNames(matrix, categoryNames, null);
        }

        @Override
        public QDimensionInfoTerm createByNames(
            final QMatrix matrix,
            final List<String> categoryNames,
            final List<String> silentCategoryNames)
        throws TermException
        {
            return new DimensionIndexTerm(matrix, categoryNames, silentCategoryNames, null);
        }
    };

    /**
     * Instantiate a DimensionIndexTerm for a matrix, given a list of category names.
     *
     * @param matrix the matrix for which this term is created
     * @param categoryNames a list of strings, the names of categories
     * @param silentCategoryNames strings representing the names of categories
     * @param userPrefix the user prefix of the term
     *
     * @exception TermException if no category exists for one or more names
     */
    public DimensionIndexTerm(
        final QMatrix matrix,
        final List<String> categoryNames,
        final List<String> silentCategoryNames,
        final String userPrefix)
    throws TermException
    {
        // Names are resolved against the same matrix. A null silent-name list gives a null node
        // list, which the other constructor turns into an empty list. The explicit list must not
        // be null, because getReferencedNodes copies it into a HashSet.
        this((Matrix)matrix, getCategoryNodes(categoryNames, (Matrix)matrix),
            getCategoryNodes(silentCategoryNames, (Matrix)matrix), userPrefix);
    } // DimensionIndexTerm(List)

    /**
     * Constructor: create a DimensionIndexTerm from a table and a list of categories
     *
     * @param table the table to which this term refers
     * @param categories a list of categories representing the hierarchy
     * @param silentCats list of silent categories or <code>null</code>
     * @param userPrefix the user prefix of the term
     */
    public DimensionIndexTerm(final Matrix table,
                              final List<CategoryNode> categories,
                              final List<CategoryNode> silentCats,
                              final String userPrefix) {
        super(table, userPrefix);
        this.categories = categories;
        if (silentCats == null) {
            silentCategories = Collections.emptyList();
        } else {
            silentCategories = silentCats;
        }
    } // ctor

    @Override
    public Set<CategoryNode> getReferencedNodes(boolean includeSilent) {
        // A set drops duplicates and order, so callers must not rely on the position of a category
        // here.
        final Set<CategoryNode> allCategories = new HashSet<CategoryNode>(categories);
        if (includeSilent) {
            allCategories.addAll(silentCategories);
        }
        return allCategories;
    }

    @Override
    protected void appendUserFormulaWithoutPrefix(StringBuffer buffer, boolean forceTables) {
        super.appendUserFormulaWithoutPrefix(buffer, forceTables);

        // Produces e.g. "Cat1:Cat2:(Silent)", with explicit names joined by ':'. Every silent name
        // adds ":(" even when there are no explicit names.
        for (int ct = 0; ct < categories.size(); ct++) {
            if (ct > 0) {
                buffer.append(':');
            }
            final String name = categories.get(ct).getMinimalName(true);
            buffer.append(name);
        }

        // Helper function that appends separator, parens and name
        // for a silent category.
        class AppendSilent {
            void append(StringBuffer buffer, CategoryNode category) {
                buffer.append(":(");
                buffer.append(category.getMinimalName(true));
                buffer.append(")");
            } // append
        }

        final AppendSilent as = new AppendSilent();
        for (CategoryNode element : silentCategories) {
            as.append(buffer, element);
        }
    } // appendUserFormulaWithoutPrefix

    @Override
    protected boolean refersToCategory(final Category category) {
        if (categories.contains(category) || silentCategories.contains(category)) {
            return true;
        }
        return false;
    }

    /**
     * Gets the value.
     *
     * @param matrix the matrix
     * @param location the location
     *
     * @return the value
     */
    private Value getValue(
        final Matrix matrix,
        final XCoordinate location)
    {
        // Mixed-radix offset with the first category most significant. For example, with item
        // counts 3 and 4 and relative positions 2 and 1: ((0*3)+2)*4+1 = 9, so the result is 10. A
        // category with no axis in the matrix still scales the offset but adds no position.
        int offset = 0;

        for (final CategoryNode element : categories) {
            offset *= element.getItemCount();
            final int axis = matrix.getAxisOf(element.getCategory());
            if (axis >= 0) {
                final int start = element.getFirstItem().getItemIndex();
                final int loc = location.getDimensionValue(axis);
                // A location outside the category's item range yields an error value, not a
                // number.
                if (loc < start || loc > element.getLastItem().getItemIndex()) {
                    return ValueFactory.instance().createErrorValue("#BOUNDS");
                }

                offset += loc - start;
            }
        }

        // Converts the 0-based offset to the 1-based index. No categories gives 1.
        offset++;

        return ValueFactory.instance().createNumberValue(offset);
    }

    @Override
    protected void appendValue(ValueList values, XCoordinate location) {
        values.addValue(getValue(table, location));
    }

    @Override
    public ValueList evaluateSlice(XCoordinate slice) {
        if (desiredType == FunctionParameterType.cValue) {
            // A single-value request reads axes of the context's matrix. List generation reads
            // `table`.
            return createSingletonValueList(getValue(super.context.getMatrix(), slice));
        } else {
            return generateList();
        }
    }

    // The index term only changes when the items of a referenced category change.

    @Override
    protected void scheduleRecalcForItemChange(final Category category, int offset, int count) {
        // Index values shift for every cell once any item of a referenced category is added,
        // removed or moved. The whole cache is dropped and the whole left-hand range is dirtied.
        super.scheduleRecalcForItemChange(category, offset, count);
        if (refersToCategory(category)) {
            cache = null;
            super.context.getLHSRange().dirtyAll();
        }
    }

    @Override
    public String getOperator() {
        return "#";
    }
} // class DimensionIndexTerm
