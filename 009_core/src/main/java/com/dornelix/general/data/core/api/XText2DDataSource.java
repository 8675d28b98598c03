package com.dornelix.general.data.core.api;

import com.dornelix.general.core.iapi.file.IHasURL;
import com.dornelix.general.core.iapi.io.Charsets;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

/**
 * This interface encapsulates the functionality needed to interact with two dimensional text data sources.
 * It extends following interfaces:
 * 
 * <ul>
 *  <li>{@link ITwoDimensionalDataSource}  - base functionality for 2D data sources</li>
 *  <li>{@link IUrlBasedDataSource} - checks if URL of the datasource is allowed </li>
 *  <li>{@link IHasURL.Mutable} - data source configured by its URL </li>
 * </ul>
 ************************************************************************/
public interface XText2DDataSource extends ITwoDimensionalDataSource,
                                        IUrlBasedDataSource,
                                        IHasURL.Mutable {
    
    /** List the supported character sets */
    public static List<Charset> getSupportedCharsets() {
    	// Every text source returns the same shared list of charsets. Values given to setCharset
    	// can be drawn from it.
    	return Charsets.getSupportedCharsets();
    }
    
    public Charset getCharset();
    
    public void setCharset(Charset charset);
    
    /**
     * Reports whether column skipping applies to this source. getSkipColumns and setSkipColumns
     * hold the count used when it does.
     */
    public boolean canSkipColumns();
    
    public int getSkipColumns();
    
    public void setSkipColumns(int cnt);
    
    /**
     * Reports whether row skipping applies to this source. getSkipRows and setSkipRows hold the
     * count used when it does.
     */
    public boolean canSkipRows();
    
    public int getSkipRows();
    
    public void setSkipRows(int cnt);
    
    /**
     * Get the type of a column.
     * 
     * @param idx Column index.
     * @return The type of a column.
     */
    public DataType getColumnType(int idx);
    
    /**
     * Set the type of a column.
     * 
     * @param idx Column index.
     * @param type Type of column.
     */
    public void setColumnType(int idx, DataType type);
    
	/**
	 * If true the first row of data should be interpreted as column headers. 
	 * This means they are reported, but not considered data
	 */
	public boolean getFirstRowIsHeaders();
	
	/**
	 * If true the first row of data should be interpreted as column headers. 
	 * This means they are reported, but not considered data
	 */
	public void setFirstRowIsHeaders(boolean firstRowIsHeaders);
    
    /**
     * Set the file using a java.io.File.
     * @param file File object.
     */
    public void setFile(File file);
    
    /**
     * Set the label of a column.
     * 
     * @param idx Column index.
     * @param label Label of column.
     */
    public void setColumnLabel(int idx, String label);
    
    /**
     * Get the label of a column.
     * 
     * @param idx Column index.
     * @return The label of a column.
     */
    public String getColumnLabel(int idx);
    
    /**
     * Get the locale the parser use to interpret numbers and dates values
     * @return the parsing locale
     */
    public Locale getLocale();
    
    /**
     * Set the locale the parser use to interpret numbers and dates values
     * @param locale the parsing locale
     */
    public void setLocale(Locale locale);
    
}
