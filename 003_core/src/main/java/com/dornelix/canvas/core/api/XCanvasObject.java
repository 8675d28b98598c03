package com.dornelix.canvas.core.api;

import com.dornelix.canvas.core.iapi.CanvasObjectFactoryRegistry;
import com.dornelix.general.core.api.IHasUUID;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IHasVisibility;
import com.dornelix.general.core.api.property.IHideable;
import com.dornelix.general.core.api.xml.IXMLable;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * Anything that can be on a canvas is a canvas object.  In other words,
 * any object that in the XServer is under an XCanvas is an object
 * of this type.
 */
public interface XCanvasObject
    extends IPluginReferencable, ILifecycleObject,
            IHasLocation, IAdaptable, IXMLable, IHasName.SingleMutable,
            SubxPublicCloneable, IHasVisibility.Single, IHasUUID, IHideable.SingleMutable
{

    /**
     * Shared registry of canvas object factories, obtained once from
     * CanvasObjectFactoryRegistry.instance().
     */
    public static final IFactoryRegistry<XCanvasObject> cRegistry =
            CanvasObjectFactoryRegistry.instance();

    public XCanvas getCanvas();

    /**
     * My parent in the UI canvas hierarchy.  An XGroup which itself is a child
     * of some other object.  The parent can be null if I'm the top level
     * of an XView or XFrame.
     */
    public XCanvasParent getParent();

    /**
     * The basic bounds of the object in the object's local coordinate system.
     * Some objects will have more complex definitions, not represented by a single
     * rectangle, but the concept of an "original" bounds for the object
     * is always a rectangle.
     */
    public SubxRectangle getObjectBounds();

    /**
     * Hit test against the object's own shape, which may be more than its bounds rectangle.
     */
    public boolean objectContains(SubxPoint aLocation);

    public List<IHandle> getHandles();

    /**
     * Covariant override so clones need no cast.
     */
    public XCanvasObject clone();

    /**
     * A query to see if this object is currently being dragged or has focus.
     * The determination of any particular object's "active" status is determined
     * according to the responsibilities of the subclass.
     */
    boolean isActive();

    /**
     * Selectively gathers objects of type aClass from within this object's
     * hierarchy into aGather; this object is added too if it is of that type.
     */
    public <T> void gatherObjectsOfClass(Class<T> aClass, List<T> aGather);

    /**
     * Consult before setObjectSize.
     */
    public boolean canSetObjectSize();

    public void setObjectSize(SubxDimension aObjectSize);

    /**
     * Consult before removing the object from its parent.
     */
    public boolean canRemove();

    /**
     * Transforms come in to/from pairs for the canvas and for the parent.
     */
    public SubxAffineTransform getToCanvasTransform(); /*affine for transform from local to canvas*/

    public SubxAffineTransform getFromCanvasTransform();

    public SubxAffineTransform getToParentTransform();

    public SubxAffineTransform getFromParentTransform();

    /**
     * Take an AWT Point2D and return a SubxPoint, mapping between local, parent and canvas
     * coordinates.
     */
    public SubxPoint transformFromCanvasToObjectCoordinates(Point2D aPoint);

    public SubxPoint transformFromObjectToCanvasCoordinates(Point2D aPoint);
    public SubxPoint transformFromParentToObjectCoordinates(Point2D aPoint);
    public SubxPoint transformFromObjectToParentCoordinates(Point2D aPoint);

    public SubxPoint transformFromParentToCanvasCoordinates(Point2D aPoint);
    public SubxPoint transformFromCanvasToParentCoordinates(Point2D aPoint);

    /**
     * The object's bounds expressed in parent and in canvas coordinates.
     */
    public SubxRectangle getParentBounds();
    public SubxRectangle getCanvasBounds();

    /**
     * Returns a list, whereas gatherObjectsOfClass fills one the caller passes in.
     */
    public <T> List<T> findCanvasObjects(Class<T> aClassToFind);

    public SubxPoint getCanvasLocation();

    /**
     * canvasBoundsWillChange comes before a change to the canvas bounds and canvasBoundsDidChange
     * after it.
     */
    public interface Listener extends IListener
    {
        void canvasBoundsWillChange(XCanvasObject aObject);

        void canvasBoundsDidChange(XCanvasObject aObject);
    }

    /**
     * Empty Listener; override only the callback needed.
     */
    public static class ListenerAdapter implements XCanvasObject.Listener
    {

        @Override
        public void canvasBoundsWillChange(XCanvasObject aObject)
        {
        }

        @Override
        public void canvasBoundsDidChange(XCanvasObject aObject)
        {
        }

    }

}
