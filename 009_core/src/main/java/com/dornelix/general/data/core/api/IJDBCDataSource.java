package com.dornelix.general.data.core.api;

import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Describes a data source that is a JDBC data source. In addition to providing
 * connections, the data source can expose a url and allow it to be set.
 *
 */
public interface IJDBCDataSource {
	
	/**
	 * Retrieves a JDBC connection to the database.
	 *
	 * @param		auth		Authorization info for the connection
	 * @return	a JDBC Connection
	 * @throws	SQLException if a connection cannot be established
	 */
	public Connection getConnection(IAuthInfoContext auth) throws SQLException;
	
	/**
	 * Returns the URL for this data source. 
	 *
	 * @return	URL for the data source
	 */
	public String getUrl();
	
	/**
	 * Sets the URL for this data source.
	 *
	 * @param	url		Url to use for the data source
	 */
	public void setUrl(String url);
	/**
	 * Returns a resolved URL for this data source.
	 *
	 * @return	resolved URL for the data source
	 */
	public String resolveUrl();
}
