/*
 * Models one level of a timeline, such as year, quarter, month or other, as a structure advisor
 * for a category. It keeps that category's non-summary items in step with a configured item count
 * and names them with a pluggable label generator. realize builds or takes over the category: add
 * or modify, then rectifyItems and setNames. A listener on the cached category reacts to user
 * renames, moves, adds and removes, and the can* methods veto structural edits unless the parent
 * TimelineConfiguration reports isModifying. modifyInPlace opens that window around a caller's
 * change. Configurations find their neighbours by position in the parent's configuration array,
 * and the two registries let configurations and generators be rebuilt from XML by name.
 */
package com.sytalin.engine.iapi.time;

import com.sytalin.engine.api.ICategoryStructureAdvisor;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.api.permission.SytalinEngineGrants;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.formula.Formula;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.OperationInvalidException;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.audit.AuditRecordBus;
import com.dornelix.general.core.iapi.audit.SilentRecord;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.change.IntValueChange;
import com.dornelix.general.core.iapi.factory.AbstractFactoryRegistry;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLListTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

public abstract class TimeCategoryConfiguration<T extends TimeCategoryConfiguration<T>> extends ICategoryStructureAdvisor.Default
{
	/**
	 * Twelve localized ordinal words, read from the message bundle once when the class loads;
	 * Arrays.asList gives a fixed-size list, so entries can be replaced but not added or removed.
	 */
	public static final List<String> ordinals = Arrays.asList(Messages.getString("TimeCategoryConfiguration_OrdinalFirst"),
        Messages.getString("TimeCategoryConfiguration_OrdinalSecond"),
        Messages.getString("TimeCategoryConfiguration_OridnalThird"),
        Messages.getString("TimeCategoryConfiguration_OrdinalFourth"),
        Messages.getString("TimeCategoryConfiguration_OrdinalFifth"),
        Messages.getString("TimeCategoryConfiguration_OrdinalSixth"),
        Messages.getString("TimeCategoryConfiguration_OrdinalSeventh"),
        Messages.getString("TimeCategoryConfiguration_OrdinalEighth"),
        Messages.getString("TimeCategoryConfiguration_OrdinalNinth"),
        Messages.getString("TimeCategoryConfiguration_OrdinalTenth"),
        Messages.getString("TimeCategoryConfiguration_OrdinalEleventh"),
        Messages.getString("TimeCategoryConfiguration_OrdinalTwelfth"));

    /**
     * Four localized numeric suffixes. With ListBasedLabelGenerator's index folding, a four-entry
     * list maps index 0, 1 and 2 to the first three entries and every index from 3 to 19 to the
     * last one.
     */
    public static final List<String> numericOrdinalEndings = Arrays.asList(Messages.getString("TimeCategoryConfiguration_OrdinalEnding_st"),
        Messages.getString("TimeCategoryConfiguration_OrdinalEnding_nd"),
        Messages.getString("TimeCategoryConfiguration_OrdinalEnding_rd"),
        Messages.getString("TimeCategoryConfiguration_OrdinalEnding_th"));

    /**
     * Maps XML type names to factories for the four concrete configurations; getProducedType needs
     * castClass because a class literal cannot carry the wildcard type argument.
     */
    public static final IFactoryRegistry<TimeCategoryConfiguration<?>> cRegistry = new AbstractFactoryRegistry<TimeCategoryConfiguration<?>>()
	{
		@Override
		protected void prime()
		{
			register("year", GenericFactory.create(YearCategoryConfiguration.class)); //$NON-NLS-1$
			register("quarter", GenericFactory.create(QuarterCategoryConfiguration.class)); //$NON-NLS-1$
			register("month", GenericFactory.create(MonthCategoryConfiguration.class)); //$NON-NLS-1$
			register("other", GenericFactory.create(OtherCategoryConfiguration.class)); //$NON-NLS-1$
		}

		@Override
		public Class<TimeCategoryConfiguration<?>> getProducedType()
		{
			return ObjectUtilities.castClass(TimeCategoryConfiguration.class);
		}
	};

	/**
	 * @param cat The time category to query
	 * @return The number of true time units, not counting summary items
	 */
	public static int getNonSummaryItemCount(QInternalCategory cat)
	{
		// Example: 13 items of which one is a summary item gives 12.
		return cat.getItemCount() - (int)cat.getItems().stream().filter(QNode::isSummaryItem).count();
	}

	/**
	 * Turns a zero-based position among the time items into a name for a given configuration;
	 * being IXMLable lets a generator be saved and restored through cRegistry by its registered
	 * name.
	 */
	public interface LabelGenerator<T extends TimeCategoryConfiguration<T>> extends IXMLable
	{
		/**
		 * Registry used by the label-generator and delegate XML tags to recreate generators by
		 * name.
		 */
		public IFactoryRegistry<LabelGenerator<?>> cRegistry = new AbstractFactoryRegistry<LabelGenerator<?>>()
        {
            @Override
            protected void prime()
            {
                register("simple", GenericFactory.create(SimpleLabelGenerator.simpleLabelGeneratorClass)); //$NON-NLS-1$
                register("identity", GenericFactory.create(IdentityLabelGenerator.identityLabelGeneratorClass)); //$NON-NLS-1$
                register("list", GenericFactory.create(ListBasedLabelGenerator.listBasedLabelGeneratorClass)); //$NON-NLS-1$
                register("months", GenericFactory.create(MonthCategoryConfiguration.NamedMonthLabelGenerator.class)); //$NON-NLS-1$
                register("ranged-year", GenericFactory.create(YearCategoryConfiguration.RangedYearLabelGenerator.class)); //$NON-NLS-1$
                register("fiscal-year", GenericFactory.create(YearCategoryConfiguration.FiscalYearLabelGenerator.class)); //$NON-NLS-1$
                register("other", GenericFactory.create(OtherCategoryConfiguration.OtherCategoryLabelGenerator.class)); //$NON-NLS-1$
                register("zero-indexed", GenericFactory.create(ZeroIndexedLabelGenerator.zeroIndexedLabelGeneratorClass)); //$NON-NLS-1$
            }

            @Override
            public Class<LabelGenerator<?>> getProducedType()
            {
                return ObjectUtilities.castClass(LabelGenerator.class);
            }

        };
		/**
		 * index is zero-based among non-summary items; ZeroIndexedLabelGenerator passes -1 for the
		 * first item.
		 */
		public String getLabel(int index, T config);
		public boolean isLegalGeneratorForConfiguration(T config);
		/**
		 * Returns true when the category's existing item names are exactly what this generator
		 * would produce, so it can be adopted during conversion.
		 */
		public boolean validateForConversion(QInternalCategory newCategory, T config);
	}

    /**
     * Compares label i with the item at position i for each i below the non-summary count; the
     * first mismatch returns false, and a category with no non-summary items returns true.
     */
    public static <T extends TimeCategoryConfiguration<T>> boolean defaultValidateForConversion(LabelGenerator<T> gen, QInternalCategory category, T configuration)
    {
        int count = getNonSummaryItemCount(category);

        for (int i = 0; i < count; i++)
        {
            if (!gen.getLabel(i, configuration).equals(category.getItemAt(i).getName()))
                return false;
        }

        return true;
    }

	/**
	 * Formats the one-based index with a MessageFormat pattern, for example format "Q{0}" and
	 * index 2 give "Q3"; format stays null after the no-arg constructor until set from XML.
	 */
	public static class SimpleLabelGenerator<T extends TimeCategoryConfiguration<T>> implements LabelGenerator<T>
	{
        public static final Class<SimpleLabelGenerator<?>> simpleLabelGeneratorClass = ObjectUtilities.castClass(SimpleLabelGenerator.class);

        protected String format;

		public SimpleLabelGenerator()
		{}

		public SimpleLabelGenerator(String format)
		{
			this.format = format;
		}

		@Override
		public String getLabel(int index, T config)
		{
			// The index is passed as a number, so MessageFormat applies locale grouping: index 999
			// gives "1,000" under an English locale.
			return MessageFormat.format(format, index + 1);
		}

		@Override
		public boolean isLegalGeneratorForConfiguration(T config)
		{
			return true;
		}

        @Override
        public boolean validateForConversion(QInternalCategory category, T config)
        {
            return defaultValidateForConversion(this, category, config);
        }

		/**
		 * Hash and equality depend only on format, so two generators with the same pattern are
		 * interchangeable.
		 */
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + (format == null ? 0 : format.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Exact class comparison keeps a subclass instance from ever equalling a plain
			// SimpleLabelGenerator with the same format.
			if (getClass() != obj.getClass())
				return false;
            SimpleLabelGenerator<T> other = ObjectUtilities.cast(obj);
			if (format == null)
			{
				if (other.format != null)
					return false;
			}
			else if (!format.equals(other.format))
				return false;
			return true;
		}

        /**
         * Tags are matched by identity in the getter and setter, so callers must pass this same
         * constant.
         */
        private static final XMLTag sFormatTag = new XMLStringTag("format"); //$NON-NLS-1$

		@Override
        public List<XMLTag> getXMLTags()
        {
            // A new mutable list each call, so subclasses can append their own tags to the result.
            List<XMLTag> list = new ArrayList<XMLTag>();
            list.add(sFormatTag);
            return list;
        }

		@Override
        public Object getXMLTagValue(XMLTag tag) throws InvalidTagException
        {
            if (tag == sFormatTag)
                return format;
            
            throw new InvalidTagException(this, tag);
        }

		@Override
        public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException
        {
            if (tag == sFormatTag)
                format = (String)value;
            else
            	throw new InvalidTagException(this, tag);
        }
	}

	/**
	 * Pattern "{0}" yields the bare one-based number: index 0 gives "1".
	 */
	public static class IdentityLabelGenerator<T extends TimeCategoryConfiguration<T>> extends SimpleLabelGenerator<T>
	{
        public static final Class<IdentityLabelGenerator<?>> identityLabelGeneratorClass = ObjectUtilities.castClass(IdentityLabelGenerator.class);

		public IdentityLabelGenerator()
		{
			super("{0}"); //$NON-NLS-1$
		}
	}

	/**
	 * Formats with two arguments, {0} being the one-based index and {1} an entry chosen from list;
	 * with no list it falls back to the plain format.
	 */
	public static class ListBasedLabelGenerator<T extends TimeCategoryConfiguration<T>> extends SimpleLabelGenerator<T>
	{
        public static final Class<ListBasedLabelGenerator<?>> listBasedLabelGeneratorClass = ObjectUtilities.castClass(ListBasedLabelGenerator.class);

        protected List<String> list;

		public ListBasedLabelGenerator()
		{}

		public ListBasedLabelGenerator(List<String> list, String format)
		{
			super(format);
			this.list = list;
		}

		@Override
		public String getLabel(int index, T config)
		{
			if (list == null)
				return super.getLabel(index, config);

            // Indexes from 20 up that fall past the list fold to their last digit, then anything
            // still past the end clamps to the last entry. Four-entry example: index 20 gives
            // entry 0, 21 gives entry 1, 10 gives entry 3.
            int listIndex = index;
			if (listIndex > 19 && listIndex >= list.size())
				listIndex %= 10;

            if (listIndex >= list.size())
				listIndex = list.size() - 1;

			// An empty list makes listIndex -1 here and list.get fails.
			return MessageFormat.format(format, index + 1, list.get(listIndex));
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			// Builds on the parent hash so format and list both contribute.
			int result = super.hashCode();
			result = prime * result + (list == null ? 0 : list.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			// super.equals already rejects null, other classes and a different format.
			if (!super.equals(obj))
				return false;
			if (getClass() != obj.getClass())
				return false;
            ListBasedLabelGenerator<?> other = ObjectUtilities.cast(obj);
			if (list == null)
			{
				if (other.list != null)
					return false;
			}
			else if (!list.equals(other.list))
				return false;
			return true;
		}

        private static final XMLTag sListTag = new XMLListTag("list", String.class); //$NON-NLS-1$

		@Override
        public List<XMLTag> getXMLTags()
        {
            // Extends the parent's fresh list with the list tag, so the format tag is kept.
            List<XMLTag> list = super.getXMLTags();
            list.add(sListTag);
            return list;
        }

		@Override
        public Object getXMLTagValue(XMLTag tag) throws InvalidTagException
        {
            if (tag == sListTag)
                return list;

            return super.getXMLTagValue(tag);
        }

		@Override
        public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException
        {
            // Unchecked cast: the XML list tag was declared with String elements.
            if (tag == sListTag)
                list = (List<String>)ObjectUtilities.cast(value);
            else
            	super.setXMLTagValue(tag, value);
        }
	}

	/**
	 * Shifts every index down by one before delegating, so numbering starts at zero: wrapping
	 * IdentityLabelGenerator, index 0 gives "0" and index 1 gives "1".
	 */
	public static class ZeroIndexedLabelGenerator<T extends TimeCategoryConfiguration<T>> implements LabelGenerator<T>
	{
        public static final Class<ZeroIndexedLabelGenerator<?>> zeroIndexedLabelGeneratorClass = ObjectUtilities.castClass(ZeroIndexedLabelGenerator.class);

        protected LabelGenerator<T> delegate;

		public ZeroIndexedLabelGenerator()
        {}

		public ZeroIndexedLabelGenerator(LabelGenerator<T> delegate)
		{
			this.delegate = delegate;
		}

		public LabelGenerator<T> getDelegate()
		{
			return delegate;
		}

		@Override
		public String getLabel(int index, T config)
		{
			return delegate.getLabel(index - 1, config);
		}

		@Override
		public boolean isLegalGeneratorForConfiguration(T config)
		{
			// Only offered for unconstrained levels, whose item count is not derived from an
			// included level above them.
			return delegate.isLegalGeneratorForConfiguration(config) && !config.isConstrained();
		}

        @Override
        public boolean validateForConversion(QInternalCategory newCategory, T config)
        {
            // Uses the shared check with this wrapper, so the shifted labels are what get
            // compared.
            return defaultValidateForConversion(this, newCategory, config);
        }

		@Override
		public int hashCode()
		{
			// Adding 17 keeps the hash apart from the delegate's own; a null delegate throws here
			// and in equals.
			return delegate.hashCode() + 17;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
            ZeroIndexedLabelGenerator<T> other = ObjectUtilities.cast(obj);
			return delegate.equals(other.delegate);
		}

        /**
         * The nested generator is written and read through LabelGenerator.cRegistry, so any
         * registered generator type can be wrapped.
         */
        private static final XMLTag sDelegateTag = XMLObjectTag.createObjectTag("delegate", LabelGenerator.cRegistry); //$NON-NLS-1$

		@Override
        public List<XMLTag> getXMLTags()
        {
            List<XMLTag> list = new ArrayList<XMLTag>();
            list.add(sDelegateTag);
            return list;
        }

		@Override
        public Object getXMLTagValue(XMLTag tag) throws InvalidTagException
        {
            if (tag == sDelegateTag)
                return delegate;
            
            throw new InvalidTagException(this, tag);
        }

		@Override
        public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException
        {
            if (tag == sDelegateTag)
                delegate = ObjectUtilities.cast(value);
            else
            	throw new InvalidTagException(this, tag);
        }
	}

	/**
	 * Puts the plain generator before its zero-indexed form, so resetLabelGenerator and
	 * validateForConversion, which take the first match, prefer one-based numbering.
	 */
	protected static <T extends TimeCategoryConfiguration<T>> void addWithZeroOption(List<LabelGenerator<T>> options, LabelGenerator<T> generator)
	{
		options.add(generator);
		options.add(new ZeroIndexedLabelGenerator<T>(generator));
	}

	/**
	 * Whether this level appears in the timeline; when false, realize removes any category it had.
	 */
	private boolean included = false;
	private LabelGenerator<T> labelGenerator;
	private TimelineConfiguration parent;

	/**
	 * The category this configuration currently advises; replace it only through setCategory,
	 * which moves the listener and advisor link with it.
	 */
	protected QInternalCategory categoryCache;
	private QCategory.Listener categoryListener;

	/**
	 * Used only while unconstrained; a constrained level derives its count from its parent
	 * configuration.
	 */
	protected int numberOfItems = 10;

	/**
	 * Leaves parent and labelGenerator null; the XML setters or the other constructor fill them.
	 */
	public TimeCategoryConfiguration()
    {
	    createCategoryListener();
    }

	/**
	 * getLabelGeneratorOptions runs from the superclass constructor, before the subclass
	 * constructor body and before parent is set, so it must not rely on either.
	 */
	protected TimeCategoryConfiguration(TimelineConfiguration parent)
    {
        this();
	    labelGenerator = getLabelGeneratorOptions().get(0);
	    this.parent = parent;
    }

    /**
     * The listener is an inner instance bound to this configuration, which is why clone builds a
     * fresh one.
     */
    protected void createCategoryListener()
    {
        categoryListener = new QCategory.ListenerAdapter()
		{
			@Override
            public void categoryNodeDidRename(QCategory sender, QNode node, String oldName, String newName)
            {
                // Outside a modification window, renaming a time item makes the existing names
                // decide the generator again; summary renames are ignored.
                if (!parent.isModifying() && !node.isSummaryItem())
        			resetLabelGenerator();
            }

			@Override
			public void categoryNodesDidMove(QCategory category, QParentNode fromParent, int fromIndex, QParentNode toParent, int toIndex, int count)
			{
				if (!parent.isModifying())
				{
					// The subclass hook runs before the generator is re-picked, so it sees the
					// moved order first.
					TimeCategoryConfiguration.this.categoryNodesDidMove(fromParent, fromIndex, toParent, toIndex, count);
        			resetLabelGenerator();
				}
			}

            private boolean allItemsBeforeOffsetAreSummary(QCategory cat, int offset)
            {
                // An empty range, offset 0, counts as true.
                return IntStream.range(0, offset).mapToObj(cat::getItemAt).allMatch(QNode::isSummaryItem);
            }

			// Added time items placed before every existing time item move the start of the
			// sequence earlier: two at offset 0 call updateStart(-2). Unlike renames and moves,
			// this is not gated on isModifying.
			@Override
			public void categoryItemsDidAdd(QCategory sender, int offset, int count)
			{
			    if (allItemsBeforeOffsetAreSummary(sender, offset))
				{
					int nonSummaryCount = 0;
					for (int i = 0; i < count; i++)
					{
						if (!sender.getItemAt(offset + i).isSummaryItem())
							nonSummaryCount++;
					}
					if (nonSummaryCount != 0)
						updateStart(-nonSummaryCount);
				}
			}

			@Override
			public void categoryItemsWillRemove(QCategory sender, int offset, int count)
			{
                // Runs before removal, so the doomed items can still be read to count them;
                // removing three leading time items calls updateStart(3).
                if (allItemsBeforeOffsetAreSummary(sender, offset))
				{
					int nonSummaryCount = 0;
					for (int i = 0; i < count; i++)
					{
						if (!sender.getItemAt(offset + i).isSummaryItem())
							nonSummaryCount++;
					}
					if (nonSummaryCount != 0)
						updateStart(nonSummaryCount);
				}
			}
		};
    }

	public QInternalCategory getCache()
	{
		return categoryCache;
	}

	protected void setParent(TimelineConfiguration parent)
	{
		this.parent = parent;
	}

	public TimelineConfiguration getParent()
	{
		return parent;
	}

	public void setIncluded(boolean flag)
	{
		// Posted as a value change instead of assigned directly, so the change goes through the
		// change framework.
		new BooleanValueChange(included, flag)
		{
			@Override
			protected void set(boolean value)
			{
				included = value;
			}
		}.post();
	}

	public boolean isIncluded()
	{
		return included;
	}

	public boolean isIncludedAsCategory()
	{
		// Same as isIncluded in this class; getParentConfiguration and
		// getParentCategoryConfiguration differ only in which of the two they test.
		return included;
	}

	public LabelGenerator<T> getLabelGenerator()
	{
		return labelGenerator;
	}

	@SuppressWarnings("unchecked")
    public T asT()
	{
        // Unchecked self-cast, correct only when each subclass binds T to itself.
        return (T) ObjectUtilities.cast(this);
	}

	public String getLabel(int index)
	{
		// Throws when no generator is set, which resetLabelGenerator and validateForConversion can
		// leave; setNames checks for null first.
		return getLabelGenerator().getLabel(index, asT());
	}

	public void setLabelGenerator(LabelGenerator<T> labelGenerator)
    {
		new ValueChange<>(this.labelGenerator, labelGenerator, value -> this.labelGenerator = value).post();
    }

	public boolean canSetNumberOfItems()
	{
		// A level is free to set its count only when no included configuration precedes it in the
		// parent's array.
		return getParentConfiguration() == null;
	}

	public boolean isConstrained()
	{
		return getParentConfiguration() != null;
	}

	public void setNumberOfItems(int numberOfItems)
	{
		// Invalid values are ignored silently instead of raising an error.
		if (isValidNumberOfItems(numberOfItems))
            IntValueChange.post(this.numberOfItems, numberOfItems, value -> this.numberOfItems = value);
	}

	public int getNumberOfItems()
	{
		if (canSetNumberOfItems())
			return numberOfItems;

		// For a constrained level the stored field is ignored and the count comes from the
		// subclass calculation against the parent configuration.
		return getCalculatedNumberOfItems(getParentConfiguration());
	}

	protected boolean isValidNumberOfItems(int numberOfItems)
	{
		// Accepts 1 to 9999; a constrained level accepts only its calculated count, for example 4
		// if the parent yields 4.
		return numberOfItems > 0 && numberOfItems < 10000 && (canSetNumberOfItems() || numberOfItems == getCalculatedNumberOfItems(getParentConfiguration()));
	}

	public abstract int getCalculatedNumberOfItems(TimeCategoryConfiguration<?> parent);

    /**
     * Returns null for non-time categories; the cast to T is unchecked, so the caller's choice of
     * T is not verified.
     */
    public static <T extends TimeCategoryConfiguration<T>> T getTimeConfiguration(QCategory category)
    {
        if (category.getCategoryStructureAdvisor() instanceof TimeCategoryConfiguration)
            return ObjectUtilities.cast(category.getCategoryStructureAdvisor());

	    return null;
    }

	public static boolean isTime(QCategory category)
    {
		return category.getCategoryStructureAdvisor() instanceof TimeCategoryConfiguration;
    }

    /**
     * Requires a cached category in at least one matrix. When the model is known, every matrix
     * must grant timeline configuration. Calculation stops, formulae are unparsed, structural
     * edits are unlocked, the modifier runs, the item count is re-read while still unlocked, edits
     * are relocked and the saved formulae are reparsed. The finally block relocks and restarts
     * calculation even if the modifier throws.
     */
    public void modifyInPlace(Runnable modifier)
    {
        List<? extends QInternalMatrix> matrices = getCache().getMatrices();

	    Model model = (Model)matrices.get(0).getModel();
		if (model != null)
		{
			for (QInternalMatrix matrix : matrices)
				CurrentSession.ensureGranted(SytalinEngineGrants.cConfigureTimelines, model, matrix);
		}

        try
        {
			if (model != null)
				model.stopCalculation();
            List<Formula> rhsReparseFormulae = parent.unparseAllFormulae(matrices);
	        parent.allowAllModifications();
            modifier.run();
			// Must come before restrictModifications: the count is taken from whatever items the
			// modifier left.
			updateItemCount();
            parent.restrictModifications();
            parent.parseAllFormulae(matrices, rhsReparseFormulae);
        }
        finally
        {
            parent.restrictModifications();
			if (model != null)
				model.startCalculation();
        }
    }

    /**
     * Returns the category the next finer level should hang under: this level's category when
     * included, otherwise the incoming parent unchanged, so an excluded level is skipped over.
     */
    public QInternalCategory realize(List<? extends QInternalMatrix> matrices, T extant, QInternalCategory parent, TimelineConfiguration.CategoryAddResponderCallback callback)
	{
		if (isIncludedAsCategory())
		{
			// Reuse the old category only if the previous configuration actually had one.
			boolean usedToExist = extant != null && extant.isIncludedAsCategory();

			QInternalCategory cat;
			if (usedToExist)
				cat = modify(extant);
			else
			{
				// A new category is created through the first matrix, so matrices must not be
				// empty.
				add(extant, cat = matrices.get(0).createCategory());
			}
			setParent(cat, parent);

			for (QInternalMatrix mat : matrices)
			{
                // Only matrices that lack the category, axis -1, get it added and reported to the
                // callback, so re-realizing does not duplicate it.
                if (mat.getAxisOf(cat) == -1)
				{
					mat.addCategory(cat);
					callback.categoryAddedToMatrix(mat, cat);
				}
			}

			return cat;
		}

		// Excluded now but included before: drop the old category.
		if (extant != null && extant.isIncludedAsCategory())
            extant.remove();

	    return parent;
	}

    protected void setParent(QInternalCategory child, QInternalCategory parent)
    {
        // Clears the old parent's child link only when the parent changes; a null parent just
        // detaches.
        if (child.getParentCategory() != null && child.getParentCategory() != parent)
            child.getParentCategory().setChildCategory(null);

	    if (parent != null)
			parent.setChildCategory(child);
    }

	/**
	 * Walks the labels with i while index walks the category's items and skips summary items,
	 * giving the i-th label to the i-th time item. All renames happen under a SilentRecord
	 * recording on the audit bus, ended in finally.
	 */
	protected void setNames()
	{
		SilentRecord auditSuppressor = new SilentRecord();
		try
		{
			AuditRecordBus.instance().beginRecording(auditSuppressor);

			boolean redo = false;
			if (getLabelGenerator() != null)
			{
                int index = 0;
                for (int i = 0; i < getNumberOfItems(); i++)
				{
					while (getCache().getItemAt(index).isSummaryItem())
                        index++;

					// A label equal to the category's own name is refused with an error naming the
					// time unit.
					if (getLabel(i).equals(getCache().getName()))
						throw new OperationInvalidException(MessageFormat.format(Messages.getString("TimeCategoryConfiguration_ErrorSettingLabels"), getTimeUnit().getName())); //$NON-NLS-1$

					// Legality is checked against the names as they stand mid-pass; forceName
					// applies the label regardless.
					redo |= !getCache().getItemAt(index).isLegalName(getLabel(i));
					getCache().getItemAt(index++).forceName(getLabel(i));
				}
			}

			// Once every item carries its new name, a second pass reapplies each label in the same
			// order.
			if (redo)
			{
				// some labels were not legal names at the time they were set; apply them all again
                int index = 0;
                for (int i = 0; i < getNumberOfItems(); i++)
				{
					while (getCache().getItemAt(index).isSummaryItem())
                        index++;

					getCache().getItemAt(index++).forceName(getLabel(i));
				}
			}
		}
		finally
		{
			AuditRecordBus.instance().endRecording(auditSuppressor);
		}
    }

	/**
	 * The category is attached first so the advisor and listener are in place; after naming it
	 * after the time unit, it creates getNumberOfItems()-1 child items starting at offset 1, then
	 * labels them.
	 */
	protected void add(T extant, QInternalCategory newCategory)
    {
		setCategory(newCategory);
		newCategory.forceName(getTimeUnit().getName());
        newCategory.createChildItems(1, getNumberOfItems() - 1);

        setNames();
    }

	protected QInternalCategory modify(T extant)
    {
	    // Taking over the old configuration's category: unlinking extant first removes its
	    // listener and advisor before this one attaches.
	    QInternalCategory cat = extant.getCache();
	    extant.setCategory(null);
	    setCategory(cat);

		rectifyItems(cat, extant);
		// Renaming is deferred through the parent, and happens only when the count changed or a
		// different generator instance is in use.
		if (needsNameReset(extant))
	        parent.registerNameChange(TimeCategoryConfiguration.this::setNames);

	    return cat;
    }

    protected void setCategory(QInternalCategory cat)
    {
        // Detach the advisor from the old category before switching.
        if (getCache() != null)
            getCache().setCategoryStructureAdvisor(null);

	    new ValueChange<>(categoryCache, cat, value -> {
			// The listener is moved inside the posted change, so it follows whichever category the
			// change leaves in place.
			if (categoryCache != null)
				categoryCache.removeListener(categoryListener);

			categoryCache = value;

			if (categoryCache != null)
				categoryCache.addListener(categoryListener);
	    }).post();

		if (cat != null)
			cat.setCategoryStructureAdvisor(this);
    }

    /**
     * Adds or removes time items until the non-summary count matches getNumberOfItems(), leaving
     * summary items in place.
     */
    protected void rectifyItems(QInternalCategory cat, T extant)
	{
		int count = getNonSummaryItemCount(cat);
		if (getNumberOfItems() > count)
		{
            // New items go before any trailing summary items: with 12 items plus one trailing
            // summary and 13 wanted, insertion is at 12.
            int insertionIndex = cat.getChildCount();
			while (cat.getChildAt(insertionIndex - 1).isSummaryItem())
                insertionIndex--;

            cat.createChildItems(insertionIndex, getNumberOfItems() - count);
		}
		else if (getNumberOfItems() < count)
		{
			// Each pass removes from the end, skipping trailing summary items and taking a
			// contiguous run of time items up to toRemove. Example: removing 3 from t t t t S t t
			// S takes two items, then one more on the next pass.
			for (int toRemove = count - getNumberOfItems(); toRemove > 0; )
			{
                int removalIndex = cat.getChildCount() - 1;
                int removalCount = 0;
				while (cat.getChildAt(removalIndex).isSummaryItem())
                    removalIndex--;
				while (!cat.getChildAt(removalIndex).isSummaryItem() && removalCount < toRemove)
				{
                    removalIndex--;
					removalCount++;
				}

                cat.removeChildNodes(removalIndex + 1, removalCount);
				toRemove -= removalCount;
			}
		}
	}

    protected boolean needsNameReset(T extant)
    {
	    // Generators are compared by reference, so an equal but separate instance still triggers
	    // renaming.
	    return getNumberOfItems() != extant.getNumberOfItems() || getLabelGenerator() != extant.getLabelGenerator();
    }

    protected void remove()
    {
		// Delete first, then unlink, which also clears the advisor and removes the listener.
		getCache().delete();
        setCategory(null);
    }

	/**
	 * Records an error and returns false if the count or grouping does not fit. Otherwise it
	 * adopts the first option whose labels match the existing names and returns true, also
	 * returning true with a null generator when none match.
	 */
	public boolean validateForConversion(QInternalCategory cat, TimelineConfiguration.ConversionConfiguration conversionConfig)
    {
        String error = validateForNumberOfItems(cat);
		if (error == null)
			error = validateForGroups(cat);

		if (error != null)
		{
			conversionConfig.addFailedConversion(cat, error);
			return false;
		}

		// Cleared first so a failed search leaves no stale generator.
		setLabelGenerator(null);
		for (LabelGenerator<T> gen : getLabelGeneratorOptions())
		{
			if (gen.validateForConversion(cat, asT()))
			{
				setLabelGenerator(gen);
				return true;
			}
		}

		return true;
    }

    protected String validateForGroups(QInternalCategory cat)
    {
        // Any child with children, that is a group, blocks conversion.
        for (int i = 0; i < cat.getChildCount(); i++)
        {
			if (cat.getChildAt(i).hasChildren())
				return MessageFormat.format(Messages.getString("TimeCategoryConfiguration_ErrorConveringDueToGroups"), cat.getName()); //$NON-NLS-1$
        }

		return null;
    }

    /**
     * Also stores the category's time-item count as this configuration's count, even if the group
     * check later fails.
     */
    protected final String validateForNumberOfItems(QInternalCategory cat)
    {
        int count = getNonSummaryItemCount(cat);
		int expectedCount = getExpectedItemCountForConversion();
		// -1 means no fixed count; a subclass returning anything else must have a parent
		// configuration, which the message reads.
		if (expectedCount != -1 && count != expectedCount)
			return MessageFormat.format(Messages.getString("TimeCategoryConfiguration_ErrorConvertingDueToNumberOfItems"), getParentConfiguration().getTimeUnit().getName(), cat.getName(), expectedCount); //$NON-NLS-1$

        setNumberOfItems(count);
		return null;
    }

	protected int getExpectedItemCountForConversion()
    {
	    return -1;
    }

    /**
     * Finds this configuration by identity scanning from the end, then returns the nearest earlier
     * included one. It must be in the parent's array, or the scan runs off the front. Example:
     * year, quarter, month with quarter excluded gives month the year.
     */
    public TimeCategoryConfiguration<?> getParentConfiguration()
	{
		TimeCategoryConfiguration<?>[] configs = getParent().getConfigurations();
		int index = configs.length;
		while (configs[--index] != this)
			continue;

		while (--index >= 0)
        {
			if (configs[index].isIncluded())
                return configs[index];
        }

        return null;
	}

    public TimeCategoryConfiguration<?> getParentCategoryConfiguration()
	{
		TimeCategoryConfiguration<?>[] configs = getParent().getConfigurations();
		int index = configs.length;
		while (configs[--index] != this)
			continue;

		while (--index >= 0)
        {
			if (configs[index].isIncludedAsCategory())
                return configs[index];
        }

        return null;
	}

    /**
     * Mirror of the parent lookup: scans forward past this configuration for the next one included
     * as a category.
     */
    public TimeCategoryConfiguration<?> getChildCategoryConfiguration()
	{
		TimeCategoryConfiguration<?>[] configs = getParent().getConfigurations();
		int index = -1;
		while (configs[++index] != this)
			continue;

		while (++index < configs.length)
        {
			if (configs[index].isIncludedAsCategory())
                return configs[index];
        }

        return null;
	}

	@Override
    public boolean canAddToMatrix(QMatrix m)
	{
        // The cast assumes every matrix passed in is an internal matrix.
        QInternalMatrix matrix = (QInternalMatrix) m;

		// can add if no time config, or modifying, or using the same time config
		if (matrix.getTimelineConfiguration() == null)
			return true;

		// A matrix already tied to a timeline accepts this category only during modification or
		// when that timeline is this configuration's parent.
		return getParent().isModifying() || getParent() == matrix.getTimelineConfiguration();
	}

	@Override
    public boolean canAddChildNodes(QParentNode parentNode, int offset, int count, boolean summary)
	{
		// During a modification window anything goes; otherwise the decision passes to isLegalAdd.
		return parent.isModifying() || isLegalAdd(offset, count, summary);
	}

	protected boolean isLegalAdd(int offset, int count, boolean summary)
    {
	    // Summary items may always be added; time items only when the level is unconstrained.
	    return summary || canSetNumberOfItems();
    }

	@Override
    public boolean canGroupChildNodes(QParentNode parent, int offset, int count)
	{
		return false;
	}

	@Override
    public boolean canMoveNode(QParentNode fromParent, int fromIndex, QParentNode toParent, int toIndex, int count)
	{
        // Outside modification, only reordering within the same parent is allowed.
        return parent.isModifying() || fromParent == toParent;
	}

	@Override
    public boolean canRemoveChildNodes(QParentNode parentNode, int offset, int count)
	{
		if (getParent().isModifying())
			return true;

		// Only time items count against the item limit; removing just summary items is always
		// allowed.
		int timeItems = 0;
		for (int i = 0; i < count; i++)
		{
			if (!parentNode.getChildAt(offset + i).isSummaryItem())
				timeItems++;
		}

        // Example: removing 2 time items from 12 on an unconstrained level is allowed because 10
        // is valid; constrained levels cannot lose time items outside modification.
        return timeItems == 0 || (canSetNumberOfItems() && isValidNumberOfItems(getNumberOfItems() - timeItems));
	}

	@Override
    public boolean canRenameNode(QNode node)
	{
		return true;
	}

	@Override
    public boolean canUngroupChildNodes(QGroup group)
	{
		return false;
	}

	/**
	 * Hook for subclasses tracking where the sequence starts: negative delta for time items added
	 * at the front, positive for ones removed there.
	 */
	protected void updateStart(int delta)
	{}

	protected void updateItemCount()
	{
		// A count of zero is rejected by setNumberOfItems, leaving the previous value.
		setNumberOfItems((int)getCache().getItems().stream().filter(item -> !item.isSummaryItem()).count());
	}

	protected void categoryNodesDidMove(QParentNode fromParent, int fromIndex, QParentNode toParent, int toIndex, int count)
	{}
	
	protected void resetLabelGenerator()
	{
		// The first legal option whose labels match the current names wins, so option order sets
		// priority.
		for (LabelGenerator<T> gen : getLabelGeneratorOptions())
		{
			if (gen.isLegalGeneratorForConfiguration(asT()) && setIfMatch(gen))
				return;
		}

		// none worked
		setLabelGenerator(null);
	}

	protected boolean setIfMatch(LabelGenerator<T> generator)
	{
        int itemIndex = 0;
		// labelIndex counts labels while itemIndex skips summary items, pairing the n-th label
		// with the n-th time item.
		for (int labelIndex = 0; labelIndex < getNumberOfItems(); labelIndex++)
		{
			while (getCache().getItemAt(itemIndex).isSummaryItem())
                itemIndex++;

			if (!getCache().getItemAt(itemIndex).getName().equals(generator.getLabel(labelIndex, asT())))
				return false;

            itemIndex++;
		}

		setLabelGenerator(generator);
		return true;
	}

	public abstract List<LabelGenerator<T>> getLabelGeneratorOptions();

	public abstract TimelineConfiguration.TimeUnit<T> getTimeUnit();

	@SuppressWarnings("unchecked")
	@Override
	public T clone()
	{
		// The listener is rebuilt because the copied one would still be bound to the original
		// instance; the category link is cleared so the clone starts unattached.
		T clone = (T)ObjectUtilities.cast(super.clone());

		clone.createCategoryListener();
		clone.categoryCache = null;

		return clone;
	}

    /**
     * included defaults to false when absent from the XML.
     */
    private static final XMLTag sIncludedTag = new XMLBooleanTag("included", false); //$NON-NLS-1$
    private static final XMLTag sLabelGeneratorTag = XMLObjectTag.createObjectTag("label-generator", LabelGenerator.cRegistry); //$NON-NLS-1$
    private static final XMLTag sParentTag = XMLObjectTag.createGlobalObjectTag("parent", TimelineConfiguration.class); //$NON-NLS-1$
    private static final XMLTag sCategoryCacheTag = XMLObjectTag.createGlobalObjectTag("category-cache", Category.class); //$NON-NLS-1$
    private static final XMLTag sNumberOfItemsTag = new XMLIntegerTag("number-of-items"); //$NON-NLS-1$

	@Override
    public List<XMLTag> getXMLTags()
    {
        List<XMLTag> tags = super.getXMLTags();

        tags.add(sIncludedTag);
        tags.add(sLabelGeneratorTag);
        tags.add(sParentTag);
        tags.add(sCategoryCacheTag);
        tags.add(sNumberOfItemsTag);

        return tags;
    }

	@Override
    public Object getXMLTagValue(XMLTag tag) throws InvalidTagException
    {
        if (tag == sIncludedTag)
            return included;
        if (tag == sLabelGeneratorTag)
            return labelGenerator;
        if (tag == sParentTag)
            return parent;
        if (tag == sCategoryCacheTag)
            return categoryCache;
        if (tag == sNumberOfItemsTag)
            return numberOfItems;

        return super.getXMLTagValue(tag);
    }

	@Override
    public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException
    {
        // Fields are assigned directly without posting changes, except the category cache, which
        // goes through setCategory so the listener and advisor link are restored on load.
        if (tag == sIncludedTag)
            included = (Boolean)value;
        else if (tag == sLabelGeneratorTag)
            labelGenerator = (LabelGenerator<T>) ObjectUtilities.cast(value);
        else if (tag == sParentTag)
            parent = (TimelineConfiguration)value;
        else if (tag == sCategoryCacheTag)
			setCategory((Category)value);
        else if (tag == sNumberOfItemsTag)
            numberOfItems = (Integer)value;
        else
        	super.setXMLTagValue(tag, value);
    }
}
