/*
 * Base canvas object with a fixed-origin bounding box that can be resized, rotated about its
 * center, given a background paint, shown or hidden, and have line end points attached to it.
 * Background and visibility changes are applied through posted change objects whose set method
 * writes the field, and listeners are notified afterwards. Attached line points live in a weak
 * set, and listeners are called before and after each registration or removal. An optional
 * transient provider takes over anchor lookup for new lines. Background paint is saved through its
 * own XML tag, and a deprecated fillStyle tag is converted into background paint on load.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.collection.WeakReferenceSet;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.style.FillStyleAdapter;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLPaintTag;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class ComponentModelCanvasObject extends AbstractBoundedCanvasObject implements IComponentModelCanvasObject {

	/**
	 * Weak set of line points attached to this object. Clones get a new, empty set.
	 */
	protected WeakReferenceSet<XLinePoint> linePoints = new WeakReferenceSet<XLinePoint>();
	
	protected SubxPaint backgroundPaint;
	/**
	 * When set, it supplies anchors in getObjectAnchor instead of the superclass. It is transient
	 * and reset to null on clone.
	 */
	protected transient IComponentModelCanvasObject.ILinePointProvider linePointProvider = null;
	
	public void setLinePointProvider(ILinePointProvider provider) {
		linePointProvider = provider;
	}
	
	public ComponentModelCanvasObject() {
		super();
		// Objects start with a transparent background.
		backgroundPaint = PaintUtilities.cTransparent;
	}

	public SubxRectangle getObjectBounds() {
		// Object bounds always start at (0,0). Only the width and height vary.
		return new SubxRectangle(0, 0, getObjectWidth(), getObjectHeight());
	}
	
	public void setObjectBounds(SubxRectangle bounds) {
		setObjectBounds(bounds, false);
	}
	/**
	 * The requested bounds are in object coordinates. With a constrained aspect ratio, they are
	 * first passed through largestProportionalRectangleInside together with the current bounds.
	 */
	public void setObjectBounds(SubxRectangle bounds, boolean inSynchronize) {
		if (isConstrainAspectRatio())
			bounds = GeometryUtilities.largestProportionalRectangleInside(getObjectBounds(), bounds);

		// The center of the requested bounds is mapped to parent space, and half the size is then
		// subtracted. This keeps the center in place under rotation: bounds (0,0,100,50) have
		// center (50,25), and the location becomes the mapped center minus (50,25).
		SubxPoint center = new SubxPoint(bounds.getCenterX(), bounds.getCenterY());
		SubxPoint location = getToParentTransform().transform(center, new SubxPoint());
		location.translate(-bounds.getWidth()/2, -bounds.getHeight()/2);
		setLocation(location);
		// With inSynchronize, _setSize is called instead of this class's setSize override.
		if (inSynchronize)
			_setSize(new SubxDimension(bounds.getWidth(), bounds.getHeight()));
		else
			setSize(new SubxDimension(bounds.getWidth(), bounds.getHeight()));
	}

	/**
	 * Tells each registered Listener that the bounds may change. Nothing in this class calls it.
	 */
	protected void componentBoundsMayChange() {
		for (IComponentModelCanvasObject.Listener listener : getListenerArray(IComponentModelCanvasObject.Listener.class)) {
			listener.componentBoundsMayChange(this);
		}
	}

	protected void setSize(SubxDimension value) {
		// A size change on a non-resizable object is silently ignored.
		if (isResizable())
			super.setSize(value);
	}

	/**
	 * The center of the object size in object coordinates. applyParentRotation rotates around it.
	 */
	public SubxPoint getTransformRotationCenter() {
		SubxDimension size = getObjectSize();
		return new SubxPoint(size.width/2, size.height/2);
	}

	public boolean canApplyScale(double scaleX, double scaleY) {
		if (isResizable() && super.canApplyScale(scaleX, scaleY))
			return true;
		return false;
	}

	/**
	 * Rotates the object's center about the parent origin and adds theta to the object's own
	 * rotation. Example: a 20x10 object at (10,0) has its center at (20,5). A 90 degree rotation
	 * maps that to (-5,20), so the new location is (-15,15).
	 */
	public void applyParentRotation(Angle theta) {
		SubxAffineTransform at = new SubxAffineTransform();
		at.rotate(theta.getRadians());
		SubxPoint p = getTransformRotationCenter();
		p = p.add(getLocation());
		at.transform(p, p);
		SubxDimension size = getObjectSize();
		p.x -= size.width/2; p.y -= size.height/2;
		setLocation(p);

		setRotation(getRotation().add(theta));
	}

	public XLinePoint getObjectAnchor(SubxPoint point, XLine line) {
		// A provider, when set, takes over anchor lookup completely, including when it returns
		// null.
		if (this.linePointProvider != null) {
			return linePointProvider.getAnchorPoint(point, line);
		}
		return super.getObjectAnchor(point, line);
	}
	
	public String getType() {
		return Messages.getString("ComponentModelCanvasObject_TypeName"); //$NON-NLS-1$
	}

	public boolean canSetBackgroundColor() {
		return canLayout();
	}

	public SubxPaint getBackgroundColor() {
		return backgroundPaint;
	}
	public void setBackgroundColor(SubxPaint paint) {
		// The old value is captured before the posted change writes the field, so the notification
		// carries both the old and the new paint.
		assertCanLayout();
		final SubxPaint oldValue = getBackgroundColor();
		new ValueChange<SubxPaint>(oldValue, paint) {
			protected void set(SubxPaint value) {
				backgroundPaint = value;
			}
		}.post();
		notifyPropertyChanged(this, IHasBackground.backgroundColor, oldValue, paint);
	}
	public boolean allowGradientFill() { return true; }
	public boolean allowNoFill() { return true; }

//------------------------------------------------------------
//	Visibility

	public boolean canSetVisible() {
		return canLayout();
	}
	public void setVisible(boolean newVisible) {
		// Returns early when the value is unchanged, so no bounds or property notifications fire.
		// Otherwise the change and the listener calls are wrapped in boundsWillChange and
		// boundsDidChange.
		assertCanLayout();
		if (_visible == newVisible)
			return;
		final boolean oldVisible = _visible;
		boundsWillChange();
		new BooleanValueChange(oldVisible, newVisible) {
			protected void set(boolean value) {
				_visible = value;
			}
		}.post();
		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
			listener.propertyDidChange(this, visible, oldVisible, newVisible);
		boundsDidChange();
	}

//------------------------------------------------------------
//	Cloning

	public ComponentModelCanvasObject clone() {
		// end() runs in finally, so the clone context is closed even if cloning throws. The clone
		// keeps no provider and no attached line points of its own.
		XCloneContext.cInstance.begin();
		try {
			ComponentModelCanvasObject clone = XCloneContext.cInstance.<ComponentModelCanvasObject>clone(this, (ComponentModelCanvasObject) super.clone());
			clone.linePointProvider = null; // clones start without a line point provider
			clone.linePoints = new WeakReferenceSet<XLinePoint>();
			return clone;
		} finally {
			XCloneContext.cInstance.end();
		}
	}

//------------------------------------------------------------
//	XML tags

	private static final XMLTag cBackgroundColorTag = new XMLPaintTag("background"); //$NON-NLS-1$

	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = super.getXMLTags();
		tags.add(cBackgroundColorTag);
		return tags;
	}

	public Object getXMLTagValue(XMLTag tag) {
		// Tags are matched by identity against the static constant, not by name.
		if (tag == cBackgroundColorTag)
			return backgroundPaint;
		return super.getXMLTagValue(tag);
	}

	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == cBackgroundColorTag)
			backgroundPaint = (SubxPaint) value;
		else
			super.setXMLTagValue(tag, value);
	}

//------------------------------------------------------------
//	Deprecated XMLTags

	private static final XMLTag cFillStyleTag = XMLObjectTag.createOpaqueObjectTag("fillStyle").deprecate(); //$NON-NLS-1$

	@Override
	public XMLTag findDeprecatedTag(String name) {
		// Recognizes the legacy fillStyle name so that older XML can still be read.
		if (cFillStyleTag.getName().equals(name))
			return cFillStyleTag;
		return super.findDeprecatedTag(name);
	}

	@Override
	public String resolveNameForTag(XMLTag deprecatedTag, Object value) {
		if (deprecatedTag == cFillStyleTag) {
			// A legacy fill style is converted into backgroundPaint instead of being stored as its
			// own value.
			FillStyleAdapter adapter = (FillStyleAdapter) value;
			backgroundPaint = PaintUtilities.convert(adapter.resolveObject());
			return null;
		}
		return super.resolveNameForTag(deprecatedTag, value);
	}

	public boolean isResizable() {
		return true;
	}

	public Set<XLinePoint> getLineEndPoints() {
		// Read-only view of the live weak set, so later registrations show through it.
		return Collections.unmodifiableSet(linePoints);
	}

	public void registerEndPoint(XLinePoint point) {
		// A duplicate registration returns before any listener is called.
		if (linePoints.contains(point))
			return;
		for (IComponentModelCanvasObject.PointChangeListener listener : getListenerArray(IComponentModelCanvasObject.PointChangeListener.class))
			listener.pointWillAdd(this, point);
		
		linePoints.add(point);
			
		for (IComponentModelCanvasObject.PointChangeListener listener : getListenerArray(IComponentModelCanvasObject.PointChangeListener.class))
			listener.pointDidAdd(this, point);
	}
	public void unregisterEndPoint(XLinePoint point) {
		// There is no membership check, so listeners hear will-remove and did-remove even for a
		// point that was never registered.
		for (IComponentModelCanvasObject.PointChangeListener listener : getListenerArray(IComponentModelCanvasObject.PointChangeListener.class))
			listener.pointWillRemove(this, point);
		linePoints.remove(point);
		for (IComponentModelCanvasObject.PointChangeListener listener : getListenerArray(IComponentModelCanvasObject.PointChangeListener.class))
			listener.pointDidRemove(this, point);
	}

//------------------------------------------------------------
//  Property Binding

  @Override
  public Set<XProperty<?,?>> getBindableProperties() {
    Set<XProperty<?,?>> set = super.getBindableProperties();
    set.add(IHasBackground.backgroundColor);
    return set;
  }
  
	public boolean canSetObjectBounds() {
		// Bounds can be set only when the object can lay out and is resizable.
		if (canLayout() && isResizable())
			return true;
		return false;
	}
}
