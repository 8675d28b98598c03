/*
 * Static JDBC helpers that map JDBC type codes to the application's data types, open connections
 * with saved or prompted credentials, and copy a table's rows and indexes between two connections.
 * The connection path looks up saved auth info for the URL. It asks the auth context when there is
 * none or a connect failed, and retries a failed connect while the context agrees. A successful
 * login is saved back only when the auth info asks for it. copyTable creates the target table from
 * supported column types, streams rows through a prepared insert, then recreates the indexes.
 */
package com.dornelix.general.data.core.iapi.jdbc;

import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.context.XThreadContext;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.internal.AuthInfoManager;
import com.dornelix.jdbc.core.api.ConnectionInfo;
import com.dornelix.jdbc.core.api.XDriverInfo;
import com.dornelix.jdbc.core.iapi.meta.Database;
import com.dornelix.jdbc.core.iapi.meta.DatabaseColumn;
import com.dornelix.jdbc.core.iapi.meta.DatabaseIndex;
import com.dornelix.jdbc.core.iapi.meta.DatabaseObject;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

public class JDBCUtilities {
  public static DataType getDataType(int jdbcType) {
    // Without size and scale, NUMERIC and DECIMAL always map to Double.
    return getDataType(jdbcType, -1, -1);
  }

  public static DataType getDataType(int jdbcType, int size, int scale) {
    switch (jdbcType) {
    case Types.ROWID:
    case Types.BIT:
    case Types.TINYINT:
    case Types.BIGINT:
    case Types.INTEGER:
    case Types.SMALLINT:
    case Types.BOOLEAN:
      return DataType.Integer;
    case Types.NUMERIC:
    case Types.DECIMAL:
      // Exact numerics with precision 1 to 11 and scale 0 map to Integer. NUMERIC(10,0) gives
      // Integer; NUMERIC(12,0) and NUMERIC(10,2) give Double.
      if (size > 0 && size < 12 && scale == 0) {
        return DataType.Integer;
      }
      return DataType.Double;
    case Types.FLOAT:
    case Types.REAL:
    case Types.DOUBLE:
      return DataType.Double;
    case Types.LONGNVARCHAR:
    case Types.NCHAR:
    case Types.NVARCHAR:
    case Types.LONGVARCHAR:
    case Types.CHAR:
    case Types.VARCHAR:
      return DataType.String;
    case Types.DATE:
      return DataType.Date;
    case Types.TIME:
    case Types.TIMESTAMP:
      return DataType.DateTime;
    default:
      // Any other code, for example BLOB or ARRAY, is rejected with IllegalArgumentException.
      throw new IllegalArgumentException("Unsupported JDBC Type: " + jdbcType);
    }
  }

  /**
   * Gets a database connection for the given URL, using username and password based on
   * the user's preferences.
   *
   * @param url Database URL
   * @return Database connection
   */
  public static Connection getConnection(String url) throws JDBCConnectionException {
    return getConnection(url, null);
  }

  /**
   * Gets a database connection for the given URL, using username and password based on
   * the user's preferences.
   *
   * @param url     Database URL
   * @param context authentication context, or <code>null</code> to use the thread's context
   * @return Database connection
   */
  public static Connection getConnection(String url, IAuthInfoContext context) throws JDBCConnectionException {
    return getConnection(new ConnectionInfo(url), context);
  }

  /**
   * As getConnection(String, IAuthInfoContext), through the driver the connection information
   * names: the registered driver of its version when there is one.
   */
  public static Connection getConnection(ConnectionInfo connectInfo, IAuthInfoContext context) throws JDBCConnectionException {
    String url = connectInfo.getUrl();
    Connection connex = null;
    Properties properties = new Properties();

    AuthInfo info = null;
    // A null context falls back to the thread's context, which may itself be null; then no
    // prompting or retry is possible.
    if (context == null) {
      // support implicit context passing
      context = XThreadContext.cInstance.getContextObject(IAuthInfoContext.class);
    }

    // This sets the login timeout on DriverManager, which is a JVM-wide setting.
    DriverManager.setLoginTimeout(30);

    XDriverInfo driverInfo = connectInfo.getDriver();
    // Without a driver for the URL, the call fails before any credentials are looked up.
    if (driverInfo == null) {
      throw new JDBCConnectionException(Printf.format(Messages.getString("JDBC2DDataSource0"), new Object[] { url })); //$NON-NLS-1$
    }
    Driver driver = driverInfo.getDriver();

    // get previous auth info
    info = AuthInfoManager.instance().getAuthInfo(url);
    // connex being set means success, and retry counts failed connects. Each pass either returns,
    // breaks out to the error below, or makes one connect attempt.
    for (int retry = 0;;) {
      if (connex != null) {
        // Credentials are stored back only after a successful connect, and only when the info's
        // save flag is set.
        if ((info != null) && info.getSave()) {
          AuthInfoManager.instance().setAuthInfo(url, info);
        }
        return connex;
      }
      // The context is asked on the first pass only when nothing was saved, and on every pass
      // after a failure. Each time it receives the previous info.
      if ((info == null) || (retry > 0)) {
        // no information exists for this database, or the information failed
        if (context != null) {
          info = context.getAuthenticationInfo(url, info);
        } else {
          break;
        }
      }

      // A null answer from the context ends the loop and is handled below.
      if (info == null) {
        break;
      } else {
        String username = info.getUsername();
        // An empty username or password is not put into the properties.
        if ((username != null) && (username.length() > 0)) {
          properties.put("user", username); //$NON-NLS-1$
        }
        String password = info.getPassword();
        if ((password != null) && (password.length() > 0)) {
          properties.put("password", password); //$NON-NLS-1$
        }
        try {
          connex = driver.connect(url, properties);
        } catch (SQLException e) {
          retry++;
          // Retries need a context and its consent, after failures 1 to 3. The fourth failure, or
          // a refusal, throws with the driver's error wrapped, so there are at most four attempts.
          if (context != null && retry <= 3) {
            // handle exceptions by retrying the connection
            if (context.shouldRetry(url, e.getMessage())) {
              continue;
            }
          }
          throw new JDBCConnectionException(e);
        }
      }
    }

    // WARN: user canceled this operation
    if (context == null) {
      // Reached only through a break. With no context at all, the failure is reported as missing
      // authentication.
      throw new JDBCConnectionException(Messages.getString("JDBCUtilities_NoAuthMessage")); //$NON-NLS-1$
    } else {
      // With a context, a null answer from it is reported as a cancellation.
      throw new OperationCanceledException(Messages.getString("JDBC2DDataSource3")); //$NON-NLS-1$
    }
  }

  public static void copyTable(Connection fromCnnx, Connection toCnnx, DatabaseObject table) throws SQLException {
    Database todb = new Database(toCnnx);
    String source;
    // The source is qualified with the schema's query name when there is one. The target table is
    // created unqualified.
    if (table.getSchema().getQueryName() != null) {
      source = table.getSchema().getQueryName() + "." + table.getQuotedName();
    } else {
      source = table.getQuotedName();
    }

    StringBuilder columnDefs = new StringBuilder();
    StringBuilder bindVars = new StringBuilder();
    StringBuilder sourceCols = new StringBuilder();

    int colCt = 0;
    for (DatabaseColumn column : table.getChildren()) {
      String type;
      // Types are widened to a few generic target types. Every integer type becomes int, every
      // exact or approximate numeric becomes double, and CHAR and VARCHAR become varchar(2048).
      // Other types, including NCHAR, LONGVARCHAR and ROWID, are skipped.
      switch (column.getType()) {
      case Types.BIT:
      case Types.TINYINT:
      case Types.BIGINT:
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.BOOLEAN:
        type = "int";
        break;
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
        type = "double";
        break;
      case Types.CHAR:
      case Types.VARCHAR:
        type = "varchar(2048)";
        break;
      case Types.DATE:
        type = "date";
        break;
      case Types.TIME:
        type = "time";
        break;
      case Types.TIMESTAMP:
        type = "timestamp";
        break;
      default:
        type = null;
        break;
      }
      // The three lists grow in step, so the select's column order matches the insert's bind order
      // and colCt counts both. Example: id INTEGER, b BLOB, name VARCHAR give SELECT id, name,
      // VALUES (?, ?) and colCt 2.
      if (type != null) {
        if (columnDefs.length() > 0) {
          columnDefs.append(", ");
          bindVars.append(", ");
          sourceCols.append(", ");
        }
        bindVars.append("?");
        columnDefs.append(todb.getQuotedIdentifier(column.getName()));
        columnDefs.append(" ");
        columnDefs.append(type);
        sourceCols.append(column.getQuotedName());
        colCt++;
      } else {
        System.out.println("Skipping: " + column.getFullName());
      }
    }
    // create target table
    Statement statement = toCnnx.createStatement();
    statement.execute("CREATE TABLE " + todb.getQuotedIdentifier(table.getName()) + "(" + columnDefs + ")");
    statement.close();

    // read/write table
    Statement selectSt = fromCnnx.createStatement();
    ResultSet results = selectSt.executeQuery("SELECT " + sourceCols + " FROM " + source);
    PreparedStatement insertSt = toCnnx.prepareStatement("INSERT INTO " + todb.getQuotedIdentifier(table.getName()) + " VALUES " + "(" + bindVars + ")");
    // Rows are copied one at a time; setObject hands each source value to the target driver as it
    // was read.
    while (results.next()) {
      for (int i = 0; i < colCt; i++) {
        insertSt.setObject(i + 1, results.getObject(i + 1));
      }
      insertSt.execute();
    }
    insertSt.close();
    results.close();
    selectSt.close();

    // indices
    for (DatabaseIndex index : table.getIndices()) {
      StringBuilder indexDef = new StringBuilder();
      indexDef.append("CREATE");
      // Unique indexes are created as UNIQUE HASH; non-unique ones get a plain CREATE INDEX.
      if (index.isUnique()) {
        indexDef.append(" UNIQUE HASH");
      }
      indexDef.append(" INDEX ");
      indexDef.append(todb.getQuotedIdentifier(index.getName()));
      indexDef.append(" ON ");
      indexDef.append(todb.getQuotedIdentifier(table.getName()));
      indexDef.append(" (");
      boolean isFirst = true;
      for (DatabaseColumn column : index.getColumns()) {
        if (!isFirst) {
          indexDef.append(", ");
        }
        indexDef.append(todb.getQuotedIdentifier(column.getName()));
        isFirst = false;
      }
      indexDef.append(")");
      System.out.println(indexDef);
      statement = toCnnx.createStatement();
      // Each index statement is closed even when creation fails, but that failure propagates and
      // the remaining indexes are not created.
      try {
        statement.execute(indexDef.toString());
      } finally {
        statement.close();
      }
    }
  }

}
