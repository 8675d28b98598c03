/*
 * Adapts a chart context and its data source to the JFreeChart XY dataset contract, turning series
 * and point values into x, y and error values and working out axis bounds. Each value is read as a
 * (series, offset, point) triple from the data source: offset 0 is x and offset 1 is y, unless
 * points are used as domain values, in which case x is parsed from the point label and y moves to
 * offset 0. Error offsets come from the statistical chart option. Bounds come from the data
 * source's axis bounds info when present; otherwise they are found by scanning every value. Series
 * labels are read once and cached.
 */
package com.sytalin.chart2d.ui.internal.render.xy;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.charttypes.IHasNumericDomain;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart2d.core.api.IStatisticalChartType;
import com.sytalin.chart2d.core.api.StatisticalChartOption;
import com.sytalin.chart2d.ui.internal.RangeInfoDataset;

import java.util.ArrayList;
import java.util.List;

import org.jfree.data.DomainInfo;
import org.jfree.data.Range;
import org.jfree.data.xy.AbstractXYDataset;

public class SytalinXYDataset extends AbstractXYDataset implements DomainInfo, RangeInfoDataset  {

	//======================================================================================
	protected QChartContext subxChart;
	protected QChartDataSource chartData;
	/**
	 * Lazily filled by getSeriesKeys on first use and then reused, so the series count is fixed
	 * from that point on.
	 */
	protected transient List<String>					seriesLabels;
	protected transient IHasNumericDomain 				xyChart;
	protected transient IStatisticalChartType 			statChart;
	
	//Constructors
	//--------------------------------------------------------------------------------------
	

	public SytalinXYDataset(QChartContext chart)
	{
		subxChart = chart;
		// Either interface may be absent from the chart type, in which case the field is null and
		// the matching feature falls back to its default.
		xyChart = chart.getChartType().getInterface(IHasNumericDomain.class);
		statChart = chart.getChartType().getInterface(IStatisticalChartType.class);
	}
	//--------------------------------------------------------------------------------------
	

	public SytalinXYDataset(QChartContext chart, QChartDataSource data)
	{
		// A dataset built with only the context has no data source, so it reports no series and no
		// items.
		this(chart);
		chartData=data;
		// Sends a DatasetChangeEvent to any listeners registered through AbstractXYDataset.
		fireDatasetChanged();
	}
	
	//--------------------------------------------------------------------------------------
	public SytalinXYDataset createCopyWith(QChartDataSource data)
	{
		// The copy shares the chart context but starts with an empty label cache, so its labels
		// come from the new source.
		return new SytalinXYDataset(subxChart, data);
	}

	//--------------------------------------------------------------------------------------
	protected  List<String> getSeriesKeys() 
	{
		// Built once, in source order; with no data source the list stays empty, so the count is
		// 0.
		if (seriesLabels==null)
		{
			seriesLabels = new ArrayList<String>();
			if (chartData!=null)
			{
				int end = chartData.getSeriesCount();
				for (int ct=0; ct<end; ct++)
					seriesLabels.add(chartData.getSeriesLabel(ct));
			}

		}
		return seriesLabels;
	}
	

	//--------------------------------------------------------------------------------------
	public int getSeriesCount() {

		return getSeriesKeys().size();
	}

	//--------------------------------------------------------------------------------------
	public Comparable<?> getSeriesKey(int series) {						
		// The raw cast is needed because the list holds Strings and the return type is
		// Comparable<?>.
		return (Comparable) getSeriesKeys().get(series);
	}

	//--------------------------------------------------------------------------------------
	public int getItemCount(int series) {
		// Every series reports the same item count, the data source's point count; the series
		// index is not consulted.
		return chartData !=  null ? chartData.getPointCount() : 0;
	}

	//--------------------------------------------------------------------------------------
	public Number getValue(int series, int seriesOffset, int item )
	{
		// A negative offset yields null, which callers read as no value.
		if (seriesOffset < 0)
			return null;
		double value = chartData.getValueAt(series, seriesOffset, item);
		// Double.MIN_VALUE is the marker for a missing value and comes back as null.
		return (value == Double.MIN_VALUE ? null : new Double(value));
	}
	
	//--------------------------------------------------------------------------------------	  	  
    public Number getX(int series, int item) {
    	if ( isUsePointsAsDomainValues() )
    	{
    		try
    		{
    			// The point label must hold a number, such as "2.5" giving 2.5; any other text
    			// gives a null x, and the point is then skipped by the domain scans.
    			return Double.parseDouble(chartData.getPointLabel(item));
    		} 
    		catch (NumberFormatException e)
    		{
    			return null;
    		}
    	}
        return getValue(series, 0, item); 
    }
    
    //--------------------------------------------------------------------------------------	  	  
    private boolean isUsePointsAsDomainValues() 
    {
    	if (xyChart !=  null && xyChart.isUsePointsAsDomainValues())
			return true;
    	return false;
	}

    //--------------------------------------------------------------------------------------	  	  
	private StatisticalChartOption getStatisticalChartOption() 
	{
		// Without a statistical chart type the option is cNoBars, and the error offsets come from
		// that option.
		return statChart != null ? statChart.getStatisticalOption() : StatisticalChartOption.cNoBars;
	}



    //--------------------------------------------------------------------------------------	  	  
    public Number getY(int series, int item) {
    	int offset =1;
    	if ( isUsePointsAsDomainValues() )
    	{
    		// When x comes from the point label, offset 0 is free to hold y.
    		offset = 0;
    	}
        return getValue(series, offset, item); 
    }

    //--------------------------------------------------------------------------------------	  	  
    public Number getYHighErrorValue( int series, int item) {
        // Index 0 asks the option for the high-error offset and index 1 for the low one; a
        // negative offset makes getValue return null.
        return getValue(series, getStatisticalChartOption().getSeriesOffset(subxChart.getChartDefinition(), 0), item);
    }
	
    //--------------------------------------------------------------------------------------	  	  
    public Number getYLowErrorValue( int series, int item) {
        return getValue(series, getStatisticalChartOption().getSeriesOffset(subxChart.getChartDefinition(), 1), item);
    }

	//---------------------------------------------------------------------------------------- 
	public IHasAxisBoundsInfo.AxisBounds findRangeBounds() 
	{
		// Same scan as findRangeLowerBound and findRangeUpperBound combined. Example: y 5 with low
		// error 2 and high error 3 gives bottom 3 and top 8. Unlike those two, an empty scan
		// leaves the infinities in place.
		int numSeries = getSeriesCount();
		double curMin = Double.POSITIVE_INFINITY;
		double curMax = Double.NEGATIVE_INFINITY;
		for (int s=0; s<numSeries; s++)
		{
			int numItems = getItemCount(s);
			for (int i=0; i<numItems; i++)
			{
				Number y = getY(s, i);				
				if (y!=null)
				{
					double bottom = y.doubleValue();
					Number yLowErr = getYLowErrorValue(s, i);
					if (yLowErr != null)
						bottom -= yLowErr.doubleValue();

					if (bottom < curMin)
						curMin = bottom;

					Number yHighErr = getYHighErrorValue(s, i);
					double top = y.doubleValue();
					if (yHighErr != null)
						top += yHighErr.doubleValue();

					if (top > curMax)
						curMax = top;

				}
			}
		}
		return new IHasAxisBoundsInfo.AxisBounds(curMin, curMax);
	}

    //---------------------------------------------------------------------------------------- 
    public Range getRangeBounds(boolean includeInterval)
    {
    	double minimum = getRangeLowerBound(includeInterval);
    	double maximum = getRangeUpperBound(includeInterval);
    	// The find methods already map infinite results to 0, so an infinite bound here can only
    	// come from the axis bounds info.
    	if (Double.isInfinite(minimum) || Double.isInfinite(maximum))
    		return null;
    	else
    		return new Range( minimum, maximum );    	
    }

    //---------------------------------------------------------------------------------------- 
    public double getRangeLowerBound(boolean includeInterval)
    {
		if (chartData!=null && chartData.getAxisBoundsInfo() != null)
		{
			// Axis bounds info from the data source wins over the values, and includeInterval is
			// not consulted.
			return chartData.getAxisBoundsInfo().getAxisBounds(AxisIdentifier.cYAxis).lowerBound;
		}
		return findRangeLowerBound();
    }
    
    //---------------------------------------------------------------------------------------- 
    public double findRangeLowerBound()
    {
		int numSeries = getSeriesCount();
		double curMin = Double.POSITIVE_INFINITY;
		for (int s=0; s<numSeries; s++)
		{
			int numItems = getItemCount(s);
			for (int i=0; i<numItems; i++)
			{
				Number y = getY(s, i);				
				if (y!=null)
				{
					Number yLowErr = getYLowErrorValue(s, i);
					double bottom = y.doubleValue();
					if (yLowErr != null)
						bottom -= yLowErr.doubleValue();

					if (bottom < curMin)
						curMin = bottom;
				}
			}
		}
        // With no non-null y values the result is 0 instead of positive infinity.
        if (Double.isInfinite(curMin)) {
            curMin = 0.0;
        }
        return curMin;
    }

	//----------------------------------------------------------------------------------------
    public double getRangeUpperBound(boolean includeInterval)
    {
		if (chartData!=null && chartData.getAxisBoundsInfo() != null)
		{
			return chartData.getAxisBoundsInfo().getAxisBounds(AxisIdentifier.cYAxis).upperBound;
		}
		return findRangeUpperBound();
    }
    
    //---------------------------------------------------------------------------------------- 
    public double findRangeUpperBound()
    {
		int numSeries = getSeriesCount();
		double curMax = Double.NEGATIVE_INFINITY;
		for (int s=0; s<numSeries; s++)
		{
			int numItems = getItemCount(s);
			for (int i=0; i<numItems; i++)
			{
				Number y = getY(s, i);				
				if (y!=null)
				{	
					Number yHighErr = getYHighErrorValue(s, i);
					double top = y.doubleValue();
					if (yHighErr != null)
						top += yHighErr.doubleValue();

					if (top > curMax)
						curMax = top;
				}
			}
		}
        // With no non-null y values the result is 0 instead of negative infinity.
        if (Double.isInfinite(curMax)) {
            curMax = 0.0;
        }
        return curMax;
    }

    //----------------------------------------------------------------------------------------
    public Range getDomainBounds(boolean includeInterval)
    {
    	// Unlike getRangeBounds, this never returns null, because the find methods map empty data
    	// to 0.
    	return new Range(getDomainLowerBound(includeInterval), getDomainUpperBound(includeInterval));    	
    }
    
    //----------------------------------------------------------------------------------------
    public double getDomainLowerBound(boolean includeInterval)
    {
		if (chartData!=null && chartData.getAxisBoundsInfo() != null)
		{
			return chartData.getAxisBoundsInfo().getAxisBounds(AxisIdentifier.cXAxis).lowerBound;
		}
		return findDomainLowerBound();
    }    
    
    //---------------------------------------------------------------------------------------- 
    public double findDomainLowerBound()
    {
    	int numSeries = getSeriesCount();
		// Double.MAX_VALUE marks that no x has been seen yet; it is turned into 0 at the end.
		double current = Double.MAX_VALUE;
		for (int s=0; s<numSeries; s++)
		{
			int numItems = getItemCount(s);
			for (int i=0; i<numItems; i++)
			{
				Number x = getX(s, i);				
				if (x!=null)
				{	
					double value = x.doubleValue();
					if (value < current)
						current = value;
				}
			}
		}
		if (current == Double.MAX_VALUE )
			current = 0;
		return current;
    }
    
    //----------------------------------------------------------------------------------------
    public double getDomainUpperBound(boolean includeInterval)
    {
		if (chartData!=null && chartData.getAxisBoundsInfo() != null)
		{
			return chartData.getAxisBoundsInfo().getAxisBounds(AxisIdentifier.cXAxis).upperBound;
		}
		return findDomainUpperBound();
    }

    //---------------------------------------------------------------------------------------- 
    public double findDomainUpperBound()
    {
    	int numSeries = getSeriesCount();
		// The sentinel is -Double.MAX_VALUE, the lowest finite double, not Double.MIN_VALUE, which
		// is the smallest positive value.
		double current = -Double.MAX_VALUE;
		for (int s=0; s<numSeries; s++)
		{
			int numItems = getItemCount(s);
			for (int i=0; i<numItems; i++)
			{
				Number x = getX(s, i);				
				if (x!=null)
				{	
					double value = x.doubleValue();
					if (value > current)
						current = value;
				}
			}
		}
		if (current == -Double.MAX_VALUE )
			current = 0;
		return current;  	
    }

	
}
