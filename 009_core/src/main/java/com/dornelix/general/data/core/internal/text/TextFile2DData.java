/*
 * Presents a delimited text file as a grid of string columns read from disk on demand. The
 * constructor scans the whole file once, recording the byte offset where each row starts and the
 * widest field count, and closes the file if that scan fails. A row is read by seeking to its
 * offset, reading the bytes up to the next offset, decoding them with the charset named by the
 * file.encoding property and splitting them with the delimited field parser. Byte and char
 * buffers, the field list and the row array are reused between reads, so a returned row array is
 * overwritten by the next read. Subgrids share the open file, parser, decoder and offsets.
 */
package com.dornelix.general.data.core.internal.text;

import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.iapi.collection.IntList;
import com.dornelix.general.core.iapi.data.DelimitedFieldParser;
import com.dornelix.general.data.core.api.DataType;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;

public class TextFile2DData extends AbstractText2DData {

    /**
     * Copy of the header row's fields, or null when the first row is not headers or that row does
     * not exist.
     */
    String[] headers;

    boolean firstRowIsHeaders;

    DelimitedFieldParser parser;

    RandomAccessFile input;

    /**
     * Start offset of every row plus one closing entry, so row r spans rowOffsets[r] up to
     * rowOffsets[r + 1] and the row count is length minus one.
     */
    int[] rowOffsets;

    char fieldQualifier;

    CharsetDecoder decoder;

    /**
     * Reused for every read; holds the fields of the row at currentRow.
     */
    String[] currentRowValues = null;

    /**
     * Minus one means no row has been read yet.
     */
    int currentRow = -1;

    int skipRows = 0;



    // avoid reallocating memory
    private ByteBuffer bytes;

    private CharBuffer chars;

    public TextFile2DData (final TextFile2DDataSource source, final File file, final String delimiters, final char fieldQualifier,
            final boolean coalesceConsecutiveDelimiters, final boolean firstRowIsHeaders) throws IOException {
        super(source);
        this.parser = new DelimitedFieldParser(delimiters, fieldQualifier, coalesceConsecutiveDelimiters);
        this.firstRowIsHeaders = firstRowIsHeaders;

        this.input = new RandomAccessFile(file, "r");
        this.fieldQualifier = fieldQualifier;

        this.decoder = Charset.forName(System.getProperty("file.encoding")).newDecoder();
        // Bad or unmappable bytes become replacement characters instead of failing the read.
        this.decoder.onMalformedInput(CodingErrorAction.REPLACE);
        this.decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);

        // Set only after scan and captureHeaders both succeed, so the finally block closes the
        // file on any exception from them.
        boolean scanned = false;
        try {
            scan();
            captureHeaders();
            scanned = true;
        } finally {
            if (!scanned) {
                try {
                    input.close();
                } catch (final IOException e) {
                }
            }
        }

        // Every column is typed String; values are turned into objects later by the column parsers
        // in getColumn.
        final DataType[] columnTypes = new DataType[actualColumnCount];
        Arrays.fill(columnTypes, DataType.String);
        setColumnTypes(columnTypes);
    }

    /**
     * Subgrid view that shares the file handle, parser, decoder, offsets and column map with the
     * original and only shifts the first row and columns.
     */
    protected TextFile2DData (final TextFile2DData original, final int skipRows, final int skipColumns) {
        super(original.source);
        this.parser = original.parser;
        this.firstRowIsHeaders = original.firstRowIsHeaders;
        this.input = original.input;
        this.fieldQualifier = original.fieldQualifier;
        this.decoder = original.decoder;
        this.actualColumnCount = original.actualColumnCount;

        this.skipRows = skipRows;
        this.skipColumns = skipColumns;
        this.rowOffsets = original.rowOffsets;
        setColumnTypes(original.getColumnTypes());
        this.columnMap = original.columnMap;
        captureHeaders();
    }

    protected void captureHeaders () {
        // The header row is the first row after the skipped ones and exists only if its closing
        // offset exists.
        if (firstRowIsHeaders && skipRows + 1 < rowOffsets.length) {
            final String[] row = getRow(skipRows);
            headers = new String[row.length];
            // Copied because getRow returns the shared row array, which the next read overwrites.
            System.arraycopy(row, 0, headers, 0, headers.length);
        } else {
            headers = null;
        }
    }

    /**
     * Walks the file in 1024-byte blocks, tracking whether a qualifier is open and which line
     * break byte is pending, and records each row start and the maximum field count.
     */
    private void scan () throws IOException {
        final IProgressManager manager = ThreadProgressManager.getCurrent();

        boolean quoted = false;
        final IntList list = new IntList();
        final byte[] buffer = new byte[1024];
        long done = 0, toDo = input.length();
        int columns = 0;

        manager.update(Messages.getString("TextFile2DData_ProgressMessage")); //$NON-NLS-1$

        // The first row always starts at byte 0.
        list.add(0);
        // pending line break; the next row starts at the first byte that does not continue it
        char linebreak = 0;
        for (int read; (read = input.read(buffer)) >= 0;) {
            for (int ct = 0; ct < read; ct++) {
                final byte b = buffer[ct];
                if ((b != '\n' && b != '\r') || b == linebreak || quoted) {
                    if (linebreak != 0) {
                        // Absolute position of the current byte: the pointer is at the end of the
                        // block just read, so step back by read and forward by ct.
                        final long result = input.getFilePointer() - read + ct;
                        // Offsets are stored as int, so rows beyond Integer.MAX_VALUE bytes are
                        // rejected.
                        if (result > Integer.MAX_VALUE) {
                            throw new IOException(Messages.getString("TextFile2DData_OverflowErrorMsg")); //$NON-NLS-1$
                        }

                        list.add((int) result);
                        // Fields are delimiters plus one; a row with two delimiters gives three
                        // columns.
                        columns++;

                        actualColumnCount = Math.max(actualColumnCount, columns);
                        columns = 0;
                        linebreak = 0;
                    }

                    // newlines and carriage returns inside a quoted value do not end the row
                    if (isDelimiter(b) && !quoted) {
                        columns++;
                    }

                    else if (b == fieldQualifier) {
                        quoted = !quoted;
                    }
                } else if (linebreak != '\n' && (linebreak != '\r' || ct >= buffer.length - 1)) {
                    linebreak = (char) b;
                } else {
                    linebreak = (char) buffer[ct + 1];
                }

            }

            done += read;
            manager.update(done / (double) toDo);
        }

        // The last row has no trailing break to trigger the count above, so it is counted here.
        actualColumnCount = Math.max(actualColumnCount, ++columns);

        // Adds the closing offset one past the end to match the minus one in the row length, e.g.
        // "a\r\nb" gives offsets 0, 3 and 5: row 0 reads 2 bytes "a\r", trimmed to "a", and row 1
        // reads 1 byte "b".
        if (list.get(list.size() - 1) < input.getFilePointer()) {

            list.add((int) input.getFilePointer() + 1);
        }

        rowOffsets = list.toArray();
    }

    private boolean isDelimiter (final byte b) {
        return parser.isDelimiter((char) b);
    }

    /**
     * Drops line break bytes at the end of a row read up to the next row start.
     */
    private static int trimLineBreak (final byte[] data, int length) {
        while (length > 0 && (data[length - 1] == '\n' || data[length - 1] == '\r')) {
            length--;
        }
        return length;
    }

    @Override
    public String getColumnName (int column) {
        // Without a non-empty header the name is the message text plus the one-based index, so
        // mapped column 2 becomes that text followed by 3.
        column = map(column);
        if (headers == null || column >= headers.length || headers[column] == null || headers[column].length() == 0) {
            return Messages.getString("TextFile2DData_Column") + (column + 1); //$NON-NLS-1$
        } else {
            return headers[column];
        }
    }

    @Override
    public int getColumnCount () {
        return actualColumnCount;
    }

    @Override
    public int getRowCount () {
        // With offsets 0, 3 and 5 and a header row this gives 3 - 1 - 0 - 1 = 1.
        return rowOffsets.length - 1 - skipRows - (firstRowIsHeaders ? 1 : 0);
    }

    @Override
    public boolean nextRecord () {
        if (currentRow < 0) {
            // The first call skips the skipped rows and the header row.
            currentRow = skipRows + (firstRowIsHeaders ? 1 : 0);
        } else {
            currentRow++;
        }
        if (currentRow + 1 >= rowOffsets.length)
            return false;

        // The minus one drops one byte; trimLineBreak then removes any other break bytes left at
        // the end.
        int length = rowOffsets[currentRow + 1] - rowOffsets[currentRow] - 1;
        final int capacity = bytes == null ? 0 : bytes.capacity();

        // Buffers only grow; a smaller row reuses them after clearing.
        if (bytes == null || capacity < length) {
            bytes = ByteBuffer.allocate(length);
            chars = CharBuffer.allocate(length);
        } else {
            bytes.clear();
            chars.clear();
        }

        try {


            input.seek(rowOffsets[currentRow]);
            input.read(bytes.array(), 0, length);
            length = trimLineBreak(bytes.array(), length);
            bytes.limit(length);
            bytes.rewind();
            decoder.decode(bytes, chars, true);
            // The chars position after decoding is the number of decoded characters to parse.
            parser.reset(chars.array(), chars.position(), null);
            list.clear();
            while (parser.hasNext()) {
                list.add(parser.next());
            }

            // A new array is made when the field count changes, otherwise the old one is blanked
            // and refilled.
            if (currentRowValues == null || currentRowValues.length != list.size()) {
                currentRowValues = new String[list.size()];
            } else {
                Arrays.fill(currentRowValues, "");
            }

            currentRowValues = list.toArray(currentRowValues);


        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    @Override
    public Object getColumn (int column) {
        column = map(column);
        final String[] rowStrings = currentRowValues;
        // Rows shorter than the column count yield null for the missing fields.
        if (column >= rowStrings.length) {
            return null;
        } else {
            String value = ""; //$NON-NLS-1$
            if (column < rowStrings.length) {
                value = rowStrings[column];
            }
            return getParser(column).parse(value);
        }

    }

    /**
     * Scratch list for parsed fields, shared by nextRecord and getRow.
     */
    ArrayList<String> list = new ArrayList<String>();

    protected String[] getRow (final int row) {
        if (row == currentRow)
            return currentRowValues;

        int length = rowOffsets[row + 1] - rowOffsets[row] - 1;
        final int capacity = bytes == null ? 0 : bytes.capacity();

        if (bytes == null || capacity < length) {
            bytes = ByteBuffer.allocate(length);
            chars = CharBuffer.allocate(length);
        } else {
            bytes.clear();
            chars.clear();
        }

        try {
            input.seek(rowOffsets[row]);
            input.read(bytes.array(), 0, length);
            length = trimLineBreak(bytes.array(), length);
            bytes.limit(length);
            bytes.rewind();
            decoder.decode(bytes, chars, true);
            parser.reset(chars.array(), chars.position(), null);
            list.clear();
            while (parser.hasNext()) {
                list.add(parser.next());
            }

            // The array is replaced only when it is too small; a larger one is blanked and
            // refilled.
            if (currentRowValues == null || currentRowValues.length < list.size()) {
                currentRowValues = new String[list.size()];
            } else {
                Arrays.fill(currentRowValues, "");
            }

            currentRowValues = list.toArray(currentRowValues);

            // Moves the read position, so a later nextRecord continues from the row after this
            // one.
            currentRow = row;
            return currentRowValues;
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void dispose () {
        if (input != null) {
            try {
                input.close();
            } catch (final IOException e) {
            }
            // Nulling the handle makes a second dispose skip the close.
            input = null;
        }
        super.dispose();
    }

    @Override
    public void rewind () {
        // The next nextRecord starts again at the first data row.
        currentRow = -1;
    }

    @Override
    public AbstractText2DData getSubgrid (final int skipRows, final int skipColumns) {
        // The new view shares this object's open file and offsets.
        return new TextFile2DData(this, skipRows, skipColumns);
    }
}
