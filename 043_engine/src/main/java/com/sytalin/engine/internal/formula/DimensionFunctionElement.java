/*
 * Turns one category of a matrix into a text part for each item of that category, and writes the
 * matching piece of formula text. A term owns a list of these elements: it calls setTerm on each,
 * calls getValue with an item offset when evaluating, and calls appendUserFormula when rebuilding
 * the formula string. Each element is also a category listener. Once listen has registered it,
 * edits to names, groups or descriptors in its category become dirty ranges on the owning term, so
 * the term must be set before any event arrives. Nested subclasses supply item names, level paths,
 * descriptor values, minimal names or a silent part, some with legacy-syntax variants.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.QuotingStyle;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.CategoryNode;
import com.sytalin.engine.internal.category.Item;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;

import java.util.ArrayList;
import java.util.List;

public abstract class DimensionFunctionElement extends QCategory.ListenerAdapter
{
	/**
	 * Owning term, assigned by setTerm; dirty and stringDidChange forward to it, so it stays null
	 * until the term's constructor has bound this element.
	 */
	protected DimensionFunctionTerm		term;
	protected final Matrix				matrix;
    protected final Category            category;

	protected DimensionFunctionElement(Matrix matrix, Category category)
    {
        this.matrix = matrix;
		this.category = category;
    }
	
	public Category getCategory()
	{
		return category;
	}
	
	/**
	 * Legacy-syntax subclasses return true; the term rejects a list that mixes legacy and current
	 * elements.
	 */
	boolean isOldStyle()
	{
		return false;
	}

    /**
     * Returns the text this element contributes for the item at the given offset of its category,
     * or null to contribute nothing to the joined value.
     */
    public abstract String getValue(int offset);

    /**
     * The term is stored before the matrix check; the check throws when the term works on a
     * different matrix than the one this element was built for.
     */
    void setTerm(DimensionFunctionTerm term) throws TermException
	{
		this.term = term;
		if (matrix != term.getMatrix())
			throw new TermException(Messages.getString("DimensionFunctionElement_SameMatrixErrorMessage")); //$NON-NLS-1$;
	}

	/**
	 * Covers every item of the category, from its first item to its last.
	 */
	protected void dirtyAll()
    {
        dirty(category.getFirstItem(), category.getLastItem());
    }

    protected void dirty(Item from, Item to)
    {
        term.dirty(from, to);
    }

    protected void stringDidChange()
    {
        term.stringDidChange();
    }

    /**
     * The base form writes only the category reference; subclasses wrap it in their function name.
     */
    public void appendUserFormula(StringBuffer buffer, boolean relativeTo)
    {
        appendCategoryReference(buffer, relativeTo);
    }

    protected void appendCategoryReference(StringBuffer buffer, boolean relativeTo)
    {
        // Prefix the table name when the context is on another matrix or when it is requested
        if (term.getContext() != null && matrix != (term.getContext().getMatrix()) || relativeTo)
        {
            // Because && binds tighter than ||, relativeTo alone is enough to add the prefix,
            // while the other-matrix test applies only when a context exists; the result reads
            // Matrix::Category with quoted names.
            buffer.append(matrix.getQuotedName());
            buffer.append("::"); //$NON-NLS-1$
        }
        buffer.append(category.getQuotedName());
	}

	public static class ItemName extends DimensionFunctionElement
	{
        public ItemName(Matrix matrix, Category category)
        {
            super(matrix, category);
        }

        /**
         * Looks up the item at the offset and returns its plain name.
         */
        public String getValue(int offset)
        {
            return category.getItemAt(offset).getName();
        }

        public void appendUserFormula(StringBuffer buffer, boolean relativeTo)
        {
            buffer.append("item("); //$NON-NLS-1$
            super.appendUserFormula(buffer, relativeTo);
            buffer.append(")"); /// $NON-NLS-1$
        }

        /**
         * Only a renamed item of this category changes the output, so just that one item is
         * dirtied and group renames are ignored; the superclass handler still runs for every
         * event.
         */
        public void categoryNodeDidRename(QCategory sender, QNode iNode, String oldName, String newName)
		{
			CategoryNode node = (CategoryNode) iNode;
			if (node instanceof Item && node.getCategory() == category)
				dirty((Item) node, (Item) node);
			super.categoryNodeDidRename(sender, node, oldName, newName);
		}
    }

    public static class ItemNameOLD extends ItemName
    {
        public ItemNameOLD(Matrix matrix, Category column)
        {
            super(matrix, column);
        }

        /**
         * Legacy form writes only the quoted category name, with no item( ) wrapper and no matrix
         * prefix, because the term adds the prefix itself for legacy elements.
         */
        public void appendUserFormula(StringBuffer buffer, boolean relativeTo)
        {
            buffer.append(category.getQuotedName());
        }
        boolean isOldStyle()
        {
            return true;
        }
    }

	public static class Level extends DimensionFunctionElement
	{
		/**
		 * Level bounds: non-negative values count down from the topmost ancestor at level 0, and
		 * negative values count back from the item itself at -1.
		 */
		final int from;
		final int to;

        public Level(Matrix matrix, Category category, int from, int to)
        {
            super(matrix, category);
            this.from = from;
            this.to = to;
        }

        public String getValue(int offset)
        {
            CategoryNode item = category.getItemAt(offset);
            List<CategoryNode> ancestors = new ArrayList<CategoryNode>();
            // Walks up the parents and inserts each one at the front, so index 0 is the node
            // without a parent and the last index is the item.
            while (item != null)
            {
                ancestors.add(0, item);
                item = item.getParent();
            }
            // For an item two levels under a parentless node, ancestors is [top, group, item] and
            // size is 3; from 1, to -1 gives lastLevel 2 and firstLevel 1, so the result is
            // group.item, and from -1, to -1 gives only item.
            int lastLevel = to < 0 ? ancestors.size() + to : Math.min(to, ancestors.size() - 1);
            // A negative from is clamped to 1, so the topmost ancestor appears only when from is
            // 0.
            int firstLevel = from < 0 ? Math.max(ancestors.size() + from, 1) : from;
            // An empty or out-of-range window yields null, which the term skips when it joins the
            // parts.
            if (firstLevel > lastLevel || firstLevel >= ancestors.size() || lastLevel < 0)
                return null;

            List subList = ancestors.subList(firstLevel, lastLevel + 1);
            List<String> names = CollectionUtilities.convertToList(subList, new Converter<CategoryNode, String>()
            {
                public String convert(CategoryNode element)
                {
                    return element.getName();
                }
            });
            String name = StringUtilities.join(names, "."); //$NON-NLS-1$
            return name;
        }

        public void appendUserFormula(StringBuffer buffer, boolean relativeTo)
        {
            buffer.append("level("); //$NON-NLS-1$
            super.appendUserFormula(buffer, relativeTo);
            buffer.append(", "); //$NON-NLS-1$
            // The default window 1..-1 is written as *; when from equals to, one number is
            // written, as in level(C, 2); otherwise both numbers are written, as in level(C, 1,
            // 3).
            if (from == 1 && to == -1)
                buffer.append("*"); //$NON-NLS-1$
            else
            {
                buffer.append(from);
                if (from != to)
                {
                    buffer.append(", "); //$NON-NLS-1$
                    buffer.append(to);
                }
            }
            buffer.append(")"); //$NON-NLS-1$
        }

		/**
		 * Renaming any node of this category, whether a group or an item, can change the path of
		 * every item beneath it, so the node's whole item range is dirtied.
		 */
		public void categoryNodeDidRename(QCategory sender, QNode iNode, String oldName, String newName)
		{
			dirtyFor(iNode);
			super.categoryNodeDidRename(sender, iNode, oldName, newName);
		}

        /**
         * Nodes of other categories are ignored; for a node in this category the range runs from
         * its first item to its last.
         */
        private void dirtyFor(QNode iNode)
        {
            CategoryNode node = (CategoryNode) iNode;
            if (node.getCategory() == category)
            dirty(node.getFirstItem(), node.getLastItem());
        }

        public void categoryGroupDidAdd(QCategory sender, QGroup group)
        {
            dirtyFor(group);
            super.categoryGroupDidAdd(sender, group);
        }

        public void categoryGroupDidRemove(QCategory sender, List<? extends QNode> groups)
        {
            // The parent of the first removed group stands for the whole batch and its item range
            // is dirtied, so the list must not be empty.
            dirtyFor(groups.get(0).getParent());
            super.categoryGroupDidRemove(sender, groups);
        }
    }

	/**
	 * Contributes no value, because getValue returns null and the term skips null parts, yet it
	 * still writes silent(C) into the formula and can still be reported as a referenced category.
	 */
	public static class Silent extends DimensionFunctionElement
	{
        public Silent(Matrix matrix, Category category)
        {
            super(matrix, category);
        }

        public void appendUserFormula(StringBuffer buffer, boolean relativeTo)
        {
            buffer.append("silent("); //$NON-NLS-1$
            super.appendUserFormula(buffer, relativeTo);
            buffer.append(")"); /// $NON-NLS-1$
        }

        public String getValue(int offset)
        {
            return null;
        }
    }

    public static class SilentOLD extends Silent
    {
        public SilentOLD(Matrix matrix, Category category)
        {
            super(matrix, category);
        }

        /**
         * Legacy form writes the quoted category name in plain parentheses.
         */
        public void appendUserFormula(StringBuffer buffer, boolean relativeTo)
        {
            buffer.append("("); //$NON-NLS-1$
            buffer.append(category.getQuotedName());
            buffer.append(")"); //$NON-NLS-1$
        }
        boolean isOldStyle()
        {
            return true;
        }
    }

	public static class Descriptor extends DimensionFunctionElement
	{
		String descriptor; // the descriptor's token.  It's canonical case.

		/**
		 * The token is stored in the category's canonical case so that later matches against
		 * descriptor names from events can use plain equality; an unknown descriptor makes
		 * getCanonicalCase return null, and the constructor throws with the given token appended
		 * to the message.
		 */
		public Descriptor(Matrix matrix, Category category, String descriptor) throws TermException
        {
            super(matrix, category);
            this.descriptor = category.getCanonicalCase(descriptor);
			if (this.descriptor == null)
				throw new TermException(Messages.getString("DimensionFunctionElement_NoDescriptorErrorMessage")+descriptor); //$NON-NLS-1$;
		}
		
		public void appendUserFormula(StringBuffer buffer, boolean relativeTo)
		{
            buffer.append("descriptor("); //$NON-NLS-1$
            appendCategoryReference(buffer, relativeTo);
            buffer.append(", "); //$NON-NLS-1$
			buffer.append(descriptor);
			buffer.append(")"); //$NON-NLS-1$
		}

        /**
         * Returns the item's value for the stored descriptor.
         */
        public String getValue(int offset)
        {
            Item item = category.getItemAt(offset);
            return item.getDescriptorValue(descriptor);
        }

		/**
		 * Adding or removing this descriptor can change every item's value, so the whole category
		 * is dirtied; removal is handled before it takes place.
		 */
		public void categoryItemDescriptorDidAdd(QCategory sender, String descriptorName)
		{
			if ((category == sender) && ObjectUtilities.equals(descriptorName, descriptor))
				dirtyAll();
			super.categoryItemDescriptorDidAdd(sender, descriptorName);
		}

		public void categoryItemDescriptorWillRemove(QCategory sender, String descriptorName)
		{
			if ((category == sender) && ObjectUtilities.equals(descriptorName, descriptor))
				dirtyAll();
			super.categoryItemDescriptorWillRemove(sender, descriptorName);
		}

		/**
		 * On a rename of this descriptor, all values are dirtied, the stored token is replaced
		 * through a posted ValueChange instead of a direct assignment, and stringDidChange tells
		 * the term that the formula text now differs.
		 */
		public void categoryItemDescriptorDidRename(QCategory sender, final String from, final String to)
		{
			if ((sender == category) && from.equals(descriptor))
			{
				dirtyAll();
				new ValueChange<String>(descriptor, to)
					{
						protected void set(String newValue)
						{
							descriptor = newValue;
						}
					}.post();
				stringDidChange();
			}
			super.categoryItemDescriptorDidRename(sender, from, to);
		}

		/**
		 * A value change on a single item dirties only that item.
		 */
		public void categoryItemDescriptorValueDidChange(QCategory sender, QItem iItem, String descriptorName, String oldValue, String newValue)
		{
			Item item = (Item) iItem; // narrow
			if ((item.getCategory() == category) && descriptorName.equals(descriptor))
				dirty(item, item);
			super.categoryItemDescriptorValueDidChange(sender, item, descriptorName, oldValue, newValue);
		}
	}

    public static class DescriptorOLD extends Descriptor
    {
        public DescriptorOLD(Matrix matrix, Category category, String descriptor) throws TermException
        {
            super(matrix, category, descriptor);
        }

        /**
         * Legacy form writes Category{descriptor}, for example Region{Code}.
         */
        public void appendUserFormula(StringBuffer buffer, boolean relativeTo)
        {
            buffer.append(category.getQuotedName());
            buffer.append("{"); //$NON-NLS-1$
            buffer.append(descriptor);
            buffer.append("}"); //$NON-NLS-1$
        }

        boolean isOldStyle()
        {
            return true;
        }
    }


    /**
     * Produces each item's minimal name with plain quoting and writes id(C) into the formula.
     */
    public static class MinimumName extends DimensionFunctionElement
	{
        public MinimumName(Matrix matrix, Category category)
        {
            super(matrix, category);
        }

        public void appendUserFormula(StringBuffer buffer, boolean relativeTo)
        {
            buffer.append("id("); //$NON-NLS-1$
            super.appendUserFormula(buffer, relativeTo);
            buffer.append(")"); /// $NON-NLS-1$
        }

        public String getValue(int offset)
        {
            return category.getItemAt(offset).getMinimalName(QuotingStyle.Plain);
        }

        /**
         * Only items of this category are dirtied, one at a time, when their minimal name changes.
         */
        public void categoryNodeMinimalNameChanged(QCategory sender, QNode iNode, String oldMinimumName, String newMinimumName)
		{
			CategoryNode node = (CategoryNode) iNode;
			if (node instanceof Item)
			{
				if (node.getCategory() == category)
					dirty((Item) node, (Item) node);
			}
			super.categoryNodeMinimalNameChanged(sender, node, oldMinimumName, newMinimumName);
		}
	}

	/**
	 * Registers with the category so the handlers above fire; the term calls this when it
	 * activates and calls unlisten when it deactivates.
	 */
	public void listen()
    {
        category.addListener(this);
    }

    public void unlisten()
    {
        category.removeListener(this);
    }

    public Matrix getMatrix()
    {
        return matrix;
    }
}
