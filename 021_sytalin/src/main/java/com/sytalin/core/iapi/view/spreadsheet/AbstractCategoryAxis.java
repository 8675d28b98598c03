/*
 * Keeps an ordered list of categories for an axis and turns every item add, remove, move or rename
 * in those categories into a didChange call on the axis's QHasCategories listeners. Adding or
 * removing a category sends will and did events around the list update and posts a ListenerChange
 * that attaches or detaches the category listener. The leaf count and the offset mapping treat the
 * categories as mixed-radix digits, with the first category most significant. The category list
 * and the visible flag are stored through two XML tags, and every path that replaces the list
 * (clone, XML load) calls listen again so the new list is watched.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.SimpleAxisVisitor;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.internal.view.spreadsheet.NodeSelection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.property.IHasVisibility;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.change.ListenerChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Base axis holding an ordered ChangeList of categories.  Changes to the list or to the
 * items of its categories are reported to the QHasCategories listeners of this axis.
 */
public abstract class AbstractCategoryAxis extends AbstractNotifier implements QCategoryAxis, SubxPublicCloneable
{
	/**
	 * Builds a new adapter that forwards each category event to the matching protected callback,
	 * keeps it in categoryListener, and registers a weak wrapper of it on every category now in
	 * the list. The constructor, clone and setXMLTagValue all call this.
	 */
	private void listen(){
		categoryListener = new QCategory.ListenerAdapter()
		{
			public void categoryItemsDidAdd(QCategory sender, int offset, int count)
			{
				AbstractCategoryAxis.this.categoryItemsDidAdd(sender, offset, count);
			}

			public void categoryItemsDidRemove(QCategory sender, int offset, int count)
			{
				AbstractCategoryAxis.this.categoryItemsDidRemove(sender, offset, count);
			}

			public void categoryNodesDidMove(QCategory category, QParentNode fromParent, int fromIndex, QParentNode toParent, int toIndex, int count)
			{
				AbstractCategoryAxis.this.categoryNodesDidMove(category, fromParent, fromIndex, toParent, toIndex, count);
			}

			public void categoryNodeDidRename(QCategory sender, QNode node, String oldName, String newName)
			{
				AbstractCategoryAxis.this.categoryNodeDidRename(sender, node, oldName, newName);
			}
		};
		
		// The categories only hold the listener weakly.
		IListener weakListener = WeakReferenceListener.create(categoryListener);
		for (Iterator iterator = categories.iterator(); iterator.hasNext();)
		{
			QCategory category = (QCategory) iterator.next();
			category.addListener(weakListener);
		}
	}
	/**
	 * This constructor is to be used by all subclasses.
	 */
	protected AbstractCategoryAxis()
	{
		// The field initializer has already created an empty list, so here listen only creates the
		// adapter that addCategory later attaches to new categories.
		listen();
	}

	/**
	 * Callback method from the categoryListener
	 */
	protected void categoryItemsDidAdd(QCategory sender, int offset, int count)
	{
		clearCachesAndNotifyListeners();
	}

	/**
	 * Callback method from the categoryListener
	 */
	protected void categoryItemsDidRemove(QCategory sender, int offset, int count)
	{
		clearCachesAndNotifyListeners();
	}

	/**
	 * Callback method from the categoryListener
	 */
	protected void categoryNodesDidMove(QCategory category, QParentNode fromParent, int fromIndex, QParentNode toParent, int toIndex, int count)
	{
		clearCachesAndNotifyListeners();
	}

	/**
	 * Callback method from the categoryListener
	 */
	protected void categoryNodeDidRename(QCategory sender, QNode node, String oldName, String newName)
	{
		clearCachesAndNotifyListeners();
	}

	/**
	 * Only sends didChange to each QHasCategories listener. All four category callbacks and
	 * setVisible pass through here, so an override sees every one of those changes.
	 */
	protected void clearCachesAndNotifyListeners()
	{
		for (QHasCategories.Listener listener:getListenerArray(QHasCategories.Listener.class))
		{
			listener.didChange(this);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// Categories
	// ////////////////////////////////////////////////////////////////////////////////
	protected final List<QInternalCategory> categories()
	{
		return categories;
	}
	
	/* (non-Javadoc)
	 * @see com.sytalin.core.api.grid.QHasCategories#getCategories()
	 */
	public List<? extends QInternalCategory> getCategories()
	{
		// Read-only view, so outside callers must go through addCategory and removeCategory, which
		// send the events.
		return Collections.unmodifiableList(categories());
	}

	/*
	 * (non-Javadoc)
	 * @see com.sytalin.core.api.grid.QHasCategories#getCategory(int)
	 */
	public QInternalCategory getCategory(int categoryIndex)
	{
		return categories().get(categoryIndex);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sytalin.core.api.grid.QCategoryAxis#getLeafItemCount()
	 */
	public int getLeafItemCount()
	{
		// Multiplies the item counts, e.g. categories with 3 and 4 items give 12 leaves. An axis
		// with no categories gives 1, and any category with zero items gives 0.
		int total = 1;
		for (QCategory category : categories())
		{
			total *= category.getItemCount();
		}
		return total;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sytalin.core.api.grid.QCategoryAxis#getItemsAtOffset(int)
	 */
	public List<? extends QItem> getItemsAtOffset(int offset)
	{
		List<QInternalCategory> categories = categories();
		List<QItem> items = CollectionUtilities.createArrayList(categories.size());
		// Walks from the last category to the first, taking offset mod count as that category's
		// item index and then dividing offset by count. With counts [3, 4] and offset 7: the last
		// category gets 7 % 4 = 3 and offset becomes 1, then the first gets 1 % 3 = 1, giving
		// items [1, 3]. A category with zero items makes the modulo throw ArithmeticException.
		for (QCategory category : CollectionUtilities.reversed(categories))
		{
			// Inserting at the front puts the result back in category order, because the walk runs
			// in reverse.
			items.add(0, category.getItemAt(offset % category.getItemCount()));
			offset /= category.getItemCount();
		}
		return items;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sytalin.core.api.grid.QCategoryAxis#leafCategory()
	 */
	public QInternalCategory leafCategory()
	{
		// Returns null for an empty axis instead of reading index -1.
		if (categories().size() == 0) return null;
		return getCategory(categories().size() - 1);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sytalin.core.api.grid.QCategoryAxis#topCategory()
	 */
	public QInternalCategory topCategory()
	{
		return getCategory(0);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sytalin.core.api.grid.QHasCategories#indexOf(com.sytalin.engine.api.QCategory)
	 */
	public int indexOf(QCategory category)
	{
		return categories().indexOf(category);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sytalin.core.api.grid.QHasCategories#hasCategory(com.sytalin.engine.api.QCategory)
	 */
	public boolean hasCategory(QCategory category)
	{
		return categories().contains(category);
	}
	
	/**
	 * A category already in the list is ignored and no events are sent. willAddCategory gets the
	 * offset as passed, but the insert and didAddCategory use it clamped to the list size. With
	 * two categories and offset 5, willAdd sees 5, the category goes in at 2, and didAdd sees 2.
	 */
	public void addCategory(QCategory category, int offset)
	{
		if (!categories().contains(category))
		{
			for (QHasCategories.Listener listener:getListenerArray(QHasCategories.Listener.class))
			{
				listener.willAddCategory(this, category, offset);
			}

			offset = Math.min(offset, categories().size());
			// The cast requires a QInternalCategory, otherwise ClassCastException is thrown after
			// willAddCategory was already sent.
			categories().add(offset, (QInternalCategory)category);
			// The subclass hook runs after the insert but before the category listener is attached
			// and before any outside listener hears of the add.
			didAddCategory(category);
			
			// Attaches a new weak wrapper of the same adapter through a posted change.
			// removeCategory posts the matching change with false.
			new ListenerChange(category, WeakReferenceListener.create(categoryListener)).post();

			for (QHasCategories.Listener listener:getListenerArray(QHasCategories.Listener.class))
			{
				listener.didAddCategory(this, category, offset);
			}
			// A separate loop, so every listener receives didAddCategory before any listener
			// receives didChange.
			for (QHasCategories.Listener listener:getListenerArray(QHasCategories.Listener.class))
			{
				listener.didChange(this);
			}
		}
	}

	protected void didAddCategory(QCategory category)
	{
		/* nothing by default */
	}

	public void removeCategory(QCategory category)
	{
		// Uses indexOf, so a category that is not in the list makes the whole call do nothing.
		int offset = categories().indexOf(category);
		if (offset >= 0)
		{
			for (QHasCategories.Listener listener:getListenerArray(QHasCategories.Listener.class))
			{
				listener.willRemoveCategory(this, category, offset);
			}

			// The hook runs while the category is still in the list and still has the listener
			// attached.
			willRemoveCategory(category);
			categories().remove(offset);
			new ListenerChange(category, WeakReferenceListener.create(categoryListener), false).post();

			for (QHasCategories.Listener listener:getListenerArray(QHasCategories.Listener.class))
			{
				listener.didRemoveCategory(this, category, offset);
			}
			for (QHasCategories.Listener listener:getListenerArray(QHasCategories.Listener.class))
			{
				listener.didChange(this);
			}
		}
	}

	protected void willRemoveCategory(QCategory category)
	{
		/* nothing by default */
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// Clone
	// ////////////////////////////////////////////////////////////////////////////////
	public AbstractCategoryAxis clone()
	{
		// begin and end bracket the whole clone, and end sits in finally so the pair stays
		// balanced even if cloning throws.
		XCloneContext.cInstance.begin();
		try
		{
			AbstractCategoryAxis clone = (AbstractCategoryAxis) XCloneContext.cInstance.clone(this, (AbstractCategoryAxis) super.clone());
			// Gives the clone its own list object, so adding or removing categories on one axis
			// does not change the other.
			clone.categories = categories.clone();
			// the clone needs its own listener on its categories
			clone.listen();
			return clone;
		}
		finally
		{
			XCloneContext.cInstance.end();
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////
	// static methods and fields for xml tag handling
	// //////////////////////////////////////////////////////////////////////////////////
	protected ChangeList<QInternalCategory> categories = ChangeList.create();
	/**
	 * Static and shared by all instances; get and setXMLTagValue match tags by identity with ==.
	 */
	private static final XMLTag cCategoriesTag = XMLObjectArrayTag.createObjectArrayTag("categories", (IFactory) QInternalCategory.cFactory, "category", true);

	/**
	 * The only strong reference to the adapter, since categories receive only weak wrappers of it.
	 */
	private QCategory.Listener categoryListener;
	protected boolean visible = true;
	private static final XMLTag sVisibleTag = new XMLBooleanTag("visible", true);
	
	/**
	 * For any subclass, this method <em>must</em> call its super.
	 */
	public List<XMLTag> getXMLTags()
	{
		// Returns a new list on each call, so an override can append its own tags to what super
		// returns.
		List<XMLTag> tags = CollectionUtilities.createArrayList();
		tags.add(cCategoriesTag);
		tags.add(sVisibleTag);
		return tags;
	}

	public Object getXMLTagValue(XMLTag tag)
	{
		if (tag == cCategoriesTag)
		{
			// Returns the live list, not a copy.
			return categories;
		}
		else if (tag == sVisibleTag)
		{
			return visible;
		}
		throw new InvalidTagException(this, tag);
	}

	public void setXMLTagValue(XMLTag tag, Object value)
	{
		if (tag == cCategoriesTag)
		{
			// The unchecked cast assumes a list of QInternalCategory. The loaded list is copied
			// and listen attaches a new adapter to each loaded category, and no will or did
			// category events are sent for the replacement.
			categories = ChangeList.createCopy((List<QInternalCategory>) value);
			listen();
		}
		else if (tag == sVisibleTag)
		{
			// Unboxes the value, so null would throw NullPointerException.
			visible = ((Boolean) value);
		}
		else
		{
			throw new InvalidTagException(this, tag);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.sytalin.core.api.grid.QCategoryAxis#getOffsetForCoordinate(com.dornelix.general.core.api.region.XCoordinate)
	 */
	public int getOffsetForCoordinate(XCoordinate coordinate)
	{
		// The inverse of getItemsAtOffset, in Horner form: for each category from first to last,
		// offset = offset × item count + that category's value in the coordinate. With counts [3,
		// 4] and values 1 and 3, this gives 0×3+1 = 1, then 1×4+3 = 7.
		int offset = 0;
		if (categories.size() == 0) return offset;
		for (int ct = 0, end = categories.size(); ct < end; ct++)
		{
			QCategory category = categories.get(ct);
			offset *= category.getItemCount();
			offset += coordinate.getDimensionValue(getMatrix().getAxisOf(category));
		}
		return offset;
	}

	/**
	 * Starts from the top category's children. A null context gets a new NodeContext.Mutable;
	 * otherwise the walk works on mutableCopy, so the set and remove calls during the walk go to
	 * the copy.
	 */
	public void visitAxis(SimpleAxisVisitor visitor, QItemContext context)
	{
		if (getCategories().size() > 0)
		{
			List<? extends QNode> children = getCategories().get(0).getChildren();
			QItemContext.Mutable mutable;
			if (context == null)
			{
				mutable = new NodeContext.Mutable();
			}
			else
			{
				mutable = context.mutableCopy();
			}
			_visitAxis(0, visitor, children, mutable);
		}
	}
	/**
	 * Depth-first walk. A node with its own children descends within the same category. A
	 * childless node of a category that is not last descends into the next category's top
	 * children, and its item stays in the context until that subtree is done. A childless node in
	 * the last category is a leaf. For A = {a1, a2} and B = {b1, b2}, the calls are: before a1,
	 * leaf b1, leaf b2, after a1, and the same for a2.
	 */
	private void _visitAxis(int currentCategory, SimpleAxisVisitor visitor, List<? extends QNode> children, QItemContext.Mutable context)
	{
		if (children == null) return;
		for (int ct = 0, end = children.size(); ct < end; ct++)
		{
			QNode node = children.get(ct);
			List<? extends QNode> kids;
			int childCategory = currentCategory;
			if (node.hasChildren())
			{
				kids = node.getChildren();
			}
			else if (currentCategory < (getCategories().size() - 1))
			{
				// Only childCategory moves forward; currentCategory stays the same for the
				// remaining siblings in this loop.
				kids = getCategories().get(++childCategory).getChildren();
			}
			else kids = null;
			if (kids != null)
			{
				visitor.visitBeforeChildren(node, context);
				// Only childless nodes, cast as items, are recorded for their category; grouping
				// nodes are not.
				if (!node.hasChildren()) context.setItemForCategory((QInternalItem)node);
				_visitAxis(childCategory, visitor, kids, context);
				// Removed before visitAfterChildren, so that callback sees the context without
				// this node's item.
				if (!node.hasChildren()) context.removeItemForCategory(node.getCategory());
				visitor.visitAfterChildren(node, context);
			}
			else
			{
				visitor.visitLeaf((QInternalItem)node, context);
			}
		}
	}

	/**
	 * Returns the category after the given one.  
	 * @return null if there is no next category.
	 */
	public QInternalCategory getNextCategory(QCategory category)
	{
		int index = categories.indexOf(category);
		// An unknown category gives -1 and fails the first test, and the last category fails the
		// second, so both return null.
		if (index >= 0 && index < categories.size() - 1)
		{
			return categories.get(index + 1);
		}
		return null;
	}

	/*
	 * @param category
	 * @return The category before the given category, or null if the category is the first category.
	 */
	public QInternalCategory getPreviousCategory(QCategory category)
	{
		int index = categories.indexOf(category);
		// index < 1 covers both a category that is not found (-1) and the first category (0).
		if (index < 1) return null;
		return categories.get(index-1);
	}

	/**
	 * A childless node still counts as having children when its category is not the last, because
	 * the next category's items nest under it. A node whose category is not in the list gives -1,
	 * which passes that test whenever the list is not empty.
	 */
	public boolean hasChildren(QNode node)
	{
		if (node.hasChildren())
		{
			return true;
		}
		else if (categories.indexOf(node.getCategory()) < categories.size() - 1)
		{
			return true;
		}
		return false;
	}
	
	public List<? extends QInternalNode> children(QNode node)
	{
		return children(node, null);
	}

	/**
	 * Returns the children of the given node, taking any node range selection into account.
	 */
	protected List<? extends QInternalNode> children(QNode node, QInternalProjectionRange selection)
	{
		return children(node, selection, false);
	}

	/**
	 * Returns the children of the given node, taking any node range selection into account.
	 * If {@code immediateOnly} is set, a node without children of its own gets no items
	 * of the next category.
	 */
	protected List<? extends QInternalNode> children(QNode node, QInternalProjectionRange selection, boolean immediateOnly)
	{
		// Own children are copied into a new list, so the filtering below never changes the node's
		// list. Returns null for a childless node in the last category or when immediateOnly is
		// set.
		List<QInternalNode> children = null;
		if (node.hasChildren())
		{
			children = new ArrayList<QInternalNode>(((QInternalNode)node).getChildren());
		}
		else
		{
			int index = categories.indexOf(node.getCategory());
			if (index < 0)
				throw new RuntimeException(com.sytalin.core.internal.view.spreadsheet.Messages.getString("ProjectionAxis3"));
			if (!immediateOnly && index < categories.size() - 1)
				children = new ArrayList<QInternalNode>(categories.get(index + 1).getChildren());
		}
		// Filtering happens only for a NodeSelection, which is then cast to
		// QInternalProjectionNodeRange. The range is looked up by the category of the first
		// child's parent, since all entries share that parent.
		if ((selection != null) && (children != null) && !children.isEmpty() && (selection instanceof NodeSelection))
		{
			QInternalNode parent = children.get(0).getParent();
			NodeSelection.NodeSelectionRange range = (NodeSelection.NodeSelectionRange) ((QInternalProjectionNodeRange)selection).getRangeFor(parent.getCategory());
			if (range != null)
			{
				// Same parent as the anchor: keeps the children from the range's from index to its
				// to index, inclusive. A range of 1 to 3 over five children keeps three.
				if (parent == range.anchor().getParent())
				{
					List<QInternalNode> newChildren = new ArrayList<QInternalNode>();
					for (int ct = range.from().getChildIndex(), end = range.to().getChildIndex(); ct <= end; ct++)
					{
						newChildren.add(children.get(ct));
					}
					children = newChildren;
				}
				else
				{
					// The anchor's parent lies above this parent: the list is kept whole only if
					// one of the selected siblings in the range contains this parent, and
					// otherwise becomes null.
					if (range.anchor().getParent().isAncestorOfOrEqualTo(parent))
					{
						List<QInternalNode> newChildren = null;
						for (int ct = range.from().getChildIndex(), end = range.to().getChildIndex(); ct <= end; ct++)
						{
							if (((QInternalNode) range.anchor().getParent().getChildren().get(ct)).isAncestorOfOrEqualTo(parent))
							{
								newChildren = children;
							}
						}
						children = newChildren;
					}
					else if (parent.isAncestorOfOrEqualTo(range.anchor().getParent()))
					{
						QInternalNode rangeParent = range.anchor().getParent();
						while (rangeParent.getParent() != parent)
						{
							rangeParent = rangeParent.getParent();
						}
						children = new ArrayList<QInternalNode>();
						children.add(rangeParent);
					}
					else
					{
						// Unrelated to the selected range, so no children are returned.
						children = null;
					}
				}
			}
		}
		return children;
	}

	/**
	 * Get the immediate parent of the given node.
	 * @param node
	 * @return the immediate parent of the input node.  If node's parent is a category,
	 * and there is more than one category, the category's item in the next highest category
	 * is returned as a parent.  If there's just the one category, then there is no parent, 
	 * and null is returned.
	 */
	public QInternalNode getParent(QInternalNode node, QItemContext context)
	{
		// The context must not be null when the parent is a category other than the first, since
		// the item of the previous category is read from it.
		QInternalNode parent = node.getParent();
		if (parent instanceof QCategory)
		{
			QCategory parentCategory = getPreviousCategory((QCategory) parent);
			if (parentCategory != null)
				parent = (QInternalNode) context.getContextItem(parentCategory);
			else
				parent = null;
		}
		return parent;
	}

	public boolean isHideEmpty(XCoordinate slice)
	{
		// Never hides empty slices here.
		return false;
	}

	public boolean canSetVisible()
	{
		// Asks the projection's toggle permission, with a null second argument.
		return QProjection.cCanToggleHideCategoryTiles.checkPermission(getProjection(), null);
	}

	public void setVisible(final boolean newVisible)
	{
		// The old value is captured before the change is posted. Property listeners are called
		// even when the new value equals the old one, and then didChange is sent through
		// clearCachesAndNotifyListeners.
		final boolean oldValue = visible;
		new BooleanValueChange(oldValue, newVisible)
		{
			protected void set(boolean value)
			{
				visible = value;
			}
		}.post();

		for (IPropertyObject.Mutable.Listener listener:getListenerArray(IPropertyObject.Mutable.Listener.class))
		{
			listener.propertyDidChange(AbstractCategoryAxis.this, IHasVisibility.visible, oldValue, newVisible);
		}
		clearCachesAndNotifyListeners();
	}

	public boolean isVisible()
	{
		return visible;
	}

	public QFormatSource getFormatSource()
	{
		// Delegates to the projection's format source.
		return getProjection().getFormatSource();
	}
}
