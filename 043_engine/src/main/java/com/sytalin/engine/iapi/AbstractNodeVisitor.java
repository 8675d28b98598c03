/*
 * Implements every visitor callback as an empty no-op, so subclasses override only the callbacks
 * they need.
 */
package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QNode;

/**
 * Default implementation of {@link INodeVisitor}.
 * 
 */
public class AbstractNodeVisitor implements INodeVisitor {

	@Override
	public void beforeChildren(QNode node) {}

	@Override
	public void afterChildren(QNode node) {}

	@Override
	public void betweenChildren(QNode node) {}

}
