package com.dornelix.general.data.core.internal.fixed;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.DataTypeParser;
import com.dornelix.general.data.core.iapi.fixed.XFixedWidthField;
import com.dornelix.general.data.core.iapi.fixed.XFixedWidthFileData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/*
 * FixedWidthFileData is a fixed-width implementation of the XFixedWidthFileData interface,
 * reading plain or gzipped text files line by line.
 */
public class FixedWidthFileData
	implements
		XFixedWidthFileData {
	
	List<XFixedWidthField> fields = CollectionUtilities.createArrayList();
	
	File file;
	BufferedReader reader;
	char buffer[];
	int repeat = 1;
	int rowCount = -1;
	int currentRepetition = 0;
	protected boolean firstRowIsHeaders = false;
	protected List<String> defaultColumnNames = CollectionUtilities.createArrayList();
	
	public static class Factory
		extends GenericFactory<XFixedWidthFileData>
		implements XFixedWidthFileData.Factory {
		/**
		 * Create an instance of the Factory using the FixedWidthFileData implementation.
		 */
		public Factory() {
			super(FixedWidthFileData.class);
		}
		public XFixedWidthFileData create(File file, List<XFixedWidthField> fields, int repeat, boolean firstRowIsHeaders) {
			return new FixedWidthFileData(file, fields, repeat, firstRowIsHeaders);
		}
	}
	/**
	 * c'tor - indicate the data file and specific fields you want to use from
	 * the file data
	 * 
	 * @param file - the data file
	 * @param fields list of field descriptors
	 * @param repeat number of times the file contents are repeated (at least 1)
	 * @param firstRowIsHeaders whether the first line holds the column names
	 */
	public FixedWidthFileData(File file, List<XFixedWidthField> fields, int repeat, boolean firstRowIsHeaders) {
		this.file = file;
		// A repeat below 1 is treated as 1.
		this.repeat = Math.max(1, repeat);
		// Copied so that later changes to the caller's list do not affect this reader.
		this.fields = new ArrayList<XFixedWidthField>(fields);
		this.firstRowIsHeaders = firstRowIsHeaders;
		// The first read opens the file and fills the default column names; countRows then walks
		// every record and leaves the position rewound.
		rewind();
		nextRecord();
		rewind();
		countRows();
	}
	public static Factory cFactory = new Factory();

	/**
	 * Answer a list of field specifications, indicating the name,
	 * data type, starting position and width for each field
	 * 
	 * @return List of XFixedWidthField
	 */
	public List<XFixedWidthField> getFields() {
		return CollectionUtilities.unmodifiableList(fields);
	}
	

	/**
	 * Answer the maximum number of columns there are for each record
	 * 
	 * @return int
	 */
	public int getColumnCount() {
		return fields.size();
	}

	/**
	 * Answer the number of records in the data file, multiplied by the repeat count.
	 * 
	 * @return int
	 */
	public int getRowCount() {
		return rowCount;
	}
	/**
	 * Counts through nextRecord, so header lines are skipped, and rewinds so that reading restarts
	 * at the first record.
	 */
	private void countRows() {
		int count = 0;
		rewind();
		while (nextRecord())
			++count;
		rowCount = count;
		rewind();
	}
	/**
	 * Answer the name of the indicated column.
	 * 
	 * @param column int - starts at 0.  The name is from the column descriptor; if that has
	 * 				no name, the default name is used (from the first row if firstRowIsHeaders).
	 * @return String
	 */
	public String getColumnName(int column) {
		String name = fields.get(column).getName();
		// A field without a name uses the default name; a column out of range throws.
		return name == null ? defaultColumnNames.get(column) : name;
	}

	/**
	 * Answer the data type of the indicated column.
	 * 
	 * @param column int - starts at 0
	 * @return DataType
	 */
	public DataType getType(int column) {
		return fields.get(column).getType();
	}

	/**
	 * Rewind to the first record
	 *
	 */
	public void rewind() {
		rewindFile();
		// rewindFile alone, used between repetitions, keeps the repetition count; this resets it.
		currentRepetition = 0;
	}
	private void rewindFile() {
		if (reader != null) {
			try {
				reader.close();
			}
			catch (IOException io) {
				throw new RuntimeException(io);
			}
			// A null reader makes the next nextRecord reopen the file.
			reader = null;
			buffer = null;
		}
	}
	/**
	 * Advance to the next record in the data file.
	 * @return true if a record was read, false if there are no more records
	 */
	public boolean nextRecord() {
		boolean setNames = false;
		try {
			if (reader == null) {
				// Names ending in ".gz" are read through gzip; both paths decode with the platform
				// default charset.
				if (file.getName().endsWith(".gz")) //$NON-NLS-1$
					reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(file))));
				else
					reader = new BufferedReader(new FileReader(file));
				// This happens on every open, including each repetition, so the header line is
				// skipped each time.
				setNames = true;
			}
			String buffString = null;
			if ((buffString = reader.readLine()) == null) {
				++currentRepetition;
				// With repeat 3 the file is read three times, and the third end of file returns
				// false.
				if (currentRepetition < repeat){
					rewindFile();
					return nextRecord();
				}
				return false;
			}
			buffer = buffString.toCharArray();
		} catch (IOException io) {
			throw new RuntimeException(io);
		}
		if (setNames) {
			fillDefaultColumnNames();
			if (getFirstRowIsHeaders())
				return nextRecord();
		}
			
		return true;
	}

	private void fillDefaultColumnNames() {
		for (int index = 0; index < fields.size(); ++index) {
			defaultColumnNames.add(getFirstRowIsHeaders() ? getFirstRowAsColumnName(index) : Messages.getString("FixedWidthFileData_Column") + (index + 1)); //$NON-NLS-1$
		}
	}

	private String getFirstRowAsColumnName(int index) {
		// Header text is read with the string parser whatever the field type; a null result falls
		// back to the numbered default name.
		Object obj = (fields.get(index)).parse(buffer, DataTypeParser.cStringParser);
		return obj == null ? Messages.getString("FixedWidthFileData_Column") + (index + 1) : obj.toString(); //$NON-NLS-1$
	}

	/**
	 * Answer the data at the indicated column offset on the current row
	 * 
	 * @param offset int - starts at 0
	 * @return Object
	 */
	public Object getColumn(int offset) {
		// Valid only after nextRecord has returned true.
		return (fields.get(offset)).parse(buffer);
	}

	/**
	 * Dispose of the definition.
	 */
	public void dispose() {
		rewind();
	}
	public boolean getFirstRowIsHeaders() {
		return firstRowIsHeaders;
	}

}
