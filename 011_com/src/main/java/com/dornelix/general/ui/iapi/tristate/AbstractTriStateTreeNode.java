/*
 * Base tree node whose check state is cached and, for a parent, derived from its children.
 * setState writes the node's own state and, for SELECTED or UNSELECTED, pushes that state down to
 * every child. stateChanged then clears the caches and posts repaints up the parent chain. The
 * tree model is found lazily from the nearest ancestor that has one.
 */
package com.dornelix.general.ui.iapi.tristate;

import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.util.Enumeration;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public abstract class AbstractTriStateTreeNode extends AbstractNotifier implements TreeNode 
{
	protected AbstractTriStateTreeNode parent;
	protected transient TriState state;
	protected DefaultTreeModel model;
	protected String label;
	/**
	 * True while this node pushes a state to its children, so their calls back into stateChanged
	 * here do nothing until the single call after the loop.
	 */
	protected transient boolean settingChildren = false;
	
	public abstract List<? extends AbstractTriStateTreeNode> getChildren();
	
	protected abstract void addChild(AbstractTriStateTreeNode child);
	
	public abstract void removeChild(AbstractTriStateTreeNode child);
	
	/**
	 * Calls getChildren on each step, so the enumeration follows the live child list.
	 */
	@Override public Enumeration<AbstractTriStateTreeNode> children() 
	{
		return new Enumeration<AbstractTriStateTreeNode>()
		{
			private int i = 0;
			@Override public boolean hasMoreElements()
			{
				if(i < getChildren().size())
					return true;
				return false;
			}
			@Override public AbstractTriStateTreeNode nextElement()
			{
				return getChildren().get(i++);
			}
		};
	}

	@Override public boolean getAllowsChildren() 
	{
		return false;
	}

	@Override public AbstractTriStateTreeNode getChildAt(int childIndex) 
	{
		return getChildren().get(childIndex);
	}

	@Override public int getChildCount() 
	{
		return getChildren().size();
	}

	@Override public int getIndex(TreeNode node) 
	{
		return getChildren().indexOf(node);
	}

	@Override public TreeNode getParent() 
	{
		return parent;
	}

	@Override public boolean isLeaf() 
	{
		return getChildren().isEmpty();
	}

	public abstract String getToolTipText();
	
	public void setState(TriState state)
	{
		setLocalState(state);
		
		// MIXED sets only the local state and leaves the children as they are.
		switch(state)
		{
		case MIXED:
			break;
		case SELECTED:
		case UNSELECTED:
			try
			{
				settingChildren = true;
				for(AbstractTriStateTreeNode child : getChildren())
					child.setState(state);
			}
			finally
			{
				settingChildren = false;
			}
			break;
		}
		
		stateChanged();
	}
	
	/**
	 * @return the local state for a leaf, otherwise the common state of the
	 * children, or MIXED when they differ.
	 */
	public TriState getState()
	{
		if(state == null)
		{
			if(isLeaf())
				state = getLocalState();
			else
			{
				// The node is not a leaf, so a first child exists. For example, children SELECTED
				// then UNSELECTED start as SELECTED and turn MIXED at the second child.
				state = getChildren().get(0).getState();
				for(AbstractTriStateTreeNode child : getChildren())
				{
					TriState childState = child.getState();
					if(childState != TriState.MIXED && childState == state)
						continue;

					state = TriState.MIXED;
					break;
				}
			}
		}
		
		return state;
	}
	
	public void setModel(DefaultTreeModel model)
	{
		this.model = model;
	}
	
	protected DefaultTreeModel getModel() 
	{
		if(model == null)
			model = parent != null ? parent.getModel() : null;
		
		return model;
	}
	
	protected void nodeChanged()
	{
		if(getModel() != null)
			SwingUtilities.invokeLater(new Runnable() { @Override public void run() { getModel().nodeChanged(AbstractTriStateTreeNode.this); } });
	}
	
	public void stateChanged()
	{
		if(!settingChildren)
		{
			// Clearing the cache before the parent recurses lets the parent's getState recompute
			// from fresh child states.
			flushStateCache();
			nodeChanged();
			if(parent != null)
				parent.stateChanged();
		}
	}

	protected void flushStateCache()
	{
		state = null;
	}

	protected abstract TriState getLocalState();

	protected abstract void setLocalState(TriState state);
	
	public void structureChanged()
	{
		if(getModel() != null)
			UIUtilities.invokeInEventDispatchThread(new Runnable() { @Override public void run() { getModel().nodeStructureChanged(AbstractTriStateTreeNode.this); } });		
	}
	
	public void setParent(final AbstractTriStateTreeNode parent)
	{
		new ValueChange<AbstractTriStateTreeNode>(this.parent, parent)
		{
			@Override protected void set(AbstractTriStateTreeNode value)
			{
				AbstractTriStateTreeNode.this.parent = value;
			}
		}
		.post();
	}
	
	public void setLabel(String label)
	{
		this.label = label;
		nodeChanged();
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public boolean isEnabled() { return true; }
}
