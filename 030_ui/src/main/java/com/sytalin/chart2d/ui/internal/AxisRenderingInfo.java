package com.sytalin.chart2d.ui.internal;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.entity.AxisEntity;
import org.jfree.chart.entity.CategoryLabelEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.ui.RectangleInsets;

/**
 * Where an axis and its title were drawn in the last rendering, worked out from the entities
 * JFreeChart collected: its AxisEntity (which for a category axis covers only the tick marks, so
 * the category label entities and the title are added on the outer side) and the data area.
 */
public class AxisRenderingInfo
{
	private static final FontRenderContext cFontContext = new FontRenderContext( null, true, true );

	private final Rectangle2D axisArea;

	private final Rectangle2D labelArea;

	private AxisRenderingInfo( final Rectangle2D axisArea, final Rectangle2D labelArea )
	{
		this.axisArea = axisArea;
		this.labelArea = labelArea;
	}

	/**
	 * @return the areas of the axis in the rendering, or null if it drew no entity for the axis
	 */
	public static AxisRenderingInfo find( final ChartRenderingInfo info, final Axis axis )
	{
		if( info == null || info.getEntityCollection() == null || axis == null )
			return null;
		Rectangle2D area = null;
		for( final Object entity : info.getEntityCollection().getEntities() )
			if( entity instanceof AxisEntity && ( (AxisEntity) entity ).getAxis() == axis )
				area = ( (ChartEntity) entity ).getArea().getBounds2D();
		if( area == null )
			return null;
		final boolean category = axis instanceof CategoryAxis;
		if( category )
			for( final Object entity : info.getEntityCollection().getEntities() )
				if( entity instanceof CategoryLabelEntity )
					area.add( ( (ChartEntity) entity ).getArea().getBounds2D() );

		final Rectangle2D data = info.getPlotInfo().getDataArea();
		final boolean top = area.getCenterY() < data.getMinY();
		final boolean bottom = area.getCenterY() > data.getMaxY();
		final boolean left = !top && !bottom && area.getCenterX() < data.getMinX();
		final boolean horizontal = top || bottom;

		// The title's thickness across the axis and length along it; vertical axes rotate it.
		final String text = axis.getLabel();
		double thickness = 0;
		double length = 0;
		if( text != null && text.length() > 0 )
		{
			final Font font = axis.getLabelFont();
			final RectangleInsets insets = axis.getLabelInsets();
			thickness = font.getLineMetrics( text, cFontContext ).getHeight()
					+ ( horizontal ? insets.getTop() + insets.getBottom() : insets.getLeft() + insets.getRight() );
			length = font.getStringBounds( text, cFontContext ).getWidth()
					+ ( horizontal ? insets.getLeft() + insets.getRight() : insets.getTop() + insets.getBottom() );
		}
		if( category )
		{
			// The title lies outside the category labels.
			if( top )
				area.add( area.getCenterX(), area.getMinY() - thickness );
			else if( bottom )
				area.add( area.getCenterX(), area.getMaxY() + thickness );
			else if( left )
				area.add( area.getMinX() - thickness, area.getCenterY() );
			else
				area.add( area.getMaxX() + thickness, area.getCenterY() );
		}
		final Rectangle2D label;
		if( horizontal )
			label = new Rectangle2D.Double( area.getCenterX() - length / 2, top ? area.getMinY() : area.getMaxY() - thickness,
					length, thickness );
		else
			label = new Rectangle2D.Double( left ? area.getMinX() : area.getMaxX() - thickness, area.getCenterY() - length / 2,
					thickness, length );
		return new AxisRenderingInfo( area, label );
	}

	/**
	 * @return the area of the whole axis: line, ticks, tick labels and title
	 */
	public Rectangle2D getAxisArea()
	{
		return axisArea;
	}

	/**
	 * @return the area of the axis title; empty (at the outer edge) when the axis has none
	 */
	public Rectangle2D getLabelArea()
	{
		return labelArea;
	}
}
