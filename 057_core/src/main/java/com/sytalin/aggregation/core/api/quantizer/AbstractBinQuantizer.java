package com.sytalin.aggregation.core.api.quantizer;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IBinQuantizer;
import com.sytalin.aggregation.core.api.IQueryResults;
import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.core.api.ResultField;
import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.summarizer.StandardSummarizer;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.data.core.api.Sort;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/**
 * Numbers in bins of equal width, the bin named "from - to".
 */
public abstract class AbstractBinQuantizer extends AbstractQuantizer implements IBinQuantizer
{
	protected double offset;
	protected double width;
	protected INumberFormat.Single numberFormat;

	/**
	 * Until a width is set, takes one from the field's values: about ten bins of a round width (1,
	 * 2 or 5 times a power of ten) from a multiple of it at or below the smallest value. For values
	 * from 3 to 97 that is width 10 from offset 0.
	 */
	public void initializeFromField( final IAggregationField field )
	{
		if( width > 0 )
			return;
		final SummarizedField min = new SummarizedField( field, new StandardSummarizer( StandardSummarizer.Kind.Minimum ) );
		final SummarizedField max = new SummarizedField( field, new StandardSummarizer( StandardSummarizer.Kind.Maximum ) );
		final IQueryResults<ResultField> results = field.getSource().query( Collections.<QuantizedField>emptyList(), Arrays.asList( min, max ), null );
		try
		{
			width = 1;
			offset = 0;
			if( results.nextRow() && results.getValue( min ) instanceof Number && results.getValue( max ) instanceof Number )
			{
				final double low = ( (Number) results.getValue( min ) ).doubleValue();
				final double range = ( (Number) results.getValue( max ) ).doubleValue() - low;
				if( range > 0 )
				{
					final double step = Math.pow( 10, Math.floor( Math.log10( range / 10 ) ) );
					final double ratio = range / 10 / step;
					width = step * ( ratio <= 1 ? 1 : ratio <= 2 ? 2 : ratio <= 5 ? 5 : 10 );
				}
				offset = Math.floor( low / width ) * width;
			}
		}
		finally
		{
			results.dispose();
		}
	}

	/**
	 * @return the start of the value's bin, or null for a value that is not a number
	 */
	public Object quantize( final Object value )
	{
		if( !( value instanceof Number ) || width <= 0 )
			return null;
		return offset + width * Math.floor( ( ( (Number) value ).doubleValue() - offset ) / width );
	}

	@Override
	public String getName( final Object group )
	{
		if( !( group instanceof Number ) )
			return super.getName( group );
		final double start = ( (Number) group ).doubleValue();
		return format( start, getNumberFormat() ) + " - " + format( start + width, getNumberFormat() );
	}

	public double getOffset()
	{
		return offset;
	}

	public double getWidth()
	{
		return width;
	}

	/**
	 * @return the format of the bin bounds, the locale's default one unless set
	 */
	public INumberFormat.Single getNumberFormat()
	{
		return numberFormat != null ? numberFormat : XStandardNumberFormat.cFactory.getDefaultFormat( Locale.getDefault() );
	}

	public IBinQuantizer createCopy( final double offset, final double width, final INumberFormat.Single format, final Sort sort )
	{
		final AbstractBinQuantizer copy = copy();
		copy.offset = offset;
		copy.width = width;
		copy.numberFormat = format;
		copy.sort = sort;
		return copy;
	}
}
