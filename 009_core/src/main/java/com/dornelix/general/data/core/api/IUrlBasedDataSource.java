package com.dornelix.general.data.core.api;

import com.dornelix.general.core.iapi.util.AllowedListProvider;

/**
 * Classes implementing this interface acknowledge that they have a URL which provides an access to some DataSource.
 * They also support methods to check whether the URL of the DataSource is valid (allowed), and to throw an
 * exception if it is not.
 * 
 ************************************************************************/
public interface IUrlBasedDataSource {

	/**
	 * Check if URL is on the allowed list and therefore access is allowed
	 * @param uri URL of the data source
	 * @return if uri is in the allowed list
	 */
	public static boolean isAllowed(String uri) {
		// Static and independent of any data source instance. It checks only the given string
		// against the global allowed-list manager, so an implementation's hasValidUrl can pass its
		// own URL here.
		return AllowedListProvider.getInstance().getDataSourceAllowedListManager().isValid(uri);
	}
	
	/** 
	 * True if URL of this data source is on an allowed list and therefore allowed to access. 
	 */
	public boolean hasValidUrl();
	
	/** 
	 * Checks the current URL of this data source and throws an exception
	 * if the URL is considered malformed or forbidden access (by policy)
	 **/
	public void assertValidUrl() throws ForbiddenUrlException;
}
