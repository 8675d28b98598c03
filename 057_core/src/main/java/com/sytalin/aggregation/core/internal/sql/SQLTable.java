package com.sytalin.aggregation.core.internal.sql;

import com.sytalin.aggregation.core.api.AggregatorOperationFailedException;
import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.Messages;
import com.sytalin.aggregation.core.api.sql.AggregatorSQLException;
import com.sytalin.aggregation.core.api.sql.XSQLAggregationJoinTable;
import com.sytalin.aggregation.core.api.sql.XSQLAggregationTable;
import com.sytalin.aggregation.core.api.sql.XSQLCustomField;
import com.sytalin.aggregation.core.api.sql.XSQLField;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.xml.AbstractReflectionXMLable;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.iapi.jdbc.JDBCUtilities;
import com.dornelix.jdbc.core.iapi.meta.DatabaseColumn;
import com.dornelix.jdbc.core.iapi.meta.DatabaseObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A table of an SQL source: the columns read from the database's meta data, then the calculated
 * fields; the key is the row field when it is a single column.
 */
public class SQLTable extends AbstractReflectionXMLable implements XSQLAggregationTable
{
	/**
	 * Set again by the source when read, as tables are saved without it.
	 */
	protected transient SQLAggregatedDataSource source;
	protected String name;
	private ArrayList<SQLCustomField> customFields = new ArrayList<SQLCustomField>();
	private ArrayList<SQLJoinTable> joins = new ArrayList<SQLJoinTable>();
	private transient List<SQLField> columns;
	private transient SQLField key;

	protected SQLTable()
	{
	}

	SQLTable( final SQLAggregatedDataSource source, final String name )
	{
		this.source = source;
		this.name = name;
	}

	public IAggregatedDataSource getSource()
	{
		return source;
	}

	SQLAggregatedDataSource getDataSource()
	{
		return source;
	}

	/**
	 * Gives the table and those joined to it their source.
	 */
	void attach( final SQLAggregatedDataSource source )
	{
		this.source = source;
		for( final SQLJoinTable join : joins )
			join.attach( source );
	}

	public String getName()
	{
		return name;
	}

	public String getLabel()
	{
		return name;
	}

	/**
	 * @return the table's name for SQL, with its schema
	 */
	String getQualifiedName()
	{
		return source.quoteTable( name );
	}

	/**
	 * @return this table, or the table a chain of joins starts from
	 */
	SQLTable getRoot()
	{
		return this;
	}

	/**
	 * @throws AggregatorSQLException when the meta data cannot be read
	 */
	public synchronized List<IAggregationField> getAvailableFields()
	{
		loadColumns();
		final List<IAggregationField> fields = new ArrayList<IAggregationField>( columns );
		fields.addAll( customFields );
		return fields;
	}

	public synchronized IAggregationField getRowField()
	{
		loadColumns();
		return key;
	}

	private void loadColumns()
	{
		if( columns != null )
			return;
		try
		{
			final DatabaseObject object = source.getDatabaseSchema().findChild( name );
			if( object == null )
				throw new AggregatorOperationFailedException( Printf.format( Messages.getString( "SQLTable_NotFound" ), name ) );
			final List<DatabaseColumn> keys = object.getPrimaryKeys();
			final List<SQLField> read = new ArrayList<SQLField>();
			for( final DatabaseColumn column : object.getChildren() )
			{
				final SQLField field = keys.size() == 1 && keys.get( 0 ) != null && keys.get( 0 ).getName().equals( column.getName() ) ? new SQLField.Key( this, column.getName(), toDataType( column.getType() ) ) : new SQLField( this, column.getName(), toDataType( column.getType() ) );
				if( field instanceof SQLField.Key )
					key = field;
				read.add( field );
			}
			columns = read;
		}
		catch( final SQLException e )
		{
			throw new AggregatorSQLException( source, e );
		}
	}

	/**
	 * @return the type of a JDBC type code, text for the codes aggregation does not know
	 */
	static DataType toDataType( final int jdbcType )
	{
		try
		{
			return JDBCUtilities.getDataType( jdbcType );
		}
		catch( final IllegalArgumentException e )
		{
			return DataType.String;
		}
	}

	public List<? extends XSQLAggregationJoinTable> getJoinedTables()
	{
		return joins;
	}

	public boolean canAddCalculatedField()
	{
		return source.canModify();
	}

	public XSQLCustomField addCalculatedField( final String fieldName, final String sql ) throws SQLException
	{
		for( final IAggregationField field : getAvailableFields() )
		{
			if( field.getName().equalsIgnoreCase( fieldName ) )
				throw new SQLException( Printf.format( Messages.getString( "SQLTable_NameTaken" ), fieldName ) );
		}
		final SQLCustomField field = new SQLCustomField( this, fieldName, sql, checkExpression( sql ) );
		customFields.add( field );
		fireTableChanged();
		return field;
	}

	/**
	 * Has the database work the expression out over the table, for no rows.
	 *
	 * @return the type of the expression's values
	 * @throws SQLException with the database's reason when it refuses the expression
	 */
	public DataType checkExpression( final String sql ) throws SQLException
	{
		if( sql == null || sql.trim().length() == 0 || sql.indexOf( ';' ) >= 0 )
			throw new SQLException( Messages.getString( "SQLTable_NotAnExpression" ) );
		return source.getExpressionType( "SELECT (" + sql + ") FROM " + getQualifiedName() + " WHERE 1 = 0" );
	}

	public boolean canRemoveField( final XSQLField field )
	{
		return customFields.contains( field );
	}

	public void removeField( final XSQLField field )
	{
		if( customFields.remove( field ) )
			fireTableChanged();
	}

	public boolean canAddJoin()
	{
		return source.canModify();
	}

	/**
	 * @throws AggregatorOperationFailedException when the table is in the chain of joins already
	 */
	public XSQLAggregationJoinTable join( final String parentColumn, final String childTable, final String childColumn )
	{
		if( getRoot().uses( childTable ) )
			throw new AggregatorOperationFailedException( Printf.format( Messages.getString( "SQLTable_JoinedTwice" ), childTable ) );
		final SQLJoinTable table = new SQLJoinTable( this, childTable, parentColumn, childColumn, relationship( parentColumn, childTable, childColumn ) );
		joins.add( table );
		fireTableChanged();
		return table;
	}

	boolean uses( final String table )
	{
		if( name.equals( table ) )
			return true;
		for( final SQLJoinTable join : joins )
		{
			if( join.uses( table ) )
				return true;
		}
		return false;
	}

	private XSQLAggregationJoinTable.Relationship relationship( final String parentColumn, final String childTable, final String childColumn )
	{
		if( getRowField() != null && getRowField().getName().equals( parentColumn ) )
			return XSQLAggregationJoinTable.Relationship.ParentIsPrimary;
		try
		{
			final DatabaseObject child = source.getDatabaseSchema().findChild( childTable );
			final List<DatabaseColumn> keys = child != null ? child.getPrimaryKeys() : List.of();
			if( keys.size() == 1 && keys.get( 0 ).getName().equals( childColumn ) )
				return XSQLAggregationJoinTable.Relationship.ChildIsPrimary;
		}
		catch( final SQLException e )
		{
			throw new AggregatorSQLException( source, e );
		}
		return XSQLAggregationJoinTable.Relationship.Unknown;
	}

	public boolean canRemoveJoin( final XSQLAggregationJoinTable table )
	{
		return joins.contains( table );
	}

	public void removeJoin( final XSQLAggregationJoinTable table )
	{
		if( joins.remove( table ) )
			fireTableChanged();
	}

	void fireTableChanged()
	{
		source.fireTableChanged( this );
	}

	@Override
	public String toString()
	{
		return getLabel();
	}
}
