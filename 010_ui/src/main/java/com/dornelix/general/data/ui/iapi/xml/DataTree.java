/*
 * Shows an XML metadata element hierarchy as a read-only Swing tree. The inner MetaDataTreeModel
 * presents each element's attributes followed by its child nodes as one child list, and getChild
 * and getIndexOfChild share that indexing. The Renderer picks an icon by node kind and bolds
 * repeating nodes, while convertValueToText labels each element by its local name. Icons come from
 * the Images singleton.
 */
package com.dornelix.general.data.ui.iapi.xml;

import com.dornelix.general.data.core.iapi.xml.MetaDataAttribute;
import com.dornelix.general.data.core.iapi.xml.MetaDataElement;
import com.dornelix.general.ui.iapi.plaf.SubxTreeUI;
import com.dornelix.general.ui.iapi.widgets.Tree;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.EventListener;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class DataTree extends Tree<MetaDataElement> {

	public DataTree(MetaDataElement root) {
		// Mouse clicks never toggle node expansion
		setUI(new SubxTreeUI() {
			protected boolean isToggleEvent(MouseEvent event) {
				return false;
			}
		});
		setModel(new MetaDataTreeModel(root));
		setCellRenderer(new Renderer());
		// Leaves the tree's action usable on branch nodes as well as on leaves.
		setActionForLeavesOnly(false);
		setRootVisible(true);
		setEditable(false);
	}

	@Override
	public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		if(value instanceof MetaDataElement){
			return ((MetaDataElement)value).getLocalName();
		} else {
			return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
		}
	}

	private class Renderer extends DefaultTreeCellRenderer{

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			DefaultTreeCellRenderer comp = (DefaultTreeCellRenderer)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			if(value instanceof MetaDataElement) {
				MetaDataElement element = (MetaDataElement)value;
				// Checked in order: any element with child nodes gets the element icon, a
				// childless attribute gets the attribute icon, and anything else gets the
				// text-leaf icon.
				if(element.hasChildNodes()) {
					comp.setIcon(getElementIcon());
				} else if(element instanceof MetaDataAttribute) {
					comp.setIcon(getAttributeIcon());
				} else {
					comp.setIcon(getDataLeafIcon());
				}

				// Repeating nodes are shown in bold
				Font font = comp.getFont();
				if(element.isRepeatsNodes()) {
					font = font.deriveFont(Font.BOLD);
				} else {
					// Plain is set explicitly because the renderer component is reused for every
					// cell, so a bold font from a previous cell would otherwise stick.
					font = font.deriveFont(Font.PLAIN);
				}
				comp.setFont(font);
				
			}
			return comp;
		}
	}
	
	protected Icon getElementIcon() {
		return Images.instance().getIcon("element.png");	//$NON-NLS-1$
	}
	
	protected Icon getAttributeIcon() {
		return Images.instance().getIcon("attribute.png");	//$NON-NLS-1$
	}
	
	protected Icon getDataLeafIcon() {
		return Images.instance().getIcon("text_element.png");	//$NON-NLS-1$
	}
	
	/**
	 * Read-only model that wraps the root element; the only event it ever fires is a node change
	 * from valueForPathChanged.
	 */
	private class MetaDataTreeModel implements TreeModel {

		/**
		 * Holds the registered TreeModelListeners; the add and remove methods and
		 * valueForPathChanged all share it.
		 */
		private final EventListenerList listenerList = new EventListenerList();
		private MetaDataElement root;
		
		public MetaDataTreeModel(MetaDataElement root) {
			this.root = root;
		}
		
		@Override
		public Object getRoot() {
			return root;
		}

		// Attributes come first, followed by child nodes
		@Override
		public int getChildCount(Object parent) {
			MetaDataElement element = (MetaDataElement)parent;
			// An element with 2 attributes and 3 child nodes reports 5 children.
			return element.getAttributeCount() + element.getChildNodeCount();
		}

		@Override
		public boolean isLeaf(Object node) {
			if(getChildCount(node) == 0) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void addTreeModelListener(TreeModelListener l) {
			listenerList.add(TreeModelListener.class, l);
			
		}

		@Override
		public void removeTreeModelListener(TreeModelListener l) {
			listenerList.remove(TreeModelListener.class, l);
			
		}

		@Override
		public Object getChild(Object parent, int index) {
			MetaDataElement p = (MetaDataElement)parent;
			// Indexes below the attribute count select an attribute; with 2 attributes, index 1 is
			// the second attribute and index 3 is child node 1.
			int ac = p.getAttributeCount();
			if(index >= ac) {
				return p.getChildNodes().get(index - ac);
			} else {
				return p.getAttributeNodes().get(index);
			}
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			MetaDataElement p = (MetaDataElement)parent;
			// Reverses getChild: a child node at position 1 under 2 attributes maps to 3, and a
			// node in neither list gives -1.
			int index = p.getAttributeNodes().indexOf(child);
			if(index < 0) {
				index = p.getChildNodes().indexOf(child);
				if(index >= 0)
					index += p.getAttributeCount();
			}
			return index;
		}

		@Override
		public void valueForPathChanged(TreePath path, Object newValue) {
			// newValue is ignored; listeners only get a nodes-changed event for the path.
			EventListener[] listeners = listenerList.getListeners(TreeModelListener.class);
			if(listeners.length > 0 ) {
				TreeModelEvent event = new TreeModelEvent(this, path);
				for(int ct = 0; ct < listeners.length; ct++) {
					((TreeModelListener)listeners[ct]).treeNodesChanged(event);
				}
			} else {
				return;
			}
			
		}

	}
	
}
