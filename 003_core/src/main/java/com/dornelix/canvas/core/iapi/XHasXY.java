/*
 * Exposes x and y as property descriptors, with getters and with setters guarded by canSetX and
 * canSetY. The getters may throw MultipleValueException, so callers must handle the case where no
 * single value can be reported.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

public interface XHasXY extends IPropertyObject.Mutable {

    public static final XProperty<XHasXY, Double> x =
            XProperty.cFactory.create(XHasXY.class, "x", Double.class);
    public static final XProperty<XHasXY, Double> y =
            XProperty.cFactory.create(XHasXY.class, "y", Double.class);

    public double getX() throws MultipleValueException;

    public boolean canSetX();
    public void setX(double x);

    public double getY() throws MultipleValueException;

    public boolean canSetY();
    public void setY(double y);

}
