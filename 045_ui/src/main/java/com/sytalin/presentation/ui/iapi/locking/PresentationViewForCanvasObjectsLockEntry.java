/*
 * Keeps a lock entry for a presentation view with one child LockEntry per interaction canvas
 * object on the view's canvas. setup creates children for the objects already present, using the
 * entry's context as the model. The canvas listener then adds or removes children as objects come
 * and go. addListeners and removeListeners attach and detach that listener alongside the
 * superclass listeners.
 */
package com.sytalin.presentation.ui.iapi.locking;

import com.sytalin.canvas.core.iapi.QCanvasEnvironment;
import com.sytalin.engine.api.QModel;
import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.ui.iapi.locking.AbstractViewLockEntry;
import com.sytalin.ui.iapi.locking.LockEntry;
import com.dornelix.canvas.core.api.IInteractionCanvasObject;
import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.general.core.api.role.IParentGrantFactory;

public class PresentationViewForCanvasObjectsLockEntry extends AbstractViewLockEntry<QPresentationView> {
  
  /**
   * An added item may contain several interaction objects, so findCanvasObjects is applied to it
   * and each match gets its own child.
   */
  protected XInternalCanvas.Listener listener = new XInternalCanvas.ListenerAdapter() {
    public void canvasObjectDidAdd(XCanvas iSender, XCanvasObject iItem) {
      for (IInteractionCanvasObject lObject : iItem.findCanvasObjects(IInteractionCanvasObject.class)) 
      {
        QModel lModel = null;
        XInternalCanvas lCanvas = (XInternalCanvas)iSender;
        // If the environment is not a QCanvasEnvironment or has no document, the new child gets a
        // null model.
        if (lCanvas.getCanvasEnvironment() instanceof QCanvasEnvironment)
        {
          QCanvasEnvironment lEnvironment = (QCanvasEnvironment)lCanvas.getCanvasEnvironment();
          if (lEnvironment.getModelDocument() != null)
            lModel = lEnvironment.getModelDocument().getModel();
        }
        
        LockEntry<?> lEntry = new LockEntry(lModel, lObject, PresentationViewForCanvasObjectsLockEntry.this.factory);
        PresentationViewForCanvasObjectsLockEntry.this.addChild(lEntry);
        // Children created here are activated at once, unlike those built in setup.
        lEntry.activate();
      }
      // structureChanged is signalled once per added item, even when the item held no interaction
      // objects.
      PresentationViewForCanvasObjectsLockEntry.this.structureChanged();
    }

    // Removal matches children by their target object and does not signal structureChanged.
    public void canvasObjectDidRemove(XCanvas iSender, XCanvasObject iItem) {
      for (IInteractionCanvasObject lObject : iItem.findCanvasObjects(IInteractionCanvasObject.class)) {
        PresentationViewForCanvasObjectsLockEntry.this.removeChildWithTarget(lObject);
      }
    }
  };
  
  public PresentationViewForCanvasObjectsLockEntry(QPresentationView iView, IParentGrantFactory<QModel> iFactory) {
    super(iView, iView, iFactory);
  }

  @Override
  public void addListeners() {
    getXCanvas().addListener(listener);
    super.addListeners();
  }

  @Override
  public void setup() {
    super.setup();
    for (IInteractionCanvasObject lObject : getXCanvas().findCanvasObjects(IInteractionCanvasObject.class))
      addChild(new LockEntry(context, lObject, factory));
  }

  @Override
  public void removeListeners() {
    getXCanvas().removeListener(listener);
    super.removeListeners();
  }

  private XCanvas getXCanvas() {
    // The canvas is reached through the target on every call, so the target's canvas must exist
    // whenever listeners are added or removed.
    return getTarget().getSytalinCanvas().getXCanvas();
  }
}
