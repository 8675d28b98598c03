package com.dornelix.general.data.core.api.auth;

/**
 * Supplies credentials for a resource, usually by asking the user. Callers pass one explicitly or
 * put one in the thread context (XThreadContext).
 */
public interface IAuthInfoContext
{
	/**
	 * The credentials to try for the resource; null when the user cancels.
	 *
	 * @param uri the resource (URL) asked for
	 * @param lastAuth the credentials tried before, or stored ones, to offer again; may be null
	 */
	public AuthInfo getAuthenticationInfo( String uri, AuthInfo lastAuth );

	/**
	 * Whether to ask again after the credentials were refused with the message.
	 */
	public boolean shouldRetry( String uri, String message );

	/**
	 * Whether this context's credentials are tried first, before any stored for the resource.
	 */
	public default boolean isPreemptive()
	{
		return false;
	}

	/**
	 * Called once the credentials were accepted: those the user asked to save are stored.
	 */
	public default void onSuccess( final String uri, final AuthInfo authInfo )
	{
		if( authInfo.getSave() )
			IAuthInfoManager.getInstance().setAuthInfo( uri, authInfo );
	}
}
