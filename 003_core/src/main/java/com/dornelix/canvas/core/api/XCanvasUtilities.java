/*
 * Gathers canvas helpers for transforms between objects, constrained locations, and bounding
 * unions in canvas or parent coordinates. It also creates lines and shapes under a parent.
 * cInstance supplies the implementation, and visibleFilter a ready filter.
 */
package com.dornelix.canvas.core.api;

import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.iapi.CanvasUtilities;
import com.dornelix.general.core.api.collection.Filter;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.property.IHasVisibility;

import java.util.Collection;
import java.util.List;

public interface XCanvasUtilities
{

    public SubxAffineTransform getObjectToObjectTransform(
            XCanvasObject aFromObject,
            XCanvasObject aToObject);

    public SubxPoint getConstrainedLocation(XCanvasObject aObject,
                                            SubxPoint aNewLocation);

    public SubxRectangle canvasUnion(Collection<? extends XCanvasObject> aCanvasObjects);

    public SubxRectangle parentUnion(Collection<? extends XCanvasObject> aCanvasObjects);

    public XLine createLine(XCanvasParent aParent, XLine.Type aLineType,
            List<SubxPoint> aEndPoints);

    public XShape createShape(XCanvasParent aParent, IShapeType aShapeType,
            SubxPoint aLocation, SubxDimension aSize);

    /**
     * Shared implementation; it is the same instance as CanvasUtilities.cInstance.
     */
    public static XCanvasUtilities cInstance = CanvasUtilities.cInstance;

    public static class VisibleFilter implements Filter<IHasVisibility.Single>
    {

        @Override
        public boolean accept(IHasVisibility.Single aObject)
        {
            // Accepts exactly the objects that report themselves visible; a null object would
            // throw a NullPointerException here.
            return aObject.isVisible();
        }
    }

    /**
     * Shared instance; the filter has no fields, so one instance can serve all callers.
     */
    public static VisibleFilter visibleFilter = new VisibleFilter();

}
