/*
 * Base for aggregation fields that holds a table, a name and a data type, and derives from them
 * the quantizers and summarizers a field offers. A subclass that is an IAggregationRowField is
 * limited to grouping by all values and to row-field summaries. Values for a pick list are read on
 * a background thread by querying the field's source once per distinct value. Equality and hashing
 * depend on the exact class, table and name, so the type plays no part.
 */
package com.sytalin.aggregation.core.internal;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IAggregationRowField;
import com.sytalin.aggregation.core.api.IAggregationTable;
import com.sytalin.aggregation.core.api.IQuantizer;
import com.sytalin.aggregation.core.api.IQueryResults;
import com.sytalin.aggregation.core.api.ISummarizer;
import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.core.api.ResultField;
import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.XDataNavPreferences;
import com.sytalin.aggregation.core.api.quantizer.IdentityQuantizer;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.xml.AbstractReflectionXMLable;
import com.dornelix.general.data.core.api.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A field known by its table and name; fields of one table with one name are equal.
 */
public abstract class AbstractAggregationField extends AbstractReflectionXMLable implements IAggregationField
{
	protected IAggregationTable table;
	protected String name;
	protected DataType type;

	/**
	 * The no-argument form leaves table, name and type null, so getSource and the quantizer and
	 * summarizer lists fail until they are set.
	 */
	protected AbstractAggregationField()
	{
	}

	protected AbstractAggregationField( final IAggregationTable table, final String name, final DataType type )
	{
		this.table = table;
		this.name = name;
		this.type = type;
	}

	public IAggregatedDataSource getSource()
	{
		// Delegates to the table, so a field without a table cannot reach its source.
		return table.getSource();
	}

	public IAggregationTable getTable()
	{
		return table;
	}

	public String getName()
	{
		return name;
	}

	public String getLabel()
	{
		return name;
	}

	public DataType getType()
	{
		return type;
	}

	public IQuantizer.Factory<?> getDefaultQuantizer()
	{
		// The first entry is the default, and the list always has at least one. A number defaults
		// to all values and a date to its date parts.
		return getAvailableQuantizers().get( 0 );
	}

	/**
	 * The row field is grouped by its values only.
	 */
	public List<IQuantizer.Factory<?>> getAvailableQuantizers()
	{
		return this instanceof IAggregationRowField ? Collections.<IQuantizer.Factory<?>>singletonList( AggregatorFactories.cAllValues ) : AggregatorFactories.getQuantizers( type );
	}

	public ISummarizer.Factory<?> getDefaultSummarizer()
	{
		return AggregatorFactories.getDefaultSummarizer( type, this instanceof IAggregationRowField );
	}

	public List<ISummarizer.Factory<?>> getAvailableSummarizers()
	{
		return AggregatorFactories.getSummarizers( type, this instanceof IAggregationRowField );
	}

	public void getEnumerableValues( final ValuesCallback callback )
	{
		// The query runs on its own thread, and the callback is also called on that thread rather
		// than the caller's.
		final Thread thread = new Thread( () -> {
			List<Object> values = null;
			try
			{
				// An identity quantizer with no summaries and no qualifier yields one row per
				// distinct value.
				final QuantizedField field = new QuantizedField( this, new IdentityQuantizer() );
				final IQueryResults<ResultField> results = getSource().query( Collections.singletonList( field ), Collections.<SummarizedField>emptyList(), null );
				values = new ArrayList<Object>();
				// Reading stops at the preference limit. With a limit of 1000, a field with 5000
				// distinct values yields the first 1000 non-null values returned.
				final int limit = XDataNavPreferences.cFactory.getPreferences().getEnumeratedValuesLimit();
				try
				{
					while( values.size() < limit && results.nextRow() )
					{
						// Null values are skipped and do not count toward the limit.
						if( results.getValue( field ) != null )
							values.add( results.getValue( field ) );
					}
				}
				finally
				{
					// Results are freed even when reading a row fails.
					results.dispose();
				}
			}
			catch( final RuntimeException e )
			{
				// A failure is logged, not thrown. The callback then gets null if the query itself
				// failed, or the values read so far if a later row failed.
				Logger.getLogger( "com.sytalin.aggregation" ).log( Level.cWarning, "Values of {0} not read", name, e );
			}
			callback.callBack( values );
		}, "Values of " + name );
		// A daemon thread, so a slow query does not keep the JVM alive.
		thread.setDaemon( true );
		thread.start();
	}

	@Override
	public boolean equals( final Object object )
	{
		// Comparing the exact class keeps equals symmetric between different subclasses.
		return object != null && object.getClass() == getClass() && Objects.equals( ( (AbstractAggregationField) object ).table, table ) && Objects.equals( ( (AbstractAggregationField) object ).name, name );
	}

	@Override
	public int hashCode()
	{
		// Hashes the same two members that equals compares, keeping the two consistent.
		return Objects.hash( table, name );
	}

	@Override
	public String toString()
	{
		return getLabel();
	}
}
