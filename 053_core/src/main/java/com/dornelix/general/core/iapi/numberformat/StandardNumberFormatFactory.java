/*
 * Hands out standard number formats from a concurrent cache, so one code, kind and locale gives
 * back the same instance each time. Every overload ends in the three-argument getNumberFormat,
 * which resolves a null locale to the default format locale before building the key, so null and
 * that default share entries. New entries come from create, and the property overload derives a
 * format whose code carries a new number of decimal places.
 */
package com.dornelix.general.core.iapi.numberformat;

import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.IHasNumericFormat;
import com.dornelix.general.core.api.numberformat.NumberFormatType;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormatFactory;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.internal.numberformat.DateTimeNumberFormat;
import com.dornelix.general.core.internal.numberformat.StandardNumberFormat;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes standard number formats, keeping one of each code, kind and locale.
 */
public class StandardNumberFormatFactory implements XStandardNumberFormatFactory
{
	/**
	 * The key is the list [code, kind or "" when null, resolved locale]; lists compare element by
	 * element, and no shown code removes entries.
	 */
	private final Map<List<Object>, XStandardNumberFormat> cache = new ConcurrentHashMap<>();

	private static Locale localeOf( final Locale inLocale )
	{
		return inLocale == null ? Locale.getDefault( Locale.Category.FORMAT ) : inLocale;
	}

	@Override
	public XStandardNumberFormat getDefaultFormat( final Locale inLocale )
	{
		return getNumberFormat( "General", null, inLocale ); //$NON-NLS-1$
	}

	@Override
	public XStandardNumberFormat getNumberFormat( final String inCode, final Locale inLocale )
	{
		return getNumberFormat( inCode, null, inLocale );
	}

	@Override
	public XStandardNumberFormat getNumberFormat( final String inCode, final NumberFormatType inType, final Locale inLocale )
	{
		// A null code gives null and is not cached; parse turns null into "" first, so it goes
		// through the cache instead.
		if( inCode == null ) return null;
		Locale locale = localeOf( inLocale );
		return cache.computeIfAbsent( java.util.Arrays.asList( inCode, inType == null ? "" : inType, locale ), k -> create( inCode, inType, locale ) ); //$NON-NLS-1$
	}

	@Override
	public XStandardNumberFormat parse( final String inCode, final NumberFormatType inType, final Locale inLocale )
	{
		return getNumberFormat( inCode == null ? "" : inCode, inType, inLocale ); //$NON-NLS-1$
	}

	@Override
	public XStandardNumberFormat getNumberFormat( final INumberFormat inFormat, final XProperty<?, ?> inProperty, final Object inValue )
	{
		XStandardNumberFormat format = inFormat instanceof XStandardNumberFormat ? (XStandardNumberFormat) inFormat : getDefaultFormat( null );
		// Only an Integer for the decimal places property on a StandardNumberFormat changes
		// anything; the derived format is looked up with no kind, so it shares an entry with other
		// kindless lookups of that code and locale.
		if( inProperty == IHasNumericFormat.decimalPlaces && inValue instanceof Integer && format instanceof StandardNumberFormat )
			return getNumberFormat( ( (StandardNumberFormat) format ).codeWithDecimalPlaces( (Integer) inValue ), format.getLocale().getJavaLocale() );
		return format;
	}

	/**
	 * Gives the format the text shown for it in lists.
	 */
	public void addDescription( final XStandardNumberFormat inFormat, final String inDescription )
	{
		// Cached formats are shared, so the description shows for every user of that code, kind
		// and locale.
		if( inFormat instanceof StandardNumberFormat ) ( (StandardNumberFormat) inFormat ).setDescription( inDescription );
	}

	private static XStandardNumberFormat create( final String inCode, final NumberFormatType inType, final Locale inLocale )
	{
		StandardNumberFormat f = new StandardNumberFormat( inCode, inType, inLocale );
		// The StandardNumberFormat is built first just to test isDateTime; when that is true it is
		// dropped and a DateTimeNumberFormat of the same code, kind and locale is cached instead.
		return f.isDateTime() ? new DateTimeNumberFormat( inCode, inType, inLocale ) : f;
	}
}
