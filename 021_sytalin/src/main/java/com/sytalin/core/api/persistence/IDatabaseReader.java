/*
 * Read-only access to a keyed store of rows: the set of ids, and each row's content as a string, a
 * byte array or a stream.
 */
package com.sytalin.core.api.persistence;

import com.sytalin.core.iapi.xdb.DatabaseReaderWriter;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Set;

public interface IDatabaseReader {   

     public static IDatabaseReader createDatabaseReader(IDatabaseWrapper persistence) {
        // Passing false opens the shared reader/writer in read mode.
        return new DatabaseReaderWriter(persistence,false);
    }

    Set<String> getIds() throws SQLException;
    String readString(String key) throws SQLException;
    byte[]  readBlob(String key) throws SQLException;
    InputStream readBlobAsStream(String key) throws SQLException;
}
