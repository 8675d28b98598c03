/*
 * Tracks which chart series, and optionally which single data point, the user has selected, and
 * answers format queries for that selection. Each createVia method copies the current selection
 * and then applies a selection mode to the copy, so the original object is left unchanged. The
 * copy's selectSeries, deselectSeries, clear and selectFromAnchor calls all update three shared
 * fields: the list of series indices, the anchor and the selected point. getInterface and
 * getAllInterfaces then turn that state into the matching series, point or legend formats.
 */
package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.core.api.charttypes.IHasSpecialSeries;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.iapi.QChartSelection;
import com.sytalin.chart.core.iapi.QSeriesSelection;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SeriesSelection extends ChartSelection implements QSeriesSelection
{
	/**
	 * Series indices in the order they were selected, with no duplicates because selectSeries
	 * checks containsSeries first; negative values are special-series markers that getSeriesFormat
	 * resolves.
	 */
	List<Integer> selectedSeries;
	/**
	 * The first series added to an empty selection; selectFromAnchor measures contiguous ranges
	 * from it, and clear resets it to 0.
	 */
	int anchor;
	/**
	 * -1 means whole series are selected; any other value names one point, and it only affects
	 * format lookup when exactly one series is selected.
	 */
	int selectedPoint = -1;
	boolean onLegend = false;
	
	public SeriesSelection()
	{
	}
	
	public SeriesSelection(ChartDefinition chart, boolean selectOnLegend)	{
		this(chart, selectOnLegend, null);
	}

	public SeriesSelection(ChartDefinition chart, boolean selectOnLegend, List<Integer> selectedSeries)	{
		super(chart);
		this.selectedSeries = new ArrayList<Integer>();
		this.onLegend = selectOnLegend;
		if (selectedSeries != null)
			this.selectedSeries.addAll(selectedSeries);
	}
	
	/**
	 * Builds a separate list so that later changes to the copy never alter the selection it was
	 * taken from; only the legend flag is replaced.
	 */
	protected SeriesSelection(SeriesSelection copy, boolean selectOnLegend) {
		super(copy.chart);
		this.selectedSeries = new ArrayList<Integer>();
		for (Integer i : copy.selectedSeries)
			this.selectedSeries.add(i);	//copy into a separate arraylist
		this.anchor = copy.anchor;
		this.selectedPoint = copy.selectedPoint;
		this.onLegend = selectOnLegend;
	}

	@Override
	public boolean canCreateBySelectingAll() {
		return true;
	}
    
    @Override
    public QChartSelection createBySelectingAll() {
        // Holds indices 0 to activeSeriesCount-1, so with 3 active series the new selection is [0,
        // 1, 2] and keeps this selection's legend flag.
        List<Integer> series = CollectionUtilities.createArrayList(chart.getSeriesList().getActiveSeriesCount());
        for (int ct = 0; ct < chart.getSeriesList().getActiveSeriesCount(); ct++)
            series.add(ct);

        return new SeriesSelection(chart, onLegend, series);
    }
	
	@Override
	public SeriesSelection createViaSelectSeries(int index, SelectionMode mode)
	{
		// The copy is marked as not on the legend; any mode other than the three handled below
		// returns an unchanged copy that still carries the current selected point.
		SeriesSelection selection = new SeriesSelection(this, false);
		if (mode == SelectionMode.cSingleSelect)
		{
			selection.clear();
			selection.selectSeries(index);
		}
		else if (mode == SelectionMode.cToggleSelection)
		{
			if (selection.containsSeries(index))
				selection.deselectSeries(index);
			else
				selection.selectSeries(index);
		}
		else if (mode == SelectionMode.cAddContiguous)
			selection.selectFromAnchor(index);
		return selection;
	}

	@Override
	public SeriesSelection createViaSelectLegendSeries(int index, SelectionMode mode)
	{
		// Same steps as createViaSelectSeries, but the copy is flagged as a legend selection so
		// that legend formats join the lookup.
		SeriesSelection selection = new SeriesSelection(this, true);
		if (mode == SelectionMode.cSingleSelect)
		{
			selection.clear();
			selection.selectSeries(index);
		}
		else if (mode == SelectionMode.cToggleSelection)
		{
			if (selection.containsSeries(index))
				selection.deselectSeries(index);
			else
				selection.selectSeries(index);
		}
		else if (mode == SelectionMode.cAddContiguous)
			selection.selectFromAnchor(index);
		return selection;
	}

	@Override
	public SeriesSelection createViaSelectSeriesPoint(SeriesPoint seriesPoint, SelectionMode mode) {
		// A single click on a series that is already selected narrows the selection to that one
		// point; any other click falls back to series selection. For example, with series 2
		// selected and no point, a single click on point 4 of series 2 gives series [2] with point
		// 4.
		if ((mode == SelectionMode.cSingleSelect) && (containsSeries(seriesPoint.getSeries())
				&& isSelectedPoint(seriesPoint.getPoint()))) {
			SeriesSelection selection = new SeriesSelection(chart,false);
			selection.selectSeriesPoint(seriesPoint);
			return selection;
		} else
			return createViaSelectSeries(seriesPoint.getSeries(),mode);
	}
	
	public void selectSeriesPoint(SeriesPoint sp)
	{
		// selectSeries resets selectedPoint to -1, so the point has to be assigned after it.
		selectSeries(sp.getSeries());
		selectedPoint = sp.getPoint();
	}
		
	
	public void selectSeries(int series)
	{
	    selectedPoint = -1;
		if (!containsSeries(series))
		{
			// Only the first series added to an empty selection becomes the anchor.
			if (selectedSeries.isEmpty())
				anchor = series;
			selectedSeries.add(IntegerCache.get(series));
		}
	}
	
	public void deselectSeries(int series)
	{
		selectedPoint = -1;
		selectedSeries.remove(IntegerCache.get(series));
	}
	
	public void clear()
	{
		selectedPoint = -1;
		selectedSeries.clear();
		anchor = 0;
	}
	
    @Override
    public Iterator<Integer> getIterator()
    {
        return selectedSeries.iterator();
    }
    
    public void selectFromAnchor(int endIndex) {
        // With anchor 2 and endIndex 5 the range is 3..5, which gives [2, 3, 4, 5]. With endIndex
        // 0 the range is 0..1, which gives [2, 0, 1]. With endIndex equal to the anchor the loop
        // never runs. The old anchor is selected first, into the just-cleared list, so it stays
        // the anchor.
        int old_anchor = anchor, start, end;
        
        start = Math.max(0, (endIndex > anchor) ? anchor+1 : endIndex);
        end = Math.max(0, endIndex > anchor ? endIndex : anchor-1);
        clear();
        selectSeries(old_anchor);
        for (int i = start; i <= end; i++) {
            selectSeries(i);
        }
    }
    
    @Override
    @SuppressWarnings("unchecked")
	public <T>T getInterface(Class<T> theInterface)
    {
        T format = null;
    	// A single series with a chosen point reads that point's own format; otherwise the formats
    	// of all selected series are combined through findOrWrap.
    	if (selectedSeries.size() == 1 && selectedPoint != -1) {
    	    format = chart.getChartType().getSeriesPointFormat(selectedSeries.get(0), selectedPoint).getInterface(theInterface);
    	} else {
    	    List<Object> allFormats = new ArrayList<Object>();
    	    for (Integer i : selectedSeries)
    	        allFormats.add(getSeriesFormat(i));
    	    format = AdaptableUtilities.findOrWrap(allFormats, theInterface);
    	}
        // The legend is only consulted for legend selections, and only when no series format
        // supplied the interface; the superclass is the last fallback.
        if (format == null && onLegend)
            format = AdaptableUtilities.getInterface(chart.getChartLegend(), theInterface);
        if(format == null)
            format = super.getInterface(theInterface);
        return format;
    }
    
    private ISeriesFormat getSeriesFormat(Integer i) {
        // Non-negative indices are ordinary series. A negative index only resolves when the chart
        // type exposes special series and the index equals its marker; otherwise the result is
        // null.
        if (i >= 0)
            return chart.getChartType().getSeriesFormat(i);
        IHasSpecialSeries hss = chart.getChartType().getInterface(IHasSpecialSeries.class);
        if (hss != null && i == hss.getSpecialSeriesMarker())
            return hss.getSpecialSeriesFormat();
        return null;
    }
    
    @Override
    public Set<Class<?>> getAllInterfaces()
    {
    	Set<Class<?>> set = super.getAllInterfaces();
        // Collects the interfaces of every selected series format, plus the legend's interfaces
        // when the selection is on the legend.
        for (Integer i : selectedSeries)
            set.addAll(AdaptableUtilities.getAllInterfaces(getSeriesFormat(i)));
        if (onLegend)
            set.addAll(AdaptableUtilities.getAllInterfaces(chart.getChartLegend()));
        return set;
    }
    
    @Override
    public boolean containsSeries(int i)
    {
        return selectedSeries.contains(IntegerCache.get(i));
    }
    
    @Override
    public boolean isSelectedPoint(int i) {
        // A point counts as selected when it is the chosen point, or when no point is chosen,
        // because then the whole series is selected.
        if (i == selectedPoint || selectedPoint == -1) {
            return true;
        } else
            return false;
    }
    @Override
    public boolean canSetFormat() { return chart.canFormatChart(); }
    public boolean canSetChartSeriesProperties() { return canSetFormat(); }
	
	public List<Integer> getSeries()
	{
		// Returns the live internal list rather than a copy, so changes made through it change
		// this selection.
		return selectedSeries;
	}

	@Override
	public SelectionType getType() {
		return SelectionType.cSeriesSelection;
	}

    @Override
    public List<Integer> getSelectedObjects() {
        return getSeries();
    }

    @Override
    public boolean isEmpty() {
        if (getSelectedObjects().size() == 0)
            return true;
        else
            return false;
    }
 
    @Override
    public int getSelectedPoint() {
        return selectedPoint;
    }    

}
