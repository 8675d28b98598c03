/*
 * Holds the settings for the timeline's Other unit, whose items can be half-months, weeks, days or
 * generic items, as chosen by a Type. Per-type state lives in two parallel stores indexed by
 * Type.ordinal(): a list of selected label generators and an array of NumberSelectors, so the
 * current type decides which entry every getter and setter touches. Allowed item counts come from
 * getNumberOptions, which reads which month, quarter or year units the parent
 * TimelineConfiguration includes; setNumberOfItems, validation and the selectors all consult it.
 * State is saved and restored through XML tags, with NumberSelectors recreated through a factory
 * registry, and clone and setParent keep the selectors pointing at their owner.
 */
package com.sytalin.engine.iapi.time;

import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.change.IntValueChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.factory.AbstractFactoryRegistry;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLEnumTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerArrayTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLListTag;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Configuration for arbitrary timeline intervals that do not fit within the
 * main model of units as defined by the TimelineConfiguration. Half-months,
 * weeks, days and generic items are supported.
 */
public class OtherCategoryConfiguration extends TimeCategoryConfiguration<OtherCategoryConfiguration> {
	
	/**
	 * This enumeration defines the kinds of timelines within
	 * Other
	 *
	 */
	public static enum Type {
		/**
		 * Declaration order matters: ordinals index selectedLabelGenerators, selectedNumberOfItems
		 * and defaultLabelGeneratorOptions, so adding or reordering constants means updating the
		 * static block, the constructor's selector array and the four-slot array built in
		 * setXMLTagValue.
		 */
		HalfMonths (Messages.getString("OtherCategoryConfiguration_HalfMonthsLabel")),
		Weeks (Messages.getString("OtherCategoryConfiguration_WeeksLabel")),
		Days (Messages.getString("OtherCategoryConfiguration_DaysLabel")),
		GenericItems (Messages.getString("OtherCategoryConfiguration_GenericItemsLabel")),
		;
	
		/**
		 * Display text resolved once from Messages when the enum class loads.
		 */
		private String label;
		
		private Type(String label) {
			this.label = label;
		}
		
		public String getLabel() {
			return label;
		}
	}
	
	/**
	 * label generator for "Other" category. This includes type
	 * matching in addition to the string pattern from ListBasedLabelGenerator
	 */
	public static class OtherCategoryLabelGenerator extends ListBasedLabelGenerator<OtherCategoryConfiguration> {
		/**
		 * Type this generator belongs to; it stays null when built through the no-arg constructor
		 * until the XML type tag fills it.
		 */
		private Type type;
		public OtherCategoryLabelGenerator() {
		}
		public OtherCategoryLabelGenerator(String format, Type type) {
			this(null, format, type);
		}
		public OtherCategoryLabelGenerator(List<String> list, String format, Type type) {
			super(list, format);
			this.type = type;
		}
		
		/**
		 * A generator is legal only for configurations whose current type is the same constant, so
		 * Weeks generators are filtered out while the configuration is set to Days.
		 */
		@Override
		public boolean isLegalGeneratorForConfiguration(
				OtherCategoryConfiguration config) {
			return config.getType() == this.type;
		}
		
		/**
		 * Switches the configuration to this generator's type before the inherited check runs, so
		 * that check sees the type the generator is meant for.
		 */
		@Override
		public boolean validateForConversion(QInternalCategory category, OtherCategoryConfiguration config) {
			// switch the configuration to this generator's type
			config.setType(type);
			return super.validateForConversion(category, config);
		}
		
		/**
		 * Folds type into the inherited hash with the multiplier 31, matching equals so equal
		 * generators hash alike; a null type contributes 0.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = super.hashCode();
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			return result;
		}
		
		/**
		 * Equal only if the inherited fields match, the runtime classes are identical and both
		 * hold the same type; super.equals runs before the class check, so it decides how null and
		 * foreign objects are handled.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!super.equals(obj)) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final OtherCategoryLabelGenerator other = (OtherCategoryLabelGenerator) obj;
			if (type != other.type) {
				return false;
			}
			return true;
		}
		
		// xml-ibility
		private static final XMLTag sTypeTag = new XMLEnumTag("type", Type.class);
		
		/**
		 * Appends the type tag to the inherited tags so the type is written and read back
		 * alongside the list-and-format state.
		 */
		@Override
		public List<XMLTag> getXMLTags() {
			List<XMLTag> list = super.getXMLTags();
			list.add(sTypeTag);
			return list;
		}
		
		/**
		 * Tags are matched by identity against the static instance; any other tag goes to the
		 * parent class.
		 */
		@Override
		public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
			if (tag == sTypeTag) {
				return type;
			} else {
				return super.getXMLTagValue(tag);
			}
		}
		
		@Override
		public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
			if (tag == sTypeTag) {
				type = (Type) value;
			} else {
				super.setXMLTagValue(tag, value);
			}
		}
	}
	
	/**
	 * Current kind of item. Its ordinal selects the active entries in selectedLabelGenerators and
	 * selectedNumberOfItems, so it must not be null once either is used.
	 */
	private Type type;
	/**
	 * Class-wide list of every label generator offered, grouped by type and followed by two
	 * generators not tied to any Type; filled once in the static block below.
	 */
	private static final List<LabelGenerator<OtherCategoryConfiguration>> options = 
		new ArrayList<LabelGenerator<OtherCategoryConfiguration>>();
	/**
	 * One default generator per Type, added in enum order so that each index equals
	 * Type.ordinal(); every configuration built with a parent starts from a copy of this list.
	 */
	private static final ArrayList<LabelGenerator<OtherCategoryConfiguration>> defaultLabelGeneratorOptions =
		new ArrayList<LabelGenerator<OtherCategoryConfiguration>>(Type.values().length);
	static {
		// Half-Months
		OtherCategoryLabelGenerator defaultHalfMonthLabelGenerator = new OtherCategoryLabelGenerator(Messages.getString("OtherCategoryConfiguration_HalfMonthLabelGenerator1"), Type.HalfMonths);
		defaultLabelGeneratorOptions.add(defaultHalfMonthLabelGenerator);
		// Each default is also offered to users via addWithZeroOption, as are most pattern-based
		// entries; the ones built with numericOrdinalEndings are added directly with options.add.
		addWithZeroOption(options, defaultHalfMonthLabelGenerator);
		addWithZeroOption(options, new OtherCategoryLabelGenerator(Messages.getString("OtherCategoryConfiguration_HalfMonthLabelGenerator2"), Type.HalfMonths));
		addWithZeroOption(options, new OtherCategoryLabelGenerator(Messages.getString("OtherCategoryConfiguration_HalfMonthLabelGenerator3"), Type.HalfMonths));
		addWithZeroOption(options, new OtherCategoryLabelGenerator(Messages.getString("OtherCategoryConfiguration_HalfMonthLabelGenerator4"), Type.HalfMonths));
		options.add(new OtherCategoryLabelGenerator(numericOrdinalEndings, Messages.getString("OtherCategoryConfiguration_HalfMonthLabelGenerator5"), Type.HalfMonths));
		options.add(new OtherCategoryLabelGenerator(numericOrdinalEndings, Messages.getString("OtherCategoryConfiguration_HalfMonthLabelGenerator6"), Type.HalfMonths));

		// Weeks
		OtherCategoryLabelGenerator defaultWeekLabelGenerator = new OtherCategoryLabelGenerator(Messages.getString("OtherCategoryConfiguration_WeekLabelGenerator1"), Type.Weeks);
		defaultLabelGeneratorOptions.add(defaultWeekLabelGenerator);
		addWithZeroOption(options, defaultWeekLabelGenerator);
		addWithZeroOption(options, new OtherCategoryLabelGenerator(Messages.getString("OtherCategoryConfiguration_WeekLabelGenerator2"), Type.Weeks));
		addWithZeroOption(options, new OtherCategoryLabelGenerator(Messages.getString("OtherCategoryConfiguration_WeekLabelGenerator3"), Type.Weeks));
		options.add(new OtherCategoryLabelGenerator(numericOrdinalEndings, Messages.getString("OtherCategoryConfiguration_WeekLabelGenerator4"), Type.Weeks));
		
		// Days
		OtherCategoryLabelGenerator defaultDayLabelGenerator =  new OtherCategoryLabelGenerator(Messages.getString("OtherCategoryConfiguration_DayLabelGenerator1"), Type.Days);
		defaultLabelGeneratorOptions.add(defaultDayLabelGenerator);
		addWithZeroOption(options, defaultDayLabelGenerator);
		addWithZeroOption(options, new OtherCategoryLabelGenerator(Messages.getString("OtherCategoryConfiguration_DayLabelGenerator2"), Type.Days));
		addWithZeroOption(options, new OtherCategoryLabelGenerator(Messages.getString("OtherCategoryConfiguration_DayLabelGenerator3"), Type.Days));
		options.add(new OtherCategoryLabelGenerator(numericOrdinalEndings, Messages.getString("OtherCategoryConfiguration_DayLabelGenerator4"), Type.Days));
		
		// Generic Items
		OtherCategoryLabelGenerator defaultGenericLabelGenerator = new OtherCategoryLabelGenerator(Messages.getString("OtherCategoryConfiguration_GenericLabelGenerator1"), Type.GenericItems);
		defaultLabelGeneratorOptions.add(defaultGenericLabelGenerator);
		addWithZeroOption(options, defaultGenericLabelGenerator);
		addWithZeroOption(options, new OtherCategoryLabelGenerator(Messages.getString("OtherCategoryConfiguration_GenericLabelGenerator2"), Type.GenericItems));
		addWithZeroOption(options, new OtherCategoryLabelGenerator(Messages.getString("OtherCategoryConfiguration_GenericLabelGenerator3"), Type.GenericItems));
		addWithZeroOption(options, new OtherCategoryLabelGenerator(Messages.getString("OtherCategoryConfiguration_GenericLabelGenerator4"), Type.GenericItems));
		addWithZeroOption(options, new OtherCategoryLabelGenerator(Messages.getString("OtherCategoryConfiguration_GenericLabelGenerator5"), Type.GenericItems));
		addWithZeroOption(options, new OtherCategoryLabelGenerator(Messages.getString("OtherCategoryConfiguration_GenericLabelGenerator6"), Type.GenericItems));
		options.add(new OtherCategoryLabelGenerator(numericOrdinalEndings, Messages.getString("OtherCategoryConfiguration_GenericLabelGenerator7"), Type.GenericItems));
		options.add(new OtherCategoryLabelGenerator(numericOrdinalEndings, Messages.getString("OtherCategoryConfiguration_GenericLabelGenerator8"), Type.GenericItems));
		
		// The last two entries are a plain ListBasedLabelGenerator and an IdentityLabelGenerator
		// rather than OtherCategoryLabelGenerator, so the type matching defined above does not
		// apply to them.
		options.add(new ListBasedLabelGenerator<OtherCategoryConfiguration>(numericOrdinalEndings, "{0}{1}"));
		addWithZeroOption(options, new IdentityLabelGenerator<OtherCategoryConfiguration>());
	}
	
	/**
	 * Replaced in the parent-taking constructor by a copy of the defaults, and in setXMLTagValue
	 * by the loaded list.
	 */
	private List<LabelGenerator<OtherCategoryConfiguration>> selectedLabelGenerators = new ChangeList();
	/**
	 * One selector per Type, indexed by Type.ordinal(); null until the parent-taking constructor
	 * or XML loading sets it.
	 */
	private NumberSelector[] selectedNumberOfItems;
	
	/**
	 * Leaves type and selectedNumberOfItems unset, so getNumberOfItems, getLabelGenerator and
	 * setParent would throw NullPointerException until setXMLTagValue fills them.
	 */
	public OtherCategoryConfiguration() {
	}
	
	public OtherCategoryConfiguration(TimelineConfiguration parent) {
		super(parent);
		// New configurations start as HalfMonths.
		type = Type.HalfMonths;
		// Copies the list so each configuration can swap its own generators without touching the
		// shared defaults; the generator objects themselves stay shared.
		selectedLabelGenerators = (List<LabelGenerator<OtherCategoryConfiguration>>) ObjectUtilities.cast(defaultLabelGeneratorOptions.clone());
		// Entries follow Type order. HalfMonths follows the first allowed option; Weeks and Days
		// keep one value each for the months, quarters, years and none contexts (for Weeks 4, 12,
		// 52 and 10); GenericItems stores a single value of 10. The FirstOptionNumberSelector
		// holds this configuration itself, so it reads getNumberOptions live.
		selectedNumberOfItems = new NumberSelector[] {
			new FirstOptionNumberSelector(this, 10),
			new StandardNumberSelector(parent, 4, 12, 52, 10),
			new StandardNumberSelector(parent, 31, 93, 365, 10),
			new SimpleNumberSelector(10),
		}; 
	}
	
	/**
	 * Returns the generator stored for the current type, so switching type changes the result
	 * without touching the list; a null entry makes validateForConversion fall back to
	 * GenericItems.
	 */
	@Override
	public LabelGenerator<OtherCategoryConfiguration> getLabelGenerator() {
		return selectedLabelGenerators.get(type.ordinal());
	}
	
	@Override
	public void setLabelGenerator(LabelGenerator<OtherCategoryConfiguration> label) {
		// Replaces only the current type's slot; generators chosen for other types are kept for
		// when the type is switched back.
		this.selectedLabelGenerators.set(type.ordinal(), label);	
	}
	
	public void setType(Type type) {
		// Goes through a posted ValueChange that carries the old value, the new value and a setter
		// lambda instead of assigning directly, the same pattern IntValueChange follows in the
		// selectors; setXMLTagValue assigns the field directly.
		new ValueChange<Type>(this.type, type, (newType) -> this.type = newType).post();
	}
	
	public Type getType() {
		return type;
	}
	
	@Override
	public List<LabelGenerator<OtherCategoryConfiguration>> getLabelGeneratorOptions() {
		return options;
	}
	
	@Override
	public boolean isConstrained(){
		// GenericItems is never constrained, whatever the inherited rule says; the other types
		// defer to it.
		return super.isConstrained() && getType() != OtherCategoryConfiguration.Type.GenericItems;
	}
	
	@Override
	public boolean canSetNumberOfItems() {
		// A single allowed option means the count is fixed and cannot be set; for example,
		// HalfMonths with months included gives [2], so this returns false. GenericItems passes
		// the first test even when the inherited check refuses.
		return (super.canSetNumberOfItems() || type == Type.GenericItems) && getNumberOptions().size() != 1;
	}
	
	/**
	 * Sets the number of items for the current type to be the given number. 
	 * Note that this value is likely to be ignored because some type/dependency
	 * combinations will fix the number of items. In these cases no change will be
	 * posted.
	 */
	@Override
	public void setNumberOfItems(int numberOfItems) {
		// Accepts the number when no options are fixed and it passes isValidNumberOfItems, or when
		// it is one of the fixed options, because && binds before ||. For Weeks with months
		// included, 5 is stored and 7 is silently dropped.
		List<Integer> options = getNumberOptions();
		if (options.isEmpty() && isValidNumberOfItems(numberOfItems) || options.contains(numberOfItems)) {
			// Delegates to the current type's selector, which may itself drop the value:
			// FirstOptionNumberSelector ignores it while options exist, and StandardNumberSelector
			// files it under the context the parent currently includes.
			selectedNumberOfItems[type.ordinal()].setSelectedNumber(numberOfItems);
		}
	}
	
	/** 	
	 * Returns the number of items for the current type and parent configuration
	 */
	@Override
	public int getNumberOfItems() {
		// The value depends on both type and parent context; for example, Weeks with only quarters
		// included reads the second stored slot, initially 12.
		return selectedNumberOfItems[type.ordinal()].getSelectedNumber();
	}
	
	/**
	 * Given a dependency, this method provides the calculated number of Other items within one
	 * period of that dependency. Returns 0 when no number is known for the current type and dependency.
	 * @param dependencyConfig time category configuration that the current node depends on
	 * @return number of items in period dependency
	 */
	@Override
	public int getCalculatedNumberOfItems(TimeCategoryConfiguration<?> dependencyConfig) {
		
		// GenericItems has no case and, like any unmatched dependency, falls through to the final
		// return 0.
		switch (this.type) {
			case HalfMonths:
				if(dependencyConfig instanceof MonthCategoryConfiguration) {
					return 2;
				} else if(dependencyConfig instanceof QuarterCategoryConfiguration) {
					return 6;
				} else if(dependencyConfig instanceof YearCategoryConfiguration) {
					return 24;
				}
				break;
			case Weeks:
				if(dependencyConfig instanceof MonthCategoryConfiguration) {
					// Weeks per month is not fixed, so this reuses the Weeks selector (index 1,
					// Type.Weeks.ordinal()); that selector picks its slot from the parent's
					// included units, not from dependencyConfig.
					return this.selectedNumberOfItems[1]
							.getSelectedNumber();
				} 
				if(dependencyConfig instanceof QuarterCategoryConfiguration) {
					return 12;
				} else if(dependencyConfig instanceof YearCategoryConfiguration) {
					return 52;
				}
				break;
			case Days:
				if(dependencyConfig instanceof MonthCategoryConfiguration) {
					return 31;
				} else if(dependencyConfig instanceof QuarterCategoryConfiguration) {
					// Days per quarter has no single value and reports 0, the documented result
					// for an unknown count.
					return 0;
				} else if(dependencyConfig instanceof YearCategoryConfiguration) {
					return 365;
				}
				break;
		}
		
		return 0;
	}
	
	/**
	 * If the current type and parent configuration restrict the number of items, this method will
	 * return a list of the allowed numbers. Otherwise an empty list will be returned. This
	 * is used both as an API method and in canSetNumberOfItems()
	 */
	public List<Integer> getNumberOptions() {
		// Checks months, then quarters, then years, so the smallest included unit wins: with
		// months and years both included, Weeks offers [4, 5, 6]. StandardNumberSelector checks in
		// the same order, keeping its active slot in step with these options.
		switch (type) {
		case HalfMonths:
			if (getParent().getMonthConfiguration().isIncluded()) {
				return Arrays.asList(2);
			} else if (getParent().getQuarterConfiguration().isIncluded()) {
				return Arrays.asList(6);
			} else if (getParent().getYearConfiguration().isIncluded()) {
				return Arrays.asList(24);
			}
			break;
		case Weeks:
			if (getParent().getMonthConfiguration().isIncluded()) {
				return Arrays.asList(4, 5, 6);
			} else if (getParent().getQuarterConfiguration().isIncluded()) {
				return Arrays.asList(12, 13, 14, 15);
			} else if (getParent().getYearConfiguration().isIncluded()) {
				return Arrays.asList(48, 50, 52, 53);
			}
			break;
		// Days are restricted only under months; under quarters or years, or with nothing
		// included, any valid count is allowed. GenericItems never has options.
		case Days:
			if (getParent().getMonthConfiguration().isIncluded()) {
				return Arrays.asList(20, 25, 30, 31);
			}
			break;
		}
		// An empty list means unrestricted; setNumberOfItems and isValidNumberOfItems then accept
		// any number from 1 to 9999.
		return Collections.emptyList();
	}
	
	@Override
	public TimelineConfiguration.TimeUnit<OtherCategoryConfiguration> getTimeUnit() {
		return TimelineConfiguration.TimeUnit.Other;
	}

	/**
	 * Nodes in this category can always be renamed, whatever the type.
	 */
	@Override
	public boolean canRenameNode(QNode node) {
		return true;
	}
	
	@Override
	protected boolean isValidNumberOfItems(int numberOfItems) {	
		// For example, with no options 0 and 10000 are rejected and 9999 is accepted; with Days
		// under months only 20, 25, 30 and 31 pass.
		List<Integer> numberOptions = getNumberOptions();
		
		// valid if no options are fixed and the number lies between 1 and 9999,
		// or if the number is one of the options returned by getNumberOptions
		return numberOfItems > 0 && numberOfItems < 10000 && numberOptions.isEmpty()
				|| numberOptions.contains(numberOfItems);
	}
	
	@Override
	public boolean validateForConversion(QInternalCategory cat,
			TimelineConfiguration.ConversionConfiguration conversionConfig) {
		// The label generator is checked only after the inherited validation passes; a failing
		// inherited check returns false without changing the type.
		if (super.validateForConversion(cat, conversionConfig)) {
			if (getLabelGenerator() == null) {
				// fallback to Generic Items if we get stuck
				setType(OtherCategoryConfiguration.Type.GenericItems);
			}
			return true;
		}
		return false;
	}
	
	@Override
	protected void setParent(TimelineConfiguration parent) {
		// super.setParent must run first, because StandardNumberSelector.reparent reads
		// newParent.getParent() to pick up the new timeline.
		super.setParent(parent);
		// keep the NumberSelectors' parent references up-to-date
		for (int i =0;i<this.selectedNumberOfItems.length;i++) {
			selectedNumberOfItems[i].reparent(this);
		}
	}
	
	@Override
	public OtherCategoryConfiguration clone() {
		// super.clone supplies the copied fields; the collections are then copied so edits on the
		// clone don't reach this instance.
		OtherCategoryConfiguration clone = super.clone();
		
		// Copies the list itself; the generator objects stay shared between original and clone.
		clone.selectedLabelGenerators = new ArrayList<LabelGenerator<OtherCategoryConfiguration>>(this.selectedLabelGenerators);
		clone.selectedNumberOfItems = new NumberSelector[this.selectedNumberOfItems.length];
		for (int i =0;i<this.selectedNumberOfItems.length;i++) {
			// Each selector is cloned, but a FirstOptionNumberSelector still refers to this
			// configuration and a StandardNumberSelector to this parent until reparent runs, for
			// example through setParent.
			clone.selectedNumberOfItems[i] = this.selectedNumberOfItems[i].clone();
		}
		
		return clone;
	}
	
	// entering XML land...
	
	private static final XMLTag sTypeTag = new XMLEnumTag("type", Type.class);
	/**
	 * Saved as a ChangeList of LabelGenerator elements.
	 */
	private static final XMLTag sLabelGeneratorsTag = new XMLListTag("selected-label-generators", ChangeList.class, LabelGenerator.class);
	/**
	 * Built with NumberSelector.cRegistry, so array elements are stored and recreated through the
	 * names registered there.
	 */
	private static final XMLTag sSelectedNumberOfItemsTag = XMLObjectArrayTag.createRegisteredObjectArrayTag("selected-number-of-items", NumberSelector.cRegistry, "number-selector", false);
	
	@Override
	public List<XMLTag> getXMLTags() {
		List<XMLTag> list = super.getXMLTags();
		list.add(sTypeTag);
		list.add(sLabelGeneratorsTag);
		list.add(sSelectedNumberOfItemsTag);
		return list;
	}
	
	@Override
	public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
		if (tag == sTypeTag) {
			return this.type;
		} else if (tag == sLabelGeneratorsTag) {
			return this.selectedLabelGenerators;
		} else if (tag == sSelectedNumberOfItemsTag) {
			// Exposed as a fixed-size list view over the array for the list-based tag.
			return Arrays.<NumberSelector>asList(this.selectedNumberOfItems);
		} else {
			return super.getXMLTagValue(tag);
		}
	}
	
	@Override
	public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
		if (tag == sTypeTag) {
			// Direct assignments here bypass the ValueChange posting used by setType and the
			// selectors.
			this.type = (Type) value;
		} else if (tag == sLabelGeneratorsTag) {
			this.selectedLabelGenerators = (List<LabelGenerator<OtherCategoryConfiguration>>) ObjectUtilities.cast(value);
		} else if (tag == sSelectedNumberOfItemsTag) {
			// Rebuilt into a four-slot array, one slot per Type; the loaded selectors are not
			// reparented here.
			this.selectedNumberOfItems = CollectionUtilities.convertFromList(value, new NumberSelector[4]);
		} else {
			super.setXMLTagValue(tag, value);
		}
	}
	
	/**
	 * Holds the chosen item count for one Type. Implementations decide where the number is stored
	 * and whether a set is kept, and reparent lets them follow their owner when it gets a new
	 * parent.
	 */
	private static interface NumberSelector extends IXMLable, Cloneable {
		public static final IFactoryRegistry<NumberSelector> cRegistry =
			new AbstractFactoryRegistry<NumberSelector>() {
			@Override
			protected void prime() {
				// Names keyed to each selector class in the registry that the
				// selected-number-of-items tag uses.
				this.register("simple", GenericFactory.create(SimpleNumberSelector.class));
				this.register("first-option", GenericFactory.create(FirstOptionNumberSelector.class));
				this.register("standard", GenericFactory.create(StandardNumberSelector.class));
			}
			@Override
			public Class<NumberSelector> getProducedType() {
				return NumberSelector.class;
			}
		};
		
		public void setSelectedNumber(int number);
		public int getSelectedNumber();
		
		public NumberSelector clone();
		public void reparent(OtherCategoryConfiguration newParent);
	}
	
	/**
	 * This NumberSelector is used in cases where the selection should follow
	 * the number options of the configuration.
	 * 
	 * Concretely, when setSelectedNumber() is called and the output of
	 * getNumberOptions() is empty, the new value is saved.
	 * 
	 * When getSelectedNumber() is called, if the output of getNumberOptions()
	 * is NOT empty, the first element of the list is returned. Otherwise, the
	 * saved value is returned.
	 */
	public static class FirstOptionNumberSelector extends SimpleNumberSelector {
		/**
		 * The owning configuration, queried on every get and set; it is a different object from
		 * the TimelineConfiguration held by StandardNumberSelector.
		 */
		private OtherCategoryConfiguration config;
		
		public FirstOptionNumberSelector() {
		}

		public FirstOptionNumberSelector(OtherCategoryConfiguration config, int defaultSelection) {
			super(defaultSelection);
			this.config = config;
		}

		public void setSelectedNumber(int number) {
			// While options are fixed, the value is dropped without posting any change, so the
			// saved number survives until the options become empty again.
			if (config.getNumberOptions().isEmpty()) {
				super.setSelectedNumber(number);
			}
		}
		
		public int getSelectedNumber() {
			List<Integer> nOptions = config.getNumberOptions();
			// For example, HalfMonths with quarters included gives [6] and returns 6 whatever is
			// stored; with nothing included it returns the stored value, initially 10.
			return nOptions.isEmpty() ? super.getSelectedNumber() : nOptions.get(0);
		}
		
		public void reparent(OtherCategoryConfiguration newParent) {
			// Points at the new owner so later getNumberOptions calls read that owner's type and
			// parent.
			super.reparent(newParent);
			config = newParent;
		}
		
		// xml-ibility
		
		private static final XMLTag sConfigTag = XMLObjectTag.createGlobalObjectTag("config", OtherCategoryConfiguration.class);
		
		/**
		 * Saves the owning configuration reference together with the inherited selection.
		 */
		@Override
		public List<XMLTag> getXMLTags() {
			List<XMLTag> list = super.getXMLTags();
			list.add(sConfigTag);
			return list;
		}
		
		@Override
		public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
			if (tag == sConfigTag) {
				return config;
			} else {
				return super.getXMLTagValue(tag);
			}
		}
		
		@Override
		public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
			if (tag == sConfigTag) {
				config = (OtherCategoryConfiguration) value;
			} else {
				super.setXMLTagValue(tag, value);
			}
		}
	}
	
	/**
	 * Simple number selector that stores the selection in a single
	 * int field.
	 */
	public static class SimpleNumberSelector implements NumberSelector {
		/**
		 * The stored count; setSelectedNumber posts a change for it, while XML loading writes it
		 * directly.
		 */
		private int selection;
		
		public SimpleNumberSelector() {
			
		}
		
		public SimpleNumberSelector(int defaultSelection) {
			this.selection = defaultSelection;
		}

		public void setSelectedNumber(int number) {
			// Posts an IntValueChange with the old value, the new value and a setter instead of
			// assigning directly.
			IntValueChange.post(this.selection, number, (v) -> this.selection = v);
		}
		
		public int getSelectedNumber() {
			return this.selection;
		}
		
		/**
		 * A field-by-field copy is enough for the single int, but subclasses inherit this method,
		 * so FirstOptionNumberSelector's config is copied as the same reference.
		 */
		public SimpleNumberSelector clone() {
			try {
				return (SimpleNumberSelector) super.clone();
			} catch (CloneNotSupportedException e) {
				// Cannot happen in practice since NumberSelector extends Cloneable; the wrapping
				// keeps clone free of checked exceptions.
				throw new RuntimeException(e);
			}
		}
		
		/**
		 * Nothing in this class depends on the owner.
		 */
		public void reparent(OtherCategoryConfiguration newParent) {			
		}
		
		// xml-ibility
		
		private static final XMLTag sSelectionTag = new XMLIntegerTag("selection");
		
		public List<XMLTag> getXMLTags() {	
			List<XMLTag> list = new ArrayList<XMLTag>();
			list.add(sSelectionTag);
			return list;
		}
		
		/**
		 * Any tag other than the selection tag is rejected with InvalidTagException.
		 */
		public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
			if (tag == sSelectionTag) {
				return this.selection;
			} else {
				throw new InvalidTagException(this, tag);
			}
		}
		
		public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
			if (tag == sSelectionTag) {
				this.selection = (Integer) value;
			} else {
				throw new InvalidTagException(this, tag);
			}
		}
	}
	
	/**
	 * NumberSelector for selecting from the standard options available for a
	 * particular slice of the timeline. It retrieves the currently available option
	 * from the containing Other object's parent configuration, and uses the corresponding
	 * element of the stored array as the selection.
	 * 
	 * That is, this class keeps a separate storage location for the selection among each of
	 * the following:
	 * 
	 * - Months
	 * - Quarters
	 * - Years
	 * - Nothing
	 * 
	 * As such, (initialSelections.length >= 4) must be true.
	 */
	public static class StandardNumberSelector implements NumberSelector {
		/**
		 * Timeline whose included units choose which slot of selections is active.
		 */
		private TimelineConfiguration parent;
		/**
		 * Slots 0 to 3 hold the months, quarters, years and none selections; the constructor
		 * stores the passed array as is.
		 */
		private int[] selections;
		
		public StandardNumberSelector() {
			
		}

		public StandardNumberSelector(TimelineConfiguration parent, int... initialSelections) {
			selections = initialSelections;
			this.parent = parent;
		}
		
		public void setSelectedNumber(int number) {
			// Uses the same month, quarter, year order as getNumberOptions, so the slot written
			// matches the options setNumberOfItems checked.
			if (parent.getMonthConfiguration().isIncluded()) {
				set(0, number);
			} else if (parent.getQuarterConfiguration().isIncluded()) {
				set(1, number);
			} else if (parent.getYearConfiguration().isIncluded()) {
				set(2, number);
			} else {
				set(3, number);
			}
		}
		
		private void set(int index, int number) {
			// The setter lambda captures index, so applying the change writes back to the same
			// slot even if the parent's included units change afterwards.
			IntValueChange.post(selections[index], number, (v) -> selections[index] = v);
		}
		
		public int getSelectedNumber() {
			if (parent.getMonthConfiguration().isIncluded()) {
				// For example, with Days and months included this returns slot 0, initially 31;
				// with nothing included it returns slot 3, initially 10.
				return selections[0];
			} else if (parent.getQuarterConfiguration().isIncluded()) {
				return selections[1];
			} else if (parent.getYearConfiguration().isIncluded()) {
				return selections[2];
			} else {
				return selections[3];
			}
		}
		
		public StandardNumberSelector clone() {
			try {
				StandardNumberSelector clone = (StandardNumberSelector) super.clone();
				// The array is copied so the clone's selections change independently; the parent
				// reference stays shared until reparent.
				clone.selections = Arrays.copyOf(this.selections, this.selections.length);
				return clone;
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
		}
		
		public void reparent(OtherCategoryConfiguration newParent) {
			// Takes the timeline from the owning configuration, so it must be called after that
			// configuration's parent is set.
			this.parent = newParent.getParent();
		}
		
		// xml-ibility

		private static final XMLTag sParentTag = XMLObjectTag.createGlobalObjectTag("parent", TimelineConfiguration.class);
		private static final XMLTag sSelectionsTag = new XMLIntegerArrayTag("selections");
		
		public List<XMLTag> getXMLTags() {
			List<XMLTag> list = new ArrayList<XMLTag>();
			list.add(sParentTag);
			list.add(sSelectionsTag);
			return list;
		}
		
		public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
			if (tag == sParentTag) {
				return this.parent;
			} else if (tag == sSelectionsTag) {
				return this.selections;
			} else {
				throw new InvalidTagException(this, tag);
			}
		}
		
		public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
			if (tag == sParentTag) {
				// Loaded directly without posting changes; selections keeps the length stored in
				// XML, and getSelectedNumber needs at least four slots.
				this.parent = (TimelineConfiguration) value;
			} else if (tag == sSelectionsTag) {
				this.selections = (int[]) value;
			} else {
				throw new InvalidTagException(this, tag);
			}
		}
	}
}
