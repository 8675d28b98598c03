/*
 * Displays a chart grid (a chart over a partial projection of a matrix) on a canvas and manages
 * two companion canvas objects: a legend placed beside it and an optional data matrix view placed
 * below it. setChartGrid installs the grid; wire and unwire then attach and detach listeners on
 * the grid's projection, chart definition and chart type. Sorting done in the data matrix view is
 * copied back into the grid, and the background color is stored on the chart type and mirrored
 * onto the canvas through a listener. The object also saves and restores the grid, matrix view and
 * legend under XML tags, clones all three together, and offers the grid on the clipboard as a
 * chart view.
 */
package com.sytalin.chartgrid.core.internal.canvas;

import com.sytalin.canvas.core.iapi.AbstractMatrixCanvasObject;
import com.sytalin.chart.core.api.ChartGrants;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.IHasChart;
import com.sytalin.chart.core.api.IHasLegendLayout;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.api.QChartGridCanvasObject;
import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.core.iapi.canvas.QDataMatrixCanvasObject;
import com.sytalin.chartgrid.core.iapi.canvas.QInternalChartGridCanvasObject;
import com.sytalin.chartgrid.core.iapi.canvas.QInternalChartLegendCanvasObject;
import com.sytalin.chartgrid.core.internal.ChartGrid;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalPartialProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.SortContext;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.canvas.core.iapi.XInternalCanvasParent;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;
import java.util.Set;

public class ChartGridCanvasObject extends AbstractMatrixCanvasObject implements
        QInternalChartGridCanvasObject, IXMLReadNotify {

    /**
     * Has a private constructor, so cFactory is its only instance; each create method returns this
     * concrete class.
     */
    public static class Factory extends GenericFactory<QChartGridCanvasObject>
            implements QChartGridCanvasObject.Factory {

        private Factory() {
            super(ChartGridCanvasObject.class);
        }

        @Override
        public ChartGridCanvasObject create(final QMatrix matrix) {
            // Wraps the matrix in a new ChartGrid, which the constructor installs as new:
            // transparent background, default size, legend if a parent exists.
            return new ChartGridCanvasObject((QInternalMatrix) matrix);
        }

        @Override
        public ChartGridCanvasObject create() {
            return (ChartGridCanvasObject) super.create();
        }

        @Override
        public ChartGridCanvasObject create(final QChartGrid chartGrid) {
            // Installs the grid with asNew true, so it gets a transparent background and an
            // initial size; the legend is only added once the object has a parent (see setParent).
            final ChartGridCanvasObject canvasObject = create();
            canvasObject.setChartGrid(chartGrid, true);
            return canvasObject;
        }

        @Override
        public QChartGridCanvasObject createFrom(final QProjection projection) {
            // Builds a new grid from the projection, then copies the page-axis category slicer
            // selection from the source so the chart shows the same page; the copy happens after
            // setChartGrid, so the initial size is measured before the selection is applied.
            final QChartGrid chartGrid = QChartGrid.cFactory.createFrom(projection);
            final ChartGridCanvasObject canvasObject = create();
            canvasObject.setChartGrid(chartGrid, true);
            chartGrid.getProjection()
                    .getPageAxis()
                    .getCategorySlicer()
                    .setSelectedItems(projection.getPageAxis().getCategorySlicer().getSelectedItems());
            return canvasObject;
        }
    }

    /**
     * The two flavors the clipboard transferable advertises; getTransferData and
     * isDataFlavorSupported accept exactly these.
     */
    private static DataFlavor[] sChartViewFlavors = new DataFlavor[] {
            QInternalProjectedView.cViewFlavor,
            QChartGridView.cChartViewFlavor
    };

    /**
     * Registered on the data matrix view's projection, so sorting the table re-sorts the chart
     * grid.
     */
    @SuppressWarnings("hiding")
    protected QProjection.Listener sortListener;

    /**
     * Registered on the current chart type; mirrors its background color onto this canvas object.
     */
    @SuppressWarnings("hiding")
    protected IPropertyObject.Mutable.Listener chartListener;

    /**
     * Registered on the chart definition; moves chartListener when the chart type is replaced.
     */
    @SuppressWarnings("hiding")
    protected IPropertyObject.Mutable.Listener chartDefinitionListener;

    public static final ChartGridCanvasObject.Factory cFactory =
            new ChartGridCanvasObject.Factory();

    /**
     * Null after the no-argument constructor until setChartGrid or XML reading sets it; wire,
     * unwire and several getters check for null, but getModel, getAllInterfaces, getInterface and
     * getDataMatrix need it set.
     */
    private ChartGrid chartGrid;

    /**
     * Created lazily by getDataMatrix or restored from XML; stays null until the matrix view is
     * first requested.
     */
    private DataMatrixCanvasObject myMatrix;

    /**
     * Created lazily by getLegendObject or restored from XML.
     */
    private ChartGridLegendCanvasObject myLegend;

    public ChartGridCanvasObject() {
    }

    public ChartGridCanvasObject(final QInternalMatrix matrix) {
        setChartGrid(new ChartGrid(matrix), true);
    }

    public QModel getModel() {
        return chartGrid.getMatrix().getModel();
    }

    @Override
    protected void createListeners() {
        super.createListeners();
        sortListener = new QProjection.ListenerAdapter() {

            @Override
            public void sortChanged(final QProjection sender) {
                // Copies the data view's row-axis sort contexts into the chart grid, so the chart
                // follows the table's row order.
                chartGrid.sort(((QInternalProjection) sender).getRowAxis().getSortContexts());
            }
        };
        chartListener = new IPropertyObject.Mutable.ListenerAdapter() {

            @SuppressWarnings("unchecked")
            @Override
            public <T extends IPropertyObject.Mutable, V> void propertyDidChange(final T object,
                    final XProperty<? super T, V> property,
                    final V oldValue,
                    final V newValue) {
                // Calls the superclass setter directly because this class's override writes to the
                // chart type, which would fire this listener again.
                if (property == IHasBackground.backgroundColor) {
                    ChartGridCanvasObject.super.setBackgroundColor((SubxPaint) newValue);
                }
            }
        };
        chartDefinitionListener = new IPropertyObject.Mutable.ListenerAdapter() {

            @SuppressWarnings("unchecked")
            @Override
            public <T extends IPropertyObject.Mutable, V> void propertyDidChange(final T object,
                    final XProperty<? super T, V> property,
                    final V oldValue,
                    final V newValue) {
                // Moves chartListener from the old chart type to the new one so background
                // tracking follows the replacement; both values are used without a null check.
                if (property == QChartDefinition.chartType) {
                    ((IChartType) oldValue).removeListener(chartListener);
                    ((IChartType) newValue).addListener(chartListener);
                }
            }
        };
    }

    @Override
    public void wire() {
        super.wire();
        QModel model = null;
        if (getProjection() != null) {
            if (getProjection().getMatrix() != null) {
                model = getProjection().getMatrix().getModel();
            }
        }
        // The grant check runs before anything is wired; model stays null when there is no
        // projection or matrix.
        CurrentSession.ensureGranted(ChartGrants.cCharts, model, this);
        if (chartGrid != null) {
            chartGrid.activate();
            // The chart definition is owned by this object only while wired; unwire clears the
            // owner.
            chartGrid.getChartDefinition().setOwner(this);
            chartGrid.getProjection().addListener(projectionListener);
            chartGrid.getChartDefinition().addListener(chartDefinitionListener);
            chartGrid.getChartDefinition().getChartType().addListener(chartListener);
            // Sets the inherited paint field directly so the canvas starts with the chart type's
            // color without writing it back through setBackgroundColor.
            backgroundPaint = chartGrid.getChartDefinition().getChartType().getBackgroundColor();
        }
        if (myMatrix != null) {
            // A data view that already exists is reactivated and resubscribed here, matching what
            // its creation change does in redo.
            myMatrix.activateProjection();
            myMatrix.getProjection().addListener(sortListener);
        }
    }

    @Override
    public void unwire() {
        // Undoes wire in reverse: data view first, then the chart grid's listeners and owner, then
        // the superclass.
        if (myMatrix != null) {
            myMatrix.getProjection().removeListener(sortListener);
            myMatrix.deactivateProjection();
        }
        if (chartGrid != null) {
            chartGrid.deactivate();
            chartGrid.getChartDefinition().setOwner(null);
            chartGrid.getChartDefinition().removeListener(chartDefinitionListener);
            chartGrid.getChartDefinition().getChartType().removeListener(chartListener);
            chartGrid.getProjection().removeListener(projectionListener);
        }
        super.unwire();
    }

    @Override
    public QInternalChartGrid getChartGrid() {
        return chartGrid;
    }

    @Override
    public QInternalPartialProjection getProjection() {
        return chartGrid != null
                ? chartGrid.getProjection()
                : null;
    }

    @Override
    public boolean isResizable() {
        // Resizable when scrollable, or when the grid is a single-cell chart; a non-scrollable
        // object with no grid is never resizable.
        if (!isScrollable() && (chartGrid == null || !chartGrid.isSingleCellChart())) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isStretchVertically() {
        // Stretches vertically only when the row axis has exactly one category; with two or more,
        // or no grid, it does not.
        return chartGrid != null && chartGrid.getRowAxis().getCategories().size() == 1;
    }

    @Override
    public boolean isStretchHorizontally() {
        return chartGrid != null && chartGrid.getColumnAxis().getCategories().size() == 1;
    }

    @Override
    public void setChartGrid(final QChartGrid chartGrid, final boolean asNew) {
        // asNew is true for freshly built grids and false when the grid comes from XML, whose
        // background, size and legend are already saved.
        this.chartGrid = (ChartGrid) chartGrid;
        if (asNew) {
            // New charts start transparent; through chartListener this also sets the canvas
            // background once wired.
            this.chartGrid.getChartDefinition().getChartType().setBackgroundColor(SubxColor.TRANSPARENT);
            this.initializeSize();
            this.initializeLegend();
        }
    }

    protected void initializeSize() {
        // Category tiles are hidden on the chart's projection before the axes are measured below.
        CurrentSession.performInsecurely(new VoidOperation() {

            @Override
            public void execute() {
                getProjection().setHideCategoryTiles(true);
            }
        });
        // Width is row-axis width plus column-axis width, height likewise, each raised to at least
        // 400 by 300; for example widths 150 and 120 give 270, so the width becomes 400.
        SubxDimension size = new SubxDimension();
        size.width +=
                getProjection().getRowAxis().totalWidth()
                        + getProjection().getColumnAxis().totalWidth();
        size.height +=
                getProjection().getRowAxis().totalHeight()
                        + getProjection().getColumnAxis().totalHeight();
        if (size.width < 400) {
            size.width = 400;
        }
        if (size.height < 300) {
            size.height = 300;
        }
        _setSize(size);
    }

    @Override
    public void setParent(final XInternalCanvasParent val) {
        // On detach, the matrix view and legend are detached too; on attach, the legend is created
        // or re-added beside this object.
        super.setParent(val);
        if (getParent() == null) {
            if (myMatrix != null && myMatrix.getParent() != null) {
                myMatrix.setParent(null);
            }
            if (myLegend != null && myLegend.getParent() != null) {
                myLegend.setParent(null);
            }
        }
        else {
            initializeLegend();
        }

    }

    @Override
    public ChartGridLegendCanvasObject getLegendObject() {
        // The legend name is formatted from this object's name at creation and is not updated if
        // this object is later renamed.
        if (myLegend == null) {
            myLegend = new ChartGridLegendCanvasObject(this);
            myLegend.setName(Printf.format(Messages.getString("ChartGridCanvasObject_LegendNamePattern"), //$NON-NLS-1$
                                           new Object[] { getName() }));
        }
        return myLegend;
    }

    private void initializeLegend() {
        // Needs both a parent and a grid; otherwise nothing happens and a later setParent call
        // retries.
        if (getParent() != null && chartGrid != null) {
            // Positioning happens only when the legend is first created here; a legend set from
            // XML keeps its saved location.
            if (myLegend == null) {
                myLegend = getLegendObject();
                SubxRectangle bound = getParentBounds();
                // A horizontal legend goes directly below the parent bounds with height 1, any
                // other layout directly to the right with width 1; bounds at (10, 20) sized 400 by
                // 300 put a horizontal legend at (10, 320) sized 400 by 1.
                if (myLegend.getLegend().getLegendLayout() == IHasLegendLayout.LegendLayout.cLegendHorizontalLayout) {
                    bound.y += bound.height;
                    bound.height = 1;
                }
                else {
                    bound.x += bound.width;
                    bound.width = 1;
                }
                myLegend.setObjectSize(bound.getSize());
                myLegend.setLocation(bound.getUpperLeft());
            }
            // Re-adds a legend that setParent detached earlier.
            if (myLegend.getParent() == null) {
                getParent().addCanvasObject(myLegend);
            }
        }
    }

    @Override
    public boolean canShowMatrixView() {
        // True only when layout is allowed and the view is not shown; canHideMatrixView is the
        // mirror case.
        if (canLayout() && !isMatrixViewVisible()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canHideMatrixView() {
        if (canLayout() && isMatrixViewVisible()) {
            return true;
        }
        return false;
    }

    @Override
    public void setMatrixViewVisible(final boolean showMatrixView) {
        // Fails through assertCanLayout before anything changes.
        assertCanLayout();
        if (showMatrixView) {
            // A view that has been removed from the parent has no canvas and is placed again
            // rather than recreated.
            if (myMatrix == null || myMatrix.getCanvas() == null) {
                // Called for its side effect: it creates myMatrix if needed.
                getDataMatrix();
                SubxRectangle bound = getObjectBounds();
                SubxPoint loc = getLocation();
                // Puts the view directly under this object: location (10, 20) with height 300
                // gives (10, 320).
                loc.y += bound.height;
                myMatrix.setLocation(loc);
                getParent().addCanvasObject(myMatrix);
            }
            myMatrix.setVisible(true);
        }
        else if (myMatrix != null) {
            // Hiding only removes the view from the parent; myMatrix is kept, so showing it again
            // reuses the same view and its sorting.
            getParent().removeCanvasObject(myMatrix);
        }

    }

    public QInternalFullProjection getDataProjection() {
        return getDataMatrix().getProjection();
    }

    /**
     * Builds the view once, inside CurrentSession.performInsecurely, as a sequence of posted
     * changes so the creation can be undone.
     */
    public DataMatrixCanvasObject getDataMatrix() {
        if (myMatrix == null) {
            CurrentSession.performInsecurely(new VoidOperation() {

                @Override
                public void execute() {
                    // Create the data matrix as an undoable change.
                    new ValueChange<DataMatrixCanvasObject>(myMatrix,
                            DataMatrixCanvasObject.cFactory.create(chartGrid)) {

                        @Override
                        protected void set(final DataMatrixCanvasObject val) {
                            // The ValueChange is the only place myMatrix is assigned during
                            // creation; the lines after post rely on it being set.
                            myMatrix = val;
                        }
                    }.post();
                    // Unlike the chart's own projection, the table shows category tiles and does
                    // not scroll.
                    myMatrix.getProjection().setHideCategoryTiles(false);
                    myMatrix.setScrollable(false);
                    if (chartGrid.getSortContexts() != null) {
                        // Sort contexts are applied from last to first, so the grid's first
                        // context is the one applied last.
                        for (SortContext context : CollectionUtilities.reversed(chartGrid.getSortContexts())) {
                            myMatrix.getProjection().getRowAxis().sort(context, context.getAscending());
                        }
                    }
                    // Activation and the sort subscription are posted as a change so undo
                    // deactivates the view and removes sortListener.
                    new Change() {

                        @Override
                        public void redo() {
                            myMatrix.activateProjection();
                            myMatrix.getProjection().addListener(sortListener);
                        }

                        @Override
                        public void undo() {
                            myMatrix.deactivateProjection();
                            myMatrix.getProjection().removeListener(sortListener);
                        }
                    }.post();
                }
            });
        }
        return myMatrix;
    }

    @Override
    public void setBackgroundColor(final SubxPaint backgroundColor) {
        // With a grid, the color is stored on the chart type and reaches the canvas through
        // chartListener; without one, it is set on the canvas directly.
        if (chartGrid != null) {
            chartGrid.getChartDefinition().getChartType().setBackgroundColor(backgroundColor);
        }
        else {
            super.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public Set<Class<?>> getAllInterfaces() {
        Set<Class<?>> set = super.getAllInterfaces();
        // Adds the grid's interfaces to the set returned by the superclass.
        set.addAll(chartGrid.getAllInterfaces());
        return set;
    }

    @Override
    public <T> T getInterface(final Class<T> interfaceClass) {
        // This object's own interfaces take precedence; the grid is asked only when the superclass
        // returns null.
        T t = super.getInterface(interfaceClass);
        if (t == null) {
            t = chartGrid.getInterface(interfaceClass);
        }
        return t;
    }

    @Override
    public boolean isMatrixViewVisible() {
        // Visible only when the view exists, is on a canvas and is marked visible.
        if (myMatrix != null && myMatrix.getCanvas() != null && myMatrix.isVisible()) {
            return true;
        }
        return false;
    }

    private static final XMLTag cChartGridTag =
            XMLObjectTag.createGlobalObjectTag("chart-grid", QChartGrid.cFactory);

    private static final XMLTag cMatrixViewTag =
            XMLObjectTag.createGlobalObjectTag("matrix-view", QDataMatrixCanvasObject.cFactory);

    private static final XMLTag cLegendTag =
            XMLObjectTag.createGlobalObjectTag("legend", QInternalChartLegendCanvasObject.cFactory);

    @Override
    public List<XMLTag> getXMLTags() {
        List<XMLTag> tags = super.getXMLTags();
        tags.add(cChartGridTag);
        tags.add(cMatrixViewTag);
        tags.add(cLegendTag);
        return tags;
    }

    @Override
    public Object getXMLTagValue(final XMLTag tag) {
        // Tags are compared by identity against the static instances; the matrix view and legend
        // are null if never created.
        if (tag == cChartGridTag) {
            return chartGrid;
        }
        else if (tag == cMatrixViewTag) {
            return myMatrix;
        }
        else if (tag == cLegendTag) {
            return myLegend;
        }
        return super.getXMLTagValue(tag);
    }

    @Override
    public void setXMLTagValue(final XMLTag tag, final Object val) {
        if (tag == cChartGridTag) {
            QChartGrid grid = (QChartGrid) val;
            // asNew is false, so a restored grid keeps its saved background and size and no legend
            // is created here.
            setChartGrid(grid, false);
        }
        else if (tag == cMatrixViewTag) {
            // The restored view is only stored; wire later activates its projection and subscribes
            // sortListener.
            myMatrix = (DataMatrixCanvasObject) val;
        }
        else if (tag == cLegendTag) {
            myLegend = (ChartGridLegendCanvasObject) val;
        }
        else {
            super.setXMLTagValue(tag, val);
        }

    }

    @Override
    public void didReadXML() {
        // For files with a tag version below 3700, sets cAdjustBoundsForLegend.
        if (XMLContext.getCurrentContext().getTagVersion() < 3700) {
            // old chart. make it work
            set(cAdjustBoundsForLegend, true);
        }
    }

    @Override
    public void willReadXML() {
    }

    @Override
    public AbstractMatrixCanvasObject clone() {
        // The clone context is opened here and closed in finally, so it is closed even if cloning
        // one of the parts throws.
        XCloneContext.cInstance.begin();
        try {
            // The shallow copy from super.clone is paired with this object in the clone context
            // before the grid, view and legend are cloned.
            ChartGridCanvasObject clone = (ChartGridCanvasObject) XCloneContext.cInstance.clone(this,
                    (ChartGridCanvasObject) super.clone());
            // The grid is cloned without a null check, unlike the view and legend, which are
            // cloned only when present.
            clone.chartGrid = (ChartGrid) XCloneContext.cInstance.clone(chartGrid);
            if (myMatrix != null) {
                clone.myMatrix = (DataMatrixCanvasObject) XCloneContext.cInstance.clone(myMatrix);
            }
            if (myLegend != null) {
                clone.myLegend =
                        (ChartGridLegendCanvasObject) XCloneContext.cInstance.clone(myLegend);
            }
            return clone;
        }
        finally {
            XCloneContext.cInstance.end();
        }
    }

    @Override
    public String getNamePrefix() {
        return Messages.getString("ChartGridCanvasObject_NamePrefix"); //$NON-NLS-1$
    }

    @Override
    public String getType() {
        return "Chart Grid"; //$NON-NLS-1$
    }

    @Override
    public List<IHasChart> getChartChildren() {
        // Returns a new empty list on each call.
        return CollectionUtilities.<IHasChart> createArrayList();
    }

    // ------------------------------------------------
    // Clipboard Support
    // ------------------------------------------------

    @Override
    public void contributeTransferables(final SubxTransferableCollection transferables) {
        // The view is built only when data is requested, so it reflects the grid's state at that
        // moment rather than when it was copied.
        Transferable t = new Transferable() {

            @Override
            public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException,
                                                                  IOException {
                if (QInternalProjectedView.cViewFlavor.equals(flavor) ||
                        QChartGridView.cChartViewFlavor.equals(flavor)) {
                    QChartGridView view = QChartGridView.cFactory.create(chartGrid.getProjection().getMatrix());
                    view.copyFromChartGrid(chartGrid);
                    return view;
                }
                else {
                    // Any flavor other than the two view flavors is rejected.
                    throw new UnsupportedFlavorException(flavor);
                }
            }

            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return ChartGridCanvasObject.sChartViewFlavors;
            }

            @Override
            public boolean isDataFlavorSupported(final DataFlavor flavor) {
                if (QInternalProjectedView.cViewFlavor.equals(flavor) ||
                        QChartGridView.cChartViewFlavor.equals(flavor)) {
                    return true;
                }
                else {
                    return false;
                }
            }
        };
        // The same transferable is registered for both flavors.
        transferables.addDataFlavor(QInternalProjectedView.cViewFlavor, t);
        transferables.addDataFlavor(QChartGridView.cChartViewFlavor, t);
    }

}
