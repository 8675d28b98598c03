/*
 * Internal contract for a line on the canvas. Points are indexed by position, and the first and
 * last points can be read directly. It also covers replacing a point with another point or with a
 * coordinate point, finding object anchors, intersection tests, and nearest-point queries. It
 * combines single-valued decoration properties and single visibility with canvas object behaviour.
 * The nested Factory builds Line instances, creating a Bezier line by default.
 */
package com.dornelix.canvas.core.iapi.line;

import com.dornelix.canvas.core.api.line.ILinePointDecoration;
import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.canvas.core.iapi.AbstractLinePoint;
import com.dornelix.canvas.core.iapi.Spline;
import com.dornelix.canvas.core.iapi.SplinePoint;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.core.internal.Line;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.property.IHasVisibility;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.List;

public interface XInternalLine extends XLine, XHasLineDecorations.Single, IHasVisibility.SingleMutable, XInternalCanvasObject
{
    ISubxShape getRenderableLine();

    XLineStyle getLineStyle();

    XInternalLinePoint addCoordinatePoint(SubxPoint pt);
    XInternalLinePoint addCoordinatePoint(SubxPoint pt, int where);
    XInternalLinePoint removePoint(int where);
    XLinePoint getLinePoint(int where);
    SubxPoint getCanvasAnchorPoint(int where);

    int getNumberOfPoints();

    boolean addLinePoint(AbstractLinePoint point);
    void setLastLinePoint(AbstractLinePoint point);
    List<ILinePointDecoration> getDecorations();

    void replacePoint(AbstractLinePoint oldPoint, AbstractLinePoint newPoint);
    XLinePoint getNewObjectLinePoint(AbstractLinePoint endPoint,SubxPoint canvasLocation);
    AbstractLinePoint getNewObjectLinePoint(SubxPoint canvasLocation);
    boolean deleteObjectPoint(SubxPoint pt);

    XLinePoint getLastLinePoint();
    XLinePoint getFirstLinePoint();

    boolean intersects(Spline s);
    boolean intersects(XInternalLine other);

    /**
     * The point that comes back is the one now on the line, and the drag handle keeps working on
     * it.
     */
    AbstractLinePoint replacePointWithCoordinatePoint(AbstractLinePoint oldLinePoint);
    SubxRectangle getObjectFullLineBounds();

    SplinePoint closestPoint(SubxPoint location);

    XInternalLine clone();

    public SubxPoint getCanvasLocation(AbstractLinePoint point);

    public boolean isEndPoint(AbstractLinePoint point);

    public List<? extends XInternalLinePoint> getLinePoints();
    
    /**
     * A shared factory instance through which new lines are created.
     */
    public static final Factory cFactory = new Factory();
	public static class Factory extends GenericFactory<XLine> implements XLineFactory {
		public Factory()
		{
			super(Line.class);
		}


        /**
         * The return type is narrowed to XInternalLine even though the factory is generic over
         * XLine.
         */
        public XInternalLine create()
		{
			// With no type given, a Bezier line is created.
			return create(XLine.Type.BEZIER);
		}


        public XInternalLine create(Type type)
		{
			return new Line(type);
		}


        public XLine create(XLine.Type type, XLinePoint start, XLinePoint end) {
	        Line line = new Line(type);
	        // The start point is added before the end point. Both must be AbstractLinePoint
	        // instances, because anything else throws a ClassCastException.
	        line.addLinePoint((AbstractLinePoint) start);
	        line.addLinePoint((AbstractLinePoint) end);
	        return line;
        }


	}

}
