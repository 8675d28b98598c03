/*
 * Base for the grammar class _QueryParser, which supplies the three abstract rules. Each static
 * entry point creates a _QueryParser over the text and calls the matching protected method. That
 * method sets the target query, runs the rule, and then calls validate on every ExpressionColumn
 * in columnExpressions. Afterward the entry point resolves names on the result. Only parseQuery
 * wraps ParseException in ParserException; the expression entry points let it escape.
 */
package com.dornelix.jdbc.core.iapi.query;

import com.dornelix.jdbc.core.iapi.meta.Database;
import com.dornelix.jdbc.core.internal.query.parser.ParseException;
import com.dornelix.jdbc.core.internal.query.parser.TokenMgrError;
import com.dornelix.jdbc.core.internal.query.parser._QueryParser;

import java.io.StringReader;
import java.util.HashSet;
import java.util.Iterator;

public abstract class QueryParser {

  protected Query query;
  /**
   * validate calls validate on each entry once a grammar rule has finished.
   */
  protected HashSet<ExpressionColumn> columnExpressions = new HashSet<ExpressionColumn>();
  
  public static Query parseQuery(Database db, String text) throws ParserException{
    try{
      Query q = new _QueryParser(new StringReader(text)).parseQuery(db);
      // Names are resolved on the whole query only after all tables have been parsed.
      q.resolveNames();
      return q;
    }catch(ParseException pe){
      throw new ParserException(pe);
    }
  }
  
  /**
   * ParseException propagates unwrapped; QueryColumn.setExpression catches any Throwable here.
   */
  public static Expression parseExpression(Query query, String text) throws ParseException{
    Expression e = new _QueryParser(new StringReader(text)).parseExpression(query);
    e.resolveNames();
    return e;
  }
  
  public static Expression parseColumnExpression(Query query, String text) throws ParseException{
    Expression e = new _QueryParser(new StringReader(text)).parseColumnExpression(query);
    e.resolveNames();
    return e;
  }
  
  /**
   * Only this method turns a TokenMgrError into a ParseException. It returns the query created
   * here, not the value from SelectStatement.
   */
  protected Query parseQuery(Database db) throws ParseException{
    query = new Query(db);
    try{
      SelectStatement();
    }catch(TokenMgrError e){
      throw new ParseException(e.getMessage());
    }
    validate();
    return query;
  }
  
  /**
   * Parses against the caller's query but does not add the result to it.
   */
  protected Expression parseExpression(Query query) throws ParseException{
    this.query = query;
    Expression e = Expression(); 
    validate();
    return e;
  }

  protected Expression parseColumnExpression(Query query) throws ParseException{
    this.query = query;
    Expression e = ColumnExpression(); 
    validate();
    return e;
  }

  private void validate(){
    Iterator<ExpressionColumn> iterator = columnExpressions.iterator();
    while(iterator.hasNext()){
      ExpressionColumn ec = iterator.next();
      ec.validate();
    }
  }
  
  protected abstract Query SelectStatement() throws ParseException;
  
  protected abstract Expression Expression() throws ParseException;
  
  protected abstract Expression ColumnExpression() throws ParseException;

  
  
  /**
   * Prints the input and the regenerated SQL. On failure it prints the input prefix up to the
   * current token's end column, then the stack trace. The cast holds because parseQuery wraps only
   * ParseException.
   */
  public static void testQuery(String in){
    System.out.println("IN : \n"+in);
    try{
      Query q = parseQuery(null, in);
      System.out.println("OUT:\n" + q.generate());
    }catch(ParserException pe){
      ParseException real = (ParseException) pe.getCause();
      if(real.currentToken != null){
        System.out.println("OK :"+in.substring(0,real.currentToken.endColumn+1));
      }
      pe.printStackTrace();
    }
    System.out.println();
    System.out.println();
  }
  
  public static void main(String[] args) {
    testQuery(
    "select table.foo1 AS Fred, (table.foo2 + 5) * 2 as bigmouth, month(foo.date), year(foo.date), " +
    "count(*), table2.* " +
    "from table1 inner join table2 on table1.id = table2.id " +
    "where (table.foo = 13 and table.bar = 'foo') or " +
    "table.bas between table.low and 678 and table.low is not null");
  }

}
