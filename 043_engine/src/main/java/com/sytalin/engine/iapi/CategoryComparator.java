package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QCategory;
import com.dornelix.general.core.iapi.NameComparator;

/**
 * Sorts categories by their name, with the additional constraint that single character names (the default category
 * names) are sorted to the end.
 */
public class CategoryComparator extends NameComparator<QCategory> {

	private final boolean defaultCategoriesLast;

	public CategoryComparator(boolean defaultCategoriesLast) {
		super(true);
		this.defaultCategoriesLast = defaultCategoriesLast;
	}

	@Override
	public int compare(QCategory o1, QCategory o2) {
		// Names of length 0 or 1 sort after longer ones, so "B" comes after "Sales". Within each
		// group, the name comparison decides.
		if (defaultCategoriesLast) {
			int len1 = o1.getName().length();
			int len2 = o2.getName().length();
			if (len1 <= 1 && len2 > 1)
				return 1;
			else if (len1 > 1 && len2 <= 1)
				return -1;
		}
		return super.compare(o1, o2);
	}

}
