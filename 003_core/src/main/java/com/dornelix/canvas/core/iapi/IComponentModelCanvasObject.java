/*
 * Declares the internal contract for canvas objects built on a component model, which are also
 * visible or hidden through a single mutable visibility setting. An ILinePointProvider can be
 * plugged in to supply the anchor point where a line starting at a given point attaches. Each
 * object keeps a set of line end points that are registered and unregistered against it.
 * PointChangeListener has paired before and after callbacks for adding and removing an anchor
 * point. Listener adds a callback warning that component bounds may change. The adapter classes
 * give empty bodies, so subscribers override only the callbacks they need.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XComponentModelCanvasObject;
import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.IHasVisibility;

import java.util.Set;

public interface IComponentModelCanvasObject extends XComponentModelCanvasObject,
	XInternalCanvasObject,
	IHasVisibility.SingleMutable {

	public static interface ILinePointProvider {
		public XLinePoint getAnchorPoint(SubxPoint startPoint, XLine line);
	}

	public static interface PointChangeListener extends IListener {
		public void pointWillAdd(IComponentModelCanvasObject sender, XLinePoint anchor);
		public void pointDidAdd(IComponentModelCanvasObject sender, XLinePoint anchor);
		public void pointWillRemove(IComponentModelCanvasObject sender, XLinePoint anchor);
		public void pointDidRemove(IComponentModelCanvasObject sender, XLinePoint anchor);
	}

	public void setLinePointProvider(ILinePointProvider pointProvider);

	/**
	 * Unlike the one-argument setObjectBounds inherited through XInternalCanvasObject, this
	 * overload also takes a flag for keeping the aspect ratio while the bounds are applied.
	 */
	public void setObjectBounds(SubxRectangle bounds, boolean constrainAspect);

	public Set<XLinePoint> getLineEndPoints();
	public void registerEndPoint(XLinePoint point);
	public void unregisterEndPoint(XLinePoint point);

	public static interface Listener extends XCanvasObject.Listener {
		public void componentBoundsMayChange(IComponentModelCanvasObject sender);
	}
	/**
	 * Adds an empty componentBoundsMayChange on top of the base canvas-object adapter.
	 */
	public static class ListenerAdapter extends XCanvasObject.ListenerAdapter implements IComponentModelCanvasObject.Listener {
		public void componentBoundsMayChange(IComponentModelCanvasObject sender) {
		}
	}
	public static class PointChangeListenerAdapter implements IComponentModelCanvasObject.PointChangeListener {
		public void pointWillAdd(IComponentModelCanvasObject sender, XLinePoint anchor) {
		}
		public void pointDidAdd(IComponentModelCanvasObject sender, XLinePoint anchor) {
		}
		public void pointWillRemove(IComponentModelCanvasObject sender, XLinePoint anchor) {
		}
		public void pointDidRemove(IComponentModelCanvasObject sender, XLinePoint anchor) {
		}
	}

}
