/*
 * Reads rows for aggregation fields from tables of one database schema through JDBC. readRows
 * builds the query: the tables the fields need come first, with their parent tables ahead of them,
 * and are joined from the common root. The qualifier becomes a WHERE clause with its values as
 * parameters, and any part SQL cannot express filters the rows as they are read. Jdbc runs the
 * query in a way that can be cancelled and passes the open result set to a reader. The database
 * meta data and its identifier quote are cached per connection and dropped when the URL changes.
 */
package com.sytalin.aggregation.core.internal.sql;

import com.sytalin.aggregation.core.api.AggregatorOperationFailedException;
import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IAggregationTable;
import com.sytalin.aggregation.core.api.Messages;
import com.sytalin.aggregation.core.api.qualifier.Comparator;
import com.sytalin.aggregation.core.api.qualifier.XComparatorQualifierTerm;
import com.sytalin.aggregation.core.api.qualifier.XExpression;
import com.sytalin.aggregation.core.api.qualifier.XLogicalQualifierTerm;
import com.sytalin.aggregation.core.api.qualifier.XQualifierTerm;
import com.sytalin.aggregation.core.api.sql.AggregatorSQLException;
import com.sytalin.aggregation.core.api.sql.XSQLAggregatedDataSource;
import com.sytalin.aggregation.core.api.sql.XSQLAggregationTable;
import com.sytalin.aggregation.core.iapi.sql.XInternalSQLAggregatedDataSource;
import com.sytalin.aggregation.core.internal.AbstractAggregatedDataSource;
import com.sytalin.aggregation.core.internal.Values;
import com.dornelix.general.core.api.context.XThreadContext;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.Field;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.iapi.jdbc.AbstractJDBCDataSource;
import com.dornelix.jdbc.core.iapi.meta.Database;
import com.dornelix.jdbc.core.iapi.meta.DatabaseSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Tables of one schema of a database. A query selects the fields' columns (and calculated
 * expressions) from the tables they need, joined to their root table, with the qualifier's
 * comparisons in the WHERE clause and their values as parameters; comparisons SQL cannot make
 * (of quantized values) are applied to the rows read.
 */
public class SQLAggregatedDataSource extends AbstractAggregatedDataSource implements XInternalSQLAggregatedDataSource
{
	/**
	 * The connection, kept and reused while the URL stays the same and it works.
	 */
	private static class Jdbc extends AbstractJDBCDataSource
	{
		/**
		 * Lets a caller read the rows while the statement and result set are still open; it may
		 * throw SQLException so lambdas can call JDBC methods.
		 */
		private interface RowReader
		{
			void read( ResultSet results ) throws SQLException;
		}

		/**
		 * Runs a query, which the user may cancel, and reads its rows.
		 */
		void query( final String sql, final List<Object> parameters, final RowReader reader ) throws SQLException
		{
			final Connection connection = getConnection( XThreadContext.cInstance.getContextObject( IAuthInfoContext.class ) );
			try( PreparedStatement statement = connection.prepareStatement( sql ) )
			{
				for( int i = 0; i < parameters.size(); i++ )
				{
					final Object value = parameters.get( i );
					// JDBC parameters count from 1. Plain java.util.Date values are passed as a
					// Timestamp of the same milliseconds, so the time of day is kept.
					statement.setObject( i + 1, value instanceof Date ? new Timestamp( ( (Date) value ).getTime() ) : value );
				}
				// The canceler gets the current progress and the statement, so a cancel can stop
				// the running query.
				final CancelThread canceler = new CancelThread( ThreadProgressManager.getCurrent(), statement )
				{
				};
				try( ResultSet results = statement.executeQuery() )
				{
					reader.read( results );
				}
				finally
				{
					// In finally, so the canceler is finished even when executing or reading
					// fails.
					canceler.done();
				}
			}
		}
	}

	private String url;
	private String schema;
	private ArrayList<SQLTable> tables = new ArrayList<SQLTable>();
	/**
	 * The transient fields are not saved and are rebuilt lazily on first use.
	 */
	private transient Jdbc jdbc;
	private transient Database database;
	private transient String quoteString;

	public SQLAggregatedDataSource()
	{
	}

	private synchronized Jdbc getJdbc()
	{
		if( jdbc == null )
		{
			jdbc = new Jdbc();
			jdbc.setUrl( url );
		}
		return jdbc;
	}

	public String getUrl()
	{
		return url;
	}

	public synchronized void setUrl( final String url )
	{
		// The cached meta data and quote belong to the old database, so both are dropped.
		this.url = url;
		getJdbc().setUrl( url );
		database = null;
		quoteString = null;
	}

	public String resolveUrl()
	{
		return url;
	}

	public Connection getConnection( final IAuthInfoContext auth ) throws SQLException
	{
		return getJdbc().getConnection( auth );
	}

	public String getSchema()
	{
		return schema;
	}

	public void setSchema( final String schema )
	{
		this.schema = schema;
	}

	public DatabaseSchema getDatabaseSchema() throws SQLException
	{
		final DatabaseSchema found = getDatabase().findSchemaNamed( null, schema );
		if( found == null )
			throw new SQLException( Printf.format( Messages.getString( "SQLAggregatedDataSource_NoSchema" ), schema ) );
		return found;
	}

	/**
	 * The database's meta data, read again when the connection changes.
	 */
	private synchronized Database getDatabase() throws SQLException
	{
		final Connection connection = getConnection( XThreadContext.cInstance.getContextObject( IAuthInfoContext.class ) );
		// Compared by identity: a new connection object means the meta data is read again.
		if( database == null || database.getConnection() != connection )
			database = new Database( connection );
		return database;
	}

	/**
	 * @return the name quoted as the database quotes identifiers, its quotes doubled
	 */
	String quote( final String name )
	{
		if( quoteString == null )
		{
			try
			{
				final String quote = getDatabase().getQuoteString();
				// A null quote string is kept as "", which turns quoting off.
				quoteString = quote == null ? "" : quote.trim();
			}
			catch( final SQLException e )
			{
				throw new AggregatorSQLException( this, e );
			}
		}
		// With the quote " the name a"b becomes "a""b"; with no quote the name is used as it is.
		return quoteString.isEmpty() ? name : quoteString + name.replace( quoteString, quoteString + quoteString ) + quoteString;
	}

	String quoteTable( final String name )
	{
		// With schema s, table t and the quote ", this gives "s"."t".
		return schema != null ? quote( schema ) + "." + quote( name ) : quote( name );
	}

	/**
	 * @return the type of the first column of the query
	 */
	DataType getExpressionType( final String sql ) throws SQLException
	{
		final DataType[] type = new DataType[ 1 ];
		// The one-element array carries the result out of the lambda.
		getJdbc().query( sql, List.of(), results -> type[ 0 ] = SQLTable.toDataType( results.getMetaData().getColumnType( 1 ) ) );
		return type[ 0 ];
	}

	public List<String> getTableNames()
	{
		final List<String> names = new ArrayList<String>();
		for( final SQLTable table : tables )
			names.add( table.getName() );
		return names;
	}

	public void addTable( final String name )
	{
		// A name already present is ignored, so each table name appears once.
		if( getTableNames().contains( name ) )
			return;
		final SQLTable table = new SQLTable( this, name );
		tables.add( table );
		fireTableChanged( table );
	}

	public void removeTable( final String name )
	{
		for( final SQLTable table : tables )
		{
			if( table.getName().equals( name ) )
			{
				// Returning right after the removal means the loop never goes on over the changed
				// list.
				tables.remove( table );
				fireTableChanged( table );
				return;
			}
		}
	}

	void fireTableChanged( final XSQLAggregationTable table )
	{
		getNotifier().notify( XSQLAggregatedDataSource.Listener.class, listener -> listener.dataSourceTableChanged( this, table ) );
	}

	/**
	 * Tells the listeners that data of the source changed.
	 */
	void dataChanged()
	{
		fireDataSourceDidChange();
	}

	/**
	 * The tables read get their source back.
	 */
	@Override
	public void setXMLTagValue( final XMLTag tag, final Object value )
	{
		super.setXMLTagValue( tag, value );
		// SQLTable does not save its source, so each table read is given it again.
		for( final SQLTable table : tables )
			table.attach( this );
	}

	public List<IAggregationTable> getAvailableTables()
	{
		return new ArrayList<IAggregationTable>( tables );
	}

	public Field[] getDescription()
	{
		return new Field[] { new Field( Messages.getString( "SQLAggregatedDataSource_Url" ), url ), new Field( Messages.getString( "SQLAggregatedDataSource_Schema" ), schema ), new Field( Messages.getString( "SQLAggregatedDataSource_Tables" ), String.join( ", ", getTableNames() ) ) };
	}

	public boolean isCancelable()
	{
		return true;
	}

	public boolean canModify()
	{
		return url != null && url.length() > 0;
	}

	@Override
	protected void readRows( final List<IAggregationField> fields, final XQualifierTerm qualifier, final boolean distinct, final Consumer<Object[]> consumer )
	{
		// With no fields no query runs and the consumer is never called.
		if( fields.isEmpty() )
			return;
		final List<SQLTable> used = new ArrayList<SQLTable>();
		final Map<IAggregationField,String> expressions = new HashMap<IAggregationField,String>();
		for( final IAggregationField field : fields )
		{
			final SQLTable table = (SQLTable) field.getTable();
			// Every field must share the root of the first field's table, since only one chain of
			// joins can be built.
			if( table.getRoot() != ( (SQLTable) fields.get( 0 ).getTable() ).getRoot() )
				throw new AggregatorOperationFailedException( Messages.getString( "SQLAggregatedDataSource_UnrelatedTables" ) );
			// Parents are added before their children, so used starts with the root for the FROM
			// clause, and each join follows its parent's.
			addWithParents( used, table );
			expressions.put( field, ( (SQLField) field ).getExpression() );
		}

		final StringBuilder sql = new StringBuilder( distinct ? "SELECT DISTINCT " : "SELECT " );
		for( int i = 0; i < fields.size(); i++ )
			sql.append( i > 0 ? ", " : "" ).append( expressions.get( fields.get( i ) ) );
		sql.append( " FROM " ).append( used.get( 0 ).getQualifiedName() );
		for( final SQLTable table : used.subList( 1, used.size() ) )
			sql.append( ( (SQLJoinTable) table ).getJoin() );

		final List<Object> parameters = new ArrayList<Object>();
		String where = qualifier == null ? null : toSQL( qualifier, expressions, parameters );
		XQualifierTerm rest = where != null ? null : qualifier;
		// When the whole qualifier cannot be made, the parameters it added on the way are dropped.
		if( where == null )
			parameters.clear();
		// Only a top-level AND can be split. For A AND B, where B compares a quantized value, A
		// goes into WHERE and B filters the rows read. An OR that has such a term is applied to
		// the rows as a whole.
		if( where == null && qualifier instanceof XLogicalQualifierTerm && ( (XLogicalQualifierTerm) qualifier ).getType() == XLogicalQualifierTerm.Type.And )
		{
			// The terms SQL can make go to the database, the others are applied here.
			final List<String> parts = new ArrayList<String>();
			final XLogicalQualifierTerm others = XLogicalQualifierTerm.cFactory.create();
			for( final XQualifierTerm term : ( (XLogicalQualifierTerm) qualifier ).getTerms() )
			{
				final int count = parameters.size();
				final String part = toSQL( term, expressions, parameters );
				if( part != null )
					parts.add( part );
				else
				{
					// The failed term's parameters are removed, so the list keeps matching the ?
					// marks of the terms kept.
					parameters.subList( count, parameters.size() ).clear();
					others.addTerm( term );
				}
			}
			where = parts.isEmpty() ? null : String.join( " AND ", parts );
			rest = others;
		}
		if( where != null )
			sql.append( " WHERE " ).append( where );

		final XQualifierTerm filter = rest;
		final RowValues values = new RowValues( fields );
		try
		{
			getJdbc().query( sql.toString(), parameters, results -> {
				while( results.next() )
				{
					final Object[] row = new Object[ fields.size() ];
					for( int i = 0; i < row.length; i++ )
						row[ i ] = Values.normalize( results.getObject( i + 1 ), fields.get( i ).getType() );
					// Rows that fail the filter are dropped here; with DISTINCT, duplicates were
					// already removed by the database.
					if( filter == null || filter.evaluate( values.of( row ) ) )
						consumer.accept( row );
				}
			} );
		}
		catch( final SQLException e )
		{
			throw new AggregatorSQLException( this, e );
		}
	}

	/**
	 * Adds the table's chain of parents, then the table, once each. For C joined to B joined to A,
	 * the fields of C and A give [A, B, C].
	 */
	private static void addWithParents( final List<SQLTable> used, final SQLTable table )
	{
		if( used.contains( table ) )
			return;
		if( table instanceof SQLJoinTable )
			addWithParents( used, (SQLTable) ( (SQLJoinTable) table ).getParentTable() );
		used.add( table );
	}

	/**
	 * @return the term as an SQL condition, its values added to the parameters, or null when SQL
	 *         cannot make it
	 */
	private static String toSQL( final XQualifierTerm term, final Map<IAggregationField,String> expressions, final List<Object> parameters )
	{
		if( term instanceof XLogicalQualifierTerm )
		{
			final XLogicalQualifierTerm logical = (XLogicalQualifierTerm) term;
			final boolean and = logical.getType() == XLogicalQualifierTerm.Type.And;
			if( logical.getTerms().isEmpty() )
				return and ? "1 = 1" : "1 = 0";
			final List<String> parts = new ArrayList<String>();
			for( final XQualifierTerm each : logical.getTerms() )
			{
				final String part = toSQL( each, expressions, parameters );
				if( part == null )
					return null;
				parts.add( part );
			}
			return "(" + String.join( and ? " AND " : " OR ", parts ) + ")";
		}
		final XComparatorQualifierTerm comparison = (XComparatorQualifierTerm) term;
		final List<String> operands = new ArrayList<String>();
		final List<Object> values = new ArrayList<Object>();
		for( final XExpression argument : comparison.getArguments() )
		{
			if( argument instanceof XExpression.Field )
			{
				if( ( (XExpression.Field) argument ).getQuantizer() != null )
					return null;
				operands.add( expressions.get( ( (XExpression.Field) argument ).getField() ) );
				// The null keeps values at the same positions as operands.
				values.add( null );
			}
			else
			{
				operands.add( "?" );
				values.add( ( (XExpression.Value) argument ).getValue() );
			}
		}
		final Comparator comparator = comparison.getComparator().getArgCount() == 0 ? comparison.getComparator() : comparison.getComparator().getEffective( values.subList( 1, values.size() ) );
		// When the comparator becomes a different one for these values, the second value becomes a
		// LIKE pattern.
		if( comparator != comparison.getComparator() )
			values.set( 1, Comparator.getLikePattern( values.get( 1 ) ) );
		// Only value operands after the first give parameters, in the order their ? marks appear
		// in the SQL.
		for( int i = 1; i < values.size(); i++ )
		{
			if( "?".equals( operands.get( i ) ) )
				parameters.add( values.get( i ) );
		}
		final String left = operands.get( 0 );
		switch( comparator )
		{
			case IsNull:
				return left + " IS NULL";
			case IsNotNull:
				return left + " IS NOT NULL";
			case Between:
				return left + " BETWEEN " + operands.get( 1 ) + " AND " + operands.get( 2 );
			case In:
				return left + " IN (" + String.join( ", ", operands.subList( 1, operands.size() ) ) + ")";
			case Like:
				return left + " LIKE " + operands.get( 1 );
			case NotEqualTo:
				return left + " <> " + operands.get( 1 );
			case LessThan:
				return left + " < " + operands.get( 1 );
			case LessThanOrEqualTo:
				return left + " <= " + operands.get( 1 );
			case GreaterThan:
				return left + " > " + operands.get( 1 );
			case GreaterThanOrEqualTo:
				return left + " >= " + operands.get( 1 );
			// Every other comparator is written as equality.
			default:
				return left + " = " + operands.get( 1 );
		}
	}
}
