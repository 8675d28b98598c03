/*
 * Creates a new canvas object from one mouse gesture and wraps the whole gesture in a long
 * transaction. A press opens the transaction, asks the subclass for the object and places it at a
 * snapped start point. Drags past a small threshold size the object to the span between that point
 * and the snapped pointer, adding it to the model on the first such drag. Release either finishes
 * the size or drops the object, then commits, clears alignment markers and calls doneWithTool. The
 * gesture state lives in isDragging, canvasObject and startLocation, which pushed resets.
 */
package com.dornelix.canvas.ui.iapi.tools;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.core.iapi.snaps.SnapDelta;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.iapi.XInternalCanvasObjectUI;
import com.dornelix.canvas.ui.iapi.XInternalCanvasSelection;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.awt.Cursor;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;
import java.util.List;

public abstract class AbstractObjectCreationTool extends AbstractTransactionalTool
{
   /**
    * Becomes true on the first drag past the threshold; mouseReleased reads it to choose between a
    * final resize and drop.
    */
   protected boolean isDragging = false;
   protected XInternalCanvasObject canvasObject;
   /**
    * Snapped press point in component coordinates, not model coordinates; mouseDragged measures
    * raw event points against it and moveTo measures the dragged span from it.
    */
   protected SubxPoint startLocation;
   
   protected AbstractObjectCreationTool(XCanvasParentUI parent)
   {
      super(parent);
   }
   
   @Override
   public void pushed()
   {
      super.pushed();
      // Clears state left by an earlier gesture; mouseReleased does nothing while canvasObject is
      // null, so a release with no press since the push is ignored.
      canvasObject = null;
      startLocation = null;
      isDragging = false;
   }
   
   protected abstract XInternalCanvasObject createObject();
   
   protected abstract String getOperationName();
   
   /**
    * When this returns false, a drag never adds the object to the model, and release always goes
    * through drop.
    */
   protected boolean isResizable()
   {
      return true;
   }
   
   /**
    * Popping the tool in the middle of a gesture rolls the transaction back, so a half-created
    * object is discarded instead of kept.
    */
   @Override
   protected boolean abortOnEarlyTermination()
   {
      return true;
   }
   
   /**
    * Converts the pointer to model coordinates and builds snap sources: on the first call only the
    * point as an upper-left corner, later the normalized rectangle between start and pointer with
    * both corners. Example: start mapped to (10,40) and pointer at (30,20) give upLeft (10,20),
    * lowRight (30,40) and a 20x20 rect. The snap result's alignment markers go to the canvas UI,
    * and the return value is the raw event point shifted by the snap delta.
    */
   protected SubxPoint getSnappedPoint(MouseEvent e, boolean first)
   {
      SubxPoint original = SubxPoint.convert(e.getPoint());
      getParent().getModel().getFromCanvasTransform().transform(original, original);
      List<SnapFrom> snaps = CollectionUtilities.createArrayList();
      if(first)
      {
         snaps.add(new SnapFrom(original, SnapFrom.Type.UPPER_LEFT));
      }
      else
      {
         // startLocation is in component coordinates, so it goes through the same transform as the
         // pointer before the min/max comparison.
         SubxPoint parentStartLocation = getParent().getModel().getFromCanvasTransform().transform(startLocation);
         SubxPoint upLeft = new SubxPoint(Math.min(parentStartLocation.x, original.x), Math.min(parentStartLocation.y, original.y));
         SubxPoint lowRight = new SubxPoint(Math.max(parentStartLocation.x, original.x), Math.max(parentStartLocation.y, original.y));
         SubxPoint delta = lowRight.subtract(upLeft);
         SubxRectangle rect = new SubxRectangle(upLeft, delta.x, delta.y);
         snaps.add(new SnapFrom(upLeft, rect, SnapFrom.Type.UPPER_LEFT));
         snaps.add(new SnapFrom(lowRight, rect, SnapFrom.Type.LOWER_RIGHT));
      }
      List<XCanvasObject> objects = CollectionUtilities.createArrayList();
      if(canvasObject != null)
      {
         objects.add(canvasObject);
      }
      SnapDelta delta = getParent().getModel().snapDelta(snaps, objects, true);
      (((XInternalCanvasObjectUI)(getParent())).getCanvasUI()).setAlignmentMarkers(delta.getAlignmentMarkers());
      return delta.add(e.getPoint());
   }

   @Override
   public void mousePressed(MouseEvent e)
   {
      parent.getCanvasComponent().getComponent().requestFocus();
      // The transaction opens before the object is created and placed, so those changes sit inside
      // it and are rolled back together on abort.
      begin(getOperationName());
      canvasObject = createObject();
      startLocation = getSnappedPoint(e, true);
      // The snapped point is in component coordinates, so it is mapped to model coordinates before
      // it becomes the object's location.
      canvasObject.setLocation(parent.getModel().getFromCanvasTransform().transform(startLocation));
   }

   /**
    * Mouse is being dragged.
    *
    * @param e The MouseEvent.
    */
   @Override
   public void mouseDragged(MouseEvent e)
   {
      // Moves within 3 pixels of the start are ignored, so a click with slight jitter still ends
      // in drop rather than a resize to a tiny size.
      if(e.getPoint().distance(startLocation) < 3)
      {
         return;
      }
      moveTo(getSnappedPoint(e, false));
      // Only the first real drag of a resizable object adds it to the model and selects it; later
      // drags just resize through moveTo.
      if(!isDragging && isResizable())
      {
         parent.getModel().addCanvasObject(canvasObject);
         parent.getCanvasUI().select(canvasObject, false, false);
      }
      // Set even for non-resizable objects, but mouseReleased also checks isResizable, so those
      // still end in drop.
      isDragging = true;
   }

   /**
    * Mouse has been released. The object is either resized to the final point
    * or dropped, depending upon if this was dragged or not.
    *
    * @param e The MouseEvent.
    */
   @Override
   public void mouseReleased(MouseEvent e) 
   {
      if(canvasObject != null)
      {
         if(isDragging && isResizable())
         {
            moveTo(getSnappedPoint(e, false));
         }
         else
         {
            drop(e);
         }
         // Commit comes after the final placement, so the last resize or drop is part of the
         // transaction.
         commit();
         parent.getCanvasUI().clearAlignments();
         getCanvasComponent().doneWithTool(this);
      }
   }
   
 
   /**
    * Adds the object and sets its location to the origin and then back. The final setLocation
    * therefore changes the value instead of repeating the current one. It then posts a Change
    * whose undo restores the earlier selection and whose redo selects the new object.
    */
   protected void drop(MouseEvent e)
   {
      // add the object to the canvas
      parent.getModel().addCanvasObject(canvasObject);
      // reapply the location, passing through the origin first
      SubxPoint location = canvasObject.getLocation();
      canvasObject.setLocation(new SubxPoint(0, 0));
      canvasObject.setLocation(location);
      // Read before the Change is built, so undo returns to the selection as it was before this
      // drop.
      final XInternalCanvasSelection canvasSelection = parent.getCanvasUI().getCanvasSelection();
      new Change()
      {
         
         @Override
         public void undo()
         {
            parent.getCanvasUI().setCanvasSelection(canvasSelection);
         }
         
         @Override
         public void redo()
         {
            parent.getCanvasUI().select(canvasObject, false, false);
            
         }
      }.post();
   }
   
   /**
    * Places the location at the midpoint of the dragged span and sizes the bounds to the span's
    * extent in the object's own coordinates. Example with identity transforms: start (100,100) and
    * p (60,140) give delta (-40,40) and half (-20,20), so the location is (80,120) and the size is
    * 40x40. deltaTransform maps only the vector, and abs makes drags up or left give positive
    * sizes.
    */
   protected void moveTo(SubxPoint p)
   {
      SubxPoint delta = p.subtract(startLocation);
      SubxPoint halfDelta = delta.clone();
      halfDelta.scale(0.5);
      SubxPoint location = parent.getModel().getFromCanvasTransform().transform(startLocation.add(halfDelta));
      canvasObject.getFromCanvasTransform().deltaTransform(delta, delta);
      SubxRectangle newBounds = canvasObject.getObjectBounds().clone();
      newBounds.width = Math.abs(delta.x);
      newBounds.height = Math.abs(delta.y);
      // Objects that refuse new bounds still move to the midpoint but keep their size.
      if(canvasObject.canSetObjectBounds())
      {
         canvasObject.setObjectBounds(newBounds);
      }
      canvasObject.setLocation(location);
   }

   /**
    * Implemented to provide feedback when the mouse moves over us.
    */
   @Override
   public Cursor getCursor(SubxPoint canvasPoint)
   {
      return DragSource.DefaultCopyDrop;
   }
}
