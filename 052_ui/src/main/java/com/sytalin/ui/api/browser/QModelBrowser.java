package com.sytalin.ui.api.browser;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.IToolPane;

import java.awt.Component;

import javax.swing.JTree;

/**
 * Tool pane showing the document's node tree. It gives access to the browser selection, the Swing
 * tree and the per-node UIs.
 */
public interface QModelBrowser extends IToolPane
{
    /**
     * Get current browser selection
     *
     * @return the current selection
     */
    public QModelBrowserUISelection getBrowserSelection();

    public QModelDocument getModelDocument();
    public QModelDocumentFrame getModelFrame();
    public Component getComponent();
    /**
     * Replaces the whole selection. Build the new one from the current selection through
     * createByClearing or createByModifyingSelection.
     */
    public void setBrowserSelection(QModelBrowserUISelection newSelectionHere);
	
	/**
	 * Sets the document node which should be highlighted as the current
	 * document.
	 * 
	 * @param node node to select.
	 */
	public void setSelectedDocumentNode(QModelDocumentNode node);
	
    public JTree getBrowserTree();

    /**
     * Returns the tree UI mapped to the given node, if any. 
     * If there isn't one and create is true, an appropriate UI mapping is created.
     * 
     * @param node The node to get the UI for.
     * @param create whether or not to try creating the mapping.
     * @return The UI item that matches this node if any. Otherwise null unless
     * 		creation was successful.
     */
    public QBrowserTreeNodeUI findUIForDocumentNode(QModelDocumentNode node, boolean create);
}
