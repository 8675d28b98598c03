/*
 * Holds the publisher target URL and account ID, loaded from and saved to a java.util.prefs node
 * through the readPreferences and writePreferences hooks of AbstractPreferences.
 * resolvePreferences hands out one shared instance built from the user preferences, or a fresh one
 * per call when values may not be cached. Changing the URL drops the account ID, because that ID
 * belongs to the previous server.
 */
package com.sytalin.publisher.core.iapi;

import com.dornelix.general.core.api.preferences.AbstractPreferences;
import com.dornelix.general.core.api.preferences.PreferencesProvider;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;
import java.util.prefs.Preferences;

public class PublisherPreferences extends AbstractPreferences
{
	private static final String OLD_LOCATION = "http://legacy.publisher.example:8080/modelserver";
	private static final String DEFAULT_LOCATION = "https://models.publisher.example";

	public static final String cUrlPreferencesKey = "PublisherTargetURL";
	public static final String cAccountIdPreferencesKey  = "PublisherAccountId";

	/**
	 * Read once at class load from a system property inside doPrivileged, falling back to
	 * DEFAULT_LOCATION when the property is unset.
	 */
	private static String cDefaultBaseURL = AccessController.doPrivileged( Priv.getSystemProperty( "com.sytalin.publisher.PublisherURL", DEFAULT_LOCATION ) );

	private static PublisherPreferences cInstance;

	private String url;
	private Long accountId;

	/**
	 * The publisher preferences of the user, shared by every caller unless preferences may not be
	 * cached (PreferencesProvider.canCacheValues), when each call reads them anew.
	 */
	public static synchronized PublisherPreferences resolvePreferences()
	{
		// Synchronized, so concurrent first calls end up sharing one instance.
		if( cInstance == null || !PreferencesProvider.canCacheValues() )
			cInstance = new PublisherPreferences( SubxPreferences.instance().getUserPreferences() );
		return cInstance;
	}

	public PublisherPreferences( Preferences prefs )
	{
		super( prefs );
	}

	@Override
	protected void readPreferences()
	{
		url = prefs.get( cUrlPreferencesKey, cDefaultBaseURL );
		// A stored old location is read as DEFAULT_LOCATION, not cDefaultBaseURL, so if the system
		// property sets another default, the next write stores this URL explicitly.
		if( url.equals( OLD_LOCATION ) ) url = DEFAULT_LOCATION;

		long id = prefs.getLong( cAccountIdPreferencesKey, -1 );
		// Any negative stored ID, including the -1 written for "none" or returned when the key is
		// missing, becomes null; a stored 42 reads back as 42.
		accountId = ( id >= 0 ) ? id : null;
	}

	@Override
	protected void writePreferences()
	{
		// A URL equal to the default is removed rather than stored, so a later read falls back to
		// whatever cDefaultBaseURL is at that time.
		if( cDefaultBaseURL.equals( url ) )
			prefs.remove( cUrlPreferencesKey );
		else
			prefs.put( cUrlPreferencesKey, url );

		// A null ID is saved as -1, which readPreferences turns back into null.
		prefs.putLong( cAccountIdPreferencesKey, ( accountId != null ) ? accountId.longValue()  : -1 );
	}

	public String getPublisherURL()
	{
		return url;
	}

	public void setPublisherURL( final String url )
	{
		//If the URL is changing, the account ID is no longer valid (as it belongs to the old server).
		if( ( this.url == null ) || (! this.url.equals( url )) )
		{
			// Setting the URL it already holds leaves the account ID untouched.
			this.url = url;
			accountId = null;
		}
	}

	public Long getAccountId()
	{
		return accountId;
	}

	public void setAccountId( final Long accountId )
	{
		this.accountId = accountId;
	}
}
