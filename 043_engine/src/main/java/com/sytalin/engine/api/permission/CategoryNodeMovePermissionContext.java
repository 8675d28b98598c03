/*
 * Describes moving count nodes from fromIndex of one parent to another for a permission check,
 * keeping the source parent as the inherited node and the target parent as the inherited context.
 */
package com.sytalin.engine.api.permission;

import com.sytalin.engine.api.QParentNode;

@SuppressWarnings("javadoc")
public class CategoryNodeMovePermissionContext extends CategoryNodePermissionContext<QParentNode> {
	private final int fromIndex;
	private final int count;

	public CategoryNodeMovePermissionContext(QParentNode fromParent, int fromIndex, QParentNode toParent, int count) {
		super(fromParent, toParent);
		this.fromIndex = fromIndex;
		this.count = count;
	}

	public QParentNode getFromParent() {
		// Cast back because the inherited node field is typed as QNode.
		return (QParentNode) getCategoryNode();
	}

	public int getFromIndex() {
		return fromIndex;
	}

	public QParentNode getToParent() {
		return getContext();
	}

	public int getCount() {
		return count;
	}
}
