/*
 * Two-dimensional data source that reruns an aggregation query on its table's source with a fixed
 * qualifier, grouping fields and summaries, and returns the rows as an in-memory table. getData
 * builds column names and types from the fields, runs the query, and copies each result row into
 * an array in the same field order. Data then serves those rows through a cursor. It offers no
 * factory, configuration or updates, and takes its description base and cancel support from the
 * table's source.
 */
package com.sytalin.aggregation.core.internal;

import com.sytalin.aggregation.core.api.IAggregationTable;
import com.sytalin.aggregation.core.api.IQueryResults;
import com.sytalin.aggregation.core.api.Messages;
import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.core.api.ResultField;
import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.qualifier.XQualifierTerm;
import com.sytalin.aggregation.core.iapi.drilldown.XDrillDownTwoDimensionalDataSource;
import com.dornelix.general.core.iapi.xml.AbstractReflectionXMLable;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.Field;
import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A query of a table run again each time its data is asked for; saved with its table, qualifier and
 * fields.
 */
public class DrillDownDataSource extends AbstractReflectionXMLable implements XDrillDownTwoDimensionalDataSource
{
	/**
	 * The result rows, read in order.
	 */
	private static class Data implements ITwoDimensionalData
	{
		/**
		 * names and types are parallel lists with one entry per column.
		 */
		private final List<String> names = new ArrayList<String>();
		private final List<DataType> types = new ArrayList<DataType>();
		private final List<Object[]> rows = new ArrayList<Object[]>();
		/**
		 * -1 means before the first row; nextRecord must return true before getColumn is called.
		 */
		private int index = -1;

		public int getColumnCount()
		{
			return names.size();
		}

		public int getRowCount()
		{
			return rows.size();
		}

		public String getColumnName( final int column )
		{
			return names.get( column );
		}

		public DataType getType( final int column )
		{
			return types.get( column );
		}

		public void rewind()
		{
			index = -1;
		}

		public boolean nextRecord()
		{
			// Advances, then checks, so with two rows the calls return true, true, then false.
			return ++index < rows.size();
		}

		public Object getColumn( final int column )
		{
			// List.get throws if this is called before nextRecord or after nextRecord has returned
			// false.
			return rows.get( index )[ column ];
		}

		public void dispose()
		{
			// Only the rows are cleared; column names and types remain.
			rows.clear();
		}
	}

	private IAggregationTable table;
	private XQualifierTerm qualifier;
	private ArrayList<QuantizedField> quantizedFields = new ArrayList<QuantizedField>();
	private ArrayList<SummarizedField> summarizedFields = new ArrayList<SummarizedField>();

	private DrillDownDataSource()
	{
	}

	/**
	 * The lists are copied, so later changes to the caller's lists do not reach this source,
	 * though the field objects themselves are shared.
	 */
	public DrillDownDataSource( final IAggregationTable table, final XQualifierTerm qualifier, final List<QuantizedField> quantizedFields, final List<SummarizedField> summarizedFields )
	{
		this.table = table;
		this.qualifier = qualifier;
		this.quantizedFields.addAll( quantizedFields );
		this.summarizedFields.addAll( summarizedFields );
	}

	/**
	 * The description of the table's source, with the qualifier after it.
	 */
	public Field[] getDescription()
	{
		// Copied into a mutable list because List.of is fixed-size and the qualifier entry is
		// appended.
		final List<Field> fields = new ArrayList<Field>( List.of( table.getSource().getDescription() ) );
		// An absent qualifier shows as an empty string.
		fields.add( new Field( Messages.getString( "DrillDownDataSource_Qualifier" ), qualifier != null ? qualifier.getShortString() : "" ) );
		return fields.toArray( new Field[ fields.size() ] );
	}

	public boolean canGetData()
	{
		return true;
	}

	/**
	 * Runs the query: a column for each quantized field (its values' type), then one for each
	 * summarized field (its summarizer's result type).
	 */
	public ITwoDimensionalData getData( final IAuthInfoContext authInfo )
	{
		final Data data = new Data();
		for( final QuantizedField field : quantizedFields )
		{
			data.names.add( field.getField().getLabel() );
			data.types.add( field.getField().getType() );
		}
		for( final SummarizedField field : summarizedFields )
		{
			data.names.add( field.getField().getLabel() );
			// Summary columns take the summarizer's result type, which need not be the field's own
			// type.
			data.types.add( field.getSummarizer().getResultType( field.getField() ) );
		}
		final IQueryResults<ResultField> results = table.getSource().query( quantizedFields, summarizedFields, qualifier );
		// This list follows the same order as the columns built above, so row[i] lines up with
		// column i.
		final List<ResultField> fields = new ArrayList<ResultField>( quantizedFields );
		fields.addAll( summarizedFields );
		try
		{
			while( results.nextRow() )
			{
				final Object[] row = new Object[ fields.size() ];
				for( int i = 0; i < row.length; i++ )
					row[ i ] = results.getValue( fields.get( i ) );
				data.rows.add( row );
			}
		}
		finally
		{
			// Results are freed even when reading a row fails, in which case no partial data is
			// returned.
			results.dispose();
		}
		return data;
	}

	public void shutdown()
	{
	}

	/**
	 * The source is saved as itself, so there is no configuration to read or store.
	 */
	public void readConfiguration( final Map<String,Object> configuration, final Object role )
	{
	}

	public void storeConfiguration( final Map<String,Object> configuration, final Object role )
	{
	}

	public boolean isUpdatable()
	{
		return false;
	}

	public boolean isCancelable()
	{
		// Cancel support comes from the table's source.
		return table.getSource().isCancelable();
	}

	/**
	 * @return null: the source is made only by drilling down
	 */
	public ITwoDimensionalDataSourceFactory<? extends XDrillDownTwoDimensionalDataSource> getFactory()
	{
		return null;
	}

	public ITwoDimensionalData getPreviewData()
	{
		// Runs the full query with no auth context, even though hasPreviewData reports false.
		return getData( null );
	}

	public boolean hasPreviewData()
	{
		return false;
	}
}
