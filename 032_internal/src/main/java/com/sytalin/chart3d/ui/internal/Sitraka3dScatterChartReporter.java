/*
 * Answers hit-test and tooltip queries for the 3D scatter chart. Point locations come from the
 * chart's unpick, and tooltips show the x, y and z values of the point under the cursor, formatted
 * by the chart's axis number formats where available. Axis label shape queries report no labels.
 */
package com.sytalin.chart3d.ui.internal;

import com.klg.jclass.chart3d.JCChart3d;
import com.klg.jclass.chart3d.JCData3dPointIndex;
import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.core.api.axis.IAxisFormat;
import com.sytalin.chart.core.api.axis.QNumberAxisFormat;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.render.api.AxisLabelShapeWrapper;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.dornelix.general.core.api.numberformat.INumberFormat;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.Iterator;

public class Sitraka3dScatterChartReporter extends Sitraka3dChartReporter
{
	public Sitraka3dScatterChartReporter(JCChart3d chart, QChartContext subxChart, QChartDataSource dataSource, Point offset)
	{
		super(chart, subxChart, dataSource, offset);
	}


	@Override
	protected Point2D getLocalSeriesPointLocation(int seriesIndex, int pointIndex)
	{
		// unpick converts the series and point index into that point's 2D location in the chart.
		return data.unpick(new JCData3dPointIndex(seriesIndex, pointIndex));
	}


	/**
	 * Returns no shape, so no axis label regions are reported.
	 */
	public Shape getLabelShape(int axis, int index, Point nearbyPoint)
	{
		return null;
	}

	public Shape getLabelShape(int axis, int index)
	{
		return null;
	}

	public Iterator<AxisLabelShapeWrapper> getLabelShapeIterator(int axis)
	{
		return null;
	}

	/**
	 * Reports zero axis labels for every axis.
	 */
	public int getNumberOfLabels(int axis)
	{
		return 0;
	}


	@Override
	public String getToolTipText(Point point)
	{
		SeriesPoint sp = getLocalSeriesPointAtLocation(point, true);
		if (sp != null)
		{
			// Indices 0, 1 and 2 are the x, y and z value dimensions, matching the renderer's
			// offsets.
			double x = chartData.getValueAt(sp.getSeries(), 0, sp.getPoint());
			double y = chartData.getValueAt(sp.getSeries(), 1, sp.getPoint());
			double z = chartData.getValueAt(sp.getSeries(), 2, sp.getPoint());
			String xs = "";
			String ys = "";
			String zs = "";

			INumberFormat xFormat = null;
			INumberFormat yFormat = null;


			ISeriesFormat seriesFormat = subxChart.getSeriesFormat(sp.getSeries());
			// Number formats are looked up only for a QGeneralSeriesFormat. The y format comes
			// from the axis that series is assigned to, and the x format from the X axis;
			// otherwise plain Double.toString is used.
			if (seriesFormat instanceof QGeneralSeriesFormat)
			{
				int axis = ((QGeneralSeriesFormat) seriesFormat).getAxisIndex();
				IAxisFormat axisFormat = subxChart.getChartType().getAxisFormat(AxisIdentifier.getYAxis(axis));
				if (axisFormat instanceof QNumberAxisFormat)
				{
					yFormat = ((QNumberAxisFormat) axisFormat).getNumberFormat();
				}
				axisFormat = subxChart.getChartType().getAxisFormat(AxisIdentifier.cXAxis);
				if (axisFormat instanceof QNumberAxisFormat)
				{
					xFormat = ((QNumberAxisFormat) axisFormat).getNumberFormat();
				}
			}
			// A hole value (Double.MIN_VALUE) gives an empty string. For example, x=1.5, a hole
			// for y and z=2 with no formats produce "(1.5, , 2.0)".
			if (x != Double.MIN_VALUE)
			{
				xs = xFormat != null ? xFormat.format(x) : Double.toString(x);
			}
			if (y != Double.MIN_VALUE)
			{
				ys = yFormat != null ? yFormat.format(y) : Double.toString(y);
			}
			if (z != Double.MIN_VALUE)
			{
				// z is formatted with the same y-axis format as y.
				zs = yFormat != null ? yFormat.format(z) : Double.toString(z);
			}
			// The HTML prefix makes the tooltip render in a smaller SansSerif font.
			return "<html><font face=\"SansSerif\" size=\"-1\">(" + xs + ", " + ys + ", " + zs + ")";

		}
		return null;
	}

}
