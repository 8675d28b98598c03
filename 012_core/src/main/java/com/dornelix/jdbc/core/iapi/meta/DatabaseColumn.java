package com.dornelix.jdbc.core.iapi.meta;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Class representing a database column.
 */
public class DatabaseColumn extends AbstractDatabaseObject<DatabaseObject> {
	int type;

	protected DatabaseColumn(final DatabaseObject pTable, final String pName) {
		super(pTable, pName);
	}

	protected void setup(final ResultSet pRs) throws SQLException {
		// Column 5 of a getColumns() row is DATA_TYPE, the java.sql.Types code compared when cross
		// references are guessed.
		type = pRs.getInt(5);
	}

    @Override
    public String getName() {
        return name;
    }

	/**
	 * Answer the name with the object's name prefixed.
	 */
	public String getFullName() {
		// For example, column ID of table ORDERS gives ORDERS.ID. Catalog and schema are not
		// included.
		return getObject().getName() + "." + getName();
	}

	/**
	 * Answer the database object this column is part of.
	 */
	public DatabaseObject getObject() {
		return getParent();
	}

	/**
	 * Answer the java.sql.Types of the column.
	 */
	public int getType() {
		return type;
	}


}
