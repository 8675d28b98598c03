/*
 * Places a prepared button model on the canvas at the point where the mouse is released, inside
 * one transaction named "Create Button". Before the model is added, an action that is not yet in
 * any library of the document gets the first free default name and is added to the document. The
 * tool then hands control back to the canvas component, so it acts once.
 */
package com.sytalin.scripting.buttons.ui.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.scripting.buttons.core.iapi.CanvasButtonModel;
import com.sytalin.scripting.core.api.QScriptManager;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.iapi.tools.AbstractTransactionalTool;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.iapi.util.StringUtilities;

import java.awt.Cursor;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;

public class ComponentTool extends AbstractTransactionalTool {
  private CanvasButtonModel   model;
  private QModelDocument      modelDocument;

  public ComponentTool(XCanvasParentUI parent, CanvasButtonModel model_, QModelDocument doc_) {
    super(parent);
    model = model_;
    modelDocument = doc_;
  }

  @Override
  protected boolean abortOnEarlyTermination() {
    return true;
  }

  @Override
  public Cursor getCursor(SubxPoint canvasPoint_) {
    return DragSource.DefaultCopyDrop;
  }

  /**
   * Presses are ignored; all the work happens on release.
   */
  @Override
  public void mousePressed(MouseEvent e) {
    // nothing
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    begin("Create Button"); //$NON-NLS-1$

    {
      // TODO centralize this and the logic in ActionScriptDropTarget
      QScriptedAction action = model.getAction();
      QScriptManager mgr = QScriptManager.cFactory.get(modelDocument);
      if (mgr.getLibraryForScript(action) == null) {
        // give it a unique name
        action.setName(StringUtilities.firstLegalName(QScriptedAction.cDefaultNameRoot, mgr));

        // then add it to the document's library
        QInternalScriptManager.Utilities.addScript(action, modelDocument);
      }
    }
    // The release point becomes the button's location.
    model.setLocation(SubxPoint.convert(e.getPoint()));
    parent.getCanvasUI().addObject(model);

    commit();
    getCanvasComponent().doneWithTool(this);
  }

}
