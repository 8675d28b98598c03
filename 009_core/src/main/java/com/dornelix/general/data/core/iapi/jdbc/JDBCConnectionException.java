/*
 * Checked SQLException raised when a JDBC connection cannot be obtained, whose getCause is
 * narrowed to SQLException.
 */
package com.dornelix.general.data.core.iapi.jdbc;

import java.sql.SQLException;

public class JDBCConnectionException extends SQLException {

  public JDBCConnectionException(String reason) {
    super(reason);
  }

  public JDBCConnectionException(SQLException cause) {
    super(cause);
  }

  public JDBCConnectionException(String reason, SQLException cause) {
    super(reason, cause);
  }

  /* (non-Javadoc)
   * @see java.lang.Throwable#getCause()
   */
  @Override
  public SQLException getCause() {
    // The cast holds for the cause-taking constructors; with only a reason, the cause is null.
    return (SQLException) super.getCause();
  }

}
