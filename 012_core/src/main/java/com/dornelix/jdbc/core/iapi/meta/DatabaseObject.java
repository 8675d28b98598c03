/*
 * Represents a table or view under a schema, whose children are its columns, read from
 * DatabaseMetaData.getColumns the first time the parent class primes them. The catalog and
 * database are reached by walking up through the schema rather than being stored. The loaders in
 * Database, catalog and schema call force and then setup to record the type and remarks from
 * getTables. Primary keys are read once and cached, while indices are read again on every call.
 */
package com.dornelix.jdbc.core.iapi.meta;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class representing a database object.
 */
public class DatabaseObject extends AbstractDatabaseParent<DatabaseSchema,DatabaseColumn> {
	String type;
	String comments;
	/**
	 * Null until getPrimaryKeys first runs, then kept; invalidate does not reset it.
	 */
	ArrayList<DatabaseColumn> primaryKeys;

	protected DatabaseObject(final DatabaseSchema pSchema, final String pName) {
		super(pSchema, pName);
	}

	protected void setup(final String pType, final String pComments) {
		type = pType;
		comments = pComments;
	}

	public DatabaseCatalog getCatalog() {
		return getSchema().getParent();
	}

	public String getComments() {
		return comments;
	}

	@Override
	public Database getDatabase() {
		return getCatalog().getParent();
	}

	@Override
	public String getName() {
		return name;
	}

	public DatabaseSchema getSchema() {
		return getParent();
	}

	public String getType() {
		return type;
	}

	/**
	 * Answer the primary key for the table.
	 */
	public List<DatabaseColumn> getPrimaryKeys() throws SQLException {
		if (primaryKeys == null) {
			final ArrayList<DatabaseColumn> list = new ArrayList<DatabaseColumn>();
			// Column 4 of each row is the key column's name; findChild can return null for a name
			// not among the columns, and that null is still added.
			final ResultSet rs = getDatabase().getMetaData() .getPrimaryKeys(getCatalog().getQueryName(), getSchema().getQueryName(), getName());
			try {
				while (rs.next()) {
					list.add(findChild(rs.getString(4)));
				}
			} finally {
				rs.close();
			}
			primaryKeys = list;
		}
		return primaryKeys;
	}

	/*
	 * Return a list of the indices on the table, each with its columns.
	 * If there is no index, an empty list will be returned.
	 */
	public List<DatabaseIndex> getIndices() throws SQLException {
		final List<DatabaseIndex> indices = CollectionUtilities.createArrayList();

	    // Passing false asks for non-unique indexes too; rows come ordered by index name, so all
	    // rows of one index sit together, with column 6 the index name, column 4 the non-unique
	    // flag and column 9 the column name.
	    final ResultSet rs = getDatabase().getMetaData().getIndexInfo(getCatalog().getQueryName(), getSchema().getQueryName(), getName(), false, true);
		try {
			String name = null;
			List<DatabaseColumn> columns = null;
			boolean unique = false;
			while (rs.next()) {
				final String idxName = rs.getString(6);
	            // A new index name closes the previous one: rows PK, PK, IDX1 add PK with two
	            // columns when IDX1 is reached.
	            if (name != null && !name.equals(idxName)) {
	                indices.add(new DatabaseIndex(name, columns, unique));
	                name = null;
	                columns = null;
	                unique = false;
	            }
	            // Rows with a null index name are skipped, since no index is open to take them.
	            if (name == null && idxName != null) {
	                // Start processing a new index
	                name = idxName;
	                columns = CollectionUtilities.createArrayList();
	                unique = !rs.getBoolean(4);
	            }
	            if (name != null) {
	                columns.add(findChild(rs.getString(9)));
	            }
			}
			// The last index has no following row to close it, so it is added here.
			if (name != null) {
	            indices.add(new DatabaseIndex(name, columns, unique));
			}
		} finally {
			rs.close();
		}
        return indices;
	}

	/**
	 * Force the children (columns) of the receiver.
	 */
	@Override
    public void forceChildren() throws SQLException {
		final ResultSet rs = getDatabase().getMetaData().getColumns(getCatalog().getQueryName(), getSchema().getQueryName(), getName(), null);
		if (rs != null) {
			try {
				while (rs.next()) {
					// Column 4 is the column name; force reuses an existing column, and setup then
					// reads its type code from column 5.
					final DatabaseColumn column = force(rs.getString(4));
					column.setup(rs);
				}
			} finally {
				rs.close();
			}
		}
	}

    @Override
    protected DatabaseColumn create(final String pName) {
        return new DatabaseColumn(this, pName);
    }
}
