package com.dornelix.general.data.core.api;

/**
 * The meanings of data sorts applied to column keys.
 */
public enum Sort {
	/**
	 * toString returns the localized label, so use name() or valueOf for stable identifiers.
	 */
	None(com.dornelix.general.data.core.api.Messages.getString("Sort_NoSortLabel")), //$NON-NLS-1$
	Ascending(com.dornelix.general.data.core.api.Messages.getString("Sort_AscendingLabel")), //$NON-NLS-1$
	Descending(com.dornelix.general.data.core.api.Messages.getString("Sort_DescendingLabel")); //$NON-NLS-1$

	private String nlsName;
	
	private Sort(String name) {
		this.nlsName = name;
	}
	
	public String toString() {
		return nlsName;
	}
}
