package com.dornelix.scripting.core.internal.categories;

import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.scripting.core.api.IScriptingCategory;
import com.dornelix.scripting.core.api.ScriptVisible;

import java.util.List;

/**
 * A scripting category for adding new properties to {@link List} objects.
 */
public class ListCategory implements IScriptingCategory {

	/**
	 * Returns the first object in this list that has a name matching the
	 * specified name.
	 *
	 * @param list
	 *            a list
	 * @param arg
	 *            the name to match against named items in the list
	 * @return the first named object in this list whose name equals the
	 *         specified name, or null if there is no match
	 */
	@ScriptVisible(args = "name", doc = "Returns the first object in this list whose name matches 'name', or null if there is no match.")
	public static <T> T getAt(List<T> list, String arg) {
		// Scans in list order, so duplicate names resolve to the earliest element. Elements that
		// are not IHasName.Single, including nulls, are skipped; a null list throws.
		for (T val : list) {
			if ((val instanceof IHasName.Single)) {
				IHasName.Single named = (IHasName.Single) val;
				if (ObjectUtilities.equals(named.getName(), arg)) {
					return val;
				}
			}
		}
		return null;
	}

}
