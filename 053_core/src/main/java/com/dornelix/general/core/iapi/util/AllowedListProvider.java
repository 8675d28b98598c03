/*
 * Holds one shared instance with three independent allowed lists, each bound to its own system
 * property name; callers ask a list whether an address may be used.
 */
package com.dornelix.general.core.iapi.util;

import com.dornelix.general.core.api.IAllowedListManager;
import com.dornelix.general.core.iapi.PatternUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The allowed lists of hyperlinks, images and data sources. Each list is read from a system
 * property holding globs separated by '|' ("https://*.example.com/*|file:*"), matched against the
 * whole address ignoring case; without the property every address is allowed.
 */
public final class AllowedListProvider
{
	private static final AllowedListProvider sInstance = new AllowedListProvider();

	public static AllowedListProvider getInstance()
	{
		return sInstance;
	}

	private final IAllowedListManager hyperlinks = new GlobList( "subx.allowedList.hyperlinks" );
	private final IAllowedListManager images = new GlobList( "subx.allowedList.images" );
	private final IAllowedListManager dataSources = new GlobList( "subx.allowedList.dataSources" );

	private AllowedListProvider()
	{
	}

	public IAllowedListManager getHyperlinkAllowedListManager()
	{
		return hyperlinks;
	}

	public IAllowedListManager getImageAllowedListManager()
	{
		return images;
	}

	public IAllowedListManager getDataSourceAllowedListManager()
	{
		return dataSources;
	}

	private static final class GlobList implements IAllowedListManager
	{
		private final String property;

		GlobList( final String property )
		{
			this.property = property;
		}

		public boolean isValid( final String url )
		{
			// The property is read again on every call, so setting or clearing it takes effect at
			// once; an empty or whitespace-only value allows everything.
			final String globs = System.getProperty( property );
			if( globs == null || globs.trim().isEmpty() )
				return true;
			final List<Pattern> patterns = new ArrayList<Pattern>();
			// The split is on a literal '|' and each glob is trimmed, so spaces around separators
			// are ignored.
			for( final String glob : globs.split( "\\|" ) )
				patterns.add( PatternUtilities.compileGlob( glob.trim(), Pattern.CASE_INSENSITIVE ) );
			// Every glob is compiled before any is tried; the first match allows the address, and
			// no match denies it.
			for( final Pattern pattern : patterns )
				if( PatternUtilities.safePatternMatching( pattern, url ) )
					return true;
			return false;
		}
	}
}
