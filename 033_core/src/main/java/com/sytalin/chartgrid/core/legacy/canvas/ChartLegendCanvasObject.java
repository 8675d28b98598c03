/*
 * Deprecated legend canvas object for a legacy Chart. It exposes the chart definition's legend
 * object through getInterface and getAllInterfaces, and measures the legend row height from the
 * legend font. Only a "wrapped" flag is saved, through an extra XML tag. Row height, series
 * rectangles and preferred size are transient and are not written.
 */
package com.sytalin.chartgrid.core.legacy.canvas;

import com.sytalin.chartgrid.core.legacy.Chart;
import com.sytalin.core.iapi.view.IHasProjection;
import com.dornelix.canvas.core.iapi.IComponentModelCanvasObject;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.util.List;
import java.util.Set;

@Deprecated
public class ChartLegendCanvasObject extends ChartMemberCanvasObject implements IComponentModelCanvasObject, IHasProjection, IHasLine
{
	/**
	 * Read and written only through the "wrapped" XML tag, which defaults to false.
	 */
	private boolean legendWrapped = false;
	private transient int rowHeight;
	/**
	 * Starts empty so that getSeriesRectangles and clone never see null; the getter hands out this
	 * array itself.
	 */
	private transient Rectangle[] seriesRectangles = new Rectangle[0];
	
	private transient SubxDimension myPreferredSize;
	
	public ChartLegendCanvasObject()
	{
		this( null );
	}
	
	public ChartLegendCanvasObject( Chart chart )
	{
		super( chart );
	}
	
	@Override
	public <T> T getInterface( Class<T> clazz )
	{
		// The legend object is returned when the requested type is a supertype of the legend's
		// runtime class; otherwise the normal lookup applies.
		if (chart != null && clazz.isAssignableFrom( chart.getChartDefinition().getChartLegend().getClass() ))
			return clazz.cast( chart.getChartDefinition().getChartLegend() );

		return super.getInterface( clazz );
	}
	
	@Override
	public Set< Class< ? > > getAllInterfaces()
	{
		Set< Class< ? > > set = super.getAllInterfaces();
		set.addAll( AdaptableUtilities.getAllInterfaces( chart.getChartDefinition().getChartLegend() ));
		return set;
	}

	public int calculateRowHeight( Graphics useGraphics )
	{
		int height = 0;
		try
		{
			Font legendFont = chart.getChartDefinition().getChartLegend().getLegendFont();
			// With a Graphics, the height comes from its font metrics; without one, it is measured
			// on a default font render context.
			if (useGraphics != null)
				height = useGraphics.getFontMetrics( legendFont ).getHeight();
			else
				height = (int) legendFont.getLineMetrics( "Legend", new FontRenderContext( null, false, false ) ).getHeight();
		}
		catch (Exception e)
		{
			// falls back to the minimum row height below
		}
		// Height is at least 10, so a 14 pixel line gives 14, while an 8 pixel line or a failed
		// measurement (height 0) gives 10; the result is also cached in rowHeight.
		rowHeight = Math.max( 10, height );
		return rowHeight;
	}
	
	private static final XMLTag cLegendWrappedTag = new XMLBooleanTag( "wrapped", false );
	
	@Override
	public List< XMLTag > getXMLTags()
	{
		List< XMLTag > tags = super.getXMLTags();
		tags.add( cLegendWrappedTag );
		return tags;
	}
	
	@Override
	public Object getXMLTagValue( XMLTag tag )
	{
		if( tag == cLegendWrappedTag )
			return legendWrapped;
		return super.getXMLTagValue( tag );
	}
	
	@Override
	public void setXMLTagValue( XMLTag tag, Object value )
	{
		if( tag == cLegendWrappedTag )
			legendWrapped = (Boolean)value;
		else
			super.setXMLTagValue( tag, value );
	}
	
	public Rectangle[] getSeriesRectangles()
	{
		return seriesRectangles;
	}

	public String getType()
	{
		return Messages.getString( "ChartLegendCanvasObject_TypeName" );
	}

	@Override
	public ChartLegendCanvasObject clone()
	{
		ChartLegendCanvasObject clone = (ChartLegendCanvasObject) super.clone();
    	if( myPreferredSize != null )
    		clone.myPreferredSize = myPreferredSize.clone();
		// The array is copied so the clone has its own array, but the Rectangle elements in it are
		// shared.
		clone.seriesRectangles = new Rectangle[ seriesRectangles.length ];
		System.arraycopy( seriesRectangles, 0, clone.seriesRectangles, 0, seriesRectangles.length );
		return clone;
	}
	
}
