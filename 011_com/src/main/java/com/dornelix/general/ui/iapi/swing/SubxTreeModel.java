package com.dornelix.general.ui.iapi.swing;

import java.awt.event.MouseEvent;

import javax.swing.tree.TreeModel;

/**
 * SubxTreeModel extends the swing TreeModel with some methods
 * used to differentiate generic slots from the entities within,
 * namely the Folders.
 */
public interface SubxTreeModel extends TreeModel
{

  Object getParent (Object root);


  void removeNodeFromParent (Object selectedNode);


  /**
   * index is the position newChild takes among parent's children, as counted by TreeModel's
   * getChild and getIndexOfChild.
   */
  void insertNodeInto (Object newChild,
		       Object parent,
		       int index);


  public boolean getAllowsChildren (Object node);


  /**
   * open opens a Node.  This might be the same as expandPath as
   * implemented in JTree.
   */
  public void open (Object node, MouseEvent e);


}
