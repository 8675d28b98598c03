/*
 * Cell context for an axis node: properties, the target node and the value constraint are all read
 * through the public axisNode field. When no axis node is set, the property and target-node
 * lookups return null.
 */
package com.sytalin.render.internal.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.render.api.grid.QNodeContext;
import com.dornelix.general.core.api.property.XAnonymousProperty;

/**
 * An implementation of {@link QNodeContext} for an axis node.
 */
public class NodeRenderContext extends AbstractCellContext implements QNodeContext {

    public QAxisNode<? extends QNode> axisNode;

    @Override
    public <T> T getProperty(XAnonymousProperty<T> property) {
        if (axisNode != null) {
            QNode node = axisNode.getNode();
            return node.get(property);
        }
        return null;
    }

    @Override
    public QAxisNode<? extends QNode> getAxisNode() {
        return axisNode;
    }

    @Override
    public QInternalNode getTargetNode() {
        if (axisNode != null) {
            return (QInternalNode) axisNode.getNode();
        }
        return null;
    }

    @Override
    public QInputCellConstraint getValueConstraint() {
        if (QInputCellConstraint.cIncludeItemConstraint) {
            // The constraint is read from the target node's category only when the global include
            // flag is on. That path uses the target node directly, so an axis node must be set
            // before this call.
            return getTargetNode().getCategory().get(QInputCellConstraint.categoryItemConstraint);
        } else {
            return null;
        }
    }
}
