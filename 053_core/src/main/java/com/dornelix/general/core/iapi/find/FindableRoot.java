package com.dornelix.general.core.iapi.find;

import com.dornelix.general.core.api.find.IFindable;
import com.dornelix.general.core.api.find.XFindOptions;

/**
 * The findable a find and replace dialog works on: it holds the options and brackets replace all.
 */
public interface FindableRoot extends IFindable
{
	XFindOptions getFindOptions();

	/**
	 * @return false if a replace all is already under way
	 */
	boolean beginReplaceAll();

	void endReplaceAll();
}
