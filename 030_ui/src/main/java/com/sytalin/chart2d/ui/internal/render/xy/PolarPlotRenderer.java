/*
 * Builds and maintains a JFreeChart polar plot for a chart whose series data and formats come from
 * the chart context, and answers hit-testing, tooltip and axis-geometry queries from the rendering
 * info recorded when it was drawn. createChart sets up a plot that cannot be zoomed, with one
 * radial number axis and the custom polar item renderer. synchronizeAxes captures optional fixed
 * y-axis bounds, which the plot's overridden data range then reports instead of the dataset's
 * extent. synchronizeWithChartData swaps in a dataset copy bound to the new data source and pushes
 * per-series visibility, line and fill flags plus a fresh format provider into the renderer. The
 * inner reporter reads the entity collection and axis rendering info to map screen points to
 * series points and axis shapes.
 */
package com.sytalin.chart2d.ui.internal.render.xy;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.core.api.axis.IAxisFormat;
import com.sytalin.chart.core.api.axis.Q2DAxisFormat;
import com.sytalin.chart.core.api.axis.QNumberAxisFormat;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.api.series.QFilledSeriesFormat;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.core.api.series.QLinedSeriesFormat;
import com.sytalin.chart.render.api.AxisLabelShapeWrapper;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.IChartRenderer;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart.render.iapi.PointAndLineFormatProvider;
import com.sytalin.chart2d.ui.iapi.QChartDataset;
import com.sytalin.chart2d.ui.internal.AxisFactory;
import com.sytalin.chart2d.ui.internal.MappedEntityCollection;
import com.sytalin.chart2d.ui.internal.RendererUtilities;
import com.sytalin.chart2d.ui.internal.render.JFreeChartRenderer;
import com.sytalin.chart2d.ui.internal.render.JFreeChartReporter;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.FillPattern;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.XYItemEntity;
import com.sytalin.chart2d.ui.internal.AxisRenderingInfo;
import org.jfree.chart.plot.PolarPlot;
import org.jfree.data.Range;
import org.jfree.data.general.Dataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleInsets;

public class PolarPlotRenderer extends JFreeChartRenderer implements IChartRenderer.IRangeAxisBoundsProvider
{
	/**
	 * Fixed y-axis bounds taken from the data source; when non-null, the plot's getDataRange
	 * returns them. It is only assigned when the data source has axis bounds info, so otherwise
	 * the previously captured value stays in place.
	 */
	private IHasAxisBoundsInfo.AxisBounds axisBounds;

	@Override
	protected JFreeChart createChart()
	{
		// Zooming is disabled in both directions, and getDataRange reads axisBounds each time it
		// is called, so a later synchronizeAxes changes the range without rebuilding the plot.
		PolarPlot plot = new PolarPlot()
		{
			@Override
			public boolean isRangeZoomable()
			{
				return false;
			}

			@Override
			public boolean isDomainZoomable()
			{
				return false;
			}

			@Override
			public Range getDataRange(ValueAxis axis)
			{
				if (axisBounds != null)
					return new Range(axisBounds.lowerBound, axisBounds.upperBound);
				else
					return super.getDataRange(axis);
			}
		};
		// Here chart is still the field, since the local JFreeChart named chart is only declared
		// below. This first dataset is replaced in synchronizeWithChartData by a copy bound to a
		// data source.
		plot.setDataset(new SytalinXYDataset(chart));
		// The single radial axis shows its axis line, hides tick marks and uses zero insets around
		// tick labels.
		NumberAxis rangeAxis = AxisFactory.createNumberAxis();
		rangeAxis.setAxisLineVisible(true);
		rangeAxis.setTickMarksVisible(false);
		rangeAxis.setTickLabelInsets(new RectangleInsets(0, 0, 0, 0));
		plot.setAxis(rangeAxis);
		SytalinPolarItemRenderer renderer = new SytalinPolarItemRenderer();
		plot.setRenderer(renderer);
		// A null title and false as the last argument, so JFreeChart adds no title and no legend.
		JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
		return chart;
	}

	@Override
	protected String[] getSeriesPointLabelElements(QChartDataSource dataSource, int seriesIndex, int pointIndex)
	{
		// polar chart series do not currently have point labels.
		return null;
	}

	protected PolarPlot getPlot()
	{
		return (PolarPlot)localChart.getPlot();
	}

	@Override
	protected JFreeChartReporter createChartReporter()
	{
		return new PolarPlotReporter(localChart, chart);
	}

	@Override
	protected void synchronizeAxes(QChartDataSource data)
	{
		// Only the cYAxis bounds are read, and style is always synced for y axis index 0 because
		// the polar plot has just one value axis.
		if (data.getAxisBoundsInfo() != null)
			axisBounds = data.getAxisBoundsInfo().getAxisBounds(AxisIdentifier.cYAxis);
		synchronizeAxisStyle(getPlot().getAxis(), new AxisIdentifier(AxisIdentifier.Axis.yAxis, 0));
	}

	public IHasAxisBoundsInfo.AxisBounds getRangeAxisBounds(QChartDataSource data, AxisIdentifier axisID)
	{
		// Bounds come from a fresh dataset wrapping the given data, not from the plot's current
		// dataset, so this works before synchronizeWithChartData; axisID is not consulted.
		return RendererUtilities.getRangeBounds(new SytalinXYDataset(chart, data));
	}

	@Override
	protected Axis getAxis(AxisIdentifier ref)
	{
		// Only y-axis identifiers map to the radial axis, and any other identifier yields null.
		if (ref.getAxis() == AxisIdentifier.Axis.yAxis)
			return getPlot().getAxis();
		return null;
	}

	@Override
	protected void setAxis(AxisIdentifier ref, Axis axis)
	{
		// Requests for other axes, or axes that are not ValueAxis instances, are ignored.
		if (ref.getAxis() == AxisIdentifier.Axis.yAxis && axis instanceof ValueAxis)
			getPlot().setAxis((ValueAxis)axis);
	}

	@Override
	protected void synchronizeWithChartData(QChartDataSource dataSource)
	{
		PolarPlot plot = getPlot();
		// The current dataset must implement QChartDataset; its createCopyWith result is cast back
		// to XYDataset for the plot.
		plot.setDataset((XYDataset)((QChartDataset)plot.getDataset()).createCopyWith(dataSource));
		// Update the series styles
		int seriesCount = dataSource.getSeriesCount();
		SytalinPolarItemRenderer renderer = (SytalinPolarItemRenderer)plot.getRenderer();
		for (int i = 0; i < seriesCount; i++)
		{
			// Formats come from chart rather than dataSource, looked up by the same index, so
			// chart needs a format for every index below seriesCount.
			QGeneralSeriesFormat style = chart.getSeriesFormat(i).getInterface(QGeneralSeriesFormat.class);
			renderer.setSeriesVisible(i, style.isVisible());

			// A series whose format lacks the lined interface keeps its earlier connection flag,
			// which defaults to connected in the renderer.
			if (style.getInterface(QLinedSeriesFormat.class) != null)
			{
				QLinedSeriesFormat lineSource = style.getInterface(QLinedSeriesFormat.class);
				// cNoLine turns off the polygon outline only; any other pattern connects the
				// points. Symbols are drawn either way.
				if (lineSource.getLinePattern() == XLineStyle.LinePattern.cNoLine)
					renderer.setPointsConnected(i, false);
				else
					renderer.setPointsConnected(i, true);
			}

			if (style.getInterface(QFilledSeriesFormat.class) != null)
			{
				QFilledSeriesFormat fillSource = style.getInterface(QFilledSeriesFormat.class);
				// cNone turns off the translucent polygon fill; any other pattern fills it.
				if (fillSource.getFillPattern() == FillPattern.cNone)
					renderer.setSeriesFilled(i, false);
				else
					renderer.setSeriesFilled(i, true);
			}
		}
		// A new provider is installed on every sync so the current selection reaches the renderer.
		// drawSeries throws if it is drawn before this has run once.
		renderer.setFormatProvider(new PointAndLineFormatProvider(chart, null, getSelection()));
	}

	@Override
	protected void synchronizeWithChartDefinition()
	{
		super.synchronizeWithChartDefinition();
	}

	@Override
	protected void synchronizeAxis(Axis axis, AxisIdentifier ref, Q2DAxisFormat subxAxis)
	{
		super.synchronizeAxis(axis, ref, subxAxis);
		QNumberAxisFormat numberAxis = subxAxis.getInterface(QNumberAxisFormat.class);
		// The number axis format's primary-grid flag switches the radius gridlines. The y-axis
		// format is expected to provide QNumberAxisFormat here, because the result is used without
		// a null check.
		getPlot().setRadiusGridlinesVisible(numberAxis.isShowPrimaryGrid());
	}

	/**
	 * Answers location and axis queries using the plot's rendering info (info) and the chart
	 * context passed in (subxChart).
	 */
	private class PolarPlotReporter extends JFreeChartReporter
	{
		protected PolarPlotReporter(JFreeChart jChart, QChartContext subxChart)
		{
			super(jChart, subxChart);
		}

		@Override
		public int getSeriesIndex(Dataset dataset, Comparable<?> seriesKey)
		{
			// Series keys are compared by equals in index order, and the first match wins. -1
			// means no series has that key. The dataset must be an XYDataset.
			XYDataset xyDataset = (XYDataset)dataset;
			int count = xyDataset.getSeriesCount();
			for (int i = 0; i < count; i++)
			{
				if (xyDataset.getSeriesKey(i).equals(seriesKey))
					return i;
			}
			return -1;
		}

		@Override
		protected Axis getAxis(AxisIdentifier axis)
		{
			return PolarPlotRenderer.this.getAxis(axis);
		}

		protected PolarPlot getPlot()
		{
			return (PolarPlot)chart.getPlot();
		}

		@Override
		protected int getRangeAxisCount()
		{
			return 1;
		}

		@Override
		public SeriesPoint getSeriesPointAtLocation(Point2D point, boolean selectSeries)
		{
			// Entities are the ones drawSeries registered: symbol shapes, or 6x6 squares when a
			// series has no symbol.
			ChartEntity entity = info.getEntityCollection().getEntity(point.getX(), point.getY());
			if (entity instanceof XYItemEntity)
			{
				XYItemEntity xyie = (XYItemEntity)entity;
				return new SeriesPoint(xyie.getSeriesIndex(), xyie.getItem());
			}
			return null;
		}

		@Override
		public Point2D getSeriesPointLocation(int sn, int pn)
		{
			EntityCollection entityCollection = info.getEntityCollection();
			// A MappedEntityCollection supports direct lookup by series and point. Any other
			// collection is scanned linearly, and the first matching XYItemEntity is used.
			if (!(entityCollection instanceof MappedEntityCollection))
			{
				Iterator<?> iterator = entityCollection.iterator();
				while (iterator.hasNext())
				{
					ChartEntity ce = (ChartEntity)iterator.next();
					if (ce instanceof XYItemEntity)
					{
						XYItemEntity itemEntity = (XYItemEntity)ce;
						if (sn == itemEntity.getSeriesIndex() && pn == itemEntity.getItem())
						{
							// The location is the centre of the entity bounds, so the square
							// (97,47,6,6) around a point at (100,50) gives (100,50).
							Rectangle2D rect = itemEntity.getArea().getBounds2D();
							return new Point2D.Double(rect.getCenterX(), rect.getCenterY());
						}
					}
				}
				return null;
			}
			else
			{
				MappedEntityCollection mec = (MappedEntityCollection)entityCollection;
				ChartEntity ce = mec.getChartEntity(sn, pn);
				if (ce instanceof XYItemEntity)
				{
					XYItemEntity itemEntity = (XYItemEntity)ce;
					Rectangle2D rect = itemEntity.getArea().getBounds2D();
					return new Point2D.Double(rect.getCenterX(), rect.getCenterY());
				}
				return null;
			}
		}

		@Override
		public String getToolTipText(Point p)
		{
			String tip = null;
			ChartEntity entity = info.getEntityCollection().getEntity(p.getX(), p.getY());
			if (entity instanceof XYItemEntity)
			{
				XYItemEntity xyie = (XYItemEntity)entity;
				int i = xyie.getSeriesIndex();
				int j = xyie.getItem();
				Number xval = xyie.getDataset().getX(i, j);
				Number yval = xyie.getDataset().getY(i, j);
				INumberFormat numberFormat = null;
				ISeriesFormat genSeriesFormat = subxChart.getSeriesFormat(i);
				if (genSeriesFormat instanceof QGeneralSeriesFormat)
				{
					QGeneralSeriesFormat seriesFormat = (QGeneralSeriesFormat)genSeriesFormat;
					// Determine the appropriate number format based on the series that this point
					// belongs to
					int axisIndex = seriesFormat.getAxisIndex();
					// The number format comes from the y axis the series is assigned to and is
					// applied to both the angle (x) and the radius (y). If the series format is
					// not general, or the axis is not a number axis, Number.toString is used
					// instead.
					IAxisFormat axisFormat = subxChart.getChartType().getAxisFormat(AxisIdentifier.getYAxis(axisIndex));
					if (axisFormat instanceof QNumberAxisFormat)
						numberFormat = ((QNumberAxisFormat)axisFormat).getNumberFormat();
				}
				// A missing value shows as an empty string, so a null x with y 5 gives "(, 5)".
				String xstr = "";
				String ystr = "";
				if (xval != null)
					xstr = numberFormat != null ? numberFormat.format(xval.doubleValue()) : xval.toString();
				if (yval != null)
					ystr = numberFormat != null ? numberFormat.format(yval.doubleValue()) : yval.toString();

				tip = getHTMLPrefix() + "<b>(" + xstr + ", "  + ystr + ")</b>";
			}
			return tip;
		}

		@Override
		protected boolean isInverted()
		{
			return false;
		}

		/**
		 * The polar axis offers no draggable labels.
		 */
		public List<AxisIdentifier> getAxesWithDraggableLabels()
		{
			return Collections.emptyList();
		}

		public Rectangle getAxisBoundingRectangle(AxisIdentifier axis)
		{
			Axis theAxis = null;
			// Only the y axis has geometry. Anything else, or an axis without rendering info,
			// gives an empty rectangle at the origin.
			if (axis.getAxis() == AxisIdentifier.Axis.yAxis)
				theAxis = getPlot().getAxis();
			if (theAxis != null)
			{
				AxisRenderingInfo info = AxisRenderingInfo.find(this.info, theAxis);
				if (info != null)
				{
					// Growing by 3 on each side turns an area at (10,10) sized 100x20 into (7,7)
					// sized 106x26.
					Rectangle axisArea = info.getAxisArea().getBounds();
					axisArea.grow(3, 3);// Include some space for the end points
					return axisArea;
				}
			}
			return new Rectangle(0, 0, 0, 0);
		}

		public Shape getAxisTitleShape(AxisIdentifier axis)
		{
			Axis theAxis = null;
			if (axis.getAxis() == AxisIdentifier.Axis.yAxis)
				theAxis = getPlot().getAxis();
			if (theAxis != null)
			{
				AxisRenderingInfo info = AxisRenderingInfo.find(this.info, theAxis);
				if (info != null)
					return info.getLabelArea().getBounds();
			}
			return new Rectangle(0, 0, 0, 0);
		}

		@Override
		public java.util.List<AxisLabelShapeWrapper> getAxisTitleShapes()
		{
			java.util.List<AxisLabelShapeWrapper> shapes = CollectionUtilities.createArrayList();
			Axis theAxis = getPlot().getAxis();
			if (theAxis != null)
			{
				AxisRenderingInfo info = AxisRenderingInfo.find(this.info, theAxis);
				if (info != null)
				{
					// The single radial axis title is reported with index -1.
					AxisLabelShapeWrapper wrapper = new AxisLabelShapeWrapper(info.getLabelArea().getBounds(), -1, new AxisIdentifier(AxisIdentifier.Axis.yAxis));
					shapes.add(wrapper);
				}
			}
			return shapes;
		}

		/**
		 * No end points are reported for the polar axis.
		 */
		public List<Point> getAxisEndPoints(AxisIdentifier axis)
		{
			return Collections.emptyList();
		}

		public Shape getAxisLabelShape(AxisIdentifier axis, int categoryIndex)
		{
			return null;
		}

		public List<AxisLabelShapeWrapper> getAxisLabelShapes(AxisIdentifier axis)
		{
			// The radial axis has no category labels, so the list is always empty.
			return Collections.emptyList();
		}

		public List<Point> getAxisSelectionEndPoints(AxisIdentifier axis)
		{
			List<Point> ends = new ArrayList<Point>();
			Rectangle rect = getAxisBoundingRectangle(axis);
			// An empty rectangle gives no end points. The rectangle (7,7,106,26) gives (7,33) and
			// (113,33).
			if (rect.width > 0 || rect.height > 0)
			{
				// End points along the bottom edge of the axis area
				ends.add(new Point(rect.x, rect.y + rect.height));
				ends.add(new Point(rect.x + rect.width, rect.y + rect.height));
			}
			return ends;
		}

		@Override
		public Shape getAxisSelectionShape(AxisIdentifier axis)
		{
			// This is the same shape as the bounding rectangle, including the 3-pixel margin.
			return getAxisBoundingRectangle(axis);
		}

		public List<? extends Point2D> getAxisTitleSelectionPoints(AxisIdentifier axis)
		{
			Axis theAxis = null;
			if (axis.getAxis() == AxisIdentifier.Axis.yAxis)
				theAxis = getPlot().getAxis();
			AxisRenderingInfo axisInfo = null;
			if (theAxis != null)
				axisInfo = AxisRenderingInfo.find(this.info, theAxis);
			if (axisInfo != null)
				return GeometryUtilities.getVertices(axisInfo.getLabelArea().getBounds());

			return Collections.emptyList();
		}

	}
}
