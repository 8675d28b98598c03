/*
 * Callback that selects a find location holding any value type.
 */
package com.sytalin.ui.iapi.find;

import com.dornelix.general.core.iapi.find.IFindLocation;

public interface IFindSelector {
	public <T> void select(IFindLocation<T> location);
}
