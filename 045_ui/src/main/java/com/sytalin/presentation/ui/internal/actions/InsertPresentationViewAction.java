/*
 * Adds a new presentation view to the model document of the frame taken from the action context.
 * With a model browser, the browser's lead selection decides where the view goes, and the new
 * view's node is then selected. Without a browser, the view goes after the frame's current view.
 * The action is enabled only when the frame's document allows adding views.
 */
package com.sytalin.presentation.ui.internal.actions;

import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.browser.QModelBrowser;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class InsertPresentationViewAction extends AbstractContextAction {
	protected QModelDocumentFrame getTarget(IActionContext inActionContext) {
		return inActionContext.getInterface(QModelDocumentFrame.class);
	}
	
	public void performAction(IActionContext inActionContext, XActionEvent inActionEvent) {
        QModelDocumentFrame frame = getTarget(inActionContext);
        if (frame != null) {
            // Created before placement is decided; whichever branch runs adds this same instance.
            QPresentationView newView = (QPresentationView) QPresentationView.cFactory.create();
            QDocumentView insertAfter = null;
            QModelBrowser browser = frame.getModelBrowser();
            if (browser != null) {
                QModelDocumentNode selection = browser.getBrowserSelection().getLeadSelectedNode();
                // A selected folder gets the view as its last child, because the index is the
                // folder's child count. For example, a folder with 3 children receives it at index
                // 3.
                if (selection instanceof QFolderNode) {
                    frame.getModelDocument().addDocumentView(newView, selection, selection.getChildCount(), null); 
				} 
                else if (selection instanceof QViewNode) {
                    // A selected view node places the new view relative to that node's view model.
                    frame.getModelDocument().addDocumentView(((QViewNode) selection).getViewModel(), newView); 
                } 
                else {
                    // Any other selection, including a null lead selection, falls back to the
                    // document's plain add.
                    frame.getModelDocument().addDocumentView(newView); 
				}
				
                // Looks up the browser node created for the new view and selects it.
                QModelDocumentNode browserNode = browser.getModelDocument().findDocumentViewNode(newView);
                browser.setSelectedDocumentNode(browserNode);
            } 
            else {
                if (frame.getCurrentView() != null) {
                    // insertAfter stays null when the frame has no current view, and that null is
                    // passed to addDocumentView.
                    insertAfter = frame.getCurrentView().getView().getDocumentView();
                }
    
                frame.getModelDocument().addDocumentView(insertAfter, newView);
            }
        }
    }

	@Override
	protected boolean isEnabled(IActionContext inActionContext) {
        QModelDocumentFrame frame = getTarget(inActionContext);
        if (frame != null && frame.getModelDocument() != null && frame.getModelDocument().canAddDocumentView()) { 
			return true; 
		}
		
        return false;
	}

	public boolean runSynchronously() {
		return true;
	}
}
