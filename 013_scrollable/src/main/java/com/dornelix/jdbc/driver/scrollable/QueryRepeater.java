package com.dornelix.jdbc.driver.scrollable;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Re-runs a query to obtain a fresh result set.
 */
public interface QueryRepeater
{
	/**
	 * Each call executes the query again and returns a new result set positioned before its first
	 * row.
	 */
	public ResultSet getResults()
		throws SQLException;
}
