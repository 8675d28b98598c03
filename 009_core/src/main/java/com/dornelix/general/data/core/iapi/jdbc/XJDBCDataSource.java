package com.dornelix.general.data.core.iapi.jdbc;

import com.dornelix.general.data.core.api.IJDBCDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;

/**
 * A JDBC-backed two-dimensional source whose rows come from a single SQL select statement.
 */
public interface XJDBCDataSource extends ITwoDimensionalDataSource, IJDBCDataSource {

  /**
   * Gets the sql select statement for the data source.
   *
   * @return the sql query for the data source or <code>null</code> if not defined.
   */
  String getSql();

  void setSql(String sql);

}
