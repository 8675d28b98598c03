/*
 * Decides whether the current session may perform a permission check on a sender by turning the
 * check into a grant and asserting that grant against the current session. A branch is chosen by
 * sender type: canvases, sliced category axes, presentation views and projections each map certain
 * permissions to a grant built from the model and the related view or object. Any sender or
 * permission that matches no branch leaves the grant unset, so the call returns without throwing.
 * The sliced-axis branch can assert two grants in sequence when a context is given.
 */
package com.sytalin.presentation.core.internal;

import com.sytalin.canvas.core.api.QCanvas;
import com.sytalin.canvas.core.api.QMatrixCanvasObject;
import com.sytalin.canvas.core.iapi.QInternalCanvas;
import com.sytalin.core.api.SytalinCoreGrants;
import com.sytalin.core.api.grid.IProjectionOwner;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.grid.QProjection;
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
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.iapi.role.CurrentSession;

import java.util.Objects;

public class PresentationPermissionManager implements IPermissionManager {

    @Override
    public <T, C> void assertPermission (XPermission<T, C> permission, T sender, C context) throws PermissionException {
        // Stays null when no branch applies, which lets the permission pass unchecked.
        XGrant<?, ?> grant = null;
        if (sender instanceof QCanvas) {
            // Other permissions on a canvas produce no grant and pass.
            if (permission == QInternalCanvas.cCanInteract) {
                QInternalCanvas canvas = (QInternalCanvas) QInternalCanvas.cCanInteract.castSender(sender);
                // The context is cast without a type check, so a context of another type raises a
                // ClassCastException here.
                IInteractionCanvasObject obj = (IInteractionCanvasObject)context;
                QModel model = null;
                // Without an environment or model document the grant is still created, with a null
                // model.
                if (canvas.getCanvasEnvironment() != null && canvas.getCanvasEnvironment().getModelDocument() != null) {
                    model = canvas.getCanvasEnvironment().getModelDocument().getModel();
                }
                grant = PresentationGrants.cPresentationInteraction.create(model, obj);
            }
        } else if (sender instanceof QSlicedCategoryAxis
                && (permission == QHasCategories.cCanRemoveCategoryFromAxis || permission == QHasCategories.cCanPutCategoryOnAxis)) {
            QCategorySlicer slicer = ((QSlicedCategoryAxis) sender).getCategorySlicer();
            // Only slicers spanning multiple matrices are checked; axes with other slicers pass.
            if (slicer instanceof QMultipleMatrixCategorySlicer) {
                QInternalModelDocumentApplication app = QInternalModelDocumentApplication.cFactory.getInstance();
                QInternalModelDocument doc = app.getDocumentForModel(slicer.getMatrix().getModel());
                if (doc != null) {
                    for (QDocumentView view : doc.getViews(true)) {
                        // Finds the presentation view whose canvas uses this exact slicer
                        // instance.
                        if (view instanceof QInternalPresentationView && ((QInternalPresentationView) view).getSytalinCanvas().getSlicer() == slicer) {
                            grant = PresentationGrants.cPresentationInteraction.create(doc.getModel(), (QPresentationView) view);
                            // With a non-null context both the interaction grant and the
                            // move-tiles grant are required: the first is asserted here and the
                            // second at the end of the method. With a null context only the
                            // interaction grant is checked.
                            if (context != null) { // also test for move grant again
                                CurrentSession.assertGrant(grant); // throws if no grant
                                grant = SytalinCoreGrants.cMoveTiles.create(doc.getModel(), (QInternalPresentationView) view);
                            }
                            // Only the first matching view is used.
                            break;
                        }
                    }
                }
            }
        } else if (sender instanceof QPresentationView) {
            if (permission == IFormatable.cCanFormat) {
                QPresentationView view = (QPresentationView) sender;
                // A view without a model document yields no grant and the format check passes.
                if (view.getModelDocument() != null) {
                    grant = SytalinCoreGrants.cFormat.create(view.getModelDocument().getModel(), view);
                }
            }
        } else if (sender instanceof QProjection) {
            QProjection proj = (QProjection) sender;
            IProjectionOwner owner = proj.getOwner();
            if (owner instanceof QPresentationView) {
                QCanvas canvas = ((QPresentationView) owner).getSytalinCanvas();
                // Looks for the matrix object on the owning view's canvas that displays this
                // projection.
                for (QMatrixCanvasObject obj : canvas.getMatrixViewObjects()) {
                    if (obj.getProjection() == proj) {
                        // renaming asserts no interaction grant
                        if (Objects.equals(permission, IHasName.cCanSetName)) break;
                        // The model comes from the projection's own matrix, not from the view's
                        // document.
                        grant = PresentationGrants.cPresentationInteraction.create(((QProjection) sender).getMatrix().getModel(), obj);
                        break;
                    }
                }
                
            }
        }
        // The single assertion point for every branch; a missing grant makes CurrentSession throw.
        if (grant != null) {
            CurrentSession.assertGrant(grant); // throws if no grant
        }
    }

}
