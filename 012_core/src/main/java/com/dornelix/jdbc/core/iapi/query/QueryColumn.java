/*
 * Holds one SELECT-list entry: an expression and an optional AS name, which append writes into the
 * generated SQL. The setters replace the name or the expression and then notify the owning query.
 * Errors are collected from the expression each time they are requested.
 */
package com.dornelix.jdbc.core.iapi.query;

import com.dornelix.jdbc.core.iapi.meta.DatabaseColumn;
import com.dornelix.jdbc.core.iapi.meta.DatabaseObject;
import com.dornelix.jdbc.core.internal.query.ExpressionTableAll;
import com.dornelix.jdbc.core.internal.query.IdentifierQuoter;
import com.dornelix.jdbc.core.internal.query.InvalidExpression;

import java.util.ArrayList;
import java.util.Collection;

public class QueryColumn extends QuerySection {

  Expression expression;
  String asName;


  /**
   * Selects the whole table dbo through ExpressionTableAll rather than a single column.
   */
  public QueryColumn(Query q, DatabaseObject dbo) {
    query = q;
    expression = new ExpressionTableAll(q, dbo);
  }

  public QueryColumn(Query q, DatabaseColumn col) {
    query = q;
    expression = new ExpressionColumn(q, col);
  }

  public QueryColumn(Query q, Expression expr, String name) {
    query = q;
    expression = expr;
    asName = name;
  }

  /**
   * A null expression writes nothing. The AS clause is skipped when the name is null or empty, and
   * otherwise quoted for the query's database.
   */
  public void append(StringBuffer buf) {
    if (expression != null) {
      expression.append(buf);
    }
    if (asName != null && asName.length() > 0) {
      buf.append(" AS ");
      buf.append(IdentifierQuoter.quote(query.getDatabase(), asName));
    }
  }

  public Expression getExpression() {
    return expression;
  }

  public String getAsName() {
    return asName;
  }

  public void setAsName(String as) {
    asName = as;
    query.notifyChanged();
  }

  /**
   * Any Throwable from parsing, errors included, is caught. The column then holds an
   * InvalidExpression with the raw text, so the user's input is kept instead of lost.
   */
  public void setExpression(String str) {
    try {
      expression = QueryParser.parseColumnExpression(query, str);
    } catch (Throwable t) {
      expression = new InvalidExpression(str);
    }
    query.notifyChanged();
  }

  /**
   * Returns "" when there is no expression, so callers never get null.
   */
  public Object getExpressionString() {
    if (expression != null) {
      return expression.toString();
    } else {
      return "";
    }
  }
  
  /**
   * A missing expression is itself reported as an error.
   */
  public void gatherErrors(Collection<String> c){
    if(expression==null){
      c.add(Messages.getString("QueryColumn0")); //$NON-NLS-1$
    } else {
      expression.gatherErrors(c);
    }
  }

  /**
   * Builds the full error list only to test whether it is empty.
   */
  public boolean hasError(){
    if(getErrors().size()>0){
      return true;
    }
    return false;
  }
  
  public Collection<String>getErrors(){
    Collection<String> c = new ArrayList<String>();
    gatherErrors(c);
    return c;
  }
  
  public void resolveNames() {
    if (expression != null) {
      expression.resolveNames();
    }
  }

}
