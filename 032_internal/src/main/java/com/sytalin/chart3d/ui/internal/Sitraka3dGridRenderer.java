/*
 * Serves chart data to a JClass 3D chart as a grid model and keeps the chart's title, legend,
 * style and rotation in step with the chart definition. setDefinition builds the chart, its legend
 * handler and its style synchronizer. synchronizeWithChartData then refreshes the labels and the
 * grid arrays and registers this object as the elevation source of view 0. xSeries holds the point
 * indices and ySeries holds the values, one row per series offset. ySeries3d caches the row
 * indices and is rebuilt on demand after each data rebuild. changeChart copies rotation changes in
 * the displayed chart back into the chart type.
 */
package com.sytalin.chart3d.ui.internal;

import com.klg.jclass.chart3d.Chart3dDataView;
import com.klg.jclass.chart3d.Chart3dGridDataModel;
import com.klg.jclass.chart3d.HoleValueChart3dDataModel;
import com.klg.jclass.chart3d.JCActionTable;
import com.klg.jclass.chart3d.JCAxis;
import com.klg.jclass.chart3d.JCChart3d;
import com.klg.jclass.chart3d.JCChart3dArea;
import com.klg.jclass.chart3d.LabelledChart3dGridDataModel;
import com.klg.jclass.chart3d.event.Chart3dDataListener;
import com.klg.jclass.chart3d.event.Chart3dDataManager;
import com.klg.jclass.chart3d.event.Chart3dDataSupport;
import com.klg.jclass.chart3d.event.JCChart3dEvent;
import com.klg.jclass.chart3d.event.JCChart3dListener;
import com.klg.jclass.chart3d.j2d.JCChart3dJava2d;
import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.QChartTitle;
import com.sytalin.chart.core.api.TitlePosition;
import com.sytalin.chart.core.api.charttypes.I3dChartType;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart3d.core.iapi.Sitraka3DType;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * 3D Chart Grid Interface
 *
 */
public class Sitraka3dGridRenderer extends SitrakaChartRenderer implements Chart3dGridDataModel,
                                                                           LabelledChart3dGridDataModel,
                                                                           HoleValueChart3dDataModel,
                                                                           Chart3dDataManager,
                                                                           JCChart3dListener
{
	/**
	 * The chart type given to view 0 when the chart is constructed.
	 */
	private final int cDefaultChartType = 1;

	/**
	 * Holds the data listeners added and removed through the Chart3dDataManager methods below.
	 */
	protected Chart3dDataSupport chartDataSupport = new Chart3dDataSupport();
	/**
	 * Null until constructChartingPackageChart runs; synchronizeWithChartDefinition checks it
	 * before styling.
	 */
	Sitraka3dStyleSynchronizer styleSynchronizer;

	/**
	 * Null entries stand for empty labels; there are getNumSeries entries, one per grid row.
	 */
	protected String[] seriesLabels;
	protected String[] pointLabels;
	protected double[] ySeries3d;
	protected double[] xSeries;
	protected double[][] ySeries;

	/**
	 * Replaced each time the chart is constructed, together with the chart it belongs to.
	 */
	private Sitraka3dGridLegendHandler legendHandler;

	protected Sitraka3dChartReporter createChartReporter(QChartDataSource dataSource,
	                                                     Point offset)
	{
		return new Sitraka3dChartReporter(sitrakaChart, subxChart, dataSource, offset);
	}

	/**
	 * Needs legendHandler and styleSynchronizer, so setDefinition must have run first. For
	 * thumbnails the label arrays keep their previous values, which may be null.
	 */
	protected void synchronizeWithChartData(QChartDataSource data)
	{
		synchronizeTitle();

		if (!isThumbnail)
		{
			// we don't need to update labels for thumbnails
			updatePointLabels(data);
			updateSeriesLabels(data);
		}

		legendHandler.updateLegendLabels(data);

		// Both rebuilds clear ySeries3d, so getXGrid recomputes it from the new row count.
		rebuildXSeries(data);
		rebuildYSeries(data);

		// Registered only after the arrays are rebuilt, so the chart reads the new grid.
		sitrakaChart.getDataView(0).setElevationDataSource(this);
		styleSynchronizer.synchronizeWithData(data);
	}

	/**
	 * Every call constructs a new chart, and construction detaches the previous one from this
	 * listener.
	 */
	public void setDefinition(QChartContext definition)
	{
		super.setDefinition(definition);
		createChartingPackageChart();
	}

	/**
	 * Propagate the chart definition's style onto the chart.
	 */
	protected void synchronizeWithChartDefinition()
	{
		if (sitrakaChart != null)
		{
			// Batching groups the property changes below into one chart update.
			sitrakaChart.setBatched(true);
			if (styleSynchronizer != null)
			{
				synchronizeLegend();
				synchronizeTitle();
				I3dChartType chartType = subxChart.getChartType().getInterface(
						I3dChartType.class);

				// The cube background from the chart type replaces the white set at construction.
				sitrakaChart.getChart3dArea().getPlotCube().setBackground(chartType
						.getCubeBackgroundColor());
				// The chart itself is transparent, so only the plot cube shows a background.
				sitrakaChart.setBackground(ColorUtilities.cTransparent);
				styleSynchronizer.synchronizeWithChartStyle();
			}
			sitrakaChart.setBatched(false);
		}

		super.synchronizeWithChartDefinition();
	}

	public void createChartingPackageChart()
	{
		sitrakaChart = constructChartingPackageChart();
	}

	protected void updateSeriesLabels(QChartDataSource data)
	{
		int numSeries = getNumSeries(data);
		seriesLabels = new String[numSeries];

		for (int index = 0; index < numSeries; index++)
		{
			// Integer division maps grid rows to chart series: with 2 offsets per series, rows 4
			// and 5 both take the label of series 2.
			String label = data.getSeriesLabel(index / sitrakaSeriesPerChartSeries());

			if (label.length() == 0)
			{
				seriesLabels[index] = null;
			}
			else
			{
				seriesLabels[index] = label;
			}
		}
	}

	protected void updatePointLabels(QChartDataSource data)
	{
		int numPoints = data.getPointCount();
		pointLabels = new String[numPoints];

		for (int index = 0; index < numPoints; index++)
		{
			String label = data.getPointLabel(index);
			if (label.length() == 0)
			{
				pointLabels[index] = null;
			}
			else
			{
				pointLabels[index] = label;
			}
		}
	}

	protected int sitrakaSeriesPerChartSeries()
	{
		// The number of grid rows that each chart series supplies.
		return subxChart.getChartType().getOffsetsPerSeries();
	}

	public int getNumSeries(QChartDataSource data)
	{
		// For example, 3 series with 2 offsets each give 6, the same row count rebuildYSeries
		// allocates.
		return data.getSeriesCount() * sitrakaSeriesPerChartSeries();
	}

	protected void fireChartDataReloaded()
	{
	}

	protected Sitraka3dStyleSynchronizer createStyleSynchronizer()
	{
		return new Sitraka3dStyleSynchronizer(sitrakaChart, subxChart);
	}

	protected JCChart3d constructChartingPackageChart()
	{
		// Detaches the old chart, so it no longer calls changeChart on this renderer.
		if (sitrakaChart != null)
		{
			sitrakaChart.removeChart3dListener(this);
		}

		sitrakaChart = new JCChart3dJava2d()
		{
			// Reports the chart as showing whatever its place in the component tree.
			public boolean isShowing()
			{
				return true;
			}
		};

		sitrakaChart.addChart3dListener(this);
		legendHandler = new Sitraka3dGridLegendHandler(subxChart, sitrakaChart,
		                                                   sitrakaChart.getLegend());
		sitrakaChart.setWarningDialog(false);
		sitrakaChart.setAllowUserChanges(false);
		// The one handler serves as both the populator and the renderer of the legend.
		sitrakaChart.getLegend().setLegendPopulator(legendHandler);
		sitrakaChart.getLegend().setLegendRenderer(legendHandler);
		styleSynchronizer = createStyleSynchronizer();

		Chart3dDataView dataView = sitrakaChart.getDataView(0);
		JCChart3dArea chart3dArea = sitrakaChart.getChart3dArea();
		// Axes 1, 2 and 3 are taken as x, y and z.
		JCAxis xAxis = chart3dArea.getAxis(1);
		JCAxis yAxis = chart3dArea.getAxis(2);
		JCAxis zAxis = chart3dArea.getAxis(3);

		xAxis.setAnnotationMethod(2);
		yAxis.setAnnotationMethod(2);

		sitrakaChart.setBatched(true);

		// background color is drawn using the plot cube background color
		dataView.setChartType(cDefaultChartType);
		chart3dArea.getPlotCube().setBackground(new Color(0xff, 0xff, 0xff));

		// enable elevation shading
		dataView.getElevation().setShaded(true);

		// enable grid lines on all planes
		xAxis.getGridLines().setPlaneMask(7);
		yAxis.getGridLines().setPlaneMask(7);
		zAxis.getGridLines().setPlaneMask(7);

		// set the grid line colors
		xAxis.getGridLines().getLineStyle().setColor(new Color(94, 157, 159));
		yAxis.getGridLines().getLineStyle().setColor(new Color(94, 157, 159));
		zAxis.getGridLines().getLineStyle().setColor(new Color(94, 157, 159));

		// set the grid line width
		xAxis.getGridLines().getLineStyle().setWidth(2);
		yAxis.getGridLines().getLineStyle().setWidth(2);
		zAxis.getGridLines().getLineStyle().setWidth(2);

		sitrakaChart.setBatched(false);
		sitrakaChart.setOpaque(false);

		// Registers the customize and reset actions, the default mouse actions and the rotation
		// switch actions.
		JCActionTable at = sitrakaChart.getActionTable();
		at.addAction(JCActionTable.DEFAULT_KEY_CUSTOMIZE_ACTION, at.getDefaultCustomizeActionClass());
		at.addAllDefaultMouseActions();
		at.addAction(JCActionTable.DEFAULT_KEY_RESET_ACTION, at.getDefaultResetActionClass());
		at.addAction(JCActionTable.DEFAULT_KEY_SWITCH_ROTATE_ANY_ACTION, at.getDefaultSwitchRotateAnyActionClass());
		at.addAction(JCActionTable.DEFAULT_KEY_SWITCH_ROTATE_EYE_ACTION, at.getDefaultSwitchRotateEyeActionClass());
		at.addAction(JCActionTable.DEFAULT_KEY_SWITCH_ROTATE_X_ACTION, at.getDefaultSwitchRotateXActionClass());
		at.addAction(JCActionTable.DEFAULT_KEY_SWITCH_ROTATE_Y_ACTION, at.getDefaultSwitchRotateYActionClass());
		at.addAction(JCActionTable.DEFAULT_KEY_SWITCH_ROTATE_Z_ACTION, at.getDefaultSwitchRotateZActionClass());

		sitrakaChart.getChart3dArea().getViewport().setPreviewMethod(2);
		return sitrakaChart;
	}

	///
	/// 	3D Grid Interface
	///
	public int getNumX()
	{
		// The row count, equal to series count times offsets per series, not the point count.
		return ySeries.length;
	}

	public int getNumY()
	{
		// The point count, because xSeries holds one entry per point.
		return xSeries.length;
	}

	public double getHoleValue()
	{
		// Double.MIN_VALUE marks holes; getRangeAxisBounds skips values equal to it as well.
		return Double.MIN_VALUE;
	}

	public String[] getXLabels()
	{
		// May be null if only thumbnail synchronizations have run.
		return seriesLabels;
	}

	public String[] getYLabels()
	{
		return pointLabels;
	}

	public String getDataSourceName()
	{
		return "No Name 3d";
	}

	public void addChart3dDataListener(Chart3dDataListener l)
	{
		chartDataSupport.addChart3dDataListener(l);
	}

	public void removeChart3dDataListener(Chart3dDataListener l)
	{
		chartDataSupport.removeChart3dDataListener(l);
	}

	/**
	 * Assumes the chart type is a Sitraka3DType; any other type throws ClassCastException here.
	 */
	public void changeChart(JCChart3dEvent e)
	{
		// keep the chart type's rotation in sync with the rotation of the displayed chart
		Sitraka3DType type = (Sitraka3DType) subxChart.getChartType();

		type.setXRotation(sitrakaChart.getChart3dArea().getView3d().getXRotation());
		type.setYRotation(sitrakaChart.getChart3dArea().getView3d().getYRotation());
		type.setZRotation(sitrakaChart.getChart3dArea().getView3d().getZRotation());
	}

	/**
	 * @see com.sytalin.chart3d.ui.internal.SitrakaChartRenderer#synchronizeLegend()
	 */
	protected void synchronizeLegend()
	{
		super.synchronizeLegend();
	}

	/**
	 * @see com.sytalin.chart3d.ui.internal.SitrakaChartRenderer#synchronizeTitle()
	 */
	protected void synchronizeTitle()
	{
		// The title goes in the header when its position is Top and in the footer otherwise, and
		// the unused one is hidden; null or empty text hides both.
		QChartTitle title = subxChart.getChartDefinition().getTitle();

		String titleText = title.getText();

		JComponent header = sitrakaChart.getHeader();
		JComponent footer = sitrakaChart.getFooter();

		if (titleText == null || titleText.length() == 0)
		{
			header.setVisible(false);
			footer.setVisible(false);
		}
		else
		{
			JLabel titleComp;

			if (title.getTitlePosition() == TitlePosition.Top)
			{
				// The casts assume the chart's header and footer are JLabels.
				titleComp = (JLabel) header;
				footer.setVisible(false);
			}
			else
			{
				titleComp = (JLabel) footer;
				header.setVisible(false);
			}

			titleComp.setText(titleText);

			Font font = FontUtilities.getFont(title);
			Color foreground = title.getForegroundColor();

			titleComp.setFont(font);
			titleComp.setForeground(foreground);

			titleComp.setVisible(true);
		}
	}

	///
	/// 	LabelledChart3dDataModel
	///
	public double[] getYGrid()
	{
		return xSeries;
	}

	public double[] getXGrid()
	{
		// Built lazily from the row count: 4 rows give {0, 1, 2, 3}. It needs ySeries to be built
		// first.
		if (ySeries3d == null)
		{
        int len = ySeries.length;
			ySeries3d = new double[len];

			for (int ct = 0; ct < len; ct++)
			{
				ySeries3d[ct] = ct;
			}
		}

		return ySeries3d;
	}

	/*
	 * Height values of the grid: one row per series offset, one column per point.
	 */
	public double[][] getZValues()
	{
		return ySeries;
	}

	/**
	 * The y grid values are the point indices.
	 *
	 * @param data
	 */
	protected void rebuildXSeries(QChartDataSource data)
	{
    int numPoints = data.getPointCount();
		// Each point is placed at its own index: 3 points give {0, 1, 2}.
		xSeries = new double[numPoints];

		for (int series = 0; series < numPoints; series++)
		{
			xSeries[series] = series;
		}

		// is either rebuilt during getXGrid or invalidated
		ySeries3d = null;
	}

	/**
	 * Builds the height values, one row per series offset and one column per point.
	 *
	 * @param data DataChartSource
	 */
	protected void rebuildYSeries(QChartDataSource data)
	{
    int numPoints = data.getPointCount();
		int numSeries = data.getSeriesCount();
    int offsetsPerSeries = subxChart.getChartType().getOffsetsPerSeries();

		// Row equals series times offsets plus offset: with 2 offsets, series 1 at offset 1 lands
		// in row 3.
		double[][] newYSeries = new double[numSeries * offsetsPerSeries][numPoints];

		for (int series = 0; series < numSeries; series++)
		{
			for (int point = 0; point < numPoints; point++)
			{
				for (int offset = 0; offset < offsetsPerSeries; offset++)
				{
					newYSeries[series * offsetsPerSeries + offset][point] =
							data.getValueAt(series, offset, point);
				}
			}
		}

		// The new array replaces the old one only once it is completely filled.
		ySeries = newYSeries;

		// is either rebuilt during getXGrid() or invalidated
		ySeries3d = null;
	}

	///
	/// 		Chart3dPaintManager
	///
	public void paintChart(JCChart3d chart)
	{
	}

	/**
	 * Scans offset 0 of every series and point, skipping hole values. If no value is found the
	 * bounds become 0 to 1. A single value of 5 gives min and max both 5.
	 */
	public IHasAxisBoundsInfo.AxisBounds getRangeAxisBounds(QChartDataSource data, AxisIdentifier axisId)
	{
		if (axisId.getAxis() == AxisIdentifier.Axis.zAxis)
		{
      double min = Double.POSITIVE_INFINITY;
      double max = Double.NEGATIVE_INFINITY;

			for (int series = 0; series < data.getSeriesCount(); series++)
			{
				for (int point = 0; point < data.getPointCount(); point++)
				{
					double value = data.getValueAt(series, 0, point);

					if (value != Double.MIN_VALUE)
					{
						if (value < min) min = value;
						if (value > max) max = value;
					}
				}
			}

			if (min == Double.POSITIVE_INFINITY)
			{
				min = 0;
			}

			// Max can only still be negative infinity when no value was found, and then min has
			// already been set to 0.
			if (max == Double.NEGATIVE_INFINITY)
			{
				max = min + 1;
			}

			return new IHasAxisBoundsInfo.AxisBounds(min, max);
		}
		else
		{
			// Only the z axis is supported; any other axis throws.
			throw new IllegalArgumentException("Unknown Axis: " + axisId);
		}
	}
}
