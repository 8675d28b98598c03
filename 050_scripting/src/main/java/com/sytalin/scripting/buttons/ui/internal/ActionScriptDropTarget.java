package com.sytalin.scripting.buttons.ui.internal;

import com.sytalin.canvas.core.iapi.QCanvasEnvironment;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.scripting.buttons.core.iapi.CanvasButtonModel;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.sytalin.scripting.ui.api.ScriptingConstants;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.iapi.AbstractCanvasComponentDropTargetHandler;
import com.dornelix.general.core.iapi.util.StringUtilities;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;

/**
 * Drop target handler which accepts scripts that are dropped onto the canvas
 */
public class ActionScriptDropTarget extends AbstractCanvasComponentDropTargetHandler {
  @Override
  public boolean supportsFlavor(DataFlavor flavor_) {
    // Identity comparison, so only the exact flavor instance from ScriptingConstants is accepted.
    // An equal but distinct DataFlavor instance is rejected.
    return flavor_ == getPreferredDataFlavor();
  }

  @Override
  public DataFlavor getPreferredDataFlavor() {
    return ScriptingConstants.cScriptFlavor;
  }

  @Override
  protected String getDropMessage() {
    return Messages.getString("ActionScriptDropTarget_DropMessage");
  }

  @Override
  protected XCanvasObject createCanvasObject(Point dropLocation_, Object transferData_) {
    CanvasButtonModel created = new CanvasButtonModel();
    QModelDocument modelDoc = ((QCanvasEnvironment) target.getCanvas().getCanvasEnvironment()).getModelDocument();
    QInternalScriptManager mgr = QInternalScriptManager.cFactory.get(modelDoc);

    // The cast holds because supportsFlavor admits only the script flavor.
    QScriptedAction action = (QScriptedAction) transferData_;
    // A script with no library in this document is cloned, given a free name and added, and the
    // new button is registered as its referent. A script already in this document's library is
    // attached as is, with no copy.
    if (mgr.getLibraryForScript(action) == null) {
      // If we aren't already part of a document, we must be a drag-copy
      // destination. Otherwise if we are in the same document we were dropped in,
      // then we are just being re-dropped, so we don't do anything

      // First, clone the script
      action = action.clone();
      // then give it a unique name
      action.setName(StringUtilities.nextLegalName(action.getName(), false, mgr));

      // then add it to the document's library
      QInternalScriptManager.Utilities.addScript(action, modelDoc);

      // And register the button we are about to put on the canvas
      mgr.registerScriptReferent(created);
    }

    // Set the action we were handed, which is the one
    // we or our child should be associated with.
    created.setAction(action);

    // The button is returned without a location or canvas; only the action is set here.
    return created;
  }
}
