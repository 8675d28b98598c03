/*
 * A range of category nodes, from one node and index to another.
 */
package com.sytalin.engine.api;

public interface QCategoryRange {
	public boolean contains(final int anIndex);

	public boolean isValid();

	public int getToIndex();

	public int getFromIndex();

	public QNode getTo();

	public QNode getFrom();
}
