/*
 * Presents one matrix as a chart grid and a table together: the chart grid wraps a partial
 * projection, and the data projection wraps a full projection whose row axis sort and sheet page
 * drive the chart. Each construction path (matrix constructor, copyFrom, copyFromChartGrid,
 * convertFrom, clone, XML reading) first builds and wires the chart grid, then builds and wires
 * the data projection from it. Attaching the view to a model document activates both projections,
 * registers listeners and links their format sources; detaching reverses this. View options are
 * written to each projection that permits them and read back with a MultipleValueException when
 * the two disagree.
 */
package com.sytalin.chartgrid.core.internal;

import com.sytalin.chart.core.api.ChartGrants;
import com.sytalin.chart.core.api.IHasChart;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.chartgrid.core.iapi.QChartGridPageFormat;
import com.sytalin.chartgrid.core.iapi.QInternalChartGridView;
import com.sytalin.chartgrid.core.legacy.ChartDocumentView;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.grid.QHasCategorySlicer;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.dhtml.DHTMLWriterRegistry;
import com.sytalin.core.iapi.file.ExportProperties;
import com.sytalin.core.iapi.general.IHasCollapsedNotification;
import com.sytalin.core.iapi.print.PrintComponentChoice;
import com.sytalin.core.iapi.print.QSpreadsheetPageFormat;
import com.sytalin.core.iapi.view.AbstractModelDocumentView;
import com.sytalin.core.iapi.view.QInternalDocumentView;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.core.iapi.view.QProjectedViewFindVisitor;
import com.sytalin.core.iapi.view.spreadsheet.QFindNodeVisitor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalCategorySlicer;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalMatrixView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalPartialProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.find.IFindable;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.clipboard.CopyDelegate;
import com.dornelix.general.core.iapi.clipboard.IDataFlavorContributor;
import com.dornelix.general.core.iapi.clipboard.SingleFlavorTransferable;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ChartGridView extends AbstractModelDocumentView implements
		QInternalChartGridView, IDataFlavorContributor,
		IHasCollapsedNotification {

	/**
	 * Chart component; getMatrix and getModel read through it, so it must be set before nearly
	 * every other method is called.
	 */
	private ChartGrid chartGrid;
	/**
	 * Table component built from chartGrid; copyFrom, copyFromChartGrid and the matrix constructor
	 * replace it whenever they replace chartGrid.
	 */
	private ChartGridDataProjection dataProjection;

	/**
	 * Null until the getter creates it or XML supplies it; getXMLTagValue returns the field
	 * itself, so it never triggers lazy creation.
	 */
	private QChartGridPageFormat chartGridPageFormat;
	/**
	 * Created lazily by getDataProjectionPageFormat with printing turned off.
	 */
	private QSpreadsheetPageFormat dataProjectionPageFormat;

	/**
	 * Set through setCopyDelegate; canCopyView and copyView do nothing useful while it is null.
	 */
	private CopyDelegate copyDelegate;

	/**
	 * Exists only while the view belongs to a model document; it is created and disposed in
	 * _setModelDocument.
	 */
	private FormatSourceSynchronizer synchronizer;

	// Listeners
	private QHasCategories.Listener axisListener;
	/**
	 * Listener instances are kept in fields so that unlisten can remove exactly the objects that
	 * listen registered.
	 */
	private QProjection.ListenerAdapter dataProjectionListener;
	private IPropertyObject.Mutable.Listener matrixNameListener;

	// XML Tags
	private static final XMLTag cChartGridTag;
	/**
	 * The tags are static and compared by identity in getXMLTagValue and setXMLTagValue.
	 */
	private static final XMLTag cDataProjectionTag;
	private static final XMLTag cChartPageFormatTag;
	private static final XMLTag cDataPageFormatTag;

	static {
		// Runs once when the class loads, so the HTML writer is registered before any instance
		// exists.
		DHTMLWriterRegistry.instance().registerViewWriter(ChartGridView.class,
				new ChartViewDHTMLWriter());

		cChartGridTag = XMLObjectTag.createGlobalObjectTag("chart-grid",
				ChartGrid.class);
		cDataProjectionTag = XMLObjectTag.createGlobalObjectTag(
				"data-projection", ChartGridDataProjection.class);
		cChartPageFormatTag = XMLObjectTag.createGlobalObjectTag(
				"chart-page-format", QChartGridPageFormat.cFactory);
		cDataPageFormatTag = XMLObjectTag.createGlobalObjectTag(
				"data-page-format", (IFactory) QSpreadsheetPageFormat.cFactory);
	}

	/**
	 * Factory creating chart grid views for a matrix.
	 */

	public static class Factory extends GenericFactory<QChartGridView> implements
			QInternalChartGridView.Factory {

		/**
		 * Registers ChartGridView as the class this generic factory produces; create(QMatrix) is
		 * the path that yields a fully wired view.
		 */
		public Factory() {
			super(ChartGridView.class);
		}

		public QInternalChartGridView create(QMatrix matrix) {
			return new ChartGridView(matrix);
		}
	}

	/**
	 * Leaves chartGrid and dataProjection null; a caller must fill them through copyFrom,
	 * copyFromChartGrid, convertFrom or XML reading before using the view.
	 */
	public ChartGridView() {
		super();
	}

	/**
	 * The data projection is created after the chart grid is wired because ChartGridDataProjection
	 * is built from the chart grid.
	 */
	private ChartGridView(QMatrix matrix) {
		chartGrid = new ChartGrid(matrix);
		wireChartGrid();
		createDataProjection();
	}

	public QModel getModel() {
		return chartGrid.getMatrix().getModel();
	}

	/**
	 * Wires the ownership and environment of the chart components of this
	 * document view.
	 */
	private void wireChartGrid() {
		// Environment chain after wiring: chart projection environment -> this view's environment
		// -> matrix environment; the chart definition and the projection are both owned by this
		// view.
		QInternalPartialProjection projection = chartGrid.getProjection();
		projection.setOwner(this);

		environment.setParent(projection.getMatrix().getEnvironment());
		projection.getEnvironment().setParent(environment);
		chartGrid.getChartDefinition().setOwner(this);
	}

	/**
	 * Wires the ownership and environment of the data component of this view.
	 */
	protected void wireDataProjection() {
		// Parents the table's environment on the view environment, giving the same chain as the
		// chart projection once wireChartGrid has run.
		dataProjection.getProjection().setOwner(this);
		dataProjection.getProjection().getEnvironment().setParent(environment);
	}

	/**
	 * Copies the given chart grid into this view and creates a new data
	 * projection for it.
	 * 
	 * @param otherView
	 *            chart grid to clone
	 */
	@Override
	public void copyFromChartGrid(QChartGrid otherView) {
		// The argument must be a ChartGrid or the cast throws ClassCastException; the other grid's
		// data projection is not taken, a new one is built.
		chartGrid = ((ChartGrid) otherView).clone();
		wireChartGrid();
		createDataProjection();
	}

	/**
	 * Sets up this view from the given projection. A full projection is
	 * cloned as the data projection; otherwise a new one is created.
	 * 
	 * @param projection
	 *            projection to create the view around
	 */
	@Override
	public void copyFrom(QProjection projection) {

		chartGrid = (ChartGrid) QChartGrid.cFactory.createFrom(projection);
		wireChartGrid();

		// Only a full projection can serve as the table; it is cloned so the source projection is
		// not shared with this view.
		if (projection instanceof QInternalFullProjection) {
			dataProjection = new ChartGridDataProjection(chartGrid,
					(QInternalFullProjection) projection.clone());
			wireDataProjection();
		} else {
			createDataProjection();
		}

	}

	private void createDataProjection() {
		dataProjection = new ChartGridDataProjection(chartGrid);
		wireDataProjection();
	}

	public boolean isModelingMatrix() {
		return false;
	}

	@Override
	protected void _setModelDocument(QModelDocument newDocument) {
		if (getModelDocument() != null) {
			deactivate();

			if (synchronizer != null) {
				synchronizer.dispose();
			}
			synchronizer = null;
		}

		super._setModelDocument(newDocument);

		if (getModelDocument() != null) {
			activate();
			// Created after activate, linking the chart projection's format source with the table
			// projection's format source.
			synchronizer = new FormatSourceSynchronizer(chartGrid
					.getProjection().getFormatSource(), dataProjection
					.getProjection().getFormatSource());
		}
	}

	public String getDescription() {
		return Messages.getString("ChartGridView_ObjectDescription"); //$NON-NLS-1$
	}

	public String getNamePrefix() {
		return Messages.getString("ChartGridView_NamePrefix"); //$NON-NLS-1$
	}

	public QDocumentView prepareToPaste(XMLContext context, boolean local) {
		// Only a local paste with a live model yields a clone; any other paste yields null.
		if (local && chartGrid.getMatrix().getModel() != null) {
			return clone();
		} else {
			return null;
		}
	}

	@Override
	public void initFrom(QInternalProjectedView other) {
		// Each format is cloned so the two views never share a page format object.
		if (other.getSharedPageFormat() != null) {
			setSharedPageFormat(other.getSharedPageFormat().clone());
		}

		if (other.getNotesPageFormat() != null) {
			setNotesPageFormat(other.getNotesPageFormat().clone());
		}

		// A matrix view's spreadsheet page format becomes this view's table format.
		if (other instanceof QInternalMatrixView
				&& ((QInternalMatrixView) other).getSpreadsheetPageFormat() != null) {
			setDataProjectionPageFormat(((QInternalMatrixView) other)
					.getSpreadsheetPageFormat().clone());
		}

		// getChartGridPageFormat on the other view creates its format lazily if it had none.
		if (other instanceof ChartGridView
				&& ((ChartGridView) other).getChartGridPageFormat() != null) {
			setChartGridPageFormat(((ChartGridView) other)
					.getChartGridPageFormat().clone());
		}
	}

	@Override
	public ChartGridView clone() {
		// begin and end bracket every nested clone in one shared context; end runs in finally so
		// an exception cannot leave the context open.
		XCloneContext.cInstance.begin();
		try {
			ChartGridView clone = (ChartGridView) XCloneContext.cInstance.clone(
					this, super.clone());

			// super.clone is shallow, so each component is cloned through the same context and
			// re-wired to the clone; without re-wiring it would still be owned by this view.
			clone.chartGrid = (ChartGrid) XCloneContext.cInstance
					.clone(chartGrid);
			clone.wireChartGrid();

			clone.dataProjection = (ChartGridDataProjection) XCloneContext.cInstance
					.clone(dataProjection);
			clone.wireDataProjection();

			// Page formats are cloned only when already created, and setup binds each copy to the
			// clone rather than to this view.
			if (chartGridPageFormat != null) {
				clone.chartGridPageFormat = (QChartGridPageFormat) XCloneContext.cInstance
						.clone(chartGridPageFormat);
				clone.chartGridPageFormat.setup(clone);
			}

			if (dataProjectionPageFormat != null) {
				clone.dataProjectionPageFormat = (QSpreadsheetPageFormat) XCloneContext.cInstance
						.clone(dataProjectionPageFormat);
				clone.dataProjectionPageFormat.setup(clone);
			}

			return clone;
		} finally {
			XCloneContext.cInstance.end();
		}
	}

	@Override
	public ChartGridView createCopy() {
		// Narrows the result type of the superclass copy.
		return (ChartGridView) super.createCopy();
	}

	public QInternalDocumentView createNewView() {
		return createCopy();
	}

	public ChartGrid getChartGrid() {
		return chartGrid;
	}

	public ChartGridDataProjection getDataProjection() {
		return dataProjection;
	}

	public QChartGridPageFormat getChartGridPageFormat() {
		// updatePageFormat applies the empty-axis rule to the new format immediately.
		if (chartGridPageFormat == null) {
			chartGridPageFormat = QChartGridPageFormat.cFactory.create(this);
			updatePageFormat();
		}
		return chartGridPageFormat;
	}

	public void setChartGridPageFormat(QChartGridPageFormat format) {
		// The field is assigned inside set, run through post; a non-null format is bound to this
		// view there. Listeners are notified afterwards even when the new value is null or
		// unchanged.
		new ValueChange<QChartGridPageFormat>(chartGridPageFormat, format) {
			@Override
			protected void set(QChartGridPageFormat value) {
				chartGridPageFormat = value;
				if (chartGridPageFormat != null)
					chartGridPageFormat.setup(ChartGridView.this);
			}
		}.post();
		for (QInternalChartGridView.Listener listener : getListenerArray(QInternalChartGridView.Listener.class))
			listener.chartGridPageFormatChanged(this);
	}

	public QSpreadsheetPageFormat getDataProjectionPageFormat() {
		if (dataProjectionPageFormat == null) {
			// A new table format starts with printing off, so its entry in
			// getPrintComponentChoices starts unselected.
			dataProjectionPageFormat = QSpreadsheetPageFormat.cFactory
					.create(this);
			dataProjectionPageFormat.setPrintComponent(false);
		}
		return dataProjectionPageFormat;
	}

	/**
	 * Same pattern as setChartGridPageFormat, but listeners receive
	 * dataProjectionPageFormatChanged.
	 */
	public void setDataProjectionPageFormat(QSpreadsheetPageFormat format) {
		new ValueChange<QSpreadsheetPageFormat>(dataProjectionPageFormat,
				format) {
			@Override
			protected void set(QSpreadsheetPageFormat value) {
				dataProjectionPageFormat = value;
				if (dataProjectionPageFormat != null)
					dataProjectionPageFormat.setup(ChartGridView.this);
			}
		}.post();
		for (QInternalChartGridView.Listener listener : getListenerArray(QInternalChartGridView.Listener.class))
			listener.dataProjectionPageFormatChanged(this);
	}

	@Override
	public Set<Class<?>> getAllInterfaces() {
		Set<Class<?>> set = super.getAllInterfaces();
		// Adds the chart grid's interfaces to the superclass set.
		set.addAll(chartGrid.getAllInterfaces());
		return set;
	}

	@Override
	public <T> T getInterface(Class<T> clazz) {
		// The chart grid is asked first; the superclass answers only when the chart grid returns
		// null, so the chart grid wins when both supply a type.
		T result = chartGrid.getInterface(clazz);
		if (result == null)
			result = super.getInterface(clazz);
		return result;
	}

	@Override
	public List<XMLTag> getXMLTags() {
		// The four view tags follow the superclass tags.
		List<XMLTag> tags = super.getXMLTags();
		tags.add(cChartGridTag);
		tags.add(cDataProjectionTag);
		tags.add(cChartPageFormatTag);
		tags.add(cDataPageFormatTag);
		return tags;
	}

	@Override
	public Object getXMLTagValue(XMLTag tag) {
		Object object = null;
		// Unknown tags fall through to the superclass.
		if (tag == cChartGridTag)
			object = chartGrid;
		else if (tag == cDataProjectionTag)
			object = dataProjection;
		else if (tag == cChartPageFormatTag)
			object = chartGridPageFormat;
		else if (tag == cDataPageFormatTag)
			object = dataProjectionPageFormat;
		else
			object = super.getXMLTagValue(tag);
		return object;
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) {
		// Each component is wired as soon as it is read. updatePageFormat returns early if
		// chartGrid has not been read yet, so the empty-axis rule then stays unapplied.
		if (tag == cChartGridTag) {
			chartGrid = (ChartGrid) value;
			wireChartGrid();
		} else if (tag == cDataProjectionTag) {
			dataProjection = (ChartGridDataProjection) value;
			wireDataProjection();
		} else if (tag == cChartPageFormatTag) {
			chartGridPageFormat = (QChartGridPageFormat) value;
			chartGridPageFormat.setup(this);
			updatePageFormat();
		} else if (tag == cDataPageFormatTag) {
			dataProjectionPageFormat = (QSpreadsheetPageFormat) value;
			dataProjectionPageFormat.setup(this);
		} else
			super.setXMLTagValue(tag, value);
	}

	@Override
	public void didReadXML() {
		// When no data-projection value was read, a new one is built from the chart grid read
		// earlier.
		super.didReadXML();
		if (dataProjection == null) {
			createDataProjection();
		}
	}

	public boolean isValid() {
		// True only when a matrix exists and that matrix still has a model.
		if (getMatrix() != null && getMatrix().getModel() != null) {
			return true;
		}
		return false;
	}

	public boolean canCopyToForeignModel(XMLContext copyContext) {
		// The copy context holds the set of copied matrices under "CopiedMatrices"; the view may
		// go to another model only when its own matrix is in that set.
		@SuppressWarnings("unchecked")
		Set<QInternalMatrix> tables = (Set<QInternalMatrix>) copyContext
				.peek("CopiedMatrices"); //$NON-NLS-1$

		return tables.contains(chartGrid.getMatrix());
	}

	public List<IHasChart> getChartChildren() {
		return CollectionUtilities.createArrayList();
	}

	public <T extends ILifecycleObject & IXMLable & IHasName.Single> boolean implies(
			T object) {
		// Returns false until both components exist.
		if (object == null || getChartGrid() == null
				|| getDataProjection() == null)
			return false;

		// a projectionview implies itself
		if (equals(object))
			return true;

		// a view implies its chart grid child
		if (getChartGrid().equals(object))
			return true;
		// True also for any object that the chart projection or the table projection implies.
		if (getChartGrid().getProjection() != null
				&& getChartGrid().getProjection().implies(object))
			return true;

		// a view implies its data projection child
		if (getDataProjection().getProjection() != null
				&& getDataProjection().getProjection().implies(object))
			return true;

		return false;
	}

	public void contributeTransferables(
			SubxTransferableCollection transferableCollection) {
		// The transferable returns this live view when its data is requested, not a copy.
		transferableCollection.addDataFlavor(cChartViewFlavor,
				new SingleFlavorTransferable(cChartViewFlavor) {
					@Override
					protected Object getTransferData() {
						return ChartGridView.this;
					}
				});
	}

	/**
	 * Takes over the legacy view's comments, hidden flag, properties and page formats, converts
	 * its chart into a new chart grid, and builds the table around the legacy view's projection.
	 */
	public void convertFrom(ChartDocumentView chartDocumentView) {
		comments = chartDocumentView.getComments();
		hidden = chartDocumentView.isHidden();
		propertyStore = chartDocumentView.getPropertyStore();
		notesPageFormat = chartDocumentView.getNotesPageFormat();
		sharedPageFormat = chartDocumentView.getSharedPageFormat();

		chartGrid = new ChartGrid();
		chartGrid.convertFromChart(chartDocumentView.getChart());
		wireChartGrid();

		dataProjection = new ChartGridDataProjection(chartGrid,
				chartDocumentView.getProjection());
		wireDataProjection();

		// The short name and UUID are carried over so the converted view keeps its identity.
		setName(chartDocumentView.getShortName());
		uuid = chartDocumentView.getUUID();
	}

	public void activate() {
		// the chart grid component is activated before the data projection
		chartGrid.activate();
		dataProjection.getProjection().activate();

		// Both format sources check permissions against this view.
		chartGrid.getProjection().getFormatSource()
				.setPermissionContext(this);
		dataProjection.getProjection().getFormatSource()
				.setPermissionContext(this);

		// sort the chart grid with sort contexts from the data projection
		// rowaxis
		chartGrid.sort(dataProjection.getProjection().getRowAxis()
				.getSortContexts());

		// Listeners are registered last, after both components are active.
		listen();
	}

	public void deactivate() {
		chartGrid.deactivate();
		dataProjection.getProjection().deactivate();

		// Listeners are removed after both components are deactivated.
		unlisten();
	}

	private void listen() {
		// Adding or removing a category on either chart axis re-evaluates whether scaling must be
		// disabled.
		axisListener = new QHasCategories.ListenerAdapter() {
			public void didAddCategory(QHasCategories axis,
					QCategory category, int offset) {
				updatePageFormat();
			}

			public void didRemoveCategory(QHasCategories axis,
					QCategory category, int offset) {
				updatePageFormat();
			}
		};
		chartGrid.getRowAxis().addListener(axisListener);
		chartGrid.getColumnAxis().addListener(axisListener);

		// Listener on the table projection that keeps the chart grid following the table and
		// forwards hide and unhide events.
		dataProjectionListener = new QProjection.ListenerAdapter() {
			@Override
			public void sheetPageChanged(QProjection sender,
					QCategory category, QItem item) {
				// follow the data projection's page in the chart grid
				chartGrid.getProjection().setZAxisItem(
						(QInternalCategory) category, (QInternalItem) item);
			}

			@Override
			public void sortChanged(QProjection sender) {
				// whenever the table sort order changes, apply the new sort
				// contexts to the chart grid
				chartGrid.sort(((QInternalProjection) sender).getRowAxis()
						.getSortContexts());
			}

			// Collapsing and expanding ranges hides or unhides items, so the
			// collapsed state listeners are notified.
			@Override
			public void rangesDidCollapse(QProjection sender,
					QCategoryAxis axis) {
				// Every registered collapsed-state listener receives this view.
				for (IHasCollapsedNotification.Listener listener : getListenerArray(IHasCollapsedNotification.Listener.class))
					listener.collapsedStateChanged(ChartGridView.this);
			}

			@Override
			public void rangesDidExpand(QProjection sender, QCategoryAxis axis) {
				for (IHasCollapsedNotification.Listener listener : getListenerArray(IHasCollapsedNotification.Listener.class))
					listener.collapsedStateChanged(ChartGridView.this);
			}

			// Filters are hiding and unhiding things.
			@Override
			public void filterResultsChanged(QProjection sender) {
				for (IHasCollapsedNotification.Listener listener : getListenerArray(IHasCollapsedNotification.Listener.class))
					listener.collapsedStateChanged(ChartGridView.this);
			}
		};

		// Listener on the matrix that reports view name changes when the matrix is renamed.
		matrixNameListener = new IPropertyObject.Mutable.Listener() {
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(
					T object, XProperty<? super T, V> property, V oldValue,
					V newValue) {
				// Only name changes matter. Example: renaming matrix "Sales" to "Revenue" with
				// view short name "Chart1" reports "Sales - Chart1" changing to "Revenue -
				// Chart1".
				if (property == IHasName.name) {
					notifyNameChanged(
							getFullName(
									IHasName.name
											.cast(oldValue), getShortName()),
							getFullName(
									IHasName.name.cast(newValue),
									getShortName()));
				}
			}
		};
		dataProjection.getProjection().addListener(dataProjectionListener);
		getMatrix().addListener(matrixNameListener);
	}

	/**
	 * No-op until both the chart page format and the chart grid exist.
	 */
	private void updatePageFormat() {
		if (chartGridPageFormat == null || chartGrid == null)
			return;

		// Scaling is disabled when either axis is empty; for example 3 row categories and 0 column
		// categories gives forceNoScale(true).
		chartGridPageFormat
				.forceNoScale(chartGrid.getRowAxis().getCategories().size() == 0
						|| chartGrid.getColumnAxis().getCategories().size() == 0);
	}

	private void unlisten() {
		// Each removal is guarded so a view that never listened, or lost its chart grid, can still
		// be deactivated.
		if (chartGrid != null && axisListener != null) {
			chartGrid.getRowAxis().removeListener(axisListener);
			chartGrid.getColumnAxis().removeListener(axisListener);
		}
		if (dataProjectionListener != null) {
			dataProjection.getProjection()
					.removeListener(dataProjectionListener);
		}
		if (getMatrix() != null && matrixNameListener != null) {
			getMatrix().removeListener(matrixNameListener);
		}
	}

	/**
	 * The table's full projection; table-only settings below go to it.
	 */
	public QInternalFullProjection getProjection() {
		return dataProjection.getProjection();
	}

	public QInternalMatrix getMatrix() {
		return chartGrid.getMatrix();
	}

	/* QProjectedView Methods */

	public boolean canCopyView() {
		if (copyDelegate != null) {
			return true;
		}
		return false;
	}

	public void copyView() {
		if (copyDelegate != null) {
			copyDelegate.delegateCopyView();
		}
	}

	public boolean canExpandAllNodes() {
		// Asks the expand permission on a node range created with a null node.
		return (QInternalProjectionNodeRange.cCanExpand.checkPermission(
				getProjection().createNodeRange((QAxisNode) null), null));
	}

	public void expandAllNodes() {
		getProjection().expandAllNodes();
	}

	// The row axis mode cannot be changed on a chart grid view
	public boolean canSetMode(QRowAxis.Mode mode) {
		return false;
	}

	public QRowAxis.Mode getMode() {
		return dataProjection.getProjection().getRowAxis().getMode();
	}

	public void doSetMode(QRowAxis.Mode mode) {
	}

	// ///////////////////////////////////////////////////////
	// / Methods for Navigation
	// ///////////////////////////////////////////////////////

	protected String getFullName(String name) {
		// Prefixes the given name with the matrix name.
		return getFullName(getMatrix().getName(), name);
	}

	/**
	 * Joins the two names with " - ", e.g. "Sales" and "Chart1" give "Sales - Chart1".
	 */
	protected String getFullName(String dataName, String chartName) {
		StringBuilder builder = new StringBuilder();
		builder.append(dataName).append(" - ").append(chartName); //$NON-NLS-1$
		return builder.toString();
	}

	/**
	 * Projection searched by the current step of getNextFinder; it carries state between calls and
	 * is not persisted.
	 */
	private transient QProjection currentProjection;

	/**
	 * @return the finder following the current one, walking the chart grid
	 *         contexts first and the data projection after them; the first
	 *         finder if current is null
	 */
	@Override
	public IFindable getNextFinder(IFindable current,
			QInternalFullProjectionCellRange selection) {
		IFindable result = null;
		QProjectedViewFindVisitor.Factory projVisitorFactory = QProjectedViewFindVisitor.cFactory;
		if (current == null) {
			currentProjection = chartGrid.getProjection();
			result = projVisitorFactory.create(
					QProjectedViewFindVisitor.cPageItem, cChartPageContext,
					currentProjection, selection);
		} else if (current.getContextName().equals(cChartPageContext)) {
			// Searches the matrix's series axis categories.
			result = new FindCategoryVisitor(chartGrid.getMatrix(),
					chartGrid.getSeriesAxis(), cSeriesContext);
		} else if (current.getContextName().equals(cSeriesContext)) {
			// Searches the matrix's point axis categories.
			result = new FindCategoryVisitor(chartGrid.getMatrix(),
					chartGrid.getPointAxis(), cPointContext);
		} else if (current.getContextName() == cPointContext) {
			result = projVisitorFactory.create(
					QProjectedViewFindVisitor.cRowItem, cChartRowContext,
					currentProjection, selection);
		} else if (current.getContextName() == cChartRowContext) {
			result = projVisitorFactory.create(
					QProjectedViewFindVisitor.cRowItemDescriptor,
					cChartRowDescriptorsContext, currentProjection, selection);
		} else if (current.getContextName() == cChartRowDescriptorsContext) {
			result = projVisitorFactory.create(
					QProjectedViewFindVisitor.cColumnItem,
					cChartColumnContext, currentProjection, selection);
		} else if (current.getContextName() == cChartColumnContext) {
			result = projVisitorFactory.create(
					QProjectedViewFindVisitor.cColumnItemDescriptor,
					cChartColumnDescriptorsContext, currentProjection,
					selection);
		} else if (current.getContextName() == cChartColumnDescriptorsContext) {
			// Hand-over from the chart grid to the table: later steps search the data projection.
			currentProjection = getDataProjection().getProjection();
			QFindNodeVisitor.Factory visitorFactory = QFindNodeVisitor.cFactory;
			result = visitorFactory
					.create(currentProjection.getRowAxis(),
							QProjectedViewFindVisitor.cRowItem, false);
		} else if (current.getContextName() == QProjectedViewFindVisitor.cRowItem) {
			result = projVisitorFactory.create(
					QProjectedViewFindVisitor.cRowItemDescriptor,
					currentProjection, selection);
		} else if (current.getContextName() == QProjectedViewFindVisitor.cRowItemDescriptor) {
			QFindNodeVisitor.Factory visitorFactory = QFindNodeVisitor.cFactory;
			result = visitorFactory
					.create(
							currentProjection.getColumnAxis(),
							QProjectedViewFindVisitor.cColumnItem, false);
		} else if (current.getContextName() == QProjectedViewFindVisitor.cColumnItem) {
			result = projVisitorFactory.create(
					QProjectedViewFindVisitor.cColumnItemDescriptor,
					currentProjection, selection);
		} else if (current.getContextName() == QProjectedViewFindVisitor.cColumnItemDescriptor) {
			result = projVisitorFactory.create(
					QProjectedViewFindVisitor.cCellValue, currentProjection,
					selection);
		} else {
			// Past the last step, or for an unknown context, the search ends with null and clears
			// the projection.
			currentProjection = null;
		}
		return result;
	}

	public void setCopyDelegate(CopyDelegate delegate) {
		// The delegate is assigned inside set, run through post.
		new ValueChange<CopyDelegate>(copyDelegate, delegate) {
			@Override
			protected void set(CopyDelegate value) {
				copyDelegate = value;
			}
		}.post();
	}

	public Class<?> getPrimaryType() {
		return QChartGridView.class;
	}

	public List<QHasCategorySlicer> getChildren() {
		return Collections.<QHasCategorySlicer> emptyList();
	}

	public QInternalCategorySlicer getCategorySlicer() {
		// The slicer comes from the chart grid's filter axis.
		return getChartGrid().getFilterAxis().getCategorySlicer();
	}

	/* QMatrixReferencerMethods */
	public void matrixRemoved(QMatrix matrix) {
		// Compared by identity; the view removes itself from its document, which must be set at
		// this point.
		if (getMatrix() == matrix) {
			getModelDocument().removeDocumentView(this);
		}
	}

	public boolean referencesMatrix(QMatrix matrix) {
		if (getMatrix() == matrix) {
			return true;
		}
		return false;
	}

	/**
	 * The chart format serves as the view's main page format and is created if needed.
	 */
	public QChartGridPageFormat getPageFormat() {
		return getChartGridPageFormat();
	}

	public PrintComponentChoice[] getPrintComponentChoices() {
		// Fixed order: chart, table, notes; setPrintComponentChoices reads them back in this
		// order.
		PrintComponentChoice[] choices = new PrintComponentChoice[3];
		choices[0] = new PrintComponentChoice(Messages
				.getString("ChartGridView_ChartPrintChoice"), //$NON-NLS-1$
				getChartGridPageFormat().isPrintComponent());
		choices[1] = new PrintComponentChoice(Messages
				.getString("ChartGridView_TablePrintChoice"), //$NON-NLS-1$
				getDataProjectionPageFormat().isPrintComponent());
		choices[2] = new PrintComponentChoice(Messages
				.getString("ChartGridView_NotesPrintChoice"), //$NON-NLS-1$
				getNotesPageFormat().isPrintComponent());

		return choices;
	}

	public void setPrintComponentChoices(PrintComponentChoice[] choices) {
		// Anything other than exactly three choices is ignored.
		if (choices != null && choices.length == 3) {
			getChartGridPageFormat().setPrintComponent(choices[0].isSelected());
			getDataProjectionPageFormat().setPrintComponent(
					choices[1].isSelected());
			getNotesPageFormat().setPrintComponent(choices[2].isSelected());
		}
	}

	public boolean canExport(int exportType) {
		// Only HTML and MHT exports are accepted.
		switch (exportType) {
		case ExportProperties.cExportHTML:
		case ExportProperties.cExportMHT:
			return true;
		default:
			return false;
		}
	}

	public List<IFormatable> getFormatableChildren() {
		return CollectionUtilities.createArrayList();
	}

	@Override
	public void ensureGrants() {
		super.ensureGrants();
		// Also requires the charts grant on the document's model.
		CurrentSession.ensureGranted(ChartGrants.cCharts, getModelDocument()
				.getModel(), this);
	}

	public boolean canSetColumnHeaderVisible() {
		// True when either projection permits the setting; the matching setter then writes only to
		// the projections that permit it.
		if (!getProjection().canSetColumnHeaderVisible()
				&& !chartGrid.getProjection().canSetColumnHeaderVisible()) {
			return false;
		}
		return true;
	}

	public boolean canSetDrawDefaultLines() {
		if (!getProjection().canSetDrawDefaultLines()
				&& !chartGrid.getProjection().canSetDrawDefaultLines()) {
			return false;
		}
		return true;
	}

	public boolean canSetHideCategoryTiles() {
		// Category tiles exist only on the chart projection.
		return chartGrid.getProjection().canSetHideCategoryTiles();
	}

	public boolean canSetHideCollapsed() {
		if (!getProjection().canSetHideCollapsed()
				&& !chartGrid.getProjection().canSetHideCollapsed()) {
			return false;
		}
		return true;
	}

	public boolean canSetHideEmptyColumns() {
		// Hiding empty rows and columns applies only to the table projection.
		return getProjection().canSetHideEmptyColumns();
	}

	public boolean canSetHideEmptyRows() {
		return getProjection().canSetHideEmptyRows();
	}

	public boolean canSetRowHeaderVisible() {
		if (!getProjection().canSetRowHeaderVisible()
				&& !chartGrid.getProjection().canSetRowHeaderVisible()) {
			return false;
		}
		return true;
	}

	public boolean canSetShowingNotes() {
		if (!getProjection().canSetShowingNotes()
				&& !chartGrid.getProjection().canSetShowingNotes()) {
			return false;
		}
		return true;
	}

	public boolean isColumnHeaderVisible() throws MultipleValueException {
		// Both projections must agree. If the table says true and the chart says false, a
		// MultipleValueException carrying the table's true is thrown.
		boolean v1 = getProjection().isColumnHeaderVisible();
		boolean v2 = chartGrid.getProjection().isColumnHeaderVisible();
		if (v1 ^ v2) {
			throw new MultipleValueException(v1);
		}
		return v1;
	}

	public boolean isDrawDefaultLines() throws MultipleValueException {
		boolean v1 = getProjection().isDrawDefaultLines();
		boolean v2 = chartGrid.getProjection().isDrawDefaultLines();
		if (v1 ^ v2) {
			throw new MultipleValueException(v1);
		}
		return v1;
	}

	public boolean isHideCategoryTiles() {
		return chartGrid.getProjection().isHideCategoryTiles();
	}

	public boolean isHideCollapsed() throws MultipleValueException {
		boolean v1 = getProjection().isHideCollapsed();
		boolean v2 = chartGrid.getProjection().isHideCollapsed();
		if (v1 ^ v2) {
			throw new MultipleValueException(v1);
		}
		return v1;
	}

	public boolean isHideEmptyColumns() {
		return getProjection().isHideEmptyColumns();
	}

	public boolean isHideEmptyRows() {
		return getProjection().isHideEmptyRows();
	}

	/**
	 * Cell filters belong to the data projection, as hiding empty rows and columns does.
	 */
	public boolean isIgnoreFilters() throws MultipleValueException {
		// Only the table projection is consulted, so nothing here throws MultipleValueException.
		return getProjection().isIgnoreFilters();
	}

	public boolean canSetIgnoreFilters() {
		return getProjection().canSetIgnoreFilters();
	}

	public void setIgnoreFilters(boolean ignoreFilters) {
		getProjection().setIgnoreFilters(ignoreFilters);
	}

	public boolean isRowHeaderVisible() throws MultipleValueException {
		boolean v1 = getProjection().isRowHeaderVisible();
		boolean v2 = chartGrid.getProjection().isRowHeaderVisible();
		if (v1 ^ v2) {
			throw new MultipleValueException(v1);
		}
		return v1;
	}

	public boolean isShowingNotes() throws MultipleValueException {
		boolean v1 = getProjection().isShowingNotes();
		boolean v2 = chartGrid.getProjection().isShowingNotes();
		if (v1 ^ v2) {
			throw new MultipleValueException(v1);
		}
		return v1;
	}

	public void setColumnHeaderVisible(boolean columnHeaderVisible) {
		if (getProjection().canSetColumnHeaderVisible()) {
			getProjection().setColumnHeaderVisible(columnHeaderVisible);
		}
		if (chartGrid.getProjection().canSetColumnHeaderVisible()) {
			chartGrid.getProjection()
					.setColumnHeaderVisible(columnHeaderVisible);
		}
	}

	public void setDrawDefaultLines(boolean drawDefaultLines) {
		if (getProjection().canSetDrawDefaultLines()) {
			getProjection().setDrawDefaultLines(drawDefaultLines);
		}
		if (chartGrid.getProjection().canSetDrawDefaultLines()) {
			chartGrid.getProjection().setDrawDefaultLines(drawDefaultLines);
		}
	}

	public void setHideCategoryTiles(boolean hideCategoryTiles) {
		chartGrid.getProjection().setHideCategoryTiles(hideCategoryTiles);
	}

	public void setHideCollapsed(boolean hideCollapsed) {
		if (getProjection().canSetHideCollapsed()) {
			getProjection().setHideCollapsed(hideCollapsed);
		}
		if (chartGrid.getProjection().canSetHideCollapsed()) {
			chartGrid.getProjection().setHideCollapsed(hideCollapsed);
		}
	}

	public void setHideEmptyColumns(boolean hideEmptyColumns) {
		getProjection().setHideEmptyColumns(hideEmptyColumns);
	}

	public void setHideEmptyRows(boolean hideEmptyRows) {
		getProjection().setHideEmptyRows(hideEmptyRows);
	}

	public void setRowHeaderVisible(boolean rowHeaderVisible) {
		if (getProjection().canSetRowHeaderVisible()) {
			getProjection().setRowHeaderVisible(rowHeaderVisible);
		}
		if (chartGrid.getProjection().canSetRowHeaderVisible()) {
			chartGrid.getProjection().setRowHeaderVisible(rowHeaderVisible);
		}
	}

	public void setShowingNotes(boolean showingNotes) {
		if (getProjection().canSetShowingNotes()) {
			getProjection().setShowingNotes(showingNotes);
		}
		if (chartGrid.getProjection().canSetShowingNotes()) {
			chartGrid.getProjection().setShowingNotes(showingNotes);
		}
	}

	public boolean hasHiddenItems() {
		// True only when the view belongs to a document, the chart grid has collapsed items and
		// the document does not suppress collapsed notification; the table is not checked.
		QInternalModelDocument modelDoc = getModelDocument();
		if (modelDoc != null
				&& (chartGrid.hasCollapsedItems()
						&& !modelDoc.isSuppressCollapsedNotification()))
			return true;
		return false;
	}
	
	public boolean isViewForProjection(QProjection projection) {
		// True when the projection equals either the table projection or the chart projection.
		if (!getDataProjection().getProjection().equals(projection)
				&& !getChartGrid().getProjection().equals(projection))
			return false;
		return true;
	}
}
