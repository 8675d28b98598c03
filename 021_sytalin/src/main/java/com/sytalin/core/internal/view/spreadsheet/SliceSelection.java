package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.iapi.change.ChangeMap;
import com.dornelix.general.core.iapi.collection.DoubleWeakHashMap;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Tracks the current selected item in each category of a model.
 */
public class SliceSelection extends AbstractNotifier {

	/** The map from each category to the currently selected item in it */
	private Map<QCategory, QItem> selection;

	/** (optional) A Synchronizer, which allows for coordination of the selection across several SliceSelections */
	private Synchronizer synchronizer;
	
	/**
	 * Whether this SliceSelection allows for another to change its state.
	 */
	private boolean synchronizable;

	/**
	 * Both callbacks default to no-ops, so implementers override only what they need.
	 */
	static public interface Listener extends IListener {
		default void sliceChanged(
				SliceSelection selection, QCategory category, 
				QItem previousSelection, QItem newSelection) { }

		default void synchronizationChanged(
				SliceSelection selection, 
				boolean isSynchronized) { }
	}

	/**
	 * Shared state that several SliceSelections read and write while synchronized.
	 */
	public interface Synchronizer { 
		
		boolean isSynchronized();

		QItem getSynchronizedSelectedItem(QCategory cat); 

		void setSynchronizedSelectedItem(QItem item); 

		void addListener(SliceSelection.Listener listener);

		void informSynchronization(Collection<QItem> values);
	}
	
	

	
	/**
	 * If the selected item was removed, choose a different item in that selection to keep the
	 * old position.
	 * 
	 * @param selectable items that can be selected, in the case the selected one was removed
	 * @param removed the removed item
	 * @return the new item to select, or null if there is no valid replacement
	 */
	static QItem chooseReplacement(List<? extends QItem> selectable, QItem removed) {

		// Empty list gives null, and a null removed item gives the first item. Otherwise the
		// choice keeps the removed item's position. selectable must be sorted by item index, as
		// binarySearch requires.
		if (selectable.isEmpty()) {
			return null;
		} else if (removed == null) {
			return selectable.get(0); 
		} else {
			int index = Collections.binarySearch(selectable, removed, Comparator.comparing(QItem::getItemIndex));
			if (index < 0) {
	            // A miss returns -(insertion point) - 1; xor with -1 turns it back into the
	            // insertion point, e.g. -3 becomes 2.
	            index ^= -1;
			}
			if (index == selectable.size()) {
				// The removed item was past the end, e.g. insertion point 3 in a list of 3, so the
				// last item (index 2) is chosen.
				--index;
			}
			return selectable.get(index);
		}
	}
	

	/**
	 * Creates a SliceSelection that may or may not be able to take part in synchronization.
	 * 
	 * @param synchronization can be enabled for this SliceSelection
	 */
    public SliceSelection(boolean synchronization) {
		this.synchronizable = synchronization;
    	if (synchronizable) {
    		this.selection = ChangeMap.create();
    	} else {
    		this.selection = ChangeMap.wrap(new DoubleWeakHashMap<>());
    	}
    }


    public void setSynchronizer(Synchronizer synchronizer) {

		// Only the first non-null synchronizer is installed. Later calls are ignored.
		if (this.synchronizer == null && synchronizer != null) {
		
    		this.synchronizer  = synchronizer;

			synchronizer.addListener(new Listener() {
				
				@Override
				public void sliceChanged(
						SliceSelection selection, QCategory category, 
						QItem previousSelection, QItem newSelection) {

					// Changes in the shared selection are passed on as this selection's own
					// events.
					SliceSelection.this.notify(Listener.class, 
							l -> l.sliceChanged(SliceSelection.this, category, previousSelection, newSelection));
				}
				
				@Override
				public void synchronizationChanged(
						SliceSelection selection, 
						boolean isSynchronized) {
					if (isSynchronized) {
						// Move to currently shared state
						synchronizer.informSynchronization(SliceSelection.this.selection.values());
					}
					SliceSelection.this.notify(Listener.class, 
							l -> l.synchronizationChanged(SliceSelection.this, isSynchronized));
				}
			});
		}
	}

    void findSynchronizer(QModel model) {
    	// The lookup is lazy and repeats until the model provides a synchronizer.
    	// Non-synchronizable selections never look.
    	if (synchronizable && synchronizer == null) {
    		setSynchronizer(model == null ? null : model.get(PageSynchronizer.SYNC_PROPERTY));
    	}
    }
	
	public boolean isSynchronized() {
		return synchronizable && this.synchronizer != null && this.synchronizer.isSynchronized();
	}

	/** Get the currently selected item for a particular category. */
	public QItem getSelectedItem(QCategory cat) {
		findSynchronizer(cat.getModel());
		if (isSynchronized()) {
			return synchronizer.getSynchronizedSelectedItem(cat);
		} else {
			return selection.get(cat);
		}
	}

	/** 
	 * Sets the selected item in the item's category, and notifies listeners of that change. 
	 * @param item takes its category from the item, so must be non-null
	 */
	public void setSelectedItem(QItem item) {
		findSynchronizer(item.getCategory().getModel());
		if (isSynchronized()) {
			synchronizer.setSynchronizedSelectedItem(item);
			// The local map is also kept current, so it holds this value after synchronization is
			// turned off. It can also be offered again when synchronization is re-enabled. The
			// listener added in setSynchronizer reports the change, so nothing is sent here.
			selection.put(item.getCategory(), item);
		} else {
			// The previous item is read before it is overwritten, so listeners get both values.
			QItem previousSelection = getSelectedItem(item.getCategory());
			selection.put(item.getCategory(), item);
			this.notify(Listener.class, l -> l.sliceChanged(this, item.getCategory(), previousSelection, item));
		}
	}

	/** 
	 * Clears the selected item in the category, and notifies listeners of that change.
	 */
	void clearSelectedItem(QCategory cat) {
		QItem previousSelection = getSelectedItem(cat);
		selection.remove(cat);
		this.notify(Listener.class, l -> l.sliceChanged(this, cat, previousSelection, null));
	}
	
	/**
	 * Retain the categories in the list, used when categories were removed from the model.
	 * 
	 * @param categories in the new model
	 */
	public void retainOnly(List<? extends QCategory> categories) {
		// An empty list removes every selection.
		this.selection.keySet().retainAll(categories);
	}

	/**
	 * Clear all selections of this SliceSelection. 
	 */
	public void clearSelection() {
		this.selection.clear();
	}

	/**
	 * Returns the selected items, dropping items whose category is no longer part of
	 * the model.
	 */
	public List<QItem> asItemList() {
		List<QItem> itemList = selection.values().stream()
				.filter(i -> i != null && i.getCategory() != null && i.getCategory().getModel() != null)
				.collect(Collectors.toList());
		
		// An empty list returns at once, without asking for a model.
		if (!itemList.isEmpty()) {

			@SuppressWarnings("resource")
			QInternalModel model = (QInternalModel) itemList.get(0).getCategory().getModel();
			List<QInternalCategory> categories = model.getAllCategoriesInModel();
			// The first item's model is the reference. Items whose category is not in it are
			// dropped.
			itemList.removeIf(item -> !categories.contains(item.getCategory()));
		}
		
		return itemList;
	}
}
