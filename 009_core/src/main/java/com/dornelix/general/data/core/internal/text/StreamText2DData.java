/*
 * Reads a delimited text file as a grid, one record per nextRecord call. The constructor opens a
 * reader and skips skipRows lines. It builds column names from the next line, scans the rest once
 * to count rows and the widest row, then rewinds to reopen the file. On its first call, nextRecord
 * skips the same lines and the header again, then parses one line per call into currentRowValues,
 * which getRawColumnData reads. The parser gets extra lines through LineIteratorReader, so they
 * come from the same iterator. getSubgrid reopens the file with new skips but copies the counts.
 */
package com.dornelix.general.data.core.internal.text;

import com.dornelix.general.core.iapi.data.DelimitedFieldParser;
import com.dornelix.general.core.iapi.data.LineReader;
import com.dornelix.general.core.iapi.io.UnicodeBOMInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/**
 * A two-dimensional data object representing a stream reader over the text
 * file associated with a text data source.
 */
public class StreamText2DData extends AbstractText2DData {

	private File file;

	private Charset charset;

	private BufferedReader reader;

	/**
	 * Built from reader; the two are always closed together and replaced together in rewind.
	 */
	private Stream<String> lines;

	private List<String> headers = new ArrayList<String>();

	private List<String> currentRowValues = new ArrayList<String>();

	private Iterator<String> lineIterator;

	private DelimitedFieldParser parser;

	private LineIteratorReader lineIteratorReader;

	/**
	 * Maximum number of data rows counted or returned; Integer.MAX_VALUE means no limit.
	 */
	protected int limit;

	/**
	 * Stays -1 until captureHeaders counts rows; it includes skipRows, which getRowCount
	 * subtracts.
	 */
	int rowCount = -1;

	int skipRows = 0;

	/**
	 * Data rows returned by nextRecord since the last rewind, checked against limit.
	 */
	int currentRow;

	protected boolean firstRowIsHeaders;

	public StreamText2DData(AbstractDelimitedText2DDataSource source,
			File file,DelimitedFieldParser parser,boolean firstRowIsHeaders,
			int skipRows,Charset charset)
		throws IOException
	{
		this(source,file,parser,firstRowIsHeaders,skipRows,charset,
			Integer.MAX_VALUE);
	}
		
	public StreamText2DData(AbstractDelimitedText2DDataSource source,
			File file,DelimitedFieldParser parser,boolean firstRowIsHeaders,
			int skipRows,Charset charset,int limit)
			throws IOException {
		super(source);
		this.parser = parser;
		this.skipRows = skipRows;
		this.firstRowIsHeaders = firstRowIsHeaders;
		this.file = file;
		this.charset = charset;
		this.limit = limit;
		this.reader = createReader();
		this.lines = reader.lines();

		// Counting consumes the stream, so on failure the reader is closed here to avoid leaking
		// the file handle, and on success rewind reopens it.
		try {
			captureHeaders(lines.iterator(),true);
		} catch (IOException | RuntimeException e) {
			lines.close();
			reader.close();
			throw e;
		}

		rewind();
	}

	private StreamText2DData(StreamText2DData original, int skipRows,
			int skipColumns) throws IOException {
		super(original);
		this.skipColumns = skipColumns;
		// Clamped so skipping more columns than exist gives 0, e.g. 4 actual and 6 skipped gives 0
		// rather than -2.
		adjustedColumnCount = Math.max(0,actualColumnCount-skipColumns);
		this.skipRows = skipRows;
		this.parser = original.parser;
		this.firstRowIsHeaders = original.firstRowIsHeaders;
		this.file = original.file;
		this.charset = original.charset;
		this.limit = original.limit;

		this.reader = createReader();
		this.lines = reader.lines();

		// With an original count of 12, original skip 2 and new skip 5, this stays 12, so
		// getRowCount() reports 7.
		rowCount = original.rowCount;

		captureHeaders(lines.iterator(),false);

		rewind();
	}

	/**
	 * Each call opens a new file stream that the caller owns and must close.
	 */
	protected BufferedReader createReader() throws IOException {
		return new BufferedReader(new InputStreamReader(
			new UnicodeBOMInputStream(new FileInputStream(file),true),
			charset));
	}
	
	/**
	 * Reads the header row after the skipped rows and, if requested, scans the
	 * remaining lines to determine row and column counts.
	 */
	private void captureHeaders(Iterator<String> lineIterator,
		boolean getCounts) throws IOException {
		headers = new ArrayList<String>();
		int columnCount = 0;
		// Starts at skipRows because getRowCount subtracts it again.
		int rowCount = skipRows;
		int skips = skipRows;
		while (skips-- > 0 && lineIterator.hasNext()) {
			lineIterator.next();
		}
		String line;
		int cc;
		String text;
		// The parser may read continuation lines through this reader, which advances the same
		// iterator, so those lines are not counted as rows below.
		LineIteratorReader in = new LineIteratorReader(lineIterator);
		if (lineIterator.hasNext()) {
			line = lineIterator.next();
			parser.reset(line,in);
			while (parser.hasNext()) {
				++columnCount;
				text = parser.next();
				// Blank or whitespace-only header cells, and every cell when there is no header
				// row, get a generated name numbered from 1 by position.
				if (firstRowIsHeaders && text.trim().length() > 0) {
					headers.add(text.trim());
				} else {
					headers.add(MessageFormat.format(
							Messages.getString(
									"StreamText2DData.ColumnNamePattern"), //$NON-NLS-1$
								columnCount));
				}
			}
		}

		if (getCounts) {
			// Without a header row, the line just parsed is itself the first data row.
			if (!firstRowIsHeaders) {
				++rowCount;
			}
			while (lineIterator.hasNext() && (limit == Integer.MAX_VALUE || rowCount < limit)) {
				++rowCount;
				line = lineIterator.next();
				parser.reset(line,in);
				cc = 0;
				while (parser.hasNext()) {
					++cc;
					parser.next();
				}
				columnCount = Math.max(cc, columnCount);
			}
			this.rowCount = rowCount;
			initializeColumnCounts(columnCount);
		}
	}

	@Override
	public void rewind() {
		try {
			if (reader != null) {
				lines.close();
				reader.close();
			}
			reader = createReader(); 
			lines = reader.lines();
			// Clearing the iterator makes the next nextRecord skip rows and the header again from
			// the reopened file.
			lineIterator = null;
			currentRow = 0;
		} catch (IOException impossible) {
			throw new RuntimeException(impossible);
		}
	}

	@Override
	public boolean nextRecord() {
		if (lineIterator == null) {
			lineIterator = lines.iterator();
			lineIteratorReader = new LineIteratorReader(lineIterator);
			int sr = skipRows;
			while (sr-- > 0 && lineIterator.hasNext()) {
				lineIterator.next();
			}
			// The header line is parsed only to consume it and any continuation lines; its values
			// are cleared before the first data row is parsed.
			if (firstRowIsHeaders) {
				if (lineIterator.hasNext()) {
					String line = lineIterator.next();
					try {
						parseCurrentLine(line);
					} catch (IOException e) {
						return false;
					}
				}
			}
		}
		// A parse failure ends iteration with false rather than throwing.
		if (lineIterator.hasNext() && currentRow < limit) {
			String line = lineIterator.next();
			currentRowValues.clear();
			try {
				parseCurrentLine(line);
			} catch (IOException e) {
				return false;
			}
			++currentRow;
			return true;
		}
		return false;
	}

	private void parseCurrentLine(String line) throws IOException {
		parser.reset(line,lineIteratorReader);
		while (parser.hasNext()) {
			currentRowValues.add(parser.next());
		}
	}

	@Override
	public void dispose() {
		if (reader != null) {
			lines.close();
			try {
				reader.close();
			} catch (IOException impossible) {
			}
			lines = null;
			reader = null;
		}
		super.dispose();
	}

	@Override
	public int getColumnCount() {
		return adjustedColumnCount;
	}

	@Override
	public int getRowCount() {
		return rowCount - skipRows;
	}

	@Override
	public String getColumnName(int column) {
		int offset = map(column);
		// Columns beyond the header row get a generated name numbered by raw position.
		return offset < headers.size() ? headers.get(offset) : MessageFormat
				.format(Messages
						.getString("StreamText2DData.ColumnNamePattern"), //$NON-NLS-1$
						offset + 1);
	}
	
	@Override
	public String getColumnLabel(int column) {
		int col = map(column);
		// A non-null label from the source for this raw column wins; otherwise the header or
		// generated name is used.
		String[] columnLabels = source.getColumnLabels();
		if (columnLabels != null && col >= 0 && col < columnLabels.length && columnLabels[col] != null) {
			return columnLabels[col];
		}
		return getColumnName(column);
	}

	@Override
	protected String getRawColumnData(int offset) {
		// Rows shorter than the widest row yield null for their missing columns.
		return (offset < currentRowValues.size()) ? currentRowValues
				.get(offset) : null;
	}

	@Override
	public AbstractText2DData getSubgrid(int skipRows, int skipColumns) {
		try {
			return new StreamText2DData(this,skipRows,skipColumns);
		}catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * A LineReader that reads lines from the given iterator
	 */
	private class LineIteratorReader implements LineReader {
		private Iterator<String> iterator;
		
		LineIteratorReader(Iterator<String> it) {
			iterator = it;
		}

		/**
		 * Returns null at end of input; close does nothing because the enclosing object owns and
		 * closes the underlying stream.
		 */
		public String readLine() {
			return iterator.hasNext() ? iterator.next() : null;
		}

		public void close() {
			
		}
	}
}
