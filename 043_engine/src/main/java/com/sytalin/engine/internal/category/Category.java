package com.sytalin.engine.internal.category;

import com.sytalin.engine.api.ICategoryStructureAdvisor;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.api.permission.CategoryNodePermissionContext;
import com.sytalin.engine.api.permission.SytalinEngineGrants;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QuotingStyle;
import com.sytalin.engine.internal.formula.Expression;
import com.sytalin.engine.internal.general.NameFactory;
import com.sytalin.engine.internal.general.NameObject;
import com.sytalin.engine.internal.general.Namespace;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.SubxLocale;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.role.IGrantFactory;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.change.ChangeMap;
import com.dornelix.general.core.iapi.change.IntValueChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.SubxArrayList;
import com.dornelix.general.core.iapi.collection.SubxList;
import com.dornelix.general.core.iapi.file.FileDictionary;
import com.dornelix.general.core.iapi.numberformat.NumberFormatManager;
import com.dornelix.general.core.iapi.numberformat.NumberFormatTypes;
import com.dornelix.general.core.iapi.numberformat.ext.NumberFormatExtensionRegistry;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.role.LockSettingXMLContext;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLMapTag;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringReader;
import com.dornelix.general.core.iapi.xml.XMLStringTag;
import com.dornelix.general.core.iapi.xml.XMLStringWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * This class is the internal implementation of QCategory.
 *
 */
public class Category extends CategoryParent implements QInternalCategory, IXMLReadNotify {

	protected String uuid = UUID.randomUUID().toString();
	protected int id = -1;

	/**
	 * These are all of the tables that use us, (both owners and not).
	 * When this list goes empty, the category is deactivated.
	 * The first table in this list is the first one added.
	 */
	protected ChangeList<Matrix> tables;

	/**
	 * The number format for items in this category
	 */
	INumberFormat.Single itemNumberFormat;

	/**
	 * This is a list of attributes for categories.  For example, someone
	 * might like to have Name, Description and Address for all categories
	 * of type Customer.
	 */
	protected ChangeList<String> descriptors;

	/** A dictionary from descriptor to its associated value generator */
	protected ChangeMap<String, ExpressionItemDescriptorValueGenerator> descriptorValueGenerators;

	/**
	 * A reference to the parent category (null if nobody is assigned)
	 * to me.  Relevant when doing sub-category-related
	 * stuff, such as going to sub-category on
	 * drill-down.
	 */
	protected Category parentCategory;

	/**
	 * A reference to the child category (null if nobody is assigned)
	 * to me.  Relevant when doing sub-category-related
	 * stuff, such as subtotals on hierarchy
	 * nodes.
	 */
	protected Category childCategory;

	/**
	 * Maps from an item index to the item in this category
	 * that has that index.
	 */
	protected transient ChangeList<Item> items;

	/**
	 * Object that does the real work for me
	 * of generating names and handling unique naming.
	 */
	protected NameFactory nameFactory;

	/**
	 * My auto-structure-management
	 */
	protected ICategoryStructureAdvisor structureAdvisor;

	/**
	 * The minimal-name Namespace for all nodes in this category.
	 */
	protected transient Namespace namespace;

	/**
	 * Cached depth, -1 when not yet computed
	 */
	protected transient int depth = -1;

	/**
	 * Type string for categories
	 */
	public static final String cType = Messages.getString("Category1"); //$NON-NLS-1$

	/**
	 * Default ctor
	 */
	public Category() {
		this(new ArrayList<QNode>(0));
	}

	/**
	 * Ctor which takes the list of child nodes.
	 *
	 * @param children the child nodes
	 */
	public Category(List<? extends QNode> children) {
		// Items are not gathered here. The name constructor, file and XML reading, and setChildren
		// do it.
		super(children);
		tables = ChangeList.create();
		nameFactory = new NameFactory(this);
		createNamespace();
	}

	/**
	 * Ctor which takes a name and creates a default ROOT node child.
	 *
	 * @param name the Category name
	 */
	public Category(String name) {
		this(name, -1);
	}

	/**
	 * Ctor which takes a name and id and creates a default ROOT node child.
	 *
	 * @param name the Category name
	 * @param id the category id, -1 if not yet assigned
	 */
	public Category(String name, int id) {
		this(new ArrayList<QNode>(0));
		this.id = id;
		_setName(name);
		gatherItems();

		// A category made by name always starts with one default item at child offset 0.
		Item item = createItem(null, null);
		_addChildNodes(new CategoryNode[] { item }, 0);
	}

	private void createNamespace() {
		if (namespace != null) {
			namespace.unregister(this);
		}
		namespace = new Namespace(new Namespace.Callback() {
			@Override
			public void minimalNameChanged(CategoryNode node, String oldMin, String newMin) {
				node.minimalNameChanged(oldMin, newMin);
			}
		});
		namespace.register(this, true);
	}

	/**
	 * Clone the category; the clone gets a new UUID, no id, no tables and its own
	 * items, namespace and name factory.
	 *
	 * @return the clone
	 */
	@Override
	public Category clone() {
		XCloneContext.cInstance.begin();
		try {
			// Every clone call runs between begin and end on the shared clone context. end is in
			// finally so the context is closed even if cloning fails.
			final Category result = (Category) XCloneContext.cInstance.clone(this, super.clone());

			// Give the clone its own copy of the advisor
			if (structureAdvisor != null) {
				// The advisor is cloned and installed on the clone, so the original's advisor
				// stays bound to the original.
				result.structureAdvisor = structureAdvisor.clone();
				result.structureAdvisor.install(result);
			}

			result.resetUUID();
			result.id = -1;
			result.depth = -1;
			// The clone starts with no tables, so it is not alive and has no model until it is
			// added to one. Its id is assigned at that point.
			result.tables = ChangeList.create();
			result.gatherItems();
			// The namespace is cleared first, so createNamespace does not unregister the clone
			// from a namespace carried over from the original.
			result.namespace = null;
			result.createNamespace();
			result.nameFactory = new NameFactory(result);
			return result;
		} finally {
			XCloneContext.cInstance.end();
		}
	}

	/**
	 * A category is linked iff it is contained in two or more visible tables.
	 * @return if linked then true else false
	 */
	@Override
	public boolean isLinked() {
		// Hidden tables do not count, so a category in one visible and one hidden table is not
		// linked.
		if (getMatrices().size() > 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getLevel() {
		return -1;
	}

	@Override
	public int getDepth() {
		if (depth == -1) {
			// The superclass depth counts this category as a level. One is taken off because the
			// category itself sits at level -1. The value is cached until a structural change
			// posts resetDepthCache.
			depth = super.getDepth() - 1;
		}
		return depth;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	protected String getType() {
		return cType;
	}

	/**
	 * Assign an id if needed and tell listeners this category is about to be added to a table
	 * @param table the table being added to
	 */
	public void willAddToTables(Matrix table) {
		// The id is taken from the model only the first time the category joins a table. Clones
		// and new categories start at -1 and get a fresh one here.
		if (id == -1) {
			id = table.getModel().nextCategoryId();
		}

		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryWillAddToTable(this, table);
		}
	}

	/**
	 * Add myself to a new table
	 *
	 * @param table the table being added to
	 */
	public void addToTables(Matrix table) {
		tables.add(table);

		// Only the first table activates the category, installs the advisor and wires the
		// descriptors. Later tables only notify the listeners.
		if (tables.size() == 1) {
			activate();

			// First table: install the advisor and wire the descriptor expressions
			if (structureAdvisor != null) {
				structureAdvisor.install(this);
			}
			wireDescriptors();
		}

		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryDidAddToTable(this, table);
		}
	}

	/**
	 * Tell listeners this category is about to be removed from a table
	 * @param table object to remove from
	 */
	public void willRemoveFromTables(Matrix table) {
		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryWillRemoveFromTable(this, table);
		}

		// The last table is about to go
		if (tables.size() == 1) {
			if (structureAdvisor != null) {
				structureAdvisor.uninstall(this);
			}
			unwireDescriptors();
		}
	}

	/**
	 * Remove myself from a table.
	 * @param table object to remove from
	 */
	public void removeFromTables(Matrix table) {
		tables.remove(table);

		// If we are out of tables, deactivate
		if (tables.size() == 0) {
			deactivate();
		}

		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryDidRemoveFromTable(this, table);
		}
	}

	/**
	 * A category is alive if it has any tables.
	 *
	 * @return true if it is alive false it is dead
	 */
	@Override
	public boolean isAlive() {
		// The null check is needed because the superclass constructor runs before tables is
		// assigned.
		if (tables != null && tables.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * This should be used when the user is using this category, (not
	 * dimmed).
	 *
	 * @return list of Matrixes which are not hidden
	 */
	@Override
	public List<Matrix> getMatrices() {
		Iterator<Matrix> iterator = tables.iterator();
		List<Matrix> result = null;
		while (iterator.hasNext()) {
			Matrix table = iterator.next();
			if (table.isHidden()) {
				if (result == null) {
					result = new ArrayList<>(tables);
				}
				result.remove(table);
			}
		}

		// With no hidden tables, this returns the live table list and no copy is made. Otherwise
		// it returns a copy without the hidden ones. Callers must not modify the result.
		return (result == null ? tables : result);
	}

	@Override
	protected Iterator<? extends NameObject> getNameChildren() {
		return children.iterator();
	}

	@Override
	protected Iterator<? extends NameObject> getNameParents() {
		return tables.iterator();
	}

	/**
	 * THIS RETURNS THE CATEGORY MEMBER.  THIS IS DIFFERENT FROM CATEGORY FOR NODE.
	 *
	 * @return this category
	 */
	@Override
	public Category getCategory() {
		return this;
	}

	/**
	 * {@inheritDoc}
	 * @return the model of the category
	 */
	@Override
	public Model getModel() {
		if (tables.size() == 0) {
			return null;
		}
		// The model comes from the first table. It is null when the category is in no table.
		return tables.get(0).getModel();
	}

	/**
	 * Given a list of nodes to be added to the category, check that we don't blow any model limits
	 *
	 * @param parent the parent receiving the nodes
	 * @param nodes the nodes being added
	 * @param childOffset offset among the parent's children
	 * @param itemOffset offset among the category's items
	 * @param itemCount number of items being added
	 */
	void _willAddItems(CategoryParent parent, CategoryNode[] nodes, int childOffset,
			int itemOffset, int itemCount) {
		// Each table gains cells for the new items; refuse the addition if
		// the cell count would overflow an int.

		int newCellCount = 0;
		int end = tables.size();
		for (int ct = 0; ct < end; ct++) {
			Matrix table = tables.get(ct);

			// watch for the int overflows on the result amount
			int cellCount = table.getCellCount();
			// Cells added to this table are its cells per item times the new item count. For
			// example, 1200 cells over 12 items with 3 added gives 1200 / 12 * 3 = 300. The
			// division comes first, so the product stays as small as the final count.
			int itemsToInsert = cellCount / getItemCount() * itemCount;

			// A negative value means the int arithmetic wrapped, either in the product or in the
			// new table total. The addition is refused before any listener or table has been told
			// about it.
			if (itemsToInsert < 0 || (cellCount + itemsToInsert) < 0) {
				throw new PermissionException(Printf.format(Messages.getString("Category_TooManyCellsError"), //$NON-NLS-1$
						new Object[] { Integer.MAX_VALUE }));
			}
			newCellCount += itemsToInsert;
		}

		Model model = getModel();
		if (model != null) {
			model.assertCanInsertCells(newCellCount);
		}

		// Announce to the listeners
		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryItemsWillAdd(this, itemOffset, itemCount);
		}

		// Every table enters batch mode before any of them hears about the items. The matching
		// endBatchUpdate calls are in _didAddItems, so each _willAddItems must be followed by
		// _didAddItems or the tables stay in batch mode.
		for (int ct = 0; ct < end; ct++) {
			tables.get(ct).beginBatchUpdate(false);
		}

		for (int ct = 0; ct < end; ct++) {
			tables.get(ct)._willAddItems(this, parent, nodes, childOffset, itemOffset, itemCount);
		}
	}

	/**
	 * Method after we actually insert the items
	 *
	 * @param parent the parent receiving the nodes
	 * @param nodes the nodes added
	 * @param childOffset offset among the parent's children
	 * @param offset offset among the category's items
	 * @param count number of items added
	 * @param newItems the added items
	 */
	void _didAddItems(CategoryParent parent, CategoryNode[] nodes, int childOffset,
			int offset, int count, List<Item> newItems) {
		// The item list and indices are updated before listeners and tables are told, so they
		// already see the new item positions.
		addItems(newItems, offset);

		List<CategoryNode> nodeList = Arrays.asList(nodes);
		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryNodeChildrenDidAdd(this, parent, nodeList);
		}


		// Do each table
		int end = tables.size();
		for (int ct = 0; ct < end; ct++) {
			tables.get(ct)._didAddItems(this, parent, nodes, childOffset, offset, count);
		}

		for (int ct = 0; ct < end; ct++) {
			tables.get(ct).endBatchUpdate(false);
		}

		// Announce
		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryItemsDidAdd(this, offset, count);
		}
	}

	/**
	 * Tell listeners and tables that items are about to be removed
	 *
	 * @param parent the parent losing the nodes
	 * @param nodes the nodes being removed
	 * @param childOffset offset among the parent's children
	 * @param offset offset among the category's items
	 * @param count number of items being removed
	 */
	void _willRemoveItems(final CategoryParent parent, CategoryNode[] nodes, int childOffset,
			final int offset, final int count) {
		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryItemsWillRemove(this, offset, count);
		}

		// The notifications run over a snapshot of the tables, so a change to the table list
		// during a callback cannot disturb these loops.
		List<Matrix> tablesCopy = new ArrayList<>(tables);

		int end = tablesCopy.size();
		for (int ct = 0; ct < end; ct++) {
			tablesCopy.get(ct).beginBatchUpdate(false);
		}

		// Notify the tables in reverse order
		for (int ct = end - 1; ct >= 0; ct--) {
			tablesCopy.get(ct)._willRemoveItems(this, parent, nodes, childOffset, offset, count);
		}

		List<CategoryNode> nodeList = Arrays.asList(nodes);
		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryNodeChildrenWillRemove(this, parent, nodeList);
		}
	}

	/**
	 * Tell listeners and tables that items were removed
	 * @param parent the parent that lost the nodes
	 * @param nodes the nodes removed
	 * @param childOffset offset among the parent's children
	 * @param offset offset among the category's items
	 * @param count number of items removed
	 */
	void _didRemoveItems(CategoryParent parent, CategoryNode[] nodes, int childOffset, int offset, int count) {
		// The items are dropped from the list and renumbered before anyone is notified of the
		// removal.
		removeItems(offset, count);

		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryItemsDidRemove(this, offset, count);
		}

		List<Matrix> tablesCopy = new ArrayList<>(tables);

		int end = tablesCopy.size();
		// Notify the tables in reverse order
		for (int ct = end - 1; ct >= 0; ct--) {
			tablesCopy.get(ct)._didRemoveItems(this, parent, nodes, childOffset, offset, count);
		}

		for (int ct = 0; ct < end; ct++) {
			tablesCopy.get(ct).endBatchUpdate(false);
		}
	}

	/**
	 * Tell the matrices that this category will group;
	 *
	 * @param groupParent parent of the new group
	 * @param group the new group
	 * @param children the nodes being grouped
	 */
	void _groupWillAdd(CategoryParent groupParent, Group group, List<CategoryNode> children) {
		for (Matrix table : tables) {
			table._groupWillAdd(groupParent, group);
		}
		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryGroupWillAdd(this, children);
		}
	}

	/**
	 * Tell the matrices that this category did group;
	 *
	 * @param group the new group
	 */
	void _groupDidAdd(Group group) {
		resetDepthCache();

		for (Matrix table : tables) {
			table._groupDidAdd(group);
		}
		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryGroupDidAdd(this, group);
		}
	}

	/**
	 * Check the node-level permission on every table that contains this category, failing if any one of them fails
	 *
	 * @param <C> context type
	 * @param permission the permission to check
	 * @param context the permission context
	 * @return true if every table grants the permission
	 */
	protected <C> boolean _checkNodePermission(XPermission<QMatrix, CategoryNodePermissionContext<C>> permission, CategoryNodePermissionContext<C> context) {
		int end = tables.size();
		for (int ct = 0; ct < end; ct++) {
			if (!permission.checkPermission(tables.get(ct), context)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Assert the node-level permission on every table that contains this category
	 *
	 * @param permission the permission to assert
	 * @param <T> context type
	 * @param <C> context value type
	 * @param context the permission context
	 */
	protected <C, T extends CategoryNodePermissionContext<C>> void _assertNodePermission(XPermission<QMatrix, T> permission, T context) {
		int end = tables.size();
		for (int ct = 0; ct < end; ct++) {
			permission.assertPermission(tables.get(ct), context);
		}
	}

	/**
	 * Fired off just before the group is removed
	 *
	 * @param group the group being removed
	 */
	void _groupWillRemove(Group group) {
		// Tell the tables the group is about to go
		List<Matrix> tablesCopy = new ArrayList<>(tables);
		int end = tablesCopy.size();
		for (int ct = 0; ct < end; ct++) {
			tablesCopy.get(ct)._groupWillRemove(group);
		}

		// Fire off the listeners
		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryGroupWillRemove(this, group);
		}
	}

	/**
	 * Fired off just after the group is removed
	 *
	 * @param parent the parent that held the group
	 * @param children the former children of the group
	 */
	void _groupDidRemove(CategoryParent parent, List<CategoryNode> children) {
		resetDepthCache();

		// Just tell everybody about it
		List<Matrix> tablesCopy = new ArrayList<>(tables);
		int end = tablesCopy.size();
		for (int ct = 0; ct < end; ct++) {
			tablesCopy.get(ct)._groupDidRemove(parent);
		}

		// Fire off the listeners
		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryGroupDidRemove(this, children);
		}
	}

	/**
	 * Clear the cached depth, also on undo and redo.
	 */
	private void resetDepthCache() {
		// Posted as a change, so the cache is also cleared on undo and redo.
		new NotifyChange() {
			@Override
			protected void change() {
				depth = -1;
			}
		}.post();
	}

	/**
	 * Recursively collect this category's items and set up their indices.
	 * This can be called multiple times per category, e.g. during
	 * XML reading.
	 */
	private void gatherItems() {
		resetDepthCache();

		SubxList<Item> list = new SubxArrayList<>();
		gatherItems(list);
		resetItemIndices(0, true);
		items = ChangeList.create(list);
		resetItemIndices(0, false);
	}

	private void addItems(List<Item> newItems, int offset) {
		resetDepthCache();

		resetItemIndices(offset, true);
		items.addAll(offset, newItems);
		resetItemIndices(offset, false);
	}

	private void removeItems(final int offset, int length) {
		resetDepthCache();

		resetItemIndices(offset, true);
		// Each removal shifts the rest down, so removing at the same offset length times deletes
		// the range. For example, offset 3 with length 2 on 10 items leaves 8 items, and items
		// formerly at 5 to 9 are renumbered 3 to 7.
		while (length-- > 0) {
			items.remove(offset);
		}
		resetItemIndices(offset, false);
	}

	/**
	 * Posts one reindex pass that runs only on undo and, when called again with false, one that
	 * runs only on redo. Callers post the undo pass before changing the item list and the redo
	 * pass after it. Changes replay forward in posting order and backward in reverse, so in both
	 * directions the renumbering runs after the list has reached its final state. Each item's
	 * index then always equals its position. Only positions from startOffset on are rewritten, so
	 * entries before it must already be correct.
	 */
	private void resetItemIndices(final int startOffset, final boolean onUndo) {
		new Change() {
			@Override
			public void redo() {
				if (!onUndo) {
					int end = items.size();
					for (int ct = startOffset; ct < end; ct++) {
						items.get(ct).setItemIndex(ct);
					}
				}
			}

			@Override
			public void undo() {
				if (onUndo) {
					int end = items.size();
					for (int ct = startOffset; ct < end; ct++) {
						items.get(ct).setItemIndex(ct);
					}
				}
			}
		}.post();
	}

	/**
	 * Make sure that the name is unique.
	 * @param suggestedName string to be tested for uniqueness
	 * @return true if no other node in the tables uses this name
	 */
	@Override
	public boolean isLegalName(String suggestedName) {
		if (suggestedName == null || suggestedName.length() == 0) {
			return false;
		}

		// Null and empty names are rejected before trimming. The lookup then uses the trimmed
		// name.
		suggestedName = suggestedName.trim();

		for (Iterator<Matrix> iterator = getTableIterator(); iterator.hasNext();) {
			// Every table is checked. The name is legal only if, in each table, this category is
			// the single node with this name or no node has it.
			Collection<?> nodes = iterator.next().nodesNamed(suggestedName);
			if (nodes.size() > 1) {
				return false;
			} else if (nodes.size() == 1 && nodes.iterator().next() != this) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Get a name for a new item from the name factory.  If that name is not
	 * legal in the context of the parent, fall back to a forced name.
	 *
	 * @param parent The parent of the item being created
	 * @param previousName the previous name
	 * @param previousPreviousName the name before the previous one
	 * @return the new name
	 */
	String nextItemName(CategoryParent parent, String previousName, String previousPreviousName) {
		String newName = nameFactory.getNextName(previousName, previousPreviousName);

		if (parent.isLegalNameForChild(newName)) {
			return newName;
		}
		// Falls back to a forced name when the factory's suggestion is not legal under this
		// parent.
		return getForceName(previousName);
	}

	/**
	 * Get a name for a new group, ignoring any previous names.
	 * It must be legal in the context of the parent.
	 *
	 * @param parent The parent of the group being created
	 * @return a String name for a new group
	 */
	String nextGroupName(CategoryParent parent) {
		return nextItemName(parent, null, null);
	}

	/**
	 * Read from this dict dict.
	 *
	 * @param dict the dictionary to read from
	 */
	@Override
	public void readFromFileDictionary(FileDictionary dict) {
		if (dict.hasKey("id")) { //$NON-NLS-1$
			id = dict.getInt("id"); //$NON-NLS-1$
		}
		if (dict.hasKey("_oid")) { //$NON-NLS-1$
			dict.registerGlobalObject(this, dict.getNumber("_oid")); //$NON-NLS-1$
		}

		/**
		 * support of older files
		 */
		if (dict.hasKey("globalCategoryNumber")) { //$NON-NLS-1$
			dict.registerGlobalObject(this, dict.getNumber("globalCategoryNumber")); //$NON-NLS-1$
		}

		super.readFromFileDictionary(dict);

		// The children are read by the superclass, and then the item list, indices and namespace
		// are rebuilt from them.
		gatherItems();

		createNamespace();
	}

	/**
	 * Write me to the dictionary.
	 * @param dict the dictionary to write to
	 */
	@Override
	public void writeToFileDictionary(FileDictionary dict) {
		super.writeToFileDictionary(dict);
		dict.put("id", id); //$NON-NLS-1$
		// An object id is written only when the category is shared by several tables. On reading,
		// it is registered as a global object at "_oid", so every table resolves to the same
		// category.
		if (tables.size() > 1) {
			dict.put("_oid", dict.oidFromGlobalObject(this)); //$NON-NLS-1$
		}
	}

	/**
	 * Get the key for the children in a FileDictionary
	 * @return the children key
	 */
	@Override
	protected String fileDictionaryChildrenKey() {
		return "nodes"; //$NON-NLS-1$
	}

	@Override
	public int indexOf(QInternalItem item) {
		// Uses the item's cached index and does not check that the item belongs to this category.
		return item.getItemIndex();
	}

	@Override
	public Item getItemAt(int index) {
		return items.get(index);
	}

	/**
	 * Nothing to prepare before reading XML.
	 */
	@Override
	public void willReadXML() {
	}

	/**
	 * Called when an XML read is done on us and we need loose ends like our item indices to be set up below us.
	 */
	@Override
	public void didReadXML() {
		gatherItems();

		createNamespace();

		// Older files kept the data item matrix on the category; move the link to the matrix
		XAnonymousProperty<QMatrix> cDeprecatedDataItemMatrixProperty = XAnonymousProperty.cFactory.get("dataItemMatrix", QMatrix.class); //$NON-NLS-1$
		// An older file may keep the data item matrix on the category. The link is moved to the
		// matrix and cleared here.
		QMatrix matrix = get(cDeprecatedDataItemMatrixProperty);
		if (matrix != null) {
			set(cDeprecatedDataItemMatrixProperty, null);
			matrix.set(Matrix.cDataItemCategoryProperty, this);
		}
	}

	private final static XMLTag sUUIDTag = new XMLStringTag("uuid", false); //$NON-NLS-1$
	private final static XMLTag sIdTag = new XMLIntegerTag("id"); //$NON-NLS-1$
	private final static XMLTag sDescriptorsTag = new XMLObjectArrayTag("descriptors", new XMLStringReader(), new XMLStringWriter(), "descriptor"); //$NON-NLS-1$ //$NON-NLS-2$
	private final static XMLTag sItemNumberFormatTag = XMLObjectTag.createGlobalObjectTag("item-number-format", (IFactoryRegistry) NumberFormatExtensionRegistry.instance()); //$NON-NLS-1$
	private final static XMLTag sChildCategoryTag = XMLObjectTag.createGlobalObjectTag("child-category", Category.cFactory); //$NON-NLS-1$
	private final static XMLTag sAdvisorTag = XMLObjectTag.createGlobalObjectTag("advisor", ICategoryStructureAdvisor.cRegistry); //$NON-NLS-1$
	private final static XMLTag sDescriptorExpressionsTag = new XMLMapTag("descriptor-expressions", new XMLStringTag("descriptor"), new XMLStringTag("expression"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			CollectionUtilities.getClassForHashMap(String.class, String.class));

	/**
	 * This holds the expressions for dynamic descriptors as read from XML,
	 * until they can be parsed in the context of a table.
	 */
	private transient Map<String, String>readExpressions;

	@Override
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = super.getXMLTags();

		tags.add(sUUIDTag);
		tags.add(sIdTag);
		tags.add(sDescriptorsTag);
		tags.add(sItemNumberFormatTag);
		tags.add(sChildCategoryTag);
		tags.add(sAdvisorTag);
		tags.add(sDescriptorExpressionsTag);
		return tags;
	}

	@Override
	public Object getXMLTagValue(XMLTag tag) {
		if (tag == sUUIDTag) {
			return uuid;
		}
		if (tag == sIdTag) {
			return IntegerCache.get(id);
		}
		if (tag == sDescriptorsTag) {
			// An empty descriptor list is reported as null, the same as having none.
			return (descriptors == null || descriptors.size() == 0) ? null : descriptors;
		}
		if (tag == sItemNumberFormatTag) {
			return itemNumberFormat;
		}
		if (tag == sChildCategoryTag) {
			return childCategory;
		}
		if (tag == sAdvisorTag) {
			return structureAdvisor;
		}
		if (tag == sDescriptorExpressionsTag) {
			// Only the expression strings are written, and descriptors with no expression are left
			// out. On reading, they wait in readExpressions until the first table is added.
			if (descriptorValueGenerators != null) {
				Map<String, String>expressions = CollectionUtilities.createHashMap();
				for (String key : descriptorValueGenerators.keySet()) {
					ExpressionItemDescriptorValueGenerator valueGen = descriptorValueGenerators.get(key);
					Expression expression = valueGen.getExpression();
					if (expression != null) {
						expressions.put(key, expression.getExpressionString());
					}
				}
				return expressions;
			} else {
				return null;
			}
		}
		return super.getXMLTagValue(tag);
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == sUUIDTag) {
			uuid = (String) value;
		} else if (tag == sIdTag) {
			id = (Integer) value;
		} else if (tag == sDescriptorsTag) {
			descriptors = ChangeList.create((SubxArrayList<String>) value);
		} else if (tag == sItemNumberFormatTag) {
			itemNumberFormat = (INumberFormat.Single) value;
		} else if (tag == sChildCategoryTag) {
			childCategory = (Category) value;
			if (childCategory != null) {
				// The back link is set directly when reading, with no undo or listeners, unlike
				// setChildCategory.
				childCategory.parentCategory = this;
			}
		} else if (tag == sAdvisorTag) {
			structureAdvisor = (ICategoryStructureAdvisor) value;
			structureAdvisor.install(this);
		} else if (tag == sDescriptorExpressionsTag) {
			readExpressions = (Map<String, String>) value;
		} else {
			super.setXMLTagValue(tag, value);
		}
	}

	private static XMLTag sAllowNodeTag = new XMLBooleanTag("allow-node-mod", false); //$NON-NLS-1$

	@Override
	public XMLTag findDeprecatedTag(String name) {
		int version = XMLContext.getCurrentContext().getTagVersion();

		// These tags are recognised only in files with a tag version below 3000. They are turned
		// into grants rather than stored.
		if (version < 3000 && sAllowNodeTag.getName().equals(name)) {
			return sAllowNodeTag;
		}
		if (version < 3000 && sForceNameLockTag.getName().equals(name)) {
			return sForceNameLockTag;
		}

		return super.findDeprecatedTag(name);
	}

	@Override
	public String resolveNameForTag(XMLTag deprecatedTag, Object value) {
		if (deprecatedTag == sAllowNodeTag) {
			Boolean flag = (Boolean) value;
			// A true flag grants node insertions and deletions on this category. Returning null
			// means the tag is consumed here.
			if (flag) {
				QModel model = (QModel) XMLContext.getCurrentContext().peek("com.sytalin.engine.internal.Model"); //$NON-NLS-1$
				LockSettingXMLContext.addGrant(model, SytalinEngineGrants.cNodeInsertions, this);
				LockSettingXMLContext.addGrant(model, SytalinEngineGrants.cNodeDeletions, this);
			}
			return null;
		} else if (deprecatedTag == sForceNameLockTag) {
			Boolean flag = (Boolean) value;
			// A true flag revokes the category-name grant. A false flag changes nothing.
			if (flag) {
				QModel model = (QModel) XMLContext.getCurrentContext().peek("com.sytalin.engine.internal.Model"); //$NON-NLS-1$
				LockSettingXMLContext.revokeGrant(model, SytalinEngineGrants.cCategoryNames, this);
			}
			return null;
		}
		return super.resolveNameForTag(deprecatedTag, value);
	}

	/**
	 * Get our items
	 * @return iterator over all items
	 */
	@Override
	public Iterator<Item> getItemIterator() {
		return items.iterator();
	}

	/**
	 * Return a list of this category's items.
	 *
	 * @return This is the list of items, useful in a simple loop when the list won't change
	 * from under you.
	 */
	@Override
	public List<Item> getItems() {
		// A read-only view of the live list. Later changes to the items show through it.
		return Collections.unmodifiableList(items);
	}

	/**
	 * Return a list of all items attributes (case preserving).
	 * All of these must be plain old strings.
	 * @return the descriptors, an empty list if there are none (never null)
	 */
	@Override
	public List<String> getDescriptors() {
		if (descriptors == null) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(descriptors);
	}

	/**
	 * Get the canonical casing of a descriptor.
	 *
	 * @param descriptor desc
	 * @return null if not here.
	 */
	public String getCanonicalCase(String descriptor) {
		if (descriptors == null) {
			return null;
		}
		// look for exact match:
		for (String d : descriptors) {
			// An exact match wins. Only when there is none is a case-insensitive match returned,
			// which is the first one in list order.
			if (d.equals(descriptor)) {
				return d;
			}
		}

		// look for weak match
		for (String d : descriptors) {
			if (d.equalsIgnoreCase(descriptor)) {
				return d;
			}
		}

		return null;
	}

	/**
	 * Add a new item descriptor to the category.
	 *
	 * @param descriptor desc
	 */
	@Override
	public void addDescriptor(String descriptor) {
		addDescriptor(descriptor, null);
	}

	/**
	 * Add item descriptor and set any associated expression
	 *
	 * @param descriptor desc
	 * @param expression expr
	 */
	@Override
	public void addDescriptor(String descriptor, QExpression expression) {
		_addDescriptor(descriptor, expression);
		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryItemDescriptorDidAdd(this, descriptor);
		}
		for (Matrix matrix : getMatrices()) {
			matrix.notifyDescriptorAdded(this, descriptor);
		}
	}

	private void _addDescriptor(String descriptor, QExpression expression) {
		cCanAddDescriptor.assertPermission(this, null);
		if (descriptors == null) {
			descriptors = ChangeList.create();
		}
		descriptors.add(descriptor);

		setDescriptorExpression(descriptor, expression);
	}

	private void setDescriptorExpression(String descriptor, QExpression expression) {
		// Any existing generator for the descriptor is unwired and dropped before a new one is
		// made. A null expression therefore just clears it.
		ExpressionItemDescriptorValueGenerator old = descriptorValueGenerators != null ? descriptorValueGenerators.remove(descriptor) : null;
		if (old != null) {
			old.unwire();
		}

		if (expression != null) {
			ExpressionItemDescriptorValueGenerator valueGen = new ExpressionItemDescriptorValueGenerator(this, descriptor, expression);
			if (descriptorValueGenerators == null) {
				descriptorValueGenerators = ChangeMap.create();
			}
			descriptorValueGenerators.put(descriptor, valueGen);
			valueGen.wire(true);
		}
	}

	/**
	 * Attach descriptor expressions, parsing any read from XML in the
	 * context of the first table.
	 */
	protected void wireDescriptors() {
		if (readExpressions != null) {
			descriptorValueGenerators = ChangeMap.create();
			// Descriptor expressions read from XML are only strings until here. They are parsed
			// against the first table, because parsing needs a table, and this replaces any
			// existing generator map. After this, readExpressions is cleared so they are parsed
			// only once.
			Matrix table = tables.get(0);
			for (String descriptor : readExpressions.keySet()) {
				Expression expression = table.parseExpression(null, readExpressions.get(descriptor), true, true);
				descriptorValueGenerators.put(descriptor, new ExpressionItemDescriptorValueGenerator(this, descriptor, expression));
			}
			readExpressions = null;
		}

		if (descriptorValueGenerators != null) {
			for (ExpressionItemDescriptorValueGenerator gen : descriptorValueGenerators.values()) {
				gen.wire(false);
			}
		}
	}

	/**
	 * Disconnect expressions for possible reuse somewhere else
	 */
	protected void unwireDescriptors() {
		if (descriptorValueGenerators != null) {
			for (ExpressionItemDescriptorValueGenerator gen : descriptorValueGenerators.values()) {
				gen.unwire();
			}
		}
	}

	/**
	 * Get the expression used to derive an item descriptor value
	 *
	 * @param descriptor the descriptor
	 * @return a copy of the expression for the item descriptor, or null
	 */
	@Override
	public QExpression getDescriptorExpression(String descriptor) {
		if (descriptorValueGenerators != null) {
			ExpressionItemDescriptorValueGenerator valueGen = descriptorValueGenerators.get(descriptor);
			// Returns a duplicate, so callers cannot alter the live expression.
			return (valueGen != null) ? valueGen.getExpression().duplicate() : null;
		}
		return null;
	}

	/**
	 * Remove item attribute with the given name.
	 *
	 * @param descriptor the descriptor to remove
	 */
	@Override
	public void removeDescriptor(String descriptor) {
		// Tables and listeners are told before the descriptor and its values are removed, so they
		// can still read them.
		for (Matrix matrix : getMatrices()) {
			matrix.notifyDescriptorWillRemove(this, descriptor);
		}

		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryItemDescriptorWillRemove(this, descriptor);
		}
		_removeDescriptor(descriptor);
	}

	private void _removeDescriptor(String descriptor) {
		cCanRemoveDescriptor.assertPermission(this, null);
		setDescriptorExpression(descriptor, null);
		Iterator<Item> iterator = getItems().iterator();
		while (iterator.hasNext()) {
			iterator.next().removeDescriptorValue(descriptor);
		}
		descriptors.remove(descriptor);
	}

	/**
	 * Rename an item descriptor.  This causes all ItemDescriptorValues under oldName
	 * to be reassigned to newName instead (retaining other data).
	 *
	 *
	 * @param oldDescriptor old desc
	 * @param newDescriptor new desc
	 * @param expression expr
	 */
	@Override
	public void renameDescriptor(String oldDescriptor, String newDescriptor, QExpression expression) {
		if (oldDescriptor.equals(newDescriptor)) {
			// Same name: only the expression changes
			setDescriptorExpression(newDescriptor, expression);

			for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
				listener.categoryItemDescriptorDidRename(this, oldDescriptor, newDescriptor);
			}
			for (Matrix table : getMatrices()) {
				table.notifyDescriptorRenamed(this, oldDescriptor, newDescriptor);
			}
		} else {
			// The new descriptor is added and filled with the old values before any notification.
			// The old one is removed only after listeners and tables are told, so both exist while
			// they react.
			_addDescriptor(newDescriptor, expression);
			for (Item item : getItems()) {
				item.setDescriptorValue(newDescriptor, item.getDescriptorValue(oldDescriptor));
			}

			for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
				listener.categoryItemDescriptorDidRename(this, oldDescriptor, newDescriptor);
			}
			for (Matrix table : getMatrices()) {
				table.notifyDescriptorRenamed(this, oldDescriptor, newDescriptor);
			}
			_removeDescriptor(oldDescriptor);
		}
	}

	@Override
	public boolean canAddDescriptor() {
		return cCanAddDescriptor.checkPermission(this, null);
	}

	@Override
	public boolean canRemoveDescriptor(String name) {
		if (descriptors.contains(name) && cCanRemoveDescriptor.checkPermission(this, name)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canRenameDescriptor(String oldName) {
		if (canAddDescriptor() && canRemoveDescriptor(oldName)) {
			return true;
		}
		return false;
	}

	/**
	 * Number format used for the names of this category's items.
	 *
	 * When no category specific format is set, the text format for the model's
	 * locale (or the default locale) is returned.  Returns null when category
	 * item formats are not in use.
	 *
	 * @return format
	 */
	@Override
	public INumberFormat.Single getItemNumberFormat() {
		if (cUseCategoryItemFormats) {
			if (itemNumberFormat == null) {
				Locale locale = getModel() != null ? getModel().getLocale() : SubxLocale.getDefault().getJavaLocale();
				return NumberFormatManager.getInstance().getTextFormat(locale);
			} else {
				return itemNumberFormat;
			}
		}
		return null;
	}

	/**
	 * Item number formats can be set when category item formats are in use
	 * @return whether category item formats are in use
	 */
	@Override
	public boolean canSetItemNumberFormat() {
		return cUseCategoryItemFormats;
	}

	@Override
	public void setItemNumberFormat(INumberFormat.Single format) {
		// General and text formats are stored as null. getItemNumberFormat maps null back to the
		// locale's text format.
		if (format.getType() == NumberFormatTypes.cGeneral || format.getType() == NumberFormatTypes.cText) {
			format = null;
		}

		// Posted as a value change, so setting the format is undoable. The item texts and tables
		// are then refreshed.
		new ValueChange<INumberFormat.Single>(itemNumberFormat, format) {
			@Override
			protected void set(INumberFormat.Single value) {
				itemNumberFormat = value;
			}
		}.post();

		// Now change the text of it all:
		reformat();

		for (Matrix table : tables) {
			table.categoryItemNumberFormatDidChange(this);
		}
	}

	@Override
	protected String formatName(String name) {
		return name;
	}

	/**
	 * Event when a node is about to move
	 *
	 * @param fromParent params
	 * @param fromIndex params
	 * @param toParent params
	 * @param toIndex params
	 * @param count params
	 * @param fromItemIndex params
	 * @param toItemIndex params
	 * @param itemCount params
	 */
	void _willMoveNodes(CategoryParent fromParent, int fromIndex, CategoryParent toParent, int toIndex, int count,
			int fromItemIndex, int toItemIndex, int itemCount) {
		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryNodesWillMove(this, fromParent, fromIndex, toParent, toIndex, count);
		}

		for (Matrix table : tables) {
			table.nodesWillMove(fromParent, fromIndex, toParent, toIndex, count, fromItemIndex, toItemIndex, itemCount);
		}

		resetItemIndices(Math.min(fromItemIndex, toItemIndex), true);
		// The moved items are cut out of the list here and put back by _didMoveNodes. Positions
		// from the lower of the two offsets are renumbered afterwards, because both the source and
		// the target ranges shift.
		items.subList(fromItemIndex, fromItemIndex + itemCount).clear();
	}

	/**
	 * Event after node has moved
	 *
	 * @param fromParent a node that node is moved from
	 * @param fromIndex child index in the old parent
	 * @param toParent a node that node is moved to
	 * @param toIndex child index in the new parent
	 * @param count number of nodes moved
	 * @param fromItemIndex item index the items moved from
	 * @param toItemIndex item index the items moved to
	 * @param itemCount number of items moved
	 */
	void _didMoveNodes(CategoryParent fromParent, int fromIndex, CategoryParent toParent, int toIndex, int count,
			int fromItemIndex, int toItemIndex, int itemCount) {
		List<Item> movers = CollectionUtilities.createArrayList(itemCount);
		for (int ct = 0; ct < count; ct++) {
			toParent.getChildAt(toIndex + ct).gatherItems(movers);
		}
		// toItemIndex is applied to the list with the moved items already removed. The movers are
		// collected from the nodes now sitting at toIndex through toIndex + count - 1 in toParent,
		// so the move must already be done.
		items.addAll(toItemIndex, movers);
		resetItemIndices(Math.min(fromItemIndex, toItemIndex), false);

		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryNodesDidMove(this, fromParent, fromIndex, toParent, toIndex, count);
		}

		for (Matrix table : tables) {
			table.nodesDidMove(fromParent, fromIndex, toParent, toIndex, count, fromItemIndex, toItemIndex, itemCount);
		}
	}

	@Override
	public int getSerialNumber() {
		return id;
	}

	/**
	 * Change the property that uniquely identifies this category.
	 *
	 * @param newId the new id
	 */
	public void setId(int newId) {
		new IntValueChange(id, newId) {
			@Override
			protected void set(int value) {
				id = value;
			}
		}.post();
	}

	/**
	 * Set the children.
	 * This is overridden to regather the items and recalculate their item index
	 * @param children list of children
	 **/
	@Override
	protected void setChildren(List<? extends QNode> children) {
		super.setChildren(children);
		gatherItems();
	}

	/**
	 * return child category if exists
	 * @return category
	 */
	@Override
	public QInternalCategory getChildCategory() {
		return childCategory;
	}

	/**
	 * return parent category if exists
	 * @return category
	 */
	@Override
	public QInternalCategory getParentCategory() {
		return parentCategory;
	}

	/**
	 * Check if a category can be added as the child category to this one.
	 * <P>
	 * The child category can be added if it is not equal to this
	 * category and none of its children categories are equal
	 * to this category.
	 *
	 * @param category children category
	 * @return true if this category can be added to this category;
	 *   false if this category cannot be added to this one.
	 */
	@Override
	public boolean canSetChildCategory(QInternalCategory category) {
		return ((Category) category).validateParent(this);
	}

	/**
	 * Set the child category, with calculation stopped while the
	 * parent/child links are updated.
	 *
	 * @param category children category
	 */
	@Override
	public void setChildCategory(QInternalCategory category) {
		// validateParent walks the chain of child categories starting at the candidate and fails
		// if this category appears in it, so no cycle can form. For example, with A over B over C,
		// C.setChildCategory(A) runs A, then B, then C == C, and returns false.
		if (category != null && !((Category) category).validateParent(this)) {
			throw new RuntimeException("Invalid child category: " + category.getName()); //$NON-NLS-1$
		}

		Model model = getModel();
		if (model != null) {
			// Calculation is stopped while the parent and child links are inconsistent and
			// restarted only once both sides are set.
			model.stopCalculation();
		}

		// Break the old child's bond to us
		if (childCategory != null) {
			// The old child loses its back link before the new child is stored, so a category
			// never lists a parent that no longer points to it.
			childCategory._setParentCategory(null);
		}

		new ValueChange<Category>(childCategory, (Category) category) {
			@Override
			protected void set(Category value) {
				childCategory = value;
			}
		}.post();

		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryChildDidChange(this, childCategory);
		}

		// Create the bond to the child
		if (childCategory != null) {
			childCategory._setParentCategory(this);
		}

		if (model != null) {
			model.startCalculation();
		}
	}

	private boolean validateParent(Category parent) {
		if (parent == this) {
			return false;
		}
		if (childCategory != null) {
			return childCategory.validateParent(parent);
		}
		return true;
	}

	private void _setParentCategory(final Category category) {
		new ValueChange<Category>(parentCategory, category) {
			@Override
			protected void set(Category value) {
				parentCategory = value;
			}
		}.post();

		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryParentDidChange(this, parentCategory);
		}
	}

	/**
	 * Keeping things in synch.  This should happen when a child node does
	 * a setName().
	 *
	 * @param categoryNode the renamed node
	 * @param oldName the node's previous name
	 */
	public void descendantDidRename(CategoryNode categoryNode, String oldName) {
		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryNodeDidRename(this, categoryNode, oldName, categoryNode.getName());
		}
	}

	/**
	 * Can you insert summary formulae: true if every table that is not a dummy allows it.
	 *
	 * @return true if summary formulae can be inserted
	 */
	public boolean canInsertSummaryFormulae() {
		for (Iterator<Matrix> iterator = tables.iterator(); iterator.hasNext();) {
			Matrix table = iterator.next();
			// Dummy tables are skipped, and every other table must allow summary formulae.
			if (table.isDummy() || table.canInsertSummaryFormulae()) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Can you edit descriptors: true if every table allows editing notes and descriptors.
	 *
	 * @return true if descriptors can be edited
	 */
	@Override
	public boolean canEditDescriptors() {
		for (Iterator<Matrix> iterator = tables.iterator(); iterator.hasNext();) {
			Matrix table = iterator.next();
			if (QMatrix.cCanEditNotesDescriptors.checkPermission(table, null)) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Can you edit a descriptor's values: true if every table allows it.
	 *
	 * @param descriptor the descriptor
	 * @return true if it can be edited else false
	 */
	@Override
	public boolean canEditDescriptorValues(String descriptor) {
		for (Iterator<Matrix> iterator = tables.iterator(); iterator.hasNext();) {
			Matrix table = iterator.next();
			if (QMatrix.cCanEditNotesDescriptors.checkPermission(table, descriptor)) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Return the ICategoryStructureAdvisor that is managing this tree.
	 *
	 * @return advisor
	 */
	@Override
	public ICategoryStructureAdvisor getCategoryStructureAdvisor() {
		return structureAdvisor;
	}

	/**
	 * Set which ICategoryStructureAdvisor is managing this tree.
	 *
	 * @param advisor the new advisor
	 */
	@Override
	public void setCategoryStructureAdvisor(ICategoryStructureAdvisor advisor) {
		if (getModel() != null) {
			getModel().stopCalculation();
		}

		if (structureAdvisor != null) {
			structureAdvisor.uninstall(this);
		}

		new ValueChange<ICategoryStructureAdvisor>(structureAdvisor, advisor) {
			@Override
			protected void set(ICategoryStructureAdvisor value) {
				structureAdvisor = value;
			}
		}.post();

		if (structureAdvisor != null) {
			structureAdvisor.install(this);
		}

		if (getModel() != null) {
			getModel().startCalculation();
			// After the advisor swap, this blocks until the restarted calculation finishes.
			getModel().waitForCalculationToComplete();
		}
	}

	/**
	 * Ask advisor permission
	 *
	 * @param parent the parent node
	 * @param offset child offset
	 * @param count number of nodes
	 * @return true if want to add
	 **/
	boolean canAddChildNodes(QParentNode parent, int offset, int count) {
		return canAddChildNodes(parent, offset, count, false);
	}

	/**
	 * As canAddChildNodes, telling the advisor whether the nodes are summary items.
	 */
	boolean canAddChildNodes(QParentNode parent, int offset, int count, boolean summary) {
		if (structureAdvisor != null) {
			return structureAdvisor.canAddChildNodes(parent, offset, count, summary);
		}
		return true;
	}

	/**
	 * Ask advisor permission
	 *
	 * @param parent the parent node
	 * @param offset child offset
	 * @param count number of nodes
	 * @return true if want to delete
	 */
	boolean canDeleteChildNodes(QParentNode parent, int offset, int count) {
		if (structureAdvisor != null) {
			return structureAdvisor.canRemoveChildNodes(parent, offset, count);
		}
		return true;
	}

	/**
	 * Ask advisor permission
	 *
	 * @param parent the parent node
	 * @param offset child offset
	 * @param count number of nodes
	 * @return true if want to group
	 */
	boolean canGroupChildNodes(QParentNode parent, int offset, int count) {
		if (structureAdvisor != null) {
			return structureAdvisor.canGroupChildNodes(parent, offset, count);
		}
		return true;
	}

	/**
	 * Ask advisor permission
	 *
	 * @param parent the parent node
	 * @param group the group to ungroup
	 * @return true if want to ungroup
	 */
	boolean canUngroupChildNodes(QParentNode parent, QGroup group) {
		if (structureAdvisor != null) {
			return structureAdvisor.canUngroupChildNodes(group);
		}
		return true;
	}

	/**
	 * Ask advisor permission
	 *
	 * @param fromParent the current parent
	 * @param fromIndex child index in the current parent
	 * @param toParent the new parent
	 * @param count number of nodes
	 * @return true if want to move
	 */
	boolean canMoveNode(QParentNode fromParent, int fromIndex, QParentNode toParent, int count) {
		if (structureAdvisor != null) {
			return structureAdvisor.canMoveNode(fromParent, fromIndex, toParent, -1, count);
		}
		return true;
	}

	/**
	 * Ask advisor permission
	 *
	 * @param parent the parent node
	 * @param node the node to rename
	 * @return true if want to rename
	 */
	boolean canRename(QParentNode parent, QNode node) {
		if (structureAdvisor != null) {
			return structureAdvisor.canRenameNode(node);
		}
		return true;
	}

	/**
	 * Return whether this is a legal name for the node to set.
	 *
	 * @param parent the parent node
	 * @param node the node to name
	 * @param name the proposed name
	 * @return true if the name is legal
	 */
	boolean isLegalNameForChild(QParentNode parent, QNode node, String name) {
		if (structureAdvisor != null) {
			return structureAdvisor.isLegalName(node, name);
		}
		return true;
	}

	/**
	 * Return the String that is the UUID of this object.
	 * @return the UUID
	 */
	public String getUUID() {
		return uuid;
	}

	/**
	 * Reset the uuid to a new value.
	 */
	@Override
	public void resetUUID() {
		uuid = UUID.randomUUID().toString();
	}

	/**
	 * Is this the category that contains Data Items
	 *
	 * @return true if it is the container else false
	 */
	@Override
	public boolean isDataItemCategory() {
		// An unset property reads as false. Clearing it stores null rather than false.
		return Boolean.TRUE.equals(get(cDataItemCategoryProperty));
	}

	/**
	 * Set/clear the data item category status.
	 *
	 * @param flag true to set, false to clear
	 */
	@Override
	public void setAsDataItemCategory(boolean flag) {
		if (flag) {
			set(cDataItemCategoryProperty, true);
		} else {
			set(cDataItemCategoryProperty, null);
		}
	}

	/**
	 * Does this name multiply define nodes
	 *
	 * @param name node to test uniqueness
	 * @return true if does else false
	 */
	public boolean namesMultipleNodes(String name) {
		return namespace.namesMultipleNodes(name);
	}

	/**
	 * What the category's namespace holds under the lower-case name: a node, a Set of the nodes
	 * sharing it, or null.
	 */
	public Object lookupInNamespace(String name) {
		return namespace.lookup(name);
	}

	/**
	 * Goes through temporary names first, so no new name meets an old one still in use.
	 */
	public void reindex(String prefix) {
		String temporary = "reindex" + UUID.randomUUID().toString().replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$
		int count = getItemCount();
		for (int ct = 0; ct < count; ct++) {
			getItemAt(ct).forceNameWithPermission(temporary + ct);
		}
		for (int ct = 0; ct < count; ct++) {
			getItemAt(ct).forceNameWithPermission((prefix == null ? "" : prefix) + (ct + 1)); //$NON-NLS-1$
		}
	}

	public void delete() {
		for (Matrix matrix : new ArrayList<>(tables)) {
			matrix.removeCategory(this);
		}
	}

	/**
	 * Make sure the category creation grants are in place for this category in the model.
	 *
	 * @param model on which grants to inspect
	 */
	@Override
	public void ensureGrants(QModel model) {
		for (IGrantFactory<QModel, QCategory> grantFactory : QInternalCategory.cCategoryCreationGrants) {
			CurrentSession.ensureGranted(grantFactory, model, this);
		}
	}

	public void nodeMinimalNameChanged(CategoryNode categoryNode, String oldMin, String newMin) {
		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryNodeMinimalNameChanged(this, categoryNode, oldMin, newMin);
		}
	}

	public void itemDescriptorValueChanged(Item item, String descriptor, String oldValue, String newValue) {
		for (QCategory.Listener listener : getListenerArray(QCategory.Listener.class)) {
			listener.categoryItemDescriptorValueDidChange(this, item, descriptor, oldValue, newValue);
		}
		for (Matrix matrix : getMatrices()) {
			matrix.notifyItemDescriptorValueChanged(item, descriptor);
		}
	}

	public String getMinimalName(CategoryNode categoryNode, QuotingStyle style, int minimumLevels) {
		return namespace.getMinimalName(categoryNode, style, minimumLevels);
	}

	/**
	 *
	 * @param name name of the internal node
	 * @return the node with that name
	 */
	@Override
	public QInternalNode getNode(String name) {
		return namespace.getNodeNamed(name);
	}

}
