package com.dornelix.general.ui.iapi.tristate;

import javax.swing.tree.TreeNode;

/**
 * This a special tri state tree node which exhibits the  
 * following behavior:
 * <ul>
 * <li> Trinary states known from the <code>TriState</code> 
 * (MIXED, SELECTED, UNSELECTED)
 * can describe the state of the node depending on the children of the node
 * </ul>
 * So the <code>TriState</code> state of the concrete nodes 
 * may have an influence on the parent nodes and vice versa
 */
public interface TriStateTreeNode extends TreeNode
{

	/**
	 * This sets the parent for this triState tree node
	 * @param parent Parent of the node
	 */
	public void setParent(TriStateTreeParent parent);

    /**
     * Method to get the label for this item.
     * @return label of this tree node
     */
     public String getLabel();

    /**
     * Method to get the tooltip text for this item.
     * @return tooltip Text for that node
     */
     public String getToolTipText();

    /**
     * Method to get the enabled status of this tree node.
     * @return True if this node is enabled
     */
     public boolean isEnabled();

    /**
     * Method to get the tri-state state of this tree node.
     * @return State of this node
     */
     public TriState getState();

    /**
     * Method to set the tri-state state of this tree node.
     * @param state New state of this node
     */
     public void setState(TriState state);
}
