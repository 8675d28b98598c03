package com.sytalin.aggregation.core.api;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.data.core.api.Sort;

/**
 * Groups the values of a field: each value falls in one group, and each group becomes an item of a
 * quantized category.
 */
public interface IQuantizer
{
	public static interface Factory<T extends IQuantizer> extends IFactory<T>
	{
	}

	/**
	 * @param value a value of the field, or null
	 * @return the group of the value (values of the registered XML types), or null for no value
	 */
	public Object quantize( Object value );

	/**
	 * @return the item name of a group
	 */
	public String getName( Object group );

	/**
	 * @return how the groups are ordered
	 */
	public Sort getSort();
}
