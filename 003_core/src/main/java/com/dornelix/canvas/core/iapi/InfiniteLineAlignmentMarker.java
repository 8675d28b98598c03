/*
 * Draws an alignment guide as a horizontal or vertical line at a fixed coordinate in the parent's
 * space, spanning the visible area. getCanvasBounds maps a band around that coordinate, stretching
 * to Integer.MAX_VALUE along the line, through the parent's to-canvas transform. paint strokes the
 * line with the marker's stroke and paint.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.XCanvasParent;
import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;
import com.dornelix.general.core.api.geom.SubxRectangle;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

public class InfiniteLineAlignmentMarker extends AlignmentMarker {

	/**
	 * A y value when horizontalLine is true, otherwise an x value.
	 */
	private double location;
	private boolean horizontalLine;

	public InfiniteLineAlignmentMarker(XCanvasParent parent, XAlignmentMarker.Type type, double location, boolean horizontalLine) {
		super(parent, type);
		this.location = location;
		this.horizontalLine = horizontalLine;
	}

	public Rectangle getCanvasBounds() {
		SubxRectangle r;
		if (horizontalLine) {
			r = new SubxRectangle(0.0, location - 1, Integer.MAX_VALUE, location + 1);
		} else {
			r = new SubxRectangle(location - 1, 0.0, location + 1, Integer.MAX_VALUE);
		}
		return parent.getToCanvasTransform().createTransformedShape(r).getBounds();
	}

	@Override
	public void paint(Graphics g, SubxRectangle visibleBounds) {
		// Works on a copy of the graphics context, so the transform, stroke and paint set here are
		// released by dispose and do not leak to the caller.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.transform(parent.getToCanvasTransform());
		g2.setStroke(this.getAlignmentMarkerStroke());
		g2.setPaint(this.getAlignmentMarkerPaint());
		// The to-canvas transform is already applied, so visibleBounds and location share one
		// space. One axis then collapses onto location; e.g. a horizontal marker at 50 with
		// visible x from 0 to 800 draws from (0,50) to (800,50).
		double x1 = visibleBounds.getMinX(), x2 = visibleBounds.getMaxX();
		double y1 = visibleBounds.getMinY(), y2 = visibleBounds.getMaxY();
		if (horizontalLine) {
			y1 = y2 = location;
		} else {
			x1 = x2 = location;
		}
		Line2D.Double line = new Line2D.Double(x1, y1, x2, y2);
		g2.draw(line);
		g2.dispose();
	}

}
