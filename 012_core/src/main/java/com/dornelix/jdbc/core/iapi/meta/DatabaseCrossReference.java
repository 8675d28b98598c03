/*
 * Records a link between two database objects, holding each object and one column on each side,
 * with the columns looked up by name through each object's findChild. The ResultSet constructor
 * builds one from the current row of a JDBC getCrossReference result, where the primary side is
 * the key table and the secondary side the referencing table. The left and right helpers pick a
 * column relative to whichever object a caller starts from. equals compares all four fields, which
 * the soft matching in Database relies on to skip duplicate references.
 */
package com.dornelix.jdbc.core.iapi.meta;

import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Class representing cross reference between two database objects.
 *
 */
public class DatabaseCrossReference {
	DatabaseObject primary;
	DatabaseObject secondary;
	DatabaseColumn primaryColumn;
	DatabaseColumn secondaryColumn;

	/**
	 * Reads only the cursor's current row, so the caller must already have called next; in
	 * getCrossReference results column 4 is the key column name and column 8 the foreign key
	 * column name.
	 */
	DatabaseCrossReference(final DatabaseObject pPrimary, final DatabaseObject pSecondary, final ResultSet pResults) throws SQLException {
        this(pPrimary, pSecondary, pResults.getString(4), pResults.getString(8));
    }

    /*
	 * Creation methods
	 */
	public DatabaseCrossReference(final DatabaseObject pPrimary, final DatabaseObject pSecondary, final String pPrimaryColumn, final String pSecondaryColumn) throws SQLException {
		primary = pPrimary;
		secondary = pSecondary;
		// findChild lower-cases the name and loads the object's columns if needed; a name with no
		// matching column leaves the field null.
		primaryColumn = pPrimary.findChild(pPrimaryColumn);
		secondaryColumn = pSecondary.findChild(pSecondaryColumn);
	}

	/*
	 * Information Access
	 */
	public DatabaseObject getPrimary() {
		return primary;
	}

	public DatabaseColumn getPrimaryColumn() {
		return primaryColumn;
	}

	public DatabaseObject getSecondary() {
		return secondary;
	}

	public DatabaseColumn getSecondaryColumn() {
		return secondaryColumn;
	}

    /**
     * Helper method to find the correct column to use for a specific object.
     */
    public DatabaseColumn getLeftColumn(final DatabaseObject pObject) {
        // Compared by identity, so any object other than the primary, even one not in this
        // reference, gets the secondary column.
        if (pObject == primary) {
            return getPrimaryColumn();
        } else {
            return getSecondaryColumn();
        }
    }

    /**
     * Helper method to find the correct column to use for a specific object.
     */
    public DatabaseColumn getRightColumn(final DatabaseObject pObject) {
        if (pObject == primary) {
            return getSecondaryColumn();
        } else {
            return getPrimaryColumn();
        }
    }

	@Override
    public boolean equals(final Object pOther) {
		if (pOther instanceof DatabaseCrossReference) {
			final DatabaseCrossReference other = (DatabaseCrossReference)pOther;
			return ObjectUtilities.equals(primary, other.primary) && ObjectUtilities.equals(secondary, other.secondary) && ObjectUtilities.equals(primaryColumn, other.primaryColumn) && ObjectUtilities.equals(secondaryColumn, other.secondaryColumn);
		} else {
			return false;
		}
	}

}
