package com.dornelix.general.ui.iapi.tristate;

import com.dornelix.general.core.iapi.collection.IteratorEnumeration;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * TriStateTreeParent is a parent node of a tri-state tree whose
 * state is derived from its children
 */
public abstract class TriStateTreeParent
    implements TriStateTreeNode
{
	// 
	// ----------------------------------------------------------------------
	//   Attributes
	// ----------------------------------------------------------------------
	//
	/**
	 * Parent of the current node
	 */
	TriStateTreeParent parent;
	
	/**
	 * Label for this tri-state parent
	 */
	String label;

	/**
	 * Children of the current node
	 */
	List<TriStateTreeNode> children;

	//
	// ----------------------------------------------------------------------
    // 	Constructors
	// ----------------------------------------------------------------------
	//
	/**
	 * Simple constructor passing the label and creating an empty list of
	 * children
	 */
	public TriStateTreeParent(String label)
	{
        this(label, new ArrayList<TriStateTreeNode>());
	}

	/**
	 * Simple constructor passing the label and the list of children
	 */
	public TriStateTreeParent(String label, List<? extends TriStateTreeNode> children)
	{
        this.label = label;
        this.setChildren(children);
	}
	
	/**
	 * This sets the children of this tree node.
	 * @param children List of child nodes
	 */
	public void setChildren(List<? extends TriStateTreeNode> children)
	{
        // The list is copied, so later changes to the caller's list do not affect this node.
        this.children = new ArrayList<TriStateTreeNode>(children);
        for (TriStateTreeNode node: children)
        {
        	// Now we can set the current node as the parent!
            node.setParent(this);
        }
	}

	/**
	 * This adds a new child to this parent tri-state tree node
	 * @param child TriStateTreeNode which has to be added as the child
	 * @exception NullPointerException If the child is null
	 */
	public void addChild(TriStateTreeNode child)
	{
		// Adding or removing a child calls neither childChanged nor notifyChanged.
		this.children.add(child);
		child.setParent(this);
	}

	/**
	 * This inserts a new child to the tree
	 * @param child TriStateTreeNode which has to be added as the child
	 * @param index Position to which the node has to be inserted
	 * @exception NullPointerException If the child is null
	 */
	public void addChild(TriStateTreeNode child, int index)
	{
		// The index must lie between 0 and getChildCount() inclusive, or IndexOutOfBoundsException
		// is thrown.
		this.children.add(index, child);
		child.setParent(this);
	}

	/**
	 * This removes the given tri-state tree node from the parent 
	 * @param child TriStateTreeNode which has to be removed from the current node
	 */
	public void removeChild(TriStateTreeNode child)
	{
		// remove compares with equals. The parent link is cleared only if the node was a child
		// here.
		if (this.children.remove(child))
		{
			// Also take care of the parent here!
			child.setParent(null);
		}
	}

	/**
	 * Method to get the label for this item.
	 * @return Label of this tri state parent tree node
	 */
	public String getLabel()
	{
	    return (this.label);
	}
	
	/**
	 * Method to get the current tri-state state of this tree node.
	 * The tri-state is determined looking at its children:
	 * <ul>
	 * <li> If there are no children return the state UNSELECTED
	 * <li> If all the children have the same state return it
	 * <li> Otherwise return the MIXED state
	 * </ul>
	 * Note that this method does not consider the enabled or disabled state
	 * @return TriState state of the current node which is 
	 * deducted by its children
	 */
	public TriState getState()
	{
		// Null means no child has been seen yet. The first child's state is the reference, and the
		// first child that differs returns MIXED. For example, SELECTED, SELECTED gives SELECTED;
		// SELECTED, UNSELECTED gives MIXED; no children gives UNSELECTED. Nothing is cached, so
		// every call walks the whole subtree.
		TriState state = null;
		for (TriStateTreeNode child: this.children)
		{
			if (state == null)
			{
				state = child.getState();
				continue;
			}
			if (state != child.getState()) return(TriState.MIXED);
		}
		
		if (state == null)
		{
			state = TriState.UNSELECTED;
		}
		return (state);
	}

	/**
	 * This handles the notification sent by a child 
	 * and propagates it along the parents
	 * @param child Child node which has been subject to the change
	 */
	public void childChanged(TriStateTreeNode child)
	{
		// Propagate up changes of the child since for instance its state
		// might have changed from SELECTED to UNSELECTED
		if (this.parent != null)
		{
			// Ancestors are notified before this node. For root, A and B with B changing,
			// notifyChanged runs on root, then on A, then on B.
			this.parent.childChanged(this);
		}
		this.notifyChanged();
	}

	/**
	 * Method to set the tri-state state of this tree node.
	 * Unless the given state is MIXED,
	 * all children are set to this state
	 * @param state New state for this node of the hierarchy
	 */
	public void setState(TriState state)
	{
        // Disabled children are set as well, since isEnabled is not checked. Through nested
        // parents the state reaches every leaf.
        if (state != TriState.MIXED)
        {
        	// A MIXED state is ignored, any other state is passed to the children
    		for (TriStateTreeNode child: this.children)
    		{
    			child.setState(state);
    		}
        }
	}

    /**
     * Returns this node's children.
     * @return Enumeration containing tri-state tree node
     */
    public Enumeration<TriStateTreeNode> children()
    {
        return (new IteratorEnumeration(this.children.iterator()));
    }

    /**
     * Returns true if this node allows children.
     * @return True if children are allowed, false otherwise
     */
    public boolean getAllowsChildren()
    {
    	// This is always true, even with no children, while isLeaf reports an empty parent as a
    	// leaf.
    	return (true);
    }
    
    /**
     * Returns the child node with the given index.
     * @param index Position of an existing child in range 
     * {@code [0..getChildCount()-1]}
     * @exception IndexOutOfBoundsException If the {@code index} is invalid
     * @return {@code index}-th child of this node
     */
    public TreeNode getChildAt(int index)
    {
        return (this.children.get(index));
    }

    /**
     * Returns the number of children of this node.
     * @return Amount of children
     */
    public int getChildCount()
    {
        return (this.children.size());
    }
    

    /**
     * Returns the position in the list of children of a given child node.
     * @param child Child node
     * @return Position in the list of children of the given child node,
     * {@code -1} if the given node is not a child of this node
     */
    public int getIndex(TreeNode child)
    {
        // indexOf compares with equals, not identity.
        return (this.children.indexOf(child));
    }
    
    /**
     * This sets the given parent as the parent for this tri-state tree node
     * @param parent TriStateTreeParent which has to be set
     */
    public void setParent(TriStateTreeParent parent)
    {
        this.parent = parent;
    }
    
    /**
     * This gets the associated parent for this tri-state tree node
     * @return Parent of the tri-state tree node
     */
    public TreeNode getParent()
    {
        return (this.parent);
    }
    
    /**
     * Returns true if this node is a leaf.
     * The empty {@code TriStateTreeParent} is also a leaf, since it does not
     * have any children.
     * @return True if no children, false otherwise
     */
    public boolean isLeaf()
    {
        if (this.children.size() == 0)
        {
            return (true);
        }
        else
        {
            return (false);
        }
    }

    /**
     * The following method returns the tooltip text of this node.
     * Default behavior is to return null.
     * @return Tool tip text to be returned
     */
    public String getToolTipText()
    {
    	return (null);
    }
    
    /**
     * Returns the TriStateTree Node enabled status flag.
     * The node is enabled if at least one of its children is enabled.
     * @return True if enabled, false otherwise
     */
    public boolean isEnabled()
    {
    	// An empty parent counts as disabled, so the tree ignores clicks on it.
    	for (TriStateTreeNode child: this.children) {
    		if (child.isEnabled()) {
    			return true;
    		}
    	}
		return false;
    }

	/**
	 * This notifies the parent and the rest of the tree that 
	 * the current node might have changed
	 */
	protected abstract void notifyChanged();
}
