/*
 * Stores how one matrix's cells are written to a relational table and carries out that write over
 * JDBC. ensureColumns derives one column description per ordinary category and per data item, or a
 * single value column, caches them in columnConfigs and nodeMap by model structure version, and
 * commit writes them back onto the matrix nodes. checkSchema compares the wanted columns with the
 * table's metadata, proposes SQL changes and assigns sqlHelper and quotedFullTableName, which the
 * push steps then use. push runs optional pre-SQL, an optional delete, then plain batched inserts
 * or per-key insert/update, then post-SQL, committing per step or once at the end.
 */
package com.sytalin.datapush.core.iapi;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.iapi.document.ExpressionString;
import com.sytalin.datalink.core.api.QForeignKeyItem;
import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datalink.core.iapi.sink.olap.ImportPropertyKeys;
import com.sytalin.datapush.core.api.DataPushGrants;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.IDataPushContext;
import com.sytalin.datapush.core.api.QCustomField;
import com.sytalin.datapush.core.api.QDataPushColumn;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.datapush.core.api.QSchemaChange;
import com.sytalin.datapush.core.iapi.CustomField.Runtime;
import com.sytalin.datapush.core.iapi.PrimaryKeyConfiguration.PrimaryKeyColumn;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.numberformat.IHasDateTimeFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLCompletionListener;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.iapi.jdbc.JDBCUtilities;
import com.dornelix.jdbc.core.iapi.meta.Database;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The concrete implementation of the <code>QDataPushConfig</code> interface.
 *
 */
public class DataPushConfig implements QDataPushConfig, IPluginReferencable, IXMLReadNotify
{
    /**
     * Column name given to the single value column used when there is no data item category and
     * each cell becomes one value in one column.
     */
    private static final String cValueColumnDefaultName = "VALUE";
    /**
     * Logger name used for batch posting and timing messages during a push.
     */
    private static final String sLoggerName = "com.sytalin.datapush.core.iapi.DataPushConfig";

    /*
     * Isolated runtime properties and variables
     */

    public static XAnonymousProperty<ColumnConfiguration> cLegacyColumnConfigurationProperty =
        XAnonymousProperty.cFactory.get("com.sytalin.datapush.core.column-config", ColumnConfiguration.class);

    /**
     * Labels of the JDBC DatabaseMetaData.getColumns result, read by name in checkSchema; the int
     * constants below are 1-based positions in that same result set, where TABLE_SCHEM is 2,
     * COLUMN_NAME 4 and DATA_TYPE 5.
     */
    private static final String COLUMN_SIZE = "COLUMN_SIZE";

    private static final String DECIMAL_DIGITS = "DECIMAL_DIGITS";

    private static final String IS_NULLABLE = "IS_NULLABLE";

    private static final int DATA_TYPE = 5;

    private static final int COLUMN_NAME = 4;

    private static final int SCHEMA_NAME = 2;

    /**
     * Read inside its own try in checkSchema, because a driver's result set may lack this column
     * and getString then throws SQLException, which is ignored there.
     */
    private static final String IS_AUTOINCREMENT = "IS_AUTOINCREMENT";

    /**
     * How values for a primary key column are produced; updateDataWithPrimaryKey assigns one of
     * the last three on each push, while DatabaseAutoIncrement is set by checkSchema when the
     * database reports the key column as auto-increment.
     */
    public enum KeyGenerationPolicy {DatabaseAutoIncrement, GenerateInteger, GenerateString, ItemName}

    /**
     * The factory used by the plugin to create data push configurations.
     */
    public static IFactory<DataPushConfig> cFactory =
        GenericFactory.create("com.sytalin.datapush.core.DataPushConfiguration", DataPushConfig.class);

    /**
     * The property used to attach the configuration to its matrix.
     */
    public static final XAnonymousProperty<DataPushConfig> cDataPushProperty =
        XAnonymousProperty.cFactory.get("com.sytalin.datapush.core.DataPushConfiguration",
        DataPushConfig.class, true, false);

    /**
     * Number of rows queued in a JDBC batch before it is executed and, outside transaction mode,
     * committed; fixed once when the class loads.
     */
    public static final int cBatchSize;

    static
    {
        int size = 0;
        try
        {
            // The system property is read through AccessController so the read works under a
            // security manager; when it is absent the default string "10000" is parsed.
            size = Integer.parseInt(AccessController.doPrivileged(Priv.getSystemProperty("com.sytalin.datapush.core.DataPush.BatchSize", "10000")));
        } catch (NumberFormatException ex)
        {
            // A value that is not a whole number, such as "10k", falls back to the same default of
            // 10000 rows.
            size = 10000;
        }
        cBatchSize = size;
    }

    /*
     * Basic information for the push - the URL, the schema, and the table
     */
    protected String url;

    /**
     * SQL run before data is written; expressions and $NAME variables are substituted and it may
     * hold several statements separated by semicolons, see getLines.
     */
    protected String preSql;

    /**
     * SQL run after the data is written, processed the same way as preSql.
     */
    protected String postSql;
    
    /**
     * Target table name; checkSchema quotes it with the database's identifier rules before it is
     * used in any generated SQL.
     */
    protected String table;

    /**
     * Optional schema; setSchema stores an empty string as null, and checkSchema fills it from the
     * database metadata when none is configured.
     */
    protected String schema;

    /*
     * Additional columns added to the push
     */
    protected List<CustomField> customFields = new ArrayList<CustomField>();

    /*
     * Options
     */
    protected boolean overwrite;

    /**
     * Stored and reported through getters and XML only; this class takes no action on either
     * reminder flag.
     */
    protected boolean remindOnSave;

    protected boolean remindOnClose;

    /**
     * When true, insertData writes a row even when all included data cells at a coordinate are
     * empty; it can only be set while no primary key is configured.
     */
    protected boolean pushEmpties;

    /**
     * When true, a coordinate is left out if any axis other than the data item axis sits on a
     * summary item.
     */
    protected boolean skipSummaryItems = false;

    /**
     * False commits after each SQL statement, delete and batch; true holds all of them and commits
     * once at the end of push.
     */
    protected boolean performInTransaction = false;

    /**
     * Passed to FileWriter as its append flag when the push log is written; false replaces the
     * file on each push.
     */
    protected boolean appendLogFile = true;

    /**
     * Wall-clock time in milliseconds of the last successful push; -1 means none, and
     * getLastSuccessfulPushTimestamp then returns null.
     */
    protected long lastPushTimeMillis = -1L;
    
    /**
     * Destination of the push log; null turns logging off, and log returns at once.
     */
    protected File logFile;

    /*
     * Category configuration - the data item category (if any), and the
     * configured primary keys
     */
    protected ColumnConfiguration valueColumn = null;

    /**
     * Matrix whose cells are pushed; its UUID forms the key of columnConfigurationProperty, so the
     * property must be recreated whenever this changes.
     */
    protected QInternalMatrix matrix;

    /**
     * Category whose items each become a separate column; when null, every cell value goes into
     * the single value column instead.
     */
    protected QInternalCategory dataItemCategory;

    /**
     * When set, rows are keyed by one category's items and written by insert-or-update; setting it
     * turns overwrite and push-empties off.
     */
    protected PrimaryKeyConfiguration primaryKey;

    /**
     * Maps each ordinary category and each data item to its column configuration for the current
     * structure version; the push loops look columns up here, so ensureColumns must have built it
     * first.
     */
    private transient Map<QNode, ColumnConfiguration> nodeMap = CollectionUtilities.createHashMap();

    /*
     * The generated column configurations, which are wrappers around actual
     * item and category configurations.
     */
    private transient List<QDataPushColumn> columnConfigs = null;

    /**
     * Table name with schema, each part quoted by the database and joined by a dot; assigned only
     * in checkSchema and used in every generated statement.
     */
    private transient String quotedFullTableName;

    /**
     * Model structure version at which columnConfigs was built; any other version makes
     * ensureColumns rebuild.
     */
    private transient int lastStructureVersion = -1;

    
    /**
     * Node property that holds column configurations; its key contains the matrix UUID, so each
     * matrix reads and writes its own settings on a node.
     */
    private transient XAnonymousProperty<ColumnConfiguration> columnConfigurationProperty;

    /**
     * Database-specific SQL generator, assigned by checkSchema from the connection and then used
     * by push, removeRows, updateDataWithPrimaryKey and getExistingKeys.
     */
    private transient SQLHelper sqlHelper;

    /**
     * Created on first use by getForeignKeyHelper, when a foreign-key data item is written in the
     * key-based update path.
     */
    private transient ForeignKeyHelper foreignKeyHelper;

    /**
     * Matches a dollar sign followed by letters, digits or underscores, such as $REGION_CODE;
     * group 1 holds the name without the dollar sign.
     */
    private static final Pattern cVariablePattern = Pattern.compile("\\$([A-Za-z0-9_]+)");

    public DataPushConfig()
    {
        // With no matrix the constructor skips property creation and category detection;
        // setXMLTagValue assigns matrix and creates the property later during an XML read.
        this(null);
    }

    /**
     * Binds the configuration to a matrix, then picks up the data item category and any primary
     * key category whose target is this matrix.
     */
    public DataPushConfig(QMatrix matrix)
    {
        this.matrix = (QInternalMatrix) matrix;

        if (matrix != null)
        {
            // The property key needs the matrix UUID, so it is created before setDataItemCategory
            // triggers ensureColumns, which reads it from each node.
            createColumnConfigurationProperty();
            
            /*
             * Automatically pick up the data item category and any primary
             * key category that targets this matrix.
             */
            for (QCategory category : matrix.getCategories())
            {
                if (category.isDataItemCategory())
                {
                    setDataItemCategory(category);
                } else
                {
                    QPrimaryKeyCategory cat =
                        category.getInterface(QPrimaryKeyCategory.class);
                    // Only a primary key category aimed at this very matrix is taken; one aimed at
                    // another matrix stays a plain column. If several qualify, each call replaces
                    // the last, so the last one found wins.
                    if (cat != null && cat.getTargetMatrix() == (QInternalMatrix) matrix)
                    {
                        setPrimaryKeyCategory(category);
                    }
                }
            }
        }
    }

    /**
     * Builds the per-matrix property from the matrix UUID; needed whenever matrix is assigned,
     * since every node lookup goes through it.
     */
    private void createColumnConfigurationProperty()
    {
        columnConfigurationProperty =
            XAnonymousProperty.cFactory.get("com.sytalin.datapush.ColumnConfig."+matrix.getUUID(), ColumnConfiguration.class, true, false);            
    }

    /**
     * Returns the configuration stored on the node for this matrix, or null when nothing has been
     * committed to it.
     */
    private ColumnConfiguration getColumnConfiguration(QNode node)
    {
        return node.get(columnConfigurationProperty);            
    }
    
    /**
     * Rebuilds columnConfigs and nodeMap unless both exist and the model structure version is
     * unchanged. defaultInclude is applied only to data items that have no stored configuration;
     * items and categories with stored settings keep them.
     */
    private void ensureColumns(boolean defaultInclude)
    {
        if (columnConfigs != null
            && lastStructureVersion == matrix.getModel().getStructureVersion()) return;

        /*
         * The structure has changed since we last created
         * column configurations, so build them now.
         */
        nodeMap.clear();

        DataPushManager dataPushManager = DataPushManager.getDataPushManager(matrix.getModel());
        // Either may be null when no manager or view exists; inferDataType then has no projection
        // and cannot detect date formats.
        QModelingMatrixView view = dataPushManager != null ? dataPushManager.getMatrixView(matrix) : null;
        QFullProjection projection = view != null ? view.getProjection() : null;
        
        columnConfigs = CollectionUtilities.createArrayList();
        for (QCategory category : matrix.getCategories())
        {
            // The key category is handled by primaryKey and the data item category spreads into
            // one column per item, so neither becomes a plain category column.
            if ((primaryKey==null || category != primaryKey.getCategory())
                 && category != dataItemCategory)
            {
                ColumnConfiguration column = getColumnConfiguration(category);
                if (column == null)
                {
                    column = new ColumnConfiguration(category.getName(), DataType.String, category); // we default the type to "string".  this will probably get changed later 
                } else if (column.node==null)
                {
                    column.node = category;
                }
                columnConfigs.add(column);
                nodeMap.put(category, column);
            }
        }
        if (dataItemCategory != null)
        {
            for (QItem item : dataItemCategory.getItems())
            {
                ColumnConfiguration c = getColumnConfiguration(item);
                if (c == null)
                {
                    // A new data item column gets a type inferred from that item's own cells and
                    // the caller's default inclusion.
                    c = new ColumnConfiguration(item.getName(), inferDataType(item,projection), item);
                    c.setIncluded(defaultInclude);
                } else if (c.node==null)
                {
                    c.node = item;
                }
                columnConfigs.add(c);
                nodeMap.put(item, c);
            }
        } else
        {
            // Without a data item category all cells share one value column; it is created once
            // and reused, so its name and settings survive rebuilds.
            if (valueColumn == null)
                valueColumn = new ColumnConfiguration(cValueColumnDefaultName, inferDataType(null,projection), null);
            columnConfigs.add(valueColumn);
        }
        // Recording the version makes later calls return early until the model structure changes
        // or columnConfigs is cleared.
        lastStructureVersion = matrix.getModel().getStructureVersion();
    }

    /**
     * Guesses a column type by scanning cells, either those of one data item or, for a null item,
     * the whole matrix. Cells are read in range order and the type can change on each numeric
     * cell, so the result depends on the cells seen and their order.
     */
    private DataType inferDataType(QItem item, QFullProjection projection)
    {
        // Starts from the full range and, for an item, narrows that item's axis to its single
        // index, so only its slice is scanned.
        XRange.Mutable range = matrix.getFullRange();
        if (item != null)
            range.setRange(matrix.getAxisOf(item.getCategory()), item.getItemIndex(), item.getItemIndex());
        DataType type = DataType.String;
        for (XCoordinate coord: range)
        {
            QCell cell = matrix.getCell(coord);
            // A single string cell settles the type as String and stops the scan at once.
            if (cell.getValue().isString())
            {
                type = DataType.String;
                break;
            }
            if (cell.getValue().isNumber())
            {
                if (projection != null)
                {
                    INumberFormat.Single format = projection.getCellFormat(cell).getNumberFormat();
                    if (format instanceof XStandardNumberFormat)
                    {
                        XStandardNumberFormat nf = (XStandardNumberFormat) format;
                        // A number shown with a date format yields DateTime when the format has a
                        // time part and Date otherwise; continue skips the integer test below so
                        // the date type is kept for this cell.
                        if (nf.isDateTime())
                        {
                            IHasDateTimeFormat.Single dtf = AdaptableUtilities.getInterface(nf, IHasDateTimeFormat.Single.class);
                            type = dtf.getTimeString() != null ? DataType.DateTime : DataType.Date;
                            continue;
                        }
                    }
                }
                // Once a number with a fraction was seen the type stays Double. Trace of 3, 4.5,
                // 7: Integer, then Double, then still Double. Empty cells change nothing, so an
                // all-empty slice stays String.
                if (type != DataType.Double)
                {
                    double d = cell.getValue().getNumberValue();
                    if (d == Math.floor(d))
                    {
                        type = DataType.Integer;
                    } else
                    {
                        type = DataType.Double;
                    }
                }
            }
        }
        return type;
    }

    /**
     * Stores a configuration on the node under this matrix's property; ensureColumns picks it up
     * the next time it rebuilds.
     */
    public void setColumnConfiguration(QNode node, ColumnConfiguration configuration)
    {
        node.set(columnConfigurationProperty, configuration);
    }

    /**
     * Writes the current column configurations onto the matrix nodes, attaches this object to the
     * matrix and stores the key configuration; the next column lookup then rebuilds from those
     * nodes.
     */
    public void commit()
    {
        ensureColumns(false);
        
        // Checked before attaching, so the push grant is ensured only when the matrix had no
        // configuration yet.
        boolean isNew = matrix.get(cDataPushProperty) == null;
        
        matrix.set(cDataPushProperty, this);
        for (QInternalCategory category : matrix.getCategories())
        {
            if (category == dataItemCategory)
            {
                // The data item category carries no column of its own; its items do.
                category.set(columnConfigurationProperty, null);
                category.setAsDataItemCategory(true);
                
                // Import names are set only where none exists, so names already present are kept;
                // the category gets "__ItemCategory" and each configured item its column name with
                // an empty item type.
                if (category.get(ImportPropertyKeys.cImportNameKey)==null)
                    category.set(ImportPropertyKeys.cImportNameKey, "__ItemCategory");
                
                for (QItem item : category.getItems())
                {
                    ColumnConfiguration config = nodeMap.get(item);
                    item.set(columnConfigurationProperty, config);
                    if (config != null && item.get(ImportPropertyKeys.cImportNameKey)==null)
                    {
                        item.set(ImportPropertyKeys.cImportNameKey,config.getColumnName());
                        item.set(ImportPropertyKeys.cImportItemTypeKey, "");
                    }
                }
            } else
            {
                ColumnConfiguration value = nodeMap.get(category);
                category.set(columnConfigurationProperty, value);
                if (value != null && category.get(ImportPropertyKeys.cImportNameKey)==null)
                {
                    category.set(ImportPropertyKeys.cImportNameKey,value.getColumnName());
                }
                // Items of column categories never carry configurations; any found on them are
                // removed.
                for (QItem item : category.getItems())
                {
                    if (item.get(columnConfigurationProperty) != null)
                    {
                        item.set(columnConfigurationProperty, null);
                    }
                }
            }
        }

        // Lets the key configuration write its own state onto the matrix alongside the column
        // settings.
        if (primaryKey != null) primaryKey.store(matrix);

        // Clearing the cache forces the next ensureColumns to read back the configurations just
        // written to the nodes.
        columnConfigs = null;
        
        if (isNew) CurrentSession.ensureGranted(DataPushGrants.cDataPushPush, matrix.getModel(), matrix);
    }

    /**
     * Resolves expressions in the URL and opens a connection with the given authentication
     * context.
     */
    public Connection getConnection(final IAuthInfoContext context) throws SQLException
    {
        Connection connex = JDBCUtilities.getConnection(resolveUrl(),context);
        try
        {
            if (connex != null)
                connex.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
        } catch (SQLException e)
        {
            SoftException.raise("com.sytalin.datapush.core.DataPushConfig", "While setting TRANSATION_READ_UNCOMMITTED", e);
        }
        return connex;
    }

    public boolean canPush()
    {
        // Delegates to the manager's permission check for this matrix with no extra argument.
        return DataPushManager.cCanPushData.checkPermission(matrix, null);
    }

    /**
     * Compares the included columns with the table's JDBC metadata and returns proposed changes,
     * each with a message and possibly SQL; an empty list means the table fits. It also assigns
     * sqlHelper and quotedFullTableName, which push needs.
     */
    public List<QSchemaChange> checkSchema(Connection connex, IAuthInfoContext context) throws SQLException
    {
        List<QSchemaChange> list = new ArrayList<QSchemaChange>();

        /*
         * We need a set the columns that we want to push.
         */
        List<QDataPushColumn> requiredColumns = new ArrayList<QDataPushColumn>();
        for (QDataPushColumn column : getColumnConfigurations())
        {
            if (column.isIncluded()) requiredColumns.add(column);
        }

        // Having nothing to push is itself reported as a change without SQL, and no connection is
        // opened.
        if (requiredColumns.size() == 0)
        {
            /*
             * If we weren't to push any columns, that's a change. 
             */
            list.add(new SchemaChange(this,
                Messages.getString("DataPushConfig_NoColumnsMessage"), (String) null)); //$NON-NLS-1$
            return list;
        }

        if (connex == null)
        {
            // Opened here when the caller passes none; this method never closes it.
            connex = getConnection(context);
        }

        Database db = new Database(connex);

        sqlHelper = SQLHelper.getSQLHelper(db);

        /*
         * Make up a suitably quoted table name for this user
         */
        if (schema != null && schema.length() > 0)
        {
            // Schema and table are quoted separately, so case or special characters in either
            // survive in generated SQL.
            quotedFullTableName =
                db.getQuotedIdentifier(schema) + "." + db.getQuotedIdentifier(table); //$NON-NLS-1$
        } else
        {
            quotedFullTableName = db.getQuotedIdentifier(table);
        }

        DatabaseMetaData meta = connex.getMetaData();
        String catalog = connex.getCatalog();

        boolean foundTable = false;

        /*
         * Take an inventory of the columns found in the database, and compare
         * them to the columns that we want to push.
         */
        ResultSet rs = meta.getColumns(catalog, schema, /* pass nothing, case sensitive column name! */table, null);
        // Each row describes one column of a table matching the name; finding at least one row
        // means the table exists.
        while (rs.next())
        {
            foundTable = true;

            String dbschema = rs.getString(SCHEMA_NAME);

            /*
             * The schema doesn't match. If there are multiple tables in
             * different schemas with the same name, we come back with
             * "there are multiple tables with the same name."
             */
            if (schema != null && schema.length() != 0)
            {
                // A row from a schema other than the configured one, compared case-insensitively,
                // discards all earlier findings and returns only the multiple-tables message.
                if (!schema.equalsIgnoreCase(dbschema))
                {
                    /*
                     * Found the table in another schema -- report it.
                     */
                    list.clear();
                    list.add(new SchemaChange(this,
                        Printf.format(Messages.getString("DataPushConfig_MultipleTablesSchemaChangeMessage2"), //$NON-NLS-1$
                            new Object[] {table}), (String) null)); //$NON-NLS-1$
                    return list;
                }
            } else
            {
                /*
                 * No schema configured: remember the schema reported by the
                 * database, so that we can compose a reasonable create
                 * statement.
                 */
                setSchema(dbschema);
                /*
                 * ...and if the schema is still null, then quote the table
                 * name as usual.
                 */
                if (schema == null)
                {
                    // setSchema stores an empty database schema as null; the name is then quoted
                    // without a schema prefix.
                    quotedFullTableName = db.getQuotedIdentifier(table);
                }
            }

            /*
             * Now look up the name of the column from the database column name.
             */
            String name = rs.getString(COLUMN_NAME);
            // Database column names are matched to configured names exactly and case-sensitively;
            // database columns with no match are ignored.
            QDataPushColumn config = null;

            for (QDataPushColumn c : requiredColumns)
            {
                if (c.getColumnName().equals(name))
                {
                    config = c;
                    break;
                }
            }

            if (config != null)
            {
                /*
                 * Sigh. These are all database constants and so there is much
                 * mixing between which data type it's describing. This
                 * DATA_TYPE constant is an SQL type.
                 */
                int type = rs.getInt(DATA_TYPE);

                // Precision and scale go along with the SQL type so the mapping to a DataType can
                // depend on them.
                int p = rs.getInt(COLUMN_SIZE);
                int s = rs.getInt(DECIMAL_DIGITS);

                /*
                 * Set the column type appropriately, noting the size of the
                 * decimal.
                 */
                String message = null;
                DataType actualType;
                try 
                {
                    // SQL types that have no DataType map to null, which then differs from any
                    // configured type.
                    actualType = JDBCUtilities.getDataType(type, p, s);
                }catch (IllegalArgumentException e) // dealing with types we don't support in the DataType enum
                {
                    actualType = null;
                }
                
                // A mismatch yields a message only when the helper supports the configured type;
                // numeric columns get the not-numeric message, all others the wrong-type message.
                if (actualType != config.getDataType())
                {
                /*
                 * Ensure that the column is compatible - if incompatible,
                 * generate a descriptive message.
                 */
                    if (sqlHelper.containsDataType(config.getDataType()))
                    {
                        if (config.getDataType().isNumeric())
                        {
                            message =
                                Printf.format(Messages.getString("DataPushConfig_ValueColumnNotNumericMessage"), new Object[] {name}); //$NON-NLS-1$
                        } else
                        {
                            message =
                                Printf.format(Messages.getString("DataPushConfig_WrongTypeSchemaCheckMessage"), new Object[] { name }); //$NON-NLS-1$
                        }
                    }
                }

                // A database NOT NULL column is flagged on its configuration; this method only
                // ever sets the flag to false, never back.
                if ("NO".equals(rs.getString(IS_NULLABLE).toUpperCase())) //$NON-NLS-1$
                {
                    config.setIsNullable(false);
                }
                
                // For key columns, IS_AUTOINCREMENT of YES marks the column as database-generated,
                // and updateDataWithPrimaryKey then leaves it out of both statements.
                if (primaryKey != null && primaryKey.isPrimaryKeyColumn(config))
                {
                    // see if the key is auto-increment
                    try
                    {
                        String autoIncrement =  rs.getString(IS_AUTOINCREMENT);
                        if ("YES".equals(autoIncrement)) //$NON-NLS-1$
                            ((PrimaryKeyColumn)config).setKeyGenerationPolicy(KeyGenerationPolicy.DatabaseAutoIncrement);
                    }catch (SQLException ex) // simply ignore if there is no such column
                    {
                        
                    }                        
                }

                if (message != null)
                {
                    // A type mismatch gets alter SQL from the helper for this one column.
                    List<String> sql = sqlHelper.generateSchemaChangeColumnSQL(quotedFullTableName, config, primaryKey);
                    list.add(new SchemaChange(this, message ,sql));
                }

                // Matched columns are removed, so whatever remains after the loop is absent from
                // the table.
                requiredColumns.remove(config);
            }
        }

        // With no table, one create statement is proposed for all wanted columns, but a type the
        // helper cannot express aborts with SQLException first.
        if (!foundTable)
        {
            /*
             * Generate an error message if there was no table.
             */
            for (QDataPushColumn col : requiredColumns)
            {
                if (!sqlHelper.containsDataType(col.getDataType()))
                    throw new SQLException(Printf.format(Messages.getString("DataPushConfig_DataTypeError"), //$NON-NLS-1$
                        new Object[] { col.getDataType() }));
            }
            String sql =
                sqlHelper.generateCreateTableSQL(table, quotedFullTableName, requiredColumns, primaryKey);
            list.add(new SchemaChange(this, Printf.format(Messages.getString("DataPushConfig_TableNotFoundSchemaCheckMessage"), new Object[] {table}), sql)); //$NON-NLS-1$
        }
        else if (requiredColumns.size() > 0)
        {
            /*
             * Generate error messages if there were any required columns not
             * found in the table;
             */
            for (QDataPushColumn column : requiredColumns)
            {
                // Each missing column gets its own add-column statement and its own message naming
                // table and column.
                List<String> sql = new ArrayList<String>();
                sql.add(sqlHelper.generateSchemaChangeAddColumnSQL(quotedFullTableName, column, primaryKey));
                list.add(new SchemaChange(this, Printf.format(Messages.getString("DataPushConfig_TableMissingColumnsSchemaCheckMessage"), //$NON-NLS-1$
                    new Object[] { table, column.getColumnName() }), sql));
            }
        }
        return list;
    }

    /**
     * True for non-null, non-empty pre-push SQL; text of only spaces still counts as present.
     */
    public boolean hasPreSQL()
    {
        if (preSql != null && preSql.length() > 0)
            return true;
        return false;
    }

    /**
     * Same test as hasPreSQL, applied to the post-push SQL.
     */
    public boolean hasPostSQL()
    {
        if (postSql != null && postSql.length() > 0)
            return true;
        return false;
    }

    /**
     * Substitutes $NAME variables and splits the text into statements. Example: "DELETE FROM t
     * WHERE r='$REGION'" with a Constant field whose column name is REGION and value East becomes
     * "DELETE FROM t WHERE r='East'".
     */
    private List<String> getLines(String sql)
    {
        StringBuffer buffer = new StringBuffer();
        Matcher matcher = cVariablePattern.matcher(sql);

        while (matcher.find())
        {
            String capped = matcher.group(1);
            // Unknown names become the SQL literal NULL; only Constant and Prompt fields supply
            // values, and the first match by column name wins.
            String value = "NULL";
            for (CustomField field : customFields)
            {
                if (capped.equals(field.getColumnName()))
                {
                    if (field.getType() == QCustomField.Type.Constant || field.getType()==QCustomField.Type.Prompt)
                    {
                        value = field.getValue();
                        break;
                    }
                }
            }
            // quoteReplacement keeps any dollar sign or backslash in a field value literal instead
            // of treating it as a group reference.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(buffer);

        // The substituted text is handed to StringUtilities.parse with ';' and '"' as its
        // arguments, and each returned string is executed as one statement.
        return StringUtilities.parse(buffer.toString(), ';', '\"');

    }
    /**
     * Same push, with the connection opened from the configured URL.
     */
    public boolean push(IDataPushContext context) throws SQLException
    {
        return push(null, context);
    }

    /**
     * Runs the whole push inside doPrivileged. Returns false without touching the database when no
     * column is included or the prompt for Prompt fields returns false, and true after a
     * successful push; SQLException passes through, other checked exceptions arrive wrapped in
     * RuntimeException.
     */
    public boolean push(final Connection c, final IDataPushContext context) throws SQLException
    {
        try
        {
        	return AccessController.doPrivileged(new PrivilegedExceptionAction<Boolean>()
        	{
        		public Boolean run() throws Exception
        		{
        			Connection connection = c;
        			// Five base progress phases plus one each for pre-SQL, post-SQL and overwrite;
        			// with pre-SQL and overwrite that gives 7.
        			int phases = 5;
        			List<QDataPushColumn> configs = CollectionUtilities.createArrayList(getColumnConfigurations());

        			int count = 0;
        			for (QDataPushColumn col : configs)
        			{
        				if (col.isIncluded())
        				{
        					count++;
        				}
        			}
        			if (count > 0)
        			{
        				// A false result from the prompt aborts before any connection is opened or
        				// any statement run.
        				if (context.promptForCustomFields(getFieldsOfType(QCustomField.Type.Prompt)))
        				{
        					phases +=
        						(hasPreSQL() ? 1 : 0) + (hasPostSQL() ? 1 : 0) + (isOverwrite() ? 1 : 0);

        					double totalRows = 1.0;
        					// Expected row count for progress is the product of item counts on
        					// every axis except the data item axis, e.g. 12 months by 3 regions
        					// gives 36.
        					for (int ct = 0; ct < matrix.getArity(); ct++)
        					{
        						QCategory c = matrix.getCategoryAt(ct);
        						if (c == dataItemCategory)
        							continue;

        						totalRows *= c.getItemCount();
        					}

        					long start = System.currentTimeMillis();

        					// Opened here when none was passed; this method does not close it.
        					if (connection == null)
        						connection = getConnection(context);

        					TaskProgress.beginTask(Messages.getString("DataPushConfig_TaskName"), phases); //$NON-NLS-1$

        					// Names the step in progress and is written into the failure log if an
        					// SQLException escapes.
        					String phase = "Before doing anything"; //$NON-NLS-1$

        					int totalRowsInserted = 0;
        					try
        					{
        						// Autocommit off lets the code decide when to commit, per
        						// statement or batch or once at the end, and lets a failure roll
        						// back what is still uncommitted.
        						connection.setAutoCommit(false);

        						if (hasPreSQL())
        						{
        							phase = "Executing pre-push SQL"; //$NON-NLS-1$
        							TaskProgress
        							.update(Messages.getString("DataPushConfig_ExecutingPrePushSQLProgressMessage")); //$NON-NLS-1$
        							Statement statement = connection.createStatement();
        							try
        							{
        								// Expressions are resolved first; $ variables are
        								// substituted and statements split afterwards.
        								List<String> lines = getLines(resolveExpressions(getPreSql()));
        								for (String line : lines)
        								{
        									statement.execute(line);
        									// Outside transaction mode each pre-SQL statement is
        									// committed at once, so a later failure cannot roll it
        									// back.
        									if (!performInTransaction)
        										connection.commit();
        								}
        							}
        							finally
        							{
        								statement.close();
        							}
        							TaskProgress.increment();
        						}

        						Database db = new Database(connection);
        						// Overwrite deletes the matching rows first; setOverwrite refuses
        						// to enable it while a primary key is set.
        						if (isOverwrite())
        						{
        							phase = "Removing old data"; //$NON-NLS-1$
        							removeRows(connection, db);
        						}

        						// A primary key switches from plain appending to one insert or
        						// update per key item.
        						if (primaryKey != null)
        						{
        							phase = "Updating data"; //$NON-NLS-1$
        							totalRowsInserted = updateDataWithPrimaryKey(connection, db);
        						} else
        						{
        							phase = "Inserting data"; //$NON-NLS-1$
        							TaskProgress
        							.update(Printf.format(Messages.getString("DataPushConfig_PushingMatrixProgressMessage"), new Object[] { matrix.getName() })); //$NON-NLS-1$
        							// Both sqlHelper and quotedFullTableName come from
        							// checkSchema, which must have run on this instance before a
        							// push.
        							PreparedStatement insert =
        								sqlHelper.generateInsertStatement(connection, quotedFullTableName, configs);
        							totalRowsInserted = insertData(connection, configs, totalRows, insert);
        							insert.close();
        						}

        						if (hasPostSQL())
        						{
        							TaskProgress
        							.update(Messages.getString("DataPushConfig_ExecutingPostSQLProgressMessage")); //$NON-NLS-1$
        							Statement statement = connection.createStatement();
        							try
        							{
        								List<String> lines = getLines(resolveExpressions(getPostSql()));
        								for (String line : lines)
        								{
        									statement.execute(line);
        									if (!performInTransaction)
        										connection.commit();
        								}
        							}
        							finally
        							{
        								statement.close();
        							}
        							TaskProgress.increment();
        						}

        						log("SUCCESS", "Completed Successfully", "", totalRowsInserted, start); //$NON-NLS-1$ //$NON-NLS-2$

        						// In transaction mode this is the only commit, covering pre-SQL,
        						// deletion, data and post-SQL together.
        						if (performInTransaction)
        						{
        							connection.commit();
        						}

        						/*
        						 * Store the primary key IDs.
        						 */
        						if (primaryKey != null)
        						{
        							// Key state is written back to the matrix only after the push
        							// succeeded.
        							primaryKey.store(matrix);
        						}

        						// Recorded only on success and persisted through the last-push
        						// tag.
        						lastPushTimeMillis = System.currentTimeMillis();

        					} catch (SQLException e)
        					{

        						log("FAILURE", e.getMessage(), phase, totalRowsInserted, start); //$NON-NLS-1$

        						// Rolls back what is uncommitted: the whole push in transaction
        						// mode, otherwise only work since the last per-step commit.
        						connection.rollback();

        						throw e;
        					} finally
        					{
        						TaskProgress.endTask();
        						long end = System.currentTimeMillis();
        						// Clearing columnConfigs makes the next call rebuild columns
        						// whatever the outcome.
        						columnConfigs = null;
        						Logger.getLogger(sLoggerName).log(Level.cInfo, "TOOK: " + (end - start) + "ms");
        					}
        					return true;
        				}
        			}
        			return false;
        		};
        	});
        }
        catch (PrivilegedActionException e)
        {
        	// Unwraps the privileged action's exception so callers see the original SQLException.
        	if (e.getException() instanceof SQLException)
        		throw (SQLException) e.getException();
    		throw new RuntimeException(e.getException());
        }
    }

    /**
     * Deletes the rows matching the current Prompt and Constant field values, which are bound as
     * parameters in list order: Prompt fields first, then Constant fields.
     */
    protected void removeRows(Connection connection, Database db) throws SQLException
    {
        List<CustomField> constantFields = new ArrayList<CustomField>();
        constantFields.addAll(getFieldsOfType(QCustomField.Type.Prompt));
        constantFields.addAll(getFieldsOfType(QCustomField.Type.Constant));
        
        TaskProgress.update(Messages.getString("DataPushConfig_RemovingOldDataProgressMessage")); //$NON-NLS-1$
        
        PreparedStatement statement =
            sqlHelper.generateDeleteStatement(connection, quotedFullTableName, constantFields);
        
        if (constantFields.size() > 0)
        {
            int index = 1;
            for (CustomField field : constantFields)
            {
                // Null is not allowed here: a field whose value cannot be typed raises
                // SQLException before the delete runs.
                setStatementVariable(field.getValue(), field.getDataType(), statement, index++, false);
            }
        }
            
        statement.execute();
        statement.close();

        // Outside transaction mode the delete is committed at once.
        if (!performInTransaction)
            connection.commit();
        
        TaskProgress.increment();
    }


    /**
     * Returns null until a push has succeeded, since lastPushTimeMillis starts at -1.
     */
    public Timestamp getLastSuccessfulPushTimestamp()
    {
        if (lastPushTimeMillis > 0)
            return new Timestamp(lastPushTimeMillis);
        return null;
    }
    /**
     * Writes one row per key item, inserting when the key is new to the table and updating it
     * otherwise, and returns a row count for the log.
     */
    protected int updateDataWithPrimaryKey(Connection connection, Database db) throws SQLException
    {
        // Key values already in the table, read once up front, let primeKeyValues decide insert or
        // update for each key item.
        Map<String, Set<Object>> existingKeys = getExistingKeys(connection, db);

        QCategory primaryKeyCategory = primaryKey.getCategory();
        double totalRows = primaryKeyCategory.getItemCount();

        int offset = 1;

        // Each included custom field is set up once for the matrix; its runtime supplies
        // per-coordinate values and is disposed after the loop.
        Map<QDataPushColumn, Runtime> runtimes = CollectionUtilities.createHashMap();
        for (CustomField field : customFields)
        {
            if (field.isIncluded())
            {
                runtimes.put(field, field.setup(matrix));
            }
        }

        /*
         * Generate the columns used by the primary key, the custom fields, and
         * the value column. We need to do this even though we already have
         * these above, as these columns may have had an final column type
         * determined by the auto configuration.
         */
        List<QDataPushColumn> columns = getColumnConfigurations();

        // Key generation policies are reassigned on every push, except for columns the database
        // generates.
        for (PrimaryKeyColumn col : primaryKey.getKeyColumns())
        {
            if (col.getKeyGenerationPolicy() == KeyGenerationPolicy.DatabaseAutoIncrement)
            {
                // Database-generated key columns are removed from the list, so neither statement
                // has a parameter for them.
                columns.remove(col);
            }
            else if (primaryKey.getKeyLabelColumn() ==null  && primaryKey.getKeyColumns().size()==1)
            {
                col.setKeyGenerationPolicy(KeyGenerationPolicy.ItemName);
            }
            else if (col.getDataType() == DataType.Integer)
            {
                col.setKeyGenerationPolicy(KeyGenerationPolicy.GenerateInteger);
            }
            else
            {
                col.setKeyGenerationPolicy(KeyGenerationPolicy.GenerateString);
            }
        }

        /*
         * Get the insert statement used to insert new rows into the table, and
         * the update statement used to update existing rows.
         */
        PreparedStatement insertStatement =
            sqlHelper.generateInsertStatement(connection, quotedFullTableName, columns);
        
        PreparedStatement updateStatement =
            sqlHelper.generateUpdateStatement(connection, quotedFullTableName, columns, primaryKey);

        int insertCount = 0;
        int updateCount = 0;
        int totalRowsWritten = 0;

        int onePercent = (int) totalRows / 500;
        // At least 1, so the modulo tests below never divide by zero.
        if (onePercent == 0)
            onePercent = 1;

        int arity = matrix.getArity();

        // One scratch cell is passed to every getCell call in the loop.
        QInternalCell scratch = (QInternalCell) QCell.cFactory.create();

        // Caches each item's dotted name so the walk up its parents runs once per item.
        Map<QItem, Object> cache = new HashMap<QItem, Object>();

        XCoordinate.Mutable mutableLocation =
            XCoordinate.cFactory.createMutable(arity);

        // The data item axis is pinned to its first index so each coordinate stands for one row;
        // the inner loop visits every data item by moving that axis.
        XRange.Mutable range = matrix.getFullRange();
        int dataCategoryIndex = -1;
        if (dataItemCategory != null)
        {
            dataCategoryIndex = matrix.getAxisOf(dataItemCategory);
            range.setMax(dataCategoryIndex, 0);
        }

        int pkCatIndex = matrix.getAxisOf(primaryKeyCategory);

        // At most one row per key item: the range is narrowed to the item, and the loop stops
        // after the first non-empty, non-summary coordinate.
        for (int itemIndex = 0; itemIndex < primaryKeyCategory.getItemCount(); itemIndex++)
        {
            QItem pkItem = primaryKeyCategory.getItemAt(itemIndex);
            range.setRange(pkCatIndex, itemIndex, itemIndex);

            // True when the key item's values are already among existingKeys, which selects the
            // update statement; otherwise the insert statement is used.
            boolean existing = primaryKey.primeKeyValues(existingKeys, pkItem);
            PreparedStatement statement = existing ? updateStatement : insertStatement;

            SubxIterator iterator = range.iterator();
            boolean wroteData = false;
            while (iterator.hasNext() && !wroteData)
            {
                XCoordinate location = (XCoordinate) iterator.next();
                // isEmptySlice moves the data axis of its argument, so a copy is tested and
                // location stays as the iterator gave it.
                mutableLocation.copy(location);

                if (!isEmptySlice(mutableLocation))
                {
                    if (!skipSummaryItems || !isSummary(location))
                    {
                        wroteData = true;
                        int columnIndex = 0;
                        // Parameter order follows the column list: primary key columns, custom
                        // fields, category names, data values, then for updates the key values for
                        // the WHERE clause.
                        offset = 1;

                        for (QDataPushColumn column : primaryKey.getColumns())
                        {
                            if (column.isIncluded())
                            {
                                if (!existing || !primaryKey.isPrimaryKeyColumn(column))
                                {
                                    // this is already set by the 'primeKeyValues' call above
                                    PrimaryKeyColumn pkColumn = (PrimaryKeyColumn) column;
                                    if (pkColumn.getKeyGenerationPolicy() == KeyGenerationPolicy.DatabaseAutoIncrement) continue;
                                    
                                    setStatementVariable(primaryKey.getValue(column, pkItem), column
                                        .getDataType(), statement, offset, false);
                                    offset++;
                                }
                            }
                            columnIndex++;
                        }

                        // Custom field values follow the primary key columns for as long as the
                        // next column in the list has a runtime.
                        if (runtimes.size() > 0)
                        {
                            Runtime runtime = null;
                            while (columnIndex < columns.size()
                                && (runtime = runtimes.get(columns.get(columnIndex))) != null)
                            {
                                setStatementVariable(runtime.getValue(location), columns.get(
                                    columnIndex).getDataType(), statement, offset, true);
                                offset++;
                                columnIndex++;
                            }
                        }

                        for (int ct = 0; ct < arity; ct++)
                        {
                            QCategory category = (QCategory) matrix.getCategories().get(ct);

                            if (category != dataItemCategory)
                            {
                                if (category != primaryKeyCategory)
                                {
                                    ColumnConfiguration config = nodeMap.get(category);

                                    if (config.isIncluded())
                                    {
                                        // Names are dotted paths from just below the category,
                                        // e.g. item Jan under parent Q1 gives "Q1.Jan".
                                        QItem item = category.getItemAt(location.getDimensionValue(ct));
                                        Object name = cache.get(item);
                                        if (name == null)
                                        {
                                            StringBuffer nameBuffer = new StringBuffer();
                                            nameBuffer.append(item.getName());
                                            for (QParentNode node = item.getParent(); node != category; node = node.getParent())
                                            {
                                                nameBuffer.insert(0, '.');
                                                nameBuffer.insert(0, node.getName());
                                            }
                                            name = nameBuffer.toString();
                                            cache.put(item, name);
                                        }
                                        setStatementVariable(name, config.getDataType(), statement, offset++,
                                            true);
                                    }
                                }
                            }
                        }

                        if (dataItemCategory != null)
                        {
                            for (int ct = 0; ct < dataItemCategory.getItemCount(); ct++)
                            {
                                QItem item = dataItemCategory.getItemAt(ct);
                                ColumnConfiguration columnConfiguration = nodeMap.get(item);
                                if (columnConfiguration.isIncluded())
                                {
                                    mutableLocation.setDimensionValue(dataCategoryIndex, item
                                        .getItemIndex());
                                    // Reads the value at this row with the data axis set to the
                                    // current item.
                                    QInternalCell value = matrix.getCell(mutableLocation, scratch);
                                    
                                    QForeignKeyItem fk = item.getInterface(QForeignKeyItem.class);
                                    // Foreign-key data items write the key value from
                                    // ForeignKeyHelper instead of the raw cell value.
                                    if (fk!=null)
                                    {
                                        String keyValue = getForeignKeyHelper().getKeyValue(fk, value);
                                        setStatementVariable(keyValue, columnConfiguration.getDataType(), statement, offset++, true);
                                    }
                                    else
                                        setStatementVariable(value, columnConfiguration.getDataType(), statement, offset++, true);
                                }
                            }
                        } else if (getValueColumn().isIncluded())
                        {
                            QInternalCell value = matrix.getCell(location, scratch);
                            setStatementVariable(value, getValueColumn().getDataType(), statement, offset++, true);
                        }
                        
                        // primary key columns as needed for the WHERE clause
                        if (existing)
                        {
                            for (PrimaryKeyColumn column : primaryKey.getKeyColumns())
                            {
                                if (column.isIncluded() && primaryKey.isPrimaryKeyColumn(column))
                                {
                                    setStatementVariable(primaryKey.getValue(column, pkItem), column
                                        .getDataType(), statement, offset, false);
                                    offset++;
                                }
                            }
                        }

                        if (existing)
                        {
                            updateCount++;
                        } else
                        {
                            insertCount++;
                        }

                        totalRowsWritten++;
                        statement.addBatch();

                        if (insertCount + (updateCount / onePercent) > 99)
                        {
                            TaskProgress.increment();
                        } else 
                        {
                            if (totalRowsWritten % onePercent == 0)
                                TaskProgress.update(totalRowsWritten / (totalRows / 5.0d));
                        }

                        // When the pending count reaches a multiple of cBatchSize, e.g. 10000,
                        // both batches run, the counters reset and, outside transaction mode, the
                        // work is committed.
                        if ((insertCount + updateCount) % cBatchSize == 0)
                        {
                            Logger.getLogger(sLoggerName).log(
                                Level.cInfo,
                                "Posting batch #" + ((insertCount + updateCount) / cBatchSize));
                            if (insertCount > 0)
                                insertStatement.executeBatch();
                            if (updateCount > 0)
                                updateStatement.executeBatch();
                            insertCount = 0;
                            updateCount = 0;

                            if (!performInTransaction)
                                connection.commit();
                        }
                    }
                }
            }
        }

        // Runtimes are released before the final flush, once all rows have been bound.
        for (Runtime runtime : runtimes.values())
        {
            runtime.dispose();
        }

        /*
         * Insert or update any rows that we didn't commit as part of a block.
         */
        if (insertCount > 0)
            insertStatement.executeBatch();
        if (updateCount > 0)
            updateStatement.executeBatch();

        // Commits the last partial batches unless transaction mode leaves the commit to push.
        if ((insertCount + updateCount) > 0 && !performInTransaction)
            connection.commit();

        insertStatement.close();
        updateStatement.close();

        totalRowsWritten += (insertCount + updateCount);
        return totalRowsWritten;
    }

    /**
     * Creates the helper on first use and reuses it for the rest of this instance's life.
     */
    private ForeignKeyHelper getForeignKeyHelper()
    {
        if (foreignKeyHelper == null)
            foreignKeyHelper = new ForeignKeyHelper();
        return foreignKeyHelper;
    }

    /**
     * Appends one row per selected coordinate with the given insert statement; this is the path
     * used when no primary key is configured.
     */
    private int insertData(Connection connection, List<QDataPushColumn> columns, double totalRows, PreparedStatement insert)
        throws SQLException
    {
        int offset = 1;

        List<Runtime> runtimes = CollectionUtilities.createArrayList(customFields.size());
        for (CustomField field : customFields)
        {
            if (field.isIncluded())
            {
                runtimes.add(field.setup(matrix));
            }
        }

        // Becomes true when at least one data column is included; when false, rows carry only
        // custom fields and dimension names and every coordinate is written.
        boolean pushingData = false;

        if (dataItemCategory != null)
        {
            for (QItem item : dataItemCategory.getItems())
            {
                ColumnConfiguration col = nodeMap.get(item);

                if (col.isIncluded())
                {
                    pushingData = true;
                    break;
                }
            }
        } else
        {
            pushingData = getValueColumn().isIncluded();
        }

        int count = 0;
        int totalRowsWritten = 0;
        int onePercent = (int) totalRows / 500;
        if (onePercent == 0)
            onePercent = 1;

        int arity = matrix.getArity();
        QInternalCell scratch = (QInternalCell) QCell.cFactory.create();
        Map<QItem, Object> cache = new HashMap<QItem, Object>();
        SubxIterator iterator;

        // As in the key path, the data axis is pinned to one index so each coordinate yields one
        // row.
        XRange.Mutable range = matrix.getFullRange();
        if (dataItemCategory != null)
        {
            range.setMax(matrix.getAxisOf(dataItemCategory), 0);
        }

        XCoordinate.Mutable mutableLocation =
            XCoordinate.cFactory.createMutable(matrix.getArity());

        for (iterator = range.iterator(); iterator.hasNext();)
        {
            XCoordinate location = (XCoordinate) iterator.next();
            mutableLocation.copy(location);
            // A row is written when there is no data column, when empties are pushed, or when at
            // least one included data cell has a value.
            if (!pushingData || isPushEmpties() || !isEmptySlice(mutableLocation))
            {
                if (!skipSummaryItems || !isSummary(location))
                {
                    offset = 1;

                    // Custom field values fill the first parameters, matching the order in which
                    // getColumnConfigurations lists custom fields first.
                    for (Runtime runtime : runtimes)
                    {
                        setStatementVariable(runtime.getValue(location), columns.get(
                            offset - 1).getDataType(), insert, offset, true);
                        offset++;
                    }

                    // Each included non-data category adds the item's dotted name, cached per
                    // item, as in the key path.
                    for (int ct = 0; ct < arity; ct++)
                    {
                        QCategory category = (QCategory) matrix.getCategories().get(ct);

                        if (category != dataItemCategory)
                        {
                            ColumnConfiguration config = nodeMap.get(category);

                            if (config.isIncluded())
                            {
                                QItem item = category.getItemAt(location.getDimensionValue(ct));
                                Object name = cache.get(item);
                                if (name == null)
                                {
                                    StringBuffer nameBuffer = new StringBuffer();
                                    nameBuffer.append(item.getName());
                                    for (QParentNode node = item.getParent(); node != category; node = node.getParent())
                                    {
                                        nameBuffer.insert(0, '.');
                                        nameBuffer.insert(0, node.getName());
                                    }
                                    name = nameBuffer.toString();
                                    cache.put(item, name);
                                }
                                setStatementVariable(name, config.getDataType(), insert, offset++, true);
                            }
                        }
                    }

                    if (dataItemCategory != null)
                    {
                        int axis = matrix.getAxisOf(dataItemCategory);
                        for (int ct = 0; ct < dataItemCategory.getItemCount(); ct++)
                        {
                            QItem item = dataItemCategory.getItemAt(ct);
                            ColumnConfiguration columnConfiguration = nodeMap.get(item);
                            if (columnConfiguration.isIncluded())
                            {
                                mutableLocation.setDimensionValue(axis, item.getItemIndex());
                                QInternalCell value = matrix.getCell(mutableLocation, scratch);
                                // Only data items that are not foreign keys are bound in this
                                // path.
                                QForeignKeyItem fk = item.getInterface(QForeignKeyItem.class);
                                if (fk==null)
                                    setStatementVariable(value, columnConfiguration.getDataType(), insert, offset++, true);
                            }
                        }
                    } else if (getValueColumn().isIncluded())
                    {
                        QInternalCell value = matrix.getCell(location, scratch);
                        setStatementVariable(value, getValueColumn().getDataType(), insert, offset++, true);
                    }

                    totalRowsWritten++;
                    insert.addBatch();
                    if (count / onePercent > 99)
                    {
                        TaskProgress.increment();
                        count = 0;
                    } else 
                    {
                        if (count % onePercent == 0)
                            TaskProgress.update(count / (totalRows / 5.0d));
                    }

                    if (count % cBatchSize == 0)
                    {
                        Logger.getLogger(sLoggerName).log(
                            Level.cInfo,
                            "Posting batch #" + (count / cBatchSize));
                        insert.executeBatch();

                        if (!performInTransaction)
                            connection.commit();
                    }
                }
            }
            count++;
        }
        // Runtimes are released once every coordinate has been visited.
        for (Runtime runtime : runtimes)
        {
            runtime.dispose();
        }
        if (count % cBatchSize != 0)
        {
            insert.executeBatch();

            if (!performInTransaction)
                connection.commit();
        }
        totalRowsWritten += count;
        return totalRowsWritten;
    }

    /**
     * True when no included data item has a typed value at the slice. Moves the data axis of the
     * slice as a side effect, so callers pass a copy.
     */
    private boolean isEmptySlice(XCoordinate.Mutable slice)
    {
        // Without data items the single cell at the coordinate decides, typed as the value column.
        if (dataItemCategory == null)
        {
            DataType type = getValueColumn().getDataType();
            if (getTypedValue(matrix.getCell(slice).getValue(), type) == null)
            {
                return true;
            }
            return false;
        }

        int axis = matrix.getAxisOf(dataItemCategory);
        for (int ct = 0; ct < dataItemCategory.getItemCount(); ct++)
        {
            QItem item = dataItemCategory.getItemAt(ct);

            ColumnConfiguration columnConfiguration = nodeMap.get(item);
            // Excluded items are ignored; the first included item with a typed value makes the
            // slice non-empty.
            if (columnConfiguration.isIncluded())
            {
                slice.setDimensionValue(axis, item.getItemIndex());
                DataType type = columnConfiguration.getDataType();
                if (getTypedValue(matrix.getCell(slice).getValue(), type) != null)
                {
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * True when any axis other than the data item axis sits on a summary item at this coordinate.
     */
    private boolean isSummary(XCoordinate location)
    {
        for (int axis = 0; axis < location.getArity(); axis++)
        {
            QInternalCategory category = matrix.getCategoryAt(axis);

            if (category != this.dataItemCategory)
            {
                int index = location.getDimensionValue(axis);
                if (category.getItemAt(index).isSummaryItem())
                    return true;
            }
        }
        return false;
    }

    /**
     * Converts a cell value or plain object to the Java type bound for the column, returning null
     * for empty cells and for values of the wrong kind, such as a text cell in a numeric column.
     */
    private Object getTypedValue(Object value, DataType type)
    {
        Object typedValue = null;

        switch (type)
        {
            case String:
                if (value instanceof QValue)
                {
                    QValue val = (QValue) value;
                    if (!val.isEmpty())
                    {
                        // Non-empty values of any kind are written by their string representation.
                        typedValue = val.getStringRepresentation();
                    }
                } else if (value != null)
                {
                    typedValue = value.toString();
                }
                break;

            case Date:
            case DateTime:
                Date date = null;
                if (value instanceof Date)
                {
                    date = (Date) value;
                } else if (value instanceof QValue)
                {
                    QValue val = (QValue) value;
                    if (val.isNumber())
                    {
                        // Numbers in date columns are read as the engine's date numbers and
                        // converted to milliseconds.
                        date =
                            new Date(SubxDateTime.convertSytalinDateToMillis(val.getNumberValue()));
                    }

                } else if (value != null)
                {
                    date = (Date) type.getParser().parse(value.toString());
                }
                if (date != null)
                {
                    if (type == DataType.Date)
                    {
                        // Date columns get java.sql.Date and DateTime columns java.sql.Timestamp,
                        // matching the setters used in setStatementVariable.
                        typedValue = new java.sql.Date(date.getTime());
                    } else
                    {
                        typedValue = new java.sql.Timestamp(date.getTime());
                    }
                }
                break;

            case Double:
                if (value instanceof Number)
                {
                    typedValue = ((Number) value).doubleValue();
                } else if (value instanceof QValue)
                {
                    QValue val = (QValue) value;
                    if (val.isNumber())
                    {
                        typedValue = val.getNumberValue();
                    }
                } else if (value != null)
                {
                    typedValue = type.getParser().parse(value.toString());
                }
                break;

            case Integer:
                if (value instanceof Number)
                {
                    typedValue = ((Number) value).intValue();
                } else if (value instanceof QValue)
                {
                    QValue val = (QValue) value;
                    if (val.isNumber())
                    {
                        // The cast truncates toward zero, e.g. 2.9 becomes 2 and -2.9 becomes -2.
                        typedValue = (int) val.getNumberValue();
                    }
                } else if (value != null)
                {
                    typedValue = type.getParser().parse(value.toString());
                }
                break;

        }
        return typedValue;
    }

    /**
     * Types the value for the column and binds it at the 1-based parameter index, binding an SQL
     * null of the matching JDBC type when there is no value.
     */
    private void setStatementVariable(Object value, DataType type, PreparedStatement statement,
        int column, boolean nullAllowed) throws SQLException
    {
        Object typedValue = getTypedValue(value, type);

        // Key values and delete filters pass nullAllowed false, so an untypable value aborts the
        // step with SQLException.
        if (typedValue == null && !nullAllowed)
        {
            throw new SQLException(Messages.getString("DataPushConfig_ErrorMessage")); //$NON-NLS-1$
        }

        // Each null is bound with the java.sql.Types constant matching the column's DataType.
        switch (type)
        {
            case String:
                if (typedValue != null)
                {
                    statement.setString(column, typedValue.toString());
                } else
                {
                    statement.setNull(column, Types.VARCHAR);
                }
                break;
            case Date:
                if (typedValue != null)
                {
                    statement.setDate(column, (java.sql.Date) typedValue);
                } else
                {
                    statement.setNull(column, Types.DATE);
                }
                break;
            case DateTime:
                if (typedValue != null)
                {
                    statement.setTimestamp(column, (Timestamp) (typedValue));
                } else
                {
                    statement.setNull(column, Types.TIMESTAMP);
                }
                break;
            case Double:
                if (typedValue != null)
                {
                    statement.setDouble(column, (Double) typedValue);
                } else 
                {
                    statement.setNull(column, Types.DOUBLE);
                }
                break;
            case Integer:
                if (typedValue != null)
                {
                    statement.setInt(column, (Integer) typedValue);
                } else
                {
                    statement.setNull(column, Types.INTEGER);
                }
                break;
        }
    }

    /**
     * Reads every key value in the table into one set per key column name, which primeKeyValues
     * then uses to tell existing keys from new ones.
     */
    private Map<String, Set<Object>> getExistingKeys(Connection connection, Database db)
        throws SQLException
    {
        List<String> columnNames = primaryKey.getKeyColumnNames();
        Map<String, Set<Object>> sets = CollectionUtilities.createHashMap();

        PreparedStatement stmt =
            sqlHelper.generateSelectStatement(connection, quotedFullTableName, columnNames, null);
        ResultSet results = stmt.executeQuery();

        for (String name : columnNames)
        {
            sets.put(name, CollectionUtilities.<Object>createHashSet());
        }

        while (results.next())
        {
            for (int ct = 0; ct < columnNames.size(); ct++)
            {
                // Result columns are 1-based and follow the order of getKeyColumnNames.
                Object val = results.getObject(ct + 1);

                // A null key in the table aborts the push with the table name in the message.
                if (val == null)
                {
                    throw new SQLException(
                        Messages.getString("DataPushConfig_NullKeyError") + table); //$NON-NLS-1$
                } else if (val instanceof Number)
                {
                    DataType dataType = primaryKey.getColumns().get(ct).getDataType();

                    if (dataType == DataType.Integer)
                    {
                        val = ((Number) val).intValue();
                    } else if (dataType == DataType.Double)
                    {
                        val = ((Number) val).doubleValue();
                    }
                }

                sets.get(columnNames.get(ct)).add(val);
            }
        }

        return sets;
    }

    /**
     * Appends or writes one status block for the push to logFile, including custom field values;
     * does nothing when no log file is set.
     */
    private void log(String status, String message, String phase, int totalRows, long start)
    {
        if (logFile == null)
            return;

        long duration = System.currentTimeMillis() - start;

        try
        {
            // The append flag comes from appendLogFile, so false replaces the file's content on
            // each push.
            PrintWriter writer = new PrintWriter(new FileWriter(logFile, isAppendLogFile()));

            try
            {
                writer.write(Messages.getString("DataPushConfig_LogStatusLabel")); //$NON-NLS-1$
                writer.write(status);
                writer.println();

                writer.write(Messages.getString("DataPushConfig_LogDataLabel")); //$NON-NLS-1$
                writer.write(new Date().toString());
                writer.println();

                writer.write(Messages.getString("DataPushConfig_LogMessageLabel")); //$NON-NLS-1$
                writer.write(message);
                writer.println();

                writer.write(Messages.getString("DataPushConfig_LogFileLabel")); //$NON-NLS-1$
                if (matrix.getModel().getFile() == null)
                {
                    writer.write(Messages.getString("DataPushConfig_LogFileUnsavedValue")); //$NON-NLS-1$
                } else
                {
                    writer.write(matrix.getModel().getFile().getAbsolutePath());
                }
                writer.println();

                writer.write(Messages.getString("DataPushConfig_LogMatricesPushedLabel")); //$NON-NLS-1$
                writer.write(matrix.getName());
                writer.println();

                writer.write(Messages.getString("DataPushConfig_LogRowsInsertedLabel")); //$NON-NLS-1$
                writer.write(String.valueOf(totalRows));
                writer.println();

                writer.write(Messages.getString("DataPushConfig_LogPushDurationLabel")); //$NON-NLS-1$
                // Duration is printed in seconds, e.g. 2500 ms gives 2.5.
                writer.write(String.valueOf(duration / 1000.0d));
                writer.println();

                writer.write(Messages.getString("DataPushConfig_LogConnectionURLLabel")); //$NON-NLS-1$
                writer.write(resolveUrl());
                writer.println();

                writer.write(Messages.getString("DataPushConfig_LogDestinationtableLabel")); //$NON-NLS-1$
                writer.write(table);
                writer.println();

                writer.write(Messages.getString("DataPushConfig_LogUserNameLabel")); //$NON-NLS-1$
                writer.write(AccessController.doPrivileged(Priv.getSystemProperty("user.name"))); //$NON-NLS-1$
                writer.println();

                writer.write(Messages.getString("DataPushConfig_LogStaticCustomFieldsLabel")); //$NON-NLS-1$
                writer.println();

                for (CustomField field : getFieldsOfType(QCustomField.Type.Constant))
                {
                    writer.write("    "); //$NON-NLS-1$
                    writer.write(field.getName());
                    writer.write(": "); //$NON-NLS-1$
                    writer.write(String.valueOf(field.getValue()));
                    writer.println();
                }

                for (CustomField field : getFieldsOfType(QCustomField.Type.Prompt))
                {
                    writer.write("    "); //$NON-NLS-1$
                    writer.write(field.getName());
                    writer.write(": "); //$NON-NLS-1$
                    writer.write(String.valueOf(field.getValue()));
                    writer.println();
                }

                writer.println("==============================================================="); //$NON-NLS-1$
            } finally
            {
                writer.close();
            }
        } catch (IOException e)
        {
            // IO failures surface as RuntimeException with the localised prefix and the cause
            // attached.
            throw new RuntimeException(Messages.getString("DataPushConfig_LogSavingErrorMessage") //$NON-NLS-1$
                + e.getMessage(), e);
        }
    }

    /*
     * ====== XMLSerializable support
     */

    private static XMLTag cURLTag = new XMLStringTag("url", false); //$NON-NLS-1$

    private static XMLTag cMatrixTag = XMLObjectTag.createGlobalObjectTag("matrix", QMatrix.cFactory);
    
    private static XMLTag cSchemaTag = new XMLStringTag("schema", false); //$NON-NLS-1$

    private static XMLTag cTableTag = new XMLStringTag("table", false); //$NON-NLS-1$

    private static XMLTag cPreSqlTag = new XMLStringTag("pre-sql", false); //$NON-NLS-1$

    private static XMLTag cPostSqlTag = new XMLStringTag("post-sql", false); //$NON-NLS-1$

    private static XMLTag cCustomFieldsTag =
        XMLObjectArrayTag.createObjectArrayTag("custom-fields", CustomField.class, "field", false);
    
    private static XMLTag cOverwriteTag = new XMLBooleanTag("overwrite", false); //$NON-NLS-1$

    private static XMLTag cRemindOnSaveTag = new XMLBooleanTag("remind-on-save", false); //$NON-NLS-1$

    private static XMLTag cRemindOnCloseTag = new XMLBooleanTag("remind-on-close", false); //$NON-NLS-1$

    private static XMLTag cPerformInTransactionTag = new XMLBooleanTag("transaction", false); //$NON-NLS-1$

    private static XMLTag cSkipSummaryTag = new XMLBooleanTag("skip-summaries", false); //$NON-NLS-1$

    private static XMLTag cLogFileAppendTag = new XMLBooleanTag("append-log", true); //$NON-NLS-1$

    private static XMLTag cFileTag = new XMLStringTag("log-file"); //$NON-NLS-1$

    private static XMLTag cValueColumnTag =
        XMLObjectTag.createObjectTag("value-column", ColumnConfiguration.cFactory); //$NON-NLS-1$

    private static XMLTag cDataItemCategoryTag = XMLObjectTag.createGlobalObjectTag("data-item-category", QInternalCategory.cFactory);

    private static XMLTag cPrimaryKeyConfigurationTag =
        XMLObjectTag.createObjectTag("primary-key-config", PrimaryKeyConfiguration.cFactory); //$NON-NLS-1$

    private static XMLTag cPushEmptyCellsTag = new XMLBooleanTag("push-empty-cells", false); //$NON-NLS-1$

    private static XMLTag cLastPushTag = XMLTagFactory.createLongTag("last-push"); //$NON-NLS-1$
    
    /**
     * For documents at tag version 3700 or lower, copies column settings from older properties
     * onto this matrix's property, and removes the shared legacy property only after the whole
     * read has completed.
     */
    public void didReadXML()
    {
        if (XMLContext.getCurrentContext().getTagVersion()<=3700)
        {
            /*
             * For any column configurations from the old version, 
             * we'll copy them to columns belonging to the matrix itself
             */
            for (QCategory category : matrix.getCategories())
            {
                cleanUpColumnConfigurations(category);
            }
            // Deferring the removal keeps the legacy values on the nodes for the rest of the read.
            XMLContext.getCurrentContext().addCompletionListener(new IXMLCompletionListener()
            {
                public void readDidComplete(Object rootObject)
                {
                    for (QCategory category : matrix.getCategories())
                    {
                        clearOldColumnConfiguration(category);
                    }                    
                }
            });
        }
    }
    
    /**
     * Copies a clone of any legacy configuration on this node and its descendants into the
     * per-matrix property; otherwise moves one found under the same key name with the last flag
     * true.
     */
    private void cleanUpColumnConfigurations(QNode node)
    {
        ColumnConfiguration config = node.get(cLegacyColumnConfigurationProperty);
        if (config != null) // basic case - just copy to local prop
        {
            config = config.clone();
            node.set(columnConfigurationProperty,config);
        }
        else
        {
            // Same key name as columnConfigurationProperty, differing only in the last flag; the
            // code comment below calls it the copyable property.
            XAnonymousProperty<ColumnConfiguration> copyableProperty = XAnonymousProperty.cFactory.get("com.sytalin.datapush.ColumnConfig."+matrix.getUUID(), ColumnConfiguration.class, true, true);
            config = node.get(copyableProperty);
            if (config!=null) // move the config from the copyable property to the local one
            {
                config = config.clone();
                node.set(copyableProperty,null);
                node.set(columnConfigurationProperty,config);                
            }
        }
        
        // Recurses so items at every depth under the category are migrated.
        for (QNode child : node.getChildren())
            cleanUpColumnConfigurations(child);
    }

    /**
     * Removes the legacy property from the node and all its descendants.
     */
    private void clearOldColumnConfiguration(QNode node)
    {
        if (node.get(cLegacyColumnConfigurationProperty) != null)
            node.set(cLegacyColumnConfigurationProperty, null);
        for (QNode child : node.getChildren())
            clearOldColumnConfiguration(child);
    }
    
    public void willReadXML()
    {
    }
    
    /**
     * Every tag listed here must also be handled in getXMLTagValue and setXMLTagValue, which throw
     * InvalidTagException for any other tag.
     */
    public List<XMLTag> getXMLTags()
    {
        List<XMLTag> list = new ArrayList<XMLTag>();
        list.add(cURLTag);
        list.add(cSchemaTag);
        list.add(cTableTag);

        list.add(cPreSqlTag);
        list.add(cPostSqlTag);

        list.add(cCustomFieldsTag);

        list.add(cOverwriteTag);
        list.add(cRemindOnSaveTag);
        list.add(cRemindOnCloseTag);
        list.add(cPerformInTransactionTag);
        list.add(cSkipSummaryTag);
        list.add(cLogFileAppendTag);
        list.add(cFileTag);
        list.add(cValueColumnTag);
        list.add(cPushEmptyCellsTag);

        list.add(cMatrixTag);
        list.add(cDataItemCategoryTag);
        list.add(cPrimaryKeyConfigurationTag);
        
        list.add(cLastPushTag);
        
        return list;
    }

    public Object getXMLTagValue(XMLTag tag)
    {
        if (tag == cURLTag) return url;
        else if (tag==cSchemaTag) return schema;
        else if (tag == cTableTag) return table;
        else if (tag == cPreSqlTag) return preSql;
        else if (tag == cPostSqlTag) return postSql;
        else if (tag == cCustomFieldsTag) return customFields;
        else if (tag == cOverwriteTag) return overwrite;
        else if (tag == cRemindOnSaveTag) return remindOnSave;
        else if (tag == cRemindOnCloseTag) return remindOnClose;
        else if (tag == cFileTag) return logFile;
        else if (tag == cLogFileAppendTag) return appendLogFile;
        else if (tag == cPerformInTransactionTag) return performInTransaction;
        else if (tag == cSkipSummaryTag) return skipSummaryItems;
        else if (tag == cValueColumnTag) return valueColumn;
        else if (tag == cPushEmptyCellsTag) return pushEmpties;
        else if (tag == cMatrixTag) return matrix;
        else if (tag == cDataItemCategoryTag) return dataItemCategory;
        else if (tag == cPrimaryKeyConfigurationTag) return primaryKey;
        else if (tag == cLastPushTag) return lastPushTimeMillis;
        else throw new InvalidTagException(this, tag);
    }

    public void setXMLTagValue(XMLTag tag, Object value)
    {
        
        if (tag == cURLTag) url = (String) value;
        else if (tag == cSchemaTag) schema = (String) value;
        else if (tag == cTableTag) table = (String) value;
        else if (tag == cPreSqlTag) preSql = (String) value;
        else if (tag == cPostSqlTag) postSql = (String) value;
        else if (tag == cCustomFieldsTag)
        {
            // Each field read from XML is pointed back at this configuration.
            customFields = (List<CustomField>) value;
            for (CustomField field : customFields)
            {
                field.setConfig(this);
            }
            return;
        }
        else if (tag == cOverwriteTag) overwrite = (Boolean) value;
        else if (tag == cRemindOnSaveTag) remindOnSave = (Boolean) value;
        else if (tag == cRemindOnCloseTag) remindOnClose = (Boolean) value;
        else if (tag == cFileTag)
        {
            String filename = (String) value;
            // An empty file name leaves logFile as it was.
            if (filename != null && filename.length() > 0)
                logFile = new File(filename);
        }
        else if (tag == cLogFileAppendTag) appendLogFile = (Boolean) value;
        else if (tag == cPerformInTransactionTag) performInTransaction = (Boolean) value;
        else if (tag == cSkipSummaryTag) skipSummaryItems = (Boolean) value;
        else if (tag == cValueColumnTag) valueColumn = (ColumnConfiguration) value;
        else if (tag == cPushEmptyCellsTag) pushEmpties = (Boolean) value;
        else if (tag == cMatrixTag)
        {
            matrix = (QInternalMatrix) value;
            // The property key depends on the matrix UUID, so it is rebuilt as soon as the matrix
            // is known.
            createColumnConfigurationProperty();
        }
        else if (tag == cDataItemCategoryTag) dataItemCategory = (QInternalCategory) value;
        else if (tag == cPrimaryKeyConfigurationTag) primaryKey = (PrimaryKeyConfiguration) value;
        else if (tag == cLastPushTag) lastPushTimeMillis = (Long) value;
        else throw new InvalidTagException(this, tag);
    }

    /*
     * ====== DataPushConfig interface
     */

    public String resolveUrl()
    {
        return resolveExpressions(url);
    }

    protected String resolveExpressions(String value)
    {
        // Expressions are resolved against this matrix and its environment.
        return ExpressionString.resolveExpressions(value, matrix, matrix.getEnvironment());
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getPreSql()
    {
        return preSql;
    }

    public void setPreSql(String preSql)
    {
        this.preSql = preSql;
    }

    public String getPostSql()
    {
        return postSql;
    }

    public void setPostSql(String postSql)
    {
        this.postSql = postSql;
    }

    public int getCustomFieldCount()
    {
        // A null list counts as no custom fields.
        if (customFields == null)
            return 0;
        else
            return customFields.size();
    }

    public void addCustomField()
    {
        if (customFields == null)
        {
            customFields = new ArrayList<CustomField>();
        }
        // The new field is bound to this configuration when created.
        customFields.add(new CustomField(this));
    }

    public CustomField getCustomField(int index)
    {
        // A null list behaves like an empty one for indexing.
        if (customFields == null)
            throw new IndexOutOfBoundsException("Invalid index: " + index); //$NON-NLS-1$
        return customFields.get(index);
    }

    public void removeCustomField(QCustomField field)
    {
        if (customFields != null)
            customFields.remove(field);
    }

    public void setCustomFields(List<CustomField> fields)
    {
        // Copies the list and binds every field to this configuration, so later changes to the
        // caller's list do not affect it.
        customFields = new ArrayList<CustomField>(fields);
        
        for (CustomField field : customFields)
        {
            field.setConfig(this);
        }
    }

    public void setCustomFieldValue(String key, String value)
    {
        // Sets the value of the first field whose name equals key; when none matches, nothing
        // changes.
        for (CustomField field : customFields)
        {
            if (field.getName().equals(key))
            {
                field.setValue(value);
                break;
            }
        }
    }

    public boolean customFieldsAreValid()
    {
        if (customFields != null)
        {
            for (CustomField field : customFields)
            {
                // One validity message on any field makes the whole set invalid.
                if (field.getValidityMessages().size() > 0)
                    return false;
            }
        }
        return true;
    }

    public boolean canSetOverwrite()
    {
        // Overwrite is only offered without a primary key, since keyed pushes update rows instead.
        if (primaryKey == null)
            return true;
        else
            return false;
    }

    public boolean isOverwrite()
    {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite)
    {
        // The request is ignored while a primary key is set.
        if (canSetOverwrite())
            this.overwrite = overwrite;
    }

    public boolean isRemindOnSave()
    {
        return remindOnSave;
    }

    public void setRemindOnSave(boolean remindOnSave)
    {
        this.remindOnSave = remindOnSave;
    }

    public boolean isRemindOnClose()
    {
        return remindOnClose;
    }

    public void setRemindOnClose(boolean remindOnClose)
    {
        this.remindOnClose = remindOnClose;
    }

    public boolean isSkipSummaryItems()
    {
        return skipSummaryItems;
    }

    public void setSkipSummaryItems(boolean skipSummaryItems)
    {
        this.skipSummaryItems = skipSummaryItems;
    }

    /**
     * Copies the configuration with its own custom fields, value column and key configuration,
     * with custom fields rebound to the copy and its column cache cleared.
     */
    public DataPushConfig clone()
    {
        try
        {
            DataPushConfig clone = (DataPushConfig) super.clone();
            if (customFields != null)
            {
                clone.customFields = CollectionUtilities.deepClone(customFields);
                for (CustomField field : clone.customFields)
                {
                    field.setConfig(clone);
                }
            }
            if (valueColumn != null)
            {
                clone.valueColumn = valueColumn.clone();
            }
            if (primaryKey != null)
            {
                clone.primaryKey = primaryKey.clone();
            }
            clone.columnConfigs = null;
            return clone;
        } catch (CloneNotSupportedException e)
        {
            throw new RuntimeException(e);
        }
    }

    public String getTable()
    {
        return table;
    }

    public void setTable(String table)
    {
        this.table = table;
    }

    public String getSchema()
    {
        return schema;
    }

    public void setSchema(String schema)
    {
        // Empty strings are stored as null so checks elsewhere only test for null.
        if (schema != null && schema.length() != 0)
        {
            this.schema = schema;
        } else
        {
            this.schema = null;
        }
    }

    public List<CustomField> getFieldsOfType(QCustomField.Type type)
    {
        // Returns a new list of the fields of the given type, empty when there are none.
        List<CustomField> list = new ArrayList<CustomField>();
        if (customFields != null)
        {
            for (CustomField field : customFields)
            {
                if (field.getType() == type)
                {
                    list.add(field);
                }
            }
            return list;
        } else
        {
            return list;
        }
    }

    public File getLogFile()
    {
        return logFile;
    }

    public void setLogFile(File logFile)
    {
        this.logFile = logFile;
    }

    public boolean isPerformInTransaction()
    {
        return performInTransaction;
    }

    /**
     * If true, the whole push, including the pre-push and post-push SQL
     * statements, is committed once at the end.
     * 
     * If false, each statement or batch is committed immediately after
     * execution.
     * 
     */
    public void setPerformInTransaction(boolean performInTransaction)
    {
        this.performInTransaction = performInTransaction;
    }

    public boolean isAppendLogFile()
    {
        return appendLogFile;
    }

    public void setAppendLogFile(boolean appendLogFile)
    {
        this.appendLogFile = appendLogFile;
    }

    public void setValueColumnName(String valueColumnName)
    {
        // Renames the value column, creating it first if needed.
        getValueColumn().setColumnName(valueColumnName);
    }

    public boolean canSetPushEmpties()
    {
        // Push-empties is only offered without a primary key.
        if (primaryKey == null)
            return true;
        else
            return false;
    }

    public boolean isPushEmpties()
    {
        return pushEmpties;
    }

    public void setPushEmpties(boolean pushEmpties)
    {
        // The request is ignored while a primary key is set.
        if (canSetPushEmpties())
            this.pushEmpties = pushEmpties;
    }

    public QCategory getDataItemCategory()
    {
        return dataItemCategory;
    }

    /**
     * Rejects the key category as data item category; on a real change clears the column cache and
     * rebuilds with new data item columns included by default.
     */
    public void setDataItemCategory(QCategory dataItemCategory)
    {
        if (dataItemCategory != null && primaryKey != null)
        {
            if (dataItemCategory == primaryKey.getCategory())
            {
                throw new IllegalArgumentException(Messages.getString("DataPushConfig_DataItemCategoryError")); //$NON-NLS-1$
            }
        }

        if (dataItemCategory != this.dataItemCategory)
        {
            columnConfigs = null;
            this.dataItemCategory = (QInternalCategory) dataItemCategory;
            
            if (this.dataItemCategory != null)
            {
                ensureColumns(true);
            }            
        }
    }

    /**
     * True when no key configuration exists or it reports no key category.
     */
    public boolean canSetPrimaryKeyCategory()
    {
        if (primaryKey == null || primaryKey.getPrimaryKeyCategory() == null)
            return true;
        else
            return false;
    }

    public QCategory getPrimaryKeyCategory()
    {
        return primaryKey != null ? primaryKey.getCategory() : null;
    }

    /**
     * Rejects the data item category and key categories aimed at another matrix; null removes the
     * key. A new key turns overwrite and push-empties off, and columns are rebuilt with defaults
     * included.
     */
    public void setPrimaryKeyCategory(QCategory category)
    {
        if (category != null && category == this.dataItemCategory)
        {
            throw new IllegalArgumentException(Messages.getString("DataPushConfig_PrimaryKeyError")); //$NON-NLS-1$
        }
        if (category == null)
        {
            primaryKey = null;
        } else
        {
            QPrimaryKeyCategory cat =
                category.getInterface(QPrimaryKeyCategory.class);
            if (cat != null && cat.getTargetMatrix() != matrix)
            {
                throw new IllegalArgumentException(Messages.getString("DataPushConfig_ForeignKeyError")); //$NON-NLS-1$
            }
            primaryKey = new PrimaryKeyConfiguration(category);
            overwrite = false;
            pushEmpties = false;
        }
        columnConfigs = null;
        ensureColumns(true);
    }

    public QInternalMatrix getMatrix()
    {
        return matrix;
    }

    public ColumnConfiguration getValueColumn()
    {
        // Created on first use with the default name and String type.
        if (valueColumn == null)
        {
            valueColumn =
                new ColumnConfiguration(cValueColumnDefaultName, DataType.String, null);
        }
        return valueColumn;
    }

    /**
     * Order is key configuration columns, then custom fields, then category and data columns; the
     * parameter binding in both push paths depends on this order.
     */
    public List<QDataPushColumn> getColumnConfigurations()
    {
        ensureColumns(false);
        List<QDataPushColumn> list =
            CollectionUtilities.<QDataPushColumn> concatenate(customFields, columnConfigs);
        if (primaryKey != null)
        {
            return CollectionUtilities.<QDataPushColumn> concatenate(
                primaryKey.getColumns(),
                list);
        }
        return list;
    }

    public boolean isComplete()
    {
        // Table and URL must both be non-empty before any column is validated.
        if (table == null || url == null || table.length() == 0 || url.length() == 0)
            return false;

        for (QDataPushColumn col : getColumnConfigurations())
        {
            if (validate(col).size() > 0)
                return false;
        }

        return true;
    }

    /**
     * Adds a duplicate message when another included column has the same name ignoring case, e.g.
     * included columns SALES and sales; excluded columns are never reported as duplicates.
     */
    public List<String> validate(QDataPushColumn column)
    {
        List<String> list = column.getValidityMessages();
        String lowername = column.getColumnName().toLowerCase();
        for (QDataPushColumn field: getColumnConfigurations())
        {
            if (field!=column && column.isIncluded() && field.isIncluded() && (ObjectUtilities.equals(field.getColumnName().toLowerCase(), lowername)))
            {
                list.add(Printf.format(
                    Messages.getString("DataPushConfig_DuplicateColumnMessage"), new Object[] {lowername})); //$NON-NLS-1$
                break;
            }
        }
        return list;
    }

    /**
     * Detaches this configuration from the matrix and clears the column configurations on its
     * categories and on the data item category's items.
     */
    public void clear()
    {
        matrix.set(cDataPushProperty, null);
        for (QCategory category: matrix.getCategories())
        {
            category.set(columnConfigurationProperty, null);
            if (category == getDataItemCategory())
            {
                for (QItem item : category.getItems())
                {
                    if (item.get(columnConfigurationProperty) != null)
                    {
                        item.set(columnConfigurationProperty, null);
                    }
                }
            }
        }
    }
}
