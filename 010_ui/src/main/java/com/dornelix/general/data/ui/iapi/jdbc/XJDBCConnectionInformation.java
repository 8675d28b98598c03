package com.dornelix.general.data.ui.iapi.jdbc;

import javax.swing.JComponent;

/**
 * Interface used to encapsulate different ways of working with data entry about a JDBC connection.
 */
public interface XJDBCConnectionInformation {
	
	/**
	 * Returns true if this source has connection information.
	 */
	public boolean hasConnectionInformation();
	
	/**
	 * Returns the specific URL entered by the user, if any.
	 */
	public String getSourceURL();
	
	/**
	 * Returns the resolved URL, if any.
	 */
	public String getResolvedURL();

	/**
	 * Sets the source url
	 *  
	 * @param url
	 */
	public void setSourceURL(String url);
	
	/**
	 * Allows the pane to execute an update operation.
	 */
	public void doUpdate();
	
	/**
	 * Clears any user field entries.
	 */
	public void clear();

	/**
	 * Returns a swing component for interacting with this element.
	 */
	public JComponent getComponent();
}
