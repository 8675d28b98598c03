/*
 * Gives mutable property objects a line type of XLine.Type, with a can-set query and a setter.
 * Single narrows the getter so it no longer throws MultipleValueException.
 */
package com.dornelix.canvas.core.api;

import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

public interface XHasCanvasLine
    extends IPropertyObject.Mutable
{

    /**
     * The key is typed on XLine rather than on this interface, unlike the property keys of the
     * other interfaces.
     */
    public static final XProperty<XLine, XLine.Type> lineType =
        XProperty.cFactory.create(
                XLine.class,
                "lineType",
                XLine.Type.class);

    boolean canSetLineType();

    XLine.Type getLineType() throws MultipleValueException;

    void setLineType(XLine.Type aLineType);

    public interface Single
        extends XHasCanvasLine
    {

        @Override
        XLine.Type getLineType();

    }

}
