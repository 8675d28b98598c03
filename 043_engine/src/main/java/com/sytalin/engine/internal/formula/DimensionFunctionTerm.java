/*
 * Evaluates a dimension function, an ordered list of elements each tied to one category, into one
 * string per cell by joining the non-null parts of the elements with colons. The nested factory
 * builds that list from categories or from names, and the constructor binds every element to the
 * term. While the term is active, each element listens to its category and reports changes back
 * through dirty. That call clears the cached result and marks either a range of items or the whole
 * left-hand range for recalculation. Formula text is rebuilt from the elements, joined by colons
 * after an optional prefix.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.term.QDimensionInfoTerm;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.Item;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.List;
import java.util.Set;

public class DimensionFunctionTerm extends DimensionInfoTerm implements QDimensionInfoTerm.Name
{
    /**
     * Shared factory instance exposed through the public factory interface.
     */
    public static final Factory cFactory = new Factory();
	List<DimensionFunctionElement> elements;
	public static class Factory implements QDimensionInfoTerm.Name.Factory
	{
		/**
		 * Each column becomes a Descriptor element when the descriptor list has a non-null entry
		 * at the same index, and an ItemName element otherwise; silent categories follow at the
		 * end. For example, columns [A, B] with descriptors [null, Code] give item(A) and
		 * descriptor(B, Code).
		 */
		private DimensionFunctionTerm create(Matrix table, List<Category> columns, List<Category> silent, List<String> descriptors, String userPrefix) throws TermException
		{
			List<DimensionFunctionElement> elements = CollectionUtilities.createArrayList(columns.size());
			for (int ct = 0; ct < columns.size(); ct++)
			{
				if (descriptors != null && ct < descriptors.size() && descriptors.get(ct) != null)
					elements.add(new DimensionFunctionElement.Descriptor(table, columns.get(ct), descriptors.get(ct)));
				else
					elements.add(new DimensionFunctionElement.ItemName(table, columns.get(ct)));
			}
			if (silent != null)
				for (Category column : silent)
					elements.add(new DimensionFunctionElement.Silent(table, column));
			return new DimensionFunctionTerm(table, elements, userPrefix);
		}


		/**
		 * A TermException, such as one for an unknown descriptor, is rethrown unchecked here,
		 * while createByNames lets it propagate.
		 */
		public QDimensionInfoTerm create(QMatrix matrix, List<QCategory> columns, List<QCategory> silent, List<String> descriptors)
		{
			List<Category> cols = (List<Category>) ObjectUtilities.cast(columns);
			List<Category> sil = (List<Category>) ObjectUtilities.cast(silent);
			try
			{
				return create((Matrix) matrix, cols, sil, descriptors, null);
			}
			catch (TermException e)
			{
                throw new RuntimeException(e);
			}
		}

		public QDimensionInfoTerm createByNames(QMatrix iTable, List<String> columnNames, List<String> silentNames, List<String> descriptors) throws TermException
		{
			Matrix table = (Matrix) iTable;
			// Column and silent names are resolved against the given matrix before the elements
			// are built.
			return create(table, DimensionInfoTerm.getCategories(columnNames, table), DimensionInfoTerm.getCategories(silentNames, table), descriptors, null);
		}

        /**
         * The shorter overloads pass null for the missing silent or descriptor lists, and create
         * treats null as none.
         */
        public QDimensionInfoTerm create(QMatrix matrix, List<QCategory> columns)
        {
            return create(matrix, columns, null, null);
        }

        public QDimensionInfoTerm create(QMatrix matrix, List<QCategory> columns, List<QCategory> silent)
        {
            return create(matrix, columns, silent, null);
        }

        public QDimensionInfoTerm createByNames(QMatrix matrix, List<String> columnNames) throws TermException
        {
            return createByNames(matrix, columnNames, null, null);
        }

        public QDimensionInfoTerm createByNames(QMatrix matrix, List<String> columnNames, List<String> silentNames) throws TermException
        {
            return createByNames(matrix, columnNames, silentNames, null);
        }
    }

	public DimensionFunctionTerm(Matrix table, List<DimensionFunctionElement> elements, String userPrefix) throws TermException
	{
		// With no table, the first element's matrix is used, so the list must then be non-empty.
		super(table == null ? elements.get(0).getMatrix() : table, userPrefix);
		this.elements = elements;

        // Null until the first element fixes the style; every later element must match it.
        Boolean oldStyle = null;
		for (DimensionFunctionElement element : elements)
        {
            // make sure we don't mix new functions (item([C])) with old functions (C).
            if (oldStyle == null)
                oldStyle = element.isOldStyle();
            else if (!oldStyle.equals(element.isOldStyle()))
                throw new TermException(Messages.getString("DimensionFunctionTerm_OldNewMetaFunctionErrorMessage"));

			// Binding throws if the element belongs to another matrix.
			element.setTerm(this);
        }
    }

	public void appendUserFormula(StringBuffer buffer, boolean relativeTo)
    {
        if (userPrefix != null)
            buffer.append(userPrefix);
        appendUserFormulaWithoutPrefix(buffer, relativeTo);
    }

    /**
     * With includeSilent false, Silent elements and their legacy subclass are left out; repeated
     * categories collapse into one entry of the set.
     */
    public Set<Category> getReferencedNodes(boolean includeSilent)
    {
        Set<Category> nodes = CollectionUtilities.createHashSet();
        for (DimensionFunctionElement element : elements)
        {
            if (includeSilent || !(element instanceof DimensionFunctionElement.Silent))
                nodes.add(element.getCategory());
        }
        return nodes;
    }

    /**
     * True if any element, silent ones included, uses the category.
     */
    protected boolean refersToCategory(Category category)
	{
        for (DimensionFunctionElement element : elements)
        {
            if (ObjectUtilities.equals(category, element.getCategory()))
                return true;
        }
        return false;
    }

	protected void appendUserFormulaWithoutPrefix(StringBuffer buffer, boolean relativeTo)
	{
		// Because && binds tighter than ||, relativeTo adds this term-level prefix for both
		// styles, while the other-matrix test applies only to legacy elements.
		if (elements.get(0).isOldStyle() && (getContext() != null && table != getContext().getMatrix()) || relativeTo)   // old formulas carry the table name when used from another matrix
		{
			buffer.append(table.getQuotedName());
			buffer.append("::"); //$NON-NLS-1$
		}
        // Elements are separated by colons, for example item([A]):silent([B]).
        for (int ct = 0; ct < elements.size(); ct++)
        {
            if (ct > 0)
                buffer.append(':');
            elements.get(ct).appendUserFormula(buffer, relativeTo);
        }
    }

    /**
     * Each element reads its own axis of the term's matrix from the location, and null parts are
     * skipped; item name North, descriptor value N1 and a silent part give North:N1.
     */
    protected void appendValue(ValueList results, XCoordinate location)
    {
        StringBuffer buffer = new StringBuffer();
        for (DimensionFunctionElement element : elements)
        {
            int offset = location.getDimensionValue(table.getAxisOf(element.getCategory()));
            String part = element.getValue(offset);
            if (part != null)
            {
                if (buffer.length() > 0)
                    buffer.append(':');
                buffer.append(part);
            }
        }
        results.addValue(ValueFactory.instance().createStringValue(buffer.toString()));
	}

	public ValueList evaluateSlice(XCoordinate slice)
	{
        // The single-value path reads offsets from the formula's matrix, which can differ from the
        // term's matrix.
        QInternalMatrix formulaTable = context.getMatrix();

        // Optimize for singleton case
        if (desiredType == FunctionParameterType.cValue)
        {
            StringBuffer buffer = new StringBuffer();
            for (DimensionFunctionElement element : elements)
            {
                String part;
                int axis = formulaTable.getAxisOf(element.getCategory());
                // A category that is not an axis of the formula's matrix has no coordinate in the
                // slice, so its first item, at offset 0, is used.
                if (axis >= 0)
                    part = element.getValue(slice.getDimensionValue(axis));
                else
                    part = element.getValue(0);
                if (part != null)
                {
                    if (buffer.length() > 0)
                        buffer.append(':');
                    buffer.append(part);
                }
            }
            return createSingletonValueList(ValueFactory.instance().createStringValue(buffer.toString()));
        }

        // Other parameter types build the full list through generateList.
        return generateList();
    }

    /**
     * Listeners are registered only after the superclass activation succeeds, and deactivate
     * removes them before the superclass runs, so category events reach the term only while it is
     * active.
     */
    void activate() throws TermException
	{
		super.activate();
        for (DimensionFunctionElement element : elements)
            element.listen();

	}

	void deactivate(ExpressionContext newContext)
	{
        for (DimensionFunctionElement element : elements)
            element.unlisten();

        super.deactivate(newContext);
	}

	protected void scheduleRecalcForItemChange(Category category, int index, int count)
	{
        super.scheduleRecalcForItemChange(category, index, count);
        // an item change in a referenced category dirties the whole range unless a single value is evaluated
        if (refersToCategory(category) && desiredType != FunctionParameterType.cValue)
            context.getLHSRange().dirtyAll();
	}

	public String getOperator()
    {
        return "@"; //$NON-NLS-1$
    }

	/**
	 * The cache is cleared through a posted NotifyChange. Only items from..to are dirtied when a
	 * single value is wanted and the category is an axis of the formula's matrix; otherwise the
	 * whole left-hand range is dirtied, because a list result or an off-axis category can affect
	 * every cell.
	 */
	public void dirty(final Item from, final Item to)
	{
		new NotifyChange()
			{
				protected void change()
				{
					DimensionFunctionTerm.this.cache = null;
				}
			}.post();
		if (desiredType == FunctionParameterType.cValue && context.getMatrix().getAxisOf(from.getCategory()) != -1)
			context.getLHSRange().dirtyBetween(from, to);
		else
			context.getLHSRange().dirtyAll();
	}

	/**
	 * Forwards to the context so the stored formula string is refreshed.
	 */
	public void stringDidChange()
	{
		context.stringDidChange();
	}

    public Matrix getMatrix()
    {
        return table;
    }
}
