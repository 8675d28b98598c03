/*
 * Exposes the result of one SQL query over the cached JDBC connection as two-dimensional data.
 * getData calls getResults, which executes the query once and keeps the ResultSet until setSql,
 * setPrimarykeys, clear or a failure drops it. getData then wraps that cursor by its actual type,
 * reusing the wrapper while the cursor is unchanged. Before it runs, the SQL has its comments and
 * line breaks collapsed by cleanSQL. Unless validation is turned off, validateSQL also checks that
 * it is a single SELECT or WITH statement. readConfiguration and storeConfiguration move url, sql
 * and the validation flag through a map.
 */
package com.dornelix.general.data.core.iapi.jdbc;

import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.data.core.api.Field;
import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.api.jdbc.SQLValidationException;
import com.dornelix.general.data.core.iapi.AbstractTwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.internal.jdbc.CachedResultSetTwoDimensionalData;
import com.dornelix.general.data.core.internal.jdbc.LiveResultSetTwoDimensionalData;
import com.dornelix.general.data.core.internal.jdbc.ResultSetTwoDimensionalData;

import java.io.IOException;
import java.security.AccessController;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JDBC2DDataSource extends AbstractJDBCDataSource implements ITwoDimensionalDataSource, XJDBCDataSource {

  /**
   * Read once at class load from a boolean system property. When true, every query uses a
   * forward-only cursor from the start.
   */
  private static final boolean cForceNonScrollingCursor = AccessController
      .doPrivileged(Priv.getBooleanSystemProperty("com.sytalin.datalink.core.api.source.jdbc.JDBC2DDataSource.ForceNonScrollingCursor"));

  protected AbstractTwoDimensionalDataSourceFactory<? extends XJDBCDataSource> factory;

  protected String sql;
  protected List<String> primaryKeys;
  /**
   * Open cursor of the current query, reused by getResults until clearResults drops it.
   */
  protected ResultSet results;

  public JDBC2DDataSource(AbstractTwoDimensionalDataSourceFactory<? extends XJDBCDataSource> factory) {
    this.factory = factory;
  }

  public Field[] getDescription() {
    return new Field[] { new Field(Messages.getString("JDBC2DDataSource_Field1"), null), //$NON-NLS-1$
        new Field(Messages.getString("JDBC2DDataSource_Field2"), url) //$NON-NLS-1$
    };
  }

  /**
   * True only after a connection has actually been opened and SQL is set; a configured URL alone
   * is not enough.
   */
  public boolean canGetData() {
    if (connex != null && sql != null) {
      return true;
    }
    return false;
  }

  /**
   * Returns the results cursor.
   *
   * @return the results cursor.
   */
  protected ResultSet getResults(IAuthInfoContext context) throws SQLException, TwoDimensionalDataSourceException {
    // The query runs only when no cursor is cached. A null sql is rejected before any connection
    // is opened.
    if (results == null) {
      if (sql == null) {
        throw new TwoDimensionalDataSourceException(Messages.getString("JDBC2DDataSource4")); //$NON-NLS-1$
      }
      Statement statement;
      if (cForceNonScrollingCursor) {
        statement = getConnection(context).createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      } else {
        statement = getConnection(context).createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      }
      // The watchdog covers the whole execution, including a rerun, and the finally block always
      // stops the current one.
      AbstractJDBCDataSource.CancelThread canceler = new CancelThread(ThreadProgressManager.getCurrent(), statement);
      try {
        results = executeQuery(context, statement, sql);
        SQLWarning warnings = results.getStatement().getWarnings();
        // When the driver reports this exact warning after changing the requested cursor type, the
        // first cursor and statement are closed. The query is then rerun on an explicitly
        // forward-only statement, with a fresh watchdog after the old one is stopped.
        if (warnings != null && warnings.getMessage().equals("Result set type has been changed.")) { //$NON-NLS-1$
          results.close();
          results = null;
          statement.close();
          statement = getConnection(context).createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
          canceler.done();
          canceler = new CancelThread(ThreadProgressManager.getCurrent(), statement);
          results = executeQuery(context, statement, sql);
        }
      } catch (SQLException e) {
        // A failed or canceled query closes the cursor and the connection through clear, so the
        // next call reconnects.
        clear();
        throw e;
      } catch (OperationCanceledException e) {
        clear();
        throw e;
      } finally {
        canceler.done();
      }
    }
    return results;
  }

  protected ResultSet executeQuery(IAuthInfoContext context, Statement statement, String sql) throws SQLException {
    // Validation runs on the cleaned text, and that same text is what the driver executes.
    String cleaned = cleanSQL(sql);
    if (validateSQL) {
      validateSQL(cleaned);
    }
    return statement.executeQuery(cleaned);
  }

  /**
   * Whether the SQL is checked before it runs: it must be one statement, a query (SELECT or
   * WITH), so that nothing is changed in the database.
   */
  protected boolean validateSQL = true;

  public boolean shouldValidateSQL() {
    return validateSQL;
  }

  public void setShouldValidateSQL(boolean validate) {
    validateSQL = validate;
  }

  /**
   * Refuses SQL with a statement after a ";" or one that is not a query. Quoted text is not
   * looked into.
   */
  protected void validateSQL(String sql) throws SQLValidationException {
    // Quoted literals and identifiers, including doubled quotes inside them, are first replaced by
    // '' so that semicolons or keywords inside them are ignored. Example: SELECT ';' FROM t
    // becomes SELECT '' FROM t and passes.
    String unquoted = sql.replaceAll("'([^']|'')*'|\"([^\"]|\"\")*\"", "''"); //$NON-NLS-1$ //$NON-NLS-2$
    int semicolon = unquoted.indexOf(';');
    // A semicolon may only be followed by whitespace: SELECT 1; passes, while SELECT 1; DROP TABLE
    // t is rejected.
    if (semicolon >= 0 && unquoted.substring(semicolon + 1).trim().length() > 0) {
      throw new SQLValidationException(Messages.getString("JDBC2DDataSource_SingleStatement")); //$NON-NLS-1$
    }
    // Leading whitespace and opening parentheses are stripped. The first word, up to a space,
    // parenthesis or semicolon, is then upper-cased with the root locale. Example: (select x from
    // t) yields SELECT.
    String first = unquoted.replaceFirst("^[\\s(]+", "").split("[\\s(;]", 2)[0].toUpperCase(Locale.ROOT); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    if (!first.equals("SELECT") && !first.equals("WITH")) { //$NON-NLS-1$ //$NON-NLS-2$
      throw new SQLValidationException(Printf.format(Messages.getString("JDBC2DDataSource_NotAQuery"), first)); //$NON-NLS-1$
    }
  }

  /**
   * The groups are single-quoted text (group 1), a block comment, a line comment started by -- or
   * #, and a bare newline. A line comment only matches when a newline ends it.
   */
  private static Pattern sCleanerPattern = Pattern.compile("('.*')|(/\\*.*\\*/)|(--.*\n)|(#.*\n)|(\n)"); //$NON-NLS-1$

  protected String cleanSQL(String sql) {
    StringBuffer cleaned = new StringBuffer();
    Matcher matcher = sCleanerPattern.matcher(sql);
    while (matcher.find()) {
      String found = matcher.group();
      // Group 1 matches are left alone: skipping appendReplacement keeps them, because the next
      // append copies everything since the last replacement. Every other match becomes one space.
      // Example: SELECT a -- x, a newline, then FROM t gives SELECT a, two spaces, FROM t.
      if (!found.equals(matcher.group(1))) {
        matcher.appendReplacement(cleaned, " "); //$NON-NLS-1$
      }
    }
    matcher.appendTail(cleaned);
    return cleaned.toString().trim();
  }

  /**
   * Wrapper over results. getData rebuilds it when the cursor object changes, and clearResults
   * drops it together with the cursor.
   */
  private ResultSetTwoDimensionalData data;
  /**
   * Keys of the configuration map; of these, url, sql and validate-sql are read and written in
   * this class.
   */
  protected static final String sURLKey = "url";
  protected static final String sUserNameKey = "username";
  protected static final String sPasswordKey = "password";
  protected static final String sSQLKey = "sql";
  protected static final String sValidateSQLKey = "validate-sql";

  public ITwoDimensionalData getData(IAuthInfoContext context) throws TwoDimensionalDataSourceException {
    try {
      ResultSet results = null;
      ThreadProgressManager.getCurrent().update(Messages.getString("JDBC2DDataSource5")); //$NON-NLS-1$
      results = getResults(context);
      // A wrapper is built only when there is none or getResults returned another cursor, as after
      // setSql. The choice follows the cursor's real type, which is forward-only under the system
      // property or after the rerun above.
      if (data == null || data.getResults() != results) {
        if (results.getType() == ResultSet.TYPE_FORWARD_ONLY) {
          data = new CachedResultSetTwoDimensionalData(results, primaryKeys);
        } else {
          data = new LiveResultSetTwoDimensionalData(results, primaryKeys);
        }
      }
      return data;
    } catch (SQLException e) {
      throw new TwoDimensionalDataSourceException(Messages.getString("JDBC2DDataSource6"), e); //$NON-NLS-1$
    }
  }

  protected void clearResults() {
    // Closes the cursor and its statement and forgets both the cursor and the wrapper; the
    // connection stays open. A close failure is rethrown unchecked and leaves the fields set.
    if (results != null) {
      try {
        Statement statement = results.getStatement();
        results.close();
        statement.close();
      } catch (SQLException e) {
        throw new RuntimeException(e);
      }
      results = null;
      data = null;
    }
  }

  /* (non-Javadoc)
   * @see com.dornelix.general.data.core.iapi.jdbc.AbstractJDBCDataSource#clear()
   */
  @Override
  protected void clear() {
    // The cursor and statement are closed before the connection they belong to.
    clearResults();
    super.clear();
  }

  public String getSql() {
    return sql;
  }

  public void setSql(String sql) {
    this.sql = sql;
    // The cursor is closed and dropped, so the next getResults executes the new query.
    clearResults();
  }

  public void readConfiguration(Map<String, Object> configuration, Object inContext) {
    // Sets url and sql directly rather than through setUrl or setSql; the clear at the end closes
    // the cursor and connection instead.
    url = (String) configuration.get(sURLKey);
    sql = (String) configuration.get(sSQLKey);
    Object validate = configuration.get(sValidateSQLKey);
    // A missing entry keeps validation on. Otherwise the value's string form is parsed, so only
    // "true" in any letter case enables it.
    validateSQL = validate == null || Boolean.parseBoolean(validate.toString());
    clear();
  }

  public void storeConfiguration(Map<String, Object> configuration, Object inContext) {
    // A null url or sql is left out of the map, while the validation flag is always written as
    // true or false.
    if (url != null) {
      configuration.put(sURLKey, url);
    }
    if (sql != null) {
      configuration.put(sSQLKey, sql);
    }
    configuration.put(sValidateSQLKey, Boolean.toString(validateSQL));
  }

  public AbstractTwoDimensionalDataSourceFactory<? extends XJDBCDataSource> getFactory() {
    return factory;
  }

  public void shutdown() {
    // Closes the cursor, its statement and the connection.
    clear();
  }

  public boolean isUpdatable() {
    return true;
  }

  public ITwoDimensionalData getPreviewData() throws IOException {
    return null;
  }

  public boolean hasPreviewData() {
    return false;
  }

  public void setPrimarykeys(List<String> primaryKeys) {
    // Dropping the cursor and wrapper makes the next getData build a wrapper with the new keys.
    this.primaryKeys = primaryKeys;
    clearResults();
  }

}
