/*
 * Fills the list editor's options with every constant of the given enum type, in declaration
 * order.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.lang.reflect.Method;

public class EnumEditor<T extends Enum<T>> extends ListPropertyEditor<T> {
	@SuppressWarnings("unchecked")
	public EnumEditor(Class<T> type) {
		try {
			Method m = type.getMethod("values");
			// values() is static, so it is invoked with a null receiver; if reflection fails, the
			// stack trace is printed and options keeps its earlier value.
			Object result[] = (Object[]) m.invoke(null);

			options = CollectionUtilities.createArrayList();
			for (Object e : result) {
				options.add((T) e);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
