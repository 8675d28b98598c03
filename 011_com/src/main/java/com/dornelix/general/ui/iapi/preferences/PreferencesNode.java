/*
 * Forms a tree of named nodes that serves as a Swing TreeNode; each node can hold a preferences
 * pane. A slash-separated path is split and walked one name at a time, matching names
 * case-insensitively and creating any missing node, and the last node receives the pane. Children
 * stay sorted by numeric order; nodes without an order come after those with one, and ties fall
 * back to the name. commit, canCommit, cancel and reset visit this node's pane first and then each
 * child's subtree.
 */
package com.dornelix.general.ui.iapi.preferences;

import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.preferences.IPreferencesPane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.tree.TreeNode;

/**
 * <p>PreferencesNode represents a place in the preferences panes registry.
 * <p>A PreferencesNode should not be instantiated directly, but should be obtained via the root node in the registry.
 * @see PreferencesPaneRegistry#getRootNode()
 */
public class PreferencesNode implements TreeNode 
{
	protected String name;
	protected String nlsName;
	protected PreferencesNode parent;
	/**
	 * Null when no order was given or it failed to parse; "10" becomes 10.0.
	 */
	protected Double order;
	
	protected ArrayList<PreferencesNode> children;
	protected IPreferencesPane pane;

	/**
	 * Shared panel returned by every node that has no pane.
	 */
	static JPanel sEmptyPane = new JPanel();

	protected PreferencesNode(String name, String order)
	{
		setName(name);
		// The display name matches the path name until addPane supplies another.
		setNLSName(name);

		if(order != null)
		{
			try
			{
				this.order = Double.parseDouble(order);
			}
			catch(NumberFormatException localNumberFormatException)
			{
				this.order = null;
			}
		}
	}

	public void setNLSName(String nlsName)
	{
		this.nlsName = nlsName;
	}
	/**
	 * Returns the list of children.
	 */
	public List<PreferencesNode> getChildren()
	{
		if(children == null)
			return Collections.emptyList();
		return children;
	}

	public PreferencesNode findChild(String child)
	{
		for(PreferencesNode node : getChildren())
		{
			// Matching ignores case, so "general" finds a child named "General"; child must not be
			// null.
			if(child.equalsIgnoreCase(node.getName()))
			{
				return node;
			}
		}
		return null;
	}

	protected void addChild(PreferencesNode child)
	{
		if(children == null)
			children = new ArrayList<PreferencesNode>();

		children.add(child);
		// Links the child back to this node, so getParent can report it.
		child.parent = this;

		// The list is re-sorted after each insert. For example, orders 2.0, none (named "A") and
		// 1.0 sort as 1.0, 2.0, "A"; equal or missing orders fall back to a case-sensitive name
		// comparison.
		QuickSort.sort(children, new Comparator<PreferencesNode>() 
		{
			public int compare(PreferencesNode c1, PreferencesNode c2)
			{
				if(c1.order != null)
				{
					if(c2.order == null)
						return -1;
					else
					{
						int i = c1.order.compareTo(c2.order);
						if(i != 0)
							return i;
					}
				}
				else
				{
					if(c2.order != null)
						return 1;
				}
				return c1.getName().compareTo(c2.getName());
			}
		});
	}

	protected void addPane(String path, IPreferencesPane pane, String nlsName, String order)
	{
		List<String> pathList = StringUtilities.parse(path, '/');
		addPane(pathList, pane, nlsName, order);
	}

	protected void addPane(List<String> path, IPreferencesPane pane, String nlsName, String order) 
	{
		// Takes the first name off the list, so the list shrinks at each level of recursion.
		String child = path.remove(0);
		PreferencesNode node = findChild(child);

		if(node == null) 
		{
			// Only a new node at the end of the path gets the order; nodes created along the way
			// have none and sort after their ordered siblings.
			node = new PreferencesNode(child, path.size() == 0 ? order : null);
			addChild(node);
		}

		if(path.size() == 0) 
		{
			// Any pane already at this path is replaced.
			node.setPane(pane);

			if(nlsName != null)
				node.setNLSName(nlsName);

			// An order that fails to parse keeps the earlier value. The node is then taken out and
			// added again so that the sort reflects its order.
			if ((order != null) && (!order.equals(node.order))) {
				try {
					node.order = Double.parseDouble(order);
				}
				catch(NumberFormatException localNumberFormatException) {
				}
				children.remove(node);
				addChild(node);
			}
		}
		else 
		{
			node.addPane(path, pane, nlsName, order);
		}
	}

	public boolean removePane(String path)
	{
		List<String> pathList = StringUtilities.parse(path, '/');
		return removePane(pathList);
	}

	protected boolean removePane(List<String> path) 
	{
		// Fails with false as soon as any name on the path is missing. Removing a node also drops
		// its whole subtree.
		String child = path.remove(0);
		PreferencesNode node = findChild(child);

		if (node == null)
			return false;
		
		// findChild found the node, so children is not null here and the real list is changed.
		if (path.size() == 0) 
			return getChildren().remove(node);
		
		return node.removePane(path);
	}

	/**
	 * Returns the name of this node.
	 */
	public String getName()
	{
		return name;
	}

	protected void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the associated preferences pane.
	 */
	public JComponent getPane()
	{
		// The component comes from the pane on every call.
		if(pane != null)
			return pane.getPane();

		return sEmptyPane;
	}

	protected void setPane(IPreferencesPane aPane)
	{
		pane = aPane;
	}

	public void commit()
	{
		if(pane != null)
			pane.commit();
		for(PreferencesNode child : getChildren())
			child.commit();
	}

	public boolean canCommit()
	{
		// Stops at the first pane that refuses, so the panes after it are not asked.
		if(pane != null)
			if(!pane.canCommit())
				return false;
		for(PreferencesNode child : getChildren())
			if(!child.canCommit())
				return false;
		return true;
	}

	public void cancel()
	{
		if(pane != null)
			pane.cancel();
		for(PreferencesNode child : getChildren())
			child.cancel();
	}

	public void reset()
	{
		if(pane != null)
			pane.reset();
		for(PreferencesNode child : getChildren())
			child.reset();
	}

	public int getChildCount()
	{
		if (children == null)
			return 0;
		else
			return children.size();
	}

	public boolean getAllowsChildren()
	{
		return true;
	}

	public boolean isLeaf()
	{
		// A node that holds a pane but has no children still counts as a leaf.
		if (getChildCount() == 0) 
			return true; 
		else 
			return false;
	}

	public Enumeration<PreferencesNode> children()
	{
		// With no children, nextElement returns null instead of throwing.
		if(children == null)
			return new Enumeration<PreferencesNode>() {
				public boolean hasMoreElements()
				{
					return false;
				}

				public PreferencesNode nextElement()
				{
					return null;
				}
			};
		else
			return new Enumeration<PreferencesNode>() {
				// Iterates the live list, so the sorted order is the order of enumeration.
				Iterator<PreferencesNode> iterator = children.iterator();

				public boolean hasMoreElements()
				{
					return iterator.hasNext();
				}

				public PreferencesNode nextElement()
				{
					return iterator.next();
				}
			};
	}
	
	public TreeNode getParent()
	{
		return parent;
	}

	public TreeNode getChildAt(int element)
	{
		if (children == null)
			throw new IndexOutOfBoundsException("No children!");
		return (TreeNode)children.get(element);
	}

	public int getIndex(TreeNode arg0)
	{
		if (children == null)
			return -1;
		// Returns -1 when the node is not a child of this node.
		return children.indexOf(arg0);
	}
	
	public String toString() {
		return name;
	}
}
