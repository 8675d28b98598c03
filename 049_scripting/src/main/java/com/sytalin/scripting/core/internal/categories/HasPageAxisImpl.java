/*
 * Script-visible static functions that take a HasPageAxis delegate first and work on its category
 * slicer, shown to scripts as the filter tray. getFilterTrayCategories returns a
 * ProjectionAxisList over the slicer whose addAt inserts into the slicer at the given index.
 * getFilterItem and setFilterItem read and write the slicer's selected item per category.
 * Arguments that are not the scripting implementation classes yield null or no change.
 */
package com.sytalin.scripting.core.internal.categories;

import com.sytalin.engine.api.QItem;
import com.sytalin.scripting.core.sapi.Category;
import com.sytalin.scripting.core.sapi.Item;
import com.sytalin.scripting.core.sapi.SNamedAddList;
import com.sytalin.scripting.core.sapi.impl.CategoryImpl;
import com.sytalin.scripting.core.sapi.impl.HasPageAxis;
import com.sytalin.scripting.core.sapi.impl.ItemImpl;
import com.sytalin.scripting.core.sapi.impl.ProjectionAxisList;
import com.dornelix.scripting.core.api.ScriptVisible;

public class HasPageAxisImpl {
	@ScriptVisible(doc = "The list of filter tray categories.")
	public static SNamedAddList<Category> getFilterTrayCategories(final HasPageAxis delegate) {
		return new ProjectionAxisList(delegate.getCategorySlicer()) {
			@Override
			public void addAt(int index, Category element) {
				// The element is cast to CategoryImpl and unwrapped to the engine category before
				// insertion.
				delegate.addCategoryToSlicer(((CategoryImpl)element).getWrapped(), index);
			}
		};
	}
	
	@ScriptVisible(args="forCategory", doc="If 'forCategory' is in the filter tray, returns its currently selected filter item. Otherwise, return null.")
	public static Item getFilterItem(HasPageAxis delegate, Category forCategory) {
		// instanceof is false for null too, so a null category or another Category implementation
		// returns null.
		if(!(forCategory instanceof CategoryImpl)) {
			return null;
		}

		QItem selectedItem = (delegate.getCategorySlicer()).getSelectedItem(((CategoryImpl)forCategory).getWrapped());
		if(selectedItem != null) {
			// The selected engine item is wrapped together with the delegate's projection.
			return new ItemImpl(delegate.getProjection(), selectedItem);
		}
		
		return null;
	}
	
	@ScriptVisible(args="item", doc="If 'item' belongs to a category that is in the filter tray, sets the filter item for that category to 'item'.")
	public static void setFilterItem(HasPageAxis delegate, Item item) {
		if((!(item instanceof ItemImpl)))
			return;
		// The slicer entry to change is taken from the item's own category, so the script passes
		// only the item.
		QItem qItem = ((ItemImpl)item).getInternalItem();
		(delegate.getCategorySlicer()).setSelectedItemForCategory(qItem.getCategory(), qItem);
	}
}
