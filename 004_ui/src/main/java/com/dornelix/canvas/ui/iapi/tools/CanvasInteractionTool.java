/*
 * Sends canvas mouse events to the member object under the pointer through the inherited dispatch.
 * A press that no object consumes clears the selection and takes keyboard focus.
 */
package com.dornelix.canvas.ui.iapi.tools;

import com.dornelix.canvas.ui.api.XCanvasUI;
import com.dornelix.canvas.ui.iapi.XInternalCanvasObjectUI;
import com.dornelix.canvas.ui.internal.CanvasUI;
import com.dornelix.general.core.api.geom.SubxPoint;

import java.awt.event.MouseEvent;

public class CanvasInteractionTool extends InteractionTool
{
   public CanvasInteractionTool(XCanvasUI canvasUI)
   {
      super(canvasUI);
   }
   
   /**
    * Handle mouse events.
    *
    * @param e The MouseEvent.
    */
   @Override
   public void mousePressed(MouseEvent e)
   {
      super.mousePressed(e);
      // A press that the object under it leaves unconsumed is treated as a press on empty canvas.
      if(!e.isConsumed())
      {
         ( ((CanvasUI)(getParent())) ).clearSelection();
         ((XInternalCanvasObjectUI)(getParent())).getCanvasComponent().getComponent().requestFocus();
      }
   }
   
   @Override
   protected XInternalCanvasObjectUI getTarget(SubxPoint localPoint)
   {
      return parent.findMember(localPoint, true);
   }
}
