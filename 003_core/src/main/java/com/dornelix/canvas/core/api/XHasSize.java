/*
 * Gives property objects a width and a height as doubles, readable one at a time or as one
 * dimension, plus a flag to keep the aspect ratio. Each of the three has its own property key.
 */
package com.dornelix.canvas.core.api;

import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

public interface XHasSize
    extends IPropertyObject.Mutable
{

    public static final XProperty<XHasSize, Double> objectWidth =
        XProperty.cFactory.create(
                XHasSize.class,
                "objectWidth",
                Double.class);

    public static final XProperty<XHasSize, Double> objectHeight =
        XProperty.cFactory.create(
                XHasSize.class,
                "objectHeight",
                Double.class);

    /**
     * This is only a flag; how a resize honours it is left to implementations.
     */
    public static final XProperty<XHasSize, Boolean> constrainAspectRatio =
        XProperty.cFactory.create(
                XHasSize.class,
                "constrainAspectRatio",
                Boolean.class);

    public double getObjectWidth();

    public double getObjectHeight();

    public boolean isConstrainAspectRatio();

    public SubxDimension getObjectSize();

    public void setObjectWidth(double aWidth);

    public void setObjectHeight(double aHeight);

    public void setConstrainAspectRatio(boolean aConstrain);

    /**
     * Named for the size as a whole; no separate can-set query for width or height is declared.
     */
    boolean canSetSize();

    boolean canSetConstrainAspectRatio();

    public void setObjectSize(SubxDimension aSize);

}
