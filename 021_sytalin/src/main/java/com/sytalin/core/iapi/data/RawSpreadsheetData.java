/*
 * Turns tabular input into a read-only grid of values with optional per-cell formats. The input
 * can come from the system clipboard (XML spreadsheet, CSV or tab-delimited text), from a view
 * selection, from a CSV stream or string, or from a caller's Grid. The static factories parse text
 * into an IndexedStringData (a row-major flat list plus row and column counts) and wrap it in
 * RawSpreadsheetDataGridImpl; only the XML spreadsheet path attaches a format list. getSubgrid
 * layers an offset view over any instance. The Row, Column and iterator inner classes call the
 * enclosing instance's counts and getField, so they use the coordinates of whichever grid created
 * them.
 */
package com.sytalin.core.iapi.data;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.iapi.clipboard.CSVDataFlavor;
import com.sytalin.core.iapi.clipboard.TabDelimitedDataFlavor;
import com.sytalin.core.iapi.clipboard.XMLSpreadsheetDataFlavor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.core.internal.clipboard.IndexedFormatList;
import com.sytalin.core.internal.data.XMLSpreadsheetReader;
import com.sytalin.core.internal.view.spreadsheet.SpreadsheetCSVWriter;
import com.sytalin.core.internal.view.spreadsheet.UnknownSpreadsheetFormat;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.iapi.clipboard.SystemClipboard;
import com.dornelix.general.core.iapi.data.BufferedLineReader;
import com.dornelix.general.core.iapi.data.CSVFieldParser;
import com.dornelix.general.core.iapi.data.DelimitedFieldParser;
import com.dornelix.general.core.iapi.data.LineReader;
import com.dornelix.general.core.iapi.data.RawTextData;
import com.dornelix.general.core.iapi.data.TabDelimitedFieldParser;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Raw input data, for example pasted from the clipboard or read from delimited text,
 * exposed as a grid of values.
 */
public abstract class RawSpreadsheetData {
	static {
		// Registering at class load means the CSV flavor is in place before any factory below asks
		// whether the clipboard holds CSV.
		CSVDataFlavor.register();
	}

	/**
	 * Tries the XML spreadsheet flavor first, the only path here that carries a format list, then
	 * falls back to CSV and tab-delimited text; the result is null when the clipboard holds none
	 * of these.
	 */
	public static RawSpreadsheetData rawDataFromClipboard () throws IOException,
		UnsupportedFlavorException{

		RawSpreadsheetData result = null;

		result = rawDataFromXMLSpreadsheetClipboard();

		if (result == null) {
			result = rawTextDelimitedFlavorFromClipboard ();
		}

		return result;
	}

	/**
	 * CSV is taken over tab-delimited text when both are present; either way the result has no
	 * formats, and it is null when neither flavor is available.
	 */
	public static RawSpreadsheetData rawTextDelimitedFlavorFromClipboard () throws IOException,
		UnsupportedFlavorException{

		RawSpreadsheetData result = null;

		IndexedStringData indexedData;
		
		if (CSVDataFlavor.clipboardContainsCSV ()){
			indexedData = parseFromCSV ((InputStream)SystemClipboard.instance().getData (CSVDataFlavor.cCSVDataFlavor));
			result = new RawSpreadsheetDataGridImpl (indexedData,null);
		} else if (TabDelimitedDataFlavor.clipboardContainsTabDelimitedValues()){
			// The tab-delimited text arrives as a Reader built from the best available text
			// flavor, not as a raw stream as in the CSV branch.
			Reader reader = TabDelimitedDataFlavor.getBestTextFlavor ().getReaderForText (SystemClipboard.instance().getContents ());
			indexedData = parseFromTabDelimited (reader);
			result = new RawSpreadsheetDataGridImpl (indexedData,null);
		}

		return result;
	}
	
	public static RawSpreadsheetData rawDataFromXMLSpreadsheetClipboard () throws IOException{
		
		// Returning null instead of throwing when the flavor is absent is what lets
		// rawDataFromClipboard fall through to the text flavors.
		if (XMLSpreadsheetDataFlavor.clipboardContainsXMLSpreadsheet ()) {

			// create a temporary XMLSpreadsheetReader
			// so we can read the data from the clipboard.
			XMLSpreadsheetReader xmlReader = new XMLSpreadsheetReader ();
			try {
				xmlReader.readFromClipboard ();
			} catch (UnsupportedFlavorException e) {
				// The checked flavor exception is rethrown unchecked, so this method declares only
				// IOException.
				throw new RuntimeException ("Unsupported XML Clipboard type: ",e);
			}

			// The reader's fields may include Number objects, which IndexedStringData.getValue
			// turns into number values, while the format list answers getFormatAt.
			return new RawSpreadsheetDataGridImpl (
					new IndexedStringData (xmlReader.getFields(),xmlReader.getRowCount(),xmlReader.getColumnCount()),
					xmlReader.getFormatList ()
			);
		}

		return null;
	}

	public static RawSpreadsheetData rawDataFromGrid (Grid fields) {
		return new RawSpreadsheetDataGridImpl (fields,null);
	}

	public static RawSpreadsheetData rawDataFromSelection (QInternalFullProjection view, QInternalFullProjectionCellRange selection) {
		// create CSV text from the selection.
		SpreadsheetCSVWriter csvWriter = new SpreadsheetCSVWriter (view,selection,true,true);
		// The selection makes a round trip through CSV text, so every cell comes back as a parsed
		// string and no formats survive.
		String rawCSV = (String)csvWriter.getApplicationTransferable ();

		IndexedStringData indexedData;

		try {
			indexedData = parseFromDelimitedText (new BufferedLineReader(new StringReader (rawCSV)),new CSVFieldParser (false));
		} catch (IOException e) { throw new RuntimeException ("while reading app clipboard",e); }

		// Always null here, so getFormatAt on the result returns null for every cell.
		IndexedFormatList formats = null;

		return new RawSpreadsheetDataGridImpl (indexedData,formats);
	}

	public static RawSpreadsheetData rawDataFromDelimitedText (LineReader reader, DelimitedFieldParser parser) throws IOException {
		// A limit of -1 means every line is read.
		return rawDataFromDelimitedText (reader,parser,-1);
	}

	public static RawSpreadsheetData rawDataFromDelimitedText (LineReader reader, DelimitedFieldParser parser, int maxLines) throws IOException {
		IndexedStringData indexedData = parseFromDelimitedText(reader,parser,maxLines);
		
		return new RawSpreadsheetDataGridImpl (indexedData,null);
	}

	/**
	 * IO failures are rethrown unchecked here, unlike rawDataFromCSVString, which passes
	 * IOException on to its caller.
	 */
	public static RawSpreadsheetData rawDataFromCSVInputStream (InputStream stream) {
		IndexedStringData indexedData;
		
		try {
			indexedData = parseFromCSV (stream);
		} catch (IOException e) { throw new RuntimeException ("while reading csv stream",e); }

		return new RawSpreadsheetDataGridImpl (indexedData,null);
	}

	public static RawSpreadsheetData rawDataFromCSVString (String csvString) throws IOException {
		IndexedStringData indexedData = parseFromDelimitedText(
				new BufferedLineReader(new StringReader(csvString)), new CSVFieldParser()
		);

		return new RawSpreadsheetDataGridImpl (indexedData,null);
	}

	private static IndexedStringData parseFromCSV (InputStream stream) throws IOException {
		// No charset is given, so the stream is decoded with the platform default charset.
		return parseFromDelimitedText(new BufferedLineReader(new InputStreamReader(stream)),new CSVFieldParser());
	}

	private static IndexedStringData parseFromTabDelimited (Reader reader) throws IOException {
		return parseFromDelimitedText(new BufferedLineReader(reader),new TabDelimitedFieldParser());
	}

	private static IndexedStringData parseFromDelimitedText (LineReader in, DelimitedFieldParser fieldIterator) throws IOException {
		return parseFromDelimitedText(in, fieldIterator, -1);
	}

	/**
	 * Reads lines until the reader is exhausted or the line budget runs out, where a negative
	 * budget means no limit. Each line's fields are appended to a row-major list, and empty
	 * strings pad the list so every row ends up as wide as the widest one seen.
	 */
	private static IndexedStringData parseFromDelimitedText (LineReader in, DelimitedFieldParser fieldIterator, int lines) throws IOException {
		String line;
		String lastLine = null;
		IndexedStringData indexedData = new IndexedStringData(new ArrayList<Object>(),0,0);

		// readLine runs before the budget test, so when the budget stops the loop, one more line
		// has already been taken from the reader.
		while (	(line = in.readLine ()) != null && (lines < 0 || lines-- > 0)){
			lastLine = line;
			// The parser is reset with each new line and is also handed the reader itself.
			fieldIterator.reset (line,in);
			int ct=0;
			while (fieldIterator.hasNext()){
				indexedData.fields.add (fieldIterator.next());
				ct++;
			}
			// columnCount starts at 0, so a first line with fields goes to the growth branch
			// below, which sets the width.
			if (indexedData.columnCount < 0){
				indexedData.columnCount = ct;
			} else if (ct < indexedData.columnCount){ // add missing columns as empty strings
				for (;ct<indexedData.columnCount;ct++){
					indexedData.fields.add ("");
				}
			} else if (ct > indexedData.columnCount){ // the column count grew, so pad every
												// earlier row with empty fields.
				int col;
				// Each earlier row is widened in place, using the new width because the rows
				// before it are already widened. Example: rows a,b then c,d,e give the list
				// a,b,c,d,e; row 0 gets an empty string inserted at 0*3+2, which yields
				// a,b,"",c,d,e.
				for (int row=0;row < indexedData.rowCount; row++){
					for (col=indexedData.columnCount;col < ct; col++){
						indexedData.fields.add (row * ct + col,"");
					}
				}
				indexedData.columnCount = ct;
			}
			indexedData.rowCount ++;
		}

		// A blank trailing line is dropped from the row count when the parser trims; its padded
		// fields stay in the list, but they lie past the last counted row.
		if (lastLine != null && fieldIterator.isTrim()){
			if (lastLine.trim ().length () == 0){
				indexedData.rowCount --;
			}
		}

		// Input with no lines, or only lines without fields, becomes a 1x1 grid holding one empty
		// string instead of a zero-width grid.
		if (indexedData.columnCount <= 0){
			indexedData.columnCount = 1;
			indexedData.rowCount = 1;
			indexedData.fields.add ("");

		}

		return indexedData;
	}

	/**
	 * fields is read row-major at row*columnCount+column and may hold only Strings and Numbers,
	 * since IndexedStringData.getValue casts everything else to String.
	 */
	public static RawSpreadsheetData gridFromFields (ArrayList<Object> fields, int rowCount, int columnCount){
		return new RawSpreadsheetDataGridImpl (new IndexedStringData(fields,rowCount,columnCount),null);
	}

	public abstract int getRowCount();
	public abstract int getColumnCount();
	public abstract Iterator<Row> getRows ();
	public abstract Iterator<Column> getColumns ();
	public abstract QValue getField (int row, int column);

	public abstract QFormat getFormatAt (int row, int column);

	/**
	 * Wraps any Grid, adding an optional format list; only the XML spreadsheet factory passes a
	 * non-null list.
	 */
	private static class RawSpreadsheetDataGridImpl extends RawSpreadsheetData {
		Grid grid;
		IndexedFormatList formats;

		private RawSpreadsheetDataGridImpl (Grid grid, IndexedFormatList indexedFormats){
			this.grid = grid;
			this.formats = indexedFormats;
		}

		public int getRowCount() {
			return grid.getRowCount();
		}

		public int getColumnCount() {
			return grid.getColumnCount();
		}

		public Iterator<Row> getRows () {
			return new RowIterator();
		}

		public Iterator<Column> getColumns (){
			return new ColumnIterator();
		}

		public QValue getField (int row, int column){
			return grid.getValue (row,column);
		}

		/**
		 * Without a format list, every cell reports a null format.
		 */
		public QFormat getFormatAt (int row, int col) {
			if (formats != null){
				return formats.getFormatAt (row,col);
			}

			return null;
		}

	}

	/**
	 * A zero offset in both directions returns this same instance, not a new view.
	 */
	public RawSpreadsheetData getSubgrid (int rowOffset, int columnOffset){
		if (rowOffset == 0 && columnOffset == 0){
			return this;
		} else {
			return new RawSpreadsheetDataSubGridImpl (this,rowOffset,columnOffset);
		}
	}

	/**
	 * A view that shifts coordinates into its parent: with a row offset of 2 on a 5-row parent, it
	 * reports 3 rows, and its row 0 reads the parent's row 2.
	 */
	private static class RawSpreadsheetDataSubGridImpl extends RawSpreadsheetData {
		RawSpreadsheetData parent;
		int rowOffset;
		int columnOffset;

		RawSpreadsheetDataSubGridImpl (RawSpreadsheetData parent, int rowOffset, int columnOffset){
			this.parent = parent;
			this.rowOffset = rowOffset;
			this.columnOffset = columnOffset;
		}

		public int getColumnCount() {
			return parent.getColumnCount() - columnOffset;
		}

		public QValue getField (int row, int column) {
			// Offsets add up along a chain, so a subgrid of a subgrid reaches the base grid at the
			// sum of both offsets.
			return parent.getField(rowOffset + row,columnOffset+column);
		}

		public int getRowCount() {
			return parent.getRowCount() - rowOffset;
		}

		public Iterator<Row> getRows() {
			return new RowIterator ();
		}

		public Iterator<Column> getColumns (){
			return new ColumnIterator ();
		}

		public QFormat getFormatAt(int row, int col) {
			return parent.getFormatAt (rowOffset + row,columnOffset + col);
		}

	}


	/**
	 * The bounds check uses this instance's own counts, so on a subgrid the limit is the reduced
	 * count.
	 */
	public Row getRowAt (int offset){
		if (offset < getRowCount() && offset >= 0){
			return new Row (offset);
		} else {
			throw new IndexOutOfBoundsException ("Offset out of bounds: " + offset);
		}
	}


	public Column getColumnAt (int offset){
		if (offset < getColumnCount() && offset >= 0){
			return new Column (offset);
		} else {
			throw new IndexOutOfBoundsException ("Offset out of bounds: " + offset);
		}
	}

	/**
	 * hasNext reads getRowCount on each call, so it follows the counts of the instance this
	 * iterator was created on.
	 */
	private class RowIterator implements Iterator<Row> {
		int row = 0;

		public boolean hasNext (){
			if (row < getRowCount ()){
				return true;
			}
			return false;
		}

		public Row next () {
			return new Row (row++);
		}

		public void remove (){
			throw new RuntimeException ("Remove unsupported");
		}
	}

	/**
	 * A Row holds only an index, and each access reads the value from the enclosing grid at that
	 * moment.
	 */
	public class Row {
		private int row;
		Row (int row){
			this.row = row;
		}
		public Iterator<QValue> getFields () {
			return new FieldIterator (row,false);
		}
		public QValue getColumn (int column) {
			return getField (row,column);
		}

	}

	private class ColumnIterator implements Iterator<Column> {
		int column = 0;

		public boolean hasNext (){
			if (column < getColumnCount ()){
				return true;
			}
			return false;
		}

		public Column next () {
			return new Column (column++);
		}

		public void remove (){
			throw new RuntimeException ("Remove unsupported");
		}
	}

	public class Column {
		private int column;
		Column (int col) {
			this.column = col;
		}
		public Iterator<QValue> getFields () {
			return new FieldIterator (column,true);
		}
		public QValue getRow (int row) {
			return getField(row,column);
		}
	}


	/**
	 * With iteratingRows set, the iterator walks down one column (Column.getFields); otherwise it
	 * walks across one row (Row.getFields).
	 */
	private class FieldIterator implements Iterator<QValue>{
		int column,row;
		boolean iteratingRows;

		/**
		 * offset fixes the column when walking down a column, or the row when walking across a
		 * row; the other coordinate starts at 0.
		 */
		FieldIterator (int offset, boolean iteratingRows){
			this.iteratingRows = iteratingRows;
			column = 0;
			row = 0;
			if (iteratingRows){
				column = offset;
			} else {
				row = offset;
			}
		}

		public boolean hasNext() {
			if (iteratingRows){
				if (row < getRowCount ()) return true;
				return false;
			} else {
				if (column < getColumnCount ()) return true;
				return false;
			}
		}

		public QValue next () {
			QValue field = getField (row,column);
			if (iteratingRows){
				row++;
			} else {
				column++;
			}
			return field;
		}

		public void remove (){
			throw new RuntimeException ("Remove unsupported");
		}
	}


	/**
	 * Minimal source for rawDataFromGrid: counts plus a value lookup by zero-based row and column.
	 */
	public interface Grid {
		public int getRowCount ();
		public int getColumnCount ();
		public QValue getValue (int row,int column);
	}


	/**
	 * Stores cells row-major in one flat list whose entries are Strings or Numbers.
	 */
	private static class IndexedStringData implements Grid {
		protected ArrayList<Object> fields;
		protected int rowCount,columnCount;

		public IndexedStringData (ArrayList<Object> fields,int rowCount, int columnCount){
			this.fields = fields;
			this.rowCount = rowCount; this.columnCount = columnCount;
		}

		public int getColumnCount() { return this.columnCount; }

		public QValue getValue(int row, int column) {
			// The cell at row 2, column 1 of a 3-column grid is at index 2*3+1 = 7.
			Object field = fields.get(row*columnCount+column);
			if (field instanceof Number){
				return QInternalValueFactory.cInstance.createNumberValue(((Number)field).doubleValue());
			} else {
				// Every non-Number entry is cast to String, so the list may hold nothing else.
				return QInternalValueFactory.cInstance.createStringValue((String) field);
			}
		}

		public int getRowCount() { return this.rowCount; }
	}

	/**
	 * Renders each XML clipboard cell as text, applying the cell's number format to numbers when
	 * one is set; returns null when the clipboard holds no XML spreadsheet. IO and flavor errors
	 * are rethrown unchecked.
	 */
	public static RawTextData rawTextDataFromXMLSpreadsheetClipboard () {
		if (XMLSpreadsheetDataFlavor.clipboardContainsXMLSpreadsheet ()) {

			// create a temporary XMLSpreadsheetReader
			// so we can read the data from the clipboard.
			XMLSpreadsheetReader xmlReader = new XMLSpreadsheetReader ();
			try {
				xmlReader.readFromClipboard ();
			} catch (IOException e) {
				throw new RuntimeException (e);
			} catch (UnsupportedFlavorException e) {
				throw new RuntimeException ("Unsupported XML Clipboard type: ",e);
			}

			List<String> strings = new ArrayList<String>();

			IndexedFormatList formats = xmlReader.getFormatList ();
			int index = -1;
			for (Object field : xmlReader.getFields ()){
				index++;
				// The flat index is split row-major: with 3 columns, index 7 is row 2, column 1.
				int row = index/xmlReader.getColumnCount();
				int column = index%xmlReader.getColumnCount();

				// The format list must hold UnknownSpreadsheetFormat entries, or this cast throws
				// ClassCastException.
				UnknownSpreadsheetFormat format = (UnknownSpreadsheetFormat)formats.getFormatAt (row,column);

				// A number becomes formatted text only when its cell has a format that carries a
				// number format; every other field uses toString.
				if (field instanceof Number && format != null && format.getNumberFormat() != null){
					strings.add (format.getNumberFormat().format (((Number)field).doubleValue()));
				} else {
					strings.add (field.toString ());
				}
			}
			// The strings keep the reader's row-major order and dimensions.
			return new RawTextData.RawTextDataImpl (strings,xmlReader.getRowCount(),xmlReader.getColumnCount());
		}

		return null;
	}

}
