package com.dornelix.canvas.core.api.line;

import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.xml.IXMLable;

/**
 * The three anchor getters give the same center point, each in a different coordinate system:
 * object, line or canvas. Callers must pick the one that matches the space they compare against.
 * For example, canvasContains expects a canvas-space point, so it pairs with getCanvasAnchorPoint
 * and getCanvasOutline.
 */
public interface XLinePoint extends IXMLable, IPluginReferencable, IAdaptable {
	/**
	 * Get the absolute center point (in the coordinate system of the interior
	 * of the object) of this endpoint.
	 *
	 * @return absolute center coordinate in object space
	 */
	public SubxPoint getObjectAnchorPoint();

	/**
	 * Get the absolute center point (in the coordinate system of the parent
	 * canvas) of this endpoint.
	 *
	 * @return absolute center coordinate in canvas space
	 */
	public SubxPoint getCanvasAnchorPoint();

	/**
	 * Get the absolute center point (in the coordinate system of the containing
	 * line) of this endpoint.
	 *
	 * @return absolute center coordinate in line space
	 */
	public SubxPoint getLineAnchorPoint();

	/**
	 * Check if a canvas coordinate is inside the outline of the object this
	 * starting point is related to.
	 *
	 * @param p
	 *            the point to check
	 * @return true if the point is inside the object, false otherwise
	 */
	public boolean canvasContains(SubxPoint p);

	/**
	 * Get a transformed shape that describes the outline of this end point.
	 *
	 * @return outline of end point
	 */
	public ISubxShape getCanvasOutline();

	/**
	 * Get a transformed shape that describes the outline of this end point.
	 *
	 * @return outline of end point
	 */
	public ISubxShape getLineOutline();

	/**
	 * Is this a terminal point of the line (begin or end)?
	 *
	 * @return true for terminal points, false otherwise
	 */
	public boolean isEndPoint();

	/**
	 * Is this line point active?
	 *
	 * @return true if active, false otherwise
	 */
	public boolean isActive();

	/**
	 *
	 * @return the line the LinePoint belongs to
	 */
	public XLine getLine();
}
