package com.dornelix.jdbc.core.iapi.meta;

import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.jdbc.core.iapi.SQLUtilities;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Class encapsulating a connection to a database.
 */
@SuppressWarnings({"unchecked"})
public class Database extends AbstractDatabaseParent<Database, DatabaseCatalog> {

	Connection connection;
	DatabaseMetaData meta;
	String quote;
	Set<String> keywords;
    // This sentinel is cached in quote to record that no quote string exists, so the metadata is
    // not asked again. It is compared by reference below.
    private static final String cNullMarker = "_____NULL_MARKER____";
    public static final String cNoCatalog = "No Catalog";
    public static final String cNoSchema = "No Schema";

	public Database(final Connection pConnection) {
		// The connection's toString() serves as the root's name, and the root has no parent.
		super(null, pConnection.toString());
		setConnection(pConnection);
	}

	/**
	 * Answer a SQL keywords for the underlying database.
	 */
	public Set<String> getSQLKeywords() {
		// Built once from the generic SQL keywords plus the driver's comma-separated list. A
		// SQLException from the driver is ignored, leaving only the generic set.
		if (keywords == null) {
			keywords = new HashSet<String>();
			keywords.addAll(SQLUtilities.getSQLKeywords());
			try {
				keywords.addAll(StringUtilities.parse(getMetaData().getSQLKeywords(), ','));
			} catch (final SQLException e) {
			}
		}
		return keywords;
	}

	@Override
    public Database getDatabase() {
		return this;
	}

	/**
	 * Answer a DatabaseMetaData for the connection.
	 */
	public DatabaseMetaData getMetaData() throws SQLException {
		// Fetched once from the connection and then cached.
		if (meta == null) {
			meta = connection.getMetaData();
		}
		return meta;
	}

	/**
	 * Answer the quote string for the database connection.
	 */
	public String getQuoteString() {
		if (quote == null) {
			try {
				quote = getMetaData().getIdentifierQuoteString();
				// JDBC reports a single space when identifier quoting is not supported.
				if (quote == null || quote.equals(" ")) {
					quote = cNullMarker;
				}
			} catch (final SQLException e) {
				quote = cNullMarker;
			}
		}
		// Reference comparison works because quote holds this exact constant only when no quote
		// string is available.
		if (quote == cNullMarker) {
			return null;
		}
		return quote;
	}

	/**
	 * Answer a quoted identifier for the given String.
	 */
	public String getQuotedIdentifier(final String pName) {
		final String quote = getQuoteString();
		if (quote == null || pName == null || pName.length() == 0) {
			return pName;
		}
		final StringBuilder sb = new StringBuilder();
		sb.append(quote);
		// Embedded quote characters are doubled. For example, with quote " the name a"b becomes
		// "a""b".
		sb.append(pName.replaceAll(quote, quote + quote));
		sb.append(quote);
		return sb.toString();
	}

	/**
	 * Answer the connection for this receiver.
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * Set the connection object for the receiver. This will
	 * invalidate any children already remembered.
	 */
	public void setConnection(final Connection pConnection) {
		this.connection = pConnection;
		meta = null;
		quote = null;
		keywords = null;
		// Drops the cached catalogs so the next lookup reloads them.
		invalidate();
	}
	/**
	 * Force the children of the receiver.
	 */
	@Override
    protected void forceChildren() throws SQLException {
		// One scan of all tables builds the catalog, schema and object levels together. force()
		// marks each level as loaded, so those levels do not query again.
		final ResultSet rs = getMetaData().getTables(null, null, null, null);
		try {
			String catalogName = null;
			while (rs.next()) {
				catalogName = rs.getString(1);
				catalogName = cNoCatalog;
				String schemaName = rs.getString(2);
				// A null or empty schema is filed under cNoSchema, which getQueryName() turns back
				// into null for metadata calls.
				if (schemaName == null || schemaName.length() == 0) {
					schemaName = cNoSchema;
				}
				final String objectName = rs.getString(3);
				final String objectType = rs.getString(4);
				// Only tables and views are kept; other types such as SYSTEM TABLE or SYNONYM are
				// skipped. Some drivers name tables BASE TABLE, as the SQL standard does.
				if (!"TABLE".equalsIgnoreCase(objectType) && !"BASE TABLE".equalsIgnoreCase(objectType) && !"VIEW".equalsIgnoreCase(objectType)) {
					continue;
				}
				final String objectComments = rs.getString(5);
				final DatabaseCatalog catalog = force(catalogName);
				final DatabaseSchema schema = catalog.force(schemaName);
				final DatabaseObject object = schema.force(objectName);
				object.setup(objectType, objectComments);
			}

		} finally {
			rs.close();
		}
	}

	/**
	 * Answer the table found in schema pSchema in catalog
	 * pCatalog named pName.
	 */
	public DatabaseObject findTableNamed(final String pCatalog, final String pSchema, final String pName) throws SQLException {
        // Answers null when the catalog or schema is unknown, or when the table is not in the
        // schema.
        final DatabaseSchema schema = findSchemaNamed(pCatalog,pSchema);
        if (schema != null) {
            return schema.findChild(pName);
        }
        return null;
	}

	/**
	 * Answer the DatabaseSchema in catalog pCatalog named pSchema.
	 */
	public DatabaseSchema findSchemaNamed(final String pCatalog, final String pSchema) throws SQLException {
        final DatabaseCatalog catalog = findCatalogNamed(pCatalog);
        if (catalog == null)
            return null;
        DatabaseSchema schema;
        if (pSchema == null) {
            // Use the unnamed schema, else the first schema of the catalog
            schema = catalog.findChild(cNoSchema);
            if (schema == null) {
                // get(0) throws IndexOutOfBoundsException if the catalog has no schemas.
                schema = catalog.getChildren().get(0);
            }
        } else {
            schema = catalog.findChild(pSchema);
        }
        return schema;
	}

	public DatabaseCatalog findCatalogNamed(final String pCatalog) throws SQLException {
        final DatabaseCatalog catalog;
        // A null catalog selects the cNoCatalog entry.
        if (pCatalog == null) {
            catalog = findChild(cNoCatalog);
        } else {
            catalog = findChild(pCatalog);
        }
        return catalog;
    }

	/**
	 * Add any cross references between the objects pA and pB, directly.
	 */
	public void addCrossReferences(final DatabaseObject pA, final DatabaseObject pB, final Collection<DatabaseCrossReference> pOut) throws SQLException {
		final ResultSet set = meta.getCrossReference(pA.getCatalog().getQueryName(), pA.getSchema().getQueryName(), pA.getName(), pB.getCatalog().getQueryName(), pB.getSchema().getQueryName(), pB.getName());
		try {
			while (set.next()) {
				// Columns 3 and 7 are PKTABLE_NAME and FKTABLE_NAME. Rows naming any other tables
				// are dropped.
				if (pA.getName().equals(set.getString(3)) && pB.getName().equals(set.getString(7))) {
                    pOut.add(new DatabaseCrossReference(pA, pB, set));
                }
			}
		} finally {
			set.close();
		}
	}

    @Override
    protected DatabaseCatalog create(final String pName) {
		return new DatabaseCatalog(this, pName);
	}

	/**
	 * Answer all cross references for the given table. If soft is true
	 * then this method will guess the cross referencing columns in
	 * cases where the DatabaseMetaData does not provide this functionality.
	 */
	public List<DatabaseCrossReference> getAllCrossReferences(final DatabaseObject pTable, final boolean pSoft) throws SQLException {
        // The candidates are all objects in the table's own schema, including the table itself.
        return getCrossReferences(pTable, pTable.getParent().getChildren(), pSoft);
	}

	/**
	 * Answer a collection of the cross references between the given table and a subset
	 * of the collection of tables in the same schema.
	 * If soft is true
	 * then this method will guess the cross referencing columns in
	 * cases where the DatabaseMetaData does not provide this functionality.
	 */
	public List<DatabaseCrossReference> getCrossReferences(final DatabaseObject pTable, final List<DatabaseObject> pTables, final boolean pSoft) throws SQLException {
		final List<DatabaseCrossReference> list = new ArrayList<DatabaseCrossReference>();
		// Each pair is queried in both directions, so references are collected whether pTable is
		// the parent or the child. A driver failure in either direction is ignored.
		for (final DatabaseObject table : pTables) {
			try {
				addCrossReferences(table, pTable, list);
			} catch (final SQLException e) {
			}
			try {
				addCrossReferences(pTable, table, list);
			} catch (final SQLException e) {
			}
		}
		// Only a primary key with exactly one column is used for guessing; a composite key leaves
		// primary null.
		if (pSoft) {
            DatabaseColumn primary = null;
            try {
                final List<DatabaseColumn> keys = pTable.getPrimaryKeys();
                if (keys.size() == 1) {
                    primary = keys.get(0);
                }
            } catch (final SQLException e1) {
            }
            for (final DatabaseObject table2 : pTables) {
                if (primary != null) {
                    try {
                        final DatabaseColumn c = table2.findChild(primary.getName());
                        // A match needs the same column name, looked up case-insensitively, and
                        // the same java.sql.Types code.
                        if (c != null && c.getType() == primary.getType()) {
                            final DatabaseCrossReference result = new DatabaseCrossReference(pTable, table2, primary.getName(), c.getName());
                            // contains() relies on DatabaseCrossReference.equals, which compares
                            // both objects and both columns, so each guess is added once.
                            if (!list.contains(result)) {
                                list.add(result);
                            }
                        }
                    } catch (final SQLException e) {
                    }
                }
                DatabaseColumn primary2 = null;
                try {
                    final List<DatabaseColumn> keys2 = table2.getPrimaryKeys();
                    if (keys2.size() == 1) {
                        primary2 = keys2.get(0);
                    }
                } catch (final SQLException e1) {
                }
                if (primary2 != null) {
                    try {
                        final DatabaseColumn c = pTable.findChild(primary2.getName());
                        if (c != null && c.getType() == primary2.getType()) {
                            // pTable stays the primary side here, even though the key belongs to
                            // table2.
                            final DatabaseCrossReference result = new DatabaseCrossReference(pTable, table2, c.getName(), primary2.getName());
                            if (!list.contains(result)) {
                                list.add(result);
                            }
                        }
                    } catch (final SQLException e) {
                    }
                }
                // When neither side has a single-column key, every same-named column of matching
                // type is paired. For example, two tables sharing ID and NAME give two references.
                if (primary2 == null && primary == null) {
				    try {
                        final Collection<DatabaseColumn> children = pTable.getChildren();
                        for (final DatabaseColumn c1 : children) {
                            final DatabaseColumn c2 = table2.findChild(c1.getName());
                            if (c2 != null && c2.getType() == c1.getType()) {
                                final DatabaseCrossReference result = new DatabaseCrossReference(pTable, table2, c1.getName(), c2.getName());
                                if (!list.contains(result)) {
                                    list.add(result);
                                }
                            }
                        }
				    } catch (final SQLException e) {
				    }
                }
			}

		}
		return list;
	}

}
