/*
 * Hosts a ChartGridComponent as the Swing view of a chart grid canvas object and keeps the two in
 * step. createComponent builds the component, setModel pushes the model's background and page-axis
 * visibility into it, and addNotify wires it to the chart grid and registers listeners on the
 * projection, the component's parent container and the canvas selection; removeNotify undoes each
 * registration. Parent move, resize, show and hide events refresh the UIs of the model's line end
 * points, and category changes in the projection trigger a deferred border update. getAnchorPoint
 * turns a canvas point into a chart line end point by hit-testing series points and axis labels in
 * the grid cell under it. prepareToPrint and donePrinting must be called as a pair, because the
 * second restores a flag saved by the first.
 */
package com.sytalin.chartgrid.ui.internal.canvas;

import com.sytalin.canvas.ui.iapi.AbstractMatrixCanvasObjectUI;
import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasLegendLayout;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.render.api.AxisLabelShapeWrapper;
import com.sytalin.chart.render.api.QChartReporter;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.api.QChartGridAxis;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.core.iapi.canvas.QChartLineEndPoint;
import com.sytalin.chartgrid.core.iapi.canvas.QInternalChartGridCanvasObject;
import com.sytalin.chartgrid.core.iapi.canvas.QInternalChartLegendCanvasObject;
import com.sytalin.chartgrid.ui.internal.ChartGridComponent;
import com.sytalin.chartgrid.ui.internal.ChartGridSelection;
import com.sytalin.chartgrid.ui.internal.Images;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QPartialProjection;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.iapi.view.spreadsheet.QMultipleMatrixCategorySlicer;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QInternalNodeCoordinate;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.iapi.grid.QMatrixGridContainer;
import com.sytalin.ui.iapi.grid.QMatrixGridUISelection;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.canvas.core.iapi.AbstractComponentLinePoint;
import com.dornelix.canvas.ui.iapi.IComponentLinePointUI;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.api.selection.IHasSelection;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.api.selection.ISelectionManager;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.Container;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class ChartGridCanvasObjectUI extends AbstractMatrixCanvasObjectUI<QPartialProjection>
{
	/**
	 * Created in createComponent; setModel, addNotify and the listeners use it without a null
	 * check, so they rely on createComponent having run first.
	 */
	ChartGridComponent chartGridComponent;
	/**
	 * Registered on the component's parent in addNotify and removed in removeNotify. Hide and show
	 * also resynchronise bounds before refreshing the line end points.
	 */
	ComponentAdapter componentListener = new ComponentAdapter()
	{
		@Override
		public void componentMoved(ComponentEvent e)
		{
			updateLines();
		}

		@Override
		public void componentResized(ComponentEvent e)
		{
			updateLines();
		}

		@Override
		public void componentHidden(ComponentEvent e)
		{
			synchronizeBoundsWithComponent();
			updateLines();
		}

		@Override
		public void componentShown(ComponentEvent e)
		{
			synchronizeBoundsWithComponent();
			updateLines();
		}
	};
	/**
	 * Reacts only when the DISPLAYABILITY_CHANGED bit is set, and ignores other hierarchy changes
	 * such as reparenting.
	 */
	private HierarchyListener hListener = new HierarchyListener()
	{

		@Override
		public void hierarchyChanged(HierarchyEvent e)
		{
			if((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0)
			{
				synchronizeBoundsWithComponent();
				updateLines();
			}
		}
	};

	/**
	 * Asks the UI of each line end point of the model to update, so attached lines follow the
	 * chart after it moves or changes size. It does nothing without a model and skips end points
	 * that have no UI.
	 */
	private void updateLines()
	{
		if(getModel() != null)
		{
			for(XLinePoint linePoint : getModel().getLineEndPoints())
			{
				IComponentLinePointUI ui = getLinePointUI((AbstractComponentLinePoint)linePoint);
				if(ui != null)
					ui.update();
			}
		}
	}

	/**
	 * Forwards canvas selection changes to the component, but only when the new selection is a
	 * matrix grid selection that refers to this chart's matrix grid. The flag is cleared in
	 * finally, so an exception cannot leave selection changes suppressed.
	 */
	private IHasSelection.Listener canvasSelectionListener = new IHasSelection.ListenerAdapter()
	{
		@Override
		public void selectionDidChange(IHasSelection source, ISelection selection)
		{
			suppressSelectionChanges = true;
			try
			{
				if(selection instanceof QMatrixGridUISelection
						&& ((QMatrixGridUISelection)selection).referencesSpreadsheetComponent(chartGridComponent.getMatrixGrid()))
					chartGridComponent.didGainCurrent(ChartGridCanvasObjectUI.this);
			}
			finally
			{
				suppressSelectionChanges = false;
			}

		}

		@Override
		public void selectionWillChange(IHasSelection source, ISelection selection)
		{
			suppressSelectionChanges = true;
			try
			{
				if(selection instanceof QMatrixGridUISelection
						&& ((QMatrixGridUISelection)selection).referencesSpreadsheetComponent(chartGridComponent.getMatrixGrid()))
					chartGridComponent.willLoseCurrent(ChartGridCanvasObjectUI.this);
			}
			finally
			{
				suppressSelectionChanges = false;
			}
		}
	};

	private QProjection.Listener projectionListener = new QProjection.ListenerAdapter()
	{
		public void categoryDidAdd(QProjection sender, QCategory category)
		{
			categoriesChanged();
		}

		public void categoryDidMove(QProjection sender, QCategory category, QCategoryAxis fromAxis, QCategoryAxis toAxis,
				int dropIndex)
		{
			categoriesChanged();
		}

		public void categoryDidRemove(QProjection sender, QCategory category)
		{
			categoriesChanged();
		}

		// The border update is posted as a deferred change and does not run inside the projection
		// callback, because a category add, move or remove can change whether the grid is a
		// single-cell chart.
		private void categoriesChanged()
		{
			new InsignificantAfterChange()
			{
				public void after()
				{
					updateBorders();
				}
			}.post();
		}
	};

	/**
	 * Holds the projection's draw-default-lines setting as it was before printing, so donePrinting
	 * can put it back.
	 */
	private transient boolean prePrintDrawDefaultLines;

	/**
	 * Background painting is turned off on the component.
	 */
	protected JComponent createComponent()
	{
		this.chartGridComponent = new ChartGridComponent(true);
		chartGridComponent.setContextParent(this);
		chartGridComponent.setPaintBackground(false);
		return chartGridComponent;
	}

	@Override
	@SuppressWarnings("unchecked")
	public QInternalChartGridCanvasObject getModel()
	{
		return (QInternalChartGridCanvasObject)super.getModel();
	}

	/**
	 * The page axis is forced invisible when its category slicer is a multiple-matrix slicer;
	 * otherwise the flag is set to false.
	 */
	@Override
	public void setModel(XCanvasObject object)
	{
		super.setModel(object);
		if(getModel() != null)
		{
			SubxPaint backgroundPaint = getModel().getBackgroundColor();
			chartGridComponent.setBackground(PaintUtilities.getColorFromPaint(backgroundPaint));
			chartGridComponent
					.forcePageAxisInvisible(getModel().getProjection().getPageAxis().getCategorySlicer() instanceof QMultipleMatrixCategorySlicer);
		}
	}

	public QMatrixGridContainer<QPartialProjection> getMatrixGridContainer()
	{
		return chartGridComponent;
	}

	public QInternalChartGrid getChartGrid()
	{
		return getModel().getChartGrid();
	}

	/**
	 * The component is wired to the chart grid before super.addNotify. Its parent is used without
	 * a null check, so it must already be attached. The legend-adjust flag is cleared before
	 * adjustSize runs, so the resize happens only once per request.
	 */
	@Override
	public void addNotify()
	{
		chartGridComponent.wire(getModel().getChartGrid());
		super.addNotify();
		getChartGrid().getProjection().addListener(projectionListener);
		chartGridComponent.addListener(selectionListener);
		chartGridComponent.getComponent().getParent().addComponentListener(componentListener);
		chartGridComponent.getComponent().getParent().addHierarchyListener(hListener);
		chartGridComponent.setSelectionManager(getCanvasUI());
		getCanvasUI().addListener(canvasSelectionListener);
		updateBorders();

		if(getModel().get(QInternalChartGridCanvasObject.cAdjustBoundsForLegend) == Boolean.TRUE)
		{
			getModel().set(QInternalChartGridCanvasObject.cAdjustBoundsForLegend, null);
			adjustSize();
		}
	}

	/**
	 * Splits the chart object's area with its legend: a vertical legend takes a strip on the right
	 * and a horizontal one takes a strip at the bottom, and it is centred along the other side.
	 * For example, with a vertical layout, a 400x300 chart and a preferred legend size of 100x450,
	 * factor = ceil(450/300) = 2. The legend then becomes 300 high and 200 plus the scroll bar
	 * width wide, the chart narrows by that width, and the legend's x is set to where the chart
	 * now ends. Nothing happens when the legend has no parent.
	 */
	private void adjustSize()
	{
		QInternalChartLegendCanvasObject legendObject = getModel().getLegendObject();
		if(legendObject.getParent() != null)
		{
			ChartLegendCanvasObjectUI legendUI = (ChartLegendCanvasObjectUI)getCanvasUI().getObjectUI(legendObject, true);

			int legendWidth = legendUI.getLegend().getComponent().getPreferredSize().width;
			int legendHeight = legendUI.getLegend().getComponent().getPreferredSize().height;
			int chartWidth = (int)getModel().getObjectWidth();
			int chartHeight = (int)getModel().getObjectHeight();
			int x = getModel().getLocation().x();
			int y = getModel().getLocation().y();

			if(legendObject.getLegend().getLegendLayout() == IHasLegendLayout.LegendLayout.cLegendVerticalLayout)
			{
				// The chartHeight > 0 check keeps the division away from zero. Widening by the
				// ratio of overflow leaves room for the content that no longer fits vertically.
				if(chartHeight > 0 && legendHeight > chartHeight) // scroll bar
				{
					int factor = (int)Math.ceil((double)legendHeight / chartHeight);
					legendHeight = chartHeight;
					legendWidth *= factor;
					legendWidth += new JScrollPane().getVerticalScrollBar().getPreferredSize().width;
				}
				chartWidth -= legendWidth;
				x += chartWidth;
				y += Math.max(0, (chartHeight - legendHeight) / 2);

			}
			else if(legendObject.getLegend().getLegendLayout() == IHasLegendLayout.LegendLayout.cLegendHorizontalLayout)
			{
				if(chartWidth > 0 && legendWidth > chartWidth)
				{
					int factor = (int)Math.ceil((double)legendWidth / chartWidth);
					legendWidth = chartWidth;
					legendHeight *= factor;
					legendHeight += new JScrollPane().getHorizontalScrollBar().getPreferredSize().height;
				}
				chartHeight -= legendHeight;
				x += Math.max(0, (chartWidth - legendWidth) / 2);
				y += chartHeight;
			}

			// The chart keeps its size when it is not resizable, but the legend is still resized
			// and moved.
			if(getModel().isResizable())
				getModel().setObjectSize(new SubxDimension(chartWidth, chartHeight));
			legendObject.setObjectSize(new SubxDimension(legendWidth, legendHeight));
			legendObject.setLocation(new SubxPoint(x, y));
			legendUI.getLegend().revalidateAndRepaint();
		}
	}

	/**
	 * The parent is null-checked here because the component may already be detached. The selection
	 * manager is replaced with a standalone one, and unwiring is done on the event dispatch
	 * thread.
	 */
	@Override
	public void removeNotify()
	{
		Container parent = chartGridComponent.getComponent().getParent();
		if(parent != null)
		{
			parent.removeComponentListener(componentListener);
			parent.removeHierarchyListener(hListener);
		}
		chartGridComponent.removeListener(selectionListener);
		chartGridComponent.setSelectionManager(new ISelectionManager.SimpleSelectionManager());
		getChartGrid().getProjection().removeListener(projectionListener);
		UIUtilities.invokeInEventDispatchThread(new Runnable()
		{
			@Override
			public void run()
			{
				chartGridComponent.unwire();
			}
		});
		getCanvasUI().removeListener(canvasSelectionListener);
		super.removeNotify();
	}

	/**
	 * All four borders are shown only for multi-cell grids; a single-cell chart gets none.
	 */
	protected void updateBorders()
	{
		boolean needsBorders = !getChartGrid().isSingleCellChart();
		chartGridComponent.getMatrixGrid().setShowBorder(Direction.cDown, needsBorders);
		chartGridComponent.getMatrixGrid().setShowBorder(Direction.cRight, needsBorders);
		chartGridComponent.getMatrixGrid().setShowBorder(Direction.cUp, needsBorders);
		chartGridComponent.getMatrixGrid().setShowBorder(Direction.cLeft, needsBorders);
	}

	/**
	 * Pushes the component's selection to the canvas only while the component is the current
	 * context.
	 */
	public void childContextChanged(IActionContextChild child)
	{
		if(isCurrentContext(chartGridComponent))
			getCanvasUI().setCurrentSelection(chartGridComponent.getSelection());
	}

	/**
	 * Reports a child as current when the canvas is current and its selection is a chart grid
	 * selection owned by that child; otherwise the decision is left to the superclass.
	 */
	@Override
	public boolean isCurrentContext(IActionContextChild child)
	{
		ISelection selection = getCanvasUI().getSelection();
		if(getCanvasUI().isCurrentContext() && selection instanceof ChartGridSelection
				&& ((ChartGridSelection)selection).getComponent() == child)
			return true;
		return super.isCurrentContext(child);
	}

	@Override
	public Set<Class<?>> getAllInterfaces()
	{
		Set<Class<?>> set = super.getAllInterfaces();
		set.addAll(chartGridComponent.getAllInterfaces());
		return set;
	}

	/**
	 * The component's interfaces take precedence, and the superclass is asked only when the
	 * component returns null.
	 */
	@Override
	public <T> T getInterface(Class<T> clazz)
	{
		T iface = chartGridComponent.getInterface(clazz);
		if(iface == null)
			iface = super.getInterface(clazz);
		return iface;
	}

	public boolean addListener(IListener listener)
	{
		return chartGridComponent.addListener(listener);
	}

	public boolean removeListener(IListener listener)
	{
		return chartGridComponent.removeListener(listener);
	}

	public void didGainCurrent(IActionContextParent parent)
	{
		chartGridComponent.didGainCurrent(this);
	}

	public void willLoseCurrent(IActionContextParent parent)
	{
		chartGridComponent.willLoseCurrent(this);
	}

	public QMatrixGridComponent<QPartialProjection> getMatrixGridComponent()
	{
		return chartGridComponent.getMatrixGrid();
	}

	public Icon getDragIcon()
	{
		return Images.instance().getIcon("chartgrid.png");
	}

	/**
	 * Tries the superclass anchor first. Chart hit-testing runs only when the chart type's offsets
	 * per series fit within the series axis leaf count. The point is converted to body
	 * coordinates, mapped to a cell, and that cell's reporter is asked for a series point. It
	 * returns null when the cell has no reporter.
	 */
	@Override
	public XLinePoint getAnchorPoint(SubxPoint pt, XLine line)
	{
		XLinePoint point = super.getAnchorPoint(pt, line);
		if(point != null)
			return point;

		QChartGrid chartGrid = getChartGrid();
		int seriesIndex = -1;
		int pointIndex = -1;
		QChartDefinition chart = chartGrid.getChartDefinition();
		QChartLineEndPoint lineEndPoint = null;
		if(chart.getChartType().getOffsetsPerSeries() <= chartGrid.getSeriesAxis().getLeafItemCount())
		{
			JComponent body = chartGridComponent.getMatrixGrid().getBody().getComponent();
			Point p = SubxSwingUtilities.convertPoint(chartGridComponent, pt.toPoint(), body);
			if(body.contains(p))
			{
				RowColumn rc = chartGrid.getProjection().getCellAt(p);
				if(rc != null)
				{
					QChartReporter info = chartGridComponent.getLocationInfo(rc.row, rc.column);
					if(info == null)
						return null;
					SeriesPoint seriesPointAtLocation = info.getSeriesPointAtLocation(p);
					if(seriesPointAtLocation == null)
					{
						// No series point was hit, so axis labels are tested instead. A point-axis
						// label sets only pointIndex and any other label sets only seriesIndex,
						// leaving the other index at -1. If several labels contain the point, the
						// last one wins.
						for(AxisIdentifier axisId : info.getAxes())
						{
							List<AxisLabelShapeWrapper> labelShapeIterator = info.getAxisLabelShapes(axisId);
							if(labelShapeIterator != null)
							{
								for(AxisLabelShapeWrapper wrapper : labelShapeIterator)
								{
									if(wrapper.getShape().contains(p))
									{
										if(info.isPointAxis(axisId))
										{
											pointIndex = chart.getPointMap().mapChartIndexToDataOffset(wrapper.getLabelIndex());
										}
										else
										{
											seriesIndex = chart.getSeriesMap().mapChartIndexToDataOffset(wrapper.getLabelIndex());
										}
										lineEndPoint = QChartLineEndPoint.cFactory.create(rc.row, rc.column, seriesIndex, pointIndex, true);
									}
								}
							}
						}
					}
					else
					{
						seriesIndex = seriesPointAtLocation.getSeries();
						pointIndex = seriesPointAtLocation.getPoint();
						// Both indices must be valid. They are mapped from chart order to data
						// offsets before the node coordinate is built.
						if(seriesIndex != -1 && pointIndex != -1)
						{
							seriesIndex = chart.getSeriesMap().mapChartIndexToDataOffset(seriesIndex);
							pointIndex = chart.getPointMap().mapChartIndexToDataOffset(pointIndex);
							QInternalNodeCoordinate nodeCoordinate = getNodeCoordinate(rc.row,rc.column,pointIndex,seriesIndex);
							lineEndPoint = QChartLineEndPoint.cFactory.create(nodeCoordinate);
						}
					}
				}
			}
		}
		if(lineEndPoint != null)
		{
			lineEndPoint.setObject(getModel());
			return lineEndPoint;
		}
		return null;
	}


	/**
	 * Builds a coordinate with the matrix's arity, lets the row, column, series and point axes
	 * each fill their dimensions from the given offsets, and then collects the item at each
	 * non-negative dimension value in dimension order. Dimensions with negative values contribute
	 * no node.
	 */
	public QInternalNodeCoordinate getNodeCoordinate(int row, int column, int pointIndex, int seriesIndex)
	{
		QInternalChartGrid grid = getChartGrid();
		XCoordinate.Mutable coord = XCoordinate.Mutable.cFactory.createMutable(getChartGrid().getMatrix().getArity());
		grid.getRowAxis().fillCoordinateForOffset(coord, row);
		grid.getColumnAxis().fillCoordinateForOffset(coord, column);
		grid.getSeriesAxis().fillCoordinateForOffset(coord, seriesIndex);
		grid.getPointAxis().fillCoordinateForOffset(coord, pointIndex);
		List<QInternalNode> nodes = new ArrayList<QInternalNode>();
		for(int dim = 0; dim < coord.getArity(); dim++)
		{
			int value = coord.getDimensionValue(dim);
			if(value >= 0)
			{
				QInternalCategory category = grid.getMatrix().getCategoryAt(dim);
				nodes.add(category.getItemAt(value));
			}
		}
		return grid.getMatrix().getNodeCoordinate(nodes);
	}

	/**
	 * True only when both a model and a parent exist.
	 */
	public boolean safeToUseEndPoints()
	{
		if(getModel() != null && getParent() != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * The reporter gives the point in body coordinates. It is rounded to whole pixels and
	 * converted into the component's coordinates. Returns null when there is no reporter or no
	 * such point.
	 */
	public Point2D getSeriesPointLocation(int row, int column, int seriesIndex, int pointIndex)
	{
		QChartReporter info = chartGridComponent.getLocationInfo(row, column);
		if(info != null)
		{
			Point2D pt = info.getSeriesPointLocation(seriesIndex, pointIndex);
			if(pt != null)
			{
				Point point = new Point((int)Math.round(pt.getX()), (int)Math.round(pt.getY()));
				return SubxSwingUtilities.convertPoint(chartGridComponent.getMatrixGrid().getBody().getComponent(), point,
						chartGridComponent);
			}
		}
		return null;
	}

	/**
	 * p is the body origin in component coordinates and is used to shift the reporter's label
	 * shape into component space. Only the point and series axes are handled; any other axis, or a
	 * missing reporter, yields null.
	 */
	public Shape getAxisLabelShape(QChartGridAxis axis, int row, int column, int index)
	{
		Point p = SubxSwingUtilities.convertPoint(chartGridComponent.getMatrixGrid().getBody().getComponent(), new Point(0,
				0), chartGridComponent);
		QChartReporter info = chartGridComponent.getLocationInfo(row, column);
		if(info != null)
		{
			AxisIdentifier axisId = null;
			if(axis == getChartGrid().getPointAxis())
				axisId = info.getPointAxis();
			else if(axis == getChartGrid().getSeriesAxis())
				axisId = info.getSeriesAxis();
			if(axisId != null)
			{
				Shape axisLabelShape = info.getAxisLabelShape(axisId, index);
				if(axisLabelShape != null)
					axisLabelShape = GeometryUtilities.translateShape(axisLabelShape, p.x, p.y);
				return axisLabelShape;
			}
		}
		return null;
	}

	public ChartGridComponent getChartGridComponent()
	{
		return chartGridComponent;
	}

	/**
	 * The current setting is saved before a single-cell chart disables default lines for printing.
	 * donePrinting restores the saved value in every case.
	 */
	@Override
	public void prepareToPrint()
	{
		super.prepareToPrint();
		QInternalChartGrid chartGrid = getModel().getChartGrid();
		prePrintDrawDefaultLines = chartGrid.getProjection().isDrawDefaultLines();
		if(chartGrid.isSingleCellChart())
		{
			chartGrid.getProjection().setDrawDefaultLines(false);
		}
	}

	@Override
	public void donePrinting()
	{
		getModel().getChartGrid().getProjection().setDrawDefaultLines(prePrintDrawDefaultLines);
		super.donePrinting();
	}
}
