/*
 * Holds one FROM entry: its schema and table names, alias, join type, the left and right
 * expressions of its ON condition, and the metadata object when one was found. append writes the
 * first table bare and each later table as a join with an ON condition, so output depends on the
 * table's position in the owning query's list. Error checks, join column options and name
 * resolution read this same state, and the setters notify the query.
 */
package com.dornelix.jdbc.core.iapi.query;

import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.jdbc.core.iapi.meta.DatabaseColumn;
import com.dornelix.jdbc.core.iapi.meta.DatabaseObject;
import com.dornelix.jdbc.core.internal.query.IdentifierQuoter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class QueryTable extends QuerySection {

  /**
   * A join kind: description for display and toString, sql for output. The private constructor
   * limits instances to the constants below.
   */
  public static class Type {
    protected String description;
    protected String sql;
    
    private Type(String description, String sql) {
      this.description = description;
      this.sql = sql;
    }

    /**
     * @return Returns the description.
     */
    public String getDescription() {
      return description;
    }
    
    public String toString() {
      return description;
    }
  }
  
  public static final Type sInnerJoin = new Type("Required", "INNER JOIN");
  public static final Type sOuterJoin = new Type("Optional", "LEFT OUTER JOIN");

  /**
   * Fixed-size list built by Arrays.asList.
   */
  public static final List<Type> sAllTypes = Arrays.asList(new Type[] { sInnerJoin, sOuterJoin });

  /**
   * New tables start as inner joins.
   */
  public static final Type sInitial = sInnerJoin;
  
  protected Type type;
  protected String schemaName;
  protected String tableName;
  protected String alias;
  protected Expression leftColumnExpression;
  protected Expression rightColumnExpression;
  /**
   * Null when there is no database, the lookup fails or no table matches; then getName and
   * getSchemaName fall back to the stored strings.
   */
  protected DatabaseObject table;

  public QueryTable(Query q, String schemaName, String tableName) {
    this(q, schemaName, tableName, null);
  }

  /**
   * Without a given alias, the table name is used unless it is null, contains a dot, or is already
   * a name or alias in the query; then nextAlias supplies one. This check runs before the table is
   * in the list, so adding ORDERS twice gives ORDERS, then t1 if t1 is free.
   */
  public QueryTable(Query q, String schemaName, String tableName, String alias) {
    query = q;
    this.schemaName = schemaName;
    this.tableName = tableName;
    if (alias == null) {
      if (tableName == null || tableName.indexOf('.') >= 0 || query.findQueryTable(tableName) != null) {
        alias = query.nextAlias();
      } else {
        alias = tableName;
      }
    }
    this.alias = alias;
    type = sInitial;
    if (query.getDatabase() != null) {
      try {
        // The first argument is passed as null; an SQLException leaves table null, which
        // gatherErrors reports as an unknown table.
        table = query.getDatabase().findTableNamed(null, schemaName, tableName);
      } catch (SQLException se) {
        table = null;
      }
    }
  }

  /**
   * Sets no names and no alias, so getQuotedReference falls back to the qualified table name.
   */
  public QueryTable(Query q, DatabaseObject dbo) {
    query = q;
    table = dbo;
    type = sInitial;
  }

  public void setJoin(Type type, Expression left, Expression right) {
    this.type = type;
    leftColumnExpression = left;
    rightColumnExpression = right;
    query.notifyChanged();
  }

  /**
   * For a table after the first, this writes the join keyword, the qualified name, the quoted
   * alias, then " ON", the left expression, " =" and the right expression. A missing expression
   * leaves its side empty.
   */
  public void append(StringBuffer buf) {
    buf.append(' ');
    if (isFirstTable() == false) {
      buf.append(type.sql);
      buf.append(' ');
    }
    buf.append(getQuotedQualifiedTableName());
    if (alias != null && alias.length() > 0) {
      buf.append(' ');
      buf.append(IdentifierQuoter.quote(query.getDatabase(), alias));
    }
    if (isFirstTable() == false) {
      buf.append(" ON");
      if (leftColumnExpression != null) {
        leftColumnExpression.append(buf);
      }
      buf.append(" =");
      if (rightColumnExpression != null) {
        rightColumnExpression.append(buf);
      }
    }
  }

  public String getAlias() {
    return alias;
  }

  /**
   * Prefers the metadata object's names over the names given at construction.
   */
  public String getQuotedQualifiedTableName() {
    if (table != null) {
      return IdentifierQuoter.getQuotedTableReference(query.getDatabase(), table.getSchema().getName(), table.getName());
    } else {
      return IdentifierQuoter.getQuotedTableReference(query.getDatabase(), schemaName, tableName);
    }
  }
  
  /**
   * Uses the alias whenever it is non-null, even if empty, and otherwise the qualified table name.
   */
  public String getQuotedReference(){
    if(alias != null){
      return IdentifierQuoter.quote(query.getDatabase(), alias);
    } else {
      return getQuotedQualifiedTableName();
    }
  }
  
  public DatabaseObject getDatabaseObject() {
    return table;
  }

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
    query.notifyChanged();
  }

  public Query getQuery() {
    return query;
  }

  public DatabaseObject getTable() {
    return table;
  }

  public void setAlias(String alias) {
    this.alias = alias;
    query.notifyChanged();
  }

  public String getLeftExpression() {
    if (leftColumnExpression == null) {
      return "";
    } else {
      return leftColumnExpression.toString();
    }
  }

  public String getRightExpression() {
    if (rightColumnExpression == null) {
      return "";
    } else {
      return rightColumnExpression.toString();
    }
  }

  public String getName() {
    if (table == null) {
      return tableName;
    } else {
      return table.getName();
    }
  }

  public String getSchemaName() {
    if (table == null) {
      return schemaName;
    } else {
      return table.getSchema().getName();
    }
  }

  /**
   * Position decides this, so removing the first table makes the next one first, and its join
   * clause and ON checks are dropped.
   */
  public boolean isFirstTable() {
    int index = query.getTables().indexOf(this);
    if (index == 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * An unknown table is reported only when the query has a database. A missing ON side is an error
   * only for a table after the first.
   */
  public void gatherErrors(Collection<String> c) {
    // unknown table
    if (query.getDatabase() != null) {
      if (table == null) {
        c.add(Printf.format(Messages.getString("QueryTable8"), new Object[] { tableName })); //$NON-NLS-1$
      }
    }
    // column expressions
    if (leftColumnExpression == null) {
      if (isFirstTable() == false) {
        c.add(Messages.getString("QueryTable10")); //$NON-NLS-1$
      }
    } else {
      leftColumnExpression.gatherErrors(c);
    }
    if (rightColumnExpression == null) {
      if (isFirstTable() == false) {
        c.add(Messages.getString("QueryTable11")); //$NON-NLS-1$
      }
    } else {
      rightColumnExpression.gatherErrors(c);
    }
  }

  public boolean hasError() {
    if (getErrors().size() > 0) {
      return true;
    }
    return false;
  }

  public Collection<String> getErrors() {
    Collection<String> c = new ArrayList<String>();
    gatherErrors(c);
    return c;
  }

  public void setLeftExpression(Expression expression) {
    leftColumnExpression = expression;
    query.notifyChanged();
  }

  public void setLeftExpression(String string) {
    setLeftExpression(Expression.parse(query, string));
  }

  public void setRightExpression(Expression expression) {
    rightColumnExpression = expression;
    query.notifyChanged();
  }

  public void setRightExpression(String string) {
    setRightExpression(Expression.parse(query, string));
  }

  /**
   * Offers every column of each other table as a quoted reference.column string, as candidates for
   * this table's join expressions.
   */
  public List<String> getToDefaultOptions() { // others to this
    ArrayList<String> list = new ArrayList<String>();
    Iterator<QueryTable> it = query.getTables().iterator();
    while (it.hasNext()) {
      QueryTable qt = it.next();
      if (qt != this) {
        qt.addAllColumns(list);
      }
    }
    return list;
  }

  public List<String> getFromDefaultOptions() { // this to others
    ArrayList<String> list = new ArrayList<String>();
    addAllColumns(list);
    return list;
  }

  /**
   * Each column is qualified by this table's getQuotedReference. The buffer is reset and reused
   * for each column. An SQLException is passed to SoftException.raise, and columns already added
   * stay in the list.
   */
  private void addAllColumns(ArrayList<String> list) {
    if (table != null) {
      StringBuffer buf = new StringBuffer();
      try {
        Iterator<DatabaseColumn> it = table.getChildren().iterator();
        while (it.hasNext()) {
          DatabaseColumn col = it.next();
          buf.setLength(0);
          buf.append(getQuotedReference());
          buf.append('.');
          buf.append(IdentifierQuoter.quote(query.getDatabase(), col.getName()));
          list.add(buf.toString());
        }
      } catch (SQLException se) {
        SoftException.raise("com.dornelix.jdbc.core.iapi.query.QueryTable", "Exception Fetching Table Children",se);
      }
    }
  }

  /**
   * Only the ON expressions are resolved; the stored names and the alias are left as they are.
   */
  public void resolveNames() {
    if (leftColumnExpression != null) {
      leftColumnExpression.resolveNames();
    }
    if (rightColumnExpression != null) {
      rightColumnExpression.resolveNames();
    }
  }

}
