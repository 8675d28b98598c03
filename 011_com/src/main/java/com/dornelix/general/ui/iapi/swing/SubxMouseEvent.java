package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.api.geom.SubxPoint;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;

/**
 * SubX Mouse Event objects keep track of the mouse events, but also provides access to
 * {@link SubxPoint}s to avoid rounding errors when converting to/from point coordinates.
 * <p>
 * {@link Component}s that want to use the original JavaAWT {@link MouseEvent} can call
 * {@link #getSourceEvent()} to get a underlying event.
 */
public class SubxMouseEvent
{

  /**
   * Returns a version of the mouse event, with {@link MouseEvent#getClickCount()} set.
   */
  public static MouseEvent convert(MouseEvent me, int clickCount)
  {
    // Wraps rather than extends MouseEvent. The AWT event holds integer coordinates, while point
    // can keep fractional ones. Any MouseWheelEvent passed here comes back as a plain MouseEvent
    // without its wheel data.
    return new MouseEvent(me.getComponent(), me.getID(), me.getWhen(), me.getModifiers(), me.getX(), me.getY(),
    clickCount, me.isPopupTrigger(), me.getButton());
  }

  /**
   * Returns a version of the mouse event, with new modifiers and popup trigger.
   */
  public static MouseEvent convert(MouseEvent me, int modifiers, boolean popupTrigger)
  {
    return new MouseEvent(me.getComponent(), me.getID(), me.getWhen(), modifiers, me.getX(), me.getY(),
      me.getClickCount(), popupTrigger, me.getButton());
  }

  /**
   * Returns a version of the mouse event, with new component.
   */
  public static MouseEvent convert(MouseEvent me, Component comp)
  {
    return convert(me, comp, me.getPoint());
  }

  /**
   * Returns a version of the mouse event, with new point.
   */
  public static MouseEvent convert(MouseEvent me, Point2D point)
  {
    return convert(me, me.getComponent(), point);
  }

  /**
   * Returns a version of the mouse event, with new component and point.
   */
  public static MouseEvent convert(MouseEvent me, Component comp, Point2D point)
  {
    // Old-style and extended modifier masks are OR-ed, so the new event carries both.
    return convert(me, comp, me.getModifiers() | me.getModifiersEx(), point);
  }

  /**
   * Returns a version of the mouse event, with new component, modifiers and point.
   * This support converting a possible {@link MouseWheelEvent} in addition to a {@link MouseEvent}
   */
  public static MouseEvent convert(MouseEvent me, Component comp, int modifiers,Point2D point)
  {
    // if its a wheel event...repackage
    if (me instanceof MouseWheelEvent)
    {
      // Wheel data is copied into a new wheel event; its constructor takes no button.
      MouseWheelEvent mwe = (MouseWheelEvent) me;
      return new MouseWheelEvent(comp, me.getID(), me.getWhen(),
        modifiers, (int)point.getX(),(int)point.getY(), me.getClickCount(), me.isPopupTrigger(),
        mwe.getScrollType(),
        mwe.getScrollAmount(),
        mwe.getWheelRotation());
    }

    // otherwise normal mouse event
    return new MouseEvent(comp, me.getID(), me.getWhen(), modifiers,(int) point.getX(), (int)point.getY(),
      me.getClickCount(), me.isPopupTrigger(), me.getButton());
  }




  /** The original mouse event. */
  protected MouseEvent sourceEvent;

  /** SubX Point of where the event was fired. */
  protected SubxPoint point;

  /** If you know the component you want, then this mouse event lets you set
   * the component that you want BEFORE making use of the component getter.
   */
  protected Component component;

  /**
   * Construct a {@link SubxMouseEvent} from an existing {@link MouseEvent}.
   *
   * @param sourceEvent
   */
  public SubxMouseEvent(MouseEvent sourceEvent)
  {
    // The point comes from the event's integer point, so it has no fractional part.
    this(sourceEvent, SubxPoint.convert(sourceEvent.getPoint()));
  }

  public SubxMouseEvent(MouseEvent sourceEvent, SubxPoint point)
  {
    this(sourceEvent, null, point);
  }

  public SubxMouseEvent(MouseEvent sourceEvent, Component component, SubxPoint point)
  {
    this.sourceEvent = sourceEvent;
    // A null component makes getComponent fall back to the source event's component.
    this.component = component;
    this.point = point;
  }

  public SubxMouseEvent(
    Component newSource, int id, long when, int modifiers,
                        double x, double y, int clickCount, boolean popupTrigger, int button)
  {
    // The AWT event gets truncated coordinates, while SubxPoint keeps full precision. Example: x
    // 3.9 becomes 3 in the event but stays 3.9 in the point.
    this(new MouseEvent(newSource, id, when,  modifiers, (int)x, (int)y, clickCount, popupTrigger, button),
      new SubxPoint(x,y));
  }


  public int getButton()
  {
    return sourceEvent.getButton();
  }

  public int getClickCount()
  {
    return sourceEvent.getClickCount();
  }

  /**
   * Returns the x,y position of the event relative to the source component.
   * In the case of a drag event, the returned {@link SubxPoint} indicates the
   * current cursor position, which can be outside the component's bounds.
   * @see java.awt.event.MouseEvent#getPoint()
   * @return a {@link SubxPoint} object containing the x and y coordinates
   *          relative to the source component
   */
  public SubxPoint getPoint() { return new SubxPoint(point); }

  /**
   * Taken from the stored point, not the source event, so a point supplied at construction takes
   * precedence.
   */
  public int getX() { return point.x(); }

  public int getY() { return point.y(); }

  public boolean isPopupTrigger()
  {
    return sourceEvent.isPopupTrigger();
  }

  public void consume()
  {
    sourceEvent.consume();
  }

  public int getModifiers()
  {
    return sourceEvent.getModifiers();
  }

  public int getModifiersEx()
  {
    return sourceEvent.getModifiersEx();
  }

  public long getWhen()
  {
    return sourceEvent.getWhen();
  }

  public boolean isAltDown() { return sourceEvent.isAltDown(); }

  public boolean isAltGraphDown() { return sourceEvent.isAltGraphDown(); }

  public boolean isConsumed()  { return sourceEvent.isConsumed(); }

  public boolean isControlDown() { return sourceEvent.isControlDown(); }

  public boolean isMetaDown() { return sourceEvent.isMetaDown(); }

  public boolean isShiftDown() { return sourceEvent.isShiftDown(); }

  public int getID() { return sourceEvent.getID(); }

  public Component getComponent()
  {
    return component==null?sourceEvent.getComponent():component;
  }

  public boolean isMousePressed()
  {
    if(sourceEvent.getID()==MouseEvent.MOUSE_PRESSED)
      return true;
    return false;
  }

  public boolean isMouseClicked()
  {
    if(sourceEvent.getID()==MouseEvent.MOUSE_CLICKED)
      return true;
    return false;
  }

  public boolean isMouseReleased()
  {
    if(sourceEvent.getID()==MouseEvent.MOUSE_RELEASED)
      return true;
    return false;
  }

  public boolean isMouseEnter()
  {
    if(sourceEvent.getID()==MouseEvent.MOUSE_ENTERED)
      return true;
    return false;
  }

  public boolean isMouseExit()
  {
    if(sourceEvent.getID()==MouseEvent.MOUSE_EXITED)
      return true;
    return false;
  }

  @Override
  public String toString()
  {
    return getClass().getName() + " [" + sourceEvent.paramString() + "]";
  }

  public Object getSource()
  {
    return sourceEvent.getSource();
  }

  public MouseEvent toMouseEvent()
  {
    // Builds the event from the override component, the stored point and the extended modifiers
    // only.
    return new MouseEvent(getComponent(), getID(), getWhen(), getModifiersEx(), getX(), getY(),
      getClickCount(), isPopupTrigger(), getButton());
  }

  public MouseEvent getSourceEvent()
  {
    return sourceEvent;
  }


}
