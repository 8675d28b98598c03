/*
 * Holds the time structure of a matrix timeline and applies it to matrices: which of the year,
 * quarter, month and other units are included, and an optional start month, start year and
 * fiscal-year flag. Per-unit settings live in a four-slot configs array indexed by TimeUnit
 * ordinal, and each entry is given this object as its parent. The structural operations realize,
 * convert, unlink and link share one sequence: stop model calculation, unparse the formulae of the
 * matrices involved and of formulae elsewhere that refer to them, lift the modification
 * restriction through posted changes, rebuild categories, restore the restriction, reparse and
 * restart calculation. Setting changes are posted as undoable changes, and the whole state
 * round-trips through XML tags.
 */
package com.sytalin.engine.iapi.time;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.permission.SytalinEngineGrants;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.formula.Formula;
import com.sytalin.engine.internal.formula.FormulaRHSRange;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.Month;
import com.dornelix.general.core.api.change.StubChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.api.xml.XMLDataWriter;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.audit.CompoundAuditRecord;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.change.IntValueChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLEnumTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;
import com.dornelix.general.core.iapi.xml.XMLStringReader;
import com.dornelix.general.core.iapi.xml.XMLStringWriter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TimelineConfiguration implements IXMLable, Cloneable {
	/**
	 * Enum-like unit type, generic over its configuration class so that
	 * getConfiguration(TimeUnit.Month) is typed as MonthCategoryConfiguration; each ordinal is
	 * both the index into valuesCache and the index into configs.
	 */
	public static final class TimeUnit<T extends TimeCategoryConfiguration<T>> {
		/**
		 * The third argument is the span of one unit in months: 12 for a year, 3 for a quarter, 1
		 * for a month, and Other also reports 1.
		 */
		public static final TimeUnit<YearCategoryConfiguration> Year = new TimeUnit<>(
				Messages.getString("TimelineConfiguration_YearLabel"), 0, 12);
		public static final TimeUnit<QuarterCategoryConfiguration> Quarter = new TimeUnit<>(
				Messages.getString("TimelineConfiguration_QuarterLabel"), 1, 3);
		public static final TimeUnit<MonthCategoryConfiguration> Month = new TimeUnit<>(
				Messages.getString("TimelineConfiguration_MonthLabel"), 2, 1);
		public static final TimeUnit<OtherCategoryConfiguration> Other = new TimeUnit<>(
				Messages.getString("TimelineConfiguration_OtherLabel"), 3, 1);

		/**
		 * The array order must equal each unit's ordinal, because previous(), next() and
		 * getConfiguration index arrays by ordinal; values() hands out this array itself.
		 */
		private static final TimeUnit<?>[] valuesCache = new TimeUnit<?>[] { Year, Quarter, Month, Other };

		/**
		 * The localized label is the unit's identity: valueOf and the XML tag match on it, and
		 * getMatchingCategory looks up categories by it and its plural.
		 */
		private String name;
		private int ordinal;
		private int months;

		private TimeUnit(String name, int ordinal, int months) {
			this.name = name;
			this.ordinal = ordinal;
			this.months = months;
		}

		public String getName() {
			return name;
		}

		public int ordinal() {
			return ordinal;
		}

		/**
		 * Walks outward: Month.previous() is Quarter, and Year, at ordinal 0, has none.
		 */
		public TimeUnit<?> previous() {
			return (ordinal == 0) ? null : valuesCache[ordinal - 1];
		}

		/**
		 * Walks inward: Quarter.next() is Month, and Other, the last entry, has none.
		 */
		public TimeUnit<?> next() {
			return (ordinal == valuesCache.length - 1) ? null : valuesCache[ordinal + 1];
		}

		public static TimeUnit<?>[] values() {
			return valuesCache;
		}

		/**
		 * Matches the localized label, not a constant name, so the string must equal getName()
		 * exactly; a null or unknown name finds no match and throws IllegalArgumentException.
		 */
		public static TimeUnit<?> valueOf(String name) {
			for (TimeUnit<?> u : valuesCache) {
				if (u.name.equals(name))
					return u;
			}

			throw new IllegalArgumentException("No TimeUnit named " + name);
		}

		public int months() {
			return months;
		}

		public String toString() {
			return name;
		}
	}

	/**
	 * XML tag that stores a TimeUnit as its label string and turns the string back into the unit
	 * through TimeUnit.valueOf; any other value is left to the XMLTag defaults.
	 */
	public static final class TimeUnitXMLTag extends XMLTag {
		public TimeUnitXMLTag(String name) {
			super(name);
		}

		public Object unwrap(Object input) {
			return (input instanceof String) ? TimeUnit.valueOf((String) input) : super.unwrap(input);
		}

		public Object wrap(Object output) {
			return (output instanceof TimeUnit) ? ((TimeUnit<?>) output).getName() : super.wrap(output);
		}

		public XMLDataReader getDataReader() {
			return new XMLStringReader();
		}

		public XMLDataWriter getDataWriter() {
			return new XMLStringWriter();
		}
	}

	/**
	 * Notified by the per-unit realize step when it adds a time category to a matrix.
	 */
	public static interface CategoryAddResponderCallback {
		public void categoryAddedToMatrix(QInternalMatrix m, QInternalCategory newCategory);
	}

	/**
	 * Performs the swap of one category for another in a matrix, letting callers of convert,
	 * remove and unlink change how the replacement is done.
	 */
	public static interface CategoryReplacerCallback {
		public void replaceCategory(QInternalMatrix m, QInternalCategory oldCategory, QInternalCategory newCategory);
	}

	/**
	 * This is the default {@link CategoryReplacerCallback}; it replaces the category
	 * directly in the matrix.
	 */
	private static final CategoryReplacerCallback cSimpleCategoryReplacer = (m, oldCategory, newCategory) -> {
		m.replaceCategory(oldCategory, newCategory);
	};

	/**
	 * One configuration per TimeUnit in ordinal order; clone and setXMLTagValue replace the whole
	 * array, so that order must be kept whenever it is rebuilt.
	 */
	private TimeCategoryConfiguration<?>[] configs = {
			new YearCategoryConfiguration(this),
			new QuarterCategoryConfiguration(this),
			new MonthCategoryConfiguration(this),
			new OtherCategoryConfiguration(this)
	};

	/**
	 * Current year of a Calendar built for the default formatting locale; this is the initial
	 * startYear of every new configuration.
	 */
	public static int getDefaultStartYear() {
		return Calendar.getInstance(LocaleResolver.unassessedFormatDefault()).get(Calendar.YEAR);
	}

	private boolean useStartDate = true;
	private boolean useFiscalYear = false;
	private Month startMonth = Month.January;
	private int startYear = getDefaultStartYear();
	/**
	 * Runnables queued by registerNameChange; only realize runs them, after formulae are reparsed,
	 * and clears the list in its finally block even when it fails.
	 */
	private java.util.List<Runnable> nameChanges = new ArrayList<>();
	/**
	 * Transient, so it is not kept with the object's stored state; it is written only inside the
	 * posted changes below.
	 */
	private transient boolean modifying = false;

	/*
	 * Posts an undoable, insignificant change that lifts the restriction on modifying
	 * the time categories while the timeline is being restructured.
	 */
	void allowAllModifications() {
		// The flag is written only from redo and undo, so undoing or redoing the surrounding
		// operation returns modifying to the state that matches each step.
		new StubChange() {
			@Override
			public void redo() {
				modifying = true;
			}

			@Override
			public void undo() {
				modifying = false;
			}

			@Override
			public boolean isSignificant() {
				return false;
			}
		 }.post();
	}

	/**
	 * Mirror of allowAllModifications; every structural operation calls it in a finally block so
	 * the restriction is back in place even when the operation throws.
	 */
	void restrictModifications() {
		new StubChange() {
			@Override
			public void redo() {
				modifying = false;
			}

			@Override
			public void undo() {
				modifying = true;
			}

			@Override
			public boolean isSignificant() {
				return false;
			}
		 }.post();
	}

	/**
	 * True between a posted allowAllModifications and the next restrictModifications.
	 */
	public boolean isModifying() {
		return modifying;
	}

	/**
	 * Returns the live array in TimeUnit order, not a copy.
	 */
	public TimeCategoryConfiguration<?>[] getConfigurations() {
		return configs;
	}

	public void setUseStartDate(boolean flag) {
		// Posts an undoable change holding the old and new flag; the field is written only through
		// set(), which the change calls.
		new BooleanValueChange(useStartDate, flag) {
			@Override
			protected void set(boolean value) {
				useStartDate = value;
			 }
		 }.post();
	}

	public boolean isUsingStartDate() {
		return useStartDate;
	}

	public void setStartMonth(Month startMonth) {
		// A null month is ignored rather than posted, so startMonth is never set to null through
		// this setter.
		if (startMonth != null) {
			new ValueChange(this.startMonth, startMonth, value -> this.startMonth = (Month) value).post();
		}
	}

	public Month getStartMonth() {
		return startMonth;
	}

	public void setStartYear(int startYear) {
		// Only years 1 to 9999 are accepted; 0, negatives and 10000 or more are dropped without
		// any error.
		if ((startYear > 0) && (startYear < 10000)) {
			IntValueChange.post(this.startYear, startYear, value -> this.startYear = value);
		}
	}

	/**
	 * Returns null when no start date is used; otherwise the message pattern receives the month,
	 * the year and either the fiscal-year designation or an empty string.
	 */
	public String getStartDate() {
		if (!isUsingStartDate()) {
			return null;
		}

		return MessageFormat.format(Messages.getString("TimelineConfiguration_StartDateFormat"), getStartMonth(), getStartYear(),
				(isUsingFiscalYear()) ? Messages.getString("TimelineConfiguration_FiscalYearDesignation") : "");
	}

	public int getStartYear() {
		return startYear;
	}

	public void setUseFiscalYear(boolean flag) {
		new BooleanValueChange(useFiscalYear, flag) {
			@Override
			protected void set(boolean value) {
				useFiscalYear = value;
			 }
		 }.post();
	}

	public boolean isUsingFiscalYear() {
		return useFiscalYear;
	}

	/**
	 * Start month's enum ordinal when a start date is used, and 0 otherwise, whatever startMonth
	 * holds.
	 */
	public int getNumericMonthOffset() {
		return (isUsingStartDate()) ? startMonth.ordinal() : 0;
	}

	/**
	 * The unchecked cast is right only while configs[i] holds the configuration class for the unit
	 * whose ordinal is i.
	 */
	public <T extends TimeCategoryConfiguration<T>> T getConfiguration(TimeUnit<T> timeUnit) {
		return ObjectUtilities.cast(configs[timeUnit.ordinal()]);
	}

	public YearCategoryConfiguration getYearConfiguration() {
		return getConfiguration(TimeUnit.Year);
	}

	public QuarterCategoryConfiguration getQuarterConfiguration() {
		return getConfiguration(TimeUnit.Quarter);
	}

	public MonthCategoryConfiguration getMonthConfiguration() {
		return getConfiguration(TimeUnit.Month);
	}

	public OtherCategoryConfiguration getOtherConfiguration() {
		return getConfiguration(TimeUnit.Other);
	}

	/**
	 * A timeline configuration is valid when <i>some</i> unit of time is included.
	 * 
	 * @return <code>true</code> if at least one time unit is included in the
	 *         timeline
	 */
	public boolean isValid() {
		// Returns on the first included unit; an array with nothing included gives false.
		for (TimeCategoryConfiguration<?> cat : configs) {
			if (cat.isIncluded()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public TimelineConfiguration clone() {
		try {
			// super.clone copies fields one for one, so configs is rebuilt below to keep the copy
			// from sharing per-unit configurations with the original.
			TimelineConfiguration clone = (TimelineConfiguration) super.clone();
			clone.configs = new TimeCategoryConfiguration[TimeUnit.values().length];
			for (int unitIdx = 0; unitIdx < configs.length; ++unitIdx) {
				clone.configs[unitIdx] = configs[unitIdx].clone();
				// Re-parenting makes each cloned configuration refer to the clone rather than to
				// the original timeline.
				clone.configs[unitIdx].setParent(clone);
			}

			return clone;
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this branch is not reached from Object.clone.
			throw new RuntimeException(e);
		}
	}

	///
	// XML Support
	///
	private static final XMLTag sConfigsTag = XMLObjectArrayTag.createRegisteredObjectArrayTag("configs",
			TimeCategoryConfiguration.cRegistry, "config", true);
	/**
	 * Tags are compared by identity in getXMLTagValue and setXMLTagValue, so those methods must
	 * use these static instances.
	 */
	private static final XMLTag sUseStartDateTag = new XMLBooleanTag("use-start-date");
	private static final XMLTag sStartMonthTag = new XMLEnumTag("start-month", Month.class);
	private static final XMLTag sStartYearTag = new XMLIntegerTag("start-year");
	private static final XMLTag sUseFiscalYearTag = new XMLBooleanTag("use-fiscal-year");

	@Override
	public List<XMLTag> getXMLTags() {
		List<XMLTag> list = new ArrayList<>();
		list.add(sConfigsTag);
		list.add(sUseStartDateTag);
		list.add(sStartMonthTag);
		list.add(sStartYearTag);
		list.add(sUseFiscalYearTag);

		return list;
	}

	@Override
	public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
		// Configurations are written as a list in TimeUnit order, which setXMLTagValue depends on
		// when it rebuilds the array.
		if (tag == sConfigsTag) {
			return Arrays.asList(configs);
		} else if (tag == sUseStartDateTag) {
			return useStartDate;
		} else if (tag == sStartMonthTag) {
			return startMonth;
		} else if (tag == sStartYearTag) {
			return startYear;
		} else if (tag == sUseFiscalYearTag) {
			return useFiscalYear;
		}
		throw new InvalidTagException(this, tag);
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
		if (tag == sConfigsTag) {
			// The stored list is converted into a four-slot array, so the position of each entry
			// in the list decides which TimeUnit it serves.
			configs = (TimeCategoryConfiguration<?>[]) CollectionUtilities
					.convertFromList(value, new TimeCategoryConfiguration[TimeUnit.values().length]);
		} else if (tag == sUseStartDateTag) {
			// Unboxing here and in the integer branch throws NullPointerException when the stored
			// value is null.
			useStartDate = (Boolean) value;
		} else if (tag == sStartMonthTag) {
			startMonth = (Month) value;
		} else if (tag == sStartYearTag) {
			startYear = (Integer) value;
		} else if (tag == sUseFiscalYearTag) {
			useFiscalYear = (Boolean) value;
		} else {
			throw new InvalidTagException(this, tag);
		}
	}

	/**
	 * Given a potential change from the <code>extant</code> time
	 * {@linkplain TimelineConfiguration configuration} to <code>this</code>
	 * configuration, will data be lost? Data is lost if the innermost included
	 * unit of <code>extant</code> is no longer included, or if fewer items of
	 * that unit remain and a removed item holds non-calculated data.
	 * 
	 * @param extant           the configuration currently being used
	 * @param affectedMatrices receives the matrices of <code>extant</code> that
	 *                         will have their data invalidated
	 * @return <code>true</code> if data will be lost
	 */
	public boolean willDeleteDataRealizingFrom(final TimelineConfiguration extant,
			List<QInternalMatrix> affectedMatrices) {
		if (extant == null) {
			return false; // We are creating a time stamp; no data can be lost from an original, cell-based
						  // matrix
		}

		// The innermost unit that extant includes as a category; its positions are where entered
		// data lives, so only that unit is checked for loss.
		TimeUnit<?> criticalUnit = extant.getInmostIncludedUnit();
		if (!getConfiguration(criticalUnit).isIncluded()) {
			// We have eliminated this time unit from the area of concern, automatically
			// destroying data
			affectedMatrices.addAll(extant.getMatrices());
			return true;
		}

		// Position counts of that unit under each structure; if extant has 2 years of 12 months,
		// the old month count is 24.
		final int oldCriticalUnitCount = extant.getTotalCount(criticalUnit);
		final int newCriticalUnitCount = getTotalCount(criticalUnit);

		// Equal or more positions keep every old index on the time axis, so nothing is checked
		// cell by cell.
		if (newCriticalUnitCount >= oldCriticalUnitCount) {
			return false; // We haven't eliminated any categories, so we're keeping the old data
		}

		// One scratch cell is passed to every getCell call below instead of creating a cell per
		// coordinate.
		final QInternalCell scratch = (QInternalCell) QCell.cFactory.create();
		final QInternalCategory criticalCat = extant.getConfiguration(criticalUnit).getCache();

		// Task: see if there are any cells with index coordinates >= newCriticalUnitCount
		affectedMatrices.addAll(extant.getMatrices().stream().filter(m -> {
			// The range is virtualized, its lower bound on the critical category's axis raised to
			// the new count, then devirtualized into real ranges; with an old count of 24 and a
			// new count of 12, positions 12 to 23 are scanned.
			XRange.Mutable range = m.getFullRange();
			Matrix.Virtualizer v = ((Matrix) m).getVirtualizer();
			range = v.virtualize(range).mutableCopy();
			int axis = m.getAxisOf(criticalCat);
			range.setMin(axis, newCriticalUnitCount);
			for (XRange r : v.devirtualize(range)) {
				for (XCoordinate coord : r.iterator()) {
					// Calculated cells are skipped, so only entered values count; the first
					// non-empty one puts the matrix in the affected list.
					if (!m.isCalculated(coord)) {
						if (!m.getCell(coord, scratch).isEmpty()) {
							return true;
						}
					}
				}
			}

			return false;
		 }).collect(Collectors.toList()));

		return !affectedMatrices.isEmpty();
	}

	/**
	 * Multiplies the item counts of units included as categories whose ordinal is at most the
	 * given one, starting from 1; with 3 years and 4 quarters included, the Quarter total is 12,
	 * and with nothing qualifying the result is 1.
	 */
	public int getTotalCount(TimeUnit<?> timeUnit) {
		return Stream.of(getConfigurations())
				.filter(TimeCategoryConfiguration::isIncludedAsCategory)
				.filter(c -> c.getTimeUnit().ordinal() <= timeUnit.ordinal())
				.mapToInt(TimeCategoryConfiguration::getNumberOfItems)
				.reduce(1, (a, b) -> a * b);
	}

	/**
	 * Realize this timeline configuration in a given matrix, without a category
	 * add callback. See
	 * {@linkplain #realize(QInternalMatrix, CategoryAddResponderCallback)} for
	 * details.
	 * 
	 * @param matrix the matrix to rebuild
	 */
	public void realize(QInternalMatrix matrix) {
		// A no-op callback, so additions of categories are not reported.
		realize(matrix, (m, newCategory) -> {
		});
	}

	/**
	 * Builds the description of the compound audit record for realizing this
	 * configuration.
	 */
	private String getAuditTrailDescription(QInternalMatrix primaryMatrix, TimelineConfiguration extant) {
		// With no unit included, a single message naming the matrix is used; otherwise the text
		// describes creation or change, the start date and the included units.
		if (!isValid()) {
			return MessageFormat.format(Messages.getString("TimelineConfiguration.AuditMsg"), primaryMatrix.getName());
		} else {
			StringBuffer buff = new StringBuffer();
			buff.append(MessageFormat.format((extant == null)
					? Messages.getString("TimelineConfiguration_CreationAuditRecord")
					: Messages.getString("TimelineConfiguration_ModificationAuditRecord"), primaryMatrix.getName()));

			if (isUsingStartDate()) {
				buff.append(MessageFormat
						.format(Messages.getString("TimelineConfiguration_AuditRecordStartDate"), getStartDate()));
			} else {
				buff.append(Messages.getString("TimelineConfiguration_AuditRecordNoStartDate"));
			}

			// The primary category is the year, or its child if years are not included
			TimeCategoryConfiguration<?> catConfig = getYearConfiguration();
			// If years are excluded the description starts from the year configuration's child,
			// and that count is the one reported.
			if (!catConfig.isIncluded()) {
				catConfig = catConfig.getChildCategoryConfiguration();
			}

			buff.append(MessageFormat.format(
					Messages.getString("TimelineConfiguration_AuditRecordPrimaryCategory"), catConfig.getNumberOfItems(),
					StringUtilities.pluralize(catConfig.getTimeUnit().getName())));

			// Every further child configuration appends only its pluralized unit name, without a
			// count.
			while ((catConfig = catConfig.getChildCategoryConfiguration()) != null) {
				buff.append(MessageFormat.format(Messages.getString("TimelineConfiguration_AuditRecordAdditionalCategory"),
						StringUtilities.pluralize(catConfig.getTimeUnit().getName())));
			}

			return buff.toString();
		}
	}

	/**
	 * Realize this timeline configuration in a given matrix and in all matrices
	 * linked to its current timeline. This includes inserting new time
	 * categories, if necessary, and copying data when the category structure
	 * changes.
	 * 
	 * @param matrix   the matrix to rebuild
	 * @param callback notified of categories added to matrices
	 */
	public void realize(QInternalMatrix matrix, CategoryAddResponderCallback callback) {
		// The timeline the matrix holds now decides between creating and changing; the audit
		// record is opened before any work and closed in finally.
		TimelineConfiguration extant = matrix.getTimelineConfiguration();
		CompoundAuditRecord ar = CompoundAuditRecord.beginCompoundRecord(getAuditTrailDescription(matrix, extant));
		try {
			if (matrix.getModel() != null)
				matrix.getModel().stopCalculation();
			// A matrix without a timeline is rebuilt alone; otherwise every matrix linked to its
			// current timeline is rebuilt together.
			List<? extends QInternalMatrix> matrices = Collections.singletonList(matrix);
			if (extant != null)
				matrices = extant.getMatrices();
			if (matrix.getModel() != null)
				matrices.forEach(m -> CurrentSession.ensureGranted(SytalinEngineGrants.cConfigureTimelines, m.getModel(), m));
			List<Formula> rhsReparseFormulae = unparseAllFormulae(matrices);

			// Both the old and the new configuration are opened for modification, since categories
			// of both are reached while rebuilding.
			if (extant != null)
				extant.allowAllModifications();
			allowAllModifications();
			// Data is copied only when the included set changes but the innermost unit stays; the
			// mappers are built from the matrices before categories are rebuilt, and copyData runs
			// only after the new structure and timeline are set.
			final boolean needsDataCopy = needsDataCopy(extant);
			final List<DataMapper> dataMappers = (needsDataCopy)
					? matrices.stream().map(DataMapper::new).collect(Collectors.toList())
					: null;
			QInternalCategory parent = null;

			// Units run from Year to Other, and each step returns the category that becomes the
			// parent of the next included unit.
			for (TimeUnit<?> unit : TimeUnit.values()) {
				parent = realize(matrices, unit, parent, callback);
			}

			// With no unit included the matrices are left with no timeline at all.
			final TimelineConfiguration toSet = (isValid()) ? this : null;
			for (QInternalMatrix m : matrices)
				((Matrix) m).setTimelineConfiguration(toSet);
			if (needsDataCopy) {
				for (DataMapper mapper : dataMappers) {
					mapper.copyData();
				}
			}

			// Formulae are reparsed under the restriction; modifications are then lifted once more
			// only to run the queued name changes, and restricted again.
			restrictModifications();
			if (extant != null)
				extant.restrictModifications();
			parseAllFormulae(matrices, rhsReparseFormulae);
			if (extant != null)
				extant.allowAllModifications();
			allowAllModifications();
			for (Runnable r : nameChanges) {
				r.run();
			}
			if (extant != null)
				extant.restrictModifications();
			restrictModifications();

			// Error formulae are reparsed and calculation restarted only on success; if an earlier
			// step throws, the finally block does not restart calculation.
			if (matrix.getModel() != null) {
				((Model) matrix.getModel()).reparseErrorFormulae();
				matrix.getModel().startCalculation();
			}
		} finally {
			// Runs whether or not the rebuild succeeded, so queued name changes never carry over
			// to a later realize.
			nameChanges.clear();
			ar.endRecord();
			restrictModifications();
			if (extant != null)
				extant.restrictModifications();
		}
	}

	private <T extends TimeCategoryConfiguration<T>> QInternalCategory realize(List<? extends QInternalMatrix> matrices, TimeUnit<T> unit, QInternalCategory parent, CategoryAddResponderCallback callback) {
		// The first matrix still holds the old timeline here, because setTimelineConfiguration
		// runs only after every unit has been realized.
		final TimelineConfiguration extantParent = matrices.get(0).getTimelineConfiguration();
		final T extant = (extantParent == null) ? null : extantParent.getConfiguration(unit);
		return getConfiguration(unit).realize(matrices, extant, parent, callback);
	}
	
	private boolean needsDataCopy(TimelineConfiguration extant) {
		// True only when an old timeline exists, both have the same innermost unit, and at least
		// one unit switched its included-as-category state; going from Year and Month to Year,
		// Quarter and Month gives true.
		return (extant != null)
				&& (getInmostIncludedUnit() == extant.getInmostIncludedUnit())
				&& Stream.of(configs).anyMatch(c -> c.isIncludedAsCategory() != extant.getConfiguration(c.getTimeUnit()).isIncludedAsCategory());
	}

	/**
	 * Get the last time unit that is included as a category.
	 * 
	 * @return the innermost selected {@link TimeUnit} or <code>null</code> if
	 * 		no unit is selected
	 */
	public TimeUnit<?> getInmostIncludedUnit() {
		// Filters in ordinal order and keeps the last match: with Year and Quarter included this
		// gives Quarter, and with none it gives null.
		return Stream.of(TimeUnit.values())
				.filter(u -> getConfiguration(u).isIncludedAsCategory())
				.reduce((a, b) -> b)
				.orElse(null);
	}

	/**
	 * Result of validateForConversion and input to convert: the primary matrix's matched
	 * categories in TimeUnit order, matrices to join the new timeline, matrices that must get
	 * their own category copies, and reasons for any failed category.
	 */
	public static class ConversionConfiguration {
		protected QInternalMatrix primaryMatrix;
		protected java.util.List<QInternalCategory> categoriesToConvert = new ArrayList<>();
		protected java.util.List<QInternalMatrix> affectedMatrices = new ArrayList<>();
		protected java.util.List<QInternalMatrix> matricesToUnlink = new ArrayList<>();
		protected boolean isValid = true;
		/**
		 * Insertion order is kept, so getFailedConversions lists categories in the order failures
		 * were recorded; a second failure for the same category replaces its explanation.
		 */
		protected LinkedHashMap<QInternalCategory, String> failedConversions = new LinkedHashMap<>();

		public ConversionConfiguration(QInternalMatrix primaryMatrix) {
			this.primaryMatrix = primaryMatrix;
		}

		public QInternalMatrix getPrimaryMatrix() {
			return primaryMatrix;
		}

		public java.util.List<QInternalCategory> getCategoriesToConvert() {
			return categoriesToConvert;
		}

		public java.util.List<QInternalMatrix> getAffectedMatrices() {
			return affectedMatrices;
		}

		public java.util.List<QInternalMatrix> getMatricesToUnlink() {
			return matricesToUnlink;
		}

		public Collection<QInternalCategory> getFailedConversions() {
			return failedConversions.keySet();
		}

		public boolean isValid() {
			return isValid;
		}

		public String getExplanationForFailedConversion(QInternalCategory cat) {
			return failedConversions.get(cat);
		}

		protected void addFailedConversion(QInternalCategory cat, String explanation) {
			failedConversions.put(cat, explanation);
		}

		/**
		 * The plain result never reports a conflict; only HMCConversionConfiguration does.
		 */
		public boolean hasHiddenMatrixConflict() {
			return false;
		}
	}

	/**
	 * Hidden matrix conflict signaling instance.
	 * 
	 * @see #validateForConversion(QInternalMatrix)
	 * @see #hasHiddenMatrixConflict()
	 */
	protected static class HMCConversionConfiguration extends ConversionConfiguration {
		public HMCConversionConfiguration(QInternalMatrix primaryMatrix) {
			super(primaryMatrix);
		}

		@Override
		public boolean isValid() {
			// Always invalid, whatever the inherited isValid field holds.
			return false;
		}

		@Override
		public boolean hasHiddenMatrixConflict() {
			return true;
		}
	}

	/**
	 * Changes this configuration's included flags to match the categories found by name in the
	 * primary matrix, then sorts the other matrices of the model by how they share those
	 * categories.
	 */
	public ConversionConfiguration validateForConversion(QInternalMatrix primaryMatrix) {
		ConversionConfiguration conversionConfig = new ConversionConfiguration(primaryMatrix);
		for (TimeUnit<?> timeUnit : TimeUnit.values()) {
			QInternalCategory cat = getMatchingCategory(timeUnit, primaryMatrix);
			TimeCategoryConfiguration<?> config = getConfiguration(timeUnit);

			// Each unit is first excluded and is included again only when a category of that
			// unit's name exists and the unit's configuration accepts it, so afterwards the flags
			// reflect only the primary matrix.
			config.setIncluded(false);
			if ((cat != null) && config.validateForConversion(cat, conversionConfig)) {
				config.setIncluded(true);
				conversionConfig.categoriesToConvert.add(cat);
			}
		}

		// No matched unit makes the result invalid, and the other matrices are then not examined.
		conversionConfig.isValid = isValid();
		if (!conversionConfig.isValid()) {
			return conversionConfig;
		}

		for (QInternalMatrix otherMatrix : primaryMatrix.getModel().getMatrices(true)) {
			if (otherMatrix.equals(primaryMatrix)) {
				continue;
			}

			// partialMatch means the other matrix shares a matched category object; noMatch means
			// a matched category is missing from it, or it has its own category named like a time
			// unit.
			boolean partialMatch = false;
			boolean noMatch = false;

			for (TimeUnit<?> timeUnit : TimeUnit.values()) {
				TimeCategoryConfiguration<?> config = getConfiguration(timeUnit);
				QInternalCategory cat = (config.isIncludedAsCategory()) ?
								getMatchingCategory(timeUnit, primaryMatrix) :
								null;

				if ((cat != null) && otherMatrix.getCategories().contains(cat)) {
					partialMatch = true;
				} else if ((cat != null) || (getMatchingCategory(timeUnit, otherMatrix) != null)) {
					noMatch = true;
				}
			}

			// A hidden matrix that shares some but not all categories aborts the conversion; any
			// other hidden matrix is left alone.
			if (otherMatrix.isHidden()) {
				if (partialMatch && noMatch) {
					// If the matrix in question is hidden, we will ***NOT*** link or time-stamp
					// the matrix: we're just going to have to fail.
					return new HMCConversionConfiguration(otherMatrix);
				}
			} else {
				// A visible matrix sharing all it matches is linked to the new timeline; one
				// sharing only some is unlinked; one sharing none is untouched.
				if (partialMatch) {
					if (noMatch) {
						conversionConfig.matricesToUnlink.add(otherMatrix);
					} else {
						conversionConfig.affectedMatrices.add(otherMatrix);
					}
				}
			}
		}

		return conversionConfig;
	}

	/**
	 * Tries the singular label first, then its plural, so a category named after either form
	 * matches.
	 */
	private static QInternalCategory getMatchingCategory(TimeUnit<?> timeUnit, QInternalMatrix primaryMatrix) {
		QInternalCategory cat = primaryMatrix.getCategoryNamed(timeUnit.getName());
		if (cat == null) {
			cat = primaryMatrix.getCategoryNamed(StringUtilities.pluralize(timeUnit.getName()));
		}

		return cat;
	}

	public void convert(ConversionConfiguration conversionConfig, CategoryReplacerCallback categoryReplacer) {
		String auditDescription = MessageFormat.format(Messages.getString("TimelineConfiguration_ConversionAuditDescription"),
				conversionConfig.primaryMatrix.getName());
		CompoundAuditRecord ar = CompoundAuditRecord.beginCompoundRecord(auditDescription);

		try {
			if (conversionConfig.getPrimaryMatrix().getModel() != null)
				conversionConfig.getPrimaryMatrix().getModel().stopCalculation();
			List<QInternalMatrix> allTimeMatrices = new ArrayList<>();
			allTimeMatrices.add(conversionConfig.getPrimaryMatrix());
			allTimeMatrices.addAll(conversionConfig.affectedMatrices);
			List<Formula> rhsReparseFormulae = unparseAllFormulae(allTimeMatrices);

			allowAllModifications();
			QInternalCategory parent = null;
			// The iterator is advanced once per unit included as a category, so
			// categoriesToConvert must hold exactly those categories in TimeUnit order, as
			// validateForConversion builds it.
			Iterator<QInternalCategory> catIterator = conversionConfig.categoriesToConvert.iterator();
			for (TimeUnit<?> unit : TimeUnit.values()) {
				TimeCategoryConfiguration<?> config = getConfiguration(unit);
				if (config.isIncludedAsCategory()) {
					QInternalCategory cat = catIterator.next();

					// Matrices to be unlinked get a clone of the category in place of the original
					QInternalCategory newCat = cat.clone();
					for (QInternalMatrix linkedMatrix : conversionConfig.matricesToUnlink) {
						if (linkedMatrix.getAxisOf(cat) != -1) {
							categoryReplacer.replaceCategory(linkedMatrix, cat, newCat);
						}
					}

					// Included categories are chained parent to child in unit order, e.g. Year to
					// Quarter to Month.
					if (parent != null) {
						parent.setChildCategory(cat);
					}
					parent = cat;
					config.setCategory(cat);
				}
			}

			// Now link all the affected matrices to the new time structure
			for (QInternalMatrix timeMatrix : allTimeMatrices) {
				((Matrix) timeMatrix).setTimelineConfiguration(this);
			}

			restrictModifications();
			// Reparsing uses the matrices found through the new category linkage, after every
			// matrix has been given this timeline.
			parseAllFormulae(getMatrices(), rhsReparseFormulae);

			if (conversionConfig.getPrimaryMatrix().getModel() != null) {
				conversionConfig.getPrimaryMatrix().getModel().startCalculation();
			}
		} finally {
			ar.endRecord();
			restrictModifications();
		}
	}

	/**
	 * Linked when any category included as a category reports itself linked.
	 */
	public boolean isLinked() {
		for (TimeCategoryConfiguration<?> catConfig : getConfigurations()) {
			if (catConfig.isIncludedAsCategory() && catConfig.getCache().isLinked()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The first included configuration in TimeUnit order is the outermost; its category's matrices
	 * are copied into a new list, which callers may change, and with nothing included the list is
	 * empty.
	 */
	public List<? extends QInternalMatrix> getMatrices() {
		// Find the out-most time category in the linkage and get the matrices from that
		// category linkage.
		for (TimeCategoryConfiguration<?> catConfig : getConfigurations()) {
			if (catConfig.isIncludedAsCategory()) {
				return new ArrayList<>(catConfig.getCache().getMatrices());
			}
		}

		return Collections.emptyList();
	}

	public void remove(QInternalMatrix matrix) {
		remove(matrix, cSimpleCategoryReplacer);
	}

	/**
	 * Detaches one matrix from this timeline and makes the time categories left in it plain
	 * categories.
	 */
	public void remove(QInternalMatrix matrix, CategoryReplacerCallback categoryReplacer) {
		try {
			allowAllModifications();
			for (TimeCategoryConfiguration<?> catConfig : getConfigurations()) {
				QInternalCategory cat = catConfig.getCache();
				if (catConfig.isIncludedAsCategory()) {
					QInternalCategory postReplaceCategory = cat;

					// A linked category is replaced in the matrix by a clone so the other matrices
					// keep the original; an unlinked one stays in the matrix and the configuration
					// lets go of it.
					if (cat.isLinked()) {
						categoryReplacer.replaceCategory(matrix, cat, postReplaceCategory = cat.clone());
					} else {
						catConfig.setCategory(null);
					}

					// Whichever category the matrix now holds loses its child link and structure
					// advisor.
					postReplaceCategory.setChildCategory(null);
					postReplaceCategory.setCategoryStructureAdvisor(null);
				}
			}

			((Matrix) matrix).setTimelineConfiguration(null);
		} finally {
			restrictModifications();
		}
	}

	public TimelineConfiguration unlink(QInternalMatrix matrix) {
		return unlink(matrix, cSimpleCategoryReplacer);
	}

	/**
	 * Gives the matrix its own copy of the timeline and categories while the other matrices keep
	 * this one; if no category is linked, this configuration is returned unchanged.
	 */
	public TimelineConfiguration unlink(QInternalMatrix matrix, CategoryReplacerCallback categoryReplacer) {
		if (!isLinked()) {
			return this;
		}

		// The clone is made before try so the finally block can restore its restriction as well.
		TimelineConfiguration clone = clone();
		try {
			if (matrix.getModel() != null)
				matrix.getModel().stopCalculation();
			// Formulae of every matrix in the current linkage are unparsed, since references
			// between them are affected when one matrix leaves.
			List<? extends QInternalMatrix> matrices = getMatrices();
			List<Formula> rhsReparseFormulae = unparseAllFormulae(matrices);

			allowAllModifications();
			clone.allowAllModifications();
			QInternalCategory parent = null;
			for (TimeCategoryConfiguration<?> catConfig : getConfigurations()) {
				if (catConfig.isIncludedAsCategory()) {
					QInternalCategory cat = catConfig.getCache();
					// Each cloned category is chained to the previous clone, swapped into the
					// matrix, and set into the cloned configuration, so the clone owns a full new
					// hierarchy.
					QInternalCategory postReplaceCategory = cat.clone();

					if (parent != null) {
						parent.setChildCategory(postReplaceCategory);
					}

					parent = postReplaceCategory;
					categoryReplacer.replaceCategory(matrix, cat, postReplaceCategory);
					clone.getConfiguration(catConfig.getTimeUnit()).setCategory(postReplaceCategory);
				}
			}

			((Matrix) matrix).setTimelineConfiguration(clone);
			restrictModifications();
			clone.restrictModifications();
			parseAllFormulae(matrices, rhsReparseFormulae);
			if (matrix.getModel() != null)
				matrix.getModel().startCalculation();

			return clone;
		} finally {
			restrictModifications();
			clone.restrictModifications();
		}
	}

	/**
	 * Adds this timeline's time categories to the matrix and points it at this timeline; formulae
	 * of the joining matrix and of the current linkage are unparsed and reparsed together.
	 */
	public void link(QInternalMatrix matrix) {
		try {
			if (matrix.getModel() != null)
				matrix.getModel().stopCalculation();
			List<QInternalMatrix> matrices = new ArrayList<>();
			matrices.add(matrix);
			matrices.addAll(getMatrices());
			List<Formula> rhsReparseFormulae = unparseAllFormulae(matrices);

			allowAllModifications();
			for (TimeCategoryConfiguration<?> catConfig : getConfigurations()) {
				// Categories the matrix already holds are skipped, so none is added twice.
				if (catConfig.isIncludedAsCategory() && !matrix.getCategories().contains(catConfig.getCache())) {
					((Matrix) matrix)._addCategory((Category) catConfig.getCache());
				}
			}

			matrix.setTimelineConfiguration(this);
			restrictModifications();
			parseAllFormulae(matrices, rhsReparseFormulae);
			if (matrix.getModel() != null)
				matrix.getModel().startCalculation();
		} finally {
			restrictModifications();
		}
	}

	/**
	 * Removes one unit by realizing an altered clone on the matrix, so the usual data copying and
	 * formula handling apply.
	 */
	public void removeTimeCategory(QInternalMatrix matrix, QInternalCategory cat)
	{
		TimeCategoryConfiguration<?> catConfig = TimeCategoryConfiguration.getTimeConfiguration(cat);
		TimelineConfiguration newConfig = clone();
		newConfig.getConfiguration(catConfig.getTimeUnit()).setIncluded(false);
		// When months are removed and quarters are not included as a category, the quarter
		// configuration is excluded as well.
		if(catConfig.getTimeUnit() == TimeUnit.Month && !getQuarterConfiguration().isIncludedAsCategory())
		{
			newConfig.getQuarterConfiguration().setIncluded(false);
		}
		newConfig.realize(matrix);
	}

	public List<Formula> unparseAllFormulae(List<? extends QInternalMatrix> matrices)
	{
		if (!matrices.isEmpty() && (matrices.get(0).getModel() != null))
		{
			final Model model = (Model) matrices.get(0).getModel();
			// An undo-only change whose counterpart is the redo-only change at the end of
			// parseAllFormulae, so error formulae are reparsed both when the operation is undone
			// and when it is redone.
			new StubChange() {
				@Override
				public void undo() {
					model.reparseErrorFormulae();
				}
			}.post();
		}

		List<Formula> rhsReparseFormulae = new ArrayList<>();
		for (QInternalMatrix matrix : matrices) {
			((Matrix) matrix).unparseFormulae(false);
			((Matrix) matrix)._timelineWillModify();
			// Formulae elsewhere that refer into the matrix are unparsed too and collected, so
			// parseAllFormulae can parse them again once the structure is final.
			for (FormulaRHSRange ref : ((Matrix) matrix).getRHSReferenceArray()) {
				// This Formula references the matrix from elsewhere
				ref.getExpressionContext().unparse();
				rhsReparseFormulae.add(ref.getExpressionContext());
			}
		}

		return rhsReparseFormulae;
	}

	/**
	 * Parses each matrix's own formulae first, then the outside formulae that refer to them, and
	 * posts a redo-only change that reparses error formulae.
	 */
	public void parseAllFormulae(List<? extends QInternalMatrix> matrices, List<Formula> rhsFormulae) {
		for (QInternalMatrix matrix : matrices) {
			((Matrix) matrix).parseFormulae();
			((Matrix) matrix)._timelineDidModify();
		}

		for (Formula rhsReparse : rhsFormulae) {
			rhsReparse.firstParse();
		}

		if (!matrices.isEmpty() && (matrices.get(0).getModel() != null)) {
			final Model model = (Model) matrices.get(0).getModel();
			new StubChange() {
				@Override
				public void redo() {
					model.reparseErrorFormulae();
				}
			}.post();
		}
	}

	/**
	 * The runnable waits until the next realize on this configuration, which runs it after
	 * formulae are reparsed; other operations neither run nor clear the queue.
	 */
	public void registerNameChange(Runnable r) {
		nameChanges.add(r);
	}
}
