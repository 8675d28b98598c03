/*
 * Holds one proposed schema change as a human-readable message plus the ordered SQL statements
 * that apply it, and can show or run those statements. executeSql with an auth context opens a
 * connection from the DataPushConfig, runs every statement in order through the connection
 * overload, and commits or rolls back only when auto-commit is off. That connection is closed when
 * the call ends. A null SQL argument becomes an empty list, so such a change runs nothing.
 */
package com.sytalin.datapush.core.iapi;

import com.sytalin.datapush.core.api.QSchemaChange;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

public class SchemaChange implements QSchemaChange
{
    protected final String message;
    protected final List<String> sql;
    protected final DataPushConfig config;

    /**
     * Wraps a single statement in an immutable one-element list; null is passed through so the
     * other constructor turns it into an empty list.
     */
    SchemaChange
        (DataPushConfig config, String message, String sql)
    {
        this(config, message, sql == null ? null :
                              Collections.singletonList(sql));
    }

    SchemaChange
        (DataPushConfig config, String message, List<String> sql)
    {
        this.config = config;
        this.message = message;
        if( sql == null )
            this.sql = Collections.emptyList();
        else
            this.sql = sql;
    }

    public String getMessage()
    {
        return message;
    }
    
    public String getSql()
    {
        // Statements are separated by a blank line for display.
        return StringUtilities.join(sql, "\n\n");
    }

    /**
     * On SQLException with auto-commit off, the rollback happens before the exception is rethrown,
     * so statements already run in this call are undone together.
     */
    public void executeSql(IAuthInfoContext context) throws SQLException
    {
        Connection connex = config.getConnection(context);
        boolean auto = connex.getAutoCommit();
        try
        {
            executeSql( connex );
            if( ! auto )
            {
                connex.commit();
            }
        }
        catch(SQLException e)
        {
            if( ! auto )
            {
                connex.rollback();
            }
            throw e;
        }
        finally
        {
            connex.close();
        }
    }

    /**
     * Does not commit, roll back or close; transaction handling and the connection belong to the
     * caller. Each statement gets its own Statement, closed right after it runs.
     */
    public void executeSql(Connection connex) throws SQLException
    {
        for( String line : sql )
        {
            try( Statement statement = connex.createStatement() )
            {
                statement.execute( line );
            }
        }
    }
    
    /**
     * Returns the list held by this object, which is the list passed to the constructor or an
     * immutable one.
     */
    public List<String> getSqlLines() {
        return sql;
    }

}
