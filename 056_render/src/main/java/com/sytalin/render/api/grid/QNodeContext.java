package com.sytalin.render.api.grid;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.constraint.QInputCellConstraint;

/**
 * The specific UI Context for nodes.
 */
public interface QNodeContext extends QCellContext
{
	/**
	 * The axis position of the context.
	 */
	QAxisNode<? extends QNode> getAxisNode();

	/**
	 * @returns the row or column node of this context, or null
	 */
	QNode getTargetNode();

	/**
	 * Returns the value constraint for the underlying item.
	 */
	QInputCellConstraint getValueConstraint();
}
