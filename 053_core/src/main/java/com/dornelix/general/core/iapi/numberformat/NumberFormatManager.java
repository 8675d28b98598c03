package com.dornelix.general.core.iapi.numberformat;

import com.dornelix.general.core.api.numberformat.NumberFormatType;
import com.dornelix.general.core.api.numberformat.SubxLocale;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

/**
 * The standard number formats offered to the user, and the user's own list of custom formats,
 * which is kept in the user's preferences.
 */
public class NumberFormatManager
{
	/**
	 * Told when the custom formats change.
	 */
	public interface Listener
	{
		void customFormatsChanged( NumberFormatManager inSender );
	}

	/**
	 * A listener that does nothing, to extend.
	 */
	public static class ListenerAdapter implements Listener
	{
		@Override
		public void customFormatsChanged( final NumberFormatManager inSender )
		{
		}
	}

	private static final NumberFormatManager sInstance = new NumberFormatManager();

	/** the custom formats every user has; they cannot be removed */
	private static final List<String> cBuiltInCustom = Arrays.asList( "0", "0.00", "#,##0", "#,##0.00", "#,##0_);(#,##0)", "#,##0.00_);[Red](#,##0.00)", "0%", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"0.00%", "0.00E+00", "##0.0E+0", "# ?/?", "# ??/??", "@" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	private static final Map<NumberFormatType, List<String>> cCategories = new HashMap<>();

	static
	{
		cCategories.put( NumberFormatTypes.cFraction, Arrays.asList( "# ?/?", "# ??/??", "# ???/???", "# ?/2", "# ?/4", "# ?/8", "# ??/16", "# ?/10", "# ??/100" ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
		cCategories.put( NumberFormatTypes.cSpecial, Arrays.asList( "00000", "00000-0000", "[<=9999999]###-####;(###) ###-####", "000-00-0000" ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		cCategories.put( NumberFormatTypes.cScientific, Arrays.asList( "0.00E+00", "0.0E+00", "0E+00", "##0.0E+0" ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		cCategories.put( NumberFormatTypes.cPercent, Arrays.asList( "0%", "0.0%", "0.00%" ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		cCategories.put( NumberFormatTypes.cNumber, Arrays.asList( "0", "0.00", "#,##0", "#,##0.00", "#,##0.00_);(#,##0.00)" ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	private static final String cPreferenceKey = "custom-number-formats"; //$NON-NLS-1$

	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	/** the custom formats the user added: code, then description or "" */
	private List<String[]> added;

	public static NumberFormatManager getInstance()
	{
		return sInstance;
	}

	/**
	 * @return The format code of a number format named in a spreadsheet XML file (as "Short Date"
	 *         or "Percent"); other codes as they are
	 */
	public static String XMLNumberFormatToFormat( final String inName )
	{
		if( inName == null ) return null;
		switch( inName )
		{
			case "General": //$NON-NLS-1$
			case "General Number": //$NON-NLS-1$
				return "General"; //$NON-NLS-1$
			case "General Date": //$NON-NLS-1$
				return "m/d/yyyy h:mm"; //$NON-NLS-1$
			case "Long Date": //$NON-NLS-1$
				return "dddd, mmmm dd, yyyy"; //$NON-NLS-1$
			case "Medium Date": //$NON-NLS-1$
				return "dd-mmm-yy"; //$NON-NLS-1$
			case "Short Date": //$NON-NLS-1$
				return "m/d/yyyy"; //$NON-NLS-1$
			case "Long Time": //$NON-NLS-1$
				return "h:mm:ss AM/PM"; //$NON-NLS-1$
			case "Medium Time": //$NON-NLS-1$
				return "h:mm AM/PM"; //$NON-NLS-1$
			case "Short Time": //$NON-NLS-1$
				return "h:mm"; //$NON-NLS-1$
			case "Currency": //$NON-NLS-1$
				return "$#,##0.00_);($#,##0.00)"; //$NON-NLS-1$
			case "Euro Currency": //$NON-NLS-1$
				return "[$\u20ac-2] #,##0.00"; //$NON-NLS-1$
			case "Fixed": //$NON-NLS-1$
				return "0.00"; //$NON-NLS-1$
			case "Standard": //$NON-NLS-1$
				return "#,##0.00"; //$NON-NLS-1$
			case "Percent": //$NON-NLS-1$
				return "0.00%"; //$NON-NLS-1$
			case "Scientific": //$NON-NLS-1$
				return "0.00E+00"; //$NON-NLS-1$
			case "Yes/No": //$NON-NLS-1$
				return "\"Yes\";\"Yes\";\"No\""; //$NON-NLS-1$
			case "True/False": //$NON-NLS-1$
				return "\"True\";\"True\";\"False\""; //$NON-NLS-1$
			case "On/Off": //$NON-NLS-1$
				return "\"On\";\"On\";\"Off\""; //$NON-NLS-1$
			default:
				return inName;
		}
	}

	/**
	 * @return The locale's short date, with a four-digit year
	 */
	public XStandardNumberFormat getDefaultDateFormat( final Locale inLocale )
	{
		String pattern = ( (SimpleDateFormat) DateFormat.getDateInstance( DateFormat.SHORT, locale( inLocale ) ) ).toPattern();
		StringBuilder code = new StringBuilder();
		for( int i = 0; i < pattern.length(); i++ )
		{
			char c = pattern.charAt( i );
			if( c == 'y' )
			{
				while( i + 1 < pattern.length() && pattern.charAt( i + 1 ) == 'y' )
					i++;
				code.append( "yyyy" ); //$NON-NLS-1$
			}
			else if( c == 'M' ) code.append( 'm' );
			else if( c == 'd' ) code.append( 'd' );
			else if( c == '\'' ) continue;
			else if( Character.isLetter( c ) ) continue;
			else code.append( c == '/' || c == '-' || c == '.' || c == ' ' ? String.valueOf( c ) : "\\" + c ); //$NON-NLS-1$
		}
		return XStandardNumberFormat.cFactory.getNumberFormat( code.toString().trim(), locale( inLocale ) );
	}

	public List<XStandardNumberFormat> getDateFormats( final SubxLocale inLocale )
	{
		Locale l = locale( inLocale );
		String d = getDefaultDateFormat( l ).getFormatString();
		return formats( l, d, "d-mmm-yy", "d-mmm", "mmm-yy", "mmmm d, yyyy", "dddd, mmmm d, yyyy", "yyyy-mm-dd", d + " h:mm", "yyyy-mm-dd hh:mm:ss" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}

	public List<XStandardNumberFormat> getTimeFormats( final SubxLocale inLocale )
	{
		return formats( locale( inLocale ), "h:mm", "h:mm:ss", "h:mm AM/PM", "h:mm:ss AM/PM", "[h]:mm:ss", "mm:ss.0" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	/**
	 * @return The formats offered for the kind: fractions, special (postal and phone numbers),
	 *         scientific, percent, number, date and time; none for other kinds
	 */
	public List<XStandardNumberFormat> getFormatsByCategory( final NumberFormatType inType, final SubxLocale inLocale )
	{
		if( inType == NumberFormatTypes.cDateTime )
		{
			List<XStandardNumberFormat> ret = new ArrayList<>( getDateFormats( inLocale ) );
			ret.addAll( getTimeFormats( inLocale ) );
			return ret;
		}
		List<String> codes = cCategories.get( inType );
		return codes == null ? new ArrayList<>() : formats( locale( inLocale ), codes.toArray( new String[0] ) );
	}

	/**
	 * @return The locale's currency: its symbol where the locale writes it, two decimals, negatives
	 *         in parentheses
	 */
	public XStandardNumberFormat getCurrencyStyle( final Locale inLocale )
	{
		Locale l = locale( inLocale );
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance( l );
		String symbol = "\"" + symbols.getCurrencySymbol().replace( "\"", "" ) + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		NumberFormat nf = NumberFormat.getCurrencyInstance( l );
		boolean after = nf instanceof DecimalFormat && ( (DecimalFormat) nf ).toPattern().trim().endsWith( "\u00a4" ); //$NON-NLS-1$
		String number = "#,##0.00"; //$NON-NLS-1$
		String positive = after ? number + " " + symbol : symbol + number; //$NON-NLS-1$
		XStandardNumberFormat ret = XStandardNumberFormat.cFactory.getNumberFormat( positive + "_);(" + positive + ")", l ); //$NON-NLS-1$ //$NON-NLS-2$
		describe( ret, "Currency" ); //$NON-NLS-1$
		return ret;
	}

	/**
	 * @return The accounting style: thousands separators, two decimals, negatives in parentheses,
	 *         zero as a dash, aligned in the cell
	 */
	public XStandardNumberFormat getAccountingStyle( final Locale inLocale )
	{
		XStandardNumberFormat ret = XStandardNumberFormat.cFactory.getNumberFormat( "_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)", locale( inLocale ) ); //$NON-NLS-1$
		describe( ret, "Accounting" ); //$NON-NLS-1$
		return ret;
	}

	/**
	 * @return The format that shows values as text
	 */
	public XStandardNumberFormat getTextFormat( final Locale inLocale )
	{
		return XStandardNumberFormat.cFactory.getNumberFormat( "@", NumberFormatTypes.cText, locale( inLocale ) ); //$NON-NLS-1$
	}

	/**
	 * @return The custom formats: the built-in ones, then those the user added
	 */
	public List<XStandardNumberFormat> getCustomFormats( final SubxLocale inLocale )
	{
		Locale l = locale( inLocale );
		List<XStandardNumberFormat> ret = formats( l, cBuiltInCustom.toArray( new String[0] ) );
		for( String[] f : added() )
		{
			XStandardNumberFormat format = XStandardNumberFormat.cFactory.getNumberFormat( f[0], NumberFormatTypes.cCustom, l );
			if( !f[1].isEmpty() ) describe( format, f[1] );
			if( !ret.contains( format ) ) ret.add( format );
		}
		return ret;
	}

	/**
	 * @return Whether the format is one the user added
	 */
	public boolean canRemoveFromCustomList( final XStandardNumberFormat inFormat )
	{
		if( inFormat == null ) return false;
		for( String[] f : added() )
			if( f[0].equals( inFormat.getFormatString() ) ) return true;
		return false;
	}

	public void addToCustomList( final XStandardNumberFormat inFormat )
	{
		removeCode( inFormat.getFormatString() );
		added().add( new String[] { inFormat.getFormatString(), inFormat.getDescription() == null ? "" : inFormat.getDescription() } ); //$NON-NLS-1$
		changed();
	}

	public void removeFromCustomList( final XStandardNumberFormat inFormat )
	{
		if( removeCode( inFormat.getFormatString() ) ) changed();
	}

	public void addListener( final Listener inListener )
	{
		listeners.add( inListener );
	}

	public void removeListener( final Listener inListener )
	{
		listeners.remove( inListener );
	}

	private boolean removeCode( final String inCode )
	{
		return added().removeIf( f -> f[0].equals( inCode ) );
	}

	/**
	 * Saves the added formats and tells the listeners.
	 */
	private void changed()
	{
		StringBuilder b = new StringBuilder();
		for( String[] f : added )
			b.append( f[0] ).append( '\t' ).append( f[1] ).append( '\n' );
		preferences().put( cPreferenceKey, b.toString() );
		for( Listener l : listeners )
			l.customFormatsChanged( this );
	}

	private synchronized List<String[]> added()
	{
		if( added == null )
		{
			added = new ArrayList<>();
			for( String line : preferences().get( cPreferenceKey, "" ).split( "\n" ) ) //$NON-NLS-1$ //$NON-NLS-2$
			{
				int tab = line.indexOf( '\t' );
				if( tab > 0 ) added.add( new String[] { line.substring( 0, tab ), line.substring( tab + 1 ) } );
			}
		}
		return added;
	}

	private static Preferences preferences()
	{
		return Preferences.userNodeForPackage( NumberFormatManager.class );
	}

	private static void describe( final XStandardNumberFormat inFormat, final String inDescription )
	{
		if( inFormat.getDescription() == null ) ( (StandardNumberFormatFactory) XStandardNumberFormat.cFactory ).addDescription( inFormat, inDescription );
	}

	private static List<XStandardNumberFormat> formats( final Locale inLocale, final String... inCodes )
	{
		List<XStandardNumberFormat> ret = new ArrayList<>();
		for( String code : inCodes )
			ret.add( XStandardNumberFormat.cFactory.getNumberFormat( code, inLocale ) );
		return ret;
	}

	private static Locale locale( final Locale inLocale )
	{
		return inLocale == null ? Locale.getDefault( Locale.Category.FORMAT ) : inLocale;
	}

	private static Locale locale( final SubxLocale inLocale )
	{
		return inLocale == null ? Locale.getDefault( Locale.Category.FORMAT ) : inLocale.getJavaLocale();
	}
}
