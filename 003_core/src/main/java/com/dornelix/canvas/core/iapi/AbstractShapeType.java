package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.IShapeType;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.plugin.XExtensionRegistry;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.property.AbstractDelegatingStateObject;

import java.awt.Graphics2D;
import java.util.List;

/**
 * Abstract implementation of an object's style for use with the API:Style command.
 */
public abstract class AbstractShapeType extends AbstractDelegatingStateObject implements IShapeType, Cloneable, XExtensionRegistry.RegisteredNameHolder  {
	///////////////////////////////////////////////////////////////////
	//
	// Instance variables.
	//

  /**
   * The style's iD.
   */
  protected String        id;

  /**
   * The shape this style belongs to.
   */
  protected transient XInternalShape shape;
  
	///////////////////////////////////////////////////////////////////
	//
	// Integration.
	//
  
  /**
   * Perform any necessary preperation before attaching to an object.
   * Only gets called when being added to an object; notifications should be
   * sent at this point.
   */
  public void initShape(XShape pShape) {
    //to be overridden.
  }
  
  /**
   * Set the shape that this style affects
   * @param pShape the style's new shape
   * @see XShape#setShapeType(IShapeType)
   */
  public void setShape(XShape pShape) {
    // setDelegate reads the field after the posted change, so the change must come first for the
    // new shape to become the delegate.
    new ValueChange<XShape>(shape, pShape) {
      protected void set(XShape newShape) {
        AbstractShapeType.this.shape = (XInternalShape) newShape;
      }
    }.post();
    
    setDelegate(shape);
  }

	///////////////////////////////////////////////////////////////////
	//
	// Style methods.
	//
  
  /**
   * Deprecated: May not work for copies
   * @return a clean copy of this Style
   */
  public IShapeType copy() {
    return clone();
  }
  
  /**
   * Return a clean copy of this Style.
   *
   * @return a clone of this style (clears shape)
   */
  public AbstractShapeType clone() {
    AbstractShapeType  result;
    
    try {
      result = (AbstractShapeType) super.clone();
    }
    catch (CloneNotSupportedException e) {
      // can't happen.
      throw new RuntimeException(e);
    }
    
    // set shape to null here so, for copies, can avoid callng shape methods
    // above even in final classes
    result.shape = null;
    
    return result;
  }
  
  /**
   *  Return the style's name.
   * @return the style's name
   */
  public String toString() {
    return getName();
  }
  
  /**
   * The registered name and the ID are the same field; getID returns getRegisteredName.
   */
  public String getRegisteredName() {
    return id;
  }
  public String getID() {
    return getRegisteredName();
  }

  public void setRegisteredName(String pName) {
    id = pName;
  }
  
  public List<IHandle> getHandles() {
    // Handles are built from the current shape, which is null until setShape has been called.
    return BoundedResizeHandle.createDefaultHandles(shape);
  }
  
  /**
   * Returns true if any of the properties for this IShapeType can be
   * manipulated. By subclassing this method, the IShapeType can determine
   * which properties can be set (based on the state of the IShapeType) and
   * in this fashion the commandsets will get the property state from the type
   * directly. If this returns false then all properties for the type will be 
   * treated instead as disabled.
   * 
   * @return whether or not this item's shape can currently be modified. ie: it returns false if the layout is locked.
   */
  protected boolean canSetProperties() {
    // This returns true only when a shape is attached and it is either off any canvas or on a
    // canvas that allows layout. With no shape it always returns false.
    if ((shape != null) && ((((XInternalCanvasObject )shape).getCanvas() == null) || (((XInternalCanvasObject )shape).getCanvas().canLayout())))
    {
      return true;
    }
    return false;    
  }
  
  
  /**
   * Execute a rendering operation on <code>pGraphics</code>.
   */
  public void paint(Graphics2D pGraphics) {
    // This requires a shape. The outline is drawn only when the line style exists and is not
    // cNoLine, which is the same test setup uses, so graphics are configured only when something
    // is drawn.
    setup(pGraphics);
    XLineStyle lineStyle = shape.getLineStyle();
    if(lineStyle != null && lineStyle.getLinePattern() != XLineStyle.LinePattern.cNoLine) {
      pGraphics.draw(getObjectOutline());
    }
  }
  
  /**
   * Setup <code>pGraphics</code> with the style's attributes such as color, outline, etc.
   * @param pGraphics the graphics to setup
   */
  protected void setup(Graphics2D pGraphics) {
    XLineStyle lineStyle = shape.getLineStyle();
    if(lineStyle != null && lineStyle.getLinePattern() != XLineStyle.LinePattern.cNoLine) {
      lineStyle.setupGraphics(pGraphics);
    }
  }
}
