package com.sytalin.core.api.persistence;

import com.sytalin.core.iapi.xdb.DatabaseReaderWriter;

import java.sql.SQLException;
import java.util.Set;

/**
 * Callers open a transaction with beginWrite and end it with commit, or with abort on failure. The
 * write methods run between these calls.
 */
public interface IDatabaseWriter {   

     /**
      * Shares DatabaseReaderWriter with the reader. Passing true selects write mode.
      */
     public static IDatabaseWriter createDatabaseWriter(IDatabaseWrapper persistence) {
        return new DatabaseReaderWriter(persistence,true);
    }
	Set<String> getIds() throws SQLException;
	
	/**
	 * @cmember Begins a write transaction */
	void beginWrite() throws SQLException;
	/** @cmember Appends a row in a table
	 * @parameter id
	 * the unique identifier in the table
	 * @parameter data
	 * the data
	 */
	void  writeString(String id, String data) throws SQLException;
	
	/** @cmember Insert a row in a table */
	void writeBlob(String id, byte[] data) throws SQLException;
	
	/** @cmember Updates a row in a table
	 * @parameter id
	 * the unique identifier in the table
	 * @parameter data
	 * the data
	 */
	void updateBlob(String id, byte[] data) throws SQLException;	
	
	void cleanupOldIds(Set<String> newIds) throws SQLException;
	
	/** @cmember Commits a transaction */
	void commit() throws SQLException;
	
	/** @cmember Aborts a change transaction */      
	void abort() throws SQLException;     

    }
