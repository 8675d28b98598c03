/*
 * One difference between a matrix and its target table, with a message and the SQL to apply it,
 * runnable on a given connection or through an auth context.
 */
package com.sytalin.datapush.core.api;

import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public interface QSchemaChange {
	
	String getMessage();
	
	String getSql();
	
	void executeSql(IAuthInfoContext context) throws SQLException;

	void executeSql(Connection connection) throws SQLException;
	
	List<String> getSqlLines();
	
}
