package com.dornelix.jdbc.core.iapi.meta;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Class representing a database schema.
 */
public class DatabaseSchema extends AbstractDatabaseParent<DatabaseCatalog, DatabaseObject> {

	public DatabaseSchema(final Connection pConnex, final String pName) {
		// Builds its own Database and a cNoCatalog catalog, so this schema is queried without a
		// catalog filter.
		this(new DatabaseCatalog(pConnex, Database.cNoCatalog), pName);
	}

	public DatabaseSchema(final DatabaseCatalog pParent, final String pName) {
		super(pParent, pName);
	}

    @Override
    protected DatabaseObject create(final String pName) {
        return new DatabaseObject(this, pName);
    }


	/**
	 * Answer a name for the schema, suitable for use in a standard JDBC
	 * meta data method. A null value will be returned if the "schema" name
     * is Database.cNoSchema.
	 */
	public String getQueryName() {
		if (Database.cNoSchema.equals(getName())) {
			return null;
		}
		return getName();
	}

	/**
	 * Force the tables, etc in this schema.
	 */
	@Override
    protected void forceChildren() throws SQLException {
		// Queries this schema's tables only, with both placeholders mapped back to null for the
		// driver. Every table type is kept.
		final ResultSet rs = getParent().getParent().getMetaData().getTables(getParent().getQueryName(), getQueryName(), null, null);
		try {
			while (rs.next()) {
				String schemaName = rs.getString(2);
				if (schemaName == null || schemaName.length() == 0) {
					schemaName = Database.cNoSchema;
				}
				final String objectName = rs.getString(3);
				final String objectType = rs.getString(4);
				final String objectComments = rs.getString(5);
				// force() marks this schema as loaded. A name seen twice yields one object, whose
				// type and comments come from the last row.
				final DatabaseObject object = force(objectName);
				object.setup(objectType, objectComments);
			}

		} finally {
			rs.close();
		}
	}
}
