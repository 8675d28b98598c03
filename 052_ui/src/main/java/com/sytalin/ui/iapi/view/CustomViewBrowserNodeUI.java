/*
 * Node UI for view nodes whose view factory id has an icon in a shared registry. isComponentFor
 * accepts a node only when such an icon exists, and getBaseIcon returns that icon.
 */
package com.sytalin.ui.iapi.view;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.api.view.QDocumentView;

import javax.swing.Icon;

public class CustomViewBrowserNodeUI extends BrowserViewNodeUI {
    
    /**
     * One static registry is shared by all instances.
     */
    private static ViewBrowserUIExtensionRegistry cRegistry = new ViewBrowserUIExtensionRegistry() ;
    
    public boolean isComponentFor(QModelDocumentNode node) {
        if (node instanceof QViewNode){
            QDocumentView viewNode = ((QViewNode)node).getViewModel();
            // The factory id is the key into the icon registry. No registered icon means this UI
            // does not claim the node.
            String token = QDocumentView.cRegistry.getFactoryId(viewNode);
            if (cRegistry.find(token) != null){
                return true;
            }
            else {
                return false;
            }
        }
        return false;
    }
    
    public Icon getBaseIcon(){
        // The cast assumes the node is a QViewNode, which isComponentFor checks before this UI is
        // used.
        QDocumentView viewNode = ((QViewNode)node).getViewModel();
        String token = QDocumentView.cRegistry.getFactoryId(viewNode);
        return cRegistry.find(token);
    }
}
