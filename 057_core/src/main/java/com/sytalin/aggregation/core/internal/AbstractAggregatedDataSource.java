/*
 * Runs queries in memory. query gathers the fields that every quantizer, summarizer and the
 * qualifier read into one input list, and has the subclass hand over the matching rows through
 * readRows. It groups those rows by their quantized key and sorts the groups by each quantizer's
 * Sort. It then feeds each summarizer its own columns of each group's rows. The class also holds
 * the label and a notifier, made on first use, that tells listeners of changes.
 */
package com.sytalin.aggregation.core.internal;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IQueryResults;
import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.core.api.ResultField;
import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.qualifier.XQualifierTerm;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.iapi.xml.AbstractReflectionXMLable;
import com.dornelix.general.data.core.api.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A source that hands its subclass's rows to the query: the rows are grouped by the quantized values
 * and each group is summed up by the summarizers here.
 */
public abstract class AbstractAggregatedDataSource extends AbstractReflectionXMLable implements IAggregatedDataSource
{
	/**
	 * The values of a row by field, for one row after another.
	 */
	protected static class RowValues implements Function<IAggregationField,Object>
	{
		/**
		 * Maps each field to its column in the row; a field not in the list reads as null.
		 */
		private final Map<IAggregationField,Integer> indexes = new HashMap<IAggregationField,Integer>();
		private Object[] row;

		public RowValues( final List<IAggregationField> fields )
		{
			for( int i = 0; i < fields.size(); i++ )
				indexes.put( fields.get( i ), i );
		}

		/**
		 * Points the same object at the next row instead of making a new one per row, and returns
		 * it so it can be passed straight to a reader such as a qualifier.
		 */
		public RowValues of( final Object[] values )
		{
			row = values;
			return this;
		}

		public Object apply( final IAggregationField field )
		{
			final Integer index = indexes.get( field );
			return index == null ? null : row[ index ];
		}
	}

	protected String label;
	/**
	 * Not serialized; getNotifier builds it on first use, and being synchronized, concurrent first
	 * calls end up sharing one notifier.
	 */
	private transient IndirectNotifier notifier;

	public IAggregatedDataSource getSource()
	{
		return this;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel( final String label )
	{
		ValueChange.post( this.label, label, value -> this.label = value );
	}

	public boolean addListener( final IListener listener )
	{
		return getNotifier().addListener( listener );
	}

	public boolean removeListener( final IListener listener )
	{
		return getNotifier().removeListener( listener );
	}

	protected synchronized IndirectNotifier getNotifier()
	{
		if( notifier == null )
			notifier = new IndirectNotifier();
		return notifier;
	}

	protected void fireDataSourceDidChange()
	{
		getNotifier().notify( IAggregatedDataSource.Listener.class, listener -> listener.dataSourceDidChange( this ) );
	}

	public IQueryResults<ResultField> query( final List<QuantizedField> quantizedFields, final List<SummarizedField> summarizedFields, final XQualifierTerm qualifier )
	{
		final List<IAggregationField> inputs = new ArrayList<IAggregationField>();
		// quantizedInputs[i] is the input column of the i-th quantized field; a field asked for
		// twice gets one column through add.
		final int[] quantizedInputs = new int[ quantizedFields.size() ];
		for( int i = 0; i < quantizedInputs.length; i++ )
			quantizedInputs[ i ] = add( inputs, quantizedFields.get( i ).getField() );
		final int[][] summaryInputs = new int[ summarizedFields.size() ][];
		for( int i = 0; i < summaryInputs.length; i++ )
		{
			// Each summarizer names the fields it reads, so a weighted average gets two column
			// positions, value then weight.
			final List<IAggregationField> fields = summarizedFields.get( i ).getSummarizer().getInputFields( summarizedFields.get( i ).getField() );
			summaryInputs[ i ] = new int[ fields.size() ];
			for( int j = 0; j < fields.size(); j++ )
				summaryInputs[ i ][ j ] = add( inputs, fields.get( j ) );
		}
		// Qualifier fields are added last and not indexed; they only need to be read so readRows
		// can evaluate the qualifier.
		if( qualifier != null )
		{
			final Set<IAggregationField> fields = new LinkedHashSet<IAggregationField>();
			qualifier.collectFields( fields );
			for( final IAggregationField field : fields )
				add( inputs, field );
		}

		// Insertion order is first appearance, and the sort below is stable, so groups under
		// Sort.None keep the order their first rows came in.
		final Map<List<Object>,List<Object[]>> groups = new LinkedHashMap<List<Object>,List<Object[]>>();
		// Rows only need to be distinct when nothing is summed up, because then only the group
		// keys matter.
		readRows( inputs, qualifier, summarizedFields.isEmpty(), row -> {
			final List<Object> key = new ArrayList<Object>( quantizedFields.size() );
			for( int i = 0; i < quantizedFields.size(); i++ )
				key.add( quantizedFields.get( i ).getQuantizer().quantize( row[ quantizedInputs[ i ] ] ) );
			// Keys are lists compared element by element with equals, so rows with equal quantized
			// values share a group.
			groups.computeIfAbsent( key, k -> new ArrayList<Object[]>() ).add( row );
		} );
		// Without quantized fields a single grand-total row is expected even when no row passed,
		// so an empty group is added and the summarizers see an empty list (Count gives 0, Sum
		// none).
		if( quantizedFields.isEmpty() && groups.isEmpty() )
			groups.put( Collections.emptyList(), Collections.<Object[]>emptyList() );

		final List<List<Object>> keys = new ArrayList<List<Object>>( groups.keySet() );
		// Compares key positions in turn and the first difference decides; Descending flips it and
		// None counts as equal. For example, Year ascending then Month descending sorts 2008|12
		// before 2008|11.
		keys.sort( ( a, b ) -> {
			for( int i = 0; i < a.size(); i++ )
			{
				final Sort sort = quantizedFields.get( i ).getQuantizer().getSort();
				final int compared = sort == Sort.None ? 0 : Values.compare( a.get( i ), b.get( i ) );
				if( compared != 0 )
					return sort == Sort.Descending ? -compared : compared;
			}
			return 0;
		} );
		final List<Object[]> rows = new ArrayList<Object[]>( keys.size() );
		for( final List<Object> key : keys )
		{
			// Each result row holds the key values first, then one summary per summarized field,
			// matching the field list built at the end.
			final Object[] row = new Object[ key.size() + summarizedFields.size() ];
			key.toArray( row );
			for( int i = 0; i < summaryInputs.length; i++ )
			{
				final List<Object[]> values = new ArrayList<Object[]>();
				// Picks this summarizer's columns out of the wider input row in the order
				// getInputFields gave them; summaryInputs[i] of {2, 0} turns an input row into
				// [row[2], row[0]].
				for( final Object[] input : groups.get( key ) )
				{
					final Object[] value = new Object[ summaryInputs[ i ].length ];
					for( int j = 0; j < value.length; j++ )
						value[ j ] = input[ summaryInputs[ i ][ j ] ];
					values.add( value );
				}
				row[ key.size() + i ] = summarizedFields.get( i ).getSummarizer().summarize( values );
			}
			rows.add( row );
		}
		final List<ResultField> fields = new ArrayList<ResultField>( quantizedFields );
		fields.addAll( summarizedFields );
		return new QueryResults( fields, rows );
	}

	/**
	 * @return the index of the field in the list, added at the end when not there yet
	 */
	private static int add( final List<IAggregationField> fields, final IAggregationField field )
	{
		// indexOf goes by equals, so a field used by a quantizer, a summarizer and the qualifier
		// is read only once.
		final int index = fields.indexOf( field );
		if( index >= 0 )
			return index;
		fields.add( field );
		return fields.size() - 1;
	}

	/**
	 * Hands over the rows that pass the qualifier, each as the values of the fields in their order.
	 *
	 * @param distinct whether rows of the same values may be handed over once (when nothing is
	 *            summed up, only the groups count)
	 */
	protected abstract void readRows( List<IAggregationField> fields, XQualifierTerm qualifier, boolean distinct, Consumer<Object[]> rows );
}
