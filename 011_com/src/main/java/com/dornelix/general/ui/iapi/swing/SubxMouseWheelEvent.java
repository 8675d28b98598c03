package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.api.geom.SubxPoint;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;

/**
 * Extension of {@link SubxMouseEvent} which holds a {@link MouseWheelEvent} ...
 * which provides the scrolling information ... but we want a {@link SubxPoint}
 * <p>
 * Components that want to consume or redispatch the original event can call {@link #getSourceEvent()} to get
 * it ...
 */
public class SubxMouseWheelEvent extends SubxMouseEvent
{
  public SubxMouseWheelEvent(MouseWheelEvent event)
  {
    super(event);
  }

  public SubxMouseWheelEvent(Component newSource, int id, long when, int modifiers, double x, double y,
      int clickCount, boolean popupTrigger, int scrollType, int scrollAmount, int wheelRotation)
  {
    // Coordinates truncate into the AWT event as in the base class, while SubxPoint keeps full
    // precision.
    super(new MouseWheelEvent(newSource, id, when,  modifiers, (int)x, (int)y, clickCount, popupTrigger,
      scrollType, scrollAmount, wheelRotation), new SubxPoint(x, y));
  }

  public SubxMouseWheelEvent(MouseWheelEvent sourceEvent, Component newSource, SubxPoint newPoint)
  {
    super(sourceEvent, newSource, newPoint);
  }


  public int getScrollAmount()
  {
    return getSourceEvent().getScrollAmount();
  }

  public int getScrollType()
  {
    return getSourceEvent().getScrollType();
  }

  public int getUnitsToScroll()
  {
    return getSourceEvent().getUnitsToScroll();
  }

  public int getWheelRotation()
  {
    return getSourceEvent().getWheelRotation();
  }


  @Override
  public MouseWheelEvent toMouseEvent()
  {
    // Uses the source event's component, ignoring any override given to the constructor. Unlike
    // the base class, it passes the old-style modifiers.
    return new MouseWheelEvent(sourceEvent.getComponent(), getID(), getWhen(), getModifiers(), getX(), getY(),
      getClickCount(), isPopupTrigger(), getScrollType(), getScrollAmount(), getWheelRotation());
  }

  @Override
  public MouseWheelEvent getSourceEvent()
  {
    // The cast holds because every constructor here passes a MouseWheelEvent.
    return (MouseWheelEvent)sourceEvent;
  }
}
