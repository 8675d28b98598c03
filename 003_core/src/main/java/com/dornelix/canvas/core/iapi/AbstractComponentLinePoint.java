package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.line.IComponentLinePoint;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.List;

/**
 * An abstract implementation of a line point that relates to one point
 * on a given canvas object.
 */
public abstract class AbstractComponentLinePoint extends AbstractCanvasObjectLinePoint implements IComponentLinePoint {
	///////////////////////////////////////////////////////////////////
	//
	// Instance variables.
	//
  /**
   * The anchor location of this line point, in canvas coordinates.
   */
  protected SubxPoint location = new SubxPoint();

  /**
   * The shape that represents the outline of the line point's object, which we cache here
   * to avoid hitting the component.
   */
  private transient ISubxShape cachedShape = new SubxRectangle();

	///////////////////////////////////////////////////////////////////
	//
	// Creation and initialization.
	//
  
  /**
   * Create a new line point.
   */
   protected AbstractComponentLinePoint() {
  }

  /**
   * Create a new line point.
   * @param pObject the component to link this linepoint to.
   */
  protected AbstractComponentLinePoint(XCanvasObject pObject) {
    super(pObject);
  }
  
  
	///////////////////////////////////////////////////////////////////
	//
	// Property methods.
	//
  /**
   * Return the location of the anchor point of a line attached to the object.
   * Return null if the line should not be attached.
   */
  public SubxPoint getObjectAnchorPoint() {
    // The anchor is the centre of the cached outline, in the owning object's coordinates. The
    // cached outline is never null when set through setObjectOutline, because a null outline is
    // replaced by an empty rectangle.
    SubxPoint   anchorPoint; 
    anchorPoint = cachedShape.getCenter();
    
    // Convert the resulting anchor point from object to canvas coordinates.
    if (anchorPoint != null) {
      // This is a side effect: location is refreshed in canvas coordinates, and
      // getCanvasAnchorPoint depends on it. If getCenter returns null, location keeps its previous
      // value.
      location = object.getToCanvasTransform().transform(anchorPoint);
    }
    
    // The value returned is untransformed and in object coordinates, not the canvas point just
    // stored in location.
    return anchorPoint;
  }
  /**
   * Sets the line point's object's outline, since the line point goes through
   * its parent object to provide the location information.
   *
   * @param pOutline the shape that outlines the line point's object.
   */
  public void setObjectOutline(ISubxShape  pOutline) {
    // Only the bounds are compared, so a different outline with identical bounds is not stored. An
    // unchanged outline sends no bounds notifications to the line.
    if ((cachedShape != null) && (pOutline != null) && 
        (pOutline.getBounds2D().equals(cachedShape.getBounds2D()))) {
      return;
    }
    
    // The swap is bracketed by boundsWillChange and boundsDidChange so the parent line is notified
    // before and after the outline changes.
    boundsWillChange();
    if (pOutline != null) {
      cachedShape = pOutline;
    }
    else {
      // Use a rectangle here so we don't chew up memory creating new points
      // every time this gets called.
      cachedShape = new SubxRectangle();
    }
    boundsDidChange();
  }

  /**
   * Returns the shape of the linepoint's object, in linepoint coordinates
   *
   * @return the shape of the linepoint's object, in linepoint coordinates
   */
  protected ISubxShape getObjectOutline() {
    return cachedShape;
  }

  /**
   * Return location of where drawn line attaches to object.  This is the object anchor
   * point transformed to canvas coordinates.
   */
  public SubxPoint getCanvasAnchorPoint() {
    // This is called only to refresh location; its return value is ignored.
    getObjectAnchorPoint();
    return location;
  }
  
  /**
   * Overrides superclass method to return the object's shape, rather than asking the object
   * for the shape and transforming it back into this acquaintance's coordinate system.
   */  
  public ISubxShape  getCanvasOutline() {
    ISubxShape   outline;

    outline = getObjectOutline();
    // A null outline here can only come from a subclass overriding getObjectOutline, since the
    // cached field is never set to null.
    if (outline != null) {
      outline = object.getToCanvasTransform().createTransformedShape(outline);
    }
    else {
      outline = GeometryUtilities.createPointShape(location);
    }
    
    return outline;
  }
	///////////////////////////////////////////////////////////////////
	//
	// Line methods.
	//
  /**
   * Remove a line attached to this linepoint.
   */
  public void   removeLine() {
    // Removal goes through the line's canvas, so a line that is not on a canvas is left untouched.
    if ((getLine() != null) && (((XInternalCanvasObject) getLine()).getCanvas() != null)) {
      ((XInternalCanvasObject) getLine()).getCanvas().removeCanvasObject(getLine());
    }
  }

  /**
   * Hide the line attached to this linepoint.
   */
  public void   hideLine() {
    if ((getLine() != null) && (getLine().isVisible())) {
      getLine().setVisible(false);
    }
  }
  
  /**
   * Make the line attached to this linepoint visible.
   */
  public void   showLine() {
    if ((getLine() != null) && (!getLine().isVisible())) {
      getLine().setVisible(true);
    }
  }
  
  /**
   * Return true if this linepoint is showing the line attached to it.
   *
   * @return true if linepoint is showing the line attached to it, false otherwise
   */
  public boolean isShowingLine() {
    if ((getLine() != null) && (getLine().isVisible())) {
      return true;
    }
    else {
      return false;
    }
  }
  
  /**
   * Return true if we want the line to stop at this linepoint.
   */
  public boolean   mustEndLine() {
    return true;
  }
  
  /**
   * Return a string to identify the linepoint type. 
   *
   * @return type of this linepoint
   */
  public abstract String  getType();
  
	///////////////////////////////////////////////////////////////////
	//
	// Cloneable methods.
	//
  
  public AbstractComponentLinePoint clone() {
    AbstractComponentLinePoint  result;
    
    // The clone context is begun here and always ended in the finally block, even when cloning
    // throws.
    XCloneContext.cInstance.begin();
    try {
      result = (AbstractComponentLinePoint) XCloneContext.cInstance.clone(this, 
                                                                         (AbstractComponentLinePoint) super.clone());
      // location is passed through the clone context rather than keeping the reference left by
      // super.clone().
      result.location = (SubxPoint) XCloneContext.cInstance.clone(location);
    }
    finally {
      XCloneContext.cInstance.end();
    }
    
    return result;
  }
  
	///////////////////////////////////////////////////////////////////
	//
	// Persistence.
	//
  
  // The name and storage method used to store and retrieve the linepoint type.
  private static final XMLTag sLinePointDelegateTag = new XMLStringTag("linePointType").deprecate();
  private static final XMLTag sLocationTag = XMLObjectTag.createObjectTag("location", SubxPoint.class);
  
  /**
   * Returns the array of XMLTag's for this Delegator.
   *
   * @return the array of XMLTag's for this Delegator
   */
  public List<XMLTag> getXMLTags() {
    List<XMLTag> tags;
    
    tags = super.getXMLTags();
    
    // The deprecated tag stays listed so stored data that contains it is still recognised.
    // setXMLTagValue discards its value.
    tags.add(sLinePointDelegateTag);
    tags.add(sLocationTag);

    return tags;
  }

  /**
   * Returns a tag's value.
   *
   * @param storageTag the tag to get the value for
   *
   * @return the tag's value
   */
  public Object  getXMLTagValue(XMLTag storageTag) {
    if (storageTag == sLocationTag) {
      // This returns the live location object, not a copy.
      return location;
    }
    else {
      return super.getXMLTagValue(storageTag);
    }
  }

  /**
   * Sets a tag's value.
   *
   * @param storageTag the tag to set the value for
   * @param value the value to set into the tag
   */
  public void  setXMLTagValue(XMLTag storageTag, Object value) {
    // The deprecated delegate tag is ignored.
    if (storageTag == sLinePointDelegateTag) {
    }
    else if (storageTag == sLocationTag) {
      // A value that is not a SubxPoint throws ClassCastException.
      location = (SubxPoint) value;
    }
    else {
      super.setXMLTagValue(storageTag, value);
    }
  }
}
