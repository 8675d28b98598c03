package com.sytalin.core.api.persistence;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;

/**
 * Supplies JDBC connections plus the SQL for a two-column key/value table: a VARCHAR(50) id and a
 * BLOB data column.
 */
public interface IDatabaseWrapper {
	
    
    Connection createConnection() throws SQLException;
    
    String databaseUrl();
    

	/** 
	 *  @cmember Creates a new table */
	default String tableCreateSQL(String table) {
		// The table name is formatted straight into the SQL text rather than bound, so it must be
		// a valid identifier. Ids over 50 characters do not fit the id column.
		return MessageFormat.format("CREATE TABLE IF NOT EXISTS {0} (id VARCHAR(50) NOT NULL, data BLOB)",table);
	}
	
	/** @cmember Inserts a row in a table */
	default String insertStatementSQL(String table) {
		return MessageFormat.format("INSERT INTO {0} (id, data) VALUES (?, ?)",table);
	}
	
	/** @cmember Updates a row in a table*/
	default String updateStatementSQL(String table) {
		// Parameter order differs from the insert: data binds first and id second.
		return MessageFormat.format("UPDATE {0} SET data=? WHERE id=?",table);
	}
	
	/** @cmember Deletes a row in a table*/
	default String deleteStatementSQL(String table) {
		return MessageFormat.format("DELETE FROM {0} WHERE id = ?",table);
	}
	
	/** @cmember Selects all ids in a table*/
	default String queryIdsSQL(String table) {
		return MessageFormat.format("SELECT id FROM {0}",table);
	}
	
	/** @cmember Retrieves a row from the table*/
	default String dataQuerySQL(String table) {
		return MessageFormat.format("SELECT data FROM {0} WHERE id = ?",table);
	}

}
