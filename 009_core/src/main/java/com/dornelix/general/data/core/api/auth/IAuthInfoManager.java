package com.dornelix.general.data.core.api.auth;

import com.dornelix.general.core.api.XServiceProviderRegistry;

/**
 * This interface needs to be implemented by an authentication information cache. The implementation will
 * be found in the <code>XServiceProviderRegistry</code> so it's functionality will be available using that
 * mechanism.
 ************************************************************************/
public interface IAuthInfoManager {
	
	/**
	 * Get the singleton authentication manager instance.
	 */
	public static IAuthInfoManager getInstance() {

		// The lookup is repeated on every call. The cast throws ClassCastException if the
		// registered singleton does not implement this interface.
		return XServiceProviderRegistry.INSTANCE.getSingletonService(IAuthInfoManager.class);
	}
	
	/**
	 * Set authentication information for a connection.
	 * 
	 * @param uri Connection URI.
	 * @param info Authentication information.
	 */
	public void setAuthInfo(String uri, AuthInfo info);
	
	/**
	 * Get authentication information for a connection.
	 * 
	 * @param uri Connection URI.
	 * @return Authentication information.
	 */
	public AuthInfo getAuthInfo(String uri);
	
	/**
	 * Remove cached credentials. If failedBefore is true, then only remove credentials
	 * if they are not persisted; if false then unconditionally remove the credentials (since we've 
	 * only failed once).
	 * 
	 * @param uri Connection URI.
	 * @param failedBefore true if this method is called after a previous failure
	 */
	public void clearAuthInfo(String uri, boolean failedBefore);
}
