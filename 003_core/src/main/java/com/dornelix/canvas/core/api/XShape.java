package com.dornelix.canvas.core.api;

import com.dornelix.canvas.core.iapi.XInternalShape;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.XProperty;

public interface XShape extends XTextObject, XHasSize, IHasRotation.SingleMutable, IHasAnonymousProperties,
        IHasBackground.SingleMutable, IHasLine.SingleMutable, IHasSnapPoints {
    /**
     * Property descriptor named "shapeType" with IShapeType values, declared on XShape so it
     * applies to every shape.
     */
    XProperty<XShape, IShapeType> shapeType = XProperty.cFactory
            .create(XShape.class, "shapeType", IShapeType.class);

    IShapeType getShapeType();

    void setShapeType(IShapeType shapeType);

    /**
     * Get the outline of the shape in the coordinate space of the containing
     * canvas (ie absolute to the canvas).
     *
     * @return canvas coordinate space outline
     */
    ISubxShape getCanvasOutline();


    /**
     * Get the outline of the shape in the coordinate space of the shape
     * (absolute)
     *
     * @return shape coordinate space outline
     */
    ISubxShape getObjectOutline();

    /**
     * This is the same factory object as XInternalShape.cFactory, taken when this interface is
     * initialized.
     */
    ICanvasObjectFactory<? extends XShape> cFactory = XInternalShape.cFactory;
}
