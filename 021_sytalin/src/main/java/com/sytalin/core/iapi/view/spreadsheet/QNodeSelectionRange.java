/*
 * Describes a selected run of nodes under one parent, with anchor and end, from and to, size,
 * depth, item count and a containment test.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;

public interface QNodeSelectionRange
{
	public QParentNode parent();

	public int size();

	public QNode anchor();

	public QNode end();

	public QNode from();

	public QNode to();

	public int depth();

	public int itemCount();

	public boolean containsOrContainsAncestorOf(QNode node);

	public QNode[] getNodes();

	public boolean isSelected();
}
