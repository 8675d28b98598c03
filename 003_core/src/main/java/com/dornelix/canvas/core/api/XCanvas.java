/*
 * Defines the canvas contract: a top-level parent of canvas objects with zoom, page breaks,
 * anonymous properties and a background. The grid and default-background settings are each exposed
 * as a property key, a can-set query, a setter and a getter. Listeners get paired will and did
 * callbacks around adding, removing, moving, grouping and ungrouping. ListenerAdapter gives no-op
 * versions of all of them.
 */
package com.dornelix.canvas.core.api;

import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.general.core.api.ICanShowPageBreaks;
import com.dornelix.general.core.api.IHasZoom;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

import java.util.List;

/**
 * A core type that represents a canvas; something that contains objects positioned on a scrolling/zooming
 * surface.
 */
public interface XCanvas
    extends XCanvasParent, IHasZoom, ICanShowPageBreaks.Single,
            IHasAnonymousProperties,
            IHasBackground.SingleMutable
{

    /**
     * Canvas factory; it is the same instance as XInternalCanvas.cFactory.
     */
    public static final IFactory<? extends XCanvas> cFactory = XInternalCanvas.cFactory;

    public static final XProperty<XCanvas, Boolean> gridVisible =
        XProperty.cFactory.create(
                XCanvas.class,
                "gridVisible",
                Boolean.class);

    public static final XProperty<XCanvas, Boolean> useDefaultBackground =
        XProperty.cFactory.create(
                XCanvas.class,
                "useDefaultBackground",
                Boolean.class);

    /**
     * The zoom factor (1 is actual size), as getZoom gives it.
     */
    public static final XProperty<XCanvas, Double> zoom =
        XProperty.cFactory.create(
                XCanvas.class,
                "zoom",
                Double.class);

    /**
     * Grid spacing is an Integer, unlike the Double zoom factor.
     */
    public static final XProperty<XCanvas, Integer> gridSize =
        XProperty.cFactory.create(
                XCanvas.class,
                "gridSize",
                Integer.class);

    public boolean canLayout();

    public XCanvas clone();

    /**
     * Asks about each object separately, so interaction can be allowed for some objects on the
     * canvas and refused for others.
     */
    public boolean canInteract(XCanvasObject aObject);

    public boolean canSetGridVisible();

    public void setGridVisible(boolean aVisible);

    public boolean isGridVisible();

    public boolean canSetGridSize();

    public void setGridSize(int aSize);

    public int getGridSize();

    /**
     * Checks a proposed name for a given object, so the answer can depend on that object as well
     * as on the name.
     */
    public boolean isLegalObjectName(XCanvasObject aCanvasObject, String aNewName);

    public boolean canSetUseDefaultBackground();

    public void setUseDefaultBackground(boolean aUseDefaultBackground);

    public boolean isUseDefaultBackground();

    /**
     * Extends the property listener, so one listener receives both structural canvas events and
     * property changes.
     */
    public interface Listener extends IPropertyObject.Mutable.Listener
    {
        /**
         * Each structural change has a will callback and a did callback; for adding, both receive
         * the object being added.
         */
        void canvasObjectWillAdd(XCanvas aCanvas, XCanvasObject aObjectToBeAdded);
        void canvasObjectDidAdd(XCanvas aCanvas, XCanvasObject aObjectToBeAdded);

        void canvasObjectWillRemove(XCanvas aCanvas, XCanvasObject aObjectToBeRemoved);
        void canvasObjectDidRemove(XCanvas aCanvas, XCanvasObject aObjectToBeRemoved);

        void canvasObjectWillMove(XCanvas aCanvas, XCanvasObject aObjectToBeMoved);
        void canvasObjectDidMove(XCanvas aCanvas, XCanvasObject aObjectToBeMoved);

        /**
         * The argument changes type between the two grouping calls: will receives the list to
         * group, and did receives the resulting XGroup.
         */
        void willGroup(XCanvas aCanvas, List<? extends XCanvasObject> aObjectsToGroup);
        void didGroup(XCanvas aCanvas, XGroup aGroup);

        /**
         * Ungrouping mirrors grouping: will receives the group, and did receives the freed
         * objects.
         */
        void willUngroup(XCanvas aCanvas, XGroup aGroup);
        void didUngroup(XCanvas aCanvas, List<? extends XCanvasObject> aUngroupedObjects);
    }

    /**
     * Each callback declared here, plus propertyDidChange from the inherited listener, has an
     * empty body, so subclasses override only the events they handle.
     */
    public static class ListenerAdapter implements Listener
    {
        @Override
        public void canvasObjectWillMove(XCanvas aCanvas, XCanvasObject aObjectToBeMoved){}
        @Override
        public void canvasObjectDidMove(XCanvas aCanvas, XCanvasObject aObjectToBeMoved){}

        @Override
        public void canvasObjectWillAdd(XCanvas aCanvas, XCanvasObject aObjectToBeAdded){}
        @Override
        public void canvasObjectDidAdd(XCanvas aCanvas, XCanvasObject aObjectToBeAdded){}

        @Override
        public void canvasObjectWillRemove(XCanvas aCanvas, XCanvasObject aObjectToBeRemoved){}
        @Override
        public void canvasObjectDidRemove(XCanvas aCanvas, XCanvasObject aObjectToBeRemoved){}

        @Override
        public void willGroup(XCanvas aCanvas, List<? extends XCanvasObject> aObjectsToGroup){}
        @Override
        public void didGroup(XCanvas aCanvas, XGroup aGroup){}

        @Override
        public void willUngroup(XCanvas aCanvas, XGroup aGroup){}
        @Override public void
            didUngroup(XCanvas aCanvas, List<? extends XCanvasObject> aUngroupedObjects){}

        @Override
        public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T aObject, XProperty<? super
                T, V> aProperty, V aOldValue, V aNewValue){}
    }

}
