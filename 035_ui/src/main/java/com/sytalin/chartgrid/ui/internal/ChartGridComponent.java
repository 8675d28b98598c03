/*
 * Shows a chart grid as a matrix grid whose cells each draw one chart, framed by category axis
 * trays, a filter tray and, unless built for a canvas, legends held in a GridSplitPane. wire binds
 * the component, its ChartGridRenderer and the trays to a QInternalChartGrid and registers
 * listeners, and unwire removes them. Most listener callbacks lead to clearCaches and
 * notifyChartChanged, which flush the bounds computer and the renderer's per-cell image cache and
 * repaint. Presses in a cell select chart parts, drag axis labels or zoom into the cell, and
 * titles are edited in place by a TitleEditor.
 */
package com.sytalin.chartgrid.ui.internal;

import com.sytalin.chartgrid.render.internal.ChartGridAxisBoundsComputer;
import com.sytalin.chartgrid.render.internal.ChartGridComponentDataset;
import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartData;
import com.sytalin.chart.core.api.IChartDataMap;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.IHasLegendLayout;
import com.sytalin.chart.core.api.QAxisTitle;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.QChartLegend;
import com.sytalin.chart.core.api.QChartTitle;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.core.api.QHasExpressionTitle;
import com.sytalin.chart.core.api.charttypes.I2dChartType;
import com.sytalin.chart.core.api.charttypes.I3dChartType;
import com.sytalin.chart.core.iapi.QAxisSelection;
import com.sytalin.chart.core.iapi.QChartSelection;
import com.sytalin.chart.core.iapi.QInternalChartDefinition;
import com.sytalin.chart.render.api.AxisLabelShapeWrapper;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartRenderer;
import com.sytalin.chart.render.api.QChartReporter;
import com.sytalin.chart.render.iapi.ChartUIUtilities;
import com.sytalin.chart.ui.iapi.QChartLegendComponent;
import com.sytalin.chart.ui.internal.ChartUISelection;
import com.sytalin.chart.ui.internal.IChartSelectionOwner;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.api.QHasChartGridProperties;
import com.sytalin.chartgrid.core.iapi.QChartGridPageFormat;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.ui.iapi.QChartGridComponent;
import com.sytalin.core.api.expression.QExpressionString;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.QPartialProjection;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.QProjectionPageAxis;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.range.QProjectionCellRange;
import com.sytalin.core.api.grid.range.QProjectionNodeRange;
import com.sytalin.core.iapi.print.QMatrixGridPageFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalColumnAxis;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalRowAxis;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.ui.api.grid.render.QEditContext;
import com.sytalin.ui.iapi.axis.QCategoryAxisComponent;
import com.sytalin.ui.iapi.axis.QCategoryTile;
import com.sytalin.ui.iapi.component.AbstractActionComponent;
import com.sytalin.ui.iapi.grid.QInternalMatrixGridComponent;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.iapi.spreadsheet.slicer.FilterTrayComponent;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.sytalin.render.iapi.spreadsheet.QGridRendererContext;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.change.AfterChange;
import com.dornelix.general.core.iapi.change.SingletonAfterChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.print.SubxPageable;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;
import com.dornelix.general.ui.api.selection.IHasSelection;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.api.selection.ISelectionManager;
import com.dornelix.general.ui.iapi.ITransformedComponent;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dnd2.DelegatingDropTarget;
import com.dornelix.general.ui.iapi.dnd2.DropTargetHandlerRegistry;
import com.dornelix.general.ui.iapi.dnd2.SubxDragSupport;
import com.dornelix.general.ui.iapi.progress.InvokeLaterRunner;
import com.dornelix.general.ui.iapi.swing.NullGraphics;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import net.miginfocom.swing.MigLayout;

/**
 * This component composites a matrix grid and a chart renderer which are
 * connected through an internal {@link QChartGrid} object.
 */
public class ChartGridComponent extends AbstractActionComponent implements
		QChartGridComponent, ISelectionManager, IChartSelectionOwner,
		IActionContextParent, QChartLegendComponent.IChartLegendOwner {

	private static final int cCrosswiseDropSensitivity = 20;

	/**
	 * This renderer implements the <tt>QMatrixGridComponent.Renderer</tt>
	 * interface and delegates to a {@link QChartRenderer} for actual rendering.
	 * It does some simple caching of images to reduce render cost.
	 */
	class ChartGridRenderer implements
			QMatrixGridComponent.Renderer<QPartialProjection> {

		/**
		 * Pass this to the peer renderer for all series mapping requests.
		 * Prevent the construction of additional wrapper classes by cacheing
		 * this object. Only one wrapper will ever be necessary, assuming the
		 * renderer does not access a map after a call to the renderer returns.
		 */
		private class MapWrapper implements QFilteredChartDataMap {
			/**
			 * Chooses which of the grid's maps reset fetches: true for the series map, false for
			 * the point map.
			 */
			boolean series;
			/**
			 * The map of the cell last passed to reset; every delegating method below reads it, so
			 * reset has to run before any of them.
			 */
			private QFilteredChartDataMap cellMap;

			MapWrapper(boolean series) {
				this.series = series;
			}

			/**
			 * _renderCell calls this with the cell about to be drawn, so the single peer renderer
			 * built over these wrappers sees that cell's mapping; wire and createCopy bind it with
			 * -1, -1 before the peer renderer is created.
			 */
			void reset(int row, int column) {
				cellMap = series ? grid.getSeriesMap(row, column)
						: grid.getPointMap(row, column);
			}

			/**
			 * @inheritDoc
			 */
			public void clearCache() {
				cellMap.clearCache();
			}

			/**
			 * @inheritDoc
			 */
			public int getSize() {
				return cellMap.getSize();
			}

			/**
			 * @inheritDoc
			 */
			public boolean canRemap() {
				return cellMap.canRemap();
			}

			/**
			 * @inheritDoc
			 */
			public int mapChartIndexToDataOffset(int chartIndex) {
				return cellMap.mapChartIndexToDataOffset(chartIndex);
			}

			/**
			 * @inheritDoc
			 */
			public int mapDataOffsetToChartIndex(int dataOffset) {
				return cellMap.mapDataOffsetToChartIndex(dataOffset);
			}

			/**
			 * @inheritDoc
			 */
			public void remapChartIndices(int chartIndex1, int chartIndex2) {
				cellMap.remapChartIndices(chartIndex1, chartIndex2);
			}

			/**
			 * @inheritDoc
			 */
			public void resetOrder() {
				cellMap.resetOrder();
			}

			/**
			 * The wrapper keeps no listeners and reports false; the renderer instead registers
			 * mapListener on the grid's own series and point maps in wire.
			 */
			public boolean addListener(IListener listener) {
				return false;
			}

			public boolean removeListener(IListener listener) {
				return false;
			}

			/**
			 * Hands back the currently bound cell map itself, not this wrapper, so the result
			 * stays tied to the cell that was bound at the time of the call.
			 */
			public QFilteredChartDataMap copy() {
				return cellMap;
			}
		}

		/**
		 * Peer renderer created in wire over the chart definition and the two wrappers; set to
		 * null again by unwire.
		 */
		QChartRenderer renderer;
		MapWrapper seriesMap = new MapWrapper(true);
		MapWrapper pointMap = new MapWrapper(false);
		/**
		 * Grid context giving row and column lookup, cell bounds, the body component and the
		 * projection selection; it must be set before wire, which adds the mouse listener to
		 * context.getComponent().
		 */
		QMatrixGridComponent.QRendererContext context;
		QInternalChartGrid grid;
		/**
		 * Per-cell render results. An entry made by a hit test or tooltip has a null image and is
		 * rendered again when the cell is painted; entries are trimmed on scroll and cleared on
		 * cell, map, definition or selection changes.
		 */
		Map<RowColumn, RenderResult> cache = new HashMap<RowColumn, RenderResult>();
		/**
		 * Per-cell modifiers that swap in a different chart definition when that cell is rendered;
		 * a TitleEditor registers itself here while it is editing.
		 */
		private Map<RowColumn, RenderModifier> renderModifiers = CollectionUtilities
				.createHashMap();
		boolean useScale = false;

		/**
		 * Construct a ChartGridRenderer.
		 * @param useScale <tt>true</tt> if this renderer should apply the
		 *        projection scale and any scale inherited from its parents, or
		 *        <tt>false</tt> if this renderer should always render at 1:1
		 *        scale and let the parents do scaling as necessary.
		 */
		public ChartGridRenderer(boolean useScale) {
			this.useScale = useScale;
			// One-shot timer: 500 ms after its last restart it drops all cached images, tells
			// chart listeners and repaints. _renderCell restarts it whenever a cached image no
			// longer matches the cell's pixel size, so during repeated scale changes the stale
			// image is stretched and a fresh one is rendered only after the scale has stayed put
			// for 500 ms.
			cacheFlushTimer = new Timer(500, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					clearLocationAndImageCache();
					notifyChartChanged();
					ChartGridComponent.this.repaint();
				}
			});
			cacheFlushTimer.setRepeats(false);
		}

		/**
		 * Remove cached rendering information for cells that are sufficiently far
		 * off-screen to warrant it.
		 */
		private void trimLocationAndImageCache() {
			// The view rectangle is enlarged by a quarter of its width and height on every side
			// before the corner cells are looked up. For an 800 by 600 view at the origin,
			// grow(200, 150) gives (-200, -150, 1200, 900), so cached cells up to a quarter view
			// beyond each edge survive.
			Rectangle r = matrixGridComponent.getScrollPane().getViewport()
					.getViewRect();
			r.grow((int) (r.width * .25), (int) (r.height * .25));

			// Upper-left and lower-right cells of the enlarged area; any cached cell that is not
			// between them loses its entry.
			RowColumn ul = new RowColumn(context.getRow(r.y), context
					.getColumn(r.x));
			RowColumn lr = new RowColumn(context.getRow(r.y + r.height), context
					.getColumn(r.x + r.width));

			// Removal goes through the iterator so the key set can shrink while it is being
			// walked.
			Iterator<RowColumn> iterator = cache.keySet().iterator();
			while (iterator.hasNext()) {
				RowColumn rc = iterator.next();
				if (!rc.isBetween(ul, lr))
					iterator.remove();
			}
		}

		/**
		 * Clear the cached rendering information for all cells.
		 */
		private void clearLocationAndImageCache() {
			cache.clear();
		}

		/**
		 * Send notification that the renderable contents have changed.
		 */
		public void notifyRepaint() {
			// The grid repaint is posted as a NotifyChange, while the component's chart-changed
			// listeners are told directly within this call.
			new NotifyChange() {

				@Override
				protected void change() {
					context.repaint();
				}
			}.post();
			ChartGridComponent.this.notifyChartChanged();
		}

		/**
		 * Finds the parent scale of this component.  This is used to compute the correct location of chart
		 * elements for hit tests, where the position of the elements must be translated to the scaled
		 * coordinates of the screen.
		 * @return the parent scale, or 1.0 if there is no parent scaling.
		 */
		protected double getParentScale() {
			// Multiplies the scales of every ITransformedComponent ancestor; ancestors at 0.5 and
			// 2.0 give 1.0. A renderer built without useScale reports 1.0, matching its 1:1
			// rendering.
			double scale = 1.0;
			if (useScale) {
				for (Container parent = getParent(); parent != null; parent = parent
						.getParent()) {
					if (parent instanceof ITransformedComponent) {
						scale *= ((ITransformedComponent) parent).getScale();
					}
				}
				return scale;
			} else
				return scale;
		}

		/**
		 * When a mouse is pressed, we grab the moment and determine what to do 
		 * with it.  The possibilities are:
		 * 1. Find the underlying chart selection, and report it to the parent
		 *    as a ChartGridSelection, or.
		 * 2. Double-click to zoom into the chart.
		 * 3. Find a label that can be moved, and start a {@link LabelDragger}
		 *    running for it. 
		 * @inheritDoc
		 */
		/** The grid's press on a cell, the same as one on the chart. */
		public void mousePressed(MouseEvent e, QEditContext editContext) {
			// The edit context is ignored; the press is handled as one on the chart.
			mousePressed(e);
		}

		public void mousePressed(MouseEvent e) {
			// Focus moves to the current main component, the grid or a ZoomPane, before the press
			// is handled.
			currentMainComponent.requestFocusInWindow();

			// A copy is taken because p is divided by the scale below, while e.getPoint() is later
			// given unscaled to the dragger.
			Point p = (Point) e.getPoint().clone();
			int row = context.getRow(p.y);
			int column = context.getColumn(p.x);
			// A single-cell chart always targets cell (0, 0), wherever the press lands, and
			// reselects it only when it is not already the target. In a multi-cell grid the
			// pressed cell is selected, except on the second press of a double-click, which leaves
			// the grid selection as the first press set it.
			if (chartGrid.isSingleCellChart()) {
				if (!context.getProjectionSelection().isTargetCell(0, 0))
					matrixGridComponent.selectCell(new RowColumn(0, 0), false);
			} else {
				if (e.getClickCount()!=2)
					matrixGridComponent.selectCell(new RowColumn(row, column), false);
			}
			
			// Everything below acts only on the cell that the projection selection targets; a
			// press anywhere else, or with no projection selection, only changes the grid
			// selection above.
			if (context.getProjectionSelection() == null
					|| !context.getProjectionSelection().isTargetCell(row, column))
				return;
			QChartReporter info = getReporter(row, column);
			// The projection scale is undone only when useScale is set and the scale shrinks the
			// chart: at scale 0.5 a press at (100, 60) becomes (200, 120) in chart units.
			// Otherwise scale becomes 1.0 and p is left as is; that value times the parent scale
			// is what the label dragger receives.
			double scale = grid.getProjection().getScale();
			if (useScale && scale < 1.0) {
				p.x /= scale;
				p.y /= scale;
			} else
				scale = 1.0;

			scale *= getParentScale();
			// Zooming needs an empty selection, at least one row or column category in the
			// projection, and a main area that is not already a ZoomPane. Both rectangles are
			// converted into this component's coordinates so ZoomTransition can animate from the
			// cell to the full main area before installing the ZoomPane for that cell.
			if (e.getClickCount() == 2) {
				if (getSelection().isEmpty()
						&& ((grid.getProjection().getRowAxis().getCategories().size() > 0) || (grid
								.getProjection().getColumnAxis().getCategories().size() > 0))
						&& !(currentMainComponent instanceof ZoomPane)) {
					final Rectangle cellBounds = SwingUtilities.convertRectangle(context
							.getComponent(), context.getBounds(row, column),
							ChartGridComponent.this);

					Rectangle fullBounds = SwingUtilities.convertRectangle(currentMainComponent
							.getParent(),
							currentMainComponent.getBounds(),
							ChartGridComponent.this);

					ZoomTransition.zoom(ChartGridComponent.this, fullBounds, cellBounds,
							true, new ZoomTransition.Callback() {
								@Override
								public void installDestinationComponent() {

									setMainComponent(new ZoomPane(ChartGridComponent.this,
											row, column, cellBounds));
								}
							});
				}
			} else if (e.getButton() == MouseEvent.BUTTON1
					&& pointInLabelShape(info, p)
					&& canDrag(info, lastSelectedAxis, lastSelectedLabel)) {
				// The order of the condition matters: pointInLabelShape records lastSelectedAxis,
				// lastSelectedLabel and the label's shape, which canDrag and startDrag then read.
				// A drag still running is ended before a new dragger is made.
				if (dragger != null) {
					endDrag();
				}
				// 3D and 2D chart types use different dragger subclasses. The dragger sits in the
				// layered pane's drag layer and follows motion on the cell component;
				// mouseListener's release handler ends it, and the press is consumed.
				if (grid.getChartDefinition().getChartType() instanceof I3dChartType)
					dragger = new LabelDragger.ThreeDimensional(
							ChartGridComponent.this, grid, this, row, column, context
									.getComponent(), scale);
				else
					dragger = new LabelDragger.TwoDimensional(ChartGridComponent.this,
							grid, this, row, column, context.getComponent(), scale);
				getLayeredPane().add(dragger, JLayeredPane.DRAG_LAYER);
				context.getComponent().addMouseMotionListener(dragger);
				dragger.startDrag(e.getPoint(), lastSelectedLabel, lastSelectedAxis,
						shapeOfLastSelectedLabel);
				e.consume();
			} else {
				// The existing chart selection, if any, goes to getSelectionAtPoint together with
				// a mode derived from the event, and the result is wrapped with the projection
				// selection. The event stays unconsumed when it is a popup trigger so the popup
				// can still be handled.
				QChartSelection existing = null;
				if (selection instanceof ChartGridSelection)
					existing = ((ChartGridSelection) selection).getTarget();
				QChartSelection newSelection = ChartUIUtilities.getSelectionAtPoint(p,
						ChartUIUtilities.getSelectionMode(e), info, existing);
				setCurrentSelection(new ChartGridSelection(ChartGridComponent.this,
						context.getProjectionSelection(), newSelection));
				if (!e.isPopupTrigger())
					e.consume();
			}
		}

		/**
		 * Check to see if an axis label can be dragged.  To be draggable, the
		 * chart must be formattable and the axis should be a non-numeric axis.
		 * @param info Details on where labels are located.
		 * @param axisId AxisIdentifier of the axis.
		 * @param index Index of the label.
		 * @return <tt>true</tt> if the label can be dragged, <tt>false</tt>
		 *         otherwise.
		 */
		protected boolean canDrag(QChartReporter info, AxisIdentifier axisId, int index) {
			// A label can be dragged only on a formattable chart and a non-numeric axis, and only
			// when that axis is the reporter's point or series axis and the matching map allows
			// remapping; any other axis yields false.
			if (grid.getChartDefinition().canFormatChart()
					&& !grid.getChartDefinition().getChartType().getAxisFormat(axisId)
							.isNumeric()) {
				if (axisId.matches(info.getPointAxis()))
					return grid.getChartDefinition().getPointMap().canRemap();
				else if (axisId.matches(info.getSeriesAxis()))
					return grid.getChartDefinition().getSeriesMap().canRemap();
			}
			return false;
		}

		/**
		 * @return the layered pane that this chart belongs to
		 */
		protected JLayeredPane getLayeredPane() {
			// Nearest JLayeredPane ancestor of the outer component, or null when there is none;
			// draggers and title editors are placed in it.
			return (JLayeredPane) SwingUtilities.getAncestorOfClass(JLayeredPane.class,
					ChartGridComponent.this);
		}

		/**
		 * Return <tt>true</tt> if a point is within the shape of a label, and
		 * record that label for later use. 
		 * @param reporter Chart reporter so we can find the labels shapes. 
		 * @param pt Point to test.
		 * @return <tt>true</tt> if the point is inside a label shape.
		 */
		protected boolean pointInLabelShape(QChartReporter reporter, Point pt) {
			// Axes are walked in the reporter's order and each label list in order; the first
			// shape containing pt wins and its axis, index and shape are stored for canDrag and
			// LabelDragger.startDrag. Axes without a shape list are skipped.
			for (AxisIdentifier axisId : reporter.getAxesWithDraggableLabels()) {
				List<AxisLabelShapeWrapper> labelShapeIterator = reporter
						.getAxisLabelShapes(axisId);
				if (labelShapeIterator != null) {
					lastSelectedLabel = 0;
					for (AxisLabelShapeWrapper wrapper : labelShapeIterator) {
						if (wrapper.getShape().contains(pt)) {
							lastSelectedAxis = wrapper.getAxisId();
							lastSelectedLabel = wrapper.getLabelIndex();
							shapeOfLastSelectedLabel = wrapper.getShape();
							return true;
						}
					}
				}
			}
			return false;
		}

		/**
		 * Goes through _renderCell with a NullGraphics, so a cached reporter comes back without
		 * drawing; when the cell has no entry it is laid out without producing an image and that
		 * result is cached for later hit tests.
		 */
		public QChartReporter getReporter(int row, int column) {
			return _renderCell(new NullGraphics(), context.getBounds(row, column),
					row, column, false);
		}

		public void setContext(QMatrixGridComponent.QRendererContext context) {
			this.context = context;
		}

		/** The projection of the chart grid the renderer is wired to, or null. */
		public QPartialProjection getProjection() {
			return grid != null ? grid.getProjection() : null;
		}

		/** The grid hands its body context in the renderer interface's form. */
		public void setContext(QGridRendererContext context) {
			setContext((QMatrixGridComponent.QRendererContext) context);
		}

		/**
		 * Order matters: context must already be set, and both wrappers are bound before the peer
		 * renderer is built over them. Listeners then cover matrix cell edits, series and point
		 * map changes, chart definition changes, scrolling and the outer component's selection,
		 * each of which flushes or trims cached images.
		 */
		public void wire(QChartGrid aGrid) {
			grid = (QInternalChartGrid) aGrid;
			context.getComponent().addMouseListener(mouseListener);
			grid.getMatrix().addCellListener(listener);
			seriesMap.reset(-1, -1);
			pointMap.reset(-1, -1);

			renderer = QChartRenderer.cFactory.create(
					grid.getChartDefinition(), seriesMap, pointMap);

			grid.getSeriesMap().addListener(mapListener);
			grid.getPointMap().addListener(mapListener);
			grid.getChartDefinition().addListener(chartListener);

			matrixGridComponent.addListener(scrollListener);
			ChartGridComponent.this.addListener(selectionListener);
		}

		/**
		 * Listeners are removed from the same objects wire used; with grid and renderer cleared,
		 * wire has to run again before this renderer renders or hit-tests.
		 */
		public void unwire() {
			matrixGridComponent.removeListener(scrollListener);
			context.getComponent().removeMouseListener(mouseListener);
			ChartGridComponent.this.removeListener(selectionListener);
			grid.getPointMap().removeListener(mapListener);
			grid.getSeriesMap().removeListener(mapListener);
			grid.getChartDefinition().removeListener(chartListener);
			grid.getMatrix().removeCellListener(listener);
			renderer = null;
			grid = null;
		}

		/**
		 * The reporter comes from the cache when present; otherwise a layout-only pass produces
		 * and caches it.
		 */
		public String getToolTipText(int row, int column, Point p) {
			final QChartReporter info = getReporter(row, column);
			return info != null ? info.getToolTipText(p) : null;
		}

		public void renderCell(Graphics2D graphics, Rectangle r, int row,
				int column, boolean printing) {
			_renderCell(graphics, r, row, column, printing);
		}

		/** A pressed cell draws as any other. */
		public void renderCell(Graphics2D graphics, Rectangle r, int row,
				int column, boolean printing, boolean pressed) {
			renderCell(graphics, r, row, column, printing);
		}

		/**
		 * Render a cell, reusing the cached image and reporter when possible.
		 * Results are cached unless printing.
		 * @return the reporter for the rendered chart.
		 */
		private QChartReporter _renderCell(Graphics2D destinationGraphics, Rectangle r, int row,
				int column, boolean print) {
			RowColumn rowColumn = new RowColumn(row, column);
			RenderResult info = cache.get(rowColumn);
			// The cached image is sized in device pixels: a 200 by 200 cell under a parent scale
			// of 1.5 needs a 300 by 300 image.
			double parentScale = getParentScale();
			int pixelWidth = (int) Math.round(r.width * parentScale);
			int pixelHeight = (int) Math.round(r.height * parentScale);
			// A new render happens when printing, when the cell has no cached result, or when a
			// real graphics needs an image but the cached result came from a layout-only pass.
			if (print
					|| (info == null || (!(destinationGraphics instanceof NullGraphics) && info.image == null))) {
				BufferedImage image = null;
				Rectangle bounds = (Rectangle) r.clone();
				Graphics2D g;
				// On-screen paints render into a translucent compatible image. With useScale the
				// graphics is translated by the scaled cell origin and then scaled, so x maps to
				// parentScale * x - parentScale * bounds.x; for bounds.x = 400 and scale 1.5 the
				// cell's left edge lands on image column 0.
				if (!(destinationGraphics instanceof NullGraphics) && !print) {
					GraphicsConfiguration gc = ChartGridComponent.this
							.getGraphicsConfiguration();
					image = gc.createCompatibleImage(pixelWidth, pixelHeight,
							Transparency.TRANSLUCENT);
					g = image.createGraphics();
					if (useScale) {
						g.translate(-(bounds.x * parentScale), -(bounds.y
								* parentScale));
						g.scale(Math.abs(parentScale), Math.abs(parentScale));
					} else
						g.translate(-bounds.x, -bounds.y);
				} else
					g = (Graphics2D) destinationGraphics.create();
				try {
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);
					// When the projection shrinks the chart, the graphics is scaled down and the
					// bounds enlarged by the inverse, so the chart lays out at full size: a
					// 100-pixel width at scale 0.5 becomes 200 chart units drawn at half size. The
					// divisions truncate to whole pixels.
					double scale = grid.getProjection().getScale();
					if (useScale && scale < 1.0) {
						g.scale(scale, scale);
						bounds.x = (int) (bounds.x / scale);
						bounds.y = (int) (bounds.y / scale);
						bounds.width = (int) (bounds.width / scale);
						bounds.height = (int) (bounds.height / scale);
					}
					// Expressions are evaluated for this cell and both map wrappers are rebound to
					// it before anything is rendered.
					grid.getExpressionManager().setRow(row);
					grid.getExpressionManager().setColumn(column);
					seriesMap.reset(row, column);
					pointMap.reset(row, column);

					RenderModifier modifier;
					QChartReporter reporter;
					// With a modifier, the modified definition is drawn by a separate renderer,
					// and the unmodified chart is laid out on a NullGraphics with the same bounds
					// and dataset so the modifier receives the original reporter. The reporter
					// kept for the cell is the one from the modified render.
					if ((modifier = renderModifiers.get(rowColumn)) != null) {
						QChartDefinition modifiedChart = modifier
								.createModifiedChart(grid.getChartDefinition());
						QChartRenderer modifiedRenderer = QChartRenderer.
								cFactory.create(modifiedChart, seriesMap, pointMap);
						ChartGridComponentDataset data = new ChartGridComponentDataset(
								grid, row, column, ChartGridComponent.this.boundsComputer);
						reporter = modifiedRenderer.render(g, bounds, data, getSelection());
						modifier.setUnmodifiedReporter(renderer.render(
								new NullGraphics(), bounds, data, getSelection()));
					} else {
						reporter = renderer.render(g, bounds,
								new ChartGridComponentDataset(grid, row, column,
										ChartGridComponent.this.boundsComputer), getSelection());
					}
					// Printed results are never cached; after a layout-only pass image is null.
					info = new RenderResult(image, reporter);
					if (!print)
						cache.put(rowColumn, info);
				} finally {
					g.dispose();
				}
			}
			// The image is stretched into the cell rectangle, so a 300-pixel image fills a
			// 200-pixel cell at parent scale 1.5. If the expected pixel size no longer matches,
			// for example a 200-pixel image when the parent scale has become 2, the stale image is
			// still drawn and the flush timer is restarted.
			if (info.image != null) {
				destinationGraphics.drawImage(info.image, r.x, r.y, r.x + r.width, r.y + r.height,
						0, 0, info.image.getWidth(), info.image.getHeight(), null);
				if ((pixelWidth != info.image.getWidth())
						|| (pixelHeight != info.image.getHeight()))
					cacheFlushTimer.restart();
			}

			// Overlays are drawn only on screen. The black outline marks the targeted cell and is
			// left out for a single-cell chart.
			if (!print && !(destinationGraphics instanceof NullGraphics)) {
				if (context.isPaintingSelection()) {
					if ((context.getProjectionSelection() != null)
							&& context.getProjectionSelection().isTargetCell(row,
									column) && !grid.isSingleCellChart()) {
						destinationGraphics.setColor(Color.black);
						destinationGraphics.drawRect(r.x, r.y, r.width - 1, r.height - 1);
					}
				}

				if (getSelection() != null) {
					QChartSelection s = getSelection()
							.getInterface(QChartSelection.class);

					// Chart selection highlights are painted only on cells showing the selected
					// chart definition.
					if ((s != null) && s.getChart().equals(grid.getChartDefinition())) {
						Graphics2D g2 = (Graphics2D) destinationGraphics.create();
						try {
							g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
									RenderingHints.VALUE_ANTIALIAS_ON);
							// x and y undo the stretch above and then apply both scales, taking
							// chart coordinates to the destination: r.width 200, image width 300
							// and parent scale 1.5 give 200 / 300 * 1.5 = 1.0, and a projection
							// scale of 0.5 halves that. info.image is non-null here because an
							// on-screen paint either reuses or renders an image.
							double x = (double) (r.width) / info.image.getWidth();
							double y = (double) (r.height) / info.image.getHeight();
							double scale = grid.getProjection().getScale();
							x *= parentScale;
							y *= parentScale;
							if (useScale && scale < 1.0) {
								x *= scale;
								y *= scale;
							}
							g2.scale(x, y);
							ChartUIUtilities.paintSelection(g2, info.reporter,
									s);
						} finally {
							g2.dispose();
						}
					}
				}
			}
			return info.reporter;
		}

		/**
		 * Takes effect at the cell's next render; the cached entry is not removed here.
		 */
		public void installRenderModifier(RowColumn cell, RenderModifier modifier) {
			renderModifiers.put(cell, modifier);
		}

		public void uninstallRenderModifier(RowColumn cell) {
			renderModifiers.remove(cell);
		}

		/**
		 * Every cell prefers the fixed cCellSize in both directions, whatever the arguments.
		 */
		public int getCellPreferredHeight(Graphics2D g, int row, int col, int width) {
			return cCellSize;
		}

		public int getCellPreferredWidth(Graphics2D g, int row, int col, int height) {
			return cCellSize;
		}

		public int getCellPreferredHeight(Graphics2D g, XCoordinate location) {
			return cCellSize;
		}

		/**
		 * Returns null on every path. For a chart title, or an axis selection that targets the
		 * axis title, and only when the title has an expression and the chart can be formatted,
		 * the outer selection is cleared, a TitleEditor opens in place and the triggering event is
		 * consumed; an axis selection not on its title opens nothing.
		 */
		public IEditor getEditor(int row, int column, InputEvent event,
				QEditContext editContext) {
			ISelection selection = getSelection();
			QChartSelection chartSelection = (selection == null) ? null
					: selection.getInterface(QChartSelection.class);
			if (chartSelection != null
					&& (chartSelection.getType() == QChartSelection.SelectionType.cAxisSelection || chartSelection
							.getType() == QChartSelection.SelectionType.cChartTitleSelection)) {
				QAxisSelection axisSelection = chartSelection
						.getInterface(QAxisSelection.class);
				if (axisSelection != null && !axisSelection.isSelectAxisTitle())
					return null;
				QHasExpressionTitle title = chartSelection
						.getInterface(QHasExpressionTitle.class);
				if ((title != null) && (title.getTitleExpression() != null)
						&& chartContext.getChartDefinition().canFormatChart()) {
					ChartGridComponent.this
							.willEditSelection(chartSelection
									.getInterface(QChartSelection.class));
					ChartGridComponent.this.editTitle(title, isVerticalTitle(title), row,
							column, event, false, null);
					event.consume();
				}
			}
			return null;
		}

		public String getName(int row, int column) {
			return Printf.format("Chart(Row: {0}, Column: {1}", new Object[] { row, column });
		}

		/**
		 * Chart cells hold no values or properties: the getters return null and the setters ignore
		 * their input.
		 */
		public <V> V getProperty(int row, int col, XAnonymousProperty<V> key) {
			return null;
		}

		public Object getValue(int row, int col) {
			return null;
		}

		public <V> void setProperty(int row, int col, XAnonymousProperty<V> key,
				V value) {
		}

		public void setValue(int row, int col, Object value) {
		}

		/**
		 * The copy shares the grid and gets its own wrappers, peer renderer, empty cache and
		 * timer, but no context and no listeners; its holder must call setContext before it
		 * renders.
		 */
		@Override
		public ChartGridRenderer createCopy() {
			ChartGridRenderer clone = new ChartGridRenderer(useScale);
			clone.clearLocationAndImageCache();
			clone.grid = grid;
			clone.seriesMap.reset(-1, -1);
			clone.pointMap.reset(-1, -1);
			clone.renderer = QChartRenderer.cFactory.create(grid.getChartDefinition(),
					clone.seriesMap, clone.pointMap);
			clone.lastSelectedAxis = null;
			clone.lastSelectedLabel = -1;
			clone.shapeOfLastSelectedLabel = null;
			return clone;
		}

		/**
		 * Finish the current label drag and remove the dragger.
		 */
		private void endDrag() {
			dragger.endDrag();
			getLayeredPane().remove(dragger);
			context.getComponent().removeMouseMotionListener(dragger);
			dragger = null;
		}

		/**
		 * Listens for a scroll position change and clears the location cache when it occurs.
		 */
		QMatrixGridComponent.ScrollListener scrollListener = new QMatrixGridComponent.ScrollListener() {

			// Only cells well outside the view are dropped, so scrolling back nearby reuses the
			// cached images.
			public void scrollPositionChanged(QMatrixGridComponent<?> sender) {
				trimLocationAndImageCache();
			}
		};

		/**
		 * Listens for a change to the cells or cell properties in a matrix and clears the location cache when it occurs.
		 */
		private QMatrix.CellListener listener = new QMatrix.CellListenerAdapter() {
			// Depth of nested batch updates. Cell events inside a batch are ignored and one flush
			// runs when the outermost batch ends: begin, begin, five cellChanged, end, end
			// produces a single call to changed.
			int batch;

			@Override
			public void batchUpdateDidEnd(QMatrix sender, boolean cellsOnly) {
				batch--;
				if (batch == 0) {
					changed();
				}
			}

			@Override
			public void batchUpdateWillBegin(QMatrix sender) {
				batch++;
			}

			@Override
			public void cellChanged(QMatrix sender, XCoordinate location) {
				if (batch == 0) {
					changed();
				}
			}

			@Override
			public void cellRangesChanged(QMatrix sender,
					Collection<? extends XRange> ranges) {
				if (batch == 0) {
					changed();
				}
			}

			// Flushes the outer component's caches, including its bounds computer, as well as this
			// renderer's images, then notifies.
			private void changed() {
				clearCaches();
				clearLocationAndImageCache();
				notifyRepaint();
			}
		};

		/**
		 * Listens for a change to the chart definition and clears the location cache when it occurs.
		 */
		private QChartDefinition.Listener chartListener = new QChartDefinition.ListenerAdapter() {
			@Override
			public void chartDefinitionChanged(final QChartDefinition sender) {
				clearLocationAndImageCache();
				notifyRepaint();
			}
		};

		/**
		 * Listens for a change to the chart data mapping and clears the location cache when it occurs.
		 */
		private IChartDataMap.Listener mapListener = new IChartDataMap.Listener() {
			public void mappingChanged(final IChartDataMap sender) {
				clearLocationAndImageCache();
				notifyRepaint();
			}
		};

		/**
		 * If a drag was underway, then end it.
		 */
		MouseAdapter mouseListener = new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (dragger != null) {
					endDrag();
					e.consume();
				}
			}
		};

		IHasSelection.Listener selectionListener = new IHasSelection.ListenerAdapter() {
			@Override
			public void selectionDidChange(IHasSelection source, ISelection selection) {
				// Cached images depend on the selection because render receives getSelection(), so
				// they are dropped on every selection change.
				ChartGridRenderer.this.clearLocationAndImageCache();
			}
		};

		/**
		 * Non-null only while a label drag is running.
		 */
		private LabelDragger dragger = null;

		/**
		 * Set by pointInLabelShape and read by canDrag and the dragger.
		 */
		private int lastSelectedLabel;
		private AxisIdentifier lastSelectedAxis;
		private Shape shapeOfLastSelectedLabel;
		/**
		 * A timer object which is used to demand flush caches after scaling.
		 */
		Timer cacheFlushTimer;

	}

	/**
	 * The object used to render cells for rendering and hit tests.
	 */
	protected ChartGridRenderer renderer;
	/**
	 * If <tt>true</tt>, then the legends that have been assigned to this
	 * renderer will be displayed.
	 */
	protected boolean showLegend;

	/**
	 * Create the chart component.
	 * @param forCanvas Set to <tt>true</tt> if this chart will be displayed
	 *            in a canvas, in which case no legend is shown.
	 */
	public ChartGridComponent(boolean forCanvas) {
		setLayout(new BorderLayout());
		// A canvas chart gets no legend components at all; each later use of them is guarded by
		// showLegend.
		showLegend = !forCanvas;
		axesPanel = new JPanel(new MigLayout("insets 0"));
		// The main renderer applies projection and parent scale; the matrix grid is built around
		// it.
		renderer = new ChartGridRenderer(true);
		matrixGridComponent = QInternalMatrixGridComponent.cFactory.create(renderer);
		matrixGridComponent.setContextParent(this);
		matrixGridComponent.getBody().setStretchModeOn(true);
		filterTrayManager = new FilterTrayManager(this);
		filterTray = new FilterTrayComponent<QProjectionPageAxis>(filterTrayManager);
		seriesAxis = new ChartGridAxisComponent(this, false);
		pointAxis = new ChartGridAxisComponent(this, false);
		columnAxis = new ChartGridAxisComponent(this, true);
		rowAxis = new ChartGridAxisComponent(this, false);
		rowAxis.setBorder(new EmptyBorder(3, 0, 0, 0));
		if (showLegend) {
			verticalLegendComponent = QChartLegendComponent.cFactory.create(QChartLegendComponent.LegendComponentLayout.Vertical);
			horizontalLegendComponent = QChartLegendComponent.cFactory.create(QChartLegendComponent.LegendComponentLayout.Horizontal);
		}
		filterTrayLabel = new JLabel(Messages.getString("ChartGridComponent_FilterLabel"));
		axesPanel.setBorder(new EmptyBorder(0, 2, 0, 0));
		// Three rows, each a label followed by a tray; the labels share one size group so the
		// trays start at the same x.
		axesPanel.add(filterTrayLabel, "split, sizegroup trayLabels");
		axesPanel.add(filterTray, "grow,pushx,h pref!,wrap");
		JLabel seriesLabel = new JLabel(Messages.getString("ChartGridComponent_SeriesLabel"));
		axesPanel.add(seriesLabel, "split, sizegroup trayLabels");
		axesPanel.add(seriesAxis, "grow, wrap");
		pointAxisLabel = new JLabel();
		axesPanel.add(pointAxisLabel, "split, sizegroup trayLabels");
		axesPanel.add(pointAxis, "grow, wrap");
		// For a canvas the trays sit directly around the grid and the grid is the center child;
		// otherwise the main component is only recorded here and configureLegendComponents builds
		// the split-pane layout, which reads currentMainComponent.
		if (forCanvas) {
			add(axesPanel, BorderLayout.NORTH);
			add(columnAxis, BorderLayout.EAST);
			axesPanel.setBackground(null);
			matrixGridComponent.getScrollPane().getViewport().setScrollMode(
					JViewport.SIMPLE_SCROLL_MODE);
			add(rowAxis, BorderLayout.SOUTH);
			setMainComponent(matrixGridComponent.getComponent());
		} else {
			currentMainComponent = matrixGridComponent.getComponent();
			configureLegendComponents(IHasLegendLayout.LegendLayout.cLegendVerticalLayout);
		}
		// Drop handlers registered for this class go into the delegating drop target, which
		// addNotify installs on the component.
		List<IDropTargetHandler<? super ChartGridComponent>> targets = DropTargetHandlerRegistry
				.instance().getHandlers(this, ChartGridComponent.class);
		for (IDropTargetHandler<? super ChartGridComponent> handler : targets)
			dropTarget.addDropTargetHandler(handler);
	}

	/**
	 * Configure the {@link GridSplitPane} that the component uses for legends. 
	 * 
	 * @param newLayout
	 *            Set to <tt>horizontal</tt> if this chart will have a
	 *            horizontal legend, or <tt>vertical</tt> if this chart should have a
	 *            vertical legend.
	 */
	private void configureLegendComponents(IHasLegendLayout.LegendLayout newLayout) {
		// Rebuilds the whole layout only when legends are shown and the layout differs;
		// currentLegendLayout starts null, so the first call builds. A horizontal legend puts the
		// bottom panel inside a vertical split and the right panel at EAST; a vertical legend puts
		// the right panel inside a horizontal split and the bottom panel at SOUTH.
		if (showLegend && (currentLegendLayout != newLayout)) {
			removeAll();
			add(axesPanel, BorderLayout.NORTH);
			JPanel rightPanel = new JPanel(new LegendLayoutManager(false));
			rightPanel.add(columnAxis);
			rightPanel.add(verticalLegendComponent.getComponent());
			JPanel bottomPanel = new JPanel(new LegendLayoutManager(true));
			bottomPanel.add(rowAxis);
			bottomPanel.add(horizontalLegendComponent.getComponent());
			if (newLayout == IHasLegendLayout.LegendLayout.cLegendHorizontalLayout) {
				splitter = new GridSplitPane(JSplitPane.VERTICAL_SPLIT);
				splitter.setBorder(null);
				splitter.setBottomComponent(bottomPanel);
				add(rightPanel, BorderLayout.EAST);
			} else {
				splitter = new GridSplitPane(JSplitPane.HORIZONTAL_SPLIT);
				splitter.setBorder(null);
				splitter.setRightComponent(rightPanel);
				add(bottomPanel, BorderLayout.SOUTH);
			}
			// -1 restores the stored divider location once wired; then the main component goes
			// into the new splitter and the divider is clamped after layout settles.
			splitter.setDividerLocation(-1);
			add(splitter, BorderLayout.CENTER);
			currentLegendLayout = newLayout;
			setMainComponent(currentMainComponent);
			splitter.adjustSplitter();
		}
	}

	/**
	 * The component currently shown in the main area, either the matrix grid or a zoomed pane.
	 */
	private JComponent currentMainComponent = null;

	/**
	 * Adds a component to this chart component.  Don't call <tt>add</tt> on the
	 * component or add it to the splitter pane!
	 * @param component The component to add to our layout.
	 */
	protected void setMainComponent(JComponent component) {
		// Without legends the center child is swapped; with legends the component becomes the
		// splitter's left or top side, so the splitter must already exist.
		if (!showLegend) {
			if (currentMainComponent != null)
				remove(currentMainComponent);
			add(component, BorderLayout.CENTER);
		} else {
			splitter.setLeftComponent(component);
		}
		currentMainComponent = component;
		revalidate();
		repaint();
	}

	/**
	 * Mirror the visible state of {@link QProjection#isHideCategoryTiles()} with
	 * the visibility of the projection axis trays.
	 */
	protected void updateCategoryTileVisibility() {
		// The row axis visibility represents the state of all six tray components, which are
		// switched together.
		boolean oldValue = rowAxis.isVisible();
		boolean newValue = !chartGrid.getProjection().isHideCategoryTiles();
		new ValueChange<Boolean>(oldValue, newValue) {
			@Override
			protected void set(Boolean value) {
				rowAxis.setVisible(value);
				filterTray.setVisible(value);
				axesPanel.setVisible(value);
				columnAxis.setVisible(value);
				seriesAxis.setVisible(value);
				pointAxis.setVisible(value);
				revalidate();
				repaint();
			}
		}.post();
	}

	public Set<Class<?>> getAllInterfaces() {
		// Interfaces of both this component and the matrix grid are reported.
		Set<Class<?>> set = AdaptableUtilities.defaultGetAllInterfaces(this);
		set.addAll(matrixGridComponent.getAllInterfaces());
		return set;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getInterface(Class<T> clazz) {
		// The matrix grid is asked first, so its adapters take precedence over this component's.
		T value = matrixGridComponent.getInterface(clazz);
		if (value == null)
			value = AdaptableUtilities.defaultGetInterface(this, clazz);
		return value;
	}

	/**
	 * Adjusts the size of columns or rows so that they fill the available space.  The adjustment is only done
	 * when the axis has a single category.
	 * @param resizeColumns <tt>true</tt> to resize columns.  Set to <tt>false</tt> to resize rows.
	 */
	private void adjustChartSizes(final boolean resizeColumns) {
		// Only an axis with exactly one category whose total size falls short of the header is
		// stretched; nothing is shrunk. With a 900-pixel column header, three leaf items and 600
		// pixels in use, size is 300 and goes to the node range from the category's first to last
		// child. Integer division can leave a few pixels unused.
		if (resizeColumns) {
			final int headerWidth = matrixGridComponent.getColumnHeader().getWidth();
			final QInternalColumnAxis pColumnAxis = chartGrid.getColumnAxis();
			if (pColumnAxis.getCategories().size() == 1) {
				final int columnsWidth = (pColumnAxis).totalWidth();
				if (columnsWidth < headerWidth) {
					int size = headerWidth / (pColumnAxis).getLeafItemCount();
					QCategory category = pColumnAxis.getCategory(pColumnAxis
							.getCategories().size() - 1);
					QProjectionNodeRange nodeRange = pColumnAxis.getProjection()
							.createNodeRange(category.getFirstChild(), category.getLastChild());
					nodeRange.setPrimaryWidth(size);
				}
			}
		} else {
			final int headerHeight = matrixGridComponent.getRowHeader().getHeight();
			final QInternalRowAxis pRowAxis = chartGrid.getRowAxis();
			if (pRowAxis.getCategories().size() == 1) {
				final int rowsWidth = pRowAxis.totalHeight();
				if (rowsWidth < headerHeight) {
					int size = headerHeight / (pRowAxis).getLeafItemCount();
					QCategory category = pRowAxis.getCategory(pRowAxis
							.getCategories().size() - 1);
					QProjectionNodeRange nodeRange = pRowAxis.getProjection()
							.createNodeRange(category.getFirstChild(), category.getLastChild());
					nodeRange.setPrimaryHeight(size);
				}
			}
		}
	}

	public QInternalMatrixGridComponent<QPartialProjection> getMatrixGrid() {
		return matrixGridComponent;
	}

	public QChartReporter getLocationInfo(int row, int column) {
		// Uses the default renderer, not a zoomed pane's.
		return renderer.getReporter(row, column);
	}

	public void didGainCurrent(IActionContextParent parent) {
		matrixGridComponent.didGainCurrent(this);
	}

	public void willLoseCurrent(IActionContextParent parent) {
		matrixGridComponent.willLoseCurrent(this);
	}

	public void childContextChanged(IActionContextChild child) {
		actionContextChanged();
	}

	/**
	 * We act as the current context if our parent is the current context 
	 * and the requesting <tt>IActionContextChild</tt> is our matrix grid
	 * component.  Otherwise, we return <tt>false</tt>.
	 * @inheritDoc
	 */
	@Override
	public boolean isCurrentContext(IActionContextChild child) {
		// Claims currency only for its own matrix grid and only while the parent context treats
		// this component as current.
		if (parentContext.isCurrentContext(this) && child == matrixGridComponent)
			return true;
		else
			return false;
	}

	@Override
	public void addNotify() {
		// The drop target exists only while the component is in a displayable hierarchy: set up
		// after addNotify, torn down before removeNotify.
		super.addNotify();
		SubxDragSupport.setupDropTarget(this, dropTarget);
	}

	@Override
	public void removeNotify() {
		SubxDragSupport.teardownDropTarget(this);
		super.removeNotify();
	}

    /**
     * A split pane whose divider location is stored in the chart grid's properties.  The left side holds the
     * main content and the other side holds the axis and the legend.
     */
    public class GridSplitPane extends JSplitPane {

		public GridSplitPane(int newOrientation, Component newLeftComponent,
				Component newRightComponent) {
			super(newOrientation, true, newLeftComponent, newRightComponent);
			setup();
		}

		public GridSplitPane(int newOrientation) {
			super(newOrientation, true);
			setup();
		}

		/**
		 * Resize weight 1.0 gives all extra space to the left or top side, so the axis and legend
		 * side keeps its size; the divider's border is removed in the UI delegate.
		 */
		private void setup() {
			setResizeWeight(1.0);
			setUI(new BasicSplitPaneUI() {
				@Override
				protected void installDefaults() {
					super.installDefaults();
					divider.setBorder(null);
				}
			});
		}

		public void adjustSplitter() {
			// The clamp runs on the event thread via invokeLater, posted through a
			// SingletonAfterChange keyed on the outer component. After validating the parent it
			// keeps the divider between 0 and the available size minus the legend side's minimum
			// size and the divider size: with width 1000, minimum 180 and divider 5, a location of
			// 900 becomes 815 while 600 is kept. Nothing happens while unparented or of zero size.
			final Runnable resetter = new Runnable() {
				public void run() {
					if (getParent() != null) {
						getParent().validate();
						if ((getSize().width > 0) && (getSize().height > 0)) {
							int currentLocation = getDividerLocation();
							if (getOrientation() == HORIZONTAL_SPLIT) {
								int rightSideSize = getRightComponent()
										.getMinimumSize().width;
								int availableSize = getSize().width;
								setDividerLocation(Math.min(Math.max(0, availableSize
										- rightSideSize - getDividerSize()),
										currentLocation));
							} else {
								int rightSideSize = getBottomComponent()
										.getMinimumSize().height;
								int availableSize = getSize().height;
								setDividerLocation(Math.min(Math.max(0, availableSize
										- rightSideSize - getDividerSize()),
										currentLocation));
							}
						}
					}
				}
			};

			new SingletonAfterChange(new Object[] { ChartGridComponent.this }) {
				public void singleAfter() {
					SwingUtilities.invokeLater(resetter);
				}
			}.post();
		}

		/**
		 * @inheritDoc
		 */
		@Override
		public void setDividerLocation(int location) {
			// A horizontal split, which holds a vertical legend, stores its location under
			// sVerticalLegendWidthProperty and a vertical split under
			// sHorizontalLegendHeightProperty. A negative location restores
			// the stored value. When nothing is stored, -1 reaches JSplitPane, which then places
			// the divider from the preferred sizes. Any non-negative location is written back to
			// the chart grid.
			XAnonymousProperty<Integer> locationProperty = (getOrientation() == HORIZONTAL_SPLIT) ? sVerticalLegendWidthProperty
					: sHorizontalLegendHeightProperty;
			// Before wire nothing is read or stored.
			if (chartGrid != null) {
				if (location < 0) {
					Integer divider = chartGrid.get(locationProperty);
					if (divider != null)
						location = divider;
				} else {
					chartGrid.set(locationProperty, location);
				}
			}
			super.setDividerLocation(location);
		}

	}

	/**
	 * Lays out the bottom and right panels built by configureLegendComponents: component 0 is the
	 * axis tray and component 1 the legend; layoutContainer ignores any further children.
	 */
	private class LegendLayoutManager implements LayoutManager {

		private boolean horizontal;

		LegendLayoutManager(boolean horizontal) {
			this.horizontal = horizontal;
		}

		/**
		 * @inheritDoc
		 */
		public void addLayoutComponent(String name, Component comp) {
		}

		/**
		 * @inheritDoc
		 */
		public void layoutContainer(Container parent) {
			// Nothing is placed until the component is wired.
			if (chartGrid == null)
				return;

			Insets insets = parent.getInsets();
			int parentWidth = parent.getWidth()
					- (insets.left + insets.right);
			int parentHeight = parent.getHeight()
					- (insets.top + insets.bottom);

			int x = insets.left;
			int y = insets.top;
			Component comp0 = parent.getComponentCount() > 0 ? parent
					.getComponent(0)
					: null;
			Component comp1 = parent.getComponentCount() > 1 ? parent
					.getComponent(1)
					: null;
			// Bottom panel: the row axis is at least as wide as the grid's row header when rows
			// have categories, so the legend starts where the grid cells do. With a 120-pixel
			// header and a 90-pixel axis, the axis gets 120 and the legend the rest. The header
			// width is still reserved when the axis is hidden.
			if (horizontal) {
				int leftSize = 0;
				if (chartGrid.getRowAxis().getCategories().size() > 0)
					leftSize = matrixGridComponent.getRowHeader().getWidth();
				if (comp0 != null && comp0.isVisible()) {
					Dimension size = comp0.getPreferredSize();
					leftSize = Math.max(size.width, leftSize);
					comp0.setBounds(x, y, leftSize, parentHeight);
				}
				if (comp1 != null && comp1.isVisible()) {
					comp1.setBounds(x + leftSize, y, parentWidth - leftSize,
							parentHeight);
				}
			} else {
				// Right panel: the column axis takes at least the column header height when
				// columns have categories, and the legend fills the space below it.
				int topSize = 0;
				if (chartGrid.getColumnAxis().getCategories().size() > 0)
					topSize = matrixGridComponent.getColumnHeader().getHeight();
				if (comp0 != null && comp0.isVisible()) {
					Dimension size = comp0.getPreferredSize();
					topSize = Math.max(size.height, topSize);
					comp0.setBounds(x, y, parentWidth, topSize);
				}
				if (comp1 != null && comp1.isVisible()) {
					comp1.setBounds(x, y + topSize, parentWidth, parentHeight
							- topSize);
				}
			}
		}

		/**
		 * @inheritDoc
		 */
		public Dimension minimumLayoutSize(Container parent) {
			// Visible children are summed along the panel's direction and the largest size is
			// taken across it; preferredLayoutSize does the same with preferred sizes.
			Dimension size = new Dimension();
			for (int ct = 0; ct < parent.getComponentCount(); ct++) {
				Component c = parent.getComponent(ct);
				if (c != null && c.isVisible()) {
					Dimension psize = c.getMinimumSize();
					if (horizontal) {
						size.width += psize.width;
						size.height = Math.max(size.height, psize.height);
					} else {
						size.height += psize.height;
						size.width = Math.max(size.width, psize.width);
					}
				}
			}
			return size;
		}

		/**
		 * @inheritDoc
		 */
		public Dimension preferredLayoutSize(Container parent) {
			Dimension size = new Dimension();
			for (int ct = 0; ct < parent.getComponentCount(); ct++) {
				Component c = parent.getComponent(ct);
				if (c != null && c.isVisible()) {
					Dimension psize = c.getPreferredSize();
					if (horizontal) {
						size.width += psize.width;
						size.height = Math.max(size.height, psize.height);
					} else {
						size.height += psize.height;
						size.width = Math.max(size.width, psize.width);
					}
				}
			}
			return size;
		}

		/**
		 * @inheritDoc
		 */
		public void removeLayoutComponent(Component comp) {
		}

	}

	public void setPaintBackground(boolean b) {
		matrixGridComponent.setPaintBackground((b));
	}

	@Override
	public Color getBackground() {
		// A chart background that is a plain Color is used; any other paint, or an unwired
		// component, falls back to the Swing background.
		if (chartGrid != null) {
			SubxPaint paint = chartGrid.getChartDefinition().getChartType()
					.getBackgroundColor();
			if (paint instanceof Color)
				return (Color) paint;
		}
		return super.getBackground();
	}

	public QCategoryAxisComponent<?> getNearestAxis(Point point) {
		int y = point.y;
		int x = point.x;
		// Points outside the component give null.
		if ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))
			return null;

		// Below the trays, a corner box at the lower right, sized from the column axis width and
		// row axis height (at least 40 and 20) plus 20 each, is split by its diagonal. For a 1000
		// by 800 component with a 30-pixel row axis and a 50-pixel column axis, intersection is
		// (930, 750) and m is 50/70. The point (990, 780) lies above the line, which is at 792.9
		// there, so it maps to the column axis; (940, 790) lies below and maps to the row axis.
		if (!axesPanel.contains(point)) {
			int rowHeight = Math.max(getRowAxis().getHeight(), 20);
			int columnWidth = Math.max(getColumnAxis().getWidth(), 40);
			Point lowerRight = new Point(getWidth(), getHeight());
			Point intersection = new Point(lowerRight.x - columnWidth - 20,
					lowerRight.y - rowHeight - 20);

			double m = (double) (lowerRight.y - intersection.y)
					/ (lowerRight.x - intersection.x);
			// test if point is in the lower part of the chart
			if (y > intersection.y) {
				// test if the point is inside the horizontal range of the column
				if (x >= intersection.x) {
					// test if the point is not below the slope
					if (!(y > (m * (x - intersection.x) + intersection.y))) {
						return getColumnAxis();
					} else {
						return getRowAxis();
					}
				} else {
					return getRowAxis();
				}
			} else { // we're in the upper part of the region
				// Above the corner box, points right of it map to the column axis; other points
				// fall through to the tray checks below.
				if (x > intersection.x) // we're in the upper-right region
					if (y < intersection.y)
						return getColumnAxis();
			}
		}

		// upper part
		if (filterTray.isVisible() && (y < seriesAxis.getY())) {
			return filterTray;
		}
		// Upper trays are tested top to bottom by y: the filter tray above the series axis top,
		// the series axis above the point axis top, and the point axis up to 10 pixels below its
		// bottom edge.
		if (seriesAxis.isVisible() && (y < pointAxis.getY())) {
			return seriesAxis;
		}
		if ((pointAxis.isVisible())
				&& (y < (pointAxis.getY() + pointAxis.getHeight() + 10)))
			return pointAxis;
		return null;
	}

	public SubxPageable getPrintEquivalent() {
		// The print component is wired to the same grid; doneWithPrintEquivalent must be called
		// with it to unwire it.
		ChartGridPrintComponent comp = new ChartGridPrintComponent(this);
		comp.wire(getChartGrid());
		return comp;
	}

	public void doneWithPrintEquivalent(SubxPageable printer) {
		((ChartGridPrintComponent) printer).unwire();
	}

	public void setPageFormat(QChartGridPageFormat chartGridPageFormat) {
		matrixGridComponent.setPageFormat(chartGridPageFormat);
	}

	protected void willEditSelection(QChartSelection selection) {
		if (selection == null)
			return;
		// A non-null selection clears the parent manager's selection to an empty one before a
		// title edit starts.
		selectionManager.setCurrentSelection(new ISelection.Empty(selectionManager));
	}

	/**
	 * @see ChartGridComponent#currentMainComponent
	 * @return the renderer associated with the current main component, or the default renderer.
	 */
	protected ChartGridRenderer getCurrentRenderer() {
		// A ZoomPane carries its own renderer, which then serves hit tests and title editing.
		if (currentMainComponent instanceof ZoomPane)
			return ((ZoomPane) currentMainComponent).renderPane.renderer;
		else
			return renderer;
	}

	public void setChartUISelection(ChartUISelection chartUISelection) {
		setCurrentSelection(chartUISelection);
	}

	public ChartUISelection getChartUISelection() {
		ChartUISelection chartUISelection = getSelection()
				.getInterface(ChartUISelection.class);
		if (chartUISelection != null) {
			return chartUISelection;
		}
		return null;
	}

	public QChartReporter getChartReporter() {
		// The reporter belongs to the start cell of the grid's cell range; any other kind of grid
		// selection gives null.
		QProjectionCellRange range = matrixGridComponent
				.getSelection().getInterface(QProjectionCellRange.class);
		if (range != null) {
			RowColumn cell = range.getStartCell();
			return getCurrentRenderer().getReporter(cell.row, cell.column);
		}
		return null;
	}

	public String getContextMenuType() {
		if (getChartUISelection() != null) {
			// Chart UI selections get their own context menu type; anything else gets the empty
			// string.
			return "ChartSelection";
		} else {
			return "";
		}
	}

	public void beginChartTitleEdit(int row, int col, ITransaction transaction) {
		// A missing chart title starts nothing; the given transaction is passed on to the editor.
		QChartTitle title = chartContext.getChartDefinition().getTitle();
		if (title != null)
			editTitle(title, false, row, col, null, true, transaction);
	}

	public void beginAxisTitleEdit(AxisIdentifier axisId, int row, int col,
			ITransaction transaction) {
		IChartType chartType = chartContext.getChartType();
		QAxisTitle title = chartType.getAxisFormat(axisId).getAxisTitle();
		editTitle(title, isVerticalTitle(title), row, col, null, true, transaction);
	}

	private boolean isVerticalTitle(QHasExpressionTitle title) {
		if (title instanceof QAxisTitle) {
			// find the axis ID
			AxisIdentifier axisId = null;
			// The axis is found by identity of its title object; with no break, the last matching
			// axis wins.
			IChartType type = chartContext.getChartType();
			for (AxisIdentifier id : type.getAxes()) {
				if (type.getAxisFormat(id).getAxisTitle() == title) {
					axisId = id;
				}
			}
			if (axisId != null) {
				if (type instanceof I2dChartType) {
					I2dChartType type2d = (I2dChartType) type;
					// A y-axis title is vertical in a normally oriented chart and an x-axis title
					// is vertical in a horizontally oriented one; titles of charts that are not 2D
					// are not treated as vertical.
					return (axisId.getAxis() == AxisIdentifier.Axis.yAxis)^(type2d.getOrientation() == I2dChartType.Orientation.Horizontal);
				} else
					return false;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private void editTitle(QHasExpressionTitle title, final boolean isVerticalTitle,
			int row, int column, InputEvent event, boolean isProgrammaticallyTriggered,
			ITransaction transaction) {
		// A title without an expression is not edited.
		if (title.getTitleExpression() == null)
			return;
		final ChartGridRenderer renderer = getCurrentRenderer();
		// Without a given transaction a long transaction is begun, named by the title kind; the
		// editor commits or rolls it back when editing stops.
		if (transaction == null) {
			String transactionName = Messages.getString("ChartGridComponent_EditTitle"); //$NON-NLS-1$
			if (title instanceof QChartTitle) {
				transactionName = Messages.getString("ChartGridComponent_EditChartTitle"); //$NON-NLS-1$
			} else if (title instanceof QAxisTitle) {
				transactionName = Messages.getString("ChartGridComponent_EditAxisTitle"); //$NON-NLS-1$
			}
			transaction = beginLongTransaction(transactionName);
		}

		final TitleEditor editor = new TitleEditor(title, isVerticalTitle, renderer.context
				.getBounds(row, column), renderer.context.getComponent(), row, column,
				transaction);
		editor.setVisible(true);
		editor.requestFocusInWindow();
		editor.startEditing();
		// A programmatic start selects the whole source text; a key event replaces it with the
		// typed character, so typing starts a new title.
		if (isProgrammaticallyTriggered) {
			editor.selectAll();
		} else {
			if (event instanceof KeyEvent) {
				editor.setText(Character.toString(((KeyEvent) event).getKeyChar()));
			}
		}
	}

	/**
	 * Parent selection manager; when it is set, getSelection reads from it instead of the local
	 * field.
	 */
	private ISelectionManager selectionManager;
	private ISelection selection;

	protected FilterTrayManager filterTrayManager;

	protected JPanel axesPanel;

	protected FilterTrayComponent<QProjectionPageAxis> filterTray;
	protected JLabel filterTrayLabel;

	protected ChartGridAxisComponent seriesAxis;
	protected ChartGridAxisComponent pointAxis;
	protected JLabel pointAxisLabel;
	protected ChartGridAxisComponent columnAxis;

	protected ChartGridAxisComponent rowAxis;

	protected GridSplitPane splitter;

	/**
	 * Null until the first configureLegendComponents call, which therefore always builds the
	 * layout.
	 */
	protected IHasLegendLayout.LegendLayout currentLegendLayout = null;

	protected QChartLegendComponent verticalLegendComponent;

	protected QChartLegendComponent horizontalLegendComponent;

	/**
	 * Dataset for cell (0, 0), handed to the legends through getChartData.
	 */
	protected ChartGridComponentDataset legendData;

	protected QChartContext chartContext;

	protected QInternalMatrixGridComponent<QPartialProjection> matrixGridComponent;

	protected QInternalChartGrid chartGrid;

	private DelegatingDropTarget<ChartGridComponent> dropTarget = new DelegatingDropTarget<ChartGridComponent>();

	/**
	 * Created in wire from the renderer's peer and shared with every dataset; clearCaches empties
	 * it.
	 */
	private ChartGridAxisBoundsComputer boundsComputer;

	/**
	 * The property used for storing chart's legend width.
	 */
	private static final XAnonymousProperty<Integer> sVerticalLegendWidthProperty = XAnonymousProperty.cFactory
			.get("legendWidth", Integer.class);

	/**
	 * The property used for storing chart's legend height.
	 */
	private static final XAnonymousProperty<Integer> sHorizontalLegendHeightProperty = XAnonymousProperty.cFactory
			.get("legendHeight", Integer.class);

	/**
	 * Older property for the legend width; moved to {@link #sVerticalLegendWidthProperty} when wiring.
	 */
	private static final XAnonymousProperty<Integer> sDividerLocationProperty = XAnonymousProperty.cFactory
			.get("legendDividerLocation", Integer.class);

	/**
	 * Cell size.
	 */
	protected static final int cCellSize = 200;

	/**
	 * Shown in place of an empty title while it is being edited.
	 */
	private static final String cEmptyTitleString = " ";

	/**
	 * Listens for changes to the data item category of the matrix and clears the caches when the axis scaling
	 * depends on data items.
	 */
	QMatrix.StructureListener matrixNodeListener = new QMatrix.StructureListenerAdapter() {
		@SuppressWarnings("unchecked")
		@Override
		public <V> void nodePropertyDidChange(QMatrix sender, QNode node,
				XProperty<? super QNode, V> property, V oldValue, V newValue) {
			// Only a change of the data item category matters, and only when axis scaling uses
			// data items or all values.
			if (property == QInternalCategory.cDataItemCategoryProperty) {
				if ((chartGrid.getAxisScalingMode() == QHasChartGridProperties.AxisScalingMode.DataItems)
						|| (chartGrid.getAxisScalingMode() == QHasChartGridProperties.AxisScalingMode.All)) {
					clearCachesAndNotify();
				}
			}
		}
	};

	/**
	 * Listen to category axes changes and invalidate the size of the legend components.
	 */
	QHasCategories.ListenerAdapter axisListener = new QHasCategories.ListenerAdapter() {
		@Override
		public void didChange(QHasCategories axis) {
			// Series axis changes refresh whichever legend is visible; row and column changes
			// clamp the splitter. Every change clears the caches and resets a ChartUISelection to
			// an empty one.
			if (axis == chartGrid.getSeriesAxis() && showLegend) {
				if (verticalLegendComponent.isVisible())
					verticalLegendComponent.revalidateAndRepaint();
				else if (horizontalLegendComponent.isVisible())
					horizontalLegendComponent.revalidateAndRepaint();
			}
			if (axis == chartGrid.getColumnAxis() || axis == chartGrid.getRowAxis()) {
				if (splitter != null) {
					splitter.adjustSplitter();
				}
			}
			clearCaches();
			if (getSelection() instanceof ChartUISelection)
				clearSelection();
		}

		@Override
		public void didAddCategory(QHasCategories axis, QCategory category, int offset) {
			// When the first category is added to the row or column axis, the chart sizes are
			// stretched later on the event thread, after checking that the component is still
			// wired.
			if (axis == chartGrid.getColumnAxis() || axis == chartGrid.getRowAxis()) {
				if (splitter != null)
					splitter.adjustSplitter();

				// Adjust the chart sizes to fill the available space
				if (axis.getCategories().size() == 1) {
					SwingUtilities.invokeLater(new InvokeLaterRunner(ChartGridComponent.this) {

						@Override
						protected void doRun() {
							if (chartGrid != null)
								adjustChartSizes(axis == chartGrid.getColumnAxis());
						}
					});
				}

			}
		}

	};

	protected QProjection.Listener projectionListener = new QProjection.ListenerAdapter() {

		@Override
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(
				T object, XProperty<? super T, V> property, V oldValue, V newValue) {
			// hideCategoryTiles toggles the trays; format and sheet page changes flush the caches,
			// and a sheet layout change invalidates the legends and repaints.
			if (property == QProjection.hideCategoryTiles) {
				updateCategoryTileVisibility();
			}
		}

		@Override
		public void nodeFormatChanged(QProjection sender, QNode node) {
			clearCaches();
		}

		/**
		 * @inheritDoc
		 */
		@Override
		public void sheetPageChanged(QProjection sender, QCategory category,
				QItem item) {
			clearCaches();
			notifyChartChanged();
		}

		@Override
		public void sheetLayoutChanged(QProjection sender) {
			new NotifyChange() {
				@Override
				protected void change() {
					if (showLegend) {
						verticalLegendComponent.getComponent().invalidate();
						horizontalLegendComponent.getComponent().invalidate();
					}
					repaint();
				}
			}.post();
		}
	};

	/**
	 * Place a legend component on the edge of this component depending on its setting.
	 */
	private IPropertyObject.Mutable.Listener legendListener = new IPropertyObject.Mutable.ListenerAdapter() {
		@Override
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(final T object,
				XProperty<? super T, V> property, V oldValue, V newValue) {
			// Legend visibility or layout changes rebuild the layout after the change completes,
			// on the event thread; configureLegendComponents does nothing when the layout itself
			// is unchanged.
			if (property == QChartLegend.legendVisible
					|| property == QChartLegend.legendLayout) {
				new AfterChange() {
					@Override
					public void after() {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								configureLegendComponents(((IHasLegendLayout) object)
										.getLegendLayout());
							}
						});
					}
				}.post();
			}
		}
	};

	/**
	 * Listen to the chart definition used by this group and clear the caches when it changes.
	 * If the chart type has changed, the point axis label is updated and the selection is cleared.
	 */
	private QChartDefinition.Listener chartListener = new QChartDefinition.Listener() {
		public void chartDefinitionChanged(QChartDefinition sender) {
			clearCachesAndNotify();
		}

		// A chart type change also relabels the point axis with the type's domain label and a
		// colon, and resets the selection.
		public void chartTypeChanged(QChartDefinition sender) {
			if (chartContext != null) {
				if (chartContext.getChartType() != null)
					pointAxisLabel.setText(chartContext.getChartType().getDomainAxisLabel()+":");
			}
			clearCachesAndNotify();
			clearSelection();
		}
	};

	QChartGrid.Listener chartGridListener = new QChartGrid.ListenerAdapter() {
		@Override
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object,
				XProperty<? super T, V> property, V oldValue, V newValue) {
			if (property == QChartGrid.axisScalingMode) {
				clearCachesAndNotify();
			}
		}

		@Override
		public void chartDefinitionChanged(final QChartGrid sender) {
			new AfterChange() {
				public void after() {
					unwire();
					wire(sender);
					clearSelection();
				}
			}.post();
		}
	};

	protected void clearSelection() {
		// The empty selection pairs an empty range with an empty chart selection for the current
		// definition, so a grid must be wired.
		setCurrentSelection(new ChartGridSelection(this, getProjection().createEmptyRange(),
				QChartSelection.cFactory.createEmptyChartSelection(chartGrid
						.getChartDefinition())));
	}

	/*
	 * ==============================================================================
	 *     Selection handling
	 * ==============================================================================
	 */

	/**
	 * Set the parent selection manager, and make this component the selection manager of its children.
	 * @param selectionManager the parent selection manager for this selection.
	 */
	public void setSelectionManager(ISelectionManager selectionManager) {
		// This component becomes the selection manager of the grid and legends and the selection
		// source of every tray, and setCurrentSelection forwards each selection to the given
		// parent.
		this.selectionManager = selectionManager;
		matrixGridComponent.setSelectionManager(this);
		if (showLegend) {
			verticalLegendComponent.setSelectionManager(this);
			horizontalLegendComponent.setSelectionManager(this);
		}
		seriesAxis.setSelectionSource(this);
		pointAxis.setSelectionSource(this);
		filterTray.setSelectionSource(this);
		rowAxis.setSelectionSource(this);
		columnAxis.setSelectionSource(this);
	}

	/**
	 * Set the selection of this component, notify the selection listeners and pass the selection on to the
	 * parent selection manager, if any.
	 * @param selection the new selection for this component.
	 */
	public void setCurrentSelection(ISelection selection) {
		// The same instance is ignored. Will-change listeners get the old value, and the parent
		// manager is updated before the did-change listeners run.
		if (selection == this.selection)
			return;

		for (IHasSelection.Listener listener : notifier.getListenerArray(IHasSelection.Listener.class)) {
			listener.selectionWillChange(this, this.selection);
		}
		this.selection = selection;
		if (selectionManager != null) {
			selectionManager.setCurrentSelection(selection);
		}

		for (IHasSelection.Listener listener : notifier.getListenerArray(IHasSelection.Listener.class)) {
			listener.selectionDidChange(this, this.selection);
		}
		repaint();
		actionContextChanged();
	}

	public ISelection getSelection() {
		// The parent's selection takes precedence; without a parent an empty selection is created
		// on first use.
		if (selectionManager != null) {
			return selectionManager.getSelection();
		}
		if (selection == null) {
			selection = new ISelection.Empty(this);
		}
		return selection;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Only the background is filled, with getBackground, which prefers the chart's color; the
		// UI delegate does not paint.
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	public void forcePageAxisInvisible(boolean invisible) {
		if (filterTray != null) {
			filterTray.forceInvisible(invisible);
			filterTrayLabel.setVisible(!invisible);
		}
	}

	/**
	 * Clear all caching and composed with a request for repainting images.
	 */
	protected void clearCachesAndNotify() {
		clearCaches();
		notifyChartChanged();
		actionContextChanged();
	}

	/**
	 * Flush all caches in the component, and request an update.
	 */
	protected void clearCaches() {
		// The flush is posted as a NotifyChange; it uses boundsComputer, which exists only after
		// wire.
		new NotifyChange() {
			@Override
			protected void change() {
				boundsComputer.clear();
				renderer.clearLocationAndImageCache();
				repaint();
			}
		}.post();
	}

	protected void notifyChartChanged() {
		for (QChartGridComponent.Listener listener : notifier.getListenerArray(QChartGridComponent.Listener.class)) {
			listener.chartChanged(this);
		}
	}

	protected void notifyChartPainted() {
		for (QChartGridComponent.Listener listener : notifier.getListenerArray(QChartGridComponent.Listener.class)) {
			listener.chartRepainted(this);
		}
	}

	@Override
	public void paint(Graphics g) {
		// Chart-repainted listeners run after the component and its children have painted.
		super.paint(g);
		notifyChartPainted();
	}

	/**
	 * A cell's cached image, null after a layout-only pass, and its reporter.
	 */
	private static class RenderResult {
		BufferedImage image;
		QChartReporter reporter;

		public RenderResult(BufferedImage image, QChartReporter reporter) {
			this.image = image;
			this.reporter = reporter;
		}
	}

	public QCategoryTile getTileComponentForCategory(QInternalCategory category) {
		// Trays are searched filter, series, point, row, then column; the first tile found is
		// returned.
		QCategoryTile tile = filterTray.getTileForCategory(category);
		if (tile == null)
			tile = seriesAxis.getTileForCategory(category);
		if (tile == null)
			tile = pointAxis.getTileForCategory(category);
		if (tile == null)
			tile = rowAxis.getTileForCategory(category);
		if (tile == null)
			tile = columnAxis.getTileForCategory(category);
		return tile;
	}

	public Object getCellAtLocation(Point point) {
		// findComponentAt returns the deepest component, so grid body and headers are resolved by
		// the matrix grid after converting the point into its coordinates, and a category tile
		// yields its category.
		Component comp = findComponentAt(point);
		if (comp == matrixGridComponent.getBody()
				|| comp == matrixGridComponent.getRowHeader()
				|| comp == matrixGridComponent.getColumnHeader()) {
			point = SubxSwingUtilities.convertPoint(this, point, matrixGridComponent.getComponent());
			return matrixGridComponent.getCellAtLocation(point);
		} else if (comp instanceof QCategoryTile) {
			return ((QCategoryTile) comp).getCategory();
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public Rectangle getCellBounds(Object cell) {
		Rectangle bounds = null;
		Component component = null;
		// Grid cell kinds are measured by the matrix grid; a category is looked up in the row,
		// column, filter, series, then point tray, and gets bounds only if its tile is laid out.
		if (cell instanceof RowColumn || cell instanceof Stack
				|| cell instanceof QItemDescriptor) {
			bounds = ((QInternalMatrixGridComponent) matrixGridComponent)
					.getCellBounds(cell);
			component = matrixGridComponent.getComponent();
		} else if (cell instanceof QInternalCategory) {
			QInternalCategory category = (QInternalCategory) cell;
			if (rowAxis.getTileForCategory(category) != null) {
				component = rowAxis;
				Component c = rowAxis.getTileForCategory(category).getComponent();
				if (c.isValid()) {
					bounds = c.getBounds();
				}
			} else if (columnAxis.getTileForCategory(category) != null) {
				component = columnAxis;
				Component c = columnAxis.getTileForCategory(category)
						.getComponent();
				if (c.isValid()) {
					bounds = c.getBounds();
				}
			} else if (filterTray.getTileForCategory(category) != null) {
				component = filterTray;
				Component c = filterTray.getTileForCategory(category)
						.getComponent();
				if (c.isValid()) {
					bounds = c.getBounds();
				}
			} else if (seriesAxis.getTileForCategory(category) != null) {
				component = seriesAxis;
				Component c = seriesAxis.getTileForCategory(category)
						.getComponent();
				if (c.isValid()) {
					bounds = c.getBounds();
				}
			} else if (pointAxis.getTileForCategory(category) != null) {
				component = pointAxis;
				Component c = pointAxis.getTileForCategory(category)
						.getComponent();
				if (c.isValid()) {
					bounds = c.getBounds();
				}
			}
		}
		if (bounds != null) {
			// Bounds are clipped to the owning component's visible area and then moved into this
			// component's coordinates.
			bounds = constrainBounds((JComponent) component, bounds);

			// convert the bounds to be relative to this component
			Point p = SubxSwingUtilities.convertPoint(component, bounds
					.getLocation(), this);
			bounds.setLocation(p);
		}
		return bounds;
	}

	/**
	 * If the given box is partially visible, make it smaller so it's only showing the portion that's still
	 * visible.  If the box is entirely outside of the visible region, make it tiny.
	 * @param comp the component whose visible rect we should be concerned with.
	 * @param bounds the rectangle to constrain to the visible rectangle.
	 * @return the given rectangle, or its intersection with the visible rect, constrained to the visible rect.
	 */
	private Rectangle constrainBounds(JComponent comp, Rectangle bounds) {
		// With visible (0, 0, 500, 400), bounds (450, 350, 100, 100) become (450, 350, 50, 50),
		// while bounds (600, 100, 50, 50) miss it and become (500, 100, 0, 0). The no-overlap case
		// changes the passed rectangle in place.
		Rectangle visibleRect = comp.getVisibleRect();
		if (!visibleRect.contains(bounds)) {
			if (visibleRect.intersects(bounds)) {
				bounds = visibleRect.intersection(bounds);
			} else {
				bounds.x = Math.max(visibleRect.x, Math.min(visibleRect.x
						+ visibleRect.width, bounds.x));
				bounds.y = Math.max(visibleRect.y, Math.min(visibleRect.y
						+ visibleRect.height, bounds.y));
				bounds.width = 0;
				bounds.height = 0;
			}
		}
		return bounds;
	}

	public QInternalProjection getProjection() {
		return (chartGrid != null ? chartGrid.getProjection() : null);
	}

	public QChartGrid getChartGrid() {
		return chartGrid;
	}

	public JComponent getComponent() {
		return this;
	}

	@Override
	public ChartGridAxisComponent getColumnAxis() {
		return this.columnAxis;
	}

	public FilterTrayComponent<QProjectionPageAxis> getFilterAxis() {
		return filterTray;
	}

	@Override
	public ChartGridAxisComponent getRowAxis() {
		return this.rowAxis;
	}

	public QChartContext getChartContext() {
		return chartContext;
	}

	public IChartData getChartData() {
		return legendData;
	}

	public void wire(QChartGrid grid) {
		// chartGrid is set at once and the listeners at the end are added right away, while the
		// view-side wiring goes through UIUtilities.invokeInEventDispatchThread.
		chartGrid = (QInternalChartGrid) grid;
		UIUtilities.invokeInEventDispatchThread(new Runnable() {
			public void run() {
				// A value stored under the older divider property is moved to the vertical legend
				// width property and the old one is cleared.
				if (chartGrid.get(sDividerLocationProperty) != null) {
					chartGrid.set(sVerticalLegendWidthProperty,
							chartGrid.get(sDividerLocationProperty));
					chartGrid.set(sDividerLocationProperty, null);
				}
				matrixGridComponent.wire(chartGrid.getProjection());
				renderer.wire(chartGrid);
				// The bounds computer needs the peer renderer that renderer.wire creates, and the
				// legend dataset needs the bounds computer, so this order is fixed; clearCaches
				// further down relies on it too.
				boundsComputer = new ChartGridAxisBoundsComputer(chartGrid,
						renderer.renderer);
				seriesAxis.wire(chartGrid, chartGrid.getSeriesAxis());
				pointAxis.wire(chartGrid, chartGrid.getPointAxis());
				rowAxis.wire(chartGrid, chartGrid.getRowAxis());
				columnAxis.wire(chartGrid, chartGrid.getColumnAxis());
				filterTrayManager.wire(chartGrid);
				filterTray.wireToViewLayer(chartGrid.getFilterAxis());
				chartContext = QChartContext.cFactory.create(
						chartGrid.getChartDefinition(),
						chartGrid.getSeriesMap(), chartGrid.getPointMap());
				if (chartContext.getChartType() != null)
					pointAxisLabel.setText(chartContext.getChartType().getDomainAxisLabel()+":");
				legendData = new ChartGridComponentDataset(chartGrid, 0, 0,
						boundsComputer);
				if (showLegend) {
					verticalLegendComponent.setChartOwner(ChartGridComponent.this);
					horizontalLegendComponent.setChartOwner(ChartGridComponent.this);
				}
				if (splitter != null)
					splitter.setDividerLocation(-1);
				matrixGridComponent
						.setPrintInsetsProvider(new QInternalMatrixGridComponent.PrintInsetsProvider() {

							// The right print inset grows by the vertical legend's preferred width
							// when the legend prints on every page: a 150-pixel legend gives a
							// right inset of 151.
							public Insets getPrintInsets(QMatrixGridPageFormat format) {
								QChartGridPageFormat fmt = (QChartGridPageFormat) format;
								Insets insets = new Insets(1, 1, 1, 1);
								if (showLegend
										&& (fmt.getLegendOption() == QChartGridPageFormat.LegendOption.OnEveryPage)) {
									Dimension size = verticalLegendComponent
											.getComponent().getPreferredSize();
									insets.right += size.width;
								}
								return insets;
							}

						});

				clearCaches();
				updateCategoryTileVisibility();
				configureLegendComponents(chartGrid.getChartDefinition()
						.getChartLegend().getLegendLayout());
			}
		});
		chartGrid.getProjection().addListener(projectionListener);
		chartGrid.getFilterAxis().addListener(axisListener);
		chartGrid.getSeriesAxis().addListener(axisListener);
		chartGrid.getColumnAxis().addListener(axisListener);
		chartGrid.getRowAxis().addListener(axisListener);
		chartGrid.getChartDefinition().addListener(chartListener);
		chartGrid.getChartDefinition().getChartLegend().addListener(legendListener);
		chartGrid.addListener(chartGridListener);
		chartGrid.getMatrix().addListener(matrixNodeListener);
	}

	public void unwire() {
		// Does nothing when not wired. chartGrid is cleared at once, so callbacks and layout code
		// that check it stop; the view-side teardown goes through invokeInEventDispatchThread.
		if (chartGrid != null) {
			chartGrid.removeListener(chartGridListener);
			chartGrid.getMatrix().removeListener(matrixNodeListener);
			chartGrid.getChartDefinition().getChartLegend().removeListener(legendListener);
			chartGrid.getChartDefinition().removeListener(chartListener);
			chartGrid.getProjection().removeListener(projectionListener);
			chartGrid.getFilterAxis().removeListener(axisListener);
			chartGrid.getSeriesAxis().removeListener(axisListener);
			chartGrid.getColumnAxis().removeListener(axisListener);
			chartGrid.getRowAxis().removeListener(axisListener);
			chartGrid = null;
			UIUtilities.invokeInEventDispatchThread(new Runnable() {
				public void run() {
					seriesAxis.unwireFromViewLayer();
					pointAxis.unwireFromViewLayer();
					rowAxis.unwireFromViewLayer();
					columnAxis.unwireFromViewLayer();
					filterTray.unwireFromViewLayer();
					renderer.unwire();
					matrixGridComponent.unwire();
					filterTrayManager.unwire();
				}
			});
			if (showLegend) {
				verticalLegendComponent.setChartOwner(null);
				horizontalLegendComponent.setChartOwner(null);
			}
		}
	}

	/**
	 * Lets a caller draw one cell from a different chart definition: createModifiedChart supplies
	 * it at each render of that cell, and setUnmodifiedReporter receives the layout of the
	 * unmodified chart from the same render.
	 */
	interface RenderModifier {
		QChartDefinition createModifiedChart(QChartDefinition original);

		void setUnmodifiedReporter(QChartReporter reporter);
	}

	/**
	 * An implementation of the TitleEditor behavior.  The TitleEditor is left in place in model space, allowing it
	 * to be scaled and moved as necessary even during the process of editing.  
	 */
	private class TitleEditor extends JTextField implements IEditor,
			RenderModifier {

		private final QHasExpressionTitle title;
		private final Font titleFont;
		private final Rectangle cellBounds;
		private final Component componentBeneathEditor;
		private final int row;
		private final int column;
		private final boolean isVerticalTitle;
		/**
		 * True when the title's left edge lies right of the cell's horizontal middle.
		 */
		private final boolean isRightSide;
		private final boolean is3DChart;
		private boolean isEditing;
		private ITransaction undoTransaction;
		/**
		 * Layout of the cell with its real title, delivered by each modified render; null until
		 * the first one.
		 */
		private QChartReporter unmodifiedReporter;
		/**
		 * Padding derived from the font and border in initializeUIMeasurements and added around
		 * the title bounds.
		 */
		private int xAdjustment, yAdjustment, widthAdjustment, heightAdjustment;

		/**
		 * Create an editor for the specified title in the specified cell.  
		 * @param title the title to edit.
		 * @param isVertical <tt>true</tt> if the title is vertical
		 * @param cellBounds the bounds of the cell the editor will be placed inside.
		 * @param componentBeneathEditor the top-most component beneath the editor in the hierarchy.
		 * @param row the row of the cell to edit.
		 * @param column the column of the cell to edit.
		 * @param transaction the transaction to use for editing the title.
		 */
		public TitleEditor(QHasExpressionTitle title, boolean isVertical,
				final Rectangle cellBounds, Component componentBeneathEditor, int row, int column, ITransaction transaction) {
			this.title = title;
			this.cellBounds = cellBounds;
			this.componentBeneathEditor = componentBeneathEditor;
			this.isVerticalTitle = isVertical;
			this.row = row;
			this.column = column;
			
			is3DChart = (chartContext.getChartDefinition().getChartType() instanceof I3dChartType);
			
			undoTransaction = transaction;

			// Font of the title when it has a single font, else the default chart font; the
			// measurements below use it.
			if (title instanceof IHasFont.Single) {
				titleFont = FontUtilities.getFont((IHasFont.Single) title);
			} else {
				titleFont = QInternalChartDefinition.cDefaultChartFont;
			}
			setFont(titleFont);
			
			// The editor goes to the layered pane's palette layer and registers itself as the
			// cell's modifier; the title shape here still comes from the renderer's reporter, as
			// unmodifiedReporter is null. With a cell at x 0 and width 400, a title at x 380
			// counts as right side.
			final ChartGridRenderer renderer = getCurrentRenderer();
			renderer.getLayeredPane().add(this, JLayeredPane.PALETTE_LAYER);
			renderer.installRenderModifier(new RowColumn(row, column), this);
			Rectangle titleBounds = getTitleShape().getBounds();
			isRightSide = titleBounds.x > cellBounds.x + cellBounds.width / 2;
			setHorizontalAlignment(CENTER);
			// Enter commits, Escape rolls back, and other keys go on to the default handling.
			addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						stopEditing();
						e.consume();
					} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
						cancelEditing();
						e.consume();
					} else {
						super.keyPressed(e);
					}
				}
			});

			// Each insertion or removal is written into the title and resizes the editor;
			// attribute changes are ignored.
			getDocument().addDocumentListener(new DocumentListener() {

				public void insertUpdate(DocumentEvent e) {
					handleDocumentContentsChange();
				}

				public void removeUpdate(DocumentEvent e) {
					handleDocumentContentsChange();
				}

				public void changedUpdate(DocumentEvent e) {

				}

			});
			
			initializeUIMeasurements();
		}

		/**
		 * Update the displayed title on the chart, and ensure the editor stays
		 * within the cell bounds.
		 */
		private void handleDocumentContentsChange() {
			// An emptied field writes a single space so the title keeps an expression while
			// typing.
			updateTitle(getText().isEmpty() ? cEmptyTitleString : getText());
			updateEditorBounds();
		}

		@Override
		protected void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				super.paintComponent(g2);
			} finally {
				g2.dispose();
			}
		}
		
		/**
		 * Last applied bounds in the coordinates of componentBeneathEditor; all -1 until the first
		 * layout.
		 */
		private final Rectangle oldBounds = new Rectangle(-1, -1, -1, -1);
		
		/**
		 * This method is invoked exactly once. It initializes some values related to UI properties 
		 * of the text field editor. These will generally not change over the lifetime of this 
		 * editor so they are cached for reuse.
		 */
		private void initializeUIMeasurements() {
			// widthAdjustment is the font's largest advance rounded down to even, 13 giving 12,
			// and heightAdjustment twice the largest descent. The x and y offsets add the
			// LineBorder thickness, if any, the left or top margin and border inset, and half the
			// adjustment: with margin 2, inset 1 and no LineBorder, xAdjustment is 2 + 1 + 6 = 9.
			FontMetrics fontMetrics = getFontMetrics(titleFont);
			int maxCharWidth = fontMetrics.getMaxAdvance();
			int maxDescent = fontMetrics.getMaxDescent();

			Insets margin = getMargin();
			Insets borderInsets = getBorder().getBorderInsets(this);
			int horizontalMargin = margin.left + borderInsets.left;
			int verticalMargin = margin.top + borderInsets.top;
			
			int borderThickness = 0;
			
			Border border = getBorder();
			if (border instanceof LineBorder) {
				borderThickness = ((LineBorder) border).getThickness();
			} 
			
			widthAdjustment = (maxCharWidth / 2) * 2;  // Make this even.
			heightAdjustment = maxDescent * 2;
			
			xAdjustment = borderThickness + horizontalMargin + (widthAdjustment / 2);
			yAdjustment = borderThickness + verticalMargin + (heightAdjustment / 2);
		}
		
		private boolean areBoundsInitialized = false;
		
		/**
		 * Initializes the component's size and position.
		 */
		public void initializeEditorBounds() {
			// Returns early when the title shape is empty, leaving the bounds uninitialized so the
			// next update tries again.
			Shape titleShape = getTitleShape();
			Rectangle titleBounds = titleShape.getBounds();
						
			// Bail if bounds are empty.
			if (titleBounds.width == 0 && titleBounds.height == 0) return;
						
			int xPosition;
			int yPosition;
			
			// A 3D chart starts at the centre of the title shape; otherwise the title's corner is
			// moved up and left by the adjustments. Both then get the per-kind offsets and are
			// kept non-negative.
			if (is3DChart) {
				xPosition = (int) titleBounds.getCenterX();
				yPosition = (int) titleBounds.getCenterY();
			} else {
				xPosition = titleBounds.x - xAdjustment;
				yPosition = titleBounds.y - yAdjustment;
			}
			xPosition = Math.max(0, adjustForReporterErrorX(xPosition));
			yPosition = Math.max(0, adjustForReporterErrorY(yPosition));
			
			// A vertical title is edited in a horizontal field, so width and height swap. For
			// left-side title bounds (10, 100, 20, 80) with adjustments 9 and 5 and offsets +1 and
			// +3, the editor starts at (2, 98) sized 98 by 30; centering on a fully visible title
			// adds 40 - 15, giving y 123, and x moves right by the title width to 22.
			Rectangle rotatedTitleBounds = (Rectangle) titleBounds.clone();
			if (isVerticalTitle) {
				int tempWidth = rotatedTitleBounds.width;
				rotatedTitleBounds.width = rotatedTitleBounds.height;
				rotatedTitleBounds.height = tempWidth;
			}
						
			Rectangle unclippedEditorBounds = new Rectangle(xPosition, yPosition,
					rotatedTitleBounds.width + 2 * xAdjustment, 
					rotatedTitleBounds.height + 2 * yAdjustment);
			
			if (isVerticalTitle) {
				unclippedEditorBounds.y += cellBounds.intersection(titleBounds).height / 2 
					- unclippedEditorBounds.height / 2; // Center vertically.
				if (isRightSide) {
					unclippedEditorBounds.x -= Math.max(0, unclippedEditorBounds.width
							- titleBounds.width);
				} else {
					unclippedEditorBounds.x += titleBounds.width;  
				}
			}
			
			// The editor is clipped to the cell, remembered, and converted into its parent's
			// coordinates.
			Rectangle finalEditorBounds = unclippedEditorBounds.intersection(cellBounds);
			oldBounds.setBounds(finalEditorBounds);
			setBounds(SubxSwingUtilities.convertRectangle(
					componentBeneathEditor, finalEditorBounds, getParent()));
			areBoundsInitialized = true;
		}
		
		/**
		 * This method is invoked every time the contents of the editor change. It is 
		 * responsible for maintaining the size and position of the component. 
		 */
		public void updateEditorBounds() {
			// The first call only initializes. Afterwards the superimposed case follows the
			// title's rendered position on every change, never starting left of or above the cell
			// and keeping the previous height. Otherwise the width comes from the text's preferred
			// width, and a right-side vertical title grows leftward: a width going from 100 to 130
			// moves x 30 to the left.
			if (!areBoundsInitialized) {
				initializeEditorBounds();
				return;
			}
						
			Rectangle unclippedEditorBounds = (Rectangle) oldBounds.clone();
			
			if (canSuperimposeEditor()) {
				Shape titleShape = getTitleShape();
				Rectangle titleBounds = titleShape.getBounds();
				
				int xPosition = titleBounds.x - xAdjustment;
				int yPosition = titleBounds.y - yAdjustment;
				
				xPosition = Math.max(0, adjustForReporterErrorX(xPosition));
				yPosition = Math.max(0, adjustForReporterErrorY(yPosition));
				
				unclippedEditorBounds.x = Math.max(xPosition, cellBounds.x);
				unclippedEditorBounds.y = Math.max(yPosition, cellBounds.y);
				unclippedEditorBounds.width = titleBounds.width + 2 * xAdjustment;
			} else {
				/*
				 * Clear the component's preferredSize so we can accurately
				 * determine the preferred dimensions after text has been added. 
				 */
				setPreferredSize(null);
				unclippedEditorBounds.width = getPreferredSize().width + 2 * xAdjustment;
				if (isVerticalTitle && isRightSide) {
					unclippedEditorBounds.x -= unclippedEditorBounds.width - oldBounds.width;
				}
			}
			
			Rectangle finalEditorBounds = unclippedEditorBounds.intersection(cellBounds);
			oldBounds.setBounds(finalEditorBounds);
			setBounds(SubxSwingUtilities.convertRectangle(
					componentBeneathEditor, finalEditorBounds, getParent()));
		}
		
		private boolean canSuperimposeEditor() {
			// Chart titles are always placed over the rendered title; other titles only in 2D
			// charts and when horizontal.
			if (!(title instanceof QChartTitle) && (is3DChart || isVerticalTitle)) {
				return false;
			} else {
				return true;
			}
		}
		
		/**
		 * Chart and axis titles get fixed offsets on the reporter-derived position; other kinds
		 * keep it unchanged.
		 */
		private int adjustForReporterErrorX(int initial) {
			if (title instanceof QChartTitle) {
				return initial + 1;
			} else if (title instanceof QAxisTitle) {
				return initial + 1;
			} else {
				return initial;
			}
		}
		
		private int adjustForReporterErrorY(int initial) {
			if (title instanceof QChartTitle) {
				return initial - 4;
			} else if (title instanceof QAxisTitle) {
				return initial + 3;
			} else {
				return initial;
			}
		}
		
		/**
		 * Prefers the reporter of the unmodified chart, because the modified render draws the
		 * edited title blank. For a 3D axis title the result is a rectangle at the centre of the
		 * reported title bounds, sized to the text in a borderless, marginless text field. Null
		 * when the title matches no axis.
		 */
		private Shape getTitleShape() {
			QChartReporter reporter = unmodifiedReporter;
			if (reporter == null) {
				reporter = getCurrentRenderer().getReporter(row, column);
			}
			if (title instanceof QChartTitle) {
				return reporter.getChartTitleShape();
			} else if (title instanceof QAxisTitle) {
				QAxisTitle axisTitle = (QAxisTitle) title;
				IChartType chartType = chartContext.getChartDefinition()
						.getChartType();
				for (AxisIdentifier axisId : chartType.getAxes()) {
					if (chartType.getAxisFormat(axisId).getAxisTitle() == axisTitle) {
						if (is3DChart) {
							Rectangle shape = reporter.getAxisTitleShape(axisId).getBounds();
							JTextField dummy = new JTextField(title.getTitleExpression().getSourceString());
							dummy.setBorder(null);
							dummy.setMargin(new Insets(0, 0, 0, 0));
							Dimension dim = dummy.getPreferredSize();
							System.out.println(shape);
							return new Rectangle((int) shape.getCenterX(), (int) shape.getCenterY(), dim.width, dim.height);
						} else {
							return reporter.getAxisTitleShape(axisId);
						}
					}
				}
			}
			return null;
		}

		public void startEditing() {
			this.isEditing = true;
			// For non-empty text, setText already fires the document listener, which writes the
			// same text back into the title.
			setText(title.getTitleExpression().getSourceString());
			updateEditorBounds();
		}

		private void updateTitle(String contents) {
			// Null or empty contents remove the title's expression.
			if (contents == null || contents.isEmpty()) {
				title.setTitleExpression(null);
			} else {
				title.setTitleExpression(QExpressionString.cFactory
						.create(contents));		
			}
		}

		public void cancelEditing() {
			stopEditing(true);
		}

		public void stopEditing() {
			stopEditing(false);
		}

		/*
		 * Editors implementing IEditor can have stop and cancel semantics.  In
		 * this case, we commit or roll back the transaction as appropriate.
		 */
		public void stopEditing(boolean cancel) {
			// Runs once per editing session. The modifier is removed first so the cell renders
			// normally again; cancel rolls the transaction back, discarding every keystroke
			// update, while commit writes the trimmed text, a lone space becoming empty. Removing
			// the editor from its parent also restores the glass pane.
			if (this.isEditing) {
				this.isEditing = false;
				getCurrentRenderer().uninstallRenderModifier(new RowColumn(row, column));
				if (cancel) {
					undoTransaction.rollback();
				} else {
					String newTitle = getText();
					updateTitle(newTitle.equals(cEmptyTitleString) ? "" : newTitle.trim());
					undoTransaction.commit();
				}
				getParent().remove(this);
			}
		}

		@Override
		public void addNotify() {
			super.addNotify();
			// The glass pane is installed only once the editor sits in a root pane.
			installGlassPane();
		}
		
		private JComponent temporaryGlassPane;
		private Component previousGlassPane;
		private JRootPane rootPane;

		private Cursor previousCursor;

		private boolean isPointerWithinEditor;
		
		/**
		 * While editing, a temporary glass pane receives all mouse events of the window. Events
		 * inside the editor are rebuilt with the editor as source and converted coordinates and
		 * processed by it directly; outside it, a press commits the edit and every event is
		 * consumed, so nothing beneath reacts.
		 */
		private void installGlassPane() {
			rootPane = getRootPane();
			previousGlassPane = rootPane.getGlassPane();
			temporaryGlassPane = new JComponent() {
				{
					enableEvents(MouseEvent.MOUSE_EVENT_MASK | MouseEvent.MOUSE_MOTION_EVENT_MASK);
				}

				@Override
				protected void processEvent(AWTEvent e) {
					if (e instanceof MouseEvent) {
						MouseEvent me = (MouseEvent) e;
						Rectangle editorBoundsInGlassPane = getBoundsRelativeTo(temporaryGlassPane); 
						// Mouse movement only switches the cursor: the editor's cursor when the
						// pointer enters, the previous one when it leaves.
						if (me.getID() == MouseEvent.MOUSE_MOVED) {
							if (editorBoundsInGlassPane.contains(me.getPoint()) && !isPointerWithinEditor) {
								previousCursor = temporaryGlassPane.getCursor();
								temporaryGlassPane.setCursor(TitleEditor.this.getCursor());
								isPointerWithinEditor = true;
							} else if (!editorBoundsInGlassPane.contains(me.getPoint()) && isPointerWithinEditor) {
								temporaryGlassPane.setCursor(previousCursor);
								isPointerWithinEditor = false;
							}
						} else {	
							if (editorBoundsInGlassPane.contains(me.getPoint())) {
								Point pointInEditor = SubxSwingUtilities.convertPoint(
										temporaryGlassPane, me.getPoint(), TitleEditor.this);
								TitleEditor.this.processEvent(new MouseEvent(TitleEditor.this, me
										.getID(), me.getWhen(), me.getModifiers(),
										pointInEditor.x, pointInEditor.y, me
												.getClickCount(), me.isPopupTrigger()));
							} else {
								if (me.getID() == MouseEvent.MOUSE_PRESSED)
									stopEditing();
								me.consume();
							}
						}
					} else {
						super.processEvent(e);
					}
				}

			};
			rootPane.setGlassPane(temporaryGlassPane);
			temporaryGlassPane.setVisible(true);
			// If the pointer already lies over the editor, its cursor is shown at once.
			Point pointer = MouseInfo.getPointerInfo().getLocation();
			SwingUtilities.convertPointFromScreen(pointer, temporaryGlassPane);
			if (getBoundsRelativeTo(temporaryGlassPane).contains(pointer)) {
				temporaryGlassPane.setCursor(getCursor());
				isPointerWithinEditor = true;
			}
		}
		
		private Rectangle getBoundsRelativeTo(Component c) {
			return SubxSwingUtilities.convertRectangle(TitleEditor.this.getParent(),
					TitleEditor.this.getBounds(), c);
		}

		private void removeGlassPane() {
			// The previous glass pane is restored when the editor leaves the hierarchy.
			rootPane.remove(temporaryGlassPane);
			rootPane.setGlassPane(previousGlassPane);
		}

		@Override
		public void removeNotify() {
			super.removeNotify();
			removeGlassPane();
		}

		/**
		 * @inheritDoc
		 */
		public QChartDefinition createModifiedChart(QChartDefinition original) {
			// The clone has the edited title set to a single space, so the cell draws no title
			// text under the field; for an axis title the axis is found by identity in the
			// original and the same axis is blanked in the clone. Other title kinds leave the
			// clone unchanged.
			QChartDefinition titleOmittingDefinition = original.clone();
			QExpressionString emptyExpressionString = QExpressionString.cFactory
					.create(" ");
			if (title instanceof QChartTitle) {
				titleOmittingDefinition.getTitle().setTitleExpression(
						emptyExpressionString);
			} else if (title instanceof QAxisTitle) {
				AxisIdentifier axisId = null;
				IChartType chartType = original.getChartType();
				for (AxisIdentifier id : chartType.getAxes()) {
					QAxisTitle t = chartType.getAxisFormat(id)
							.getAxisTitle();
					if (t == title) {
						axisId = id;
						break;
					}
				}
				if (axisId == null) {
					SoftException.raise(new RuntimeException(
							"axisId should not be null."));
				}
				titleOmittingDefinition.getChartType().getAxisFormat(axisId)
						.getAxisTitle().setTitleExpression(
								emptyExpressionString);
				return titleOmittingDefinition;
			}
			return titleOmittingDefinition;
		}

		/**
		 * @inheritDoc
		 */
		public void setUnmodifiedReporter(QChartReporter reporter) {
			// Called by _renderCell at each modified render of the cell.
			unmodifiedReporter = reporter;
		}

	}

}
