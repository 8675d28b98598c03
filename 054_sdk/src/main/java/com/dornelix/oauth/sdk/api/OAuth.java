package com.dornelix.oauth.sdk.api;

import com.dornelix.oauth.sdk.iapi.desktop.DesktopTokenSource;

/**
 * The program's access to OAuth.
 */
public final class OAuth
{
	private static final AccessTokenSource cTokenSource = new DesktopTokenSource();

	private OAuth()
	{
	}

	/**
	 * The program's token source, a DesktopTokenSource: parts register the sources of their realm
	 * types with it.
	 */
	public static AccessTokenSource getTokenSource()
	{
		return cTokenSource;
	}
}
