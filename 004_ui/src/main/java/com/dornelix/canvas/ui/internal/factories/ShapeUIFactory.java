package com.dornelix.canvas.ui.internal.factories;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.ui.api.ICanvasObjectUIFactory;
import com.dornelix.canvas.ui.internal.ShapeUI;
import com.dornelix.general.core.iapi.factory.GenericFactory;

/**
 * A factory for creating ShapeUI objects.
 */
public class ShapeUIFactory extends GenericFactory<ShapeUI> implements
        ICanvasObjectUIFactory<ShapeUI> {

    /**
     * Instantiates a new shape uI factory.
     *
     */
    public ShapeUIFactory() {
        super(ShapeUI.class);
    }

    /**
     * Creates the uI for.
     *
     * @param object
     *            the object
     * @return the shape u i
     *
     * @see com.dornelix.canvas.ui.api.ICanvasObjectUIFactory#createUIFor(com.dornelix.canvas.core.api.XCanvasObject)
     */
    public ShapeUI createUIFor(XCanvasObject object) {
        // Matches only XShape. Null and every other object yield null rather than a ShapeUI. The
        // created ShapeUI is not bound to the object here.
        if (object instanceof XShape) {
            return create();
        } else {
            return null;
        }
    }

}
