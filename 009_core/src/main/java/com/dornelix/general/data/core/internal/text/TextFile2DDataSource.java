package com.dornelix.general.data.core.internal.text;

import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.OperationFailedException;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.context.IFileFinderContext;
import com.dornelix.general.core.api.context.XThreadContext;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.data.BufferedLineReader;
import com.dornelix.general.core.iapi.data.RawTextData;
import com.dornelix.general.core.iapi.file.IHasFile;
import com.dornelix.general.core.iapi.privilege.FileCanRead;
import com.dornelix.general.core.iapi.privilege.FileExists;
import com.dornelix.general.core.iapi.util.FileUtils;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.Field;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.iapi.AbstractTwoDimensionalDataSource;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.core.iapi.text.XText2DData;
import com.dornelix.general.data.core.iapi.text.XText2DDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.security.AccessController;
import java.util.Arrays;
import java.util.Map;

/**
 * A two-dimensional data source that reads delimited text from a file, a reader or raw text data. The list of
 * delimiters, whether consecutive delimiters should be treated as one, and which character should be used as the
 * 'field-qualifier' are configurable.
 * 
 * The data is returned via {@link #getData(IAuthInfoContext)}. A smaller 'preview' is produced via
 * {@link #getPreviewData()}.
 * 
 */
public class TextFile2DDataSource extends AbstractTwoDimensionalDataSource implements XText2DDataSource, AbstractText2DData.Owner {
	protected File		              file;
	protected Charset                 charset                        = cASCII;
	protected Reader	              input;
	protected String	              delimiters		             = ",";
	protected boolean	              coalesceConsecutiveDelimiters	 = false;
	protected char			          fieldQualifier		         = '"';
	protected int			          skipRows;
	protected int			          skipColumns;
	protected boolean[]		          includeColumn;
	protected AbstractText2DData	  data;
	protected AbstractText2DData	  subData;
	protected RawTextData	          rawData;
	protected Text2DData		      previewData;
	protected DataType[]	          dataTypes;
	protected boolean			      firstRowIsHeaders	             = true;
	
	private static Charset cASCII = Charset.forName("US-ASCII"); //$NON-NLS-1$

	private static final String		    sFileKey		                        = "file";		                             //$NON-NLS-1$
	private static final String		    sRelativeFileKey	                    = "relative-file";	                         //$NON-NLS-1$
	private static final String		    sIncludeColumnsKey	                    = "include-columns";	                     //$NON-NLS-1$
	private static final String		    sDelimiterKey	                        = "delimiters";	                             //$NON-NLS-1$
	private static final String		    sCoalesceDelimitersKey                = "coalesce-consecutive-delimiters";     //$NON-NLS-1$
	private static final String		    sFieldQualifierKey	                    = "field-qualifier";	                     //$NON-NLS-1$
	private static final String		    sSkipRowsKey	                        = "skip-rows";	                             //$NON-NLS-1$
	private static final String		    sFirstRowIsHeaderKey	                = "first-row-header";	                     //$NON-NLS-1$
	private static final String		    sSkipColumnsKey	                        = "skip-columns";	                         //$NON-NLS-1$
	private static final String		    sDataTypeKey	                        = "data-types";	                             //$NON-NLS-1$
	private static final String		    sCharsetKey	                            = "charset";	                             //$NON-NLS-1$

	/**
	 * Creates a data source with no starting configuration.
	 */
	TextFile2DDataSource() {
	}

	/**
	 * Returns fields describing this data source.
	 */
	public Field[] getDescription() {
		return new Field[]{
		  new Field(Messages.getString("TextFile2DDataSource_Field1"),  //$NON-NLS-1$
		    null), 
		  new Field(Messages.getString("TextFile2DDataSource_Field2"),  //$NON-NLS-1$		    
		    file != null ? file.toString() : null),
		  new Field(Messages.getString("TextFile2DDataSource_Field3"),  //$NON-NLS-1$		    
		    delimiters),
		  new Field(Messages.getString("TextFile2DDataSource_Field4"),  //$NON-NLS-1$		    
		    dataTypes != null ? String.valueOf(dataTypes.length) : null)};
	}

	/**
	 * A file source is reopened on every call and the previous reader is closed first. A reader
	 * source is instead rewound to the mark set in setData(Reader). Any IOException is rethrown as
	 * a RuntimeException.
	 */
	protected Reader getInput() {
		try {
			if (file != null) {
				if (input != null)
					input.close();
				
				ensureFileExists(); 
	
				input = new InputStreamReader(new FileInputStream(file), charset);
			}
			else if (input != null) {
				input.reset();
			}
			return input;
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * When the file is missing or unreadable, the thread's IFileFinderContext is asked for a
	 * replacement until one exists and is readable. With no context this throws
	 * OperationFailedException; a null answer throws OperationCanceledException. Each request
	 * names the original file, and the accepted replacement becomes the new file.
	 */
	private void ensureFileExists() {
		if (!AccessController.doPrivileged(new FileExists(file))
			|| !AccessController.doPrivileged(new FileCanRead(file))) {
			IFileFinderContext ctx = XThreadContext.cInstance.getContextObject(IFileFinderContext.class);
			if (ctx == null)
				throw new OperationFailedException(Messages.getString("TextFile2DDataSource_FileNotFoundMsg") + file); //$NON-NLS-1$

			File newFile = file;
			while (!AccessController.doPrivileged(new FileExists(newFile)) 
				|| !AccessController.doPrivileged(new FileCanRead(newFile))) {
				// Ask the context for a replacement file.
				newFile = ctx.findReplacementFile(file);
				if (newFile == null)
					throw new OperationCanceledException(Messages.getString("TextFile2DDataSource_FileNotFoundMsg")+ file); //$NON-NLS-1$
			}
			
			file = newFile;
		}
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.data.core.api.ITwoDimensionalDataSource#canGetData()
	 */
	public boolean canGetData() {
		// Cached data is always available. Otherwise data can only be built when an existing file
		// is set and at least one delimiter is configured.
		if (data == null && (!isUpdatable() || delimiters.length() <= 0))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.data.core.api.ITwoDimensionalDataSource#getData(com.dornelix.general.data.core.api.auth.IAuthInfoContext)
	 */
	public XText2DData getData(IAuthInfoContext context) throws TwoDimensionalDataSourceException {
		try {
			IProgressManager manager = ThreadProgressManager.getCurrent();
			manager.update(Messages.getString("TextFile2DDataSource_ProgressMessage")); //$NON-NLS-1$				

			if (data == null) {
				if (rawData != null)
					data = new Text2DData(this, rawData, firstRowIsHeaders);
				else {
					if (file == null && input == null)
						throw new RuntimeException(Messages.getString("TextFile2DDataSource_NoDataErrorMessage")); //$NON-NLS-1$
					
					// Only US-ASCII files are parsed directly from the file. Any other charset, or
					// a reader source, goes through getInput().
					if (file != null && charset.equals(cASCII)) {
						ensureFileExists();
						// The threshold is Integer.MAX_VALUE - 1000, which is 2,147,482,647 bytes.
						if (file.length() >= Integer.MAX_VALUE - 1000) {
							 // Very large files are handled by a separate data implementation
							 data = new Test2DDataNew(this, file, delimiters, fieldQualifier, coalesceConsecutiveDelimiters, firstRowIsHeaders,charset);
						}
						else
							data = new TextFile2DData(this, file, delimiters, fieldQualifier, coalesceConsecutiveDelimiters, firstRowIsHeaders);
					}
					else
						data = new Text2DData(this, getInput(), delimiters, fieldQualifier, coalesceConsecutiveDelimiters, firstRowIsHeaders, -1);
				}
				// The count is taken before the subgrid is cut, so it spans every column including
				// skipped ones. That is the width compared with the preview and with dataTypes.
				int canonicalCount = data.getColumnCount();
				if (previewData != null) {
					if (canonicalCount != previewData.getColumnCount())
						throw new TwoDimensionalDataSourceException(Messages.getString("TextFile2DDataSource_ColumnMisMatchErrorMsg")); //$NON-NLS-1$
				}

				// Include flags are applied before the subgrid, so their indices cover the full
				// width, skipped columns included.
				data.setIncludeColumns(includeColumn, skipColumns);
				if (skipRows > 0 || skipColumns > 0) {
					manager.update(.5);
					data = data.getSubgrid(skipRows, skipColumns);
				}

				// dataTypes is indexed over the full width and is inferred again whenever its
				// length no longer matches.
				if (dataTypes == null || dataTypes.length != canonicalCount)
					inferDataTypes();

				if (dataTypes != null) {
					// Leading skipped columns are dropped. For example, 5 types with skipColumns 2
					// give the types of columns 2 to 4, an array of length 3.
					DataType[] types = new DataType[dataTypes.length - skipColumns];
					System.arraycopy(dataTypes, skipColumns, types, 0, types.length);

					data.setColumnTypes(types);
				}

			}
			return data;
		}
		catch (IOException e) {
			throw new TwoDimensionalDataSourceException(
			  Printf.format(Messages.getString("TextFile2DDataSource_ErrorMessage"), new Object[] { e.getMessage() }), //$NON-NLS-1$
			  e);
		}
	}

	/**
	 * Returns the character set used to decode the data
	 */
	public Charset getCharset() {
		return charset;
	}

	/**
	 * Sets the character set used to decode the data
	 * @param charset
	 */
	public void setCharset(Charset charset) {
		// Every parsing setting clears all caches, including inferred types, include flags and the
		// preview.
		this.charset = charset;
		clearData(true);
	}

	/**
	 * @return a string containing a list of delimiters, each delimiter being a single character.
	 */
	public String getDelimiters() {
		return delimiters;
	}

	/**
	 * Sets the list of delimiters, each delimiter being a single character.
	 * @param delimiters
	 */
	public void setDelimiters(String delimiters) {
		this.delimiters = delimiters;
		// A null list is stored as an empty string, and canGetData() then returns false unless
		// data is already cached.
		if (this.delimiters == null)
			this.delimiters = ""; //$NON-NLS-1$

		clearData(true);
	}

	/**
	 * With all false, inferred types, include flags and the preview survive, and only the full
	 * data and sub-data are dropped.
	 */
	protected void clearData(boolean all) {
		data = null;
		subData = null;
		if (all) {
			dataTypes = null;
			includeColumn = null;

			if (previewData != null) {
				Text2DData old = previewData;
				// The field is cleared before dispose so that it never refers to a disposed
				// preview.
				previewData = null;
				old.dispose();
			}
		}
	}

	/**
	 * Returns true if this data source may return preview data quickly without requiring access mechanisms to the
	 * backing data - i.e. invoking {@link #getData(IAuthInfoContext)} for example.
	 * 
	 * @return true if this data source may return preview data.
	 */
	public boolean hasPreviewData() {
		if (file == null && input == null && rawData == null)
			return false;
		return true;
	}

	/**
	 * Returns a preview data set that is a small, but representative sample of the data set that would be returned by
	 * invoking {@link ITwoDimensionalDataSource#getData(IAuthInfoContext)}. This method may be called prior to setting
	 * field defaults such as delimiters, field qualifier etc.
	 * 
	 * @return a preview 2D data set read from a text file
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public XText2DData getPreviewData() throws IOException {
		if (file == null && input == null && rawData == null)
			throw new RuntimeException(Messages.getString("TextFile2DDataSource_NoPreviewDataErrorMessage")); //$NON-NLS-1$
			
        if (previewData == null) {
            if (rawData == null) {
                try {
                  // The preview is read with the first row treated as data, not headers. The row
                  // argument is 20 + skipRows, where getData passes -1; skipRows 3 gives 23.
                  previewData = new Text2DData(this, getInput(), delimiters, fieldQualifier, coalesceConsecutiveDelimiters,
							false, 20 + skipRows);
                } catch (IOException e) {
                  // On an I/O error an empty 0 x 0 preview is cached before the exception is
                  // rethrown. Later calls return that empty preview until a setter clears it.
                  previewData = new Text2DData(this, new RawTextData(){
					public String getValue(int row, int column) {
						return null;
					}
					public int getRowCount() {
						return 0;
					}
					public int getColumnCount() {
						return 0;
					}

                  }, false);
				 throw e;
                }
            }
            else
                previewData = new Text2DData(this, rawData, false);
                
            // Include flags are sized to the full preview width with every column included. They
            // are reset whenever that width changes.
            if (includeColumn == null || includeColumn.length != previewData.getColumnCount()) {
                includeColumn = new boolean[previewData.getColumnCount()];
                Arrays.fill(includeColumn, true);
            }
        }

        if (skipRows <= 0 && skipColumns <= 0)
            return previewData;
		else {
			// The subgrid is built anew on each call and is not cached; this local hides the
			// subData field.
			AbstractText2DData subData = previewData.getSubgrid(skipRows, skipColumns);
		   return subData;
		}
	}

	/**
	 * When rows or columns are skipped, the preview used here is already a subgrid. The array is
	 * widened by skipColumns so indices match the full width; for example, 4 visible columns with
	 * skipColumns 2 give length 6. Each column takes the type of the first row whose value yields
	 * a non-null type. Columns that never get one, including all skipped ones, default to Double.
	 * On an I/O error dataTypes is left unchanged.
	 */
	private void inferDataTypes() {
		String string;
		try {
			XText2DData data = getPreviewData();
			data.rewind();
			DataType[] dataTypes = new DataType[data.getColumnCount() + skipColumns];
			// The header row is consumed so that it does not decide any type.
			if (firstRowIsHeaders)
				data.nextRecord();

			while (data.nextRecord()) {
				for (int ct = skipColumns; ct < dataTypes.length; ct++) {
					if (dataTypes[ct] == null) {
						string = (String)data.getColumn(ct - skipColumns);
						dataTypes[ct] = DataType.getDataTypeForValue(string);
					}
				}
			}

			for (int ct = 0; ct < dataTypes.length; ct++) {
				if (dataTypes[ct] == null) {
					dataTypes[ct] = DataType.Double;
				}
			}

			this.dataTypes = dataTypes;
		}
		catch (IOException exc) {

		}
	}

	/**
	 * Returns the file this object reads data from.
	 * 
	 * @return the backing file read by this object
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Sets the backing file read by this object
	 * 
	 * @param file
	 *            the file to read data from
	 */
	public void setFile(File file) {
		this.file = file;
		
		clearData(true);
	}

	/**
	 * Sets whether consecutive delimiters, for example ",," or ", ," should be treated as only one.
	 * 
	 * @param coalesce
	 *            true if consecutive delimiters should be treated as one
	 */
	public void setCoalesceConsecutiveDelimiters(boolean coalesce) {
		coalesceConsecutiveDelimiters = coalesce;
		clearData(true);
	}

	/**
	 * Returns whether consecutive delimiters are coalesced into a single delimiter.
	 * 
	 * @return true if consecutive delimiters should be treated as one
	 */
	public boolean getCoalesceConsecutiveDelimiters() {
		return coalesceConsecutiveDelimiters;
	}

	/**
	 * Sets the field qualifier character.
	 * 
	 * @param qualifier
	 *            the character that indicates that all data in the encompassed section should be treated as a value.
	 */
	public void setFieldQualifier(char qualifier) {
		fieldQualifier = qualifier;
		clearData(true);
	}

	/**
	 * Returns the field qualifier character.
	 * 
	 * @return the character that indicates that all data in the encompassed section should be treated as a value.
	 */
	public char getFieldQualifier() {
		return fieldQualifier;
	}

	/**
	 * Returns the number of columns to skip.
	 */
	public int getSkipColumns() {
		return skipColumns;
	}

	/**
	 * Sets the number of columns to skip.
	 * @param skipColumns
	 */
	public void setSkipColumns(int skipColumns) {
		this.skipColumns = skipColumns;
		clearData(true);
	}

	/**
	 * Returns the number of lines to skip before reading data.
	 * 
	 * @return the number of lines
	 */
	public int getSkipRows() {
		return skipRows;
	}

	/**
	 * Skips the given number of lines before reading data.
	 * 
	 * @param skipRows
	 *            the number of lines to skip
	 */
	public void setSkipRows(int skipRows) {
		this.skipRows = skipRows;
		
		clearData(true);
	}

	/**
	 * Gets the data type of the column. Inferring that data type by examining the source data.
	 * 
	 * 
	 * @param column
	 *            the column
	 * @return the data type of the column
	 */
	public DataType getColumnType(int column) {
		// The column index counts visible columns only and is shifted by skipColumns. The result
		// is null when inference failed.
		if (dataTypes == null)
			inferDataTypes();

		if (dataTypes != null)
			return dataTypes[column + skipColumns];

		return null;
	}

	/**
	 * Sets data type of the column.
	 * 
	 * @param column
	 *            the column
	 * @param type
	 *            the data type of the column
	 */
	public void setColumnType(int column, DataType type) {
		if (dataTypes == null)
			inferDataTypes();

		if (dataTypes != null)
			dataTypes[column + skipColumns] = type;
			
		// Inferred types and include flags are kept, but the preview is disposed here directly.
		clearData(false);
		if (previewData != null)
			previewData.dispose();
		previewData = null;
	}

	public void setIncludeColumn(int column, boolean include) {
		try {
			// Loading the preview sizes includeColumn. If that fails and includeColumn is still
			// null, the change is dropped.
			getPreviewData();
		}
		catch (IOException exc) {
 		}
		
		if (includeColumn != null) {
 			includeColumn[column + getSkipColumns()] = include;

 			clearData(false);
		}
	}

	public boolean getIncludeColumn(int column){
		// Flags are indexed over the full width; with no flags, every column counts as included.
		if (includeColumn != null)
			return includeColumn[column + getSkipColumns()];
		return true;
	}
	
	/** (non-Javadoc)
	 * @see com.dornelix.general.data.core.api.ITwoDimensionalDataSource#canFilterColumns()
	 */
	public boolean canFilterColumns() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.data.core.iapi.AbstractTwoDimensionalDataSource#storeConfiguration(java.util.Map, java.lang.Object)
	 */
	@Override
	public void storeConfiguration(Map<String, Object> map, Object inContext) {
		if (file != null) {
			// The absolute path is always stored. A path relative to the model file's directory is
			// added when the context supplies a model file.
			map.put(sFileKey, file.getAbsolutePath());

			IHasFile fileProvider = AdaptableUtilities.getInterface(inContext, IHasFile.class);
			if (fileProvider != null) {
				File modelFile = fileProvider.getFile();
				if (modelFile != null) {
					String relativeFile = FileUtils.getRelativePath(modelFile.getParentFile(), file);
					map.put(sRelativeFileKey, relativeFile);
				}
			}
		}

		if (delimiters != null)
			map.put(sDelimiterKey, delimiters);

		map.put(sCoalesceDelimitersKey, Boolean.toString(coalesceConsecutiveDelimiters));

		map.put(sFieldQualifierKey, Character.toString(fieldQualifier));

		map.put(sSkipRowsKey, Integer.toString(skipRows));

		map.put(sSkipColumnsKey, Integer.toString(skipColumns));
		
		map.put(sFirstRowIsHeaderKey, Boolean.toString(firstRowIsHeaders));

		if (dataTypes != null)
		  map.put(sDataTypeKey, writeOutDataTypes(dataTypes));

		if (includeColumn != null) {
			// One character per full-width column, with '1' for included; for example, {true,
			// false, true} is stored as "101".
			StringBuffer buf = new StringBuffer(includeColumn.length);
			for (int ct = 0; ct < includeColumn.length; ct++)
				buf.append(includeColumn[ct] ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$

			map.put(sIncludeColumnsKey, buf.toString());
		}

		map.put(sCharsetKey, charset.name());
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.data.core.iapi.AbstractTwoDimensionalDataSource#readConfiguration(java.util.Map, java.lang.Object)
	 */
	public void readConfiguration(Map<String, Object> map, Object inContext) {
		// Values are assigned directly, and cached data is not cleared here.
		String relativeFileName = (String)map.get(sRelativeFileKey);

		IHasFile fileProvider = AdaptableUtilities.getInterface(inContext, IHasFile.class);
		// A relative path that resolves to an existing file under the model file's directory takes
		// precedence.
		if (relativeFileName != null && fileProvider != null && fileProvider.getFile() != null) {
			file = new File(fileProvider.getFile().getParent(), relativeFileName);
			if (!AccessController.doPrivileged(new FileExists(file))) {
				file = null;
			}
		}

		if (file == null) {
			// The absolute path is used only while file is still null.
			String fileName = (String)map.get(sFileKey);
			if (fileName != null)
				file = new File(fileName);
		}

		if (map.containsKey(sDelimiterKey))
			delimiters = (String)map.get(sDelimiterKey);

		Object ccd = map.get(sCoalesceDelimitersKey);
		if (ccd != null)
			coalesceConsecutiveDelimiters = ObjectUtilities.getBooleanValue(ccd);

		String fq = (String)map.get(sFieldQualifierKey);
		if (fq != null && fq.length() > 0)
			fieldQualifier = fq.charAt(0);

		// An empty stored qualifier becomes '\0'; a missing key keeps the current qualifier.
		if (fq != null) {
			if (fq.length() > 0)
				fieldQualifier = fq.charAt(0);
			else
				fieldQualifier = '\0';
		}

		Object sr = map.get(sSkipRowsKey);
		if (sr != null)
			skipRows = ObjectUtilities.getIntegerValue(sr);

		Object sc = map.get(sSkipColumnsKey);
		if (sc != null)
			skipColumns = ObjectUtilities.getIntegerValue(sc);

		Object frh = map.get(sFirstRowIsHeaderKey);
		if (frh != null)
			firstRowIsHeaders = ObjectUtilities.getBooleanValue(frh);

		String dt = (String)map.get(sDataTypeKey);
		if (dt != null)
			dataTypes = getDataTypes(dt);

		String ic = (String)map.get(sIncludeColumnsKey);
		if (ic != null) {
			includeColumn = new boolean[ic.length()];
			for (int ct = 0; ct < includeColumn.length; ct++)
				includeColumn[ct] = ic.charAt(ct) == '0' ? false : true;
		}

		Object cs = map.get(sCharsetKey);
		if(cs != null)
		  charset = Charset.forName(cs.toString());
	}

	/** (non-Javadoc)
	 * @see com.dornelix.general.data.core.api.ITwoDimensionalDataSource#isCancelable()
	 */
	public boolean isCancelable() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.data.core.api.ITwoDimensionalDataSource#isUpdatable()
	 */
	public boolean isUpdatable() {
		// Only an existing file counts; reader and raw-text sources always report false.
		if (file != null)
			if (AccessController.doPrivileged(new FileExists(file)).booleanValue())
				return true;

		return false;
	}

	/** (non-Javadoc)
	 * @see com.dornelix.general.data.core.iapi.AbstractTwoDimensionalDataSource#shutdown()
	 */
	public void shutdown() {
		if (input != null) {
			try {
				input.close();
			}
			catch (IOException exc) {
			}
			
			input = null;
		}

		if (data != null) {
			data.dispose();
		}
	}

	/**
	 * @see com.dornelix.general.data.core.iapi.text.XText2DDataSource#getFirstRowIsHeaders()
	 */
	public boolean getFirstRowIsHeaders() {
		return firstRowIsHeaders;
	}

	/**
	 * @see com.dornelix.general.data.core.iapi.text.XText2DDataSource#setFirstRowIsHeaders(boolean)
	 */
	public void setFirstRowIsHeaders(boolean firstRowIsHeaders) {
		this.firstRowIsHeaders = firstRowIsHeaders;
		clearData(false);
	}

	/**
	 * @see com.dornelix.general.data.core.iapi.text.XText2DDataSource#setData(com.dornelix.general.core.iapi.data.RawTextData)
	 */
	public void setData(RawTextData rawTextData) {
		rawData = rawTextData;
		clearData(true);
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.data.core.iapi.text.XText2DDataSource#setData(java.io.Reader)
	 */
	public void setData(Reader input) {
		Reader reader = input;
		// A reader without mark support is wrapped so that getInput() can reset it.
		if (!reader.markSupported())
			reader = new BufferedLineReader(reader);

		this.input = reader;
		try {
			// Per the Reader contract, reset may fail once more than 1,000,000 characters have
			// been read past this mark.
			reader.mark(1000000);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
			
		clearData(true);
	}

	/**
	 * @see com.dornelix.general.data.core.api.ITwoDimensionalDataSource#getFactory()
	 */
	public ITwoDimensionalDataSourceFactory<? extends ITwoDimensionalDataSource> getFactory() {
		return TwoDimensionalDataSourceRegistry.instance().findFactory(this);
	}

	/**
	 * Clears the cached data when the given data has been disposed.
	 */
	public void dataDisposed(AbstractText2DData data) {
		// Types, include flags and the preview are kept; only the full data is dropped.
		clearData(false);
	}
}
