package com.sytalin.aggregation.core.api.quantizer;

import com.sytalin.aggregation.core.api.IIdentityQuantizer;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.data.core.api.Sort;

/**
 * A group for every distinct value, named by the value in the number format when there is one.
 */
public class IdentityQuantizer extends AbstractQuantizer implements IIdentityQuantizer
{
	private INumberFormat.Single numberFormat;

	public Object quantize( final Object value )
	{
		return value;
	}

	@Override
	public String getName( final Object group )
	{
		return group == null ? super.getName( null ) : format( group, numberFormat );
	}

	public INumberFormat.Single getNumberFormat()
	{
		return numberFormat;
	}

	public IIdentityQuantizer createCopy( final Sort sort, final INumberFormat.Single format )
	{
		final IdentityQuantizer copy = copy();
		copy.sort = sort;
		copy.numberFormat = format;
		return copy;
	}
}
