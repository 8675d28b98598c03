package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.iapi.xml.CategoryNodeXMLRegistry;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.change.ListenerChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Holds the selection shared by all synchronizable SliceSelections of one model and the flag that
 * turns sharing on. Its own selection is built non-synchronizable, so reading it never looks up a
 * synchronizer and never loops back here.
 */
public class PageSynchronizer implements SliceSelection.Synchronizer, IXMLable {

	/**
	 * Stored on QModel to reference an implementation of SliceSelection.Synchronizer, which
	 * indicates whether synchronization is enabled, and keeps track of the synchronized page
	 * selections.
	 */
	public static final XAnonymousProperty<PageSynchronizer> SYNC_PROPERTY = 
			XAnonymousProperty.cFactory.get("page-synchronizer", PageSynchronizer.class);

	/**
	 * A legacy property used to read whether the page selections were synchronized,
	 * as it used to be stored on a property store.
	 */
	private static final XAnonymousProperty<Boolean> LEGACY_ENABLE_PROPERTY = 
			XAnonymousProperty.cFactory.get("sychronize-categories", Boolean.class);

	/**
	 * @see #LEGACY_ENABLE_PROPERTY
	 */
	private static final XAnonymousProperty<Map<QCategory,QItem>> LEGACY_STATE_PROPERTY = 
				XAnonymousProperty.cFactory.get("synchronize-state", 
				                                CollectionUtilities.getClassForMap(QCategory.class, QItem.class));

	/**
	 * The SliceSelection used by this PageSynchronizer.  
	 */
	private SliceSelection synchronizedSelection = new SliceSelection(false);

	/** Whether the synchronization is enabled */
	private boolean isSynchronized = false;

	
	/**
	 * Called for every item set, so each category holding a shared choice reports item removals to
	 * categoryListener.
	 */
	private void listenTo(QCategory category) {
		if (category != null) {
			new ListenerChange(category, WeakReferenceListener.create(this.categoryListener)).post();
		}
	}

	private void replaceSelectionIfItWasRemoved(QCategory category) {
		QItem selected = getSynchronizedSelectedItem(category);
		// A null category means the selected item has been removed from its category.
		if (selected != null && selected.getCategory() == null) {
			// find and select a new item
			QItem replacement = SliceSelection.chooseReplacement(category.getItems(), selected);
			if (replacement == null) {
				synchronizedSelection.clearSelectedItem(category);
			} else {
				// Goes through setSynchronizedSelectedItem so listeners learn of the new item.
				// With no items left, the category is cleared.
				setSynchronizedSelectedItem(replacement);
			}
		}
	}

	/**
	 * On enabling, the shared selection is emptied and then seeded from the projections in order.
	 * A category is filled by the first projection that selects it. Disabling keeps the shared
	 * selection as it is.
	 */
	public void setSynchronized(boolean value, QProjection... optionalSelectionOrdering) { 
		// If this is enabling synchronization, and there is a preference indicating an 
		// initial selection, install that preference. 
		if (value) {
			// Clear any existing selection
			synchronizedSelection.clearSelection();

			// Use any passed selection  
			if (optionalSelectionOrdering != null) {
				for (QProjection proj : optionalSelectionOrdering) {
					if (proj != null) {
						informSynchronization(proj.getCategorySlicer().getSelectedItems());
					}
				}
			}
		}
		
		// Listeners are told only after the flag is posted. Each SliceSelection then adds its own
		// choices for categories that are still empty.
		BooleanValueChange.post(isSynchronized, value, v -> isSynchronized = v);
		synchronizedSelection.notify(
				SliceSelection.Listener.class, 
				l -> l.synchronizationChanged(this.synchronizedSelection, value));
	}

	@Override
	public void addListener(SliceSelection.Listener listener) {
		synchronizedSelection.addListener(listener);
	}

	@Override
	public boolean isSynchronized() {
		return this.isSynchronized;
	}

	@Override
	public QItem getSynchronizedSelectedItem(QCategory cat) {
		return synchronizedSelection.getSelectedItem(cat);
	}

	@Override
	public void setSynchronizedSelectedItem(QItem item) {
		listenTo(item.getCategory());
		synchronizedSelection.setSelectedItem(item);
	}

	@Override
	public void informSynchronization(Collection<QItem> values) {
		// Null items are skipped. An existing shared choice is never overwritten, so earlier
		// contributors win.
		values.stream()
			  .filter(item -> item != null && getSynchronizedSelectedItem(item.getCategory()) == null)
			  .forEach(this::setSynchronizedSelectedItem);
	}

	/**
	 * Listens for QCategory items being removed, to select a new item if the
	 * current item is now removed.
	 */
	private final QCategory.Listener categoryListener = new QCategory.ListenerAdapter() {

		@Override
		public void categoryItemsDidRemove(QCategory sender, int offset, int count) {
			replaceSelectionIfItWasRemoved(sender);
		}
	};
	
	/*
	 * Serialization
	 */

	private static final XMLTag SYNCHRONIZED_TAG = 
			XMLTagFactory.createBooleanTag("synchronized"); 

	private static final XMLTag SELECTION_TAG = 
			XMLObjectArrayTag.createRegisteredObjectArrayTag(
					"selection", 
					CategoryNodeXMLRegistry.instance(), 
					"item", 
					true);

	@Override
	public List<XMLTag> getXMLTags() {
		return List.of(SYNCHRONIZED_TAG, SELECTION_TAG);
	}

	@Override
	public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
		// Returns the stored flag unchanged.
		if (tag == SYNCHRONIZED_TAG)
            return this.isSynchronized;
		
        if (tag == SELECTION_TAG)
            return this.synchronizedSelection.asItemList();

        throw new InvalidTagException(this, tag);
    }

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
		if (tag == SYNCHRONIZED_TAG) {
			// Sets the field directly, without posting a change or telling listeners.
			this.isSynchronized = (boolean) value;
        } else if (tag == SELECTION_TAG) {
        	// Starts from an empty selection, so the loaded list alone defines it.
        	this.synchronizedSelection = new SliceSelection(false);
			List<QItem> list = ObjectUtilities.cast(value);
			list.forEach(this::setSynchronizedSelectedItem);
        } else {
            throw new InvalidTagException(this, tag);
        }
	}

	/** 
	 * Read legacy properties from the property store, if any exist, and remove them
	 * from the store so they are not written out again.
	 */
	public void readLegacySyncProperties(IHasAnonymousProperties propStore) {
		
		Boolean isEnabled = propStore.get(LEGACY_ENABLE_PROPERTY);
		// The enabled flag must be applied before the state. setSynchronized clears the shared
		// selection and would discard items already read.
		if (isEnabled != null) {
			propStore.set(LEGACY_ENABLE_PROPERTY, null);
			setSynchronized(isEnabled);
		}
		
		Map<QCategory, QItem> selection = propStore.get(LEGACY_STATE_PROPERTY);
		if (selection != null) {
			propStore.set(LEGACY_STATE_PROPERTY, null);
			// Items already removed from their category are ignored.
			selection.values().stream()
					.filter(i -> i.getCategory() != null)
					.forEach(this::setSynchronizedSelectedItem);
		}
	}
}
