package com.sytalin.chart.render.iapi;

import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.QChartSymbol;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.core.api.charttypes.IHasSpecialSeries;
import com.sytalin.chart.core.api.series.IHasFillPattern;
import com.sytalin.chart.core.api.series.IHasSeriesOutlineProperties;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.api.series.QHasPointSeriesFormat;
import com.sytalin.chart.core.api.series.QLinedSeriesFormat;
import com.sytalin.chart.core.internal.ChartUtilities;
import com.sytalin.chart.render.api.IChartReporter;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart.render.api.QChartReporter;
import com.sytalin.chart.render.internal.ChartReporter;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.paint.Gradient;
import com.dornelix.general.core.api.paint.IPattern;
import com.dornelix.general.core.api.paint.Pattern;
import com.dornelix.general.core.api.paint.PatternPaint;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.FillPattern;
import com.dornelix.general.core.iapi.util.LineUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;

/**
 * This control renders the chart's legend by responding to changes in the chart context's chart
 * data and chart definition values.
 * <p>
 * The control relies on a IChartLegendOwner delegate to supply certain data and services, as well as
 * actually owning the {@link QChartContext}.
 */
public class ChartLegendView 
{
	//Public Static Constants
	public static final int LEGEND_MINIMUM_HEIGHT = 5;
	/**
	 * Floors that getPreferredSize applies to the laid-out size, so even a legend with no visible
	 * entries keeps a small footprint.
	 */
	public static final int LEGEND_MINIMUM_WIDTH = 25;
	public static final int MARGIN = 2;
	public static final int ICON_TEXT_GAP = 5;
	/**
	 * Used only inside the series icon; it is part of the horizontal offset at which the symbol is
	 * drawn.
	 */
	public static final int ICON_H_PADDING = 5;
	  
	
	//Protected Variables
	protected QChartLegendRenderer.IChartLegendOwner owner;
	protected QChartContext chart;
	
	/**
	 * Never null, because the constructor rejects null.
	 */
	private final ILegendItemSizeProvider sizeProvider;
	private boolean visible = true;
	private boolean scrollable = false;
	private boolean vertical;
	private Dimension constrainSize;
	/**
	 * Cleared by invalidate and set only by a doLayout that completes. getPreferredSize and
	 * getLegendShapes lay out again whenever it is false.
	 */
	private boolean layedOut = false;

	/**
	 * Null until the first doLayout that completes. It holds one entry per series, hidden ones
	 * included, plus an optional special-series entry at the end.
	 */
	private List<LegendLabelState> legendLabels = null;
	private Dimension preferredSize; //calculated by doLayout and used by getPreferredSize
	
	/**
	 * <p>Create a new chart legend control.</p>
	 * @param provider The size provider. 
	 * @throws IllegalArgumentException If the parameter is null. 
	 */
	public ChartLegendView(ILegendItemSizeProvider provider)
	{
		if (provider == null){
			throw new IllegalArgumentException("Size provider cannot be null");
		}		
		this.sizeProvider = provider;
	}
	
	/**
	 * <p>
	 * Sets the IChartLegendOwner for this legend and takes the chart context from it.
	 * <p>
	 * @param owner The IChartLegendOwner.
	 * <p>
	 */	
	public void setChartOwner(QChartLegendRenderer.IChartLegendOwner owner)
	{	
		// Cleared first so that passing a null owner leaves no context from a previous owner
		// behind.
		this.chart = null;
		this.owner = owner; 
		if (this.owner != null){
			this.chart = this.owner.getChartContext();
		}		
	}
	


	/**
	 * <p>
	 * Returns true if the legend is visible.
	 * <p>
	 * @return true if the legend is visible.
	 * <p>
	 */	
	public boolean isVisible()
	{
		return this.visible;
	}

	/**
	 * <p>
	 * Sets the visibility of this control and invalidates the sizing calculation.
	 * <p>
	 * @param visible true if the legend is visible.
	 * <p>
	 */	
	public void setVisible(boolean visible)
	{
		ValueChange.post(this.visible, visible, value->this.visible = value);
		this.invalidate();
	}
	
	/**
	 * <p>
	 * Returns the constraints for layout.
	 * <p>
	 */	
	public Dimension getConstrainSize() 
	{
		return constrainSize;
	}

	/**
	 * <p>
	 * Sets the constraints for layout.
	 * <p>
	 */	

	public void setConstrainSize(Dimension size) 
	{
		// Only this setter compares values first, so setting an equal size does not force a
		// relayout. The other setters invalidate on every call.
		if (!Objects.equals(size, constrainSize)){
			ValueChange.post(constrainSize, size, value -> constrainSize = value);
			this.invalidate();
		}
	}

	/**
	 * <p>
	 * Returns true if the legend is scrollable.
	 * <p>
	 */	
	public boolean isScrollable() 
	{
		return scrollable;
	}

	/**
	 * <p>
	 * Sets the scrollable property of the control.
	 * <p>
	 */	
	public void setScrollable(boolean scrollable)
	{
		ValueChange.post(this.scrollable, scrollable, value -> this.scrollable = value);
		this.invalidate();
	}

	/**
	 * <p>
	 * Returns true if the legend is vertically oriented.
	 * <p>
	 * @return true if the legend is vertically oriented.
	 * <p>
	 * @see #setVertical(boolean)
	 */
	public boolean isVertical()
	{
		return vertical;
	}

	/**
	 * <p>
	 * Sets whether or not the Legend is vertical.
	 * <p>
	 * @param vertical Whether or not the legend is vertical (true for vertical; false if not).
	 * <p>
	 * @see #isVertical()
	 */
	public void setVertical(boolean vertical) 
	{
		ValueChange.post(this.vertical, vertical, value -> this.vertical = value);
		this.invalidate();
	}

	
	/**
	 * <p>
	 * Returns the preferred size for the legend, laying it out first if needed.
	 * <p>
	 * @return The preferred size of the legend.
	 * <p>
	 * @see #doLayout()
	 * <p>
	 */
	public Dimension getPreferredSize()
	{
		// A hidden legend reports 0x0 and skips the minimum-size floors.
		if (!isVisible()){
			return new Dimension(0, 0);
		}
		if (!this.layedOut || (preferredSize == null)) {
			doLayout();
		}
		
		// When a size is stored, the floors are applied to it itself, not to a copy. Callers
		// therefore receive the stored instance.
		final Dimension d = this.preferredSize != null ? this.preferredSize : new Dimension(0, 0);
		if (d.width < LEGEND_MINIMUM_WIDTH){
			d.width = LEGEND_MINIMUM_WIDTH;
		}
		if (d.height < LEGEND_MINIMUM_HEIGHT){
			d.height = LEGEND_MINIMUM_HEIGHT;
		}
		return d;
	}


	
	/**
	 * <p>
	 * A convenience method that returns the chart data wrapped inside of an instance of
	 * ChartDataWrapper.
	 * <p>
	 * @return The chart data as a {@link QChartDataSource}.
	 * <p>
	 * @see ChartDataWrapper
	 */
	protected QChartDataSource getDataSource()
	{
		// A new wrapper is built on every call. It needs both owner and chart to be set.
		return new ChartDataWrapper(owner.getChartData(), //series 
			chart.getChartType(), //chart type 
			owner.getChartContext().getSeriesMap(), //series map 
			owner.getChartContext().getPointMap()); //point map	
	}

	/**
	 * <p>
	 * Marks the layout as out of date.
	 * <p>
	 */		
	public void invalidate()
	{
		// Only clears the flag. The actual relayout is deferred until the next size or shape
		// query.
		new NotifyChange() {
			
			@Override
			protected void change() {
				/*
				 * Flag the layout as old so that whatever is using this
				 * control knows to relayout.
				 */
				layedOut = false;			
			}
		}.post();
		
	}

	/**
	 * <p>
	 * Returns a ChartReporter that provides information about the legend's view.
	 * <p>
	 * @return A ChartReporter that provides information about the legend's view.
	 * <p>
	 */
	public QChartReporter getChartReporter()
	{
		return new ChartReporter(
			chart, //chart context 			 
			this.getDataSource(), //chart view
			new IChartReporter.Default(){
				@Override
				public SeriesPoint getSeriesPointAtLocation( Point2D point, boolean bConfirmPointHit )
				{
					// The hit-confirmation flag is ignored; legend hit-testing is always by shape
					// containment.
					return getSeriesPointAtLocation(point);
				}
				
				@Override
				public SeriesPoint getSeriesPointAtLocation( Point2D point )
				{
					Point pt = new Point((int)point.getX(), (int)point.getY());
					// Legend entries stand for whole series, so the point index is always -1.
					return new SeriesPoint(pointToItemIndex(pt), -1);	
				}
										
				@Override
				public Point2D getSeriesPointLocation( int seriesIndex, int pointIndex )
				{				
					// Only whole-series queries (point -1) have a location in the legend.
					if(pointIndex != -1) {
						return null;
					}
					 /* If the chart has a special series that was shown in the legend, the series
					  * index maybe the special series marker. If this is the case, we need to
					  * change it to the data source's series count in order for this method to work
					  * properly.
					  */
					IHasSpecialSeries hss = chart.getChartType().getInterface(IHasSpecialSeries.class);
						// The special series entry is appended after every regular series, hidden
						// ones included. Its list position therefore equals the series count,
						// while its label index is the marker.
						if(hss != null && hss.isShowSpecialSeries() && seriesIndex == hss.getSpecialSeriesMarker()) {
							seriesIndex = getDataSource().getSeriesCount();
					}
					// Regular series sit at list index == series index, because hidden series keep
					// zero-size placeholders.
					if (seriesIndex >= 0 && seriesIndex < getLegendShapes().size()){
						Rectangle rect = getLegendShapes().get(seriesIndex).getBounds();
						return new Point2D.Double(rect.getCenterX(), rect.getCenterY());
					}
					return null;
				}			
			});			
	}
	
	/**
	 * Returns the Shape of the legend for a given data series.
	 * @param seriesIndex The data series to return the legend shape for.
	 * @return The Shape of the legend, or null if it doesn't exist.
	 */
	public Shape getLegendShape(int seriesIndex) {
		// Matches on the label index rather than the list position, so the special series is found
		// by its marker.
		return getLegendShapes().stream()
			.filter(wrapper -> wrapper.getLabelIndex() == seriesIndex)
			.map(LegendLabelState::getShape)
			.findFirst()
			.orElse(null);	
	}
	
	/**
	 * <p>
	 * Updates the legend using the specified chart definition.
	 * <p>
	 * @param definition The chart definition.
	 * <p>
	 */
	public void updateLegend(QChartDefinition definition)
	{
		// A new definition changes symbols and labels, so the layout is marked stale.
		ValueChange.post(chart.getChartDefinition(), definition, value -> {
			chart.setChartDefinition(value);
			invalidate(); 	
		});
	}

	
	/**
	 * <p>
	 * Returns an immutable list of LegendLabelState instances, one for each series in the current
	 * chart.
	 * <p>
	 * @return Returns an immutable list containing instances of LegendLabelState.  The empty list is
	 * returned if the control is not visible
	 * <p>
	 * @see LegendLabelState
	 */
	public List<LegendLabelState> getLegendShapes()
	{		
		if (!isVisible()){
			return Collections.emptyList();
		}
		if (!this.layedOut || (legendLabels == null)){
			doLayout();
		}
		return this.legendLabels == null ? Collections.<LegendLabelState>emptyList() : Collections.unmodifiableList(this.legendLabels);
	}
	
	/**
	 * <p>
	 * Method to return item index from a point. 
	 * <p>
	 * @param pt 
	 * The x and y of the point to check.
	 * <p>
	 * @return 
	 * The item index, if any, containing the point.
	 * <p>
	 */	
	private int pointToItemIndex( Point pt )
	{
		// Hidden entries have zero width or zero height, so contains() never matches them.
		final List<LegendLabelState> shapes = getLegendShapes();
		for (int index = 0 ; index < shapes.size() ; index++ ) {
			final LegendLabelState bounds = shapes.get(index);
			if ( bounds.getShape().contains( pt ) ) {
				// An index equal to the series count is the special series entry appended by the
				// layout.
				if(index == getDataSource().getSeriesCount())
				{
				  /*
				   * If the location contains the special series, we need to check whether or not
				   * the special series is shown. If so, then we can return the special series
				   * marker. Otherwise return -1.
				   */
					IHasSpecialSeries hss = chart.getChartType().getInterface(IHasSpecialSeries.class);
					if(hss != null && hss.isShowSpecialSeries())
						index = hss.getSpecialSeriesMarker();
					else 
						index = -1;
				} 
				return index;
			}
		} 
		return -1;	
	}

	/**
	 * <p>
	 * Performs layout.
	 * <p>
	 */	
	public void doLayout()
	{
		// Without owner or chart nothing is laid out, and layedOut stays false.
		if ((this.chart == null) || (this.owner == null))
		{
			return;
		}
		List<LegendLabelState> seriesRects = new ArrayList<LegendLabelState>();	
		// No constraint means unbounded in both directions. This yields a single column or a
		// single row.
		Dimension size = getConstrainSize() != null ? getConstrainSize() : new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
		layoutSeriesRectangles( seriesRects, size);		
		// Swapped in only after the whole list is built.
		legendLabels = seriesRects;	
		layedOut = true;
	}
	
	/**
	 * <p>
	 * A funnel method to layout the legend on a vertical or horizontal axis.
	 * <p>
	 * @param labels The list to recieve the series text label rectangles and text labels.
	 * @param size The parent Size object. whose width is the size of the available horizontal space and whose
	 * height is the size of the available vertical space. They can be infinite(Integer.MaxValue).
	 * <p>
	 */
	protected void layoutSeriesRectangles(List<LegendLabelState> labels, Dimension size)
	{
		final QChartDataSource data = getDataSource();		
		if(vertical){
			layoutSeriesVertical(data, size, labels);
		} else{
			layoutSeriesHorizontal(data, size, labels);
		}	
	}

	private void layoutSeriesVertical(QChartDataSource data, Dimension parentSize, List<LegendLabelState> labels){
		int x = 0;
		int y = 0;
		int width = 0;
		int height = 0;
		int symSize = 0;
		
		// First pass finds the largest symbol size over all series, hidden ones included. Every
		// icon gets the same box size, so the labels line up.
		for(int ct = 0; ct < data.getSeriesCount(); ct++){
			ISeriesFormat seriesFormat = chart.getSeriesFormat(ct);
			
			QHasPointSeriesFormat.Single pointFormat = seriesFormat.getInterface(QHasPointSeriesFormat.Single.class);
	
			if (pointFormat != null){
				symSize = Math.max(symSize, pointFormat.getChartSymbolSize());
			}
		}
		
		for (int ct = 0; ct < data.getSeriesCount(); ct++) {
			final ISeriesFormat seriesFormat = chart.getSeriesFormat(ct);			
			if (seriesFormat.isVisible()){
				final Icon icon = createSeriesIcon(seriesFormat, symSize);
				final String seriesLabel = data.getSeriesLabel(ct);
				final Dimension size = getPreferredSize(seriesLabel, seriesFormat, icon);
				labels.add(new LegendLabelState(ct, new Rectangle(x, y, size.width, size.height), seriesLabel, icon, seriesFormat));	
				y += size.height;
				height += size.height;
				width = Math.max(width, size.width);
			} else {
				// Hidden series keep a zero-size placeholder so that list index stays equal to
				// series index.
				labels.add(new LegendLabelState(ct, new Rectangle(x, y, 0, 0), "", null, seriesFormat));
			}
		}	
		
		/*
		 * Grab the special series and add its size to the labels if it is applicable
		 */
		IHasSpecialSeries hass = chart.getChartType().getInterface(IHasSpecialSeries.class);
		if(hass != null && hass.isShowSpecialSeries()){
			ISeriesFormat seriesFormat = hass.getSpecialSeriesFormat();
			
			QHasPointSeriesFormat.Single pointFormat = 
					seriesFormat.getInterface(
							QHasPointSeriesFormat.Single.class);
			
			if (pointFormat != null){
				// Icons capture their size when created, so this enlargement affects only the
				// special series icon.
				symSize = Math.max(symSize, pointFormat.getChartSymbolSize());
			}			
			if(seriesFormat.isVisible()){
				final Icon icon = createSeriesIcon(seriesFormat, symSize);
				final String seriesLabel = hass.getSpecialSeriesLabel();
				final Dimension size = getPreferredSize(seriesLabel, seriesFormat, icon);
				labels.add(new LegendLabelState(hass.getSpecialSeriesMarker(), new Rectangle(x, y, size.width, size.height), seriesLabel, icon, seriesFormat));
				y += size.height;
				height += size.height;
				width = Math.max(width, size.width);
			} else {
				labels.add(new LegendLabelState(hass.getSpecialSeriesMarker(), new Rectangle(x, y, 0, 0), "", null, seriesFormat));
			}			
		}		
		
		// A width of 0 means no visible entries. The size then stays 0x0 before the floors are
		// applied.
		if (width > 0){
			/*
			 * Estimated column height: when not scrollable and a height is available,
			 * it is parentSize.height. Otherwise it is estimated from the number of
			 * columns that fit in the available width.
			 */
			final int estimatedColumnHeight;
			// When not scrollable, columns are exactly as tall as the available height.
			if ((this.scrollable == false) && (parentSize.height > 0)){
				estimatedColumnHeight = parentSize.height;
			}else{
				int colHeight = 0;
				int columns = 1;
				// Columns are counted by greedy wrapping at the available height, then capped by
				// how many column widths fit. This only happens when the content overflows and at
				// least two columns fit.
				if ((height > parentSize.height) && (parentSize.width / width > 1)){
					for (LegendLabelState state : labels){
						final Rectangle rect = state.getBounds();
						if (colHeight + rect.height > parentSize.height){
							colHeight = 0;
							columns++;
						}
						colHeight += rect.height;
					}
					columns = Math.min(columns, parentSize.width / width);
				}
				// Example: content height 300, available 100x170, column width 80. The greedy
				// count is 4, capped to 170/80 = 2. ceil(300/2) = 150 > 100, so the columns
				// overflow and scroll.
				estimatedColumnHeight = Math.max((int) Math.ceil((double)height / columns), //
																 parentSize.height);
				// Integer.MAX_VALUE means unbounded; the natural total height is kept.
				if (estimatedColumnHeight != Integer.MAX_VALUE){
					height = estimatedColumnHeight;  	
				}
			}			
			
			x = 0;
			y = 0;
			int columnCount = 1;
			for (int ct = 0; ct < labels.size(); ct++) {
				final Rectangle rect = labels.get(ct).getBounds();				
				// The y > 0 test puts at least one entry in each column, even one taller than the
				// column height.
				if ((y > 0) && (y + rect.height > estimatedColumnHeight)){
					x += width;
					y = 0;
					columnCount++;
				}
				rect.x = x;
				// All entries take the widest entry's width, so columns are uniform.
				rect.width = width;
				rect.y = y;
				y += rect.height;
			}	
			/*
			 * If the height is not infinite, we want to grow each individual label
			 * when they're in one single column so that they can be easily selected
			 * in the legend.
			 */
			if (columnCount == 1 && parentSize.height != Integer.MAX_VALUE){
				// Stretching here does not change the reported width, which stays column width ×
				// count.
				final int newWidth = Math.max(width, parentSize.width);
				for (LegendLabelState state : labels){
					state.getBounds().width = newWidth;
				}
			}
			if (estimatedColumnHeight != Integer.MAX_VALUE){
				height = estimatedColumnHeight;
			}
			// Example: column width 80 with 2 columns reports width 160.
			width *= columnCount;
		}
		this.preferredSize = new Dimension(width, height);
	}

	private void layoutSeriesHorizontal(QChartDataSource data, Dimension parentSize, List<LegendLabelState> labels){
		int x = 0;
		int y = 0;
		int width = 0;
		int height = 0;
		int symSize = 0;
		
		for(int ct = 0; ct < data.getSeriesCount(); ct++){
			ISeriesFormat seriesFormat = chart.getSeriesFormat(ct);
			
			QHasPointSeriesFormat.Single pointFormat = seriesFormat.getInterface(QHasPointSeriesFormat.Single.class);
	
			if (pointFormat != null){
				symSize = Math.max(symSize, pointFormat.getChartSymbolSize());
			}
		}
		
		for (int ct = 0; ct < data.getSeriesCount(); ct++) {
			final ISeriesFormat seriesFormat = chart.getSeriesFormat(ct);
			
			if (seriesFormat.isVisible()){
				final Icon icon = createSeriesIcon(seriesFormat, symSize);
				final String seriesLabel = data.getSeriesLabel(ct);
				final Dimension size = getPreferredSize(seriesLabel, seriesFormat, icon);
				labels.add(new LegendLabelState(ct, new Rectangle(x, y, size.width, size.height), seriesLabel, icon, seriesFormat));	
				x += size.width;
				width += size.width;
				height = Math.max(height, size.height);
			} else {
				labels.add(new LegendLabelState(ct, new Rectangle(x, y, 0, 0), "", null, seriesFormat));
			}
		}		
		
		/*
		 * Grab the special series and add its size to the labels if it is applicable
		 */
		IHasSpecialSeries hass = chart.getChartType().getInterface(IHasSpecialSeries.class);
		if(hass != null && hass.isShowSpecialSeries())
		{
			ISeriesFormat seriesFormat = hass.getSpecialSeriesFormat();
			
			QHasPointSeriesFormat.Single pointFormat = seriesFormat.getInterface(  QHasPointSeriesFormat.Single.class);
	
			if (pointFormat != null){
				symSize = Math.max(symSize, pointFormat.getChartSymbolSize());
			}			
			if(seriesFormat.isVisible()){
				final Icon icon = createSeriesIcon(seriesFormat, symSize);
				final String seriesLabel = hass.getSpecialSeriesLabel();
				final Dimension size = getPreferredSize(seriesLabel, seriesFormat, icon);
				labels.add(new LegendLabelState(hass.getSpecialSeriesMarker(), new Rectangle(x, y, size.width, size.height), seriesLabel, icon, seriesFormat));
				x += size.width;
				width += size.width;
				height = Math.max(height, size.height);
			} else {
				labels.add(new LegendLabelState(hass.getSpecialSeriesMarker(), new Rectangle(x, y, 0, 0), "", null, seriesFormat));
			}			
		}
			
		// A height of 0 means no visible entries.
		if (height > 0){
			int rows = 1;
			final int estimatedRowWidth;
			// When not scrollable, rows wrap at exactly the available width.
			if ((scrollable == false) && (parentSize.width > 0)) {
				estimatedRowWidth = parentSize.width;
			} else {
				int rowWidth = 0;
				if ((width > parentSize.width) && (parentSize.height / height > 1)) {
					for (LegendLabelState state : labels) { 
						final Rectangle rect = state.getBounds();
						if (rowWidth + rect.width > parentSize.width) {
							rowWidth = 0;
							rows++;
						}
						rowWidth += rect.width; 
					}
				}
				// Rows are capped by how many row heights fit in the available height.
				rows = Math.min(rows, parentSize.height / height);
				// Example: items total 600 wide, available 250x60, row height 20. That gives 3
				// rows and ceil(600/3) = 200, raised to 250 by the max.
				estimatedRowWidth = Math.max(parentSize.width, (int) Math.ceil((double)width / rows));
			}
			
			x = 0;
			y = 0;
			// The real row count is recounted by the wrap below.
			rows = 1;
			for (int ct = 0; ct < labels.size(); ct++) {
				final Rectangle rect = labels.get(ct).getBounds();				
				if ((x > 0) && (x + rect.width > estimatedRowWidth)) {
					x = 0;
					y += height;
					rows++;
				}
				rect.y = y;
				// Every entry takes the tallest entry's height, so rows are uniform.
				rect.height = height;
				rect.x = x;
				x += rect.width;
			}
			// Unbounded width keeps the sum of item widths and a single row's height.
			if (estimatedRowWidth != Integer.MAX_VALUE){
				width = estimatedRowWidth;
				height *= rows;
			}
		}
		this.preferredSize = new Dimension(width, height);				
	}
	
	/**
	 * <p>A simple callback method to return the dimension for the displayed text of a legend item.</p>
	 * @param seriesLabel The display String of the legend item.
	 * @param format The series format.
	 * @param icon An icon that will be displayed at the beginning of the legend label.
	 * @return The dimension of the label. 
	 */
	protected Dimension getPreferredSize(String seriesLabel, ISeriesFormat format, Icon icon)
	{
		return sizeProvider.getPreferredSize(seriesLabel, format, icon);
	}
	
	/**
	 * Creates the icon that will be displayed to the left of the series label.
	 * @param format The format that defines the icon for the series label.
	 * @param size The size of the series symbol.
	 * @return The icon to use as a prefix to the series label.
	 */
	private Icon createSeriesIcon(final ISeriesFormat format, final int size) {
		return new Icon() {
			// Example: symbol size 8 gives a 22x12 icon.
			public int getIconHeight() { return size + 4; }			
			public int getIconWidth() { return size + 14; }
			public void paintIcon(Component c, Graphics g, int x, int y) {				
				// Example: size 8 gives h_offset 4+2+5 = 11 and v_offset 6, half the icon height.
				// The symbol is drawn relative to this point.
				int h_offset = (size / 2) + 2 + ICON_H_PADDING;
				int v_offset = (size / 2) + 2;				
				final Object symbolPaint;
				
				Color outlineColor;
				
				// Without outline properties the outline uses the default foreground colour at
				// thickness 1.
				if (format.getInterface(
						IHasSeriesOutlineProperties.Single.class) != null) {					
					outlineColor = format.getInterface(
							IHasSeriesOutlineProperties.Single.class).
								getOutlineColor();				
										
				} else {
					outlineColor = ChartUtilities.DEFAULT_FOREGROUND_COLOR;
				}
				
				int outlineSize;
				
				if (format.getInterface(
						IHasSeriesOutlineProperties.Single.class) != null) {
					outlineSize = format.getInterface(
							IHasSeriesOutlineProperties.Single.class).
								getOutlineThickness();					
				} else {
					outlineSize = 1;
				}					

				final Shape symbol;
				final QHasPointSeriesFormat.Single pointFormat = 
						format.getInterface(QHasPointSeriesFormat.Single.class);
				final QLinedSeriesFormat lineFormat = 
						format.getInterface(QLinedSeriesFormat.class);

				if (pointFormat != null){
					final int sizeFromFormat = pointFormat.getChartSymbolSize(); 
					// Drawn at the series' own symbol size, which never exceeds the shared size
					// used for the icon box.
					symbol = pointFormat.getChartSymbol().getShape(sizeFromFormat);
					symbolPaint = pointFormat.getSymbolPaint();
				} else {
					// Series without point formatting get a box symbol filled according to their
					// fill pattern.
					symbol = ((QChartSymbol) QChartSymbol.cRegistry.getFactory("BoxSymbol")
										.create())
											.getShape();
					final IHasFillPattern.Single fp = 
							format.getInterface(IHasFillPattern.Single.class);
					if (fp != null){
						final FillPattern p = fp.getFillPattern();
						if (p == FillPattern.cNone){
							symbolPaint = SubxColor.TRANSPARENT;
						}else if (p == FillPattern.cSolid){
							symbolPaint = format.getSeriesPaint();
						}else {
							symbolPaint = PatternPaint.create(
												PaintUtilities.getBestMatchingColor(format.getSeriesPaint()), 
												(IPattern) (Object) Pattern.getPatternFromFill(p));
						}						
					} else {
						symbolPaint = format.getSeriesPaint();
					}
				}							
				// A child graphics keeps the translations, stroke and hints off the caller's
				// graphics; it is disposed in finally.
				final Graphics2D g2 = (Graphics2D)g.create();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				try {
					g2.translate(x + h_offset, y + v_offset);
					if (lineFormat != null && lineFormat.getLinePattern() != XLineStyle.LinePattern.cNoLine){
						 g2.setColor(lineFormat.getLineColor());
						 // The line starts at the icon's left edge and spans the full icon width
						 // through the vertical centre. The translate after it restores the symbol
						 // origin.
						 g2.translate(-h_offset, 0);
						 g2.setStroke( 
								 LineUtilities.getStroke( 
										 lineFormat.getLinePattern(),
										 lineFormat.getLineThickness()));
						 g2.drawLine(0, 0, getIconWidth(), 0);
						 g2.translate(h_offset, 0);
					} 	
					if (symbolPaint instanceof Gradient){
						// A separate graphics confines the clip to the gradient fill, so the
						// outline below is not clipped.
						final Graphics2D g3 = (Graphics2D) g2.create();
						g3.setClip(symbol);
						final Rectangle rect = symbol.getBounds();
						// Grown by 4 px on each side so the gradient covers the whole clipped
						// shape.
						rect.grow(4, 4);
						((Gradient)symbolPaint).fill( g3, rect);
						g3.dispose();
					} else {
						g2.setPaint((Paint) symbolPaint);
						g2.fill(symbol);
					}
					// Stroke width is thickness + 1; thickness 1 draws a 2 px outline over the
					// fill.
					g2.setStroke(new BasicStroke(outlineSize + 1,
							  							 BasicStroke.CAP_BUTT, 
							  							 BasicStroke.JOIN_ROUND));
					g2.setColor(outlineColor);
					g2.draw(symbol);
				} finally {
					g2.dispose();
				}						
			}
		};
	}

	/**
	 * <p>A simple callback interface to allow the size of a legend item to be determined by an
	 * external object.</p>
	 */
	public interface ILegendItemSizeProvider
	{
		
		/**
		 * <p>Returns the calculated preferred size of a legend item.</p>
		 * @param seriesLabel The display String of the legend item.
		 * @param format The series format.
		 * @param icon An icon that will be displayed at the beginning of the legend label.
		 * @return The Dimension object that defines the preferred size of the label. 
		 */
		Dimension getPreferredSize(String seriesLabel, ISeriesFormat format, Icon icon);
		
	}



	//End of Class	
}
