/*
 * Builds quoted identifiers and optionally schema-qualified table references, using the quoting
 * rule supplied by the database.
 */
package com.dornelix.jdbc.core.internal.query;

import com.dornelix.jdbc.core.iapi.meta.Database;

public class IdentifierQuoter {
    public static String quote(Database db, String ident)
    {
        // A null identifier is returned as null without calling the database.
        if ( ident != null )
            return db.getQuotedIdentifier(ident);
        return ident;
    }

    public static String getQuotedTableReference(Database db, String schemaName, String tableName) {
        StringBuffer out = new StringBuffer();
        appendQuotedTableReference(db, out, schemaName, tableName);
        return out.toString();
    }

    public static void appendQuotedTableReference(Database db, StringBuffer out, String schemaName, String tableName) {
        // The schema prefix is left out when the schema name is null, empty or the literal "No
        // Schema". Otherwise the result reads: quoted schema, a dot, then quoted table.
        if ( schemaName != null && !"No Schema".equals( schemaName ) && schemaName.length() > 0 ) {
            out.append(IdentifierQuoter.quote(db, schemaName));
            out.append('.');
        }
        out.append(IdentifierQuoter.quote(db, tableName));
    }

}
