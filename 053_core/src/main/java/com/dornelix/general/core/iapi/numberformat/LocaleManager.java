package com.dornelix.general.core.iapi.numberformat;

import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.api.numberformat.SubxCurrency;
import com.dornelix.general.core.api.numberformat.SubxLocale;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * The locales and currencies values can be shown in.
 */
public class LocaleManager
{
	private static final LocaleManager sInstance = new LocaleManager();

	/** the key under which a document's locale is kept while it is read */
	private static final String cLocaleContextKey = "com.dornelix.general.core.numberformat.locale"; //$NON-NLS-1$

	private List<SubxLocale> locales;

	private List<SubxCurrency> currencies;

	public static LocaleManager instance()
	{
		return sInstance;
	}

	/**
	 * @return The key under which the locale of a document being read is kept in its XML context
	 */
	public static String localeContextKey()
	{
		return cLocaleContextKey;
	}

	/**
	 * @return The user's locale
	 */
	public SubxLocale getDefaultLocale()
	{
		return LocaleResolver.forUserSubxLocale();
	}

	/**
	 * @return The locales with a country, by name
	 */
	public synchronized List<SubxLocale> getSupportedLocales()
	{
		if( locales == null )
		{
			List<SubxLocale> list = new ArrayList<>();
			for( Locale l : DateFormat.getAvailableLocales() )
				if( !l.getCountry().isEmpty() && l.getVariant().isEmpty() && l.getScript().isEmpty() ) list.add( new SubxLocale( l ) );
			list.sort( Comparator.comparing( SubxLocale::toString ) );
			locales = Collections.unmodifiableList( list );
		}
		return locales;
	}

	/**
	 * @return The currencies, by code
	 */
	public synchronized List<SubxCurrency> getCurrencies()
	{
		if( currencies == null )
		{
			List<SubxCurrency> list = new ArrayList<>();
			for( Currency c : Currency.getAvailableCurrencies() )
				list.add( new SubxCurrency( c ) );
			Collections.sort( list );
			currencies = Collections.unmodifiableList( list );
		}
		return currencies;
	}

	/**
	 * @return The separators and symbols of the user's locale
	 */
	public DecimalFormatSymbols getDecimalFormatSymbols()
	{
		return DecimalFormatSymbols.getInstance( LocaleResolver.forUser() );
	}

	public char getDecimalSeparatorChar()
	{
		return getDecimalFormatSymbols().getDecimalSeparator();
	}
}
