/*
 * Copies each series' symbol and line format from the chart context onto the chart3d library's
 * series styles, for every data view. synchronizeWithData first aligns the axes, then walks the
 * data views and series indices. symbolTypeToSitrakaType maps a chart symbol object to the library
 * shape class name used when building each symbol style.
 */
package com.sytalin.chart3d.ui.internal;

import com.klg.jclass.chart3d.Chart3dDataView;
import com.klg.jclass.chart3d.Chart3dPointData;
import com.klg.jclass.chart3d.Chart3dPointSeries;
import com.klg.jclass.chart3d.JCChart3d;
import com.klg.jclass.chart3d.JCChart3dStyle;
import com.klg.jclass.chart3d.JCLineStyle;
import com.klg.jclass.chart3d.JCSymbolStyle;
import com.sytalin.chart.core.api.QChartSymbol;
import com.sytalin.chart.core.api.series.QPointSeriesFormat;
import com.sytalin.chart.core.iapi.ChartSymbol;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.dornelix.general.core.iapi.util.PaintUtilities;

import java.util.Iterator;

public class Sitraka3dPointStyleSynchronizer extends Sitraka3dStyleSynchronizer
{

	public Sitraka3dPointStyleSynchronizer(JCChart3d sitrakaChart, QChartContext subxChart)
	{
		super(sitrakaChart, subxChart);
	}

	@Override
	public void synchronizeWithData(QChartDataSource data)
	{
		// Axes are synchronized before any series styling.
		synchronizeSitrakaAxesWithViewLayer(data);

		Chart3dDataView dataView;
		Chart3dPointData pointData;
		int series, numSeries = data.getSeriesCount();

		// For each data view, series indices run from 0 to the data source's series count. The
		// view's elevation data must hold at least that many series, and each series format must
		// be a QPointSeriesFormat.
		for (Iterator<?> i = sitrakaChart.getDataView().iterator(); i.hasNext();)
		{
			dataView = (Chart3dDataView) i.next();
			pointData = dataView.getElevationData();

			for (int index = 0; index < numSeries; index++)
			{
				series = index;
				Chart3dPointSeries pointSeries = pointData.getSeries(series);
				JCChart3dStyle chartStyle = pointSeries.getChartStyle();
				QPointSeriesFormat seriesStyle = (QPointSeriesFormat) subxChart.getSeriesFormat(series);

				// The symbol colour is the closest Color that PaintUtilities finds for the series
				// paint, and setSize then applies the format's symbol size.
				JCSymbolStyle symbolStyle = new JCSymbolStyle(symbolTypeToSitrakaType(seriesStyle.getChartSymbol()), PaintUtilities.getBestMatchingColor(seriesStyle.getSeriesPaint()), 6);
				symbolStyle.setSize(seriesStyle.getChartSymbolSize());
				chartStyle.setSymbolStyle(symbolStyle);

				// The line style is built from the series format through SitrakaLineStyleGlue.
				JCLineStyle lineStyle = new SitrakaLineStyleGlue(seriesStyle);
				chartStyle.setLineStyle(lineStyle);
			}
		}
	}


	/**
	 * @return string representing the Sitraka classname
	 */
	static String symbolTypeToSitrakaType(QChartSymbol symbol)
	{
		// The match uses exact class equality, so a subclass of any listed symbol falls through to
		// the default.
		if( symbol.getClass() == ChartSymbol.Circle.class )
		{
			return "com.klg.jclass.chart3d.shape.Circle";
		}
		else if( symbol.getClass() == ChartSymbol.Square.class )
		{
			return "com.klg.jclass.chart3d.shape.Square";
		}
		else if( symbol.getClass() == ChartSymbol.Dot.class )
		{
			return "com.klg.jclass.chart3d.shape.Dot";
		}
		else if( symbol.getClass() == ChartSymbol.Box.class )
		{
			return "com.klg.jclass.chart3d.shape.Box";
		}
		else if( symbol.getClass() == ChartSymbol.Star.class )
		{
			return "com.klg.jclass.chart3d.shape.Star";
		}
		else if( symbol.getClass() == ChartSymbol.VerticalLine.class )
		{
			return "com.klg.jclass.chart3d.shape.VerticalLine";
		}
		else if( symbol.getClass() == ChartSymbol.HorizontalLine.class )
		{
			return "com.klg.jclass.chart3d.shape.HorizontalLine";
		}
		else if( symbol.getClass() == ChartSymbol.Cross.class )
		{
			return "com.klg.jclass.chart3d.shape.Cross";
		}
		else if( symbol.getClass() == ChartSymbol.Triangle.class )
		{
			return "com.klg.jclass.chart3d.shape.Triangle";
		}
		else if( symbol.getClass() == ChartSymbol.Diamond.class )
		{
			return "com.klg.jclass.chart3d.shape.Diamond";
		}
		// Any unmatched symbol is drawn as a Dot.
		return "com.klg.jclass.chart3d.shape.Dot";
	}
}
