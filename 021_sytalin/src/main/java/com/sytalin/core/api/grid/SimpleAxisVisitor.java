package com.sytalin.core.api.grid;

import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;

/**
 * SimpleAxisVisitor
 *
 * A simple visitor of the nodes of an axis.
 */
public interface SimpleAxisVisitor {

    /**
     * This function is called for every leaf item encountered on the
     * visitation of the axis.
     * @param item the item for this leaf
     * @param context the context of this item at this stage of the visitation.
     */
    void visitLeaf(QItem item, QItemContext context);
    
    /**
     * This function is called before the children of the given parent are visited.
     * @param parent the parent node
     * @param context the context of this item at this stage of the visitation.
     */
    void visitBeforeChildren(QNode parent, QItemContext context);
    
    /**
     * This function is called after the children of the given parent are visited.
     * @param parent the parent node
     * @param context the context of this item at this stage of the visitation.
     */
    void visitAfterChildren(QNode parent, QItemContext context);
}
