package com.sytalin.engine.api;

import java.util.List;

/**
 * A node of the matrix hierarchy that may have child nodes.
  */

public interface QParentNode extends QNode {

	/**
	 * Returns the child at the specified index in this parent node's
	 * list of children.
	 *
	 * @param index	index of child to return
	 * @return		QNode at the specified index
	 */
	public QNode getChildAt (int index);

	/**
	 * Returns the number of children of this parent node.
	 * @return	the number of children
	 */
	public int getChildCount ();

	/**
	 *	Returns whether an item can be added to this parent node.
	 */

	public boolean canAddChildItem();

	/**
	 *	Creates (and returns) a new child item in this parent node.
	 */

	public QItem createChildItem();

	/**
	 * Each change method below has a can... check that takes the same arguments. Call the check
	 * first to learn whether the change is allowed.
	 */
	public boolean canCreateChildItems(int itemIndex, int itemCount);

	/**
	 * Creates itemCount items at itemIndex and returns the new items.
	 */
	public List<? extends QItem> createChildItems(int itemIndex, int itemCount);

	public boolean canAddChildNodes(int itemIndex, List<? extends QNode> nodes);

	public void addChildNodes(int index, List<? extends QNode> nodes);

	public boolean canRemoveChildNode(QNode node);

	public void removeChildNode(QNode node);

	public boolean canRemoveChildNodes(int index1, int index2);

	public void removeChildNodes(int index1, int index2);

	public boolean canRemoveChildNodes(QNode firstNode, QNode lastNode);

	public void removeChildNodes(QNode firstNode, QNode lastNode);

	public boolean canGroupChildNodes(int index1, int index2);

	/**
	 * Wraps index2 children, starting at index index1, in a new group and returns that group: the
	 * arguments are an offset and a count, as CategoryParent takes them.
	 */
	public QGroup groupChildNodes(int index1, int index2);

	public boolean canUngroupChildNodes(QGroup group);

	public void ungroupChildNodes(QGroup group);

	public boolean canMoveNode(QNode node);

	public void moveNode(QNode node, int index);

	/**
	 * This check takes no toParentIndex, although moveNodes does.
	 */
	public boolean canMoveNodes(QParentNode parentNode, int fromIndex, int toIndex);

	public void moveNodes(QParentNode parentNode, int fromIndex, int toIndex, int toParentIndex);

	public QNode getFirstChild();

	public QNode getLastChild();

}
