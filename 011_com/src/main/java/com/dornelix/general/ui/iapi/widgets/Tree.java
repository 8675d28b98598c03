package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree widget whose value is the selected node. A selection made by the user fires the widget's
 * action; a single and a double click on a node fire the single- and double-click actions. By
 * default only leaves fire; setActionForLeavesOnly(false) lets inner nodes fire too. Setting the
 * value selects the node equal to it without firing anything. The root is hidden unless
 * setRootVisible(true) shows it.
 *
 * @param <T> the type of the tree's nodes
 */
public class Tree<T> extends JTree implements IWidget<T>
{
	private AbstractInspectorAction<T> action;

	private AbstractInspectorAction<T> singleClickAction;

	private AbstractInspectorAction<T> doubleClickAction;

	private boolean actionForLeavesOnly = true;

	/**
	 * Set while the selection is changed from code, so that no action fires.
	 */
	private boolean selecting;

	public Tree()
	{
		this( null, new DefaultTreeModel( null ) );
	}

	public Tree( final TreeModel model )
	{
		this( null, model );
	}

	public Tree( final AbstractInspectorAction<T> action, final TreeModel model )
	{
		super( model );
		setRootVisible( false );
		setShowsRootHandles( true );
		setAction( action );
		addTreeSelectionListener( e -> {
			if( !selecting && isFiring( getSelectionPath() ) )
				WidgetAdapter.fireAction( this );
		} );
		addMouseListener( new MouseAdapter()
		{
			@Override
			public void mouseClicked( final MouseEvent e )
			{
				final TreePath path = getPathForLocation( e.getX(), e.getY() );
				if( !SwingUtilities.isLeftMouseButton( e ) || !isFiring( path ) )
					return;
				if( e.getClickCount() == 1 )
					WidgetAdapter.fireAction( Tree.this, singleClickAction );
				else if( e.getClickCount() == 2 )
					WidgetAdapter.fireAction( Tree.this, doubleClickAction );
			}
		} );
	}

	private boolean isFiring( final TreePath path )
	{
		return path != null && ( !actionForLeavesOnly || getModel().isLeaf( path.getLastPathComponent() ) );
	}

	public void setActionForLeavesOnly( final boolean leavesOnly )
	{
		actionForLeavesOnly = leavesOnly;
	}

	public void setSingleClickInspectorAction( final AbstractInspectorAction<T> action )
	{
		singleClickAction = action;
	}

	public void setDoubleClickInspectorAction( final AbstractInspectorAction<T> action )
	{
		doubleClickAction = action;
	}

	/**
	 * The text shown for a node; the node's own text by default.
	 */
	protected String getValueString( final T value )
	{
		return String.valueOf( value );
	}

	/**
	 * Whether setValue looks below the given node for the value; always by default.
	 */
	protected boolean shouldSearchChildren( final Object parent, final T value )
	{
		return true;
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public String convertValueToText( final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus )
	{
		return value == null ? "" : getValueString( (T) value );
	}

	/**
	 * Selects the given path and scrolls it into view without firing an action.
	 */
	public void updateSelectionPath( final TreePath path )
	{
		selecting = true;
		try
		{
			setSelectionPath( path );
			if( path != null )
				scrollPathToVisible( path );
		}
		finally
		{
			selecting = false;
		}
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public T getValue()
	{
		final TreePath path = getSelectionPath();
		return path == null ? null : (T) path.getLastPathComponent();
	}

	@Override
	public void setValue( final T value )
	{
		if( value == null )
		{
			if( !isSelectionEmpty() )
				updateSelectionPath( null );
			return;
		}
		if( value.equals( getValue() ) )
			return;
		final Object root = getModel().getRoot();
		final List<Object> path = new ArrayList<Object>();
		if( root != null && find( root, value, path ) )
			updateSelectionPath( new TreePath( path.toArray() ) );
	}

	/**
	 * Depth-first search for the value, leaving the path to it in path.
	 */
	private boolean find( final Object node, final T value, final List<Object> path )
	{
		path.add( node );
		if( value.equals( node ) )
			return true;
		if( shouldSearchChildren( node, value ) )
		{
			final TreeModel model = getModel();
			for( int i = 0, n = model.getChildCount( node ); i < n; i++ )
			{
				if( find( model.getChild( node, i ), value, path ) )
					return true;
			}
		}
		path.remove( path.size() - 1 );
		return false;
	}

	@Override
	public void setOptions( final Collection<? extends T> options )
	{
		// The tree's model holds the choices.
	}

	@Override
	public void setInspectorAction( final AbstractInspectorAction<T> action )
	{
		setAction( action );
	}

	public void setAction( final AbstractInspectorAction<T> action )
	{
		WidgetAdapter.willSetAction( this, action );
		this.action = action;
		WidgetAdapter.didSetAction( this, action );
	}

	@Override
	public AbstractInspectorAction<T> getInspectorAction()
	{
		return action;
	}

	@Override
	public void propertyChange( final PropertyChangeEvent evt )
	{
		WidgetAdapter.propertyChange( this, evt );
	}
}
