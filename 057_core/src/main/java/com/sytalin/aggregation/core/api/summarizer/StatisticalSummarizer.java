/*
 * Computes either the correlation of the summarized field y with an argument field x, or the slope
 * of y against x. getInputFields lists y then x, so the query hands each row to summarize as [y,
 * x], and all the needed sums are gathered in a single pass. Each Kind carries the role its
 * argument plays, reported through getArgumentType. createCopy sets the argument field on a clone.
 */
package com.sytalin.aggregation.core.api.summarizer;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IStatisticalSummarizer;
import com.sytalin.aggregation.core.api.Messages;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.data.core.api.DataType;

import java.util.Arrays;
import java.util.List;

/**
 * The correlation of the field y with another field x, or the slope of the line fitting y to x
 * (x the independent variable), over the rows where both have values.
 */
public class StatisticalSummarizer extends AbstractSummarizer implements IStatisticalSummarizer
{
	public static enum Kind
	{
		Correlation( ArgumentType.Other ),
		Slope( ArgumentType.Independent );

		/**
		 * The role the argument field plays for this kind: just the other variable for
		 * Correlation, or the independent variable for Slope.
		 */
		private final ArgumentType argumentType;

		private Kind( final ArgumentType argumentType )
		{
			this.argumentType = argumentType;
		}

		@Override
		public String toString()
		{
			return Messages.getString( "StatisticalSummarizer_" + name() );
		}
	}

	private Kind kind;
	/**
	 * The x field; it stays null until createCopy sets it, and the label falls back to the plain
	 * name while it is null.
	 */
	private IAggregationField argumentField;

	private StatisticalSummarizer()
	{
	}

	public StatisticalSummarizer( final Kind kind )
	{
		this.kind = kind;
	}

	public String getName()
	{
		return kind.toString();
	}

	@Override
	public String getLabel( final IAggregationField field )
	{
		return argumentField == null ? getName() : Printf.format( Messages.getString( "StatisticalSummarizer_Label" ), getName(), argumentField.getLabel() );
	}

	public ArgumentType getArgumentType()
	{
		return kind.argumentType;
	}

	public IAggregationField getArgumentField()
	{
		return argumentField;
	}

	public IStatisticalSummarizer createCopy( final IAggregationField argumentField )
	{
		final StatisticalSummarizer copy = copy();
		copy.argumentField = argumentField;
		return copy;
	}

	public DataType getResultType( final IAggregationField field )
	{
		return DataType.Double;
	}

	@Override
	public List<IAggregationField> getInputFields( final IAggregationField field )
	{
		return Arrays.asList( field, argumentField );
	}

	/**
	 * @return none for fewer than two rows or when x (or for the correlation y) does not vary
	 */
	public Object summarize( final List<Object[]> rows )
	{
		int n = 0;
		// Running sums from which covariance and variances follow without a second pass over the
		// rows.
		double sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
		for( final Object[] row : rows )
		{
			if( row[ 0 ] instanceof Number && row[ 1 ] instanceof Number )
			{
				final double y = ( (Number) row[ 0 ] ).doubleValue();
				final double x = ( (Number) row[ 1 ] ).doubleValue();
				n++;
				sx += x;
				sy += y;
				sxx += x * x;
				syy += y * y;
				sxy += x * y;
			}
		}
		// These are n times the covariance and the variances; the factor n cancels in both ratios.
		// They are computed before the check below, so with n of 0 they are NaN, but the n < 2
		// test returns first.
		final double covariance = sxy - sx * sy / n;
		final double varianceX = sxx - sx * sx / n;
		final double varianceY = syy - sy * sy / n;
		// Example: points (x, y) of (1, 2), (2, 4) and (3, 6) give sx 6, sy 12, sxx 14, syy 56 and
		// sxy 28. Covariance is 28 - 24 = 4, varianceX 14 - 12 = 2 and varianceY 56 - 48 = 8, so
		// the slope is 2 and the correlation is 4 / √16 = 1.
		if( n < 2 || varianceX <= 0 || kind == Kind.Correlation && varianceY <= 0 )
			return null;
		return kind == Kind.Slope ? covariance / varianceX : covariance / Math.sqrt( varianceX * varianceY );
	}
}
