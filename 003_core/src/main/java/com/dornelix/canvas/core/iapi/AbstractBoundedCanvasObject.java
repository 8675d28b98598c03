/*
 * Keeps a canvas node's location, size, rotation and aspect-ratio flag, and turns edits to them
 * into posted ValueChange objects plus property notifications. Object bounds are a rectangle of
 * the current size centered on the origin, and setting bounds turns that rectangle's center into a
 * location through the to-parent transform and its extent into a size. Size and location edits are
 * wrapped in boundsWillChange and boundsDidChange, and each field is written inside a ValueChange
 * set callback. Parent rotations, translations and scales are folded into the object's own
 * location, rotation and size. The same fields are read and written as XML tags, and a deprecated
 * "rect" tag is routed through setObjectBounds.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.IHasLocation;
import com.dornelix.canvas.core.api.IHasRotation;
import com.dornelix.canvas.core.api.XCanvasUtilities;
import com.dornelix.canvas.core.api.XHasSize;
import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.property.IHasBindableProperties;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLDoubleTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLRectangleTag;

import java.awt.Rectangle;
import java.util.List;
import java.util.Set;

/**
 * A node object with a well defined bounding box
 */
public abstract class AbstractBoundedCanvasObject extends
    AbstractCanvasObject implements XHasSize, IHasRotation.SingleMutable,
    IHasBindableProperties, IHasDeprecatedTags {

  /** The location of the object's origin */
  protected SubxPoint location = new SubxPoint(0,0);

  /** The rotation of the object */
  private Angle rotation = new Angle();

  /** The size of the objects */
  protected SubxDimension size = new SubxDimension(1,1);

  /** Whether or not the aspect ratio of the object is a constant */
  protected boolean isAspectConstrained = false;


  public AbstractBoundedCanvasObject() { }

  /** The bounds of the object, centered on its origin */
  @Override
  public SubxRectangle getObjectBounds() {
    // For a 40x20 object this gives the rectangle (-20, -10, 40, 20).
    return new SubxRectangle(-getObjectWidth()/2.0, -getObjectHeight()/2.0, getObjectWidth(), getObjectHeight());
  }

  /**
   * Returns the minimal size for an object.  Defaults to 1x1 in object coordinate
   * space
   */
  public SubxDimension getMinimumSize() {
    return new SubxDimension(1,1);
  }

  /**
   * {@inheritDoc}
   */
  public void setObjectBounds(SubxRectangle bounds) {
    // When constrained, the request is replaced by the largest rectangle that keeps the current
    // bounds' proportions and fits inside it, so the width/height ratio survives.
    if (isConstrainAspectRatio()) {
      bounds = GeometryUtilities.largestProportionalRectangleInside(
          getObjectBounds(), bounds);
    }
    _setObjectBounds(bounds);
  }

  /** Internal call to set object bounds, does not do aspect ratio checks */
  protected void _setObjectBounds(SubxRectangle bounds) {
    // Object bounds are centered on the origin, so the requested rectangle's center is the new
    // origin in object space.
    SubxPoint center = new SubxPoint(bounds.getCenterX(), bounds.getCenterY());
    // The center is mapped to parent space with the transform in force before the size changes
    // below.
    SubxPoint location = getToParentTransform().transform(center, new SubxPoint());
    setSize(new SubxDimension(bounds.getWidth(), bounds.getHeight()));
    setLocation(location);
      
  }

  /** Sets the size of the object */
  protected void setSize(SubxDimension value) {
    // Equal sizes return early, so assertCanLayout is only reached for a real change.
    if (!value.equals(getObjectSize())) {
      assertCanLayout();
      _setSize(value);
    }
  }

  /** Helper for setSize - do preparation for size change. */
  protected void _setSize(SubxDimension newSize) {
    // The floor is a fixed 1.0 on each side; a request such as 0.5x40 leaves the size untouched.
    if (newSize.getWidth() < 1.0 || newSize.getHeight() < 1.0) {
      /* Sizes below 1x1 are silently ignored. */
      return;
    }
    if (!newSize.equals(size)) {
      // The old size is kept so listeners can be given the previous width and height after the
      // field is replaced.
      final SubxDimension oldSize = size;
      boundsWillChange();
      new ValueChange<SubxDimension>(getObjectSize(), newSize) {
        protected void set(SubxDimension value) {
          size = value;
        }
      }.post();
      // Width and height are reported separately, and only for a side that changed: going from
      // 10x20 to 10x30 fires objectHeight only.
      IPropertyObject.Mutable.Listener listeners[] = getListenerArray(IPropertyObject.Mutable.Listener.class);
      for (IPropertyObject.Mutable.Listener listener : listeners) {
        if (oldSize.getWidth() != newSize.getWidth()) {
          listener.propertyDidChange(this, XHasSize.objectWidth, oldSize.getWidth(), newSize.getWidth());
        }
        if (oldSize.getHeight() != newSize.getHeight()) {
          listener.propertyDidChange(this, XHasSize.objectHeight, oldSize.getHeight(), newSize.getHeight());
        }
      }

      notifyPropertyChanged();
      boundsDidChange();
    }
  }

  /** Sets the rotation (internal version) */
  protected void _setRotation(Angle rotation) {
    // Since allowsRotation returns false here, the base class stores no rotation unless a subclass
    // allows it and canLayout holds.
    if (canSetRotation()) {
      this.rotation = rotation;
    }
  }
  
  /** The translation from our transform space to our parent's transform space */
  public SubxPoint getTransformLocation() {
    return location;
  }

  /**
   * Gets the rotation of this object's transform; when rotation is not allowed
   * this is the inverse of the total rotation of the parents
   */
  public Angle getTransformRotation() {
    // Without rotation, the rotations of all ancestors are summed up to the root and the result of
    // invert on that sum is returned. With parents at 30° and 15°, the sum is 45°.
    if (allowsRotation()) {
      return this.rotation;
    } else {
      Angle totalRotation = new Angle();
      for (XInternalCanvasObject parentAt = this.parent; parentAt != null; parentAt = parentAt.getParent()) {
        totalRotation = totalRotation.add(parentAt.getTransformRotation());
      }
      return totalRotation.invert();
    }
  }

  /** Gets the size of this object */
  public SubxDimension getObjectSize() {
    // Returns a new SubxDimension built from the field, not the field itself.
    return new SubxDimension(size);
  }

  /**
   * Gets the height of the object - note that this does not take into account whether or not
   * the aspect ratio is constant
   */
  public double getObjectHeight() { return size.getHeight(); }

  /**
   * Gets the width of the object - note that this does not take into account whether or not
   * the aspect ratio is constant
   */
  public double getObjectWidth() { return size.getWidth(); }

  public boolean isConstrainAspectRatio() {
    return isAspectConstrained;
  }
  public boolean canSetConstrainAspectRatio() {
    return canLayout();
  }
  /**
   * With a constrained aspect, width follows the height ratio: 40x20 set to height 30 becomes
   * 60x30.
   */
  public void setObjectHeight(double height) {
    double width = getObjectWidth();
    if (isConstrainAspectRatio()) {
      width *= height / getObjectHeight();
    }
    setSize(new SubxDimension(width, height));
  }
  /**
   * Same as setObjectHeight with the axes swapped: 40x20 set to width 80 becomes 80x40.
   */
  public void setObjectWidth(double width) {
    double height = getObjectHeight();
    if (isConstrainAspectRatio()) {
      height *= width / getObjectWidth();
    }
    setSize(new SubxDimension(width, height));
  }
  /**
   * Only a real change is posted and notified. Unlike size and location, this setter does not call
   * assertCanLayout.
   */
  public void setConstrainAspectRatio(boolean isConstrained) {
    final boolean oldValue = isAspectConstrained;
    final boolean newValue = isConstrained;
    if (oldValue != newValue) {
      new ValueChange<Boolean>(oldValue, newValue) {
        protected void set(Boolean value) {
          isAspectConstrained = value;
        }
      }.post();
      notifyPropertyChanged(this, XHasSize.constrainAspectRatio, oldValue, newValue);
    }
  }

  public boolean canSetSize() {
    return canLayout();
  }
  /**
   * The smaller ratio is used so the result fits inside the request. For 40x20 asked to become
   * 100x30, the ratios are 2.5 and 1.5, so the result is 60x30. The scale is clamped below at
   * GeometryUtilities.getMinimumScale.
   */
  public void setObjectSize(SubxDimension size) {
    if (isConstrainAspectRatio()) {
      double scale = Math.min(size.getWidth()/getObjectWidth(),size.getHeight()/getObjectHeight());
      if (scale < GeometryUtilities.getMinimumScale()) {
        scale = GeometryUtilities.getMinimumScale();
      }
      double width = getObjectWidth()*scale;
      double height = getObjectHeight()*scale; 
      setSize(new SubxDimension(width, height));
    } else {
      setSize(size);
    }
  }
  
  public XLinePoint getObjectAnchor(SubxPoint location, XLine line) {
    return null;
  }

  public List<IHandle> getIntrinsicHandles() {
    // The default resize handles come from BoundedResizeHandle for this object.
    return BoundedResizeHandle.createDefaultHandles(this);
  }

  /** 
   * {@inheritDoc}
   */
  @Override
 public void setLocation(SubxPoint newLocation)  {
    // The one-argument form always runs the location through the canvas constraint.
    setLocation(newLocation, false);
  }
  
  public void setLocation(SubxPoint newLocation, boolean ignoreConstraint) {
    // Unlike setSize, the layout assertion runs before the no-change check.
    assertCanLayout();
    final SubxPoint oldLocation = getLocation();
    if (!ignoreConstraint) {
      newLocation = XCanvasUtilities.cInstance.getConstrainedLocation(this, newLocation);
    }
    // If canSetLocation is false the call does nothing, with no exception.
    if (canSetLocation() && !newLocation.equals(oldLocation)) {
      boundsWillChange();
      // The stored value is newLocation.clone(), not the caller's object.
      new ValueChange<SubxPoint>(oldLocation, newLocation.clone()) {
        protected void set(SubxPoint value) {
          location = value;
        }
      }.post();
      notifyPropertyChanged(this, IHasLocation.location, oldLocation, newLocation);
      boundsDidChange();
    }
  }
  
  /** Gets the current location of the object */
  public SubxPoint getLocation() {
    return new SubxPoint(location);
  }


  public double getX() {
    return location.getX();
  }

  public double getY() {
    return location.getY();
  }
 
  
  public void setX(double x) {
  	// Goes through setLocation, so the constraint and the layout assertion apply to single-axis
  	// edits too.
  	setLocation(new SubxPoint(x, getY()));
  }
  public void setY(double y) {
  	setLocation(new SubxPoint(getX(), y));
  }

  public boolean allowsRotation() { return false; }

  public boolean canSetRotation() {
    if (allowsRotation() && canLayout()) {  
      return true;
    } else {
      return false;
    }
  }
  
  public Angle getRotation() {
    // Returns the stored Angle itself, whereas getLocation returns a new point.
    return rotation;
  }

  /**
   * There is no equality check, so every call posts a change and notifies, even when the value is
   * the same.
   */
  public void setRotation(Angle value) {
    assertCanLayout();
    Angle oldValue = getRotation();
    boundsWillChange();
    final Angle finalValue = value;
    new ValueChange<Angle>(oldValue, finalValue) {
      protected void set(Angle value) {
        // The write goes through _setRotation, so it only takes effect when canSetRotation holds.
        _setRotation(value);
      }
    }.post();
    notifyPropertyChanged(this, IHasRotation.rotation, oldValue, value);
    boundsDidChange();
    // Setting the current location again runs it back through the canvas constraint after the
    // rotation change.
    setLocation(getLocation());
  }

  /**
   * The location is rotated about the parent origin and theta is added to the rotation. For
   * example, (10,0) with theta 90° moves to about (0,10).
   */
  public void applyParentRotation(Angle theta) {
    SubxAffineTransform at = new SubxAffineTransform();
    at.rotate(theta.getRadians());
    SubxPoint p = getLocation();
    at.transform(p, p);
    setLocation(p);
    setRotation(getRotation().add(theta));
  }

  public void applyParentTranslation(double dx, double dy) {
    SubxPoint p = getLocation();
    setLocation(new SubxPoint(p.getX()+dx, p.getY()+dy));
  }

  /**
   * Computes the same new width and height as applyParentScale without changing anything. It
   * returns true only if both sides are strictly larger than getMinimumSize.
   */
  public boolean canApplyScale(double scaleX, double scaleY) {
    SubxAffineTransform parentTransform = new SubxAffineTransform();
    parentTransform.scale(scaleX, scaleY);
    SubxPoint location = getLocation();
    parentTransform.transform(location, location);
    SubxRectangle bounds = getObjectBounds();
    double newWidth;
    double newHeight;
    // With a rotation, the scale is combined with the from-parent transform. The scale on each
    // axis is then recovered by dividing the matrix scale term by cos. When that term is 0 (for
    // example at 90°), the shear term is divided by sin instead.
    if (getRotation().isNonZero()) {
      SubxAffineTransform transform = getFromParentTransform();
      parentTransform.concatenate(transform);
      
      Angle r = getRotation();
      double rScaleX = Math.abs((parentTransform.getScaleX() != 0) ? (parentTransform.getScaleX() / r.cos()) : (parentTransform.getShearX() / -r.sin()));
      double rScaleY = Math.abs((parentTransform.getScaleY() != 0) ? (parentTransform.getScaleY() / r.cos()) : (parentTransform.getShearY() / r.sin()));
      
      newWidth = bounds.getWidth()*rScaleX;
      newHeight = bounds.getHeight()*rScaleY;
    } else {
      // Without rotation the bounds scale directly: 40x20 scaled by (2, 0.5) becomes 80x10.
      newWidth = bounds.getWidth()*scaleX;
      newHeight = bounds.getHeight()*scaleY;
    }
    SubxDimension minSize = getMinimumSize();
    if (minSize.width < newWidth && minSize.height < newHeight) { 
      return true;
    } else {
      return false;
    }
  }

  public void applyParentScale(double scaleX, double scaleY) {
    SubxAffineTransform parentTransform = new SubxAffineTransform();
    parentTransform.scale(scaleX, scaleY);
    SubxPoint location = getLocation();
    // The origin moves with the parent scale: location (10,5) scaled by (2,3) becomes (20,15).
    parentTransform.transform(location, location);
    SubxRectangle bounds = getObjectBounds();
    double newWidth;
    double newHeight;
    if (getRotation().isNonZero()) {
      SubxAffineTransform transform = getFromParentTransform();
      parentTransform.concatenate(transform);
      
      Angle r = getRotation();
      double rScaleX = Math.abs((parentTransform.getScaleX() != 0) ? (parentTransform.getScaleX() / r.cos()) : (parentTransform.getShearX() / -r.sin()));
      double rScaleY = Math.abs((parentTransform.getScaleY() != 0) ? (parentTransform.getScaleY() / r.cos()) : (parentTransform.getShearY() / r.sin()));
      
      newWidth = bounds.getWidth()*rScaleX;
      newHeight = bounds.getHeight()*rScaleY;
    } else {
      newWidth = bounds.getWidth()*scaleX;
      newHeight = bounds.getHeight()*scaleY;
    }
    // Goes through setObjectBounds, so aspect-ratio constraint and the 1x1 floor still apply. The
    // scaled location is set afterwards.
    setObjectBounds(new SubxRectangle(-newWidth/2.0, -newHeight/2.0, newWidth, newHeight));
    setLocation(location);
  }

  public void appendDescription(StringBuffer buffer, int indent) {
    // The description line shows the class's simple name, location and rotation.
    indent(buffer, indent);
    buffer.append(getClass().getSimpleName() + " @ " + getLocation() + " - " + getRotation());
  }
  
  //
  // XML Storage
  //
  
  private static XMLTag cLocationTag = XMLObjectTag.createObjectTag("location", SubxPoint.class);
  /**
   * These tags are static and shared by all instances. Getter and setter match them by identity.
   */
  private static XMLTag cSizeTag = XMLObjectTag.createObjectTag("size", SubxDimension.class);
  private static XMLTag cConstrainTag = new XMLBooleanTag("constrainAspect", false);
  private static XMLTag cRotationTag = new XMLDoubleTag("rotation");
  
  public List<XMLTag> getXMLTags() {
    // These tags are appended after the superclass's tags in the list it returns.
    List<XMLTag> tags = super.getXMLTags();
    tags.add(cLocationTag);
    tags.add(cSizeTag);
    tags.add(cConstrainTag);
    tags.add(cRotationTag);
    return tags;
  }
  
  public Object getXMLTagValue(XMLTag tag) {
    if (tag == cLocationTag) {
      return location;
    } else if (tag == cRotationTag) {
      // Rotation is saved as a plain radians double.
      return rotation.getRadians();
    } else if (tag == cSizeTag) {
      return size;
    } else if (tag == cConstrainTag) {
      return isAspectConstrained;
    } else {
      return super.getXMLTagValue(tag);
    }
  }
  
  public void setXMLTagValue(XMLTag tag, Object value) {
    if (tag == cLocationTag) {
      // A loaded location is rounded. Size and the constraint flag are written straight to the
      // fields, with no posting, notification, 1x1 floor or layout check. A loaded rotation still
      // passes through _setRotation.
      location = ((SubxPoint)value).round();
    } else if (tag == cRotationTag) {
      _setRotation(Angle.createFromRadians((Double)value));
    } else if (tag == cSizeTag) {
      size = (SubxDimension)value;
    } else if (tag == cConstrainTag) {
      isAspectConstrained = (Boolean)value;
    } else {
      super.setXMLTagValue(tag, value);
    }
  }

  /**
   * Legacy "rect" tag, accepted only through the deprecated-tag lookup.
   */
  final private static XMLTag cBoundsTag = new XMLRectangleTag("rect").deprecate();

  
  public XMLTag findDeprecatedTag(String name) {
    // Matches by tag name and returns null for any other name.
    if (cBoundsTag.getName().equals(name)) {
      return cBoundsTag;
    } else {
      return null;
    }
  }

  public String resolveNameForTag(XMLTag deprecatedTag, Object value) {
    if (deprecatedTag == cBoundsTag) {
      // The old rectangle value is applied through setObjectBounds, so the aspect constraint and
      // size rules apply. Both branches return null.
      Rectangle rect = (Rectangle)value;
      setObjectBounds(new SubxRectangle(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()));
      return null;
    
    } else {
      return null;
    }
  }
  
  public AbstractBoundedCanvasObject clone() {
    // The clone context is opened before copying and always closed in finally, even if cloning
    // throws.
    XCloneContext.cInstance.begin();
    try {
      AbstractBoundedCanvasObject clone = (AbstractBoundedCanvasObject)XCloneContext.cInstance.clone(this, (AbstractBoundedCanvasObject)super.clone());
      // The clone gets its own location, rotation and size objects rather than the source's.
      clone.location = location.clone();
      clone.rotation = rotation.clone();
      clone.size = size.clone();
      return clone;
    } finally {
      XCloneContext.cInstance.end();
    }
  }

  public Set<XProperty<?,?>> getBindableProperties() {
    // A new set is built on each call. The aspect-constraint flag is not among the bindable
    // properties.
    Set<XProperty<?,?>> set = CollectionUtilities.createHashSet();
    set.add(XHasXY.x);
    set.add(XHasXY.y);
    set.add(XHasSize.objectHeight);
    set.add(XHasSize.objectWidth);
    set.add(IHasRotation.rotation);
    return set;
 }

  /** Defaults to settable. Subclasses can override. */
  public boolean canSetObjectBounds() {
    // The base class returns true; subclasses can override this.
    return true;
  }
  
  
}
