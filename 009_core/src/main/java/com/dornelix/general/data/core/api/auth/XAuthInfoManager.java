package com.dornelix.general.data.core.api.auth;

/**
 * The credential store, with credentials kept for this session only besides the saved ones.
 */
public interface XAuthInfoManager extends IAuthInfoManager
{
	/**
	 * The shared manager: the IAuthInfoManager service (see plugin.xml).
	 */
	public static final XAuthInfoManager cInstance = (XAuthInfoManager) IAuthInfoManager.getInstance();

	/**
	 * Credentials kept until the program ends, never written.
	 */
	public void setSessionAuthInfo( String uri, AuthInfo info );

	public AuthInfo getSessionAuthInfo( String uri );
}
