/*
 * Rebuilds a line end decoration from two integers read from XML: a type code that chooses the
 * decoration class and a size index into the decoration sizes. setXMLTagValue stores both, and
 * resolveObject combines them into a decoration of that size.
 */
package com.dornelix.canvas.core.internal.xml;

import com.dornelix.canvas.core.api.line.IHasDecorationSize;
import com.dornelix.canvas.core.api.line.ILinePointDecoration;
import com.dornelix.canvas.core.iapi.line.AbstractSizedLinePointDecoration;
import com.dornelix.canvas.core.internal.line.ClosedArrowHead;
import com.dornelix.canvas.core.internal.line.ClosedCircle;
import com.dornelix.canvas.core.internal.line.FilledArrowHead;
import com.dornelix.canvas.core.internal.line.FilledCircle;
import com.dornelix.canvas.core.internal.line.OpenArrowHead;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;

import java.util.ArrayList;
import java.util.List;

public class LineDecorationAdapter implements IXMLableAdapter<ILinePointDecoration>
{
    private int type;
    private int size;

    public static XMLTag cTypeTag = new XMLIntegerTag("type");
    public static XMLTag cSizeTag = new XMLIntegerTag("size");

    public Object getXMLTagValue(XMLTag tag)
    {
        throw new InvalidTagException(this, tag);
    }

    public List<XMLTag> getXMLTags()
    {
        List<XMLTag> list = new ArrayList<XMLTag>();
        list.add(cTypeTag);
        list.add(cSizeTag);
        return list;
    }

    public void setXMLTagValue(XMLTag tag, Object value)
    {
        // Values are cast to Integer, so a non-integer value throws ClassCastException and a null
        // value throws on unboxing.
        if (tag==cTypeTag)
            type=(Integer)value;
        else if (tag==cSizeTag)
            size=(Integer)value;
        else throw new InvalidTagException(this, tag);
    }

    @Override
    public ILinePointDecoration resolveObject()
    {
        AbstractSizedLinePointDecoration decoration;
        // Codes 2 and 5 both give an open arrow head. Any code outside 2 to 7, including the
        // default 0 when no type tag was read, yields null and no decoration.
        switch (type)
        {
            case 2:
                decoration = new OpenArrowHead();
                break;
            case 3:
                decoration = new ClosedArrowHead();
                break;
            case 4:
                decoration = new FilledArrowHead();
                break;
            case 5:
                decoration = new OpenArrowHead();
                break;
            case 6:
                decoration = new ClosedCircle();
                break;
            case 7:
                decoration = new FilledCircle();
                break;
            default:
                return null;
        }

        // An out-of-range size falls back to index 0 and overwrites the stored field. For example,
        // size -1, or a size equal to the number of sizes, both resolve to the first size.
        if (size<0 || size>=IHasDecorationSize.DecorationSize.values().length)
            size=0;
        return decoration.deriveDecoration(IHasDecorationSize.DecorationSize.values()[size]);
    }

}
