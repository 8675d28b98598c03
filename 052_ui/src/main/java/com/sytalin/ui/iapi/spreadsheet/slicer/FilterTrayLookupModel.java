package com.sytalin.ui.iapi.spreadsheet.slicer;

import com.lanratia.helper.ui.api.lookup.AbstractLookupComponentModel;
import com.sytalin.core.api.grid.QSlicedCategoryAxis;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.iapi.QInternalCategory;
import com.dornelix.general.ui.iapi.preferences.LookupPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** 
 * A model implementation for the lookup component for use in the filtering tray. 
 * These items don't have any actual name display names, so the {@link #getEditorValue()}
 * will just return the name.  All searches also are contained in the list, and don't
 * change the selection.
 */
public class FilterTrayLookupModel extends AbstractLookupComponentModel<QItem> {

	QSlicedCategoryAxis filterAxis;
	QInternalCategory category;
	private String editorValue;
	
	/**
	 * 
	 * @param pager - The filtering axis for this category.  Used to get the valid items and 
	 * the current item.
	 * @param category - The category whose items are shown in the lookup.
	 */
	FilterTrayLookupModel(QSlicedCategoryAxis pager, QInternalCategory category) {
		this.filterAxis = pager;
		this.category = category;
		// The editor text starts as the selected item's name, or empty when the slicer has no
		// selection. It is kept apart from the value so that typed text survives reads of the
		// value.
		this.editorValue = getValue() != null ? getValue().getName() : "";
	}

	@Override
	public QItem getValue() {
		// The value is not cached. It is read from the slicer on every call, so changes made
		// elsewhere show up here.
		return filterAxis.getCategorySlicer().getSelectedItem(category);
	}

	@Override
	public void setValue(QItem value) {
		// The slicer is set first so that getFormattedValue reads the new item before listeners
		// are told.
		filterAxis.getCategorySlicer().setSelectedItem(value, false);
		this.editorValue = getFormattedValue();
		fireValuesChanged();
	}

	public String getEditorValue() {
		return editorValue;
	}

	public void setEditorValue(String value) {
		this.editorValue = value;
	}
	
	/**
	 * @return the formatted value for the lookup component
	 */
	public String getFormattedValue() {
		QItem value = getValue();
		return value != null ? value.getName() : "";
	}

	/**
	 * Filter the list of items to just the ones which match the given query.
	 */
	public void runQuery(String lookupText, int maxItems) {
		
		List<QItem> items;
		// A null or empty query returns every non-collapsed item, in a new list.
		if (lookupText == null || lookupText.length() == 0) {
			items = new ArrayList<>(getItems());
		} else {
			items = getItems().stream().
				filter(i -> matches(lookupText, i)).
				collect(Collectors.toList());
		}
		// maxItems is not applied and moreAvailable is always false, so every match is returned at
		// once.
		fireQueryCompleted(items, false);
	}
	
	/**
	 * Does the lookup name match the item?
	 * @param lookupText - the lookup name
	 * @param item - the item
	 * @return - does the lookup match the item's name / displayName?
	 */
	protected boolean matches(String lookupText, QItem item) {
		// Matching ignores case and tests both getName and toString. With PREFIX, "an" does not
		// match "Jan"; otherwise it does.
		String lookup = lookupText.toLowerCase();
		String displayName = item.toString().toLowerCase();
		if (LookupPreferences.getLookupMatchingAlgorithm() == LookupPreferences.MatchingAlgorithm.PREFIX)
			return item.getName().toLowerCase().startsWith(lookup)
				|| displayName.startsWith(lookup);
		else
			return item.getName().toLowerCase().contains(lookup)
					|| displayName.contains(lookup);
	}

	public void unwire() {
	}

	protected List<QItem> getItems() {
		// Only non-collapsed items are offered or used for sizing.
		return filterAxis.getNonCollapsedItems(category);
	}
	
	public QCategory getCategory() {
		return category;
	}
	
}
