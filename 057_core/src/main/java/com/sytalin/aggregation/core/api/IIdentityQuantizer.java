package com.sytalin.aggregation.core.api;

import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.data.core.api.Sort;

/**
 * A group for every distinct value.
 */
public interface IIdentityQuantizer extends IQuantizer
{
	/**
	 * @return the format of the item names, or null for the values as they are
	 */
	public INumberFormat.Single getNumberFormat();

	public IIdentityQuantizer createCopy( Sort sort, INumberFormat.Single format );
}
