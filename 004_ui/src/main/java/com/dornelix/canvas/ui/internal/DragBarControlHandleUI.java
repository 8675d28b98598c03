package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.iapi.CanvasUtilities;
import com.dornelix.canvas.core.iapi.DragBarControlHandle;
import com.dornelix.canvas.ui.iapi.AbstractHandleUI;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.util.LineUtilities;
import com.dornelix.general.ui.iapi.gradient.Cursors;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.geom.Area;

/**
 * UI for a drag bar control handle.
 */
public class DragBarControlHandleUI extends AbstractHandleUI {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Cursor getCursor() {
		// Horizontal handles use angle 0 and vertical ones PI/2, plus the owner's canvas rotation;
		// a vertical handle on an owner rotated by PI/4 gets a cursor at 3PI/4.
		double angle=getHandle().getOrientation()==DragBarControlHandle.Orientation.HORIZONTAL?0:Math.PI/2;
		return Cursors.getRotatedResizeCursor(angle+CanvasUtilities.cInstance.getCanvasRotation(getHandle().getOwner()).getRadians());
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public DragBarControlHandle getHandle() {
		return (DragBarControlHandle)super.getHandle();
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void paint(Graphics2D g2d) {
		if (!getHandle().isShowHandle())
			return;
		SubxPoint start=getPoint(true);
		SubxPoint end=getPoint(false);

		// we're drawing this line in object coordinates, but the bounds of the object, that are produced by getClip() are in canvas coordinates,
		// so we transform the g2d first in order to produce a proper clip
		Graphics2D g=(Graphics2D)g2d.create();
		try {
			g.transform(getHandle().getOwner().getToCanvasTransform());
			Area clip=new Area(g.getClip());
			// Other handles' shapes are cut out of the clip so the dashed line is not drawn across
			// them; handles without a shape are skipped.
			for (IHandle handle:getHandle().getOwner().getHandles())
				if (handle!=getHandle()&&handle.getObjectShape()!=null)
					clip.subtract(new Area(handle.getObjectShape()));
			g.setClip(clip);
			g.setPaint(getHandle().getStrokeColor());
			g.setStroke(LineUtilities.getStroke(XLineStyle.LinePattern.cMediumDash,1));
			g.drawLine(start.x(),start.y(),end.x(),end.y());
		} finally {
			// Only the copy was transformed and clipped, so disposing it leaves g2d unchanged for
			// later painting.
			g.dispose();
		}
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean contains(SubxPoint pt) {
		// The hit test uses the grown repaint bounds, so a point within 2 units of the line counts
		// as inside.
		return getObjectRepaintBounds().contains(pt);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SubxRectangle getObjectRepaintBounds() {
		SubxPoint start=getPoint(true);
		SubxPoint end=getPoint(false);
		// Start and end share one coordinate, so one side is 0 before growing. With bounds 0..100
		// by 0..50, value 0.5, overhangs 5 and VERTICAL, the points are (-5,25) and (105,25),
		// giving (-5,25,110,0) and then (-7,23,114,4).
		SubxRectangle bounds=new SubxRectangle(start.x,start.y,end.x-start.x,end.y-start.y);
		// grow the rect just a bit because otherwise, round-offs in the object to canvas transform will clip the rect and show a little burr on the line
		bounds.grow(2,2);
		return bounds;
	}
	private SubxPoint getPoint(boolean start) {
		// Start selects the leading end and false the trailing end; both begin at the point the
		// handle value marks inside the owner bounds.
		SubxRectangle bounds=getHandle().getOwner().getObjectBounds();
		SubxPoint pt=new SubxPoint(interp(bounds.getMinX(),bounds.getMaxX(),getHandle().getValue()),
										interp(bounds.getMinY(),bounds.getMaxY(),getHandle().getValue()));
		switch (getHandle().getOrientation()) {
			case VERTICAL:
				// The overhangs extend the line past the owner bounds: the leading one before the
				// min edge, the trailing one after the max edge.
				pt.x=start?bounds.getMinX()-getHandle().getLeadingOverhang():bounds.getMaxX()+getHandle().getTrailingOverhang();
				break;
			case HORIZONTAL:
				pt.y=start?bounds.getMinY()-getHandle().getLeadingOverhang():bounds.getMaxY()+getHandle().getTrailingOverhang();
				break;
		}
		return pt;
	}
	private double interp(double min,double max, double ratio) {
		// Linear and unclamped: ratio 0 gives min, 1 gives max, and 0.25 between 10 and 30 gives
		// 15; ratios outside 0..1 land outside the range.
		return ratio*(max-min)+min;
	}
}
