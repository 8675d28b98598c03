/*
 * Limits interaction to one selected object: while that object and its model exist, every pointer
 * event targets it. The tool reports the object's transformed bounds as its focus area and merges
 * the object's interfaces into its own. Pushing and popping tell the object's action-context child
 * that it gains or loses current status. While active, the tool listens to the model's lifecycle
 * and pops itself when the model deactivates. A press outside the object while no drag is in
 * progress pops the tool and passes the press to whichever tool is then current.
 */
package com.dornelix.canvas.ui.iapi.tools;

import com.dornelix.canvas.ui.iapi.IScopingTool;
import com.dornelix.canvas.ui.iapi.XInternalCanvasObjectUI;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Set;

public class ObjectInteractionTool extends InteractionTool implements IScopingTool
{
   /**
    * May be null; getTarget then yields null and the focus area falls back to the component's
    * visible bounds.
    */
   XInternalCanvasObjectUI selected;
   
   /**
    * Registered in activate and removed in deactivate; the null check skips doneWithTool when the
    * parent has no canvas component.
    */
   private ILifecycleObject.Listener lifeListener = new ILifecycleObject.ListenerAdapter()
   {
      @Override
      public void objectDidDeactivate(ILifecycleObject sender)
      {
         if(parent.getCanvasComponent() != null)
         {
            parent.getCanvasComponent().doneWithTool(ObjectInteractionTool.this);
         }
      }
   };
   
   /**
    * The parent comes from the selected object, so the constructor needs a non-null object,
    * although setSelected can later store null.
    */
   public ObjectInteractionTool(XInternalCanvasObjectUI selected)
   {
      super(selected.getParent());
      this.selected = selected;
   }
   
   /**
    * Called by the canvas component before a tool is popped. Tells the Action
    * context that the selected object loses its current status.
    */
   @Override
   public void popped()
   {
      if(selected != null)
      {
         IActionContextChild child = selected.getInterface(IActionContextChild.class);
         IActionContextParent actionContextParent = AdaptableUtilities.getInterface(parent.getCanvasUI().getUIContext(), IActionContextParent.class);
         if(child != null)
         {
            child.willLoseCurrent(actionContextParent);
         }
      }
      // The child loses current status before the inherited pop runs; pushed works the other way
      // round and notifies only after super.pushed.
      super.popped();
   }
   
   /**
    * Called by a canvas component when this tool is pushed.
    */
   @Override
   public void pushed()
   {
      super.pushed();
      if(selected != null)
      {
         IActionContextChild child = selected.getInterface(IActionContextChild.class);
         IActionContextParent actionContextParent = AdaptableUtilities.getInterface(parent.getCanvasUI().getUIContext(), IActionContextParent.class);
         if(child != null)
         {
            child.didGainCurrent(actionContextParent);
         }
      }
   }
   
   @Override
   public void activate()
   {
      super.activate();
      if(selected != null && selected.getModel() != null)
      {
         selected.getModel().addListener(lifeListener);
      }
   }

   @Override
   public void deactivate()
   {
      if(selected != null && selected.getModel() != null)
      {
         selected.getModel().removeListener(lifeListener);
      }
      super.deactivate();
   }

   @Override
   public void mousePressed(MouseEvent e)
   {
      // dragTarget is set by a press and cleared on release, so presses during an unfinished
      // gesture stay with this tool. An outside press pops the tool and re-delivers the same
      // event, so the new current tool still gets it.
      if(dragTarget == null && !containsMouseEvent(e))
      {
         getCanvasComponent().doneWithTool(this);
         getCanvasComponent().getCurrentTool().mousePressed(e);
      }
      else
      {
         super.mousePressed(e);
      }
   }
   
   protected boolean containsMouseEvent(MouseEvent e)
   {
      SubxPoint p = SubxPoint.convert(e.getPoint());
      // The raw event point is tested against getCanvasBounds, so both are taken to be in the same
      // canvas component coordinates.
      return selected.getCanvasBounds().contains(p);
   }
   
   protected boolean canSelect(XInternalCanvasObjectUI objUI)
   {
      // Null counts as selectable; only a non-null object whose model the canvas refuses is
      // rejected.
      if(objUI != null && !getCanvasComponent().getCanvas().canInteract(objUI.getModel()))
      {
         return false;
      }
      return true;
   }
   
   public XInternalCanvasObjectUI getCurrentObject()
   {
      return selected;
   }
   
   protected void redispatch(MouseEvent e)
   {
      // If the event was consumed by someone else, don't pass it on.
      if(e.isConsumed())
      {
         return;
      }
      // Unlike the inherited redispatch, this uses the parent's transform and lets the parent
      // deliver the event to selected.
      SubxPoint point = parent.getModel().getFromCanvasTransform().transform(SubxPoint.convert(e.getPoint()));
      SubxMouseEvent event = UIUtilities.convertMouseEvent(UIUtilities.createSubxMouseEvent(e), null, point);
      parent.dispatchMouseEvent(selected, event);
   }
   
   /**
    * Return the shapes of the area this tool focuses on: the transformed bounds of
    * the selected object, or the visible bounds of the canvas component if there is none.
    * 
    * @return The List of focused Shape objects
    */
   @Override
   public List<Shape> getFocusedAreaBounds()
   {
      if(selected != null && selected.getModel() != null)
      {
         // Object bounds are in the model's own coordinates, so they are mapped by its to-canvas
         // transform to give the outline on the canvas.
         return CollectionUtilities.singletonList((Shape)selected.getModel().getToCanvasTransform().createTransformedShape(selected.getModel().getObjectBounds()));
      }
      return CollectionUtilities.singletonList((Shape)parent.getCanvasComponent().getVisibleBounds());
   }
   
   protected void setSelected(XInternalCanvasObjectUI selected)
   {
      this.selected = selected;
      // getInterface and getAllInterfaces depend on selected, so the action context is told
      // whenever selected changes.
      actionContextChanged();
   }
   
   @Override
   protected XInternalCanvasObjectUI getTarget(SubxPoint localPoint)
   {
      // The point is ignored: every event goes to selected while its model exists.
      if (selected != null && selected.getModel() != null)
      {
         return selected;
      }
      return null;
   }
   
   @Override
   public Set<Class<?>> getAllInterfaces()
   {
      Set<Class<?>> set = CollectionUtilities.createHashSet();
      set.addAll(super.getAllInterfaces());
      if(selected != null)
      {
         set.addAll(selected.getAllInterfaces());
      }
      return set;
   }

   @Override
   public <T> T getInterface(Class<T> clazz)
   {
      // The tool's own interfaces take precedence; selected is asked only when the tool itself has
      // no match.
      T value = super.getInterface(clazz);
      if(value == null && selected != null)
      {
         value = selected.getInterface(clazz);
      }
      return value;
   }
   
   @Override
   public boolean isWired()
   {
      // The tool counts as wired only while the inherited check passes and the selected object
      // still has a model.
      if(super.isWired() && selected != null && selected.getModel() != null)
      {
         return true;
      }
      return false;
   }
}
