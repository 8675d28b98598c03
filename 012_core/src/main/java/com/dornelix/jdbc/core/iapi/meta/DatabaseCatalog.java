package com.dornelix.jdbc.core.iapi.meta;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Class representing a database catalog.
 */
public class DatabaseCatalog extends AbstractDatabaseParent<Database,DatabaseSchema> {
	/**
	 * Create a DatabaseCatalog representing a catalog named pName
	 * on the database connection pConnex.
	 */
	public DatabaseCatalog(final Connection pConnex, final String pName) {
		// Builds a new root Database for the connection, so this catalog shares no cached state
		// with other Database instances.
		this(new Database(pConnex), pName);
	}

	public DatabaseCatalog(final Database pParent, final String pName) {
		super(pParent, pName);
	}

    @Override
    protected DatabaseSchema create(final String pName) {
		return new DatabaseSchema(this, pName);
	}

	/**
	 * Answer a name for the catalog, suitable for use in a standard JDBC
	 * meta data method. A null value will be returned if the "catalog" name
     * is Database.cNoCatalog.
	 */
	public String getQueryName() {
		// JDBC metadata methods treat a null catalog as not narrowing the search, so the
		// placeholder maps to null.
		if (Database.cNoCatalog.equals(getName())) {
			return null;
		}
		return getName();
	}

	/**
	 * Force the schemas for the tables in this catalog.
	 */
	@Override
    protected void forceChildren() throws SQLException {
		// Reads only this catalog's tables and creates schemas and objects together. Unlike
		// Database.forceChildren(), every table type is kept.
		final ResultSet rs = getParent().getMetaData().getTables(getQueryName(), null, null, null);
		try {
			while (rs.next()) {
				String schemaName = rs.getString(2);
				if (schemaName == null || schemaName.length() == 0) {
					schemaName = Database.cNoSchema;
				}
				final String objectName = rs.getString(3);
				final String objectType = rs.getString(4);
				final String objectComments = rs.getString(5);
				final DatabaseSchema schema = force(schemaName);
				final DatabaseObject object = schema.force(objectName);
				object.setup(objectType, objectComments);
			}

		} finally {
			rs.close();
		}
	}
}
