/*
 * Exposes the browser's tree, its selection, the owning document and frame, and lookup of the UI
 * for a document node; node UIs reach their tree and neighbours through it.
 */
package com.sytalin.ui.iapi.browser;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.browser.QBrowserTreeNodeUI;
import com.sytalin.ui.api.browser.QModelBrowserUISelection;

import java.awt.Component;

import javax.swing.JTree;

public interface QHasModelBrowserTree {
	/**
	 * Gets the model browser tree selection.
	 * @return The selection.
	 */
	public QModelBrowserUISelection getBrowserSelection();

	public QModelDocument getModelDocument();

	public QModelDocumentFrame getModelFrame();

	public Component getComponent();

	public void setBrowserSelection(QModelBrowserUISelection selection);

	public void setSelectedDocumentNode(QModelDocumentNode node);

	public JTree getBrowserTree();

	/**
	 * May return null; AbstractBrowserTreeNodeUI passes false and checks for null when walking to
	 * a parent.
	 */
	public QBrowserTreeNodeUI findUIForDocumentNode(QModelDocumentNode node, boolean do_expand);
	
}
