package com.sytalin.core.internal.clipboard;

import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.iapi.clipboard.XlTableDataFlavor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.internal.view.spreadsheet.AbstractSpreadsheetWriter;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A class used for writing the xl table format to a stream.
 */

public class SpreadsheetXLTableWriter extends AbstractSpreadsheetWriter implements Transferable {
    static {
        // Registers the flavor when the class loads, so it exists before any flavor check.
        XlTableDataFlavor.register();
    }

    /**
     * Each item starts with one of these type codes, written as a short.
     */
    protected static final short stdtTable = (short)0x10;
    protected static final short stdtFloat = (short)0x01;
    protected static final short stdtString= (short)0x02;
    protected static final short stdtBool = (short)0x03;
    protected static final short stdtError = (short)0x04;
    protected static final short stdtBlank = (short)0x05;
    protected static final short stdtInt = (short)0x06;
    protected static final short stdtSkip = (short)0x07;

    protected int colNumber;  // The column number relative to the start of the active selection
    protected OutputStream xlTableStream;

    /**
     * @param pFullProjection the projection written out to the stream
     */
    public SpreadsheetXLTableWriter(QInternalFullProjection pFullProjection, QInternalProjectionRange pRange) {
        super(pFullProjection, pRange);
        flattenColumnHeaders = false;
    }

    /**
     * Reset the column counter before writing the column headers
     */
    protected void writeColumnHeaders() {
        // Resets the counter so that the modulo in writeColumnHeader starts at the first header of
        // each pass.
        colNumber=0;
        super.writeColumnHeaders();
    }

    /** Calculates how many rows to write out */
    protected short numberOfRowsToWrite() {
        if (isCellSelection()) {
            QInternalFullProjectionCellRange range = (QInternalFullProjectionCellRange) selection;
            RowColumn upperLeft = range.getUpperLeft();
            RowColumn lowerRight = range.getLowerRight();

            return (short)(lowerRight.row - upperLeft.row + 1); // +1 is because of inclusiveness
        }

        return (short) (view.getColumnAxis().getCategories().size() + view.getRowAxis().nonCollapsedItemCount());
    }

    /** Calculates how many columns to write out */
    protected short numberOfColumnsToWrite() {
        if (isCellSelection()) {
            QInternalFullProjectionCellRange range = (QInternalFullProjectionCellRange) selection;
            RowColumn upperLeft = range.getUpperLeft();
            RowColumn lowerRight = range.getLowerRight();

            return (short) (lowerRight.column - upperLeft.column + 1); // +1 is because of inclusiveness
        }

        return (short) (view.getRowAxis().getCategories().size() + view.getColumnAxis().nonCollapsedItemCount());
    }

    /** Write the cell selection */
    protected void writeCellSelection() {
        // The table header must precede all item data in the stream.
        writeXLTableFormatHeader();
        super.writeCellSelection();
    }

    /** This writes the entire spreadsheet */
    protected void writeFullSpreadsheet() {
        writeXLTableFormatHeader();
        super.writeFullSpreadsheet();
    }

    /** Write out one blank for each row header category */
    protected void writeBlanksAboveRowHeaders() {
        short numberTimes = (short) view.getRowAxis().getCategories().size();
        for (int c = 0; c < numberTimes; c++) {
            writeString("");
        }
    }

    /**
     * Layout: table type, the fixed 0x0004, row count, then column count, each written as a
     * little-endian short.
     */
    private void writeXLTableFormatHeader() {
        writeShort(stdtTable);
        writeShort((short)0x0004); // Unknown what this is, but it seems to need to be 0x0004
        writeShort(numberOfRowsToWrite());
        writeShort(numberOfColumnsToWrite());
    }

    /**
     * The bytes are built on the first call and kept. Each call returns a new input stream over
     * those same bytes.
     */
    public Object getTransferData0(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }

        if (xlTableStream == null) {
            xlTableStream = new ByteArrayOutputStream();
            write();
        }

        return new ByteArrayInputStream(((ByteArrayOutputStream)xlTableStream).toByteArray());
    }

    public static DataFlavor[] getSupportedFlavors() {
        return new DataFlavor[]{XlTableDataFlavor.cXlTableDataFlavor};
    }

    public DataFlavor[] getTransferDataFlavors() {
        return getSupportedFlavors();
    }

    public static boolean supportsFlavor(DataFlavor flavor) {
        return XlTableDataFlavor.cXlTableDataFlavor.equals(flavor);
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return supportsFlavor(flavor);
    }

    /**
     * Writes the low byte first. For example, 0x0102 becomes the bytes 02 01.
     */
    private void writeShort(short aShort) {
        try {
            xlTableStream.write((byte)aShort);
            xlTableStream.write((byte)(aShort >> 8));
        } catch (IOException e) {
            throw new RuntimeException("While writing a short", e);
        }
    }

    /**
     * A single length byte caps strings at 255 characters, and only the low byte of each char is
     * written. For example, "abc" becomes 02 00 04 00 03 61 62 63.
     */
    private void writeString(String str) {
        try {
            short len = (short) str.length();
            if (len > 0xFF) len = 0xFF;

            // This is the 'data type' of this item
            writeShort(stdtString);

            // This cell's length - the string plus its length byte
            writeShort((short)(len + 1));

            // This is the length byte of the string
            xlTableStream.write((char)len);

            for (int c = 0; c < len; c++) {
                xlTableStream.write(str.charAt(c));
            }
        } catch (IOException e) {
            throw new RuntimeException("While writing string", e);
        }
    }

    /**
     * Writes the raw IEEE bits as four shorts, lowest first, so all 8 bytes are little-endian.
     */
    private void writeFloat(double aFloat) {
        writeShort(stdtFloat);
        writeShort((short)8);
        long l = Double.doubleToRawLongBits(aFloat);
        writeShort((short)(l));
        writeShort((short)(l >> 16));
        writeShort((short)(l >> 32));
        writeShort((short)(l >> 48));
    }

    /**
     * Every error cell is written with the same code, so the kind of error is not kept.
     */
    private void writeError() {
        writeShort(stdtError);

        // Cell length, always 2
        writeShort((short)0x0002);

        // The error code to be put in the cell
        // 0x0000 ---> #null*
        // 0x000F ---> #N/A*
        // 0x07e9 ---> #name
        // 0x07d4 ---> #number
        // 0x07d3 ---> #value*
        // 0x07d2 ---> #REF*
        // 0x07d1 ---> #div/0*
        // 0x07d0 ---> #ZERO*
        writeShort((short)0x000F);
    }

    /** Write a column header */
    protected void writeColumnHeader(String label) {
        // With 3 columns, the counter runs 1,2,0,1,2,0, so blanks come before the first header of
        // each line. With one column the modulo is always 0, which is why that case is tested
        // separately.
        colNumber++;
        int numberOfColumns = view.getColumnAxis().nonCollapsedItemCount();

        // - 1 -> we want the first one for the first set of columns (itemIndex = 0)
        // to go up to len-1, which is the last column
        // modulo gives us this
        colNumber = colNumber % numberOfColumns;

        // The first column header in a line must have blanks above it for other column header-categories,
        // one for each column header...
        // Also, if there is only one column header, we must put out the blanks
        if (colNumber == 1 || numberOfColumns == 1) writeBlanksAboveRowHeaders();

        writeString(label);
    }

    /** Noop for end-of-line */
    protected void writeEndOfLine() {
        // Noop
    }

    /** A noop for delimiters */
    protected void writeDelimiter() {
        // Noop
    }

    /**
     * A null cell is written as an empty string item.
     */
    protected void writeRowColumnValue(int row, int column) {
        QInternalCell cell = this.view.getCellAt(row, column);

        if (cell != null) {
            if (cell.isNumber()) {
                writeFloat(cell.getNumberValue());
            } else if (cell.isError()) {
                writeError();
            } else {
                writeString(cell.getStringRepresentation());
            }
        } else {
            writeString("");
        }
    }

    /** Item header */
    protected void writeRowHeader(String label) {
        writeString(label);
    }

    /** Write node data */
    protected void writeNodeData(QInternalNode node) {
        String label = node.getName();
        writeString(label);
    }
}
