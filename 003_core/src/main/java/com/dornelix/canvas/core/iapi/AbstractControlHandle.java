package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxDiamond;
import com.dornelix.general.core.api.geom.SubxEllipse;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.awt.Color;
import java.awt.Paint;

/**
 * An abstract implementation of a handle for shape control. This class solves a 
 * lot of issues for the implementors.
 */
public abstract class AbstractControlHandle implements IHandle {
  ///////////////////////////////////////////////////////////////////
  //
  // Instance variables.
  //
  
  /**
   * The owning shape of the handle. 
   */
  protected transient XInternalCanvasObject   owner;

  /**
   * This handle's location in its owning object's object coordinate system.
   */
  protected SubxPoint        location;

  /**
   * Whether this is a secondary, control handle for the object.
   */
  protected boolean             secondary;
  
  // Constants.
  private static final int cHandleSize = 8;
  
  ///////////////////////////////////////////////////////////////////
  //
  // Initialization, construction, and XML persistence.
  //
  
  /**
   * Create a new handle at <code>pLocation</code> in pObject's object coordinates.
   *
   * @param pObject The shape that owns this handle
   * @param pLocation the location of this handle in its owner's object coordinates
   * that will be resized when this handle moves.
   */
  protected AbstractControlHandle(XCanvasObject pObject, SubxPoint pLocation) {
    this(pObject, pLocation, false);
  }
  
  /**
   * Create a new handle at <code>pLocation</code> in pObject's object coordinates.
   *
   * @param pObject The shape that owns this handle
   * @param pLocation the location of this handle in its owner's object coordinates
   * that will be resized when this handle moves.
   * @param pSecondary whether this is a secondary handle, that controls the object
   * in some way other than resize.
   */
  protected AbstractControlHandle(XCanvasObject pObject, SubxPoint pLocation, boolean pSecondary) {
    // pObject must be an XInternalCanvasObject, or this throws ClassCastException.
    owner = (XInternalCanvasObject) pObject;
    // The point is kept by reference, so later changes to pLocation made by the caller move the
    // handle.
    location = pLocation;
    secondary = pSecondary;
  }
  
  ///////////////////////////////////////////////////////////////////
  //
  // IHandle implementation
  //
  
  /**
   * Returns the owning object of this handle.
   * @return the owning shape 
   * */
  public XInternalCanvasObject  getOwner() {
    return owner;
  }
  
  /**
   * Returns this handle's selection paint
   *
   * @return this handle's selection paint
   */
  public Paint   getFillPaint() {
    Paint       result;
    ISubxShape  transformedShape;
    
    // The paint depends on the handle's outline in canvas coordinates, so it follows the owner's
    // current transform.
    transformedShape = getOwner().getToCanvasTransform().createTransformedShape(getObjectShape());
    result = ColorUtilities.getSelectionHandlePaint(transformedShape, secondary);
    return result;
  }
  
  /**
   * Returns the stroke paint of this handle.
   *
   * @return the stroke paint of this handle
   */
  public Color  getStrokeColor() {
    return ColorUtilities.cSelectionHandleOutlineColor;
  }

  /**
   * Allows this handle to be moved by resize constraints.
   *
   * @return the handle's location in its shape's object coordinates
   */
  public SubxPoint getObjectLocation() {
    // This returns a copy so callers cannot move the handle by mutating the result.
    return new SubxPoint(location);
  }
  
  /**
   * Returns the outline of this handle, in object coordinates
   *
   * @return the outline of this handle, in object coordinates
   */
  public ISubxShape    getObjectShape() {
    ISubxShape  result;
    
    // A secondary handle is a diamond given half of cHandleSize (8 / 2 = 4). A primary handle is
    // an ellipse given the full 8.
    if (secondary) {
      // HACK: This is pretty inelegant, but we don't have any other currently type of
      // secondary handles. Check what type of handle it is first if we ever subclass.
      result = new SubxDiamond(location, cHandleSize/2);
    }
    else {
      result = new SubxEllipse(location, cHandleSize, null);
    }
    return result;
  }
  
  /**
   * Returns whether or not this handle should be shown
   *
   * @return true if handle should be shown, false otherwise
   */
  public boolean isShowHandle() {
    return true;
  }
}
