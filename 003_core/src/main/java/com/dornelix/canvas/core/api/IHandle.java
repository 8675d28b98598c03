package com.dornelix.canvas.core.api;

import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxPoint;

import java.awt.Color;
import java.awt.Paint;
import java.util.List;

/**
 * Represents a handle
 */
public interface IHandle
{

    /**
     * The shape to draw for this handle.  Coordinates
     * are within a unit square centered at (0,0), i.e. (-.5,-.5) to (.5,.5).
     */
    public ISubxShape getObjectShape();

    /**
     * a vector containing the location of this handle with the
     * same dimensionality (2 or 3) as {@link #getObjectShape()}
     */
    public SubxPoint getObjectLocation();

    public Paint getFillPaint();

    public Color getStrokeColor();

    /**
     * Returns the drag behaviour used while this handle is being moved.
     */
    public IDrag drag();

    public XCanvasObject getOwner();

    boolean isShowHandle();

    /**
     * Drag callbacks; canvasDrag gets the constrain flag and the alignment markers along with the
     * point.
     */
    public interface IDrag
    {
        public void beginDrag(SubxPoint aPoint);
        public void canvasDrag(SubxPoint aPoint, boolean aConstrain, List<XAlignmentMarker> aSnaps);
        public void endDrag();
    }

    /**
     * Leaves beginDrag and endDrag empty, so subclasses implement only canvasDrag.
     */
    public static abstract class DragAdapter implements IDrag
    {
        @Override
        public void beginDrag(SubxPoint aPoint){}
        @Override
        public void endDrag(){}
    }

}
