/*
 * Represents a table-qualified star select item ("table.*"). It is either bound to a QueryTable
 * found from a database object, or built from a schema and table name and resolved later. append
 * prefers the bound table's quoted reference and otherwise quotes the raw names. gatherErrors
 * reports any table that is still unbound after resolveNames has tried to look it up by name.
 */
package com.dornelix.jdbc.core.internal.query;

import com.dornelix.general.core.iapi.Printf;
import com.dornelix.jdbc.core.iapi.meta.DatabaseObject;
import com.dornelix.jdbc.core.iapi.query.Expression;
import com.dornelix.jdbc.core.iapi.query.Query;
import com.dornelix.jdbc.core.iapi.query.QueryTable;

import java.util.Collection;

public class ExpressionTableAll extends Expression {
	protected String schemaName;
	protected String tableName;
	protected QueryTable table;

	/**
	 * Delegates first so that the query and the names are filled in, then binds the query table
	 * that matches the database object.
	 */
	public ExpressionTableAll(Query query, DatabaseObject table) {
		this(query, table.getSchema().getName(), table.getName());
		this.table = query.findQueryTable(table);
	}

	public ExpressionTableAll(Query query, String schemaName, String tableName) {
		this.query = query;
		this.schemaName = schemaName;
		this.tableName = tableName;
	}

	@Override
	public void insureJoins() {
	}

	@Override
	public void append(StringBuffer out) {
		out.append(' ');
		if (table != null)
			out.append(table.getQuotedReference());
		else
			IdentifierQuoter.appendQuotedTableReference(query.getDatabase(),
					out, schemaName, tableName);
		out.append(".*");
	}

	@Override
	public void gatherErrors(Collection<String> errors) {
		// Only an unbound table counts as an error, so run resolveNames before this to give the
		// name lookup a chance.
		if (table == null)
			errors
					.add(Printf.format(Messages
							.getString("ExpressionTableAll1"), new Object[] { tableName })); //$NON-NLS-1$
	}

	@Override
	public void resolveNames() {
		// Looks up by table name alone when no table was bound earlier or the bound one has left
		// the query; a null result is reported by gatherErrors.
		if (table == null || !query.getTables().contains(table))
			table = query.findQueryTable(tableName);
	}
}
