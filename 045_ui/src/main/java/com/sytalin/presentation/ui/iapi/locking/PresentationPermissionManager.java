/*
 * Decides which grant the current session must hold before a permission is used on a canvas, a
 * sliced category axis or a presentation view. assertPermission branches on the sender's type and
 * the permission, builds a grant from the model of the owning document, and asserts it through
 * CurrentSession at the end. For axes, the owning presentation view is found by searching the
 * document's views for the one whose canvas uses the same slicer. With a context, the axis branch
 * asserts an interaction grant first and a move-tiles grant afterwards. Any other combination
 * builds no grant, so nothing is asserted.
 */
package com.sytalin.presentation.ui.iapi.locking;

import com.sytalin.canvas.core.api.QCanvas;
import com.sytalin.canvas.core.iapi.QInternalCanvas;
import com.sytalin.core.api.SytalinCoreGrants;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.grid.QSlicedCategoryAxis;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.core.iapi.view.spreadsheet.QMultipleMatrixCategorySlicer;
import com.sytalin.engine.api.QModel;
import com.sytalin.presentation.core.api.PresentationGrants;
import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.presentation.core.iapi.QInternalPresentationView;
import com.dornelix.canvas.core.api.IInteractionCanvasObject;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.permission.IPermissionManager;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.iapi.role.CurrentSession;

public class PresentationPermissionManager implements IPermissionManager {

  /**
   * iContext is the interaction canvas object for canvas checks; for axis changes only whether it
   * is null matters.
   */
  public <T, C> void assertPermission(XPermission<T, C> iPermission, T iThis, C iContext) throws PermissionException {
    XGrant<?, ?> lGrant = null;
      
    if (iThis instanceof QCanvas) {
      // Only the interaction permission is mapped for canvases; other canvas permissions leave
      // lGrant null and pass unchecked here.
      if (iPermission == QInternalCanvas.cCanInteract) {
        QInternalCanvas lCanvas = QInternalCanvas.cCanInteract.castSender(iThis);
        IInteractionCanvasObject lCanvasObject = (IInteractionCanvasObject) iContext;
        
        // The model stays null when the canvas has no environment or the environment has no
        // document, and the grant is then created with a null model.
        QModel lModel = null;
        if (lCanvas.getCanvasEnvironment() != null && lCanvas.getCanvasEnvironment().getModelDocument() != null)
          lModel = lCanvas.getCanvasEnvironment().getModelDocument().getModel();
        
        lGrant = PresentationGrants.cPresentationInteraction.create(lModel, lCanvasObject);
      }
    }
    else if (iThis instanceof QSlicedCategoryAxis && (iPermission == QHasCategories.cCanRemoveCategoryFromAxis ||
          iPermission == QHasCategories.cCanPutCategoryOnAxis)) {
        QCategorySlicer lSlicer = ((QSlicedCategoryAxis) iThis).getCategorySlicer();
        // Only multi-matrix slicers are resolved; any other slicer produces no grant.
        if (lSlicer instanceof QMultipleMatrixCategorySlicer) {
          QInternalModelDocumentApplication lDocumentFactory = QInternalModelDocumentApplication.cFactory.getInstance();
          // The document is looked up through the slicer's matrix model; when none is found, no
          // grant is built.
          QInternalModelDocument lDocument = (QInternalModelDocument) lDocumentFactory.getDocumentForModel(lSlicer.getMatrix().getModel());
          if (lDocument != null) {
            for (QDocumentView lView : lDocument.getViews(true)) {
              if (lView instanceof QInternalPresentationView) {
                // Slicers are compared by identity, so only the view whose canvas holds this exact
                // slicer instance matches.
                if (((QInternalPresentationView) lView).getSytalinCanvas().getSlicer() == lSlicer) {
                  lGrant = PresentationGrants.cPresentationInteraction.create(lDocument.getModel(), (QPresentationView) lView);
                  // with a context, interaction is required first and moving tiles is checked as well
                  if (iContext != null) {
                    CurrentSession.assertGrant(lGrant);
                    // The move-tiles grant replaces the interaction grant and is the one asserted
                    // at the end.
                    lGrant = SytalinCoreGrants.cMoveTiles.create(lDocument.getModel(), (QInternalPresentationView) lView);
                  }
                  // Only the first matching view is considered.
                  break;
                }
              }
            }
          }
        }
    }
    else if (iThis instanceof QPresentationView) {
      if (iPermission == IFormatable.cCanFormat) {
        QPresentationView lView = (QPresentationView) iThis;
        // A view without a model document gets no format grant.
        if (lView.getModelDocument() != null) {
          lGrant = SytalinCoreGrants.cFormat.create(lView.getModelDocument().getModel(), (QPresentationView) iThis);
        }
      }
    }
    
    // A null grant means no rule applied, so the permission passes without a session check.
    if (lGrant != null)
      CurrentSession.assertGrant(lGrant);
  }

}
