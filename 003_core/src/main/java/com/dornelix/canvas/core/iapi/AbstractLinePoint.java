package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.canvas.core.iapi.line.XInternalLinePoint;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.change.ActivationChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.List;
import java.util.Set;

/**
 * Recommended abstract class to derive new linepoints from.
 */
public abstract class AbstractLinePoint implements SubxPublicCloneable, XInternalLinePoint {
	///////////////////////////////////////////////////////////////////
	//
	// Instance variables.
	//
  
  /**
   * The line that owns this line point.
   */
  protected transient XInternalLine line;
  
  /**
   * Whether or not this XAcquaintance is active. 
   */
  private boolean active = false;
  
	///////////////////////////////////////////////////////////////////
	//
	// Integration.
	//
  /**
   * Activate the acquaintance. Called when the object is attached to the line.  
   * Activation results in the acquaintance being wired and notifications being 
   * sent.
   */
  public void activate() {
    // The guards make activate and deactivate idempotent, so wire never runs twice without an
    // unwire in between.
    if(!isActive()) {
      activate(true);
    }
  }
  
  /**
   * Deactivate the acquaintance. Called when the object is unattached from the line.
   */
  public void deactivate() {
    if(isActive()) {
      activate(false);
    }
  }
  
  /**
   * Do the actual activation/deactivation of the acquaintance.
   * @param pActive should be true to activate, false to deactivate
   */
  private void activate(final boolean pActive) {
    // Order matters here. unwire runs while the point is still marked active, and wire runs only
    // after it is marked active, so both see it as active.
    new ActivationChange(pActive) {
      protected void activate(boolean pActive) {
        if(!pActive) {
          AbstractLinePoint.this.unwire();
        }
        AbstractLinePoint.this.active = pActive;
        if(pActive) {
          AbstractLinePoint.this.wire();
        }
      }
    }
    .post();      
  }

  /**
   * Wire up this acquaintance by hooking up all necessary listeners
   */
  protected void wire() {
    //for subclasses
  }

  /**
   * Unwire this acquaintance by removing all necessary listeners. Note: be sure
   * to undo everything that this method did in the wire() method.
   */
  protected void unwire() {
    //for subclasses
  }

  /**
   * Whether or not this acquaintance is active.
   * @return whether or not this acquaintance is active
   */
  public boolean isActive() {
    return active;
  }
  
	///////////////////////////////////////////////////////////////////
	//
	// Linepoint methods.
	//

  /**
   * Return true if we want the line to stop at this linepoint.
   *
   * @return true to stop drawing the line at this linepoint
   */
  public abstract boolean   mustEndLine();

  
  /**
   * Return the core anchor point for the line.  Must be within the object's
   * outline, or we make no attempt to adjust. 
   *
   * @return anchor point to attach line to within object outline
   */
  public abstract SubxPoint getObjectAnchorPoint();
  
  /**
   * Return location of where a line attaches to this linepoint.
   * object coordinates to canvas coordinate system.
   *
   * @return the canvas anchor point for this linepoint
   */
  public SubxPoint getCanvasAnchorPoint() {
    SubxPoint   anchorPoint;
    
    // Convert the resulting anchor point from object to canvas coordinates.
    anchorPoint = line.transformFromObjectToCanvasCoordinates(getObjectAnchorPoint());

    return anchorPoint;
  }

  /**
   * Returns the line home anchor point for this link, which is location
   * this linepoint's core anchor point transformed from its parent shape's
   * object coordinates to the parent line's object coordinate system.  The 
   * parent line is assumed to be created already with the transforms built.
   *
   * @return the line home anchor point for this link
   */
  public SubxPoint  getLineAnchorPoint() {
    SubxPoint   result;
    
    result = line.transformFromCanvasToObjectCoordinates(getCanvasAnchorPoint());
    return result;
  }
  
  /**
   * Set a new line.
   * @param line new parent line.
   */
  public void setLine(final XLine line) 
  {
    // The old line is captured before the change so the activation checks below compare the
    // previous and new lines.
    XLine oldLine = this.line;
    
    // Deactivation happens before the field is cleared, so unwire still sees the old line.
    if ((line == null) && (oldLine != null) && (oldLine.isActive())) {
      deactivate();
    }
    
    // The field is assigned through a posted ValueChange rather than set directly.
    new ValueChange<XLine>(this.line, line) {
      protected void set(XLine line) {
        AbstractLinePoint.this.line = (XInternalLine)line;
      }
    }.post();   
   
    // Activation happens only when moving from no line to an active line. Switching directly
    // between two lines, or attaching to an inactive line, leaves the active state unchanged.
    if(oldLine == null && line != null && line.isActive())
    {
      activate();
    }
  }

  /**
   * Return whether this linepoint contains pPoint.
   *
   * @param pPoint the point to test for containment, in canvas coordinates
   *
   * @return true if this linepoint contains pPoint
   */
  public boolean canvasContains(SubxPoint pPoint) {
    boolean     result;
    ISubxShape  outline;
    
    outline = getCanvasOutline();
    // getCanvasOutline must not return null, or this throws NullPointerException.
    result = outline.contains(pPoint);
    return result;
  }
  
  /**
   * Return this linepoint's parent shape's outline, in canvas coordinates
   *
   * @return the outline of this linepoint's parent shape, in canvas coordinates
   */
  public abstract ISubxShape  getCanvasOutline();
  
  
  /**
   * This maps the canvas outline into the line's object coordinates, so it requires an attached
   * line.
   */
  public ISubxShape getLineOutline()
  {
    ISubxShape outline = getCanvasOutline();
    return line.getFromCanvasTransform().createTransformedShape(outline);
  }
  
  /**
   * EXPERIMENTAL: Returns the place, in canvas coordinates where the line
   * is intersecting the linepoint.  For ComponentLinePoints, this is usually
   * true, but if there is no object (DetachedLinePoints) then this will be
   * equal to the object coordinate anchor point.
   *
   * @return the place, in canvas coordinates this linepoint intersects with
   *         its parent line
   */
  public SubxPoint getCanvasIntersection()
  {
    // This throws NullPointerException when no line is attached.
    return getLine().getCanvasLocation(this);
  }

  /**
   * Return the line that is linked to this linepoint (null if none).
   *
   * @return the line that is linked to this linepoint
   */
  public XInternalLine 
  getLine() 
  {
    return line;
  }

  /**
   * Return true if this linepoint is being used by its line as an end point.
   *
   * @return true if this linepoint is being used by its line as an end point
   */
  public boolean isEndPoint() {
    boolean       result;
    
    // A line point with no line counts as an end point.
    result = true;
    if (line != null) {
      result = getLine().isEndPoint(this);
    }

    return result;
  }
  
  /**
   * Notify the parent line (if any) that our bounds may be changing.
   */
  protected void boundsWillChange() {
    if (line != null) {
      line.boundsWillChange();
    }
  }
  
  /**
   * Notify our parent line (if any) that our bounds may be changing.
   */
  protected void boundsDidChange() {
    if (line != null) {
      line.boundsDidChange();
    }
  }
  
	///////////////////////////////////////////////////////////////////
	//
	// Cloneable methods.
	//
  
  public AbstractLinePoint clone() {
    AbstractLinePoint  result;
    
    try {
      result = (AbstractLinePoint) super.clone();
    }
    catch (CloneNotSupportedException ex) {
      // Impossible.
      throw new RuntimeException(ex);
    }
    // The clone is detached and inactive. Attaching it with setLine to an active line activates
    // it.
    result.line = null;
    result.active = false;
    
    return result;
  }
  
	///////////////////////////////////////////////////////////////////
	//
	// Persistence.
	//
  
  /**
   * Returns the array of XMLTag's for this canvas object.
   * @return the array of XMLTag's for this canvas object
   */
  public List<XMLTag> getXMLTags() {
    // A new mutable list is returned each time so subclasses can append their own tags to it.
    return CollectionUtilities.createArrayList();
  }

  /**
   * Returns a tag's value.
   * @param pTag the tag to get the value for
   * @return the tag's value
   */
  public Object getXMLTagValue(XMLTag pTag) {
    // The base class knows no tags. Subclasses handle theirs first, and any tag that reaches here
    // throws InvalidTagException.
    throw new InvalidTagException(this, pTag);
  }

  /**
   * Sets a tag's value.
   * @param pTag the tag to set the value for
   * @param pValue the value to set into the tag
   */
  public void setXMLTagValue(XMLTag pTag, Object pValue) {
    throw new InvalidTagException(this, pTag);
  }
  /**
   * @see com.dornelix.general.core.api.adaptable.XAdaptable#getAllInterfaces()
   */
  public Set<Class<?>> getAllInterfaces()
  {
    return AdaptableUtilities.defaultGetAllInterfaces(this);
  }

  /**
   * @see com.dornelix.general.core.api.adaptable.XAdaptable#getInterface(java.lang.Class)
   */
  public <T> T getInterface(Class<T> iface)
  {
    return AdaptableUtilities.defaultGetInterface(this, iface);
  }

  /**
   * @return a description of the linepoint
   */
  public String toString() {
    // Subclasses may give getObjectAnchorPoint side effects; AbstractComponentLinePoint updates
    // location there, so toString is not free of side effects.
    return getClass().getSimpleName() + " - " + getObjectAnchorPoint();
  }  
}
