/*
 * Stores and loads id-keyed byte blobs in one table named "model", taking SQL text and connections
 * from an IDatabaseWrapper. Writes share one connection held in connex: beginWrite and commit nest
 * by counting, so only the outermost commit commits (in write mode) and closes it, while abort
 * rolls back and closes at any depth. writeBlob, updateBlob and cleanupOldIds use connex, so
 * beginWrite must run first. Reads do not use connex: getIds opens and closes its own connection,
 * and readBlobAsStream hands its connection to the returned stream.
 */
package com.sytalin.core.iapi.xdb;

import com.sytalin.core.api.persistence.IDatabaseReader;
import com.sytalin.core.api.persistence.IDatabaseWrapper;
import com.sytalin.core.api.persistence.IDatabaseWriter;
import com.dornelix.general.core.iapi.io.Charsets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class DatabaseReaderWriter implements IDatabaseWriter, IDatabaseReader
{
    /**
     * When true the shared connection runs with auto-commit off, so commit commits and abort rolls
     * back; when false both only close it.
     */
    private boolean write;
    private String table = "model";
    private Connection connex;
    private IDatabaseWrapper database;
    /**
     * Number of beginWrite calls not yet matched by commit; the shared connection is released when
     * this returns to zero.
     */
    private int nestedConnection = 0;

    public DatabaseReaderWriter(IDatabaseWrapper database, boolean write)
    {
        this.database = database;
        this.write = write;
    }

    @Override
    public void beginWrite() throws SQLException
    {
        // The count rises even when a connection is already open, so each nested beginWrite needs
        // its own commit. Example: beginWrite, beginWrite, commit leaves the count at 1 and the
        // connection open.
        nestedConnection++;
        if (null != connex)
        {
            return;
        }
        // Only the outermost call opens the connection and runs the wrapper's table creation SQL.
        String createStatement = database.tableCreateSQL(table);
        connex = getConnection();
        if (write)
        {
            connex.setAutoCommit(false);
        }
        try (PreparedStatement prepareStatement = connex.prepareStatement(createStatement))
        {
            prepareStatement.execute();
        }
    }

    /**
     * Every connection this class opens, shared or per read, goes through this method, so an
     * override changes all of them.
     */
    protected Connection getConnection() throws SQLException
    {
        return database.createConnection();
    }

    @Override
    public void writeString(String id, String value) throws SQLException
    {
        // Strings are stored as their UTF-8 bytes, matching the decoding in readString.
        writeBlob(id, value.getBytes(Charsets.UTF_8));
    }

    @Override
    public void writeBlob(String id, byte[] bytes) throws SQLException
    {
        String sInsertStatement = database.insertStatementSQL(table);
        try (PreparedStatement prepareStatement = connex.prepareStatement(sInsertStatement))
        {
            // Bind order here is id then blob, while updateBlob binds blob then id; each must
            // match the placeholder order of the wrapper's SQL.
            prepareStatement.setString(1, id);
            prepareStatement.setBlob(2, new ByteArrayInputStream(bytes));
            int result = prepareStatement.executeUpdate();
            if (result < 1)
            {
                throw new SQLException("Failed to insert 1 record");
            }
        }
    }

    @Override
    public void updateBlob(String id, byte[] bytes) throws SQLException
    {
        String updateStatement = database.updateStatementSQL(table);
        try (PreparedStatement prepareStatement = connex.prepareStatement(updateStatement))
        {
            prepareStatement.setBlob(1, new ByteArrayInputStream(bytes));
            prepareStatement.setString(2, id);
            int result = prepareStatement.executeUpdate();
            if (result < 1)
            {
                throw new SQLException("Failed to update 1 record");
            }
        }
    }

    @Override
    public void cleanupOldIds(Set<String> oldIds) throws SQLException
    {
        String deleteStatement = database.deleteStatementSQL(table);
        try (PreparedStatement prepareStatement = connex.prepareStatement(deleteStatement))
        {
            // All ids go through one prepared statement as a single batch.
            for (String id : oldIds)
            {
                prepareStatement.setString(1, id);
                prepareStatement.addBatch();
            }
            int[] result = prepareStatement.executeBatch();
            // Only an empty result array counts as failure, and per-row counts are not checked. An
            // empty oldIds set adds no batch entries, so it is not a failure.
            if (result.length == 0 && !oldIds.isEmpty())
            {
                throw new SQLException("Failed to remove old ids");
            }
        }
    }

    @Override
    public void commit() throws SQLException
    {
        // A commit with no open connection does nothing and leaves the count unchanged.
        if (null != connex)
        {
            nestedConnection--;
            if (nestedConnection < 0)
                throw new RuntimeException("Improper nesting of connections.");
            if (nestedConnection == 0)
            {
                if (write)
                {
                    connex.commit();
                }
                connex.close();
                connex = null;
            }
        }
    }

    @Override
    public void abort() throws SQLException
    {
        if (null != connex)
        {
            // The count is reset, so commit calls from outer levels that follow find no connection
            // and do nothing.
            nestedConnection = 0;
            if (write)
            {
                connex.rollback();
            }
            connex.close();
            connex = null;
        }
    }

    @Override
    public Set<String> getIds() throws SQLException
    {
        Set<String> ids = new HashSet<>();
        // Uses its own connection, opened and closed here, so it does not need beginWrite.
        try (Connection con = getConnection();
                ResultSet rs = con.createStatement().executeQuery(database.queryIdsSQL(table)))
        {
            while (rs.next())
            {
                ids.add(rs.getString(1));
            }
        }
        return ids;
    }

    @Override
    public String readString(String id) throws SQLException
    {
        byte[] bytes = readBlob(id);
        if (null != bytes)
        {
            return new String(bytes, Charsets.UTF_8);
        }
        else
        {
            return null;
        }
    }

    @Override
    public InputStream readBlobAsStream(String id) throws SQLException
    {
        String dataQuery = database.dataQuerySQL(table);
        // Not in try-with-resources because on a hit the connection must outlive this method;
        // BlobInputStream closes it when the caller closes the stream.
        Connection con = getConnection();
        try (PreparedStatement prepareStatement = con.prepareStatement(dataQuery))
        {
            prepareStatement.setString(1, id);

            try (ResultSet rs = prepareStatement.executeQuery())
            {
                if (rs.next())
                {
                    Blob blob = rs.getBlob(1);
                    return new BlobInputStream(con, blob);
                }
                else
                {
                    // No row for the id: the connection is closed here and null is returned, which
                    // readBlob and readString pass on as null.
                    con.close();
                    return null;
                }
            }
        }
        catch (SQLException | RuntimeException e)
        {
            // On failure the connection is closed and any error from that close is attached as
            // suppressed to the original exception, which is then rethrown.
            try
            {
                con.close();
            }
            catch (SQLException suppressed)
            {
                e.addSuppressed(suppressed);
            }
            throw e;
        }
    }

    @Override
    public byte[] readBlob(String id) throws SQLException
    {
        InputStream byteStream = readBlobAsStream(id);
        if (null == byteStream)
        {
            return null;
        }
        try
        {
            try (ByteArrayOutputStream stream = new ByteArrayOutputStream())
            {
                byte[] temp = new byte[1024];
                int len = -1;
                // Copies in 1024-byte chunks until read returns zero or less; closing byteStream
                // afterwards also closes the connection opened by readBlobAsStream.
                while ((len = byteStream.read(temp)) > 0)
                {
                    stream.write(temp, 0, len);
                }
                byteStream.close();
                return stream.toByteArray();
            }
        }
        catch (IOException e)
        {
            // I/O errors are rethrown as SQLException so callers handle one exception type.
            throw new SQLException(e);
        }
    }



}
