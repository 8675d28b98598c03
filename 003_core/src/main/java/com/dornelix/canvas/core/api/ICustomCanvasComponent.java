/*
 * Declares pluggable views that sit on a canvas inside a host canvas object. The host is handed in
 * through setCanvasObjectParent and exposes its canvas and its size. Listeners hear when a view
 * changes.
 */
package com.dornelix.canvas.core.api;

import com.dornelix.canvas.core.internal.CustomCanvasComponentRegistry;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.xml.IXMLable;

/**
 * A definition for custom canvas components that can be used on canvases as Components.
 *
 */
public interface ICustomCanvasComponent
    extends IAdaptable, IXMLable, SubxPublicCloneable, IHasName.SingleMutable
{
    /**
     * Shared registry for looking up component factories; it is the singleton that the internal
     * registry class holds.
     */
    public static final IFactoryRegistry<ICustomCanvasComponent> cRegistry =
            CustomCanvasComponentRegistry.instance();

    void setCanvasObjectParent(XCanvasObjectParent aParent);

    interface XCanvasObjectParent
    {
        XCanvas getCanvas();
        void setSize(SubxDimension aSize);
        SubxDimension getSize();
    }

    public interface Listener extends IListener
    {
        void viewChanged(ICustomCanvasComponent aComponent);
    }

    /**
     * No-op Listener for callers that subclass it and override only what they need.
     */
    public static class ListenerAdapter implements Listener
    {
        @Override
        public void viewChanged(ICustomCanvasComponent aComponent){}
    }

    @Override
    ICustomCanvasComponent clone();

}
