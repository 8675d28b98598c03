/*
 * Streams a delimited text file one line at a time instead of loading it. reset opens the file
 * with a decoder that replaces bad bytes, skips rows, and reads the first line to fix the column
 * count and header names. scanLine then parses each line into Field spans over one shared char
 * buffer, and getColumn parses a span with its column's parser. A span is valid only until the
 * next scanLine. A subgrid reopens the same file with its own row and column skips.
 */
package com.dornelix.general.data.core.internal.text;

import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.data.core.api.DataType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;
import java.util.List;

public class Test2DDataNew extends AbstractText2DData {

	BufferedReader reader;
	
	int currentRow = -1;
	
	String[] headers;

	List<Field> row = CollectionUtilities.createArrayList();
	
	/**
	 * Holds the current line's kept characters, with delimiters, qualifiers and carriage returns
	 * removed, and doubles in size when full.
	 */
	char[] buffer = new char[1024];
	
	File file;
	
	/**
	 * Progress counters: the estimated total characters in the file, one hundredth of that as a
	 * step, the characters read so far, and the next level at which to report.
	 */
	long estimate;
	long increment;
	long currentChars;
	long nextChars;
	
	String delimiters;
	
	boolean coalesceConsecutiveDelimiters;
	
	boolean firstRowIsHeaders;
	
	char fieldQualifier;
	
	int skipRows = 0;
	
	Charset charset;
	
	public Test2DDataNew(TextFile2DDataSource source, File file, String delimiters, char fieldQualifier, boolean coalesceConsecutiveDelimiters, boolean firstRowIsHeaders, Charset charset) throws IOException {
		super(source);
		this.file = file;
		this.charset = charset;
		this.delimiters = delimiters;
		this.coalesceConsecutiveDelimiters = coalesceConsecutiveDelimiters;
		this.firstRowIsHeaders = firstRowIsHeaders;
		this.fieldQualifier = fieldQualifier;
		
		skipRows = 0;
		skipColumns = 0;
		// reset has to run before the types are sized, because it sets actualColumnCount from the
		// first line.
		reset();		
		
		// We don't know the column types, so define them all as String for now
		DataType[] columnTypes = new DataType[actualColumnCount];
		Arrays.fill(columnTypes, DataType.String);
		
		setColumnTypes(columnTypes);
	}
	
	protected Test2DDataNew(Test2DDataNew original, int skipRows, int skipColumns) {
		super(original.source);
		this.file = original.file;
		this.delimiters = original.delimiters;
		this.coalesceConsecutiveDelimiters = original.coalesceConsecutiveDelimiters;
		this.firstRowIsHeaders = original.firstRowIsHeaders;
		this.fieldQualifier = original.fieldQualifier;
		this.charset = original.charset;
		this.skipRows = skipRows;
		this.skipColumns = skipColumns;
		// Reopens the file with this view's skips before it takes the original's types array,
		// which both views then share.
		rewind();
		setColumnTypes(original.getColumnTypes());
	}
	
	protected void reset() throws IOException {
		// Set up the reader
		if (reader != null) {
			reader.close();
		}
		FileInputStream fis = new FileInputStream(file);
		CharsetDecoder decoder = charset.newDecoder();
		// With REPLACE, malformed or unmappable bytes become replacement characters instead of
		// making a read throw.
		decoder.onMalformedInput(CodingErrorAction.REPLACE);
		decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
		// A 20,000-byte file at 1.0 chars per byte gives an estimate of 20000 and an increment of
		// 200; under 100 chars the increment is 0, so every line reports progress.
		estimate = (long)(file.length() * decoder.averageCharsPerByte());
		increment = estimate / 100;
		currentChars = 0;
		nextChars = increment;		
		reader = new BufferedReader(new InputStreamReader(fis, decoder));
		
		// Skip
		for (int ct = 0; ct < skipRows; ct++) {
			scanLine();
		}
		
		// Scan the first row to set the column count
		scanLine();
		// The count covers only the fields kept from this first line, after skipped columns.
		actualColumnCount = row.size();

		// Get headers
		if(firstRowIsHeaders) {
			headers = new String[row.size()];
			for (int ct = 0; ct < headers.length; ct++) {
				headers[ct] = row.get(ct).toString();
			}
			
			// Move on to the first data row
			scanLine();
			}
		else {
			headers = null;
		}
	}
	
	@Override
	public void rewind() {
		try {
			reset();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	protected boolean scanLine() {
		int ptr = 0;
		int start = 0;
		boolean quoted = false;
		boolean lastWasQuote = false;

		int column = 0;
		row.clear();

		try {
			int c;
			// A newline ends the line only outside quotes, so a quoted field can span lines; end
			// of input always stops.
			while (((c = reader.read()) != '\n' || quoted) && c != -1) {
				// Carriage returns are dropped everywhere, even inside quotes.
				if (c == '\r') {
					continue;
				}
				
				// If the character is a delimiter take a field
				if (!quoted && delimiters.indexOf(c) >= 0) {
					// Skipped columns still advance the column number, and their characters stay
					// in the buffer.
					if (column >= skipColumns) {
						row.add(new Field(start, ptr - start));
					}
					column++;
					// The delimiter itself is not stored, so the next field begins at the current
					// write position.
					start = ptr;
					lastWasQuote = false;
					continue;
				}
				
				// Handle the quote character
				if (c == fieldQualifier) {
					// For a,"b,c",d the buffer becomes ab,cd and the fields are (0,1), (1,3) and
					// (4,1).
					if (ptr == start && !quoted && !lastWasQuote) {
						// Start of field
						quoted = true;
						lastWasQuote = false;
						continue;
					}
					if (quoted) {
						// Potential end of field
						quoted = false;
						lastWasQuote = true;
						continue;						
					}
					// A qualifier right after a closing one reopens quoting, and the falls-through
					// line stores one qualifier: "a""b" yields a"b.
					if (lastWasQuote) {
						// Quoted quote
						quoted = true;
					}
				}
				
				// Handle other characters
				lastWasQuote = false;
				if (ptr == buffer.length) {
					buffer = Arrays.copyOf(buffer, buffer.length * 2);
				}
				buffer[ptr++] = (char)c;
			}
			// The last field is added only if it has characters, so "a," yields one field.
			if (ptr > start && column >= skipColumns) {
				row.add(new Field(start, ptr - start));
			}
			
			// Progress Manager
			IProgressManager manager = ThreadProgressManager.getCurrent();
			if (manager != null) {
				// Only stored characters count toward progress, not delimiters, qualifiers or line
				// ends.
				currentChars += ptr;
				if (currentChars >= nextChars) {
					nextChars += increment;
					manager.update((double)currentChars / (double)estimate);
				}
			}
			
			// A blank line is a record with no columns; only the end of the data returns false
			if (row.size() > 0 || c != -1) {
				return true;
			}
			return false;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	private class Field {
		
		int offset;
		int length;

		/**
		 * Marks a span of the shared buffer by its start and length.
		 */
		public Field(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}
		
		@Override
		public String toString() {
			// Reads the buffer when called, so the result comes from whatever line was scanned
			// last.
			return new String(buffer, offset, length);
		}
	}
	
	@Override
	public String getColumnName(int column) {
		column = map(column);

		if (headers != null && column < headers.length) {
			if (headers[column] != null && headers[column].length() != 0) {
				return headers[column]; 
			}
		}
		
		// Unnamed columns are numbered from 1, so index 0 is shown as column 1.
		return Messages.getString("TextFile2DData_Column") + (column + 1);  //$NON-NLS-1$
	}

	@Override
	public int getColumnCount() {
		return actualColumnCount;
	}

	@Override
	public int getRowCount() {
		// Lines are read as they stream and never counted, so the row count is reported as -1.
		return -1;
	}

	@Override
	public boolean nextRecord() {
		return scanLine();
	}

	@Override
	public Object getColumn(int column) {
		column = map(column);
		// A line shorter than the first gives null for its missing columns.
		if (column >= row.size()) {
			return null;
		}
		Field field = row.get(column);
		return getParser(column).parse(buffer, field.offset, field.length);
	}

	@Override
	public void dispose() {
		// The reader is closed and dropped first, then the owner is told of the disposal.
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
			}
			reader = null;
		}
		super.dispose();
	}

	@Override
	public AbstractText2DData getSubgrid(int skipRows, int skipColumns) {
		return new Test2DDataNew(this, skipRows, skipColumns);
	}
	
}
