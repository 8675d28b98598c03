package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.format.QFormulaFormat;
import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.api.grid.format.QHasConditionalFormat;
import com.sytalin.core.api.grid.format.QSingleCellFormat;
import com.sytalin.core.iapi.view.spreadsheet.GridStyleConstants;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.change.ChangeMap;
import com.dornelix.general.core.iapi.collection.SubxMap;
import com.dornelix.general.core.iapi.collection.WeakUniquifier;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.core.iapi.numberformat.NumberFormatTypes;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.property.IDelta;
import com.dornelix.general.core.iapi.property.IFormat;
import com.dornelix.general.core.iapi.property.IFormatOwner;
import com.dornelix.general.core.iapi.property.PropertyUtilities;
import com.dornelix.general.core.iapi.property.Setter;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLMapTag;
import com.dornelix.general.core.iapi.xml.XMLObjectCollectionTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.Color;
import java.awt.Font;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Represents the complete state of a table projection, including all format information.<p>
 * This can be serialized to/deserialized from a table view file.<p>
 * This also controls all cell formatting, much of which is done by table location, giving
 * it access to all the bits of information about table values etc.
 */
public class FullProjectionState extends ProjectionState implements IFormatOwner {
	/**
	 * Listens to changes in the underlying table model
	 */
	private QInternalMatrix.Listener tableListener;

	/**
	 * Listens for changes to table formula format objects
	 */
	private IPropertyObject.Mutable.Listener formulaFormatListener;

	/**
	 * Are we displaying enterable cells?
	 */
	private boolean showingInputCells;

	/**
	 * Default format used where none is found anywhere else.
	 */
	private CellFormat defaultCellFormat;

	/*
	 * Default format used where none is found anywhere else for formulas
	 */
	private FormulaFormat defaultFormulaFormat;

	/**
	 * Format for blank cells
	 */
	private CellFormat blankCellFormat;

	/**
	 * Map of specific formulas to their formats
	 */
	private ChangeMap<QFormula, FormulaFormat> formulaFormats;

	/**
	 * Called from both constructors after super(). tableListener reaches formulaFormatListener
	 * only when an event arrives, so the order of the two assignments here does not matter.
	 */
	protected void createListeners() {
		super.createListeners();
		tableListener = new QInternalMatrix.ListenerAdapter() {
			public void formulaDidAdd(QMatrix source, QFormula c) {
				// Events from any other matrix are ignored, so only formulas of this projection's
				// matrix get a format entry.
				if (source == getMatrix()) {
					// A new formula takes a copy of the previous formula's format, so an inserted
					// formula looks like its neighbour. It falls back to a copy of the default
					// when there is no previous formula. getFormulaFormatFor also stores an entry
					// for the previous formula if it had none.
					QInternalFormula fi = getMatrix().getPreviousFormula((QInternalFormula)c);
					FormulaFormat ff = null;
					if (fi != null) {
						ff = getFormulaFormatFor(fi).copy();
					}
					if (ff == null)
						ff = defaultFormulaFormat.copy();
					ff.setOwner(FullProjectionState.this);
					// The format holds the listener through WeakReferenceListener. The
					// formulaFormatListener field keeps the listener itself reachable for as long
					// as this state lives.
					ff.addListener(WeakReferenceListener.create(formulaFormatListener));
					formulaFormats.put(c, ff);
				}
			}

			// This has no source check, unlike formulaDidAdd. Removing a formula that has no entry
			// leaves the map unchanged.
			public void formulaWillRemove(QMatrix sender, QFormula formula) {
				formulaFormats.remove(formula);
			}
		};
		formulaFormatListener = new IPropertyObject.Mutable.Listener() {
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T target, XProperty<? super T, V> property, V oldValue, V newValue) {
				QFormula f = null;
				// Reverse lookup over every entry, so the cost grows with the number of formulas.
				// Only the first formula whose format equals the target is reported.
				for (Map.Entry<QFormula, FormulaFormat> e : formulaFormats.entrySet()) {
					if (e.getValue().equals(target)) {
						f = e.getKey();
						break;
					}
				}
				// A changed format that is in no entry, such as the default formula format, fires
				// no formulaFormatChanged.
				if (f != null) {
					for (FullProjectionState.Listener l : getListenerArray(FullProjectionState.Listener.class)) {
						l.formulaFormatChanged(FullProjectionState.this, f);
					}
				}
			}
		};
	}

	/**
	 * InputParser used to determine number formats
	 */
	private InputParser inputFormat = null;

	private CellFormatList cellFormats;
	private WeakUniquifier<CellFormat> uniqueCellFormats;

	/**
	 * Build one with no underlying table.
	 */
	public FullProjectionState() {
		super();
		// The listeners must exist before setMatrix attaches tableListener.
		createListeners();
	}

	/**
	 * Build one around the given format source
	 */
	public FullProjectionState(FormatSource fSource) {
		super(fSource);
		createListeners();
	}

	public void setMatrix(QInternalMatrix matrix) {
		// Detach from the old matrix before super replaces it, or the old matrix would keep
		// sending events here.
		if (getMatrix() != null)
			getMatrix().removeListener(tableListener);
		super.setMatrix(matrix);
		if (getMatrix() != null)
			getMatrix().addListener(tableListener);
		// Every format is rebuilt, so formula formats, cell formats and uniqued formats from the
		// previous matrix are dropped.
		initFormats(matrix);
	}

	protected void initFormats(QInternalMatrix t) {
		Font defFont = FontPreferences.getDefaultFont();
		java.awt.Color defColor = FontPreferences.getDefaultFontColor();

		blankCellFormat = CellFormat.cFactory.create(defFont, defColor, SubxColor.wrap(GridStyleConstants.cBlankOutlineColor),
				Alignment.HorizontalAlignment.Automatic, Alignment.VerticalAlignment.Bottom);
		// The default formula font is one point larger than the default font, e.g. 11 becomes 12.
		defaultFormulaFormat = new FormulaFormat(defFont.deriveFont(defFont.getSize2D() + 1), java.awt.Color.black, SubxColor.WHITE);
		defaultFormulaFormat.setOwner(this);
		formulaFormats = ChangeMap.create();

		uniqueCellFormats = new WeakUniquifier<CellFormat>();

		if (t != null && t.getModel() != null) {
			defaultCellFormat = CellFormat.cFactory.create(defFont, defColor, SubxColor.WHITE, Alignment.HorizontalAlignment.Automatic, Alignment.VerticalAlignment.Middle,
					XStandardNumberFormat.cFactory.getDefaultFormat(t.getModel().getLocale()));
		} else {
			defaultCellFormat = CellFormat.cFactory.create(defFont, defColor, SubxColor.WHITE, Alignment.HorizontalAlignment.Automatic, Alignment.VerticalAlignment.Middle);
		}
		// cellFormats is built here only when t is non-null. With a null matrix it keeps its
		// earlier value, so the cell-format methods below expect a matrix to have been set.
		if (t != null) {
			cellFormats = CellFormatList.cFactory.create(this);
		}
	}

	/**
	 * Returns true only when a format source exists and it accepts the format.
	 */
	public boolean canSetFormat(IFormat<?> format) {
		if (getFormatSource() != null && getFormatSource().canSetFormat(format)) {
			return true;
		} else
			return false;
	}

	/**
	 * Get format the specific formula is using.  Creates one from the default format if none is set yet.
	 */
	public FormulaFormat getFormulaFormatFor(QFormula f) {
		FormulaFormat fi;
		fi = formulaFormats.get(f);
		if (fi == null) {
			fi = defaultFormulaFormat.copy();
			fi.setOwner(this);
			fi.addListener(WeakReferenceListener.create(formulaFormatListener));
			formulaFormats.put(f, fi);
		}
		return fi;
	}

	/**
	 * Replaces the entry without notifying listeners. setFormulaFormat adds the notification.
	 */
	protected void _setFormulaFormat(QFormula formula, FormulaFormat format) {
		format.setOwner(this);
		format.addListener(WeakReferenceListener.create(formulaFormatListener));
		formulaFormats.put(formula, format);
	}

	public void setFormulaFormat(QFormula formula, QFormulaFormat f) {
		// f must be a FormulaFormat, or the cast throws ClassCastException.
		_setFormulaFormat(formula, (FormulaFormat)f);
		for (Listener l : getListenerArray(Listener.class)) {
			l.formulaFormatChanged(this, formula);
		}
	}


	/**
	 * Set whether we are showing enterable cells.
	 */
	public void setShowingInputCells(boolean show) {
		final boolean oldV = showingInputCells;
		// The field is written only through the posted change's set().
		new BooleanValueChange(oldV, show) {
			protected void set(boolean val) {
				showingInputCells = val;
			}
		}.post();
		// Listeners are notified even when show equals the old value.
		for (ProjectionState.Listener l : getListenerArray(ProjectionState.Listener.class)) {
			l.projectionPropertyDidChange(this, QFullProjection.showingInputCells, oldV, show);
		}
	}

	/**
	 * Get whether we are showing enterable cells.
	 */
	public boolean isShowingInputCells() {
		return showingInputCells;
	}

	public CellFormat getDefaultCellFormat() {
		return defaultCellFormat;
	}

	public FormulaFormat getDefaultFormulaFormat() {
		return defaultFormulaFormat;
	}

	public CellFormat getBlankCellFormat() {
		return blankCellFormat;
	}

	public ChangeMap<QFormula, FormulaFormat> getFormulaFormats() {
		return formulaFormats;
	}

	public CellFormatList getCellFormats() {
		return cellFormats;
	}

	public WeakUniquifier<CellFormat> getUniqueCellFormats() {
		return uniqueCellFormats;
	}

	/**
	 * Created lazily on first use.
	 */
	public InputParser getInputFormat() {
		if (inputFormat == null) {
			inputFormat = InputParser.instance();
		}
		return inputFormat;
	}

	/**
	 * The default, blank and default formula formats are kept. Only explicit formula and cell
	 * formats are cleared.
	 */
	public void clearAllFormats() {
		super.clearAllFormats();
		formulaFormats.clear();
		cellFormats.clearAll();
	}

	public QSingleCellFormat getCellFormatFor(XCoordinate c) {
		return getCellFormatFor(c, true);
	}

	/**
	 * Get the format for the specific cell location.  Applies the conditional format found
	 * at that location if requested.
	 *
	 * @param c the cell location
	 * @param conditionalize whether to apply the conditional format
	 */
	public QSingleCellFormat getCellFormatFor(XCoordinate c, boolean conditionalize) {
		SingleCellFormat.Builder b = new SingleCellFormat.Builder();
		// Explicit formats are applied first. The conditional format is then read from the
		// builder, so it is the one set for this cell, and it is applied on top. Scale comes last.
		cellFormats.apply(b, c);
		if (conditionalize) {
			ConditionalFormat conditionalFormat = (ConditionalFormat)b.get(QHasConditionalFormat.conditionalFormat);
			if (conditionalFormat != null) {
				conditionalFormat.apply(b, c);
			}
		}
		b.setScale(getScale());
		return b.create();
	}


	public <T>T getCellFormatPropertyFor(XProperty<? super QHasCellFormatProperties, T> property, XCoordinate c) {
		return cellFormats.getCellFormatProperty(property, c);
	}

	public CellFormat getUniquedCellFormat(CellFormat template) {
		return uniqueCellFormats.uniquify(template);
	}

	/**
	 * Only replaces a null or General number format, so a number format the user chose is never
	 * overwritten.
	 */
	public void setImpliedNumberFormatForCell(XCoordinate c, INumberFormat.Single numberFormat) {
		// Set the number format of the cell format if it is currently null or general
		QSingleCellFormat currentCellFormat = getCellFormatFor(c);
		if (currentCellFormat.getNumberFormat() == null
				|| currentCellFormat.getNumberFormat().getType() == NumberFormatTypes.cGeneral) {
			// Starts from the explicit format at c, or from the default format when there is none,
			// and changes only the number format.
			CellFormat template = cellFormats.getCellFormat(c);
			if (template == null) {
				template = defaultCellFormat;
			}

			Setter<INumberFormat> setter = Setter.create(numberFormat);
			CellFormat newCellFormat = template.apply(IHasNumberFormat.numberFormat, setter);
			// Uniquing makes equal formats share one instance.
			newCellFormat = getUniquedCellFormat(newCellFormat);
			final QSingleCellFormat f = getCellFormatFor(c);
			// Writes only when the result differs from the effective format, which avoids a
			// redundant change.
			if (!PropertyUtilities.equalProperties(newCellFormat, f)) {
				cellFormats.setCellFormat(newCellFormat, c);
			}
		}
	}

	/**
	 * Whether any explicit cell format turns word wrap on.
	 */
	public boolean hasWordWrap() {
		for (CellFormat format : cellFormats.getCellFormats()) {
			if (Boolean.TRUE.equals(format.get(QHasCellFormatProperties.wordWrap, null))) {
				return true;
			}
		}
		return false;
	}

	public boolean hasConditionalFormats() {
		for (CellFormat format : cellFormats.getCellFormats()) {
			// cNullConditionalFormat counts as having no conditional format. The scan stops at the
			// first real one.
			if (format.get(QHasCellFormatProperties.conditionalFormat, null) != null) {
				if (!ObjectUtilities.equals(format.get(QHasCellFormatProperties.conditionalFormat, null),
						ConditionalFormat.cNullConditionalFormat)) {
					return true;
				}
			}
		}
		return false;
	}

	public <V> void applyCellFormatDeltas(XProperty<? super QHasCellFormatProperties, V> property, IDelta<V> delta, QInternalProjectionRange r) {
		cellFormats.applyCellFormatDelta(property, delta, r);
	}

	public CellFormat getCellFormat(QInternalProjectionRange range) {
		return cellFormats.getCellFormat(range);
	}

	public FullProjectionState clone() {
		// Begin and end bracket the clone, and the finally block always closes the context even if
		// cloning throws.
		XCloneContext.cInstance.begin();
		try {
			FullProjectionState result = (FullProjectionState)XCloneContext.cInstance.clone(this, (FullProjectionState)super.clone());
			// The cloned list is given the clone as owner, so edits to it do not reach this state.
			result.cellFormats = cellFormats.clone();
			result.cellFormats.setOwner(result);
			// The clone gets its own uniquifier holding the same format objects.
			result.uniqueCellFormats = new WeakUniquifier<CellFormat>();
			result.uniqueCellFormats.setObjects(uniqueCellFormats.getObjects());
			return result;
		} finally {
			XCloneContext.cInstance.end();
		}
	}

	public void conditionalFormatChanged(XRange formatRange) {
		for (Listener l : getListenerArray(Listener.class)) {
			l.conditionalFormatChanged(this, formatRange);
		}
	}

	public void cellRangeFormatChanged(XProperty<? super QHasCellFormatProperties, ?> property, XRange formatRange) {
		for (Listener l : getListenerArray(Listener.class)) {
			l.cellRangeFormatChanged(this, property, formatRange);
		}
	}


	private static final XMLTag sDefaultFormulaFormat = XMLObjectTag.createObjectTag("formula-format", FormulaFormat.class);

	private static final XMLTag sFormulaFormats = new XMLMapTag("formula-formats", XMLObjectTag.createGlobalObjectTag("formula", QInternalFormula.cFactory), XMLObjectTag.createObjectTag("format", FormulaFormat.class));

	private static final XMLTag sShowInputCells = new XMLBooleanTag("show-input-cells");

	private static final XMLTag sUniqueCellFormats = new XMLObjectCollectionTag("cell-format-list", CellFormat.cFactory, "cell-format", true);

	private static final XMLTag sFormatRangesTag = XMLObjectTag.createObjectTag("format-ranges", QCellFormatList.FormatType.getFactory());

	public List<XMLTag> getXMLTags() {
		List<XMLTag> result = super.getXMLTags();
		result.add(sDefaultFormulaFormat);
		result.add(sFormulaFormats);
		result.add(sShowInputCells);
		result.add(sUniqueCellFormats);
		result.add(sFormatRangesTag);
		return result;
	}

	public Object getXMLTagValue(XMLTag tag) {
		// Tags are matched by identity, so only the static instances returned by getXMLTags are
		// recognised.
		if (tag == sDefaultFormulaFormat) {
			return defaultFormulaFormat;
		} else if (tag == sFormulaFormats) {
			return formulaFormats;
		} else if (tag == sShowInputCells) {
			return showingInputCells;
		} else if (tag == sUniqueCellFormats) {
			return uniqueCellFormats.getObjects();
		} else if (tag == sFormatRangesTag) {
			return cellFormats;
		} else {
			return super.getXMLTagValue(tag);
		}
	}

	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == sDefaultFormulaFormat) {
			setDefaultFormulaFormat((FormulaFormat)value);
		} else if (tag == sFormulaFormats) {
			formulaFormats = ChangeMap.<QFormula, FormulaFormat>wrap((SubxMap)value);
			// Formats read from a file get this state as owner and formulaFormatListener, like
			// entries created at run time.
			for (FormulaFormat fi : formulaFormats.values()) {
				fi.setOwner(this);
				fi.addListener(formulaFormatListener);
			}
		} else if (tag == sShowInputCells) {
			showingInputCells = (Boolean)value;
		} else if (tag == sUniqueCellFormats) {
			// Relies on uniqueCellFormats already existing, i.e. on initFormats having run.
			uniqueCellFormats.setObjects((Collection<CellFormat>)value);
		} else if (tag == sFormatRangesTag) {
			cellFormats = (CellFormatList)value;
			// The owner is set before postReadCleanup.
			cellFormats.setOwner(this);
			cellFormats.postReadCleanup();
		} else {
			super.setXMLTagValue(tag, value);
		}
	}

	void setCellFormats(CellFormatList f, boolean isRead) {
		cellFormats = f;
		cellFormats.setOwner(this);
		if (isRead) {
			XMLContext context = XMLContext.getCurrentContext();
			int tagVersion = context.getTagVersion();
			// Files with an older tag version get their defaults filled in. This must run before
			// postReadCleanup.
			if (tagVersion < 3200) {
				cellFormats.ensureDefaults(false);
			}
			cellFormats.postReadCleanup();
		}
	}

	void setDefaultCellFormat(CellFormat f) {
		defaultCellFormat = f;
	}

	void setDefaultFormulaFormat(FormulaFormat f) {
		defaultFormulaFormat = f;
		defaultFormulaFormat.setOwner(this);
		defaultFormulaFormat.addListener(formulaFormatListener);
	}

	void setUniqueCellFormats(Collection<CellFormat> cf) {
		uniqueCellFormats.setObjects(cf);
	}

	public interface Listener extends ProjectionState.Listener {
		/**
		 * Called when the range of cells changes format, e.g. due to a change to a conditional format affecting a range of
		 * cells and causing the formats for those cells to change.
		 * 
		 * @param projection the projection on which the change occurred
		 * @param formatRange the range of cells which have had their format changed
		 */
		void conditionalFormatChanged(FullProjectionState projection, XRange formatRange);

		/**
		 * Called when a explicitly set format for a range of cells has changed.
		 * 
		 * @param projection the projection on which the change occurred
		 * @param property the property of the format which belongs to the range of cells
		 * @param formatRange the range of cells falling under the change
		 */
		void cellRangeFormatChanged(FullProjectionState projection, XProperty<? super QHasCellFormatProperties, ?> property, XRange formatRange);

		/**
		 * Called when the format on a table formula has changed
		 */
		void formulaFormatChanged(FullProjectionState projection, QFormula formula);
	}
}
