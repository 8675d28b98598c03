/*
 * Models an editable SELECT statement as a list of output columns, a list of joined tables and a
 * WHERE qualifier, with an optional Database for metadata. Every mutator changes that state and
 * then fires queryChanged to the registered listeners. Changing the table list first re-resolves
 * names in all tables, columns and the qualifier, because references may now bind to different
 * tables. generate walks the columns, then the tables, then the qualifier, and each part appends
 * its own SQL to one shared buffer. getCrossReferencesFor suggests join conditions for a new table
 * against the tables already present.
 */
package com.dornelix.jdbc.core.iapi.query;

import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.jdbc.core.iapi.meta.Database;
import com.dornelix.jdbc.core.iapi.meta.DatabaseColumn;
import com.dornelix.jdbc.core.iapi.meta.DatabaseCrossReference;
import com.dornelix.jdbc.core.iapi.meta.DatabaseObject;
import com.dornelix.jdbc.core.internal.query.IdentifierQuoter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Query extends AbstractNotifier {

  /**
   * Called by notifyChanged after each change made through this class or its sections' setters,
   * with the changed query.
   */
  public interface Listener extends IListener {
    public void queryChanged(Query q);
  }

  /**
   * Empty Listener implementation to extend when only some reactions are wanted.
   */
  public static class ListenerAdapter implements Listener {
    public void queryChanged(Query q) {
    }
  }

  /**
   * May be null; then getCrossReferencesFor returns nothing and QueryTable skips its metadata
   * lookup and its unknown-table error.
   */
  protected Database database;

  protected ArrayList<QueryColumn> columns = new ArrayList<QueryColumn>();
  protected ArrayList<QueryTable> tables = new ArrayList<QueryTable>();
  /**
   * The constructor creates an empty qualifier, and setQualifier can replace it; both give it a
   * back-reference to this query.
   */
  protected QualifierClauseList qualifier;

  public Query(Database d) {
    database = d;
    qualifier = new QualifierClauseList();
    qualifier.setQuery(this);
  }

  /**
   * Read-only view, so all changes go through addColumn and removeColumn, which notify listeners.
   */
  public List<QueryColumn> getColumns() {
    return Collections.unmodifiableList(columns);
  }

  public void addColumn(QueryColumn col) {
    columns.add(col);
    // The expression's insureJoins runs only after the column is already in the list, and before
    // the listeners hear of the change.
    col.getExpression().insureJoins();
    notifyChanged();
  }

  /**
   * Unlike removeTable, this does not re-resolve names; a column that is not in the list still
   * triggers a notification.
   */
  public void removeColumn(QueryColumn col) {
    columns.remove(col);
    notifyChanged();
  }

  public List<QueryTable> getTables() {
    return Collections.unmodifiableList(tables);
  }

  /**
   * Uses only the first suggested reference as the join condition; with no suggestion the table is
   * added without ON expressions.
   */
  public void addTable(DatabaseObject dbo) {
    List<DatabaseCrossReference> refs = getCrossReferencesFor(dbo);
    if (refs.size() > 0) {
      DatabaseCrossReference ref = refs.get(0);
      addTable(dbo, ref);
    } else {
      addTable(dbo, null);
    }
  }

  /**
   * Listeners are notified up to three times for one call: once by addTable(qt), then once by each
   * expression setter when a reference is given. If dbo is the reference's primary side, the
   * primary column goes on the left; otherwise the secondary column goes on the left.
   */
  public QueryTable addTable(DatabaseObject dbo, DatabaseCrossReference ref) {
    QueryTable qt = new QueryTable(this, dbo.getSchema().getName(), dbo.getName());
    addTable(qt);
    if (ref != null) {
      if (dbo == ref.getPrimary()) {
        qt.setLeftExpression(new ExpressionColumn(this, ref.getPrimaryColumn()));
        qt.setRightExpression(new ExpressionColumn(this, ref.getSecondaryColumn()));
      } else {
        qt.setRightExpression(new ExpressionColumn(this, ref.getPrimaryColumn()));
        qt.setLeftExpression(new ExpressionColumn(this, ref.getSecondaryColumn()));
      }
    }
    return qt;
  }

  /**
   * Names are resolved before listeners run, so they see references already bound to the new table
   * list.
   */
  public void addTable(QueryTable tab) {
    tables.add(tab);
    resolveNames();
    notifyChanged();
  }

  public void removeTable(QueryTable tab) {
    tables.remove(tab);
    resolveNames();
    notifyChanged();
  }

  /**
   * Candidates come from two passes over the listed tables. The first asks the database for
   * declared references in both directions. The second guesses from key columns and matching
   * column names. An SQLException in any lookup is ignored, so a failure only means fewer
   * candidates.
   */
  public List<DatabaseCrossReference> getCrossReferencesFor(DatabaseObject dbo) {
    List<DatabaseCrossReference> list = new ArrayList<DatabaseCrossReference>();
    // Without a database even the name-based guesses are skipped, and the list is empty.
    if (database == null) return list;
    {
      Iterator<QueryTable> it = tables.iterator();
      while (it.hasNext()) {
        QueryTable qt = it.next();
        if (qt.getDatabaseObject() != null) {
          try {
            database.addCrossReferences(qt.getDatabaseObject(), dbo, list);
          } catch (SQLException se) {
          }
          try {
            database.addCrossReferences(dbo, qt.getDatabaseObject(), list);
          } catch (SQLException se) {
          }
        }
      }
    }
    // Only a single-column primary key is used; a composite key or no key leaves this null.
    DatabaseColumn thisPrimary = null;
    try {
      List<DatabaseColumn> primaries = dbo.getPrimaryKeys();
      if (primaries.size() == 1) {
        thisPrimary = primaries.get(0);
      }
    } catch (SQLException se) {
    }
    {
      Iterator<QueryTable> it = tables.iterator();
      while (it.hasNext()) {
        QueryTable qt = it.next();
        if (qt.getDatabaseObject() != null) {
          DatabaseColumn otherPrimary = null;
          // see if this primary exists in the other table
          if (thisPrimary != null) {
            try {
              DatabaseColumn col = qt.getDatabaseObject().findChild(thisPrimary.getName());
              // A match needs both the same column name and the same type as the key column.
              if (col != null && col.getType() == thisPrimary.getType()) {
                // Example: if dbo has the single key ID and a listed table also has an ID column
                // of the same type, this gives a reference from dbo to that table on ID and ID.
                DatabaseCrossReference ref = new DatabaseCrossReference(dbo, qt.getDatabaseObject(), thisPrimary.getName(), col.getName());
                // Relies on DatabaseCrossReference equality to skip duplicates, including ones
                // already declared by the database.
                if (!list.contains(ref)) list.add(ref);
              }
            } catch (SQLException se) {
            }
          }
          // get the other primary key
          try {
            List<DatabaseColumn> primaries = qt.getDatabaseObject().getPrimaryKeys();
            if (primaries.size() == 1) {
              otherPrimary = primaries.get(0);
            }
          } catch (SQLException se) {
          }
          // see if the other primary exists in this table
          if (otherPrimary != null) {
            try {
              DatabaseColumn col = dbo.findChild(otherPrimary.getName());
              if (col != null && col.getType() == otherPrimary.getType()) {
                // dbo stays the first argument here too, so in every guessed reference dbo is on
                // the first side and the listed table on the second.
                DatabaseCrossReference ref = new DatabaseCrossReference(dbo, qt.getDatabaseObject(), col.getName(), otherPrimary.getName());
                if (!list.contains(ref)) list.add(ref);
              }
            } catch (SQLException se) {
            }
          }
          // Only when neither table has a single-column key. Then every column name shared with
          // the same type becomes a candidate, so two keyless tables that share NAME and CODE
          // yield two references.
          if (otherPrimary == null && thisPrimary == null) {
            // look for intersections
            try {
              Iterator<DatabaseColumn> cit = dbo.getChildren().iterator();
              while (cit.hasNext()) {
                DatabaseColumn col = cit.next();
                DatabaseColumn col2 = qt.getDatabaseObject().findChild(col.getName());
                if (col2 != null && col2.getType() == col.getType()) {
                  DatabaseCrossReference ref = new DatabaseCrossReference(dbo, qt.getDatabaseObject(), col.getName(), col2.getName());
                  if (!list.contains(ref)) list.add(ref);
                }
              }
            } catch (SQLException se) {
            }
          }
        }
      }
    }
    return list;
  }

  /**
   * qcl must not be null, since setQuery is called on it at once.
   */
  public void setQualifier(QualifierClauseList qcl) {
    qualifier = qcl;
    qualifier.setQuery(this);
    notifyChanged();
  }

  public QualifierClauseList getQualifier() {
    return qualifier;
  }

  /**
   * Each Listener registered with the AbstractNotifier base receives the call.
   */
  public void notifyChanged() {
    Listener[] listeners = getListenerArray(Listener.class);
    for (Listener listener : listeners) {
      listener.queryChanged(this);
    }
  }

  public String generate() {
    return generate(false);
  }

  /**
   * Returns an empty string when there are no columns, even if tables exist. outerJoin wraps the
   * FROM list in the JDBC {oj ...} escape. Joins are nested by writing tables-1 opening
   * parentheses up front and closing one after each table after the first. Three tables give "((A,
   * B), C" as "((A B) C)".
   */
  public String generate(boolean outerJoin) {
    StringBuffer buf = new StringBuffer();
    if (columns.size() > 0) {
      buf.append("SELECT\n");
      boolean hasPrevious = false;
      {
        Iterator<QueryColumn> it = columns.iterator();
        while (it.hasNext()) {
          // Puts the separator before every column except the first.
          if (hasPrevious) buf.append(",\n");
          buf.append("   ");
          QueryColumn col = it.next();
          col.append(buf);
          hasPrevious = true;
        }
      }
      buf.append("\nFROM\n");
      if (outerJoin) {
        buf.append("  {oj\n");
      }
      buf.append("    ");
      int end = tables.size();
      // With zero or one table the loop does nothing, so no parentheses appear.
      for (int ct = 0; ct < end - 1; ct++) {
        buf.append("(");
      }
      hasPrevious = false;
      {
        Iterator<QueryTable> it = tables.iterator();
        while (it.hasNext()) {
          QueryTable qt = it.next();
          qt.append(buf);
          if (hasPrevious) {
            buf.append(")");
          }
          hasPrevious = true;
          buf.append("\n    ");
        }
      }
      if (outerJoin) {
        buf.append("\n  }");
      }
      // The WHERE keyword is written only when the qualifier has at least one clause.
      if (qualifier != null && qualifier.size() > 0) {
        buf.append("\nWHERE");
        qualifier.append(buf, 1);
      }
    }
    return buf.toString();
  }

  /**
   * Returns the first table whose metadata object equals dbo; tables without metadata never match.
   */
  public QueryTable findQueryTable(DatabaseObject dbo) {
    Iterator<QueryTable> it = tables.iterator();
    while (it.hasNext()) {
      QueryTable test = it.next();
      if (test.getDatabaseObject() != null && test.getDatabaseObject().equals(dbo)) return test;
    }
    return null;
  }

  /**
   * Matches on either the table name or the alias, and the first match in list order wins.
   */
  public QueryTable findQueryTable(String name) {
    Iterator<QueryTable> it = tables.iterator();
    while (it.hasNext()) {
      QueryTable test = it.next();
      if (test.getName().equals(name) || test.getAlias().equals(name)) return test;
    }
    return null;
  }

  /**
   * The column is qualified by its table's reference (the alias, or the quoted table name when
   * there is no alias). If its table is not in the query, only the quoted column name is returned.
   */
  public String getFullName(DatabaseColumn col) {
    QueryTable qt = findQueryTable(col.getObject());
    if (qt != null) {
      return qt.getQuotedReference() + "." + IdentifierQuoter.quote(getDatabase(), col.getName());
    } else {
      return IdentifierQuoter.quote(getDatabase(), col.getName());
    }
  }

  /**
   * Checks the columns, then the tables, then the qualifier, and stops at the first error found.
   */
  public boolean hasError() {
    Iterator<QueryColumn> it = columns.iterator();
    while (it.hasNext()) {
      QueryColumn col = it.next();
      if (col.hasError()) return true;
    }
    {
      Iterator<QueryTable> iterator = tables.iterator();
      while (iterator.hasNext()) {
        QueryTable table = iterator.next();
        if (table.hasError()) return true;
      }
    }
    if (qualifier != null) {
      if (qualifier.hasError()) return true;
    }
    return false;
  }

  public Database getDatabase() {
    return database;
  }
  
  /**
   * Re-binds every section after the table list changes: tables first, then columns, then the
   * qualifier.
   */
  protected void resolveNames() {
    Iterator<QueryTable> it = tables.iterator();
    while (it.hasNext()) {
      QueryTable qt = it.next();
      qt.resolveNames();
    }
    {
      Iterator<QueryColumn> it2 = columns.iterator();
      while (it2.hasNext()) {
        QueryColumn col = it2.next();
        col.resolveNames();
      }
    }
    if (qualifier != null) {
      qualifier.resolveNames();
    }
  }

  /**
   * Returns the smallest unused name of the form tN, starting at t1. findQueryTable checks both
   * names and aliases, so if tables use aliases t1 and t2, or a table is named t2, the result is
   * t3.
   */
  public String nextAlias() {
    String base = "t";
    int suffix = 1;
    String test = base + String.valueOf(suffix);
    while (findQueryTable(test) != null) {
      suffix++;
      test = base + String.valueOf(suffix);
    }
    return test;
  }

}
