/*
 * Builds the SQL text and prepared statements used to create and alter destination tables and to
 * push rows into them. A helper is chosen per database through getSQLHelper, which matches the
 * database name against registered prefixes and otherwise falls back to this generic
 * implementation. On construction each helper reads the driver's type metadata to learn the native
 * DATE and TIMESTAMP type names, which appendDataTypeDefinition then uses for column definitions.
 * Identifiers are quoted through the Database, and every generated statement is logged at debug
 * level before it is returned or prepared.
 */
package com.sytalin.datapush.core.iapi;

import com.sytalin.datapush.core.api.QDataPushColumn;
import com.sytalin.datapush.core.internal.OracleSQLHelper;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.jdbc.core.iapi.meta.Database;

import java.lang.reflect.Constructor;
import java.security.AccessController;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SQLHelper
{
    /**
     * VARCHAR length used for every String column, read once at class load from a system property;
     * for example a property value of "512" makes String columns render as VARCHAR(512).
     */
    public static final int cDefaultColumnSize;

    static
    {
        // fall back to 256 when the system property is not a number
        int size;
        try
        {
            size = Integer.parseInt(AccessController.doPrivileged
                (Priv.getSystemProperty
                    ("com.sytalin.datapush.core.DataPush.DefaultColumnSize", 
                     "256")));
        }
        catch(NumberFormatException e)
        {
            size = 256;
        }
        cDefaultColumnSize = size;
    }

    /**
     * Maps a database-name prefix to the helper subclass built for it; getSQLHelper scans it by
     * prefix match.
     */
    private static Map<String, Class<? extends SQLHelper>> 
        jdbcPrefixToHelper = CollectionUtilities.createHashMap();

    private static Logger sLogger = 
        Logger.getLogger(SQLHelper.class.getName());

    /**
     * Register additional helpers based on JDBC driver prefixes. Called in
     * static initialization of this class. Note that the name must match the
     * name EXACTLY as returned from the jdbc database name metadata!!
     * @param helperClass
     */
    public static void register(String jdbcPrefix, 
                                Class<? extends SQLHelper> helperClass)
    {
        // A second registration for the same prefix replaces the earlier class.
        jdbcPrefixToHelper.put(jdbcPrefix, helperClass);
    }


    static
    {
        // call to additional sql helpers
        register("jdbc.oracle", OracleSQLHelper.class);
    }

    /**
     * Returns a helper for the first registered prefix that the database name starts with; the map
     * is a hash map, so if several prefixes match, which one is tried first is not fixed. The
     * class must expose a public constructor taking a Database, since getConstructor only finds
     * public ones. Any failure to find or call it is swallowed and the generic helper is returned
     * instead, as it is when the name is null or nothing matches.
     */
    public static SQLHelper getSQLHelper(Database db)
    {
        // see if the connexion is to a database for which we have a helper for
        String dbName = db.getName();

        if( dbName != null )
        {
            for( Map.Entry<String, Class<? extends SQLHelper>> entry : 
                        jdbcPrefixToHelper.entrySet() )
            {
                if( dbName.startsWith(entry.getKey()) )
                {
                    try
                    {
                        Constructor<? extends SQLHelper> helperCons = 
                            entry.getValue().getConstructor(Database.class);
                        return (SQLHelper)helperCons.newInstance( db );
                    }
                    catch(Exception e)
                    {
                        // no custom handling
                    }
                }
            }
        }
        return new SQLHelper(db);
    }

    protected Database db;
    /**
     * These initial names do not survive construction: detectDateDataTypes resets both to null and
     * fills them only from the driver's metadata.
     */
    protected transient String dateDataTypeName  = "DATE";
    protected transient String timestampDataTypeName = "TIMESTAMP";

    /**
     * The constructor queries database metadata, so building a helper needs a reachable database,
     * and a metadata failure surfaces as a RuntimeException.
     */
    protected SQLHelper(Database db)
    {
        this.db = db;
        detectDateDataTypes();
    }

    /**
     * Scans the JDBC type-info rows, where column 1 is the type name and column 2 the
     * java.sql.Types code. If the driver lists several names for the same code, the last one read
     * wins; if it lists none, the field stays null and that type is reported as unsupported.
     */
    private void detectDateDataTypes()
    {
        dateDataTypeName = null;
        timestampDataTypeName = null;

        try
        {
            DatabaseMetaData meta = db.getMetaData();
            try( ResultSet rs = meta.getTypeInfo() )
            {
            while( rs.next() )
            {
                String typeName = rs.getString(1);
                int sqlType = rs.getInt(2);
                switch(sqlType)
                {
                    case Types.DATE:
                        dateDataTypeName = typeName;
                        break;
                    case Types.TIMESTAMP:
                        timestampDataTypeName = typeName;
                        break;
                    // should we be catching the LONGVARCHAR just in case this is an old db?
                }

            }
            }
        }
        catch(SQLException sqle)
        {
            throw new RuntimeException( sqle );
        }
    }


    /**
     * Only Date and DateTime depend on the database; every other data type is reported as
     * available.
     */
    public boolean containsDataType(DataType type)
    {
        switch( type )
        {
            case Date:
                return dateDataTypeName != null;
            case DateTime:
                return timestampDataTypeName != null;
            default:
                return true;
        }
    }

    /**
     * Appends a leading space, the SQL type, and the nullability clause. A non-nullable String
     * gives " VARCHAR(256) NOT NULL" and a nullable one " VARCHAR(256) NULL"; a nullable Integer
     * gives just " INTEGER". Types without a case add nothing but the space and, when not
     * nullable, " NOT NULL". Date and DateTime throw IllegalArgumentException when the metadata
     * scan found no matching native type.
     */
    public void appendDataTypeDefinition(StringBuilder buffer, DataType type, boolean nullable)
    {
        buffer.append( ' ' );
        switch(type)
        {
            case String:
                buffer.append( "VARCHAR(" );
                buffer.append( String.valueOf(cDefaultColumnSize) );
                if( nullable )
                {
                    buffer.append( ") NULL" );
                }
                else
                {
                    buffer.append( ")" );
                }
                break;
            case Date:
                if( dateDataTypeName == null )
                {
                    throw new IllegalArgumentException
                        ("Data type " + type + " not supported.");
                }
                buffer.append( dateDataTypeName );
                break;
            case DateTime:
                if( timestampDataTypeName == null )
                {
                    throw new IllegalArgumentException
                        ("Data type " + type + " not supported.");
                }
                buffer.append( timestampDataTypeName );
                break;
            case Double:
                buffer.append( "DOUBLE PRECISION" );
                break;
            case Integer:
                buffer.append( "INTEGER" );
                break;
            default:
        }
        if( ! nullable )
        {
            buffer.append(" NOT NULL" );
        }
    }

    /**
     * Changing a column is done by dropping it and adding it again with the new definition; the
     * two statements must run in this order so the add does not collide with the existing column,
     * and the column's existing values are lost.
     */
    public List<String> generateSchemaChangeColumnSQL
        (String quotedFullTableName, QDataPushColumn column, 
         PrimaryKeyConfiguration primaryKey)
    {
        List<String> sql = new ArrayList<String>(2);
        sql.add( generateSchemaChangeDropColumnSQL(quotedFullTableName, column) );
        sql.add( generateSchemaChangeAddColumnSQL(quotedFullTableName, column, primaryKey) );
        return sql;
    }

    public String generateSchemaChangeDropColumnSQL
        (String quotedFullTableName, QDataPushColumn column)
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append( "ALTER TABLE " );
        buffer.append( quotedFullTableName );
        buffer.append( " DROP COLUMN " );
        buffer.append( db.getQuotedIdentifier(column.getColumnName()) );
        String sql = buffer.toString();
        sLogger.log( Level.cDebug, sql );
        return sql;
    }

    public String generateSchemaChangeAddColumnSQL
        (String quotedFullTableName, QDataPushColumn column,
         PrimaryKeyConfiguration primaryKey)
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append( "ALTER TABLE " );
        buffer.append( quotedFullTableName );
        buffer.append( " ADD " );
        buffer.append( db.getQuotedIdentifier(column.getColumnName()) );
        appendDataTypeDefinition
            (buffer, column.getDataType(), column.isNullable());
        // primaryKey may be null here, in which case the re-added column is never marked as a key.
        if( primaryKey != null && primaryKey.isPrimaryKeyColumn(column) )
        {
            buffer.append( " PRIMARY KEY" );
        }
        String sql = buffer.toString();
        sLogger.log( Level.cDebug, sql );
        return sql;
    }

    /**
     * Produces one column definition per entry, each on its own line, then an optional table-level
     * key constraint. tableName is used only to name that constraint, so table "orders" gets
     * constraint name "pk_orders" before quoting. Key column names are quoted as given and not
     * checked against requiredColumns.
     */
    public String generateCreateTableSQL(String tableName,
          String quotedFullTableName,
          List<QDataPushColumn> requiredColumns,
          PrimaryKeyConfiguration primaryKey)
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append( "CREATE TABLE " );
        buffer.append( quotedFullTableName );
        buffer.append( " (" );

        boolean first = true;
        for( QDataPushColumn column : requiredColumns )
        {
            if( ! first )
            {
                buffer.append( "," );
            }
            else
            {
                first = false;
            }

            buffer.append( "\n        " );
            buffer.append( db.getQuotedIdentifier(column.getColumnName()) );
            appendDataTypeDefinition
                (buffer, column.getDataType(), column.isNullable());
        }
        if( primaryKey != null )
        {
            buffer.append( "\n,CONSTRAINT " );
            buffer.append( db.getQuotedIdentifier("pk_" + tableName) );
            buffer.append( " PRIMARY KEY (" );
            for( int ct=0; ct < primaryKey.getKeyColumnNames().size(); ct++ )
            {
                if( ct > 0 )
                {
                    buffer.append( "," );
                }
                buffer.append( db.getQuotedIdentifier
                    (primaryKey.getKeyColumnNames().get(ct)) );
            }
            buffer.append( ")\n" );
        }
        buffer.append( "\n)" );
        String sql = buffer.toString();
        sLogger.log( Level.cDebug, sql );
        return sql;
    }

    /**
     * Each listed column becomes a "= ?" condition joined by AND, so parameters must be bound in
     * list order. Unlike the insert and update builders, inclusion flags are not consulted. An
     * empty list produces no WHERE clause, so the statement deletes every row of the table.
     */
    public PreparedStatement generateDeleteStatement
       (Connection connection, String quotedFullTableName,
        List<? extends QDataPushColumn> whereColumns) throws SQLException
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append("DELETE FROM ");
        buffer.append( quotedFullTableName );
        if( whereColumns.size() > 0 )
        {
            buffer.append( " WHERE " );
            boolean first = true;
            for( QDataPushColumn field : whereColumns )
            {
                if( ! first )
                {
                    buffer.append( " AND " );
                }
                else
                {
                    first = false;
                }
                buffer.append( db.getQuotedIdentifier(field.getColumnName()) );
                buffer.append( " = ?");
            }
        }
        String sql = buffer.toString();
        sLogger.log( Level.cDebug, sql );
        return connection.prepareStatement( sql );
    }


    /**
     * Only columns whose isIncluded is true appear, and the placeholders follow their list order;
     * two included columns a and b, for example, give "INSERT INTO t (a,b) values (?,?)" with a
     * and b quoted by the database. The caller must bind values in that same filtered order.
     */
    public PreparedStatement generateInsertStatement
        (Connection connection, 
         String quotedFullTableName,
         List<? extends QDataPushColumn> requiredColumns)
        throws SQLException
    {
        StringBuilder buffer = new StringBuilder();
        StringBuilder valuesBuffer = new StringBuilder();
        buffer.append("INSERT INTO ");
        buffer.append(quotedFullTableName);
        buffer.append(" (");
        valuesBuffer.append("(");
        boolean first = true;
        for( QDataPushColumn config : requiredColumns )
        {
            if( config.isIncluded() )
            {
                if( ! first )
                {
                    buffer.append( ',' );
                    valuesBuffer.append( ',' );
                }
                else
                {
                    first = false;
                }
                buffer.append(db.getQuotedIdentifier(config.getColumnName()));
                valuesBuffer.append('?');
            }
        }
        buffer.append(") values ");
        buffer.append(valuesBuffer);
        buffer.append(")");

        String sql = buffer.toString();
        sLogger.log( Level.cDebug, sql );

        return connection.prepareStatement( sql );
    }

    /**
     * Placeholders come first for the SET columns (included, non-key, in list order) and then for
     * the WHERE key columns (included and usable in a WHERE clause, in key order). Binding must
     * follow exactly this sequence. When the key configuration has no key columns, no WHERE clause
     * is written.
     */
    public PreparedStatement generateUpdateStatement
        (Connection connection, 
         String quotedFullTableName,
         List<? extends QDataPushColumn> requiredColumns,
         PrimaryKeyConfiguration primaryKey) throws SQLException
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append( "UPDATE " );
        buffer.append( quotedFullTableName );
        buffer.append( " SET " );
        boolean first = true;
        for( QDataPushColumn col : requiredColumns )
        {
            // only need non key columns for the update...
            if( col.isIncluded() && ! primaryKey.isPrimaryKeyColumn(col) )
            {
                if( ! first )
                {
                    buffer.append( ", " );
                }
                else
                {
                    first = false;
                }
                buffer.append(db.getQuotedIdentifier(col.getColumnName()));
                buffer.append( "=?" );
            }
        }
        if( primaryKey != null && primaryKey.getKeyColumns() != null )
        {
           buffer.append( " WHERE " );
           first = true;
           for( QDataPushColumn key : primaryKey.getKeyColumns() )
           {
               if( key.isIncluded() && key.canUseInWhereClause() )
               {
                  if( ! first )
                  {
                     buffer.append( " AND " );
                  }
                  else
                  {
                     first = false;
                  }
                  buffer.append(db.getQuotedIdentifier(key.getColumnName()));
                  buffer.append(" = ?");
               }
           }
        }
        String sql = buffer.toString();
        sLogger.log( Level.cDebug, sql );

        return connection.prepareStatement(sql);
    }

    /**
     * Column and where names are passed as raw names and quoted here. A null or empty where list
     * yields an unfiltered SELECT; otherwise each name adds a "= ?" condition in list order.
     */
    public PreparedStatement generateSelectStatement(Connection connection,
          String quotedFullTableName, List<String> columnNames,
          List<String> whereColumnNames) throws SQLException
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append( "SELECT " );
        boolean first = true;
        for( String columnName : columnNames )
        {
            if( ! first )
            {
                buffer.append( ", " );
            }
            else
            {
                first = false;
            }
            buffer.append( db.getQuotedIdentifier(columnName) );
        }
        buffer.append( " FROM " );
        buffer.append( quotedFullTableName );

        if( whereColumnNames != null && whereColumnNames.size() > 0 )
        {
            buffer.append( " WHERE " );
            first = true;
            for( String field : whereColumnNames )
            {
                if( ! first )
                {
                    buffer.append( " AND " );
                }
                else
                {
                    first = false;
                }
                buffer.append( db.getQuotedIdentifier(field) );
                buffer.append( " = ?");
            }
        }

        String sql = buffer.toString();
        sLogger.log( Level.cDebug, sql );
        return connection.prepareStatement(sql);
    }
}
