package com.dornelix.general.core.iapi.numberformat.ext;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;

import java.util.List;

/**
 * Something whose values are shown as the names of the bins they fall in.
 */
public interface IHasBinFormat extends IPropertyObject
{
	List<BinFormat.Bin> getBins() throws MultipleValueException;

	/**
	 * Its bins can be changed.
	 */
	interface Mutable extends IHasBinFormat, IPropertyObject.Mutable
	{
		void setBins( List<BinFormat.Bin> inBins );
	}
}
