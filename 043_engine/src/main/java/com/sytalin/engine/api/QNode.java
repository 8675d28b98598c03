package com.sytalin.engine.api;

import com.sytalin.engine.iapi.xml.CategoryNodeXMLRegistry;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.notification.IGlobalLifecycleObject;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.xml.IXMLable;

import java.util.List;

/**
 * A matrix is represented in the engine as a hierarchy of tree nodes.
 * Nodes may be either <b>parent nodes</b> or <b>items</b>.
 * A parent node may have any number (zero or more) of children.
 * An item is always a leaf node, <em>i.e.</em> it may never have any children of its own.
 *
 */

public interface QNode extends IHasName.PropositionalSingle, SubxPublicCloneable, IHasAnonymousProperties, IXMLable, IGlobalLifecycleObject, IAdaptable {

	/**
	 * This registry handles the creation of QNodes from XML.
	 */

	static final IFactoryRegistry<QNode> cRegistry = CategoryNodeXMLRegistry.instance();


	/**
	 *	Returns the category of the node.
	 */

	public QCategory getCategory();

	/**
	 * Create and return a copy of this <TT>QNode</TT>.
	 */
	public QNode clone();

	// node
	/**
	 * Returns the parent node of this node.
	 */
	public QParentNode getParent ();

	/**
	 * Returns whether or not this QNode contains any child nodes.
	 */
	public boolean hasChildren();

	/**
	 * Returns the list of child nodes of this node.
	 */
	public List<? extends QNode> getChildren();

	// parent (interior) node
	/**
	 * Returns the number of items represented by this node.  That is,
	 * the number of item associated with it and all its children.
	 */
	public int getItemCount ();

	/**
	 * Returns the item at the specified item index represented by this node.  That is,
	 * the index-th item associated with it and all its children.
	 */
	public QItem getItemAt(int itemIndex);

    /**
     *    Returns the first item represented by this node and its descendants.
     */
	public QItem getFirstItem();

    /**
     *    Returns the last item represented by this node and its descendants.
     */
	public QItem getLastItem();

	// other
	/**
	 * Returns the unqualified name used for this node.
	 * This name is the name that is stored in the item or group, rather than the name as it appears to the user.
	 */
    public String getEscapedName();

	/**
	 * Returns a qualified name for this node that is unique to the parent node, dropping hierarchy prefixes as necessary in order to achieve uniqueness.
	 */
	public String getMinimalName(boolean useIdFormat);

	/**
	 * Returns a qualified name for this node that is unique to the matrix, dropping hierarchy prefixes as necessary in order to achieve uniqueness.
	 */
	public String getMinimalName(QMatrix matrix, boolean useIdFormat);

	/**
	 * Returns a qualified name for this node that is unique to the matrix, dropping hierarchy prefixes as necessary in order to achieve uniqueness.
	 * The value passed in to depth determines what depth to start calculation at.
	 */
	public String getMinimalName(QMatrix matrix, boolean useIdFormat, int depth);

	/**
	 *	Returns the index of this node among its siblings.
	 */
	public int getChildIndex();

	/**
	 *	Returns the node immediately preceding this one.
	 */

	public QNode getPreviousSibling();

	/**
	 *	Returns the node immediately after this one.
	 */

	public QNode getNextSibling();

	/**
	 *	Returns whether this node is a summary item, whose cells summarize other items.
	 */
	public boolean isSummaryItem();

	/**
	 *	This is the interface to be implemented to listen to changes in instances of <TT>QNode</TT>.
	 */

	public static interface Listener extends IPropertyObject.Mutable.Listener {

		/**
		 * Notification that the node's minimal name has changed for the given matrix. oldName is
		 * the name before the change and newName the name after. This pairs with the
		 * getMinimalName overloads that take a QMatrix.
		 */
		public void nodeMinimalNameDidChange(QNode node, QMatrix matrix, String oldName, String newName);

		/**
		 * The same notification without a matrix, matching the getMinimalName overload that is
		 * unique within the parent node.
		 */
		public void nodeMinimalNameDidChange(QNode node, String oldName, String newName);

	}

	/**
	 * Gives every QNode.Listener callback an empty body, so a subclass overrides only the
	 * callbacks it needs. The property-listener callbacks come already stubbed from
	 * IPropertyObject.Mutable.ListenerAdapter.
	 */
	public static class ListenerAdapter extends IPropertyObject.Mutable.ListenerAdapter implements QNode.Listener {

		/**
		 * Does nothing; override this to react to matrix-scoped renames.
		 */
		public void nodeMinimalNameDidChange(QNode node, QMatrix matrix, String oldName, String newName) {}

		/**
		 * Does nothing; override this to react to renames within the parent node.
		 */
		public void nodeMinimalNameDidChange(QNode node, String oldName, String newName) {}

	}

}
