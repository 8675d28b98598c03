/*
 * Keeps, for one matrix, an ordered list of slicing categories and one selected item per category,
 * and writes those selections into matrix coordinates. A format source supplies per-node collapsed
 * flags. Its listener, the category-change hooks and the selection setters clear two caches. One
 * cache holds, per category, the items visible under the current selections, rebuilt by walking
 * the node tree; the other is a bit set of every visible item combination, which numbers the
 * slices for getSlice and setSlice. When items are removed or collapsed the selection moves to a
 * nearby visible item, and the matrix and selections are also saved to and restored from XML tags.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.iapi.view.spreadsheet.AbstractCategoryAxis;
import com.sytalin.core.iapi.view.spreadsheet.NodeContext;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.core.iapi.view.spreadsheet.QSingleMatrixCategorySlicer;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.change.ChangeMap;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.DoubleWeakHashMap;
import com.dornelix.general.core.iapi.collection.ReversedList;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.xml.XMLIntegerArrayTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class CategorySlicer extends AbstractCategoryAxis
		implements QSingleMatrixCategorySlicer {

	/**
	 * Matrix whose axes the selected items index into; replaced through setAssociatedMatrix, which
	 * also drops categories the new matrix lacks.
	 */
	protected QInternalMatrix matrix;

	/**
	 * Selected item per category; a listed category may map to null when nothing visible can be
	 * selected.
	 */
	protected ChangeMap<QCategory, QItem> selectedItems;

	/*
	 * Cached state; the non-collapsed items are rebuilt on demand after
	 * changes to the underlying model.
	 */
	protected transient Map<QCategory, List<QItem>> nonCollapsedItemsMap = CollectionUtilities
			.<QCategory, List<QItem>> createHashMap();
	/**
	 * Selections stashed by willRemoveCategory so didAddCategory can restore them if the category
	 * returns; an entry is removed once didAddCategory handles it, and replaced on the next
	 * removal.
	 */
	protected transient Map<QCategory, QItem> cachedSelectedItems = new DoubleWeakHashMap<>();

	private transient QFormatSource formatSource;

	/**
	 * Created in the constructor and moved between sources by setFormatSource; it reacts only to
	 * collapsed-flag changes on nodes of this slicer's categories.
	 */
	private QFormatSource.Listener formatListener = null;

	private transient boolean alive  = false;

	public void createListeners() {
		formatListener = new QFormatSource.ListenerAdapter() {
			public <V> void nodeFormatChanged(QFormatSource sender, QNode node,
					QItemContext context,
					XProperty<? super QHasNodeFormat, V> property,
					V oldValue, V newValue) {

				// Only collapse changes matter here, because they alter which items are visible,
				// so both caches are cleared before any listener is told.
				if (property == QNodeFormatMutable.collapsed) {
					if (getCategories().contains(node.getCategory())) {

						clearCaches(true);

						for (QCategorySlicer.Listener listener : getListenerArray(QCategorySlicer.Listener.class)) {
							listener.categoryNodesDidChange(CategorySlicer.this,
									node.getCategory());
						}

						for (QHasCategories.Listener listener : getListenerArray(QHasCategories.Listener.class)) {
							listener.didChange(CategorySlicer.this);

						}
						// Collapsing moves the selection to the visible item nearest the position
						// before the node's first item, e.g. a first item at index 4 gives test
						// index 3, clamped to the visible list; expanding picks the node's first
						// item only when the category had no selection.
						if (QNodeFormatMutable.collapsed.cast(newValue).booleanValue()) {
							updateSelectedItemsForItemRemoval(node.getCategory(), Math.max(node.getItemAt(0).getItemIndex() -1 , 0));
						} else {
							if (getSelectedItem(node.getCategory()) == null) {
								setSelectedItem(node.getItemAt(0), true);
							}
						}

					}
				}
			}

		};

	}

	public CategorySlicer() {
		createListeners();
		categories = ChangeList.create();
		selectedItems = ChangeMap.create();
	}

	@Override
	protected void categoryItemsDidAdd(QCategory sender, int offset, int count) {
		int index = categories.indexOf(sender);
		// Events for categories outside this slicer are ignored, inherited handling included;
		// additions notify listeners but leave the caches alone here.
		if (index >= 0) {
			QCategory category = sender;
			for (QCategorySlicer.Listener listener : getListenerArray(QCategorySlicer.Listener.class)) {
				listener.categoryNodesDidChange(this, category);
			}

			super.categoryItemsDidAdd(sender, offset, count);
		}
	}

	@Override
	protected void categoryItemsDidRemove(QCategory sender, int offset,
			int count) {
		int index = categories.indexOf(sender);
		if (index >= 0) {

			// Removal can drop the selected item or shift indexes, so both caches go before the
			// selection is repaired.
			clearCaches(true);

			QItem item = selectedItems.get(sender);
			if (item != null) {
				// Only a selection inside [offset, offset+count) is moved; e.g. offset 2, count 3
				// and selected index 3 give test index min(2, itemCount-1), which
				// updateSelectedItemsForItemRemoval clamps again to the visible list.
				if ((item.getItemIndex() >= offset)
						&& (item.getItemIndex() < (offset + count))) {
					int itemIndex = Math.min(offset, sender.getItemCount() -1 );
					updateSelectedItemsForItemRemoval(sender, itemIndex);
				}
			}

			for (QCategorySlicer.Listener listener : getListenerArray(QCategorySlicer.Listener.class)) {
				listener.categoryNodesDidChange(this, sender);
			}

			super.categoryItemsDidRemove(sender, offset, count);
		}
	}

	@Override
	protected void categoryNodeDidRename(QCategory sender, QNode node,
			String oldName, String newName) {
		int index = categories.indexOf(sender);
		// Renames change no indexes, so caches stay; listeners are still told the category's nodes
		// changed.
		if (index >= 0) {
			for (QCategorySlicer.Listener listener : getListenerArray(QCategorySlicer.Listener.class)) {
				listener.categoryNodesDidChange(this, sender);
			}

			super.categoryNodeDidRename(sender, node, oldName, newName);
		}
	}

	public void activate() {
		// The flag is set before listeners run, so isAlive already reports the new state inside
		// their callbacks; deactivate follows the same order.
		alive = true;
		for (ILifecycleObject.Listener listener : getListenerArray(ILifecycleObject.Listener.class))
		{
			listener.objectDidActivate(this);
		}
	}
	
	public void deactivate() {
		alive = false;
		for (ILifecycleObject.Listener listener : getListenerArray(ILifecycleObject.Listener.class))
		{
			listener.objectDidDeactivate(this);
		}
	}
	
	public boolean isAlive() {
		return alive;
	}
	
	public void setFormatSource(QFormatSource sheet) {
		// The listener leaves the old source first so its collapse events stop clearing caches
		// here; a null argument detaches without attaching anything.
		if (formatSource != null) {
			formatSource.removeListener(formatListener);
		}

		formatSource = sheet;

		if (formatSource != null) {
			formatSource.addListener(formatListener);
		}
	}

	public QFormatSource getFormatSource() {

		return formatSource;

	}

	public void syncWithProjection(QInternalProjection projection) {
		// The format source is set before the matrix; setAssociatedMatrix needs a non-null matrix
		// because it reads that matrix's categories.
		setFormatSource(projection.getFormatSource());
		setAssociatedMatrix(projection.getMatrix());
	}

	/**
	 * Keeps a stashed selection only if it still belongs to this category and, when a format
	 * source exists, is not collapsed in the context of the selections of the categories before
	 * it. Otherwise it takes the first visible item, or the first item when there is no format
	 * source, or null when everything is collapsed.
	 */
	protected void didAddCategory(QCategory category) {
		clearCaches(true);
		QItem item = cachedSelectedItems.get(category);
		if (item == null || item.getCategory() != category
				|| (getFormatSource() != null && isCollapsed(item,getNodeContext(category)))) {
			if (getFormatSource() != null
					&& getNonCollapsedItems(category).size() > 0) {
				item = getNonCollapsedItems(category).get(0);
			} else if (getFormatSource() == null) {
				item = category.getItemAt(0);
			} else {
				item = null;
			}
		}
		selectedItems.put(category, item);
		// The stash is emptied whichever item was chosen, so a later add without a prior remove
		// starts fresh.
		cachedSelectedItems.remove(category);

	}

	public void addCategory(QCategory category) {

		// Appends at the end of the category list.
		addCategory(category, categories.size());

	}

	/**
	 * Clears both caches and re-announces the category's current selection, letting listeners
	 * refresh after a move even when no item changed.
	 */
	protected void revalidateCategory(QCategory category) {
		clearCaches(true);		
		for (QCategorySlicer.Listener listener : getListenerArray(QCategorySlicer.Listener.class)) {
			listener.slicerSliceChanged(this, category,
					getSelectedItem(category));
		}

		for (QHasCategories.Listener listener : getListenerArray(QHasCategories.Listener.class)) {
			listener.didChange(this);

		}

	}

	protected void willRemoveCategory(QCategory category) {
		// The selection is stashed before removal so didAddCategory can bring it back.
		cachedSelectedItems.put(category, selectedItems.get(category));
		selectedItems.remove(category);

		clearCaches(true);
	}

	/**
	 * Returns this slicer's categories, in order, that belong to the projection's matrix and lie
	 * on neither its row nor its column axis.
	 */
	@SuppressWarnings("unchecked")
	public List<? extends QCategory> getCategories(final QProjection projection) {
		ArrayList<QCategory> cats = new ArrayList<>();
		for (QCategory category : categories) {
			if (projection.getMatrix().getCategories().contains(category)) {
				if (!projection.getColumnAxis().hasCategory(category)
						&& !projection.getRowAxis().hasCategory(category))
					cats.add(category);
			}
		}
		return cats;
	}

	public QItem getSelectedItem(QCategory category) {
		return selectedItems.get(category);
	}

	/**
	 * With allowCollapse false every category is then checked, and any null or hidden selection is
	 * replaced by the first visible item, or by null; a null item is logged and changes nothing
	 * beyond that check.
	 */
	public void setSelectedItem(QItem item, boolean allowCollapse) {
		if (item != null) {
			setSelectedItemForCategory(item.getCategory(), item);
		} else {
			Logger
					.getLogger("com.sytalin.core.internal.view.spreadsheet.CategorySlicer")
					.log(Level.cSevere,
							"Setting setSelectedItem(null): should use setSelectedItemForCategory(category, item).");
		}

		if (!allowCollapse) {
			updateSelectionForConstrainingItems();
		}
	}

	private void updateSelectionForConstrainingItems() {
		for (QCategory category : categories) {
			List<? extends QItem> items = getNonCollapsedItems(category);
			// A visible, non-null selection is left alone; each replacement clears the
			// visible-item cache, whose lists depend on the current selections, before the next
			// category is checked.
			if (items.contains(getSelectedItem(category))
					&& getSelectedItem(category) != null) {

			} else if (items.size() > 0) {
				setSelectedItemForCategory(category, items.get(0));
			} else {
				setSelectedItemForCategory(category, null);
			}
		}
	}

	public void setSelectedItemForCategory(QCategory category, QItem item) {
		// Categories outside this slicer are ignored. Only the visible-item lists are cleared, not
		// the slice bit set, since the slice enumeration reads no selections while the visible
		// lists do.
		int index = categories.indexOf(category);
		if (index >= 0) {

			selectedItems.put(category, item);
			clearCaches(false);

			for (QCategorySlicer.Listener listener : getListenerArray(QCategorySlicer.Listener.class)) {
				listener.slicerSliceChanged(this, category, item);
			}

			for (QHasCategories.Listener listener : getListenerArray(QHasCategories.Listener.class)) {
				listener.didChange(this);
			}
		}

	}

	public void setSelectedItems(List<? extends QItem> items) {
		// Null items and items without a category are skipped; each remaining item triggers its
		// own notifications.
		for (QItem item : items) {
			if (item != null && item.getCategory() != null) {
				setSelectedItemForCategory(item.getCategory(), item);
			}
		}

	}

	public void fillCoordinate(QMatrix table, XCoordinate.Mutable values) {
		// Categories that are not axes of table (getAxisOf below 0) or have no selection leave
		// their dimension in values untouched.
		for (QCategory category : categories) {
			int dimension = table.getAxisOf(category);
			QItem item = selectedItems.get(category);
			if (dimension >= 0 && item != null) {
				values.setDimensionValue(dimension, item.getItemIndex());
			}

		}

	}

	public boolean hasCategory(QCategory category) {
		return categories.contains(category);
	}

	/**
	 * Added after the inherited tags: the matrix as a global object reference and the selected
	 * item indexes as an integer array.
	 */
	private static final XMLTag sMatrixTag = XMLObjectTag.createGlobalObjectTag(
			"matrix", (IFactory) QInternalMatrix.cFactory);
	private static final XMLTag sItemIndicesTag = new XMLIntegerArrayTag(
			"item-indices");

	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = super.getXMLTags();
		tags.add(sMatrixTag);
		tags.add(sItemIndicesTag);
		return tags;
	}

	public Object getXMLTagValue(XMLTag tag) {
		if (tag == sMatrixTag) {
			return matrix;
		}
		if (tag == sItemIndicesTag) {
			// Indexes follow category order, with -1 for a category without a selection.
			int[] indices = new int[selectedItems.size()];
			int i = 0;
			for (QItem item : getSelectedItems()) {
				if (item != null) {
					indices[i++] = item.getItemIndex();
				} else {
					indices[i++] = -1;
				}
			}
			return indices;
		}
		return super.getXMLTagValue(tag);
	}

	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == sMatrixTag) {
			matrix = (QInternalMatrix) value;
		} else if (tag == sItemIndicesTag) {
			// Entries are matched to categories by position, so the category list must already be
			// restored; any index outside 0..itemCount-1, such as -1, restores no selection.
			int[] list = (int[]) value;
			for (int ct = 0; ct < list.length; ct++) {
				QCategory category = categories.get(ct);
				if (list[ct] < 0 || list[ct] >= category.getItemCount()) {
					selectedItems.put(category, null);
				} else {
					selectedItems.put(category, category.getItemAt(list[ct]));
				}
			}
		} else {
			super.setXMLTagValue(tag, value);
		}
	}

	public List<QItem> getSelectedItems() {
		List<QItem> items = new ArrayList<>(categories.size());
		for (QCategory category : categories) {
			items.add(selectedItems.get(category));
		}
		return items;
	}

	public void setAssociatedMatrix(final QInternalMatrix matrix) {
		// The matrix is swapped through a posted ValueChange carrying old and new values rather
		// than by direct assignment.
		new ValueChange<QInternalMatrix>(this.matrix, matrix) {
			@Override
			protected void set(QInternalMatrix value) {
				CategorySlicer.this.matrix = value;
			}
		}.post();

		// Remove categories not in the new matrix. It makes no sense to have a slice depend on categories
		// that don't exist...
		this.categories.retainAll(matrix.getCategories());
		// Selections for categories the new matrix lacks are dropped as well.
		this.selectedItems.keySet().retainAll(matrix.getCategories());
	}

	public QInternalMatrix getAssociatedMatrix() {
		return matrix;
	}

	public void moveCategory(QCategory category, int index) {
		// An unknown category is simply added at index. For a known one, index applies after
		// removal, e.g. moving A to 2 in [A, B, C] gives [B, C] then [B, C, A], and listeners see
		// the remove events before the add events.
		int oldIndex = categories.indexOf(category);
		if (oldIndex < 0) {
			addCategory(category, index);
		} else {
			if (oldIndex != index) {

				for (QHasCategories.Listener listener : getListenerArray(QHasCategories.Listener.class)) {
					listener.willRemoveCategory(this, category, oldIndex);
				}

				categories.remove(category);

				for (QCategorySlicer.Listener listener : getListenerArray(QCategorySlicer.Listener.class)) {
					listener.didRemoveCategory((QCategorySlicer) this, category, oldIndex);
				}

				for (QCategorySlicer.Listener listener : getListenerArray(QCategorySlicer.Listener.class)) {
					listener.willAddCategory((QCategorySlicer) this, category, index);
				}

				categories.add(index, (QInternalCategory) category);

				for (QHasCategories.Listener listener : getListenerArray(QHasCategories.Listener.class)) {
					listener.didAddCategory(this, category, index);
				}

				for (QHasCategories.Listener listener : getListenerArray(QHasCategories.Listener.class)) {
					listener.didChange(this);
				}
			}
			// Caches are cleared and the selection re-announced even when the index was unchanged.
			clearCaches(true);
			revalidateCategory(category);
		}

	}

	/**
	 * Builds a context from the selected items of every category before beforeCategory; if
	 * beforeCategory is absent, all categories contribute.
	 */
	protected QItemContext getNodeContext(QCategory beforeCategory) {

		NodeContext.Mutable context = new NodeContext.Mutable();
		for (QCategory category : this.getCategories()) {
			if (category == beforeCategory) {
				break;
			}

			context.setItemForCategory(getSelectedItem(category));
		}

		return (QItemContext)context;

	}

	/**
	 * Needs a format source; the flag comes from the node's format for the given context.
	 */
	public boolean isCollapsed(QNode node, QItemContext context) {

		QHasNodeFormat.SingleMutable format = this.getFormatSource()
				.getNodeFormat(node, context, 1.0);

		return format.isCollapsed();
	}

	/****
	 * Slice Optimization utilities
	 */
	public synchronized List<QItem> getNonCollapsedItems(
			QCategory category) {

		// A category with no cache entry, such as one outside this slicer, falls back to all of
		// its items, and both branches return read-only views. The cache starts as an empty map,
		// so until the first clear every category gets its full item list.
		ensureCache();
		if (nonCollapsedItemsMap.get(category) != null) {
			return Collections.unmodifiableList(nonCollapsedItemsMap.get(category));
		} else {
			return Collections.unmodifiableList(category.getItems());
		}

	}

	public boolean isItemCollapsed(QItem item) {
		// An item counts as collapsed whenever it is absent from its category's visible list,
		// which also covers items whose enclosing context is not the current selection.
		return !getNonCollapsedItems(item.getCategory()).contains(item);
	}

	public void axisLayoutChanged() {
		clearCaches(true);
	}

	protected void clearCaches(final boolean resetCollapsedState) {
		// The reset is posted as a NotifyChange; true also discards the slice bit set, while false
		// drops only the visible-item lists.
		new NotifyChange() {
			protected void change() {
				_clearCache(resetCollapsedState);
			}
		}.post();
	}

	protected synchronized void _clearCache(boolean resetCollapsedState) {
		// null marks the visible-item lists as stale for ensureCache.
		nonCollapsedItemsMap = null;
		if (resetCollapsedState) {
			resetCollapsedState();
		}
	}

	/******
	 * Caching engine
	 */
	protected synchronized void ensureCache() {

		// Rebuilt only after a clear; ensureCache and _clearCache share the instance lock, so a
		// rebuild and a clear do not interleave.
		if (nonCollapsedItemsMap == null) {
			CacheVisitor cacheVisitor = new CacheVisitor();
			visitNodes(cacheVisitor);
			nonCollapsedItemsMap = cacheVisitor.cache;
		}

	}

	/*******
	 * A generic visitor pattern for the category slicer.
	 */
	public void visitNodes(CacheVisitor visitor) {

		// With no categories nothing is visited and the cache stays empty; otherwise the walk
		// starts from the children of the first category in the list.
		if (getCategories().size() == 0) {
			return;
		}

		List<? extends QNode> children = ((QInternalCategory) getCategories()
				.get(0)).getChildren();
		if (children != null) {
			NodeContext.Mutable context = new NodeContext.Mutable();
			visitChildren(visitor, children, context);
		}
	}

	/********************************
	 * Slice Cache visitor classes
	 */
	private void visitChildren(CacheVisitor visitor, List<? extends QNode> children,
			NodeContext.Mutable context) {
		if (children != null) {
			int end = children.size();
			for (int ct = 0; ct < end; ct++) {
				QNode node = (QNode) children.get(ct);

				// A null result from children() marks a leaf; any other result, even an empty
				// list, makes the node an inner node.
				List<? extends QNode> kids = children(node);
				if (kids != null) {
					boolean visitChildren = visitor.visitBeforeChildren(node,
							context);
					// A collapsed node returns false and its whole subtree is skipped, with no
					// after-visit.
					if (visitChildren) {
						// A node without children of its own is an item, so it sits in the context
						// for its category while its descendants are visited and is removed before
						// visitAfterChildren, which therefore sees only the enclosing items.
						if (!node.hasChildren())
							context.setItemForCategory((QItem) node);
						visitChildren(visitor, kids, context);
						if (!node.hasChildren())
							context.removeItemForCategory(node.getCategory());
						visitor.visitAfterChildren(node, context);
					}
				} else {
					visitor.visitLeaf((QItem) node, context);
				}
			}
		}

	}

	private class CacheVisitor {

		/**
		 * One flag per open level, TRUE until a visible descendant is found; the bottom entry
		 * pushed here is the root level, so peek always finds an entry.
		 */
		private Stack<Boolean> forceCollapse = new Stack<>();

		CacheVisitor() {
			for (QCategory category : getCategories()) {
				// Each category starts with an empty list, so one with no visible item maps to an
				// empty list instead of falling back to all items.
				cache.put(category, new ArrayList<QItem>());
			}

			forceCollapse.push(Boolean.TRUE);
		}

		Map<QCategory, List<QItem>> cache = CollectionUtilities
				.<QCategory, List<QItem>> createHashMap();

		public boolean visitBeforeChildren(QNode node, QItemContext context) {
			if (isCollapsed(node, context)) {
				return false;
			} else {
				forceCollapse.push(Boolean.TRUE);
			}

			return true;
		}

		public void visitAfterChildren(QNode node, QItemContext context) {
			boolean force = forceCollapse.pop().booleanValue();
			// A non-leaf node is visible only if some descendant was, e.g. a node with one
			// collapsed and one expanded leaf is added, while one whose leaves are all collapsed
			// is not; a visible node then clears its parent's flag.
			if (!force) {
				if (node instanceof QItem && isContextInSelection(context)) {
					cache.get(node.getCategory()).add((QItem) node);
				}
				if (forceCollapse.peek() == Boolean.TRUE) {
					forceCollapse.pop();
					forceCollapse.push(Boolean.FALSE);
				}
			}
		}

		public void visitLeaf(QItem item, QItemContext context) {
			 // A leaf is added when it is not collapsed and every enclosing item is the current
			 // selection, yet it clears its parent's flag even when that selection test fails, so
			 // visibility and selection are judged separately.
			 if (!isCollapsed(item, context)) {
				 if (isContextInSelection(context)) {
					 cache.get(item.getCategory()).add(item);
				 }

				 if (forceCollapse.peek() == Boolean.TRUE) {
					 forceCollapse.pop();
					 forceCollapse.push(Boolean.FALSE);
				 }
			}
		}
		
		
		private boolean isContextInSelection(QItemContext context) {
			// An empty context passes; otherwise every context item must be its category's
			// selected item.
			for (QItem item : context.getContextItems()) {
				if (!isSelected(item)) {		
					return false;
				}
			}
			
			return true;
		}
	}

	protected void updateSelectedItemsForItemRemoval(QCategory category, int testIndex) {
		// Picks the visible item at testIndex, clamped to the last one; e.g. with three visible
		// items testIndex 5 picks position 2. With none visible the selection becomes null.
		List<? extends QItem> items = getNonCollapsedItems(category);
		if (items.size() == 0) {
			setSelectedItemForCategory(category, null);
		} else {
			setSelectedItemForCategory(category, items.get(Math.min(testIndex, items.size() -1 )));
		}
	}

	// Slice interface stuff

	protected BitSet uncollapsedState = null;
	/**
	 * uncollapsedState gets one bit per visible item combination, at that combination's
	 * mixed-radix offset, and totalSize counts the combinations; getSliceCount builds both.
	 */
	protected int totalSize = 0;

	protected void resetCollapsedState() {
		uncollapsedState = null;
		totalSize =0;
	}

	public int getSliceCount() {
		// Without categories there is a single, empty slice.
		if (getCategories().size() == 0) {
			return 1;
		}
		// Computed lazily and kept until the collapsed state is reset.
		if (uncollapsedState == null) {
			uncollapsedState = new BitSet();
			totalSize = 0;
			Stack<QNode> stack = new Stack<>();
			countPermutations(stack, 0);
		}
		return totalSize;

	}

	/**
	 * Encodes items as a mixed-radix number with the last item least significant; e.g. categories
	 * of 3 and 4 items with indexes 2 and 1 give 2*4+1 = 9.
	 */
	private int getIndex(List<QItem> items) {
		int index = 0;
		for (QItem item : items) {
			index *= item.getCategory().getItemCount();
			index += item.getItemIndex();

		}

		return index;

	}

	/**
	 * Decodes in the reverse order of getIndex: with sizes 3 and 4, offset 9 gives 9%4 = 1 and 9/4
	 * = 2, then 2%3 = 2, so items 2 and 1.
	 */
	public List<QItem> getItemsAtOffset(int index) {
		List<QItem> items = CollectionUtilities.<QItem> createArrayList();
		for (QCategory category : ReversedList.<QCategory> create(getCategories())) {
			int count = category.getItemCount();
			int itemIndex = index % count;
			index = index / count;
			items.add(0, category.getItemAt(itemIndex));
		}

		return items;

	}

	/**
	 * Depth-first over categories in list order: an item is skipped when it or any ancestor is
	 * collapsed in the context of the items already chosen, and each full combination sets its bit
	 * and adds one to totalSize. Work grows with the product of the category sizes.
	 */
	private void countPermutations(Stack<QNode> partialContext, int categoryIndex) {
		if (categoryIndex == categories.size()) {
			List<QItem> items = CollectionUtilities.<QItem> createArrayList();
			// Only QItem entries enter the offset, in category order.
			for (QNode node : partialContext) {
				if (node instanceof QItem) {
					items.add((QItem) node);
				}
			}
			int index = getIndex(items);
			uncollapsedState.set(index);
			totalSize++;
			return;
		}

		QCategory category = categories.get(categoryIndex);

		int end = category.getItemCount();
		for (int i = 0; i < end; i++) {
			QNode node = (QNode) category.getItemAt(i);
			QItemContext context = NodeContext.getNodeContext(partialContext);
			if (!isNodeOrParentCollapsed(node, context)) {
				partialContext.push(node);
				countPermutations(partialContext, categoryIndex + 1);
				partialContext.pop();
			}
		}
	}

	private boolean isNodeOrParentCollapsed(QNode node, QItemContext context) {
		if (isParentCollapsed(node.getParent(), context)) {
			return true;
		}

		return isCollapsed(node, context);
	}

	/**
	 * Walks up the parents until reaching the category itself, which is never checked; any
	 * collapsed ancestor hides the item. Needs a format source.
	 */
	private boolean isParentCollapsed(QNode node, QItemContext context) {
		if (node == node.getCategory()) {
			return false;
		}

		QHasNodeFormat.SingleMutable format = formatSource.getNodeFormat(node,
				context, 1.0);

		if (format.isCollapsed()) {
			return true;
		}

		return isParentCollapsed(node.getParent(), context);
	}

	public List<? extends QItem> getSlice(int n) {
		if (getCategories().size() > 0) {
			// Called only so the bit set gets built; the result is overwritten next.
			int count = getSliceCount();
			count = -1; // initial element is 0, not 1. So make starting number -1.
			// Bits are scanned in ascending offset order, so slice n is the n-th set bit counting
			// from 0; an n with no matching bit yields the empty list.
			for (int ct = 0; ct < uncollapsedState.length(); ct++) {
				if (uncollapsedState.get(ct)) {
					count ++;
					if (count == n) {
						return getItemsAtOffset(ct);
					}
				}
			}
		}

		return Collections.emptyList();
	}

	public boolean setSlice(int index) {
		// Indexes outside 0..count-1 are rejected. With no categories the count is 1, so index 0
		// succeeds while selecting nothing.
		if (index >=0 && index < getSliceCount()) {
			setSelectedItems(getSlice(index));
			return true;
		} else {
			return false;
		}

	}

	// QSingleMatrixCategorySlicer methods

	public String getName() {
		// Uses the associated matrix's name, so a matrix must be set.
		return matrix.getName();
	}

	public boolean isSelected(QItem item) {
		// Identity comparison with the category's stored selection.
		if (selectedItems.get(item.getCategory()) == item) {
			return true;
		} else {
			return false;
		}

	}

	public QMatrix getMatrix() {
		return matrix;
	}

	public void fillCoordinateForOffset(XCoordinate.Mutable coord, int offset) {
		// Decodes the offset like getItemsAtOffset, last category least significant, but writes
		// item indexes into each category's matrix axis; e.g. sizes 3 and 4 with offset 9 set the
		// second category's axis to 1 and the first's to 2.
		int ct = getCategories().size();
		int remainingOffset = offset;
		while (ct-- > 0) {
			QCategory category = categories.get(ct);
			int categoryOffset = remainingOffset % category.getItemCount();
			remainingOffset = remainingOffset / category.getItemCount();
			coord.setDimensionValue(getMatrix().getAxisOf(category),
					categoryOffset);
		}

	}

	public QModel getModel() {
		return getMatrix().getModel();
	}

	public QCategorySlicer getCategorySlicer() {
		return this;
	}

	public QProjection getProjection() {
		// This slicer holds no projection, so null is returned.
		return null;
	}

}
