/*
 * Presents a spreadsheet view of a matrix. Rows and columns of the view are mapped to matrix
 * coordinates, and cell values are read and written as strings formatted by each cell's number
 * format. Cell, formula and category formats are stored in a FullProjectionState, and the state's
 * change events are passed on to this projection's listeners. Older saved XML is read through
 * deprecated tags, some of which are parked on the XMLContext stack and finished in didReadXML
 * once the whole element is read. Per-cell formats from such files are merged into rectangular
 * format ranges.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.SytalinCoreGrants;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QHasFormulaFormats;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.ValidationException;
import com.sytalin.core.api.grid.format.QFormulaFormat;
import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.api.grid.format.QSingleCellFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.internal.clipboard.SpreadsheetXLTableWriter;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QNoConstraint;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QInternalNodeCoordinate;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.ChangeMap;
import com.dornelix.general.core.iapi.clipboard.IDataFlavorContributor;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.IntegerHashtable;
import com.dornelix.general.core.iapi.collection.SubxMap;
import com.dornelix.general.core.iapi.cube.CoordinateXMLTag;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.core.iapi.role.LockSettingXMLContext;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLMapTag;
import com.dornelix.general.core.iapi.xml.XMLObjectCollectionTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.datatransfer.DataFlavor;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Default implementation of {@link QInternalFullProjection}.
 */
public class Projection extends AbstractProjection implements
		QHasFormulaFormats, QInternalFullProjection, IHasDeprecatedTags,
		IDataFlavorContributor {

	/**
	 * Factory for this projection type. Only a projection built with a non-null matrix is
	 * activated on creation.
	 */
	public static class Factory implements
			QInternalFullProjection.Factory {

		@Override
		public Projection create(QMatrix table) {
			// The cast happens before the null check, which works because casting null succeeds in
			// Java; a null table yields an inactive, empty projection.
			Projection p = new Projection((QInternalMatrix) table);
			if (table != null) {
				p.activate();
			}
			return p;
		}

		@Override
		public QInternalFullProjection create() {
			// No matrix is attached here, so nothing is activated.
			return new Projection();
		}

		public String getLabel() {
			return Messages.getString("Projection_ProjectionFactoryLabel");
		}

		@Override
		public boolean created(Object object) {
			return object instanceof Projection;
		}

		public String getId() {
			return "ProjectionFactory";
		}

		public Class<QInternalFullProjection> getProducedType() {
			return QInternalFullProjection.class;
		}
	}

	/**
	 * Default public constructor.
	 */
	public Projection() {
		this(null);
	}

	/**
	 * Public constructor that takes a {@link QInternalMatrix}.
	 * 
	 * @param table The backing {@link QInternalMatrix} for this Projection.
	 */
	public Projection(QInternalMatrix table) {
		super(table);
		// Runs after the superclass has stored the matrix, so the layout notice sees the backing
		// table, even when it is null.
		notifySheetLayoutChanged();
	}

	@Override
	protected ProjectionState createProjectionState(FormatSource source) {
		// Overrides the superclass hook so the shared state is the full variant;
		// getProjectionState relies on this to downcast safely.
		return new FullProjectionState(source);
	}

	@Override
	protected FullProjectionState getProjectionState() {
		return (FullProjectionState) super.getProjectionState();
	}

	@Override
	protected ProjectionState.Listener createProjectionStateListener() {
		// Bridges events from the shared projection state to this projection's own listener lists,
		// so clients listen to the projection and never to the state.
		return new FullProjectionState.Listener() {
			@Override
			public <V> void projectionPropertyDidChange(ProjectionState sender,
					XProperty<? extends IPropertyObject, V> property,
					V oldValue, V newValue) {
				// Forwards only properties whose target class is Projection or one of its
				// supertypes; properties meant for other kinds of property objects are dropped
				// here.
				if (property.getTargetClass().isAssignableFrom(
						Projection.class)) {
					Projection.this.notifyPropertyChanged((XProperty) property, oldValue, newValue);
				}
			}

			@Override
			public void conditionalFormatChanged(FullProjectionState sender,
					XRange range) {
				Projection.this.conditionalFormatChanged(range);
			}

			@Override
			public void cellRangeFormatChanged(FullProjectionState sender,
					XProperty<? super QHasCellFormatProperties, ?> property,
					XRange range) {
				Projection.this.cellRangeFormatChanged(property, range);
			}

			@Override
			public void formulaFormatChanged(FullProjectionState sender,
					QFormula formula) {
				// Every formula-format listener is told, with this projection, not the state, as
				// the sender.
				QHasFormulaFormats.Listener[] listenerArray = Projection.this
						.getListenerArray(QHasFormulaFormats.Listener.class);
				for (QHasFormulaFormats.Listener listener : listenerArray) {
					listener.formulaFormatChanged(Projection.this, formula);
				}
			}
		};
	}

	/**
	 * Fans a property change out to every mutable-property listener, with this projection as the
	 * changed object.
	 */
	private <V> void notifyPropertyChanged(
			XProperty<? super Projection, V> property, V oldValue, V newValue) {
		IPropertyObject.Mutable.Listener[] listenerArray = getListenerArray(
				IPropertyObject.Mutable.Listener.class);
		for (IPropertyObject.Mutable.Listener listener : listenerArray) {
			listener.propertyDidChange(this, property, oldValue, newValue);
		}
	}

	@Override
	public void activate() {
		super.activate();
	}

	@Override
	public void deactivate() {
		super.deactivate();
	}

	@Override
	public boolean isShowingInputCells() {
		return getProjectionState().isShowingInputCells();
	}

	@Override
	public boolean canSetShowingInputCells() {
		return true;
	}

	@Override
	public void setShowingInputCells(boolean showInputCells) {
		getProjectionState().setShowingInputCells(showInputCells);
	}

	@Override
	public FormulaFormat getFormulaFormatFor(QFormula formula) {
		return getProjectionState().getFormulaFormatFor(formula);
	}

	@Override
	public void setFormulaFormat(QFormula formula, QFormulaFormat format) {
		getProjectionState().setFormulaFormat(formula, format);
	}

	@Override
	public QInternalCell getCellAt(int rowInView, int columnInView) {
		return this.getCellAt(rowInView, columnInView, null);
	}

	@Override
	public QInternalCell getCellAt(int rowInView, int columnInView,
			QInternalCell usePrevious) {
		// Passing null asks for a fresh coordinate, and the result is expected to be non-null for
		// any position that is asked about.
		XCoordinate coordinate = this.getCoordinateAt(rowInView, columnInView, null);
		assert(coordinate != null);
		// The usePrevious cell is handed to the matrix, which may reuse it to return the result.
		return this.getMatrix().getCell(coordinate, usePrevious);
	}

	/**
	 * Propagates a conditionalFormatChanged property change notification to client listeners.
	 * This method is called in response to notification that the format of one or
	 * more cells within the specified range has changed.
	 * 
	 * @param range The range that was changed.
	 */
	protected void conditionalFormatChanged(XRange range) {
		// Every full-projection listener receives the same range.
		QFullProjection.Listener[] listeners = getListenerArray(
				QFullProjection.Listener.class);
		for (QFullProjection.Listener listener : listeners) {
			listener.conditionalFormatChanged(this, range);
		}
	}

	/**
	 * Propagates a cellRangeFormatChanged property change notification to client listeners.
	 * This method is called in response to notification that the format of one or
	 * more cells within the specified range has changed.
	 * 
	 * @param property A XProperty representing which property of the cell range got changed.
	 * @param range The range that was changed.
	 */
	protected void cellRangeFormatChanged(
			XProperty<? super QHasCellFormatProperties, ?> property,
			XRange range) {
		// Properties are compared by identity. A number-format change fires numberFormatChanged
		// first, and after that cellRangeFormatChanged still fires for it as for any other
		// property.
		if (property == QHasCellFormatProperties.numberFormat) {
			QFullProjection.Listener[] listeners = getListenerArray(
					QFullProjection.Listener.class);
			for (QFullProjection.Listener listener : listeners) {
				listener.numberFormatChanged(this, range);
			}
		}
		// This second pass runs for every property, including numberFormat.
		QFullProjection.Listener[] listeners = getListenerArray(
				QFullProjection.Listener.class);
		for (QFullProjection.Listener listener : listeners) {
			listener.cellRangeFormatChanged(this, range, property);
		}
	}

	// //////////////////////////////////
	// Persistence and Undo/Redo support
	// ///////////////////////////////////

	private static final XMLTag sDefaultCellFormat = XMLObjectTag
			.createObjectTag("cell-format", CellFormat.cFactory)
			.deprecate();
	/**
	 * Each tag below is marked deprecated, but all of them are still listed by getXMLTags, so
	 * older content with these names is still accepted by setXMLTagValue.
	 */
	private static final XMLTag sDefaultFormulaFormat = XMLObjectTag
			.createObjectTag("formula-format", FormulaFormat.class)
			.deprecate();

	private static final XMLTag sFormulaFormats = new XMLMapTag(
			"formula-formats", XMLObjectTag.createGlobalObjectTag("formula",
					QInternalFormula.cFactory), XMLObjectTag.createObjectTag(
					"format", FormulaFormat.class)).deprecate();
	private static final XMLTag sShowInputCells = new XMLBooleanTag(
			"show-input-cells").deprecate();

	private static final XMLTag sUniqueCellFormats = new XMLObjectCollectionTag(
			"cell-format-list", CellFormat.cFactory, "cell-format", true)
			.deprecate();
	private static final XMLTag sFormatRangesTag = XMLObjectTag
			.createObjectTag("format-ranges", QCellFormatList.FormatType
					.getFactory()).deprecate();

	/**
	 * Appends this class's six tags to the superclass list, so superclass tags keep their place at
	 * the front.
	 */
	@Override
	public List<XMLTag> getXMLTags() {
		List<XMLTag> result = super.getXMLTags();
		result.add(sDefaultFormulaFormat);
		result.add(sFormulaFormats);
		result.add(sShowInputCells);
		result.add(sUniqueCellFormats);
		result.add(sFormatRangesTag);
		result.add(sDefaultCellFormat);
		return result;
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) {
		// The old default cell format cannot be applied while reading. It is pushed onto the
		// XMLContext under the tag's name and popped in didReadXML, where applyOldDefault uses it
		// once the cell formats exist.
		if (tag == sDefaultCellFormat) {
			XMLContext.getCurrentContext().push(
					sDefaultCellFormat.getName(), value);
		} else {
			// Tags are matched by identity with the static instances above; anything unmatched
			// goes to the superclass.
			FullProjectionState cellProjectionState = getProjectionState();
			if (tag == sDefaultFormulaFormat) {
				cellProjectionState.setDefaultFormulaFormat((FormulaFormat) value);
			} else if (tag == sFormulaFormats) {
				// Each formula keeps its own format; entries are applied one by one in the map's
				// iteration order.
				@SuppressWarnings("unchecked")
				Map<QFormula, FormulaFormat> map = (Map<QFormula, FormulaFormat>) value;
				for (Map.Entry<QFormula, FormulaFormat> entry : map
						.entrySet()) {
					cellProjectionState.setFormulaFormat(entry.getKey(), entry.getValue());
				}
			} else if (tag == sShowInputCells) {
				// The value is unboxed here, so the tag must deliver a Boolean.
				cellProjectionState.setShowingInputCells((Boolean) value);
			} else if (tag == sUniqueCellFormats) {
				cellProjectionState.setUniqueCellFormats((Collection<CellFormat>) value);
			} else if (tag == sFormatRangesTag) {
				// The true flag is passed on with the format list to setCellFormats.
				cellProjectionState.setCellFormats((CellFormatList) value, true);
			} else {
				super.setXMLTagValue(tag, value);
			}
		}
	}

	private static final XMLTag sCellFormats = new CellFormatMapTag(
			"cell-formats").deprecate();
	private static final XMLTag sCellFormatRanges = XMLObjectTag
			.createObjectTag("cell-format-ranges", QCellFormatList.FormatType
					.getFactory()).deprecate();
	private static final XMLTag sDefaultNodeFormat = XMLObjectTag
			.createObjectTag("node-format", NodeFormat.cFactory)
			.deprecate();

	private static final XMLTag sCategoryFormats = new XMLMapTag(
			"category-formats", XMLObjectTag.createGlobalObjectTag("category", 
					(IFactory) QInternalCategory.cFactory), 
					XMLObjectTag.createObjectTag("format", 
							CategoryFormat.class)).deprecate();
	private static final XMLTag sNodeFormats = new NodeFormatMapTag("node-formats")
			.deprecate();
	private static final XMLTag sHideEmptyRowsAndColumnsTag = new XMLBooleanTag(
			"hide-empty", false).deprecate();

	private static final XMLTag sCurrentCoordinate = new CoordinateXMLTag(
			"current").deprecate();
	private static final XMLTag sAllowCategoryTileTag = new XMLBooleanTag(
			"allow-hide-cat", false).deprecate();
	private static final XMLTag sAllowCollapseExpandTag = new XMLBooleanTag(
			"allow-collapse-expand", false).deprecate();

	
	/**
	 * Key used to park the old current coordinate on the XMLContext between resolveNameForTag and
	 * didReadXML.
	 */
	protected static final String sCurrentCoordinateContextKey = "CurrentCoordinate";

	/**
	 * Maps an old element name to its deprecated tag, but only when the file's tag version is
	 * below the limit set for that tag. For example, "cell-formats" is recognised at version 2099
	 * and ignored at 2100. Unknown names, and names from newer files, return null.
	 */
	public XMLTag findDeprecatedTag(String name) {
		// The version comes from the XMLContext of the read in progress, so this must be called
		// during a read.
		int version = XMLContext.getCurrentContext().getTagVersion();

		// The cell-format tags are accepted only below version 2100.
		if (version < 2100 && sCellFormats.getName().equals(name)) {
			return sCellFormats;
		}
		if (version < 2100 && sCellFormatRanges.getName().equals(name)) {
			return sCellFormatRanges;
		}

		// The tags from here down are accepted only below version 3000.
		if (version < 3000 && sCurrentCoordinate.getName().equals(name)) {
			return sCurrentCoordinate;
		}
		if (version < 3000 && sDefaultNodeFormat.getName().equals(name)) {
			return sDefaultNodeFormat;
		}
		if (version < 3000 && sCategoryFormats.getName().equals(name)) {
			return sCategoryFormats;
		}
		if (version < 3000 && sNodeFormats.getName().equals(name)) {
			return sNodeFormats;
		}
		if (version < 3000 && sHideEmptyRowsAndColumnsTag.getName().equals(name)) {
			return sHideEmptyRowsAndColumnsTag;
		}
		if (version < 3000 && sAllowCategoryTileTag.getName().equals(name)) {
			return sAllowCategoryTileTag;
		}
		if (version < 3000 && sAllowCollapseExpandTag.getName().equals(name)) {
			return sAllowCollapseExpandTag;
		}
		// Null means no deprecated tag of this class matches the name.
		return null;
	}

	/**
	 * Applies the value read for a deprecated tag. Nearly every branch consumes the value itself
	 * and returns null. The cell-format-ranges branch instead returns the name of
	 * sFormatRangesTag, the same name setXMLTagValue handles with setCellFormats.
	 */
	public String resolveNameForTag(XMLTag deprecatedTag, Object value) {
		if (deprecatedTag == sCellFormats) {
			// Convert the old per-cell formats into format ranges.
			ThreadProgressManager.getCurrent().update(
					Messages.getString("MatrixProjection1"));
			// The old format map is keyed by each cell's linear offset in the matrix, and matched
			// entries are removed from it as they are converted.
			@SuppressWarnings("unchecked")
			IntegerHashtable<CellFormat> oldCellFormats = (IntegerHashtable<CellFormat>) value;


			// Both scratch coordinates are reused for every cell to avoid allocating per cell.
			Iterator<? extends QInternalCell> iterator = this.getMatrix().getCellIterator();
			XCoordinate.Mutable scratch = this.getNewCoordinate();
			XCoordinate.Mutable to = this.getNewCoordinate();
			// Two progress steps are opened: the scan, reported as fractions, and the final
			// hand-over, counted with increment.
			TaskProgress.beginTask(2);
			try {
				List<CellFormatRange> cfrList = CollectionUtilities.createArrayList();
				List<CellFormatSetter> list = new ArrayList<CellFormatSetter>();
				// lastUpdateCount starts at the full count, so the first progress update fires
				// after more than threshold entries are consumed.
				int total = oldCellFormats.size();
				int lastUpdateCount = total;
				// Progress is reported about every 5% of entries. For example, 200 formats give a
				// threshold of 10, so updates fire after more than 10 entries have gone since the
				// last one.
				int threshold = (int) Math.ceil(total * .05);
				// The scan stops early once every old format has been absorbed into some range,
				// even if cells remain.
				while (iterator.hasNext() && oldCellFormats.size() > 0) {
					QInternalCell cell = iterator.next();
					// Cells whose entry was already removed by an earlier range get null here and
					// are skipped.
					CellFormat format = oldCellFormats.get(cell.getOffset());
					if (format != null) {
						XCoordinate from = cell.getLocation(scratch);
						to.copy(from);
						// The start cell is removed before growing, so findTo only looks at the
						// neighbouring slices.
						oldCellFormats.remove(cell.getOffset());
						// Grows to so that the box from..to is a single uniform format and removes
						// each covered offset from the map.
						this.findTo(from, to, oldCellFormats, format);
						XRange range = XRange.cFactory.createImmutable(from, to);
						list.add(new CellFormatSetter(format, range));
						cfrList.add( new CellFormatRange(getProjectionState(), format, range));
					}
					// Removals inside findTo count toward progress as well, so one large range can
					// advance it by several steps at once.
					int remaining = oldCellFormats.size();
					if (lastUpdateCount - remaining > threshold) {
						TaskProgress.update((double) (total - remaining)
								/ total);
						lastUpdateCount = remaining;
					}
				}
				// With no converted ranges the existing cell formats are left untouched.
				if (list.size() > 0) {
					TaskProgress.increment();
					getProjectionState().getCellFormats().setXMLTagValue(CellFormatList.sFormatsTag,cfrList);
				}
			} finally {
				// endTask runs even if the conversion throws, so the progress nesting stays
				// balanced.
				TaskProgress.endTask();
			}
		} else if (deprecatedTag == sCurrentCoordinate) {
			// The coordinate is parked for didReadXML, which selects page items once the axes
			// exist.
			XMLContext.getCurrentContext().push(
					sCurrentCoordinateContextKey, value);
		} else if (deprecatedTag == sCellFormatRanges) {
			// using the same class as the format ranges.
			return sFormatRangesTag.getName();
		} else if (deprecatedTag == sDefaultNodeFormat) {
			// The old default node format is handed straight to the projection state.
			getProjectionState().setDefaultNodeFormat((NodeFormat) value);
		} else if (deprecatedTag == sCategoryFormats) {
			// Make sure every CategoryFormat refers to the category it is mapped to.
			@SuppressWarnings("unchecked")
			ChangeMap<QCategory, CategoryFormat>categoryFormats = ChangeMap.wrap((SubxMap)value);
			// The old map value is wrapped so its keys and values can be read as categories and
			// category formats.
			for (QCategory category : categoryFormats.keySet()) {
				categoryFormats.get(category).setCategory((QInternalCategory) category);
			}
			// Each format is linked to its category first, so the state never holds a format that
			// does not point at its own category.
			getProjectionState().setCategoryFormats(categoryFormats);
			return null;
		}else if (deprecatedTag == sNodeFormats) {
			@SuppressWarnings("unchecked")
			ChangeMap<QNode, NodeFormatList> nodeFormats = ChangeMap.wrap((SubxMap)value);
			getProjectionState().setNodeFormats(nodeFormats);
		} else if (deprecatedTag == sHideEmptyRowsAndColumnsTag) {
			// One saved flag controls both axes, so rows and columns always get the same
			// hide-empty setting here.
			boolean hide = ((Boolean) value);
			this.rowAxis.setHideEmptyOffsets(hide);
			this.columnAxis.setHideEmptyOffsets(hide);
		} else if (deprecatedTag == sAllowCollapseExpandTag) {
			Boolean flag = (Boolean) value;
			// Only a true flag acts; false grants nothing.
			if (flag) {
				// The model is looked up on the XMLContext stack under the name shown, and the
				// format grant is tied to this projection.
				QModel model = (QModel) XMLContext.getCurrentContext().peek("com.sytalin.engine.internal.Model");
				LockSettingXMLContext.addGrant(model, SytalinCoreGrants.cFormat, this);
			}
		}
		return null;
	}


	@Override
	public void didReadXML() {
		// The superclass read completion runs first, so the axes and matrix are in place before
		// the parked values are used.
		super.didReadXML();
		// Each step below is gated on the file's tag version and is skipped entirely when no
		// matrix is attached.
		int version = XMLContext.getCurrentContext().getTagVersion();

		if (this.getMatrix() != null) {
			// This pop matches the push made by setXMLTagValue for the old default cell format. At
			// version 3600 or below the value is popped even if it was never pushed.
			if (version <= 3600) {
				CellFormat oldDefault = (CellFormat) XMLContext
						.getCurrentContext().pop(
								sDefaultCellFormat.getName());
				getProjectionState().getCellFormats()
						.applyOldDefault(oldDefault);
			}
			// Categories found in the matrix with no axis in this view are added now so every
			// category ends up on some axis.
			Iterator<? extends QInternalCategory> it = this.getMatrix().getCategories().iterator();
			boolean addedCategory = false;
			while (it.hasNext()) {
				QInternalCategory category = it.next();
				// if this category doesn't have an axis, it hasn't been added.
				QCategoryAxis axis = this.getAxisOf(category);
				if (axis == null) {
					this.categoryDidAdd(category);
					addedCategory = true;
				}
			}
			// Adding a category changes the matrix shape seen by this view, so every stored cell
			// format is dropped rather than kept against changed coordinates.
			if (addedCategory) {
				getProjectionState().getCellFormats().clearAll();
			}

			// Restores the current page selection parked by resolveNameForTag for files below
			// version 3000.
			if (version < 3000) {
				XMLContext context = XMLContext.getCurrentContext();
				XCoordinate.Mutable coordinate = (XCoordinate.Mutable) context
						.pop(sCurrentCoordinateContextKey);

				// The saved coordinate is used only if it has one value per matrix dimension;
				// otherwise a soft error naming the matrix is raised and no selection is changed.
				if (coordinate.getArity() == this.getMatrix().getArity()) {
					for (int i = 0; i < coordinate.getArity(); i++) {
						QInternalCategory category = this.getMatrix().getCategoryAt(i);
						if (this.getPageAxis().getCategorySlicer()
								.getCategories().contains(category)) {
							// Only dimensions whose category sits on the page axis are applied;
							// row and column dimensions in the saved coordinate are ignored.
							int selIndex = coordinate.getDimensionValue(i);
							// a negative offset selects the first item.
							if (selIndex < 0) {
								selIndex = 0;
							}
							// For example, a saved value of -1 selects the item at index 0.
							this
									.getPageAxis()
									.getCategorySlicer()
									.setSelectedItem(
											category.getItemAt(selIndex),
											true);
						}
					}
				} else {
					SoftException
							.raise(
									"com.sytalin.core.internal.spreadsheet.Projection",
									"Coordinate's arity not same as getMatrix() in "
											+ this.getMatrix().getName());
				}
			}

			// older files kept value constraints in the cell formats; move them to the matrix
			if (version <= 3500 && this.getMatrix().getName().equals(this.getName())) {
				// Runs only at version 3500 or below, and only for the projection whose name
				// matches its matrix's name.
				QInputCellConstraint valueConstraint = getProjectionState()
						.getDefaultCellFormat().getValueConstraint();
				// An adapter read from XML stands for the real constraint, so it is resolved
				// before the type checks below.
				if (valueConstraint instanceof IXMLableAdapter) {
					valueConstraint = (QInputCellConstraint) ((IXMLableAdapter) valueConstraint)
							.resolveObject();
				}
				// Null and the no-constraint marker both mean nothing to migrate.
				if (valueConstraint != null
						&& !(valueConstraint instanceof QNoConstraint)) {
					// The default format's constraint is applied to the full matrix range, wrapped
					// as a one-element constraint list.
					this.getMatrix()
							.setCellValueConstraint(
									QInputCellConstraintList.cFactory
											.create(valueConstraint),
									this.getMatrix().getFullRange());
				}
				// The per-range constraints kept with the cell formats are then moved to the
				// matrix as well.
				getProjectionState().getCellFormats()
						.transferConstraintsToTable(this.getMatrix());
			}
		}
	}

	// ///////////////////////////////////
	// Cell formatting, alignment, number format
	// ///////////////////////////////////

	@Override
	public CellFormat getDefaultCellFormat() {
		// The default format lives in the shared projection state, not in this view.
		return this.getProjectionState().getDefaultCellFormat();
	}

	@Override
	public boolean isCellCalculated(int rowInView, int columnInView) {
		// Positions with no coordinate, for example outside the laid-out view, report false rather
		// than asking the matrix.
		XCoordinate coordinate = getCoordinateAt(rowInView,
				columnInView);
		if (coordinate == null)
			return false;
		return this.getMatrix().isCalculated(coordinate);
	}

	@Override
	public boolean canSetCellValue(int rowInView, int columnInView) {
		XCoordinate coordinate = getCoordinateAt(rowInView,
				columnInView);
		if (coordinate == null)
			return false;
		return this.getMatrix().canSetCellValue(coordinate);
	}

	@Override
	public QFormulaFormat getDefaultFormulaFormat() {
		return this.getProjectionState().getDefaultFormulaFormat();
	}

	/**
	 * A cell's offset is its linear index in the matrix, which is turned back into a coordinate
	 * using the matrix size. Without a matrix, a fresh default coordinate is returned.
	 */
	public XCoordinate getLocationForCell(QCell cell) {
		if (this.getMatrix() == null) {
			return this.getNewCoordinate();
		}
		return XCoordinate.cFactory.createImmutable(((QInternalCell) cell).getOffset(),
				this.getMatrix().getSize());
	}

	@Override
	public void setFormattedValueAt(String formattedString,
			XCoordinate coordinate)
			throws ValidationException {
		// Uses the cell's own number format, not an override, and enforces constraints according
		// to QInputCellConstraint.cEnforceConstraints.
		setFormattedValueAt(formattedString, coordinate, false,
				QInputCellConstraint.cEnforceConstraints);
	}

	@Override
	public void setUnvalidatedFormattedValueAt(String formattedString,
			XCoordinate coordinate) {
		// Checking is off here, so the checked ValidationException is only rethrown unchecked to
		// satisfy the signature.
		try {
			setFormattedValueAt(formattedString, coordinate, false, false);
		} catch (ValidationException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getFormattedValueAt(int rowInView, int columnInView,
			boolean forInput) {
		return getFormattedValueFor(getCoordinateAt(rowInView, columnInView, 
				null), forInput);
	}

	@Override
	public String getFormattedValueFor(XCoordinate coordinate, boolean forInput) {
		// The conditionalized format is used, so a conditional format can change how the value is
		// shown.
		QSingleCellFormat format = getCellFormatFor(coordinate);
		QInternalCell cell = getMatrix().getCell(coordinate, null);
		return getFormattedValueFor(cell, format, forInput);
	}

	@Override
	public String getFormattedValueFor(QInternalCell cell, QSingleCellFormat cellFormat,
			boolean forInput) {
		// The number format is read before the cell checks, so cellFormat must be non-null even
		// for an empty cell.
		INumberFormat format = cellFormat.getNumberFormat();
		
		// A missing or empty cell shows as an empty string, not as zero.
		if ( (cell == null) || (cell.isEmpty()) ) {
			return ""; //$NON-NLS-1$
		}
		else if (cell.isError()) {
			String value = cell.getErrorValue();
			if (value == null){
				return ""; //$NON-NLS-1$
			}else{
				return value;
			}
		}
		else if (cell.isString()) {
			String value = cell.getStringValue();
			if (value == null) {
				return ""; //$NON-NLS-1$
			} else {
				// If in edit mode - test for a value which would look like a number
				// (and prepend the string marker to ensure this does come back as the right object on commit)
				try {
					// When editing a string cell, a leading quote is added if the text starts with
					// a quote but does not end with one, or if the input parser reads it as a
					// number. For example, the text 123 becomes '123, so committing the edit
					// stores it as text again. Any parse failure is ignored and the text is kept
					// unchanged.
					if (forInput
							&& ((value.length() > 0 && value.charAt(0) == '\'' && value
									.charAt(value.length() - 1) != '\'') || getProjectionState().getInputFormat()
									.parse(value, format.getInputNumberFormat()) != null)) {
						value = "'" + value; //$NON-NLS-1$
					}
				} catch (Exception ex) {
					// don't worry. we were only verifying that there was , in fact,
					// something to be converted.
				}
				return value;
			}
		}
		else {
			// Every remaining case is treated as a number.
			double value = cell.getNumberValue();
			// Without a number format the raw double is shown, for example 1.5 as "1.5".
			if (format == null) {
				return Double.toString(value);
			} else {
				// Editing uses the input number format, which can differ from the display format.
				if( forInput ) {
					return format.getInputNumberFormat().format(value);
				}
				return format.format(value);
			}
		}
	}

	@Override
	public void setFormattedValueAt(String formattedString, int rowInView,
			int columnInView, boolean overrideNumberFormat)
			throws ValidationException {
		// A position that maps to no coordinate is ignored silently rather than raising an error.
		XCoordinate coordinate = getCoordinateAt(rowInView,
				columnInView);
		if (coordinate == null) {
			return;
		}
		setFormattedValueAt(formattedString, coordinate, overrideNumberFormat,
				QInputCellConstraint.cEnforceConstraints);
	}

	@Override
	public void setCellValue(QValue value, int rowInView,
			int columnInView) {
		XCoordinate coordinate = getCoordinateAt(rowInView, columnInView);
		if (coordinate == null) {
			return;
		}
		// A null format means no implied number format is recorded for a value set directly.
		setValueAt(value, null, coordinate);
	}

	/**
	 * Parses the string, checks it against the matrix's value constraints when asked, stores the
	 * value, and records the number format inferred from the input.
	 */
	protected void setFormattedValueAt(String formattedString,
			XCoordinate coordinate, boolean overrideNumberFormat,
			boolean checkValueConstraints) throws ValidationException {
		if (coordinate == null) {
			return;
		}
		// The parser fills pair with the format it detected in the input text.
		InputParser.NumberFormatPair pair = new InputParser.NumberFormatPair();

		// With overrideNumberFormat the string is parsed with no format hint, so the cell's
		// current number format does not shape how it is read.
		QValue value = QInternalValueFactory.cInstance.createByParsing(formattedString,
				(overrideNumberFormat) ? null : this.getCellFormatFor(coordinate)
						.getNumberFormat(), pair);
		// Only numeric results get an inferred format, built from the detected format in the
		// default locale; text and other values get null.
		INumberFormat.Single format = value.isNumber() 
			? XStandardNumberFormat.cFactory.getNumberFormat(pair.format, Locale.getDefault())
			: null;

		if (checkValueConstraints) {
			QInputCellConstraintList valueConstraint;
			// This will run the validation check against the format even if the value isn't a number.
			valueConstraint = getMatrix().getCellValueConstraint(coordinate);
			// Validation runs before anything is stored, so a rejected value leaves the cell
			// unchanged. A null constraint list, or a null message, means the value is accepted.
			String msg = valueConstraint == null ? null : valueConstraint.validate(value);
			if (msg != null) {
				throw new ValidationException(msg);
			}
		}
		// The detected format travels with the value so setValueAt can record it.
		setValueAt(value, format, coordinate);
	}

	/**
	 * Stores the value first, then records the inferred format as the cell's implied number
	 * format, but only for a standard number format without a parse error.
	 */
	protected void setValueAt(QValue value, INumberFormat.Single format,
			XCoordinate coordinate) {
		getMatrix().setCellValue(coordinate, value);
		if (format instanceof XStandardNumberFormat && !((XStandardNumberFormat) format)
				.hasError()) {
			getProjectionState().setImpliedNumberFormatForCell(coordinate, format);
		}
	}

	@Override
	public QInternalItem[] getCellItems(int row, int column, QInternalItem[] items) {
		XCoordinate coord = this.getCoordinateAt(row, column, null);
		return getMatrix().getCellItems(coord, items);
	}

	@Override
	public QSingleCellFormat getCellFormatAt(int rowInView,
			int columnInView) {
		XCoordinate coordinate = getCoordinateAt(rowInView, columnInView);
		return getCellFormatFor(coordinate);
	}

	/**
	 * With conditionalize false, only the stored format is returned, without conditional formats
	 * applied.
	 */
	public QSingleCellFormat getCellFormatFor(
			XCoordinate coordinate, boolean conditionalize) {
		return getProjectionState().getCellFormatFor(coordinate, conditionalize);
	}

	@Override
	public QSingleCellFormat getCellFormatFor(XCoordinate coordinate) {
		// The conditionalized lookup, the same one getFormattedValueFor uses.
		return getProjectionState().getCellFormatFor(coordinate, true);
	}

	@Override
	public QSingleCellFormat getCellFormat(QCell cell) {
		// Looks up the format by the cell's own matrix location, independent of where the view
		// currently shows it.
		return getCellFormatFor(cell.getLocation());
	}

	@Override
	public <T> T getCellFormatPropertyFor(
			XProperty<? super QHasCellFormatProperties, T> property,
			XCoordinate location) {
		// Reads a single format property for one location from the cell-format list.
		return getProjectionState().getCellFormats().getCellFormatProperty(property, location);
	}

	// ///////////////////////////////////////////////////////
	// format range interface
	// ///////////////////////////////////////////////////////

	private void findTo(XCoordinate from, XCoordinate.Mutable to,
			IntegerHashtable<CellFormat> formats, CellFormat format) {

		// search layer by layer, growing the range along each dimension in turn.
		XCoordinate.Mutable sliceFrom = from.mutableCopy();
		// Grows to from from, one dimension at a time, while each new slice still has the same
		// format. Dimensions grown earlier stay at their new width, so the result is a box. For
		// example, in a 3x3 matrix with A at (0,0) and (1,0) and B at (2,0), dimension 0 stops at
		// (1,0), and dimension 1 then tests the slice (0,1)..(1,1).
		int end = this.getMatrix().getArity();
		// Each dimension is grown in full before the next one starts, so the order of dimensions
		// decides the shape of the box.
		for (int ct = 0; ct < end; ct++) {
			int size = this.getMatrix().getSize().getDimensionValue(ct);
			// Growth starts just past to's current value in this dimension and never goes past the
			// last index.
			int topOffset = to.getDimensionValue(ct) + 1;
			// per layer.
			sliceFrom.copy(from);
			// Reaching the matrix edge ends the loop with to on the last index, which is kept.
			while (topOffset < size) {
				sliceFrom.setDimensionValue(ct, topOffset);
				to.setDimensionValue(ct, topOffset);
				// The slice is the new layer: from's values in every dimension, except this one,
				// fixed at topOffset, up to to. A matching slice is removed from the map as a side
				// effect.
				if (!this.sliceFormatsEqual(XRange.cFactory.createImmutable(sliceFrom,
						to), formats, format)) {
					// A mismatch undoes the last step, so to ends on the last layer that matched.
					to.offsetDimension(ct, -1);
					// get outside of the while loop
					break;
				} 
				topOffset += 1;
			}
		}

	}

	/**
	 * Returns true only when every coordinate in range maps to a format equal to format. The check
	 * finishes before any removal, so a partial mismatch leaves the map untouched; a full match
	 * removes every offset in the range.
	 */
	private boolean sliceFormatsEqual(XRange range,
			IntegerHashtable<CellFormat> formats,
			CellFormat format) {
		// Without a matrix there is no size to turn coordinates into offsets, so the slice counts
		// as matching and nothing is removed.
		if (this.getMatrix() != null) {
			XCoordinate size = this.getMatrix().getSize();
			// first loop over to make sure all formats are equal.
			for (XCoordinate coordinate : range) {
				// all coordinates, even ones where the cell format hasn't been set
				// have some linearized index.
				int offset = coordinate.linearizedIndexIn(size);
				CellFormat test = formats.get(offset);

				// A missing entry gives null, which never equals format, so unformatted cells end
				// a range.
				if (!format.equals(test)) {
					return false;
				}
			}
			// must have been equal, then. So remove the offsets!
			for (XCoordinate coordinate : range) {
				int offset = coordinate.linearizedIndexIn(size);
				// Removed offsets are not looked at again by the cell scan in resolveNameForTag.
				formats.remove(offset);
			}
			return true;
		}
		// no matrix, so trivially true.
		return true;
	}


	@Override
	public boolean isWordWrap(XCoordinate location) {
		// A null or unset word-wrap property counts as false.
		return Boolean.TRUE.equals(getCellFormatPropertyFor(QHasCellFormatProperties.wordWrap, location));
	}

	@Override
	public boolean hasWordWrap() {
		return getProjectionState().hasWordWrap();
	}

	/**
	 * Runs the format changes, then lays the projection out once.
	 */
	@Override
	public void setFormatsInBatch(Runnable changes) {
		// The changes run first and the layout is invalidated once afterwards, rather than once
		// per change.
		changes.run();
		invalidateLayout(true);
	}

	@Override
	public boolean hasConditionalFormats() {
		return getProjectionState().hasConditionalFormats();
	}


	@Override
	public Projection clone() {
		// The clone runs inside a clone-context begin/end pair, and end sits in finally so the
		// context is closed even when cloning throws.
		XCloneContext.cInstance.begin();
		try {
			return (Projection) XCloneContext.cInstance
			.clone(this, (Projection) super.clone());
		} finally {
			XCloneContext.cInstance.end();
		}
	}

	@Override
	public Projection createCopy() {
		return (Projection) super.createCopy();
	}


	@Override
	public QInternalNodeCoordinate getNodeCoordinate(int rowInView, int columnInView) {
		// Every dimension starts at -1, so a dimension that no axis fills stays negative and is
		// skipped below.
		XCoordinate.Mutable coordinate = this.getNewCoordinate();
		coordinate.setAllDimensions(-1);

		// The page axis fills its dimensions first; row and column are then filled only for
		// non-negative positions, so a negative row or column leaves those dimensions unset.
		this.getPageAxis().fillCoordinate(coordinate);
		if (rowInView >= 0) {
			this.getRowAxis().fillCoordinateForOffset(coordinate, rowInView);
		}
		if (columnInView >= 0) {
			this.getColumnAxis().fillCoordinateForOffset(coordinate, columnInView);
		}

		// Nodes are collected in dimension order, one for each filled dimension.
		List<QInternalNode> nodes = new ArrayList<QInternalNode>();
		
		for ( int i = 0 ; i < coordinate.getArity() ; i++ ){
			int dimensionValue = coordinate.getDimensionValue(i);
			// For example, with arity 3 and values (2,-1,0), the nodes are item 2 of category 0
			// and item 0 of category 2.
			if ( dimensionValue >= 0 ){
				QInternalCategory category = this.getMatrix().getCategoryAt(i);
				nodes.add(category.getItemAt(dimensionValue));
			}
		}
		return this.getMatrix().getNodeCoordinate(nodes);
	}

	//////////////////////////////
	// QHasProperties methods
	//////////////////////////////
	@Override
	public Set<XProperty<?, ?>> getBindableProperties() {
		// Adds showingInputCells to the bindable properties inherited from the superclass.
		Set<XProperty<?, ?>> set = super.getBindableProperties();
		set.add(QInternalFullProjection.showingInputCells);

		return set;
	}

	//////////////////////////////
	// create node selection methods
	//////////////////////////////
	@Override
	public CellProjectionNodeSelection createNodeRange(QNodeRange range) {
		// Only the node range's coordinate range is used to build the selection.
		return CellProjectionNodeSelection.cFactory.create(this,range.getCoordinateRange());
	}
	@Override
	public CellProjectionNodeSelection createNodeRange(QNode node) {
		// Builds the selection from the first instance of the node on the axis that holds it.
		return this.createNodeRange(QInternalAxisNode.cFactory.createFirstInstance(this.getAxisOf(node) , node));
	}
	@Override
	public CellProjectionNodeSelection createNodeRange(QNode from, QNode to) {
		// Parents are compared by identity; nodes under different parents are rejected before any
		// selection is built.
		if ( from.getParent() != to.getParent() ){
			throw new IllegalArgumentException("from and to must have same parents");
		}
		// Starts from a range on from alone, then extends it through to via createViaSelection.
		CellProjectionNodeSelection nodeRange = this.createNodeRange(from);
		return nodeRange.createViaSelection(to, true, true);
	}

	@Override
	public CellProjectionNodeSelection createNodeRange(QAxisNode<? extends QNode> targetAxisNode) {
		return CellProjectionNodeSelection.cFactory.create(this,targetAxisNode);
	}

	@Override
	public CellProjectionNodeSelection createNodeRange(XRange range) {
		return CellProjectionNodeSelection.cFactory.create(this,range);
	}
	
	@Override
	public CellProjectionNodeSelection getNodeRange(String representation) {
		return (CellProjectionNodeSelection) super.getNodeRange(representation);
	}
	

	//////////////////////////////
	// CellRange methods
	//////////////////////////////
	@Override
	public QInternalFullProjectionCellRange getCellRange(String representation) {
		// Reads two row/column pairs from text such as "<3,4>-<5,6>". The first character is
		// skipped, r1 runs to the comma, c1 runs to the '>', and three characters are then skipped
		// to reach r2. Traced on that example, this gives r1=3, c1=4, r2=5 and c2=6.
		int r1;
		int c1;
		int r2;
		int c2;
		try {
			int start = 1;
			int end = representation.indexOf(',', start);
			r1 = Integer.parseInt(representation.substring(start, end));
			start = end + 1;
			end = representation.indexOf('>', start);
			c1 = Integer.parseInt(representation.substring(start, end));
			// Skipping three characters passes the closing '>' of the first pair and the two
			// characters that start the second pair.
			start = end + 3;
			end = representation.indexOf(',', start);
			r2 = Integer.parseInt(representation.substring(start, end));
			start = end + 1;
			end = representation.indexOf('>', start);
			c2 = Integer.parseInt(representation.substring(start, end));
		} catch (NumberFormatException e) {
			// A number that will not parse yields null rather than an exception.
			return null;
		}
		
		return this.createCellRange(r1, c1,r2,c2);
	}

	@Override
	public CellProjectionCellSelection createCellRange(int rowInView1, int columnInView1, int rowInView2,
			int columnInView2) {
		// The two corners are passed as given, in view row/column terms, not as matrix
		// coordinates.
		return CellProjectionCellSelection.cFactory.create(this, 
				new RowColumn(rowInView1, columnInView1), new RowColumn(rowInView2, columnInView2));
	}

	@Override
	public CellProjectionCellSelection createCellRange(int rowInView, int columnInView) {
		return this.createCellRange(rowInView, columnInView, rowInView, columnInView);
	}

	@Override
	public void contributeTransferables(SubxTransferableCollection transferableCollection){
    	// The HTML and spreadsheet-table clipboard writers are offered only when not running on
    	// macOS.
    	if(!Platform.isOSX()){
    		SpreadsheetHTMLWriter htmlWriter = new SpreadsheetHTMLWriter(this, null, false);
    		DataFlavor[] dataFlavors = htmlWriter.getTransferDataFlavors();
    		for(int i=0;i<dataFlavors.length;i++){
    			transferableCollection.addDataFlavor(dataFlavors[i], htmlWriter);
    		}
    		SpreadsheetXLTableWriter xlTableWriter = new SpreadsheetXLTableWriter(this, null);
    		dataFlavors = xlTableWriter.getTransferDataFlavors();
    		for(int i=0;i<dataFlavors.length;i++){
    			transferableCollection.addDataFlavor(dataFlavors[i], xlTableWriter);
    		}

    	}
    	// Tab-delimited and CSV flavors are always offered, after any platform-specific ones.
    	SpreadsheetTabDelimitedWriter tabWriter = new SpreadsheetTabDelimitedWriter(this, null, false);
		DataFlavor[] dataFlavors = tabWriter.getTransferDataFlavors();
		for(int i=0;i<dataFlavors.length;i++){
			transferableCollection.addDataFlavor(dataFlavors[i], tabWriter);
		}
		SpreadsheetCSVWriter csvWriter = new SpreadsheetCSVWriter(this, null);
		dataFlavors = csvWriter.getTransferDataFlavors();
		for(int i=0;i<dataFlavors.length;i++){
			transferableCollection.addDataFlavor(dataFlavors[i], csvWriter);
		}

	}

	@Override
	public void writeTableHTML(Writer writer) {
    	SpreadsheetHTMLWriter htmlWriter = new SpreadsheetHTMLWriter(this, null, false);
    	
    	htmlWriter.writeTo(writer, true);
    	
	}

    @Override
    public boolean canClearCellFormats(){
    	// Uses the same format permission that clearCellFormats asserts.
    	return cCanFormatProjection.checkPermission(this, null);
    }

    @Override
	public void clearCellFormats() {
		// The permission is asserted before anything is cleared, so a refusal leaves every format
		// in place.
		cCanFormatProjection.assertPermission(this, null);
		getProjectionState().getCellFormats().clearAll();
	}

	@Override
	public void clearCellFormats( QInternalProjectionRange selection) {
		cCanFormatProjection.assertPermission(this, null);
		// Only the selection's contiguous coordinate ranges are cleared; formats outside them
		// stay.
		getProjectionState().getCellFormats().clearFormats(selection.getContiguousCoordinateRanges());
	}


}
