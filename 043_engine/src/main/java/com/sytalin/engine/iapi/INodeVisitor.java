package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QNode;

/**
 * Traversal callbacks: beforeChildren, betweenChildren between each pair of children, then
 * afterChildren.
 */
public interface INodeVisitor {

    /**
     * Used when starting to traverse a node.
     * @param node node to be traversed
     */
    public void beforeChildren(QNode node);

    /**
     * Used after traversing the children of a node.
     */
    public void afterChildren(QNode node);

    /**
     * Used between traversing children of a node.
     */
    public void betweenChildren(QNode node);
}
