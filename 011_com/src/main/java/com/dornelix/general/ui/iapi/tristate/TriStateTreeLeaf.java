package com.dornelix.general.ui.iapi.tristate;

import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * A leaf of a tri-state tree: it has no children and keeps its own state, which subclasses
 * supply through getState and setState. A subclass tells its parent about a change through
 * parent.childChanged(this).
 */
public abstract class TriStateTreeLeaf implements TriStateTreeNode
{
	protected TriStateTreeParent parent;

	@Override
	public void setParent( final TriStateTreeParent parent )
	{
		this.parent = parent;
	}

	@Override
	public TreeNode getParent()
	{
		return parent;
	}

	@Override
	public String getToolTipText()
	{
		return null;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public TreeNode getChildAt( final int childIndex )
	{
		throw new IndexOutOfBoundsException( "A leaf has no children" );
	}

	@Override
	public int getChildCount()
	{
		return 0;
	}

	@Override
	public int getIndex( final TreeNode node )
	{
		return -1;
	}

	@Override
	public boolean getAllowsChildren()
	{
		return false;
	}

	@Override
	public boolean isLeaf()
	{
		return true;
	}

	@Override
	public Enumeration<? extends TreeNode> children()
	{
		return Collections.emptyEnumeration();
	}

	@Override
	public String toString()
	{
		return getLabel();
	}
}
