package com.dornelix.canvas.ui.iapi.tools;

import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.iapi.CanvasObjectUI;
import com.dornelix.canvas.ui.iapi.ToolAdapter;
import com.dornelix.canvas.ui.iapi.XInternalCanvasObjectUI;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * Routes canvas mouse events to object UIs. dragTarget owns the gesture from press to release.
 * overTarget is the object under the pointer and gets synthesized enter and exit events.
 */
public abstract class InteractionTool extends ToolAdapter
{
   XInternalCanvasObjectUI dragTarget;
   XInternalCanvasObjectUI overTarget;
   
   public InteractionTool(XCanvasParentUI parent)
   {
      super(parent);
   }
   
   /**
    * Capture the object we pressed on so that we can support dragging.
    *
    * @param e The MouseEvent.
    */
   @Override
   public void mousePressed(MouseEvent e)
   {
      XInternalCanvasObjectUI current = getTarget(e);
      // Fixed at the press, so the drag and release events reach the pressed object even after the
      // pointer leaves it.
      dragTarget = current;
      overTarget = current;
      redispatch(dragTarget, e);
   }
   
   /**
    * Handle dragging. If we have changed targets, exit/enter appropriate objects before finally
    * delivering the dragged event to the drag target.
    *
    * @param e The MouseEvent.
    */
   @Override
   public void mouseDragged(MouseEvent e)
   {
      XInternalCanvasObjectUI current = getTarget(e);
      // Exit goes to the old target before enter goes to the new one. Synthesized events keep the
      // original coordinates, and redispatch converts them per target.
      if(overTarget != null && overTarget != current)
      {
         redispatch(overTarget, new MouseEvent(overTarget.getCanvasComponent().getComponent(), MouseEvent.MOUSE_EXITED, e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger()));
      }
      if(current != null && overTarget != current)
      {
         redispatch(current, new MouseEvent(current.getCanvasComponent().getComponent(), MouseEvent.MOUSE_ENTERED, e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger()));
      }
      overTarget = current;
      // The drag itself still goes to the press target, not to the object now under the pointer.
      redispatch(dragTarget, e);
   }
   
   /**
    * Let the mouse released event go to the object the press started on.
    *
    * @param e The MouseEvent.
    */
   @Override
   public void mouseReleased(MouseEvent e)
   {
      redispatch(dragTarget, e);
      // Cleared so that a later press sees no drag in progress.
      dragTarget = null;
   }

   /**
    * Handle clicks.
    *
    * @param e The MouseEvent.
    */
   @Override
   public void mouseClicked(MouseEvent e)
   {
      // Clicks go to the object under the pointer now, not to the press target.
      redispatch(getTarget(e), e);
   }
   
   /**
    * Handle mouse moves...send exit and enter events as needed.
    *
    * @param e The MouseEvent.
    */
   @Override
   public void mouseMoved(MouseEvent e)
   {
      XInternalCanvasObjectUI current = getTarget(e);
      if(overTarget != null && overTarget != current)
      {
         redispatch(overTarget, new MouseEvent(overTarget.getCanvasComponent().getComponent(), MouseEvent.MOUSE_EXITED, e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger()));
      }
      if(current != null && overTarget != current)
      {
         redispatch(current, new MouseEvent(current.getCanvasComponent().getComponent(), MouseEvent.MOUSE_ENTERED, e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger()));
      }
      overTarget = current;
      redispatch(overTarget, e);
   }
   
   /**
    * Send the initial mouse entered event to the object being entered.
    *
    * @param e The MouseEvent.
    */
   @Override
   public void mouseEntered(MouseEvent e)
   {
      overTarget = getTarget(e);
      redispatch(overTarget, e);
   }

   /**
    * Send the mouse exited event to the object currently hovered over.
    *
    * @param e The MouseEvent.
    */
   @Override
   public void mouseExited(MouseEvent e)
   {
      // overTarget is not cleared here; the next enter or move recomputes it.
      redispatch(overTarget, e);
   }
   
   /**
    * Pass along to object under the mouse.
    *
    * @param e The MouseWheelEvent.
    */
   @Override
   public void mouseWheelMoved(MouseWheelEvent e)
   {
      redispatch(overTarget, e);
   }
   
   /**
    * Implemented to provide feedback when the mouse moves over us.
    */
   @Override
   public Cursor getCursor(SubxPoint canvasPoint)
   {
      if(overTarget == null)
      {
         return null;
      }
      // The cursor comes from the hovered object, in its own model coordinates. Null means no
      // object is hovered.
      return overTarget.getInteractionCursor(overTarget.getModel().getFromCanvasTransform().transform(canvasPoint));
   }
   
   /**
    * Return the target of a mouse event.
    * 
    * @param e The MouseEvent.
    * @return The XInternalCanvasObjectUI target, or null.
    */
   protected XInternalCanvasObjectUI getTarget(MouseEvent e)
   {
      final SubxPoint localPoint = getLocalPoint(e);

      return getTarget(localPoint);
   }
   
   protected abstract XInternalCanvasObjectUI getTarget(SubxPoint localPoint);

   /**
    * Re-dispatch mouse event to a different target.
    * 
    * @param target The new target XInternalCanvasObjectUI.
    * @param e The MouseEvent.
    */
   protected void redispatch(XInternalCanvasObjectUI target, MouseEvent e)
   {
      // Drops the event when the target is null, the event is already consumed, or the canvas
      // forbids interaction with the target's model. The point is converted into that model's
      // coordinates.
      if(target != null && !e.isConsumed() && parent.getCanvasUI().getCanvas().canInteract(target.getModel()))
      {
         SubxPoint point = target.getModel().getFromCanvasTransform().transform(SubxPoint.convert(e.getPoint()));
         SubxMouseEvent event = UIUtilities.convertMouseEvent(UIUtilities.createSubxMouseEvent(e), null, point);
         ((CanvasObjectUI)target).dispatchMouseEvent(event);
      }
   }
}
