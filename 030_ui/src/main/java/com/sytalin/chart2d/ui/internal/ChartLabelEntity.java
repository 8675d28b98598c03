package com.sytalin.chart2d.ui.internal;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collection;

import org.jfree.chart.entity.ChartEntity;

/**
 * 	This class provides an extension to ChartEntity and provides the additional
 * 		method to get the 4 corner points of an entity shape's bounds to support
 * 		the selection resize handles.
 */

public class ChartLabelEntity extends ChartEntity
{

	public ChartLabelEntity(Shape area)
	{
		super(area);
	}
	
	/**
	 * The corners run clockwise from top-left in Java2D (y-down) coordinates, using the integer
	 * bounds. Example: bounds (10,20,30,40) give (10,20), (40,20), (40,60), (10,60).
	 */
	public Collection<Point> getCornerPoints()
	{
		ArrayList<Point> list = new ArrayList<Point>();
		Rectangle area = this.getArea().getBounds();
		list.add(new Point(area.x, area.y));
		list.add(new Point(area.x + area.width, area.y));
		list.add(new Point (area.x + area.width, area.y + area.height));
		list.add(new Point (area.x, area.y + area.height));
		return list;
	}

}
