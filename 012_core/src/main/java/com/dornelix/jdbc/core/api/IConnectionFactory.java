/*
 * Supplies a JDBC Connection, which may fail with SQLException.
 */
package com.dornelix.jdbc.core.api;

import java.sql.Connection;
import java.sql.SQLException;

public interface IConnectionFactory {
  public Connection getConnection() throws SQLException;
}
