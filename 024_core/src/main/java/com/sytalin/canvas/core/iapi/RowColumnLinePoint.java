/*
 * Line end point anchored to a node coordinate in a matrix, held in the protected coordinate
 * field. It reports that coordinate as its target, resolves it to an XCoordinate only when the
 * coordinate is valid, and takes part in XML persistence by adding a coordinate tag to the
 * superclass tags and reading or writing the field when that tag is seen.
 */
package com.sytalin.canvas.core.iapi;

import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.engine.iapi.QInternalNodeCoordinate;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.List;

public class RowColumnLinePoint extends MatrixLineEndPoint
{

    public QInternalNodeCoordinate getCoordinate()
    {
        return coordinate;
    }

    public XCoordinate getActualCoordinate()
    {
        // isValid is called directly on the field, so coordinate must be non-null here; invalid
        // coordinates yield null instead of a resolved XCoordinate.
        if (coordinate.isValid())
        {
            return coordinate.getCoordinate(null);
        }
        else
        {
            return null;
        }
    }

    protected QInternalNodeCoordinate coordinate;

    public String getType()
    {
        // The reported type string is "SheetBodyLinePoint", not the class name.
        return "SheetBodyLinePoint";
    }

    public RowColumnLinePoint()
    {
        // Leaves coordinate null until setXMLTagValue stores one when the coordinate tag is read.
        this(null);
    }

    public RowColumnLinePoint(QInternalNodeCoordinate aCoordinate)
    {
        coordinate = aCoordinate;
    }

    @Override
    public Object getTarget()
    {
        return getCoordinate();
    }

    // External views of the members of this class.
    public static final XMLTag sCoordinateTag = XMLObjectTag.createObjectTag("coordinate", QNodeCoordinate.cFactory);

    @Override
    public List<XMLTag> getXMLTags()
    {
        // Appends to the list the superclass returns, so that list must be mutable.
        List<XMLTag> tags = super.getXMLTags();
        tags.add(sCoordinateTag);
        return tags;
    }

    @Override
    public Object getXMLTagValue(XMLTag aTag)
    {
        // Tags are matched by identity against the shared static tag, not by name.
        if (aTag == sCoordinateTag)
            return coordinate;
        return super.getXMLTagValue(aTag);
    }

    @Override
    public void setXMLTagValue(XMLTag aTag, Object aValue)
    {
        // A value that is not a QInternalNodeCoordinate fails here with ClassCastException.
        if (aTag == sCoordinateTag)
            coordinate = (QInternalNodeCoordinate) aValue;
        else
            super.setXMLTagValue(aTag, aValue);
    }

    public RowColumnLinePoint clone()
    {
        // Covariant override so callers get a RowColumnLinePoint without casting.
        return (RowColumnLinePoint) super.clone();
    }

}
