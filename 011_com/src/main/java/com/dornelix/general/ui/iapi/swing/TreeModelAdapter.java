package com.dornelix.general.ui.iapi.swing;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A base for tree models that give only the root and the children: a node is a leaf when it has
 * no children, paths cannot be edited, and listeners are kept and told of changes.
 */
public abstract class TreeModelAdapter implements TreeModel
{
	private final EventListenerList listeners = new EventListenerList();

	@Override
	public boolean isLeaf( final Object node )
	{
		return getChildCount( node ) == 0;
	}

	@Override
	public void valueForPathChanged( final TreePath path, final Object newValue )
	{
	}

	@Override
	public int getIndexOfChild( final Object parent, final Object child )
	{
		for( int i = 0, n = getChildCount( parent ); i < n; i++ )
		{
			if( getChild( parent, i ).equals( child ) )
				return i;
		}
		return -1;
	}

	@Override
	public void addTreeModelListener( final TreeModelListener l )
	{
		listeners.add( TreeModelListener.class, l );
	}

	@Override
	public void removeTreeModelListener( final TreeModelListener l )
	{
		listeners.remove( TreeModelListener.class, l );
	}

	/**
	 * Tells the listeners that the given children of the node at the path (the node itself when
	 * there are none) have changed.
	 */
	protected void fireTreeNodesChanged( final Object source, final Object[] path, final int[] childIndices, final Object[] children )
	{
		final TreeModelEvent event = new TreeModelEvent( source, path, childIndices, children );
		for( final TreeModelListener l : listeners.getListeners( TreeModelListener.class ) )
			l.treeNodesChanged( event );
	}
}
