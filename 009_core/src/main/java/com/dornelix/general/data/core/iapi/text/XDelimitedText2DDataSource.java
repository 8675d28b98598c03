package com.dornelix.general.data.core.iapi.text;

import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.api.XText2DDataSource;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.io.IOException;
import java.io.Reader;

/**
 * This interface allows access to delimited text data. For capability to manipulate and calculate
 * values for columns, see XAbstractTwoDimensionalDataSource
 */
public interface XDelimitedText2DDataSource extends XText2DDataSource {

	/**
	 * Subinterfaces can declare their own FACTORY_NAME, which hides this one, so always qualify it
	 * with the interface name.
	 */
	public static final String FACTORY_NAME = "text-data-source"; //$NON-NLS-1$

	/**
	 * @deprecated this method has no implementation, and will be always false
	 * this means any calls to {@link #getIncludeColumn(int)} and {@link #setIncludeColumn(int, boolean)}
	 * will be no-ops.
	 */
	@Deprecated
	boolean canFilterColumns();

	/**
	 * @deprecated no effect as {@link #canFilterColumns()} is always false.
	 */
	@Deprecated
	void setIncludeColumn(int column, boolean include);

	/**
	 * @deprecated no effect as {@link #canFilterColumns()} is always false.
	 */
	@Deprecated
	boolean getIncludeColumn(int column);
	
	
	/**
	 * Return an interface to access two-dimensional data in column-major order.
	 * 
	 * @see IText2DData
	 */
	@Override
	XDelimitedText2DData getData(IAuthInfoContext authContext) throws TwoDimensionalDataSourceException ;

	/**
	 * Specify one or more characters that will be interpreted as column delimiters.
	 * Format is a string where each character between quotes is a delimiter.
	 */

	public String getDelimiters();

	/**
	 * Uses the same string format that getDelimiters describes.
	 */
	public void setDelimiters(String delimiters);

	public void setData(Reader data);

	/**
	 * Set whether to coalesce consecutive delimiters or not. 
	 * For example, when using spaces as a delimiter, multiple spaces are coalesced together.
	 * But when using a character as a delimiter, "," a,,,,b means there are 5 columns of data.
	 */

	public void setCoalesceConsecutiveDelimiters(boolean coalesce);

	public boolean getCoalesceConsecutiveDelimiters();

	public void setFieldQualifier(char fieldQualifier);

	char getFieldQualifier();

	boolean isBlankValuesRepeatPrevious();

	void setBlankValuesRepeatPrevious(boolean fBlankValuesRepeatPrevious);

	/** 
	 * Returns null if the parameters are not valid or the data is not a text file
	 * 
	 * @throws IOException 
	 */
	@Override 
	XDelimitedText2DData getPreviewData() throws IOException;
	
	/**
	 * Returns true if the preview can read and compute the actual data when computing a preview
	 * Returns false if only the first n rows can be retrieved
	 */
	boolean hasActualPreviewData();
}
