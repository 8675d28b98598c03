/*
 * Adapts a QChartDataSource into the chart3d library's point data model and renders it as a 3D
 * point chart. setDefinition builds a fresh JCChart3dJava2d with fixed axes, grid and mouse
 * actions, along with its style synchronizer. synchronizeWithChartData then refreshes the title,
 * copies series labels, copies every x/y/z triple into the points array, registers this object as
 * the view's elevation source and applies per-series styles, in that order. The same object also
 * listens for chart changes to store view rotation, and computes axis bounds straight from the
 * data source.
 */
package com.sytalin.chart3d.ui.internal;

import com.klg.jclass.chart3d.Chart3dDataView;
import com.klg.jclass.chart3d.Chart3dPointDataModel;
import com.klg.jclass.chart3d.HoleValueChart3dDataModel;
import com.klg.jclass.chart3d.JCActionTable;
import com.klg.jclass.chart3d.JCAxis;
import com.klg.jclass.chart3d.JCChart3d;
import com.klg.jclass.chart3d.JCChart3dArea;
import com.klg.jclass.chart3d.JCData3dPointIndex;
import com.klg.jclass.chart3d.LabelledChart3dPointDataModel;
import com.klg.jclass.chart3d.event.Chart3dDataListener;
import com.klg.jclass.chart3d.event.Chart3dDataManager;
import com.klg.jclass.chart3d.event.Chart3dDataSupport;
import com.klg.jclass.chart3d.event.Chart3dPointDataEvent;
import com.klg.jclass.chart3d.event.JCChart3dEvent;
import com.klg.jclass.chart3d.event.JCChart3dListener;
import com.klg.jclass.chart3d.j2d.JCChart3dJava2d;
import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.QChartTitle;
import com.sytalin.chart.core.api.TitlePosition;
import com.sytalin.chart.core.api.charttypes.I3dChartType;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.IChartRenderer;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart3d.core.iapi.Sitraka3DType;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.vecmath.Point3d;

public class Sitraka3dPointRenderer extends SitrakaChartRenderer implements IChartRenderer.IDomainAxisBoundsProvider, Chart3dPointDataModel, LabelledChart3dPointDataModel, Chart3dDataManager, HoleValueChart3dDataModel, JCChart3dListener
{
	/**
	 * Value-dimension indices passed to getValueAt to read a point's x, y and z coordinates;
	 * updateAllDataValues and getRangeAxisBounds both use them.
	 */
	public static final int xOffset = 0;
	public static final int yOffset = 1;
	public static final int zOffset = 2;

	/**
	 * Indexed as points[series][point]; replaced as a whole on each data sync and handed out by
	 * getPoints without copying.
	 */
	Point3d [][] points;
	/**
	 * Its length is the series count reported by getNumSeries, so updateAllDataValues sizes the
	 * points array from it.
	 */
	String []    seriesLabels;

	Sitraka3dStyleSynchronizer styleSynchronizer;

	/**
	 * Holds the data listeners added through the Chart3dDataManager methods; fireChartDataEvent
	 * sends events through it.
	 */
	private final Chart3dDataSupport chartDataSupport = new Chart3dDataSupport();


	/**
	 * Every new definition discards the previous chart and builds a new one after the base class
	 * has handled the definition.
	 */
	@Override
	public void setDefinition(QChartContext definition)
	{
		super.setDefinition(definition);
		createChartingPackageChart();
	}


	@Override
	protected Sitraka3dChartReporter createChartReporter(QChartDataSource dataSource, Point offset)
	{
		return new Sitraka3dScatterChartReporter(sitrakaChart, subxChart, dataSource, offset);
	}


	@Override
	protected void synchronizeWithChartDefinition()
	{
		// Chart style is applied before the base class synchronizes the rest of the definition.
		synchronizeWithChartStyle();
		super.synchronizeWithChartDefinition();
	}

	@Override
	protected void synchronizeWithChartData(QChartDataSource data)
	{
		synchronizeTitle();
		// Labels must be rebuilt before values, because updateAllDataValues takes its series count
		// from seriesLabels.
		rebuildSeriesLabels(data);
		updateAllDataValues(data);
		// Points are filled before this object is set as the elevation source, so the view reads
		// the new arrays; styles come last because the synchronizer reads series from that view's
		// elevation data.
		sitrakaChart.getDataView(0).setElevationDataSource(this);
		styleSynchronizer.synchronizeWithData(data);
	}

	public int getNumSeries()
	{
		// Before the first data sync, seriesLabels is null and the count is 0.
		return seriesLabels != null ? seriesLabels.length : 0;
	}


	public void createChartingPackageChart()
	{
		// Detaches from the old chart so its rotation changes no longer reach changeChart.
		if( sitrakaChart != null )
			sitrakaChart.removeChart3dListener(this);

		// The chart always reports itself as showing, so library code that checks isShowing treats
		// it as displayed even when it is not in a visible component tree.
		sitrakaChart = new JCChart3dJava2d() {
			@Override
			public boolean isShowing()
			{
				return true;
			}
		};
		sitrakaChart.setWarningDialog( false );
		sitrakaChart.setAllowUserChanges( false );
		sitrakaChart.addChart3dListener( this );
		styleSynchronizer = new Sitraka3dPointStyleSynchronizer(sitrakaChart, subxChart);

		Chart3dDataView dataView = sitrakaChart.getDataView(0);
		JCChart3dArea chart3dArea = sitrakaChart.getChart3dArea();
		JCAxis xAxis = chart3dArea.getAxis(1);
		JCAxis yAxis = chart3dArea.getAxis(2);
		JCAxis zAxis = chart3dArea.getAxis(3);
		xAxis.setAnnotationMethod(1);
		yAxis.setAnnotationMethod(1);
		zAxis.setAnnotationMethod(1);
		xAxis.setTitle("X");
		yAxis.setTitle("Y");
		zAxis.setTitle("Z");
		// Batching groups the setup changes below until it is turned off again after the grid
		// styling.
		sitrakaChart.setBatched(true);
		dataView.setChartType(2);
		chart3dArea.getPlotCube().setBackground(new Color(255, 255, 255));
		dataView.getElevation().setShaded(true);
		xAxis.getGridLines().setPlaneMask(7);
		yAxis.getGridLines().setPlaneMask(7);
		zAxis.getGridLines().setPlaneMask(7);
		xAxis.getGridLines().getLineStyle().setColor(new Color(94, 157, 159));
		yAxis.getGridLines().getLineStyle().setColor(new Color(94, 157, 159));
		zAxis.getGridLines().getLineStyle().setColor(new Color(94, 157, 159));
		xAxis.getGridLines().getLineStyle().setWidth(2);
		yAxis.getGridLines().getLineStyle().setWidth(2);
		zAxis.getGridLines().getLineStyle().setWidth(2);
		sitrakaChart.setBatched(false);
		sitrakaChart.setOpaque(false);

		// Registers customize, reset and rotation-switch actions plus the default mouse actions,
		// so the user can rotate and reset the view.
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
	}


	/**
	 * Every series gets the same length, data.getPointCount(). For example, 2 series and 3 points
	 * give a 2×3 array, where points[1][2] is built from getValueAt(1,0,2), getValueAt(1,1,2) and
	 * getValueAt(1,2,2).
	 */
	protected void updateAllDataValues(QChartDataSource data)
	{
		int numSeries = getNumSeries();
		points = new Point3d[numSeries][];
		int numPoints = data.getPointCount();
		for( int series = 0; series < numSeries; series++ )
		{
			Point3d [] pt = new Point3d[numPoints];
	        int seriesIndex = series;
			for( int point = 0; point < numPoints; point++ )
			{
				int pointIndex = point;
				double x = data.getValueAt(seriesIndex, xOffset, pointIndex);
				double y = data.getValueAt(seriesIndex, yOffset, pointIndex);
				double z = data.getValueAt(seriesIndex, zOffset, pointIndex);
				pt[point] = new Point3d(x,y,z);
			}
			points[series] = pt;
		}
	}


	/**
	 * Does nothing until createChartingPackageChart has set styleSynchronizer. The plot cube takes
	 * the 3D chart type's background colour, while the outer chart background is made transparent.
	 */
	protected void synchronizeWithChartStyle()
	{
		if( styleSynchronizer != null )
		{
			I3dChartType chartType = subxChart.getChartType().getInterface(I3dChartType.class);
			sitrakaChart.getChart3dArea().getPlotCube().setBackground(chartType.getCubeBackgroundColor());
			sitrakaChart.setBackground(ColorUtilities.cTransparent);

			styleSynchronizer.synchronizeWithChartStyle();
			synchronizeTitle();
			synchronizeLegend();
		}
	}


	/**
	 * Overridden with an empty body, so the base class's reload notification does not run for this
	 * renderer.
	 */
	@Override
	protected void fireChartDataReloaded()
	{
	}


	/**
	 * A null or empty title hides both header and footer. TitlePosition.Top uses the header, and
	 * any other position uses the footer; the unused one is hidden.
	 */
	@Override
	protected void synchronizeTitle()
	{
		QChartTitle title = subxChart.getChartDefinition().getTitle();
		String titleText = title.getText();
		JComponent header = sitrakaChart.getHeader();
		JComponent footer = sitrakaChart.getFooter();
		if (titleText == null || titleText.length() == 0)
		{
			header.setVisible(false);
			footer.setVisible(false);
			return;
		}

		JLabel titleComp;
		if (title.getTitlePosition() == TitlePosition.Top)
		{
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


	/**
	 * A data source with no series yields an empty array, so getNumSeries returns 0 and no points
	 * are built.
	 */
	protected void rebuildSeriesLabels(QChartDataSource data)
	{
		int count = data.getSeriesCount();
		String [] values = new String[count];
		for( int ct = 0; ct < count; ct++ )
		{
			values[ct] = data.getSeriesLabel(ct);
		}
		seriesLabels = values;
	}


	public String[] getSeriesLabels()
	{
		return seriesLabels;
	}


	public String getDataSourceName()
	{
		return subxChart.getChartType().getType();
	}

	public Point3d [][] getPoints()
	{
		return points;
	}

	/**
	 * Called when the chart changes. It copies the view's current X, Y and Z rotation into the
	 * chart type, which must be a Sitraka3DType for the cast to succeed.
	 */
	public void changeChart(JCChart3dEvent e)
	{
		Sitraka3DType chartType = (Sitraka3DType) subxChart.getChartType();
		chartType.setXRotation(sitrakaChart.getChart3dArea().getView3d().getXRotation());
		chartType.setYRotation(sitrakaChart.getChart3dArea().getView3d().getYRotation());
		chartType.setZRotation(sitrakaChart.getChart3dArea().getView3d().getZRotation());
	}

	/**
	 * Painting needs no extra work here.
	 */
	public void paintChart(JCChart3d chart)
	{ }


    /**
     * Double.MIN_VALUE marks a missing value. getRangeAxisBounds skips it, and the tooltip leaves
     * it blank.
     */
    public double getHoleValue()
    {
        return Double.MIN_VALUE;
    }

    /**
     * Wraps the series and point indices in a JCData3dPointIndex for the event.
     */
    protected void fireChartDataEvent(int type, int seriesIndex, int pointIndex)
    {
        chartDataSupport.fireChart3dDataEvent(new Chart3dPointDataEvent(this, type, new JCData3dPointIndex(seriesIndex, pointIndex)));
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
	 * The domain axis is the X axis, so this returns the X-coordinate bounds.
	 */
	public IHasAxisBoundsInfo.AxisBounds getDomainAxisBounds(QChartDataSource data)
	{
		return getRangeAxisBounds(data, AxisIdentifier.cXAxis);
	}

	/**
	 * Reads the data source directly rather than the points cache, so it works before any data
	 * sync. It scans the chosen coordinate of every point in every series and skips hole values;
	 * for example, X values 3, -2 and a hole give min -2, max 3.
	 */
	public IHasAxisBoundsInfo.AxisBounds getRangeAxisBounds(QChartDataSource data, AxisIdentifier axisId)
	{
		int seriesOffset;

		if (axisId.getAxis() == AxisIdentifier.Axis.xAxis)
		{
			seriesOffset = xOffset;
		}
		else if (axisId.getAxis() == AxisIdentifier.Axis.yAxis)
		{
			seriesOffset = yOffset;
		}
		else if (axisId.getAxis() == AxisIdentifier.Axis.zAxis)
		{
			seriesOffset = zOffset;
		}
		else
		{
			// Any axis other than X, Y or Z is rejected.
			throw new IllegalArgumentException("Unknown Axis: " + axisId);
		}

		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		int numSeries = data.getSeriesCount();
		int numPoints = data.getPointCount();

		for( int seriesId = 0; seriesId < numSeries; seriesId++ )
		{
			for( int pointId = 0; pointId < numPoints; pointId++ )
			{
				double val = data.getValueAt(seriesId, seriesOffset, pointId);
				if (val != Double.MIN_VALUE)
				{
					if (val < min)
						min = val;
					if (val > max)
						max = val;
				}
			}
		}
		// With no usable values, the bounds default to 0 to 1. When all values are equal, min and
		// max stay equal.
		if (min == Double.POSITIVE_INFINITY)
			min = 0.0;
		if (max == Double.NEGATIVE_INFINITY)
			max = min + 1.0;
		return new IHasAxisBoundsInfo.AxisBounds(min, max);
	}

}
