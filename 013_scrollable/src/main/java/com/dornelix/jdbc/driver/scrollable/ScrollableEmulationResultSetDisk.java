/*
 * Gives a forward-only JDBC result scrollable access by copying every row into a temporary file at
 * construction and decoding rows back from it on demand. The public constructor drains the source
 * result row by row, writing each column as a null flag followed by a fixed-width or UTF value,
 * and records where each row starts in offsets. absolute is the one method that moves the cursor
 * and fills rowData; next, previous, relative, first and last all reduce to it, and the getters
 * only read rowData. Each getter records the column it read in lastColumnRead so wasNull can
 * answer for the latest read. Every update method and every stream, LOB and calendar getter throws
 * SQLException through ns.
 */
package com.dornelix.jdbc.driver.scrollable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

public class ScrollableEmulationResultSetDisk implements ResultSet {
    /**
     * Returned by getStatement; nothing else in this class reads it.
     */
    ScrollableEmulationStatement statement;
    ResultSetMetaData meta;
    /**
     * The source result; it stays open after caching because getCursorName delegates to it and
     * close closes it.
     */
    ResultSet rs;
    File cacheFile;
    RandomAccessFile cache;
    /**
     * One file position per cached row, in row order: entry i is where row i+1 begins in
     * cacheFile.
     */
    OffsetList offsets;
    /**
     * JDBC type codes, one per column and zero-based, read once by readColumns; they choose the
     * encoding both when writing and when reading a row.
     */
    int[] columnTypes;
    String[] columnNames;
    /**
     * Zero-based cursor: -1 is before the first row, offsets.getSize() is after the last row, and
     * values in between name the row currently decoded into rowData.
     */
    int rowIndex = -1;
    /**
     * Decoded values of the current row, one slot per column, null for SQL NULL or when the cursor
     * is off the rows.
     */
    Object[] rowData;
    /**
     * Zero-based column of the most recent get call, or -1 after the cursor moves to another row
     * or off the ends; wasNull depends on it.
     */
    int lastColumnRead;

    public ScrollableEmulationResultSetDisk(ScrollableEmulationStatement statement,
            QueryRepeater repeater) throws SQLException {
        this.statement = statement;

        try {
            // The cache lives in the default temp directory; deleteOnExit below removes it at JVM
            // exit if close is never called.
            this.cacheFile = File.createTempFile("SytalinCache", "");

            System.out.println("TEMP: " + cacheFile);

            this.cacheFile.deleteOnExit();
            // Opened read-write only while the rows are copied; it is reopened read-only once the
            // copy is done.
            this.cache = new RandomAccessFile(this.cacheFile, "rw");

            this.offsets = new OffsetList(10000);

            // readColumns must run before the copy loop, because columnTypes decides how each
            // value is encoded.
            rs = repeater.getResults();
            readColumns();
            int columnCount = columnTypes.length;

            // write data to cache
            while(rs.next()) {
                // The offset is taken before any column of the row is written, so seeking to it
                // lands on the row's first null flag.
                offsets.add(cache.getFilePointer());

                for(int ct = 0; ct < columnCount; ct++) {
                    // Each column is written as writeBoolean(isNull) and then, only if not null,
                    // its value; the read switch in absolute must use the same order and widths.
                    // For example, a row with INTEGER 7 followed by a null VARCHAR takes 1+4 bytes
                    // and then 1 byte, so the next row starts 6 bytes later.
                    switch(columnTypes[ct]) {
                        case Types.CHAR:                // 1
                        case Types.VARCHAR:             // 12
                        case Types.LONGVARCHAR:         // -1
                        {
                            String data = rs.getString(ct+1);
                            // Null is detected here by the returned reference itself, so wasNull
                            // is not needed for the string types.
                            cache.writeBoolean(data == null);

                            if(data != null) {
                                // writeUTF writes a two-byte length then modified UTF-8, so a
                                // value whose encoding exceeds 65535 bytes throws
                                // UTFDataFormatException, an IOException handled by the catch
                                // below.
                                cache.writeUTF(data);
                            }
                        }
                        break;

                        // CLOB content is taken through getString and cached exactly like VARCHAR,
                        // so it has the same writeUTF size limit and comes back as a String.
                        case Types.CLOB:                // 2005
                        {
                            String data = rs.getString(ct+1);
                            cache.writeBoolean(data == null);

                            if(data != null) {
                                cache.writeUTF(data);
                            }
                        }
                        break;


                        case Types.INTEGER:         // 4
                        case Types.SMALLINT:        // 5
                        case Types.TINYINT:         // -6
                        {
                            int data = rs.getInt(ct+1);
                            // getInt returns 0 for SQL NULL, so wasNull must be asked straight
                            // after the read to tell a null from a real zero.
                            boolean wasNull = rs.wasNull();
                            cache.writeBoolean(wasNull);


                            if(!wasNull) {
                                cache.writeInt(data);
                            }
                        }
                        break;

                        // FLOAT is cached as an 8-byte double, the same layout as the group below,
                        // and reads back as a Double.
                        case Types.FLOAT:           // 6
                        {
                            double data = rs.getDouble(ct+1);
                            boolean wasNull = rs.wasNull();
                            cache.writeBoolean(wasNull);


                            if(!wasNull) {
                                cache.writeDouble(data);
                            }
                        }
                        break;

                        case Types.REAL:            // 7
                        case Types.DOUBLE:          // 8 A "double-precision" floating point value
                        case Types.DECIMAL:         // 3
                        // DECIMAL and NUMERIC are stored as doubles here too, so getObject gives a
                        // Double for them; getBigDecimal is not available.
                        case Types.NUMERIC:         // 2
                        {
                            double data = rs.getDouble(ct+1);
                            boolean wasNull = rs.wasNull();
                            cache.writeBoolean(wasNull);

                            if(!wasNull) {
                                cache.writeDouble(data);
                            }
                        }
                        break;

                        case Types.TIMESTAMP:       // 93
                        {
                            Timestamp data = rs.getTimestamp(ct+1);
                            cache.writeBoolean(data == null);

                            if(data != null) {
                                // Only the millisecond value from getTime is stored, so a
                                // Timestamp keeps millisecond precision and no finer.
                                cache.writeLong(data.getTime());
                            }
                        }
                        break;

                        case Types.TIME:            // 92
                        {
                            Time data = rs.getTime(ct+1);
                            cache.writeBoolean(data == null);

                            if(data != null) {
                                cache.writeLong(data.getTime());
                            }
                        }
                        break;

                        case Types.DATE:            // 91
                        {
                            Date data = rs.getDate(ct+1);
                            cache.writeBoolean(data == null);

                            if(data != null) {
                                cache.writeLong(data.getTime());
                            }
                        }
                        break;

                        case Types.BOOLEAN:         // 16
                        {
                            boolean data = rs.getBoolean(ct+1);
                            boolean wasNull = rs.wasNull();
                            cache.writeBoolean(wasNull);

                            if(!wasNull) {
                                cache.writeBoolean(data);
                            }
                        }
                        break;

                        default:
                            // Any other type, for example Types.BIGINT or Types.BLOB, aborts
                            // construction; the SQLException reaches the catch below, which
                            // removes the partial cache.
                            throw new SQLException("Unsupported Type: " + columnTypes[ct]);
                    }
                }
            }

            // reopen read-only for random access
            cache.close();
            // Closing and reopening with mode "r" means that after construction the file can only
            // be read, never written.
            cache = new RandomAccessFile(this.cacheFile, "r");
        } catch (IOException e) {
            // Cleanup runs before the rethrow so the temp file and source result are released even
            // though no object is returned to close them; only the IOException message is carried
            // into the SQLException.
            closeAfterFailure();
            throw new SQLException("IOException caching data: " + e.getMessage());
        } catch (SQLException e) {
            closeAfterFailure();
            throw e;
        }
    }

    /**
     * Each resource is released in its own try so a failure closing one still lets the others
     * close, and exceptions here are swallowed so the caller sees the original error.
     */
    private void closeAfterFailure() {
        try {
            if(cache != null) cache.close();
        } catch(IOException ignored) {
        }
        try {
            if(rs != null) rs.close();
        } catch(SQLException ignored) {
        }
        if(cacheFile != null) cacheFile.delete();
    }

    /**
     * For subclasses that fetch the rows themselves: takes the columns of the result, caches
     * nothing.
     */
    protected ScrollableEmulationResultSetDisk(ScrollableEmulationStatement statement, ResultSet rs) throws SQLException {
        // cache, cacheFile and offsets stay null on this path; only the column data from
        // readColumns is set up.
        this.statement = statement;
        this.rs = rs;
        readColumns();
    }

    /**
     * Fills meta, columnTypes and upper-cased columnNames from the source metadata, converting
     * JDBC's 1-based column numbers to 0-based slots, and sizes rowData to the column count.
     */
    private void readColumns() throws SQLException {
        meta =rs.getMetaData();
        int columnCount = meta.getColumnCount();

        this.columnTypes = new int[columnCount];
        this.columnNames = new String[columnCount];
        this.rowData = new Object[columnCount];

        for(int ct = 0; ct < columnCount; ct++) {
            columnTypes[ct] = meta.getColumnType(ct+1);
            // Names are upper-cased with the same toUpperCase call findColumn applies to its
            // argument, so lookups compare like with like.
            columnNames[ct] = meta.getColumnName(ct+1).toUpperCase();
        }
    }

    public Statement getStatement() throws SQLException {
        return this.statement;
    }

    public int getType() throws SQLException {
        // Rows are a snapshot copied into the file, so later changes in the database are never
        // seen, matching the insensitive type reported here.
        return ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    /**
     * Takes a 1-based row number, negative values counting back from the end, and decodes that row
     * from the file into rowData; returns false and parks the cursor before first or after last
     * when the row does not exist.
     */
    public boolean absolute(int row) throws SQLException {
        if(row == 0) {
            beforeFirst();
            lastColumnRead = -1;
            return false;
        }

        // Past the end, for example absolute(4) with 3 cached rows, lands after the last row.
        if(row > offsets.getSize()) {
            afterLast();
            lastColumnRead = -1;
            return false;
        }

        if(row < 0) {
            // Negative rows count from the end: with 5 rows, absolute(-1) gives index 4 (the last
            // row), absolute(-5) gives 0, and absolute(-6) gives -1, which goes before first.
            row = offsets.getSize() + row;
            if(row < 0) {
                beforeFirst();
                lastColumnRead = -1;
                return false;
            }
        } else {
            // Converts the positive 1-based row to the zero-based index used by offsets and
            // rowIndex.
            row--;
        }

        // When the target is already the current row the file is not read and lastColumnRead is
        // kept, so wasNull still reports the last read.
        if(row != rowIndex) {
            lastColumnRead = -1;

            try {
                // Seeking to the stored offset puts the file pointer on the row's first null flag,
                // so columns can be read in order.
                this.cache.seek(offsets.get(row));

                for(int ct = 0; ct < columnTypes.length; ct++) {
                    boolean wasNull = cache.readBoolean();

                    if (wasNull) {
                        rowData[ct] = null;
                    } else {
                        // Must mirror the write switch in the constructor case for case; a width
                        // mismatch in one type would shift every following value in the row.
                        switch (columnTypes[ct]) {
                            case Types.CHAR:                // 1
                            case Types.VARCHAR:             // 12
                            case Types.LONGVARCHAR:         // -1
                            {
                                String data = cache.readUTF();

                                rowData[ct] = data;
                            }
                            break;

                            case Types.CLOB:                // 2005
                            {
                                String data = cache.readUTF();

                                rowData[ct] = data;
                            }
                            break;

                            case Types.INTEGER:         // 4
                            case Types.SMALLINT:        // 5
                            case Types.TINYINT:         // -6
                            {
                                int data = cache.readInt();
                                rowData[ct] = data;
                            }
                            break;

                            case Types.FLOAT:           // 6
                            {
                                double data = cache.readDouble();
                                rowData[ct] = data;
                            }
                            break;

                            case Types.REAL:            // 7
                            case Types.DOUBLE:          // 8 A "double-precision" floating point value
                            case Types.DECIMAL:         // 3
                            case Types.NUMERIC:         // 2
                            {
                                double data = cache.readDouble();

                                rowData[ct] = data;
                            }
                            break;

                            case Types.TIMESTAMP:       // 93
                            {
                                long data = cache.readLong();

                                // Time, Timestamp and Date are rebuilt from the stored millisecond
                                // value.
                                rowData[ct] = new Timestamp(data);
                            }
                            break;

                            case Types.TIME:            // 92
                            {
                                long data = cache.readLong();

                                rowData[ct] = new Time(data);
                            }
                            break;

                            case Types.BOOLEAN:         // 16
                            {
                                boolean data = cache.readBoolean();

                                rowData[ct] = data;
                            }
                            break;

                            case Types.DATE:            // 91
                            {
                                long data = cache.readLong();

                                rowData[ct] = new Date(data);
                            }
                            break;

                            default:
                                throw new SQLException("Unsupported Type: " + columnTypes[ct]);
                        }
                    }
                }
            } catch(IOException ce) {
                // Only the IOException message is carried into the SQLException.
                throw new SQLException("Error accessing cache: " + ce.getMessage());
            }

            // rowIndex changes only after every column of the row decoded, so a failure leaves it
            // at the previous row.
            rowIndex = row;
        }

        return true;
    }

    public void beforeFirst() throws SQLException {
        // Clearing rowData makes getters return null or zero while the cursor is off the rows.
        rowIndex = -1;
        Arrays.fill(rowData, null);
    }

    public boolean first() throws SQLException {
        // absolute(1) on an empty result goes after last and returns false.
        return absolute(1);
    }

    public boolean last() throws SQLException {
        // absolute(-1) resolves to index size-1, the last row.
        return absolute(-1);
    }

    public void afterLast() throws SQLException {
        // One past the last index, which relative uses to step back: previous from here reaches
        // absolute(size), the last row.
        rowIndex = offsets.getSize();
        Arrays.fill(rowData, null);
    }

    public boolean isAfterLast() throws SQLException {
        // Requires at least one row, so an empty result never reports being after last.
        if(offsets.getSize() > 0 && rowIndex >= offsets.getSize()) return true;
        return false;
    }

    public boolean isBeforeFirst() throws SQLException {
        if(rowIndex < 0) return true;
        return false;
    }

    public boolean isFirst() throws SQLException {
        if(rowIndex == 0) return true;
        return false;
    }

    public boolean isLast() throws SQLException {
        // The rowIndex >= 0 guard matters for an empty result, where size-1 is -1 and would
        // otherwise match the before-first position.
        if(rowIndex >= 0 && rowIndex == offsets.getSize()-1) return true;
        return false;
    }

    /**
     * Nothing to do: moveToInsertRow throws, so the cursor can never be away from the current row.
     */
    public void moveToCurrentRow() throws SQLException {
    }

    public boolean next() throws SQLException {
        return relative(1);
    }

    public boolean previous() throws SQLException {
        return relative(-1);
    }

    /**
     * Converts the zero-based cursor back to a 1-based row, adds the offset and clamps at 0, so
     * stepping before the start parks before first. From before first (-1), next gives
     * absolute(1); from index 2, previous gives absolute(2), the row at index 1; relative(-10)
     * from index 2 gives absolute(0).
     */
    public boolean relative(int rows) throws SQLException {
        return absolute(Math.max(0, rowIndex + 1 + rows));
    }

    /**
     * Shared by every unsupported operation to throw SQLException; in the getters the return after
     * the call is never reached.
     */
    private void ns() throws SQLException {
        throw new SQLException("Not supportede");
    }

    public void insertRow() throws SQLException {
        ns();
    }

    public void moveToInsertRow() throws SQLException {
        ns();
    }

    public void setFetchDirection(int direction) throws SQLException {
        ns();
    }

    public void cancelRowUpdates() throws SQLException {
        ns();
    }

    public void clearWarnings() throws SQLException {
        ns();
    }

    /**
     * Closes the source result and the file handle, then deletes the cache file; an IOException
     * closing the cache is rethrown as SQLException.
     */
    public void close() throws SQLException {
        try {
            this.rs.close();
            this.cache.close();
            this.cacheFile.delete();
        } catch(IOException e) {
            throw new SQLException("Problem closing: " + e.getMessage());
        }
    }

    public void deleteRow() throws SQLException {
        ns();
    }

    /**
     * Matches case-insensitively against the upper-cased names. With duplicate names the first
     * column wins, and an SQLException is thrown when none match.
     */
    public int findColumn(String columnName) throws SQLException {
        // A null name throws NullPointerException here before any search.
        columnName = columnName.toUpperCase();

        for(int ct = 0; ct < this.columnNames.length; ct++) {
            if(columnNames[ct].equals(columnName)) return ct + 1;
        }

        throw new SQLException("Unknown column: " + columnName);
    }

    public Array getArray(int i) throws SQLException {
        ns(); return null;
    }

    public Array getArray(String colName) throws SQLException {
        return getArray(findColumn(colName));
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        ns(); return null;
    }

    public InputStream getAsciiStream(String columnName) throws SQLException {
        return getAsciiStream(findColumn(columnName));
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        ns();
        return null;
    }

    public BigDecimal getBigDecimal(String columnName) throws SQLException {
        return getBigDecimal(findColumn(columnName));
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        ns(); return null;
    }

    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnName), scale);
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        ns(); return null;
    }

    public InputStream getBinaryStream(String columnName) throws SQLException {
        return getBinaryStream(findColumn(columnName));
    }

    public Blob getBlob(int i) throws SQLException {
        ns();
        return null;
    }

    public Blob getBlob(String colName) throws SQLException {
        return getBlob(findColumn(colName));
    }

    /**
     * Records the zero-based column before reading so wasNull refers to it; column numbers are
     * 1-based, and 0 or one past the count throws ArrayIndexOutOfBoundsException.
     */
    private Object get(int columnIndex) {
        lastColumnRead = columnIndex-1;
        return rowData[columnIndex-1];
    }

    /**
     * Null reads as false, a Boolean as its value, a Number as true unless intValue() is 0, and
     * anything else, such as a String or Date, as true; a Double 0.5 gives intValue 0 and so
     * false.
     */
    public boolean getBoolean(int column) throws SQLException {
        Object obj = get(column);

        if(obj == null) return false;

        if(obj instanceof Boolean) {
            return ((Boolean)obj).booleanValue();
        } else if(obj instanceof Number) {
            return ((Number)obj).intValue() == 0 ? false : true;
        }

        return true;
    }

    public boolean getBoolean(String columnName) throws SQLException {
        return getBoolean(findColumn(columnName));
    }

    /**
     * A Number is narrowed with byteValue, so an Integer 300 returns 44; Boolean maps to 1 or 0,
     * and null, strings and dates give 0.
     */
    public byte getByte(int column) throws SQLException {
        Object obj = get(column);

        if(obj instanceof Boolean) {
            return ((Boolean)obj).booleanValue() ? (byte)1 : (byte)0;
        } else if(obj instanceof Number) {
            return ((Number)obj).byteValue();
        }

        return 0;
    }

    public byte getByte(String columnName) throws SQLException {
        return getByte(findColumn(columnName));
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        ns();
        return null;
    }

    public byte[] getBytes(String columnName) throws SQLException {
        return getBytes(findColumn(columnName));
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        ns();
        return null;
    }

    public Reader getCharacterStream(String columnName) throws SQLException {
        return getCharacterStream(findColumn(columnName));
    }

    public Clob getClob(int i) throws SQLException {
        ns(); return null;
    }

    public Clob getClob(String colName) throws SQLException {
        return getClob(findColumn(colName));
    }


    /**
     * Always read-only; the update methods below throw.
     */
    public int getConcurrency() throws SQLException {
        return ResultSet.CONCUR_READ_ONLY;
    }

    /**
     * Delegates to the still-open source result.
     */
    public String getCursorName() throws SQLException {
        return this.rs.getCursorName();
    }

    /**
     * Returns the value only if it is a java.sql.Date; a TIMESTAMP or TIME column holds a
     * Timestamp or Time, which are not java.sql.Date, so it returns null.
     */
    public Date getDate(int column) throws SQLException {
        Object obj = get(column);

        if(obj instanceof Date) return (Date)obj;

        return null;
    }

    public Date getDate(String columnName) throws SQLException {
        return getDate(findColumn(columnName));
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        ns();
        return null;
    }

    public Date getDate(String columnName, Calendar cal) throws SQLException {
        return getDate(findColumn(columnName), cal);
    }

    /**
     * Boolean maps to 1 or 0, any Number converts via doubleValue, and null, strings and dates
     * give 0.
     */
    public double getDouble(int column) throws SQLException {
        Object obj = get(column);

        if(obj instanceof Boolean) {
            return ((Boolean)obj).booleanValue() ? 1 : 0;
        } else if(obj instanceof Number) {
            return ((Number)obj).doubleValue();
        }

        return 0;
    }

    public double getDouble(String columnName) throws SQLException {
        return getDouble(findColumn(columnName));
    }

    /**
     * Reports forward fetching, although setFetchDirection refuses to change it.
     */
    public int getFetchDirection() throws SQLException {
        return ResultSet.FETCH_FORWARD;
    }

    public int getFetchSize() throws SQLException {
        // The whole result is already on disk, so the fetch size is a fixed 1 and setFetchSize
        // below has no effect.
        return 1;
    }

    /**
     * A cached Double is narrowed to float, so digits beyond float precision are rounded away.
     */
    public float getFloat(int column) throws SQLException {
        Object obj = get(column);

        if(obj instanceof Boolean) {
            return ((Boolean)obj).booleanValue() ? 1 : 0;
        } else if(obj instanceof Number) {
            return ((Number)obj).floatValue();
        }

        return 0;
    }

    public float getFloat(String columnName) throws SQLException {
        return getFloat(findColumn(columnName));
    }

    /**
     * Numbers are truncated by intValue, so a cached Double 3.9 gives 3; Boolean maps to 1 or 0
     * and other values give 0.
     */
    public int getInt(int column) throws SQLException {
        Object obj = get(column);

        if(obj instanceof Boolean) {
            return ((Boolean)obj).booleanValue() ? 1 : 0;
        } else if(obj instanceof Number) {
            return ((Number)obj).intValue();
        }

        return 0;
    }

    public int getInt(String columnName) throws SQLException {
        return getInt(findColumn(columnName));
    }

    /**
     * Same mapping as getInt but widened to long; since integers are cached as Integer, values
     * never exceed int range.
     */
    public long getLong(int column) throws SQLException {
        Object obj = get(column);

        if(obj instanceof Boolean) {
            return ((Boolean)obj).booleanValue() ? 1 : 0;
        } else if(obj instanceof Number) {
            return ((Number)obj).longValue();
        }

        return 0l;
    }

    public long getLong(String columnName) throws SQLException {
        return getLong(findColumn(columnName));
    }

    /**
     * The metadata captured by readColumns from the source result.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        return this.meta;
    }

    /**
     * Returns the cached wrapper as stored: String, Integer, Double, Boolean, Date, Time or
     * Timestamp.
     */
    public Object getObject(int column) throws SQLException {
        return get(column);
    }

    public Object getObject(String columnName) throws SQLException {
        return getObject(findColumn(columnName));
    }

    public Object getObject(int i, Map<String, Class<?>> map)
            throws SQLException {
        ns();
        return null;
    }

    public Object getObject(String colName, Map<String, Class<?>> map)
            throws SQLException {
        return getObject(findColumn(colName),map);
    }

    public Ref getRef(int i) throws SQLException {
        ns(); return null;
    }

    public Ref getRef(String colName) throws SQLException {
        return getRef(findColumn(colName));
    }

    /**
     * Before first gives 0 and after last gives size+1; with 5 rows, afterLast then getRow returns
     * 6.
     */
    public int getRow() throws SQLException {
        return rowIndex+1;
    }

    /**
     * Number is narrowed with shortValue, so an Integer 70000 returns 4464.
     */
    public short getShort(int column) throws SQLException {
        Object obj = get(column);

        if(obj instanceof Boolean) {
            return ((Boolean)obj).booleanValue() ? (short)1 : (short)0;
        } else if(obj instanceof Number) {
            return ((Number)obj).shortValue();
        }

        return 0;
    }

    public short getShort(String columnName) throws SQLException {
        return getShort(findColumn(columnName));
    }

    /**
     * Uses the cached wrapper's toString, so an Integer 42 gives "42", a Double 42 gives "42.0"
     * and a Boolean gives "true"; SQL NULL gives null.
     */
    public String getString(int column) throws SQLException {
        Object obj = get(column);

        if(obj == null) return null;

        return rowData[column-1].toString();
    }

    public String getString(String columnName) throws SQLException {
        return getString(findColumn(columnName));
    }

    /**
     * Returns only a Time instance; any other stored value, including a Timestamp, gives null.
     */
    public Time getTime(int column) throws SQLException {
        Object obj = get(column);

        if(obj instanceof Time) return (Time)obj;

        return null;
    }

    public Time getTime(String columnName) throws SQLException {
        return getTime(findColumn(columnName));
    }
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        ns();
        return null;
    }

    public Time getTime(String columnName, Calendar cal) throws SQLException {
        return getTime(findColumn(columnName), cal);
    }

    /**
     * Returns only a Timestamp instance; Date and Time values in DATE or TIME columns give null.
     */
    public Timestamp getTimestamp(int column) throws SQLException {
        Object obj = get(column);

        if(obj instanceof Timestamp) return (Timestamp)obj;

        return null;
    }

    public Timestamp getTimestamp(String columnName) throws SQLException {
        return getTimestamp(findColumn(columnName));
    }
    public Timestamp getTimestamp(int columnIndex, Calendar cal)
            throws SQLException {
        ns();
        return null;
    }

    public Timestamp getTimestamp(String columnName, Calendar cal)
            throws SQLException {
        return getTimestamp(findColumn(columnName), cal);
    }

    public URL getURL(int columnIndex) throws SQLException {
        ns();
        return null;
    }

    public URL getURL(String columnName) throws SQLException {
        return getURL(findColumn(columnName));
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        ns();
        return null;
    }

    public InputStream getUnicodeStream(String columnName) throws SQLException {
        return getUnicodeStream(findColumn(columnName));
    }

    public SQLWarning getWarnings() throws SQLException {
        ns();
        return null;
    }

    public void refreshRow() throws SQLException {
        ns();
    }

    /**
     * No row changes are possible, so the three row-state queries always answer false.
     */
    public boolean rowDeleted() throws SQLException {
        return false;
    }

    public boolean rowInserted() throws SQLException {
        return false;
    }

    public boolean rowUpdated() throws SQLException {
        return false;
    }

    /**
     * Ignored; the result is fully cached already.
     */
    public void setFetchSize(int rows) throws SQLException {
    }

    /**
     * Every update method throws through ns, directly or after the column lookup.
     */
    public void updateArray(int columnIndex, Array x) throws SQLException {
        ns();
    }

    public void updateArray(String columnName, Array x) throws SQLException {
        updateArray(findColumn(columnName), x);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length)
            throws SQLException {
        ns();
    }

    public void updateAsciiStream(String columnName, InputStream x, int length)
            throws SQLException {
        updateAsciiStream(findColumn(columnName), x, length);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x)
            throws SQLException {
        ns();
    }

    public void updateBigDecimal(String columnName, BigDecimal x)
            throws SQLException {
        updateBigDecimal(findColumn(columnName), x);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length)
            throws SQLException {
        ns();
    }

    public void updateBinaryStream(String columnName, InputStream x, int length)
            throws SQLException {
        updateBinaryStream(findColumn(columnName), x,  length);
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        ns();
    }

    public void updateBlob(String columnName, Blob x) throws SQLException {
        updateBlob(findColumn(columnName), x);
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        ns();
    }

    public void updateBoolean(String columnName, boolean x) throws SQLException {
        updateBoolean(findColumn(columnName), x);
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        ns();
    }

    public void updateByte(String columnName, byte x) throws SQLException {
        updateByte(findColumn(columnName),x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        ns();
    }

    public void updateBytes(String columnName, byte[] x) throws SQLException {
        updateBytes(findColumn(columnName),x);
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length)
            throws SQLException {
        ns();
    }

    public void updateCharacterStream(String columnName, Reader reader, int length)
            throws SQLException {
        updateCharacterStream(findColumn(columnName),reader,length);
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        ns();
    }

    public void updateClob(String columnName, Clob x) throws SQLException {
        updateClob(findColumn(columnName),x);
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        ns();
    }

    public void updateDate(String columnName, Date x) throws SQLException {
        updateDate(findColumn(columnName),x);
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        ns();
    }

    public void updateDouble(String columnName, double x) throws SQLException {
        updateDouble(findColumn(columnName),x);
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        ns();
    }

    public void updateFloat(String columnName, float x) throws SQLException {
        updateFloat(findColumn(columnName),x);
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        ns();
    }

    public void updateInt(String columnName, int x) throws SQLException {
        updateInt(findColumn(columnName),x);
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        ns();
    }

    public void updateLong(String columnName, long x) throws SQLException {
        updateLong(findColumn(columnName),x);
    }

    public void updateNull(int columnIndex) throws SQLException {
        ns();
    }

    public void updateNull(String columnName) throws SQLException {
        updateNull(findColumn(columnName));
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        ns();
    }

    public void updateObject(String columnName, Object x) throws SQLException {
        updateObject(findColumn(columnName),x);
    }

    public void updateObject(int columnIndex, Object x, int scale)
            throws SQLException {
        ns();
    }

    public void updateObject(String columnName, Object x, int scale)
            throws SQLException {
        updateObject(findColumn(columnName),x,scale);
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        ns();
    }

    public void updateRef(String columnName, Ref x) throws SQLException {
        updateRef(findColumn(columnName),x);
    }

    public void updateRow() throws SQLException {
        ns();
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        ns();
    }

    public void updateShort(String columnName, short x) throws SQLException {
        updateShort(findColumn(columnName),x);
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        ns();
    }

    public void updateString(String columnName, String x) throws SQLException {
        updateString(findColumn(columnName),x);
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        ns();
    }

    public void updateTime(String columnName, Time x) throws SQLException {
        updateTime(findColumn(columnName),x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        ns();
    }

    public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
        updateTimestamp(findColumn(columnName),x);
    }

    /**
     * Answers for the column of the latest get call: true when that slot holds null, false when
     * nothing has been read since the cursor last moved to another row.
     */
    public boolean wasNull() throws SQLException {
        if(lastColumnRead < 0) return false;

        if(rowData[lastColumnRead] == null) {
            return true;
        }

        return false;
    }
    public int getHoldability() throws SQLException {
        ns();
        return 0;
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        ns();
        return null;
    }

    /**
     * These label variants call ns directly, so they throw without looking up the column first.
     */
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        ns();
        return null;
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        ns();
        return null;
    }

    public NClob getNClob(String columnLabel) throws SQLException {
        ns();
        return null;
    }

    public String getNString(int columnIndex) throws SQLException {
        ns();
        return null;
    }

    public String getNString(String columnLabel) throws SQLException {
        ns();
        return null;
    }

    public RowId getRowId(int columnIndex) throws SQLException {
        ns();
        return null;
    }

    public RowId getRowId(String columnLabel) throws SQLException {
        ns();
        return null;
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        ns();
        return null;
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        ns();
        return null;
    }

    /**
     * Throws rather than reporting open or closed state.
     */
    public boolean isClosed() throws SQLException {
        ns();
        return false;
    }

    /**
     * No wrapped interfaces are exposed, and unwrap below throws.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    /**
     * The JDBC 4 stream, LOB, NString and RowId updates throw without resolving the column label.
     */
    public void updateAsciiStream(int columnIndex, InputStream x)
            throws SQLException {
        ns();
    }

    public void updateAsciiStream(String columnLabel, InputStream x)
            throws SQLException {
        ns();
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length)
            throws SQLException {
        ns();
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length)
            throws SQLException {
        ns();
    }

    public void updateBinaryStream(int columnIndex, InputStream x)
            throws SQLException {
        ns();
    }

    public void updateBinaryStream(String columnLabel, InputStream x)
            throws SQLException {
        ns();
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length)
            throws SQLException {
        ns();
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length)
            throws SQLException {
        ns();
    }

    public void updateBlob(int columnIndex, InputStream inputStream)
            throws SQLException {
        ns();
    }

    public void updateBlob(String columnLabel, InputStream inputStream)
            throws SQLException {
        ns();
    }

    public void updateBlob(int columnIndex, InputStream inputStream, long length)
            throws SQLException {
        ns();
    }

    public void updateBlob(String columnLabel, InputStream inputStream, long length)
            throws SQLException {
        ns();
    }

    public void updateCharacterStream(int columnIndex, Reader x)
            throws SQLException {
        ns();
    }

    public void updateCharacterStream(String columnLabel, Reader reader)
            throws SQLException {
        ns();
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length)
            throws SQLException {
        ns();
    }

    public void updateCharacterStream(String columnLabel, Reader reader,
                                      long length) throws SQLException {
        ns();
    }

    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        ns();
    }

    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        ns();
    }

    public void updateClob(int columnIndex, Reader reader, long length)
            throws SQLException {
        ns();
    }

    public void updateClob(String columnLabel, Reader reader, long length)
            throws SQLException {
        ns();
    }

    public void updateNCharacterStream(int columnIndex, Reader x)
            throws SQLException {
        ns();
    }

    public void updateNCharacterStream(String columnLabel, Reader reader)
            throws SQLException {
        ns();
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length)
            throws SQLException {
        ns();
    }

    public void updateNCharacterStream(String columnLabel, Reader reader,
                                       long length) throws SQLException {
        ns();
    }

    public void updateNClob(int columnIndex, NClob clob) throws SQLException {
        ns();
    }

    public void updateNClob(String columnLabel, NClob clob) throws SQLException {
        ns();
    }

    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        ns();
    }

    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        ns();
    }

    public void updateNClob(int columnIndex, Reader reader, long length)
            throws SQLException {
        ns();
    }

    public void updateNClob(String columnLabel, Reader reader, long length)
            throws SQLException {
        ns();
    }

    public void updateNString(int columnIndex, String string)
            throws SQLException {
        ns();
    }

    public void updateNString(String columnLabel, String string)
            throws SQLException {
        ns();
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        ns();
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        ns();
    }

    public void updateSQLXML(int columnIndex, SQLXML xmlObject)
            throws SQLException {
        ns();
    }

    public void updateSQLXML(String columnLabel, SQLXML xmlObject)
            throws SQLException {
        ns();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        ns();
        return null;
    }

    /**
     * The stored value when it is of the type (or null); otherwise an SQLException.
     */
    public <T> T getObject(int column, Class<T> type) throws SQLException {
        // Null passes straight through as null; otherwise the stored wrapper must already be of
        // the requested type. An INTEGER column works with Integer.class or Number.class but
        // throws with Long.class, because the value is cached as Integer.
        Object obj = get(column);
        if(obj != null && !type.isInstance(obj)) {
            throw new SQLException("Column " + column + " holds a " + obj.getClass().getName() + ", not a " + type.getName());
        }
        return type.cast(obj);
    }

    public <T> T getObject(String columnName, Class<T> type) throws SQLException {
        return getObject(findColumn(columnName), type);
    }
}
