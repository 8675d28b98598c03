package com.dornelix.general.core.iapi.print;

import com.dornelix.general.core.api.print.XPrintMarginSettings;

import java.util.prefs.Preferences;

/**
 * The user's defaults for new page formats: paper size and margins, kept in preferences. Changes
 * stay pending until committed.
 */
public interface XPageSetupPreferences extends XPrintMarginSettings
{
	/** The keys the defaults are kept under */
	enum PreferenceKey
	{
		PrintPageSizeDefault, PrintLeftMarginDefault, PrintRightMarginDefault, PrintTopMarginDefault, PrintBottomMarginDefault, PrintHeaderMarginDefault,
		PrintFooterMarginDefault
	}

	PageSize getPageSize();

	void setPageSize( PageSize inSize );

	/**
	 * Stores the pending changes.
	 */
	void commit();

	/**
	 * Drops the pending changes.
	 */
	void rollBack();

	/**
	 * Makes page setup preferences.
	 */
	final class Factory
	{
		public XPageSetupPreferences create( final Preferences inPreferences )
		{
			return new PageSetupPreferences( inPreferences );
		}
	}

	Factory cFactory = new Factory();
}
