/*
 * Reads a line end point from XML and turns whatever object was stored under the endPoint tag into
 * a line point. setXMLTagValue keeps that object, and resolveObject, called afterwards, picks the
 * point type from the object's class. AnchorPoint is the nested form for a bare x/y pair.
 */
package com.dornelix.canvas.core.internal.xml;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.AbstractLinePoint;
import com.dornelix.canvas.core.iapi.line.ShapePoint;
import com.dornelix.canvas.core.internal.Shape;
import com.dornelix.canvas.core.internal.line.CoordinatePoint;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps the differing endpoints for lines from connected to shapes to self contained points
 */
public class EndPointAdapter implements IXMLableAdapter<AbstractLinePoint>
{
    Object connectedObject;

    @Override
    public AbstractLinePoint resolveObject()
    {
        // The checks run in order. An existing line point is used as is, an anchor becomes a
        // coordinate at its x/y, a shape becomes a point attached to that shape, and any other
        // canvas object becomes a coordinate at its canvas location.
        if (connectedObject instanceof AbstractLinePoint)
            return (AbstractLinePoint)connectedObject;
        if (connectedObject instanceof AnchorPoint)
        {
            return new CoordinatePoint(SubxPoint.convert(((AnchorPoint)connectedObject).p));
        }
        if (connectedObject instanceof Shape)
        {
            // If Shape is also a canvas object, this test must stay ahead of the XCanvasObject
            // test, or shapes would get a fixed coordinate instead of a ShapePoint.
            return new ShapePoint((Shape)connectedObject);
        }
        if (connectedObject instanceof XCanvasObject)
            return new CoordinatePoint(((XCanvasObject)connectedObject).getCanvasLocation());
        // Null, for which every instanceof test is false, and any unrecognised object both end up
        // here as a default CoordinatePoint.
        return new CoordinatePoint();
    }

    /**
     * A stored x/y coordinate that resolves to a coordinate point.
     */
    public static class AnchorPoint implements IXMLable
    {
        /**
         * The point starts at (0, 0), so an absent x or y tag leaves that coordinate at zero.
         */
        Point p = new Point();
        public List<XMLTag> getXMLTags()
        {
            List<XMLTag> tags = new ArrayList<XMLTag>();
            tags.add(sXTag);
            tags.add(sYTag);
            return tags;
        }

        public Object getXMLTagValue(XMLTag tag)
        {
            // Values are only ever written, never read back, so every tag throws here.
            throw new InvalidTagException(this, tag);
        }

        public void setXMLTagValue(XMLTag tag, Object value)
        {
            if (tag==sXTag)
                p.x=(Integer)value;
            else if (tag==sYTag)
                p.y=(Integer)value;
            else throw new InvalidTagException(this, tag);
        }
    };

    public static XMLTag cEndPointTag = XMLObjectTag.createOpaqueGlobalObjectTag("endPoint");
    public List<XMLTag> getXMLTags()
    {
        List<XMLTag> list=new ArrayList<XMLTag>();
        list.add(cEndPointTag);
        return list;
    }

    public Object getXMLTagValue(XMLTag tag)
    {
        throw new InvalidTagException(this, tag);
    }

    public void setXMLTagValue(XMLTag tag, Object value)
    {
        // Tags are matched by identity, so only the shared static tag instance is accepted and any
        // other tag throws.
        if (tag==cEndPointTag)
        {
            connectedObject=value;
        } else throw new InvalidTagException(this, tag);
    }

    private  static final XMLTag sXTag = new XMLIntegerTag("x");
    private  static final XMLTag sYTag = new XMLIntegerTag("y");
}
