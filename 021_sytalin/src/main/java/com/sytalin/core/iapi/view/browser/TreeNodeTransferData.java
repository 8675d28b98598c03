/*
 * Records the source node and the document it belonged to at construction time; later moves of the
 * node do not update the stored document.
 */
package com.sytalin.core.iapi.view.browser;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.browser.QModelDocumentNode;

public class TreeNodeTransferData {
	private QModelDocument sourceDocument;
	private QModelDocumentNode sourceNode;
	
	public TreeNodeTransferData(QModelDocumentNode node) {
		sourceNode = node;
		sourceDocument = sourceNode.getModelDocument();
	}
	
	public QModelDocument getSourceDocument() {
		return sourceDocument;
	}
	
	public QModelDocumentNode getSourceNode() {
		return sourceNode;
	}
}
