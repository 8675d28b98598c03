package com.sytalin.aggregation.core.api;

import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.data.core.api.Sort;

/**
 * Numbers in bins of a width: the bin of x starts at offset + width * floor((x - offset) / width).
 */
public interface IBinQuantizer extends IQuantizer
{
	public double getOffset();

	public double getWidth();

	public INumberFormat.Single getNumberFormat();

	public IBinQuantizer createCopy( double offset, double width, INumberFormat.Single format, Sort sort );
}
