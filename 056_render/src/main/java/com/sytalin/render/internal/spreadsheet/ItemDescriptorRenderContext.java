/*
 * Carries what a renderer needs for one item descriptor cell: the axis node and the descriptor
 * name, both set directly through public fields.
 */
package com.sytalin.render.internal.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.render.api.grid.QItemDescriptorContext;
import com.dornelix.general.core.api.property.XAnonymousProperty;

public class ItemDescriptorRenderContext extends AbstractCellContext implements QItemDescriptorContext {
	
	public QAxisNode<? extends QItem> axisNode;
	
	public String descriptor;
	
	/**
	 * Has no properties and no value constraint; both methods always return null.
	 */
	@Override
	public <T> T getProperty(XAnonymousProperty<T> key) {
		return null;
	}

	public QAxisNode<? extends QItem> getAxisNode() {
		return axisNode;
	}

	/**
	 * Casts the axis node's node to the internal type, and returns null when no axis node is set.
	 */
	public QInternalNode getTargetNode() {
		return axisNode != null? (QInternalNode) axisNode.getNode() : null;
	}

	public String getDescriptor() {
		return descriptor;
	}

	@Override
	public QInputCellConstraint getValueConstraint() {
		return null;
	}

}
