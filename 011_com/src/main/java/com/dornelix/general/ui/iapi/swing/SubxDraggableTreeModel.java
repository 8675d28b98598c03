package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.XDropContext;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * Extension to the model interface that can support JTree drag-and-drop
 * with more OO respect to the DataFlavor.
 * @see SubxDraggableTree
 */
public interface SubxDraggableTreeModel extends SubxTreeModel {
	
	/**
	 * Returns true if the node can be dragged.
	 * @param node the node to check.
	 * @return true if the node supports dragging.
	 */
	public boolean canDrag(Object node);
	/**
	 * Indicates that the drag has been initiated.
	 */
	public void dragBegun();
	/**
	 * Indicates that the drag/drop operation has completed.
	 * @param success <code>true</code> if the operation succeeded.
	 */
	public void dragEnded(boolean success);
	/**
	 * Returns the data flavors and representations supported by the object.
	 * @param node the node to check.
	 * @return the supported data flavors.
	 */
	public DataFlavor[] getDataFlavorsFor(Object node);

	/**
	 * Fetches the data for the object.
	 * @param node the node being dragged
	 * @param flavor the desired flavor of the data
	 * @return the data or <code>null</code> if the data could not be fetched
	 * in the desired format.
	 */
	public Object getDataForNode(Object node, DataFlavor flavor);

	/**
	 * Checks whether the data can be accepted by the node.
	 * @param context the drop context for the drop operation to check.
	 * @return <code>true</code> if the data can be accepted.
	 */
	public boolean canAcceptData(XTreeDropContext context);
	/**
	 * Import the provided data and handle other issues around a drop.  It is only
	 * invoked by the tree after {@link #canAcceptData} has accepted the drop.
	 * @param context the drop context for the drop operation. 
	 * @return true if successful, <code>false</code> if failed or 
	 * canceled.
	 */
	public boolean acceptData(XTreeDropContext context);
	
	/**
	 * Returns a node suitable for placeholder uses.  The placeholder is intended to be used to
	 * visually mark the destination of a drag within the model, and is not actually (normally)
	 * transferred.
	 * @param source the source transferable of the object being dragged.
	 * @param operation the operation type specified for the drag
	 * @return the placeholder node, or <code>null</code> if no placeholder is available.
	 * The value should never be the source node itself.
	 */
	public Object createPlaceHolderNode(Transferable source, DropAction operation);

	/**
	 * Additional drop context for drag drops to a tree.
	 */
	public interface XTreeDropContext extends XDropContext {
	
		/**
		 * Returns the parent node under which the drop would occur.
		 * @return the parent node.
		 */
		public Object getParent();
		/**
		 * Returns the index of the node at the drop location.
		 * @return the child index under which the drop should occur.
		 */
		public int getIndex();
	}
}
