/*
 * Adapts a database metadata hierarchy to Swing's TreeModel by wrapping each metadata object in a
 * DatabaseNode whose children load lazily. The first request for a parent node's children starts
 * an asynchronous fetch through the host and returns a single placeholder node in the meantime.
 * When the fetch ends, the host's fetching flag is cleared and every registered listener receives
 * a treeStructureChanged event for that node's path, so the tree asks for the children again and
 * gets the stored list. Only column objects are reported as leaves.
 */
package com.dornelix.jdbc.ui.iapi;

import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.progress.LongRunningOperationHost;
import com.dornelix.jdbc.core.iapi.meta.AbstractDatabaseObject;
import com.dornelix.jdbc.core.iapi.meta.AbstractDatabaseParent;
import com.dornelix.jdbc.core.iapi.meta.Database;
import com.dornelix.jdbc.core.iapi.meta.DatabaseColumn;
import com.dornelix.jdbc.core.iapi.meta.DatabaseObject;

import java.awt.Component;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class MetaDataTreeModel implements TreeModel
{
	/**
	 * Element handed to the tree; getDatabaseObject returns null for the placeholder shown while
	 * children load.
	 */
	public interface Node 
	{
		public String getLabel();
		
		public Node getParent();
		
		public List<Node> getChildren();
		
		public boolean isDescendantOf(Node parent);
		
		public AbstractDatabaseObject<?> getDatabaseObject();
	}

	/**
	 * Runs the background fetch through the inherited run and supplies the parent component for
	 * error dialogs; setFetchingData is set true when a fetch starts and false when it ends.
	 */
	public interface IMetaDataHost extends LongRunningOperationHost
	{
		public void setFetchingData(boolean fetchingData);
		
		public boolean isFetchingData();
		
		public Component getComponent();
	}

	IMetaDataHost host;
	Node root;
	/**
	 * Receive treeStructureChanged from done() when a node's children have been fetched.
	 */
	ArrayList<TreeModelListener> listeners = new ArrayList<TreeModelListener>();
	
	public MetaDataTreeModel(Database database, IMetaDataHost host)
	{
		this.host = host;
		// The root wraps the database itself and has no parent, so its path has a single element.
		root = new DatabaseNode(null, database);
	}
	
	private class DatabaseNode implements Node
	{
		DatabaseNode parent;
		AbstractDatabaseObject<?> node;
		/**
		 * Null until loaded and still null while a fetch runs, which is how getChildren decides to
		 * return the placeholder.
		 */
		List<Node> children;
		/**
		 * Stops a second fetch from starting when the tree asks for children again before the
		 * first one has finished.
		 */
		boolean fetching = false;
		
		DatabaseNode(DatabaseNode parent, AbstractDatabaseObject<?> node)
		{
			this.parent = parent;
			this.node = node;
		}

		public String getLabel()
		{
			return node.getName();
		}
		
		public Node getParent()
		{
			return parent;
		}
		
		/**
		 * Recurses to the root before adding itself, so the list runs root first: a table under a
		 * database gives [database, table].
		 */
		private void gatherPath(List<Node> list)
		{
			if (parent != null)
				parent.gatherPath(list);
			
			list.add(this);			
		}

		public Object[] getPath()
		{
			List<Node> path = CollectionUtilities.createArrayList();
			gatherPath(path);
			return path.toArray();
		}
		
		public List<Node> getChildren()
		{
			if (children == null)
			{				
				if (node instanceof AbstractDatabaseParent)
				{
					if (!fetching)
					{	
						// Set before host.run so a repeated request while the task starts does not
						// queue another task.
						fetching = true;
						host.setFetchingData(true);
						
						host.run(Messages.getString("MetaDataTreeModel0"), new AbstractAsyncTask<List<AbstractDatabaseObject<?>>>() { //$NON-NLS-1$
							@SuppressWarnings("unchecked") //$NON-NLS-1$
							public List<AbstractDatabaseObject<?>> run() throws SQLException 							
							{
								// Skip intermediate levels that hold only a single non-object parent.
								AbstractDatabaseObject<?> child;
								List<AbstractDatabaseObject<?>> children;
								// Descends while the list has exactly one entry that is a parent
								// but not a DatabaseObject. For example, a database whose only
								// child is such a container yields that container's children, so
								// the wrapper level never appears in the tree. A list of 0 or 2+
								// entries ends the loop at once.
								for (children = ((AbstractDatabaseParent)node).getChildren();
									children.size() == 1 
										&& ((child = children.get(0)) instanceof AbstractDatabaseParent)
										&& !(child instanceof DatabaseObject);
									children = ((AbstractDatabaseParent)child).getChildren())
								{
								}
								
								return children;
							}

							@SuppressWarnings("unqualified-field-access")
							public void success(List<AbstractDatabaseObject<?>> value)
							{			
								List<Node> nodes = CollectionUtilities.createArrayList(value.size());
								for (AbstractDatabaseObject<?> node : value)
									nodes.add(new DatabaseNode(DatabaseNode.this, node));							
								
								// Replaces the null list, so later getChildren calls return these
								// nodes without fetching again.
								children = nodes;
							}
							
							public void exception(Exception t) throws Exception 
							{
								SubxOptionPane.showNotifyWithDetailsDialog(host.getComponent(), Messages.getString("MetaDataTreeModel2"), Messages.getString("MetaDataTreeModel3"), //$NON-NLS-1$ //$NON-NLS-2$
									Printf.format(Messages.getString("MetaDataTreeModel4"), t.getClass().getName(), t.getMessage()), false); //$NON-NLS-1$
								
								// An empty list marks the node as loaded, so a failed fetch is not
								// retried on the next request.
								children = Collections.emptyList();
							}
							
							@SuppressWarnings("unqualified-field-access")
							public void done()
							{
								fetching = false;
								host.setFetchingData(false);
								// The event carries this node's root-first path, so the tree drops
								// the placeholder and requests the real children.
								TreeModelEvent e = new TreeModelEvent(MetaDataTreeModel.this, DatabaseNode.this.getPath());
								for (TreeModelListener listener : listeners)
									listener.treeStructureChanged(e);								
							}
						});
					}
									
					// Placeholder listed under this node until the fetch completes; it has no
					// database object and no children.
					Node node = new Node() {
						public List<Node> getChildren() { return Collections.emptyList(); }
						public String getLabel() { return Messages.getString("MetaDataTreeModel_Fetching"); } //$NON-NLS-1$
						public Node getParent() { return DatabaseNode.this; }						
						public boolean isDescendantOf(Node parent) { return DatabaseNode.this.isDescendantOf(parent); }
						public AbstractDatabaseObject<?> getDatabaseObject() { return null; }
					};
					
					// children is already set here only if the host completed the task inside run;
					// otherwise just the placeholder is returned.
					if (children == null)
						return Collections.singletonList(node);
				}
				else
				{
					// Objects that are not parents never fetch and get an empty list.
					children = Collections.emptyList();
				}
			}
							
			return children;
		}
		
		/**
		 * True for the node itself or for any node reached by walking parent links up to the root.
		 */
		public boolean isDescendantOf(Node ancestor)
		{
			if (ancestor == this)
				return true;
			
			if (parent != null)
				return parent.isDescendantOf(ancestor);			
			
			return false;
		}

		public AbstractDatabaseObject<?> getDatabaseObject()
		{
			return node;
		}
	}
	
	public Node getRoot()
	{
		return root;
	}


	/**
	 * For an unloaded parent this starts the fetch and returns 1, the placeholder.
	 */
	public int getChildCount(Object parent)
	{
		return ((Node)parent).getChildren().size();
	}

	/**
	 * Only columns are leaves; every other node is shown as expandable, even one that turns out to
	 * have no children.
	 */
	public boolean isLeaf(Object node)
	{
		if (((Node)node).getDatabaseObject() instanceof DatabaseColumn)
			return true;
		
		return false;
	}

	public void addTreeModelListener(TreeModelListener l)
	{
		listeners.add(l);
	}

	public void removeTreeModelListener(TreeModelListener l)
	{
		listeners.remove(l);
	}

	public Object getChild(Object parent, int index)
	{
		return ((Node)parent).getChildren().get(index);
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		return ((Node)parent).getChildren().indexOf(child);
	}

	public void valueForPathChanged(TreePath path, Object newValue)
	{
		// The tree is read-only, so any edit attempt throws.
		throw new RuntimeException("MetaDataTreeModel not editable!"); //$NON-NLS-1$
	}
}
