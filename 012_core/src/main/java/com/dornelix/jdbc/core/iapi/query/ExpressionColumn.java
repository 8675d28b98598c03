package com.dornelix.jdbc.core.iapi.query;

import com.dornelix.general.core.iapi.Printf;
import com.dornelix.jdbc.core.iapi.meta.DatabaseColumn;
import com.dornelix.jdbc.core.internal.query.IdentifierQuoter;

import java.sql.SQLException;
import java.util.Collection;

public class ExpressionColumn extends Expression {
	// the names as written, and the query table and database column
	// they resolve to
	String tableName;
	QueryTable table;
	String columnName;
	DatabaseColumn column;

	public ExpressionColumn(Query pQuery, String pTableName, String pColumnName) {
		query = pQuery;

		tableName = pTableName;
		columnName = pColumnName;
	}

	public ExpressionColumn(Query pQuery, DatabaseColumn pColumn) {
		this(pQuery, pColumn.getObject().getName(), pColumn.getName());

		table = pQuery.findQueryTable(pColumn.getObject());
		column = pColumn;
	}

	/**
	 * Looks up the table by name unless one still in the query is bound, then the column within
	 * it. An unknown table, a table without a database object, or a failed lookup leaves column
	 * null.
	 */
	public void resolveNames() {
		if (table == null || !query.getTables().contains(table))
			table = query.findQueryTable(tableName);

		column = null;
		if (table != null && table.getDatabaseObject() != null) {
			try {
				column = table.getDatabaseObject().findChild(
						columnName);
			} catch (SQLException e) {
				column = null;
			}
		}
	}

	/**
	 * Acts only for a resolved column with no query table. If the column's object is not yet in
	 * the query, it is added and the table is looked up again by that object.
	 */
	public void insureJoins() {
		if (table == null && column != null) {
			final DatabaseColumn resolved = column;
			table = query.findQueryTable(resolved.getObject());
			if (table == null) {
				// Adding the table resolves every name again, this one's too, so the column is
				// kept and its table found by object.
				query.addTable(resolved.getObject());
				column = resolved;
				table = query.findQueryTable(resolved.getObject());
			}
		}
	}

	public void validate() {
		// do nothing
	}

	/**
	 * A resolved column uses the query's full name. Otherwise table and column are quoted as
	 * written, or a lone column name is written unquoted.
	 */
	public void append(StringBuffer buf) {
		buf.append(' ');
		if (column != null) {
			buf.append(query.getFullName(column));
		} else if (tableName != null) {
			buf.append(IdentifierQuoter.quote(query.getDatabase(), tableName));
			buf.append(".");
			buf.append(IdentifierQuoter.quote(query.getDatabase(), columnName));
		} else {
			buf.append(columnName);
		}
	}

	public DatabaseColumn getColumn() {
		return column;
	}

	public void setColumn(DatabaseColumn pColumn) {
		column = pColumn;
	}

	/**
	 * A missing table is reported first. A missing column is reported only when the table has a
	 * database object to search.
	 */
	public void gatherErrors(Collection<String> errors) {
		if (table == null) {
			errors.add(Printf.format(Messages.getString("ExpressionColumn1"), new Object[] {tableName}));
		} else if (column == null && table.getDatabaseObject() != null) {
			errors.add(Printf.format(Messages.getString("ExpressionColumn3"), new Object[] {tableName, columnName}));
		}
	}
}
