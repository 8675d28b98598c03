/*
 * Parses a spreadsheet number format code into at most four sections and uses them to render
 * numbers, dates and text, and saves the code and locale as XML. The constructor and
 * setXMLTagValue both call compile. compile splits the code at unquoted semicolons and reads each
 * part with FormatSection.read; on any IllegalArgumentException it keeps the message and falls
 * back to a single General section. render picks a section with sectionFor, by sign, zero or
 * condition. It then passes the work to general, renderNumber (which uses digits and fill),
 * renderFraction or renderDate. Spacing and fill marks stay in the rendered text until plain
 * resolves them as the last step.
 */
package com.dornelix.general.core.internal.numberformat;

import com.dornelix.general.core.api.numberformat.NumberFormatType;
import com.dornelix.general.core.api.numberformat.SubxLocale;
import com.dornelix.general.core.api.numberformat.NumberFormatTypes;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.value.XTypedValue;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.core.iapi.xml.XMLStringTag;
import com.dornelix.general.core.internal.numberformat.FormatSection.Kind;
import com.dornelix.general.core.internal.numberformat.FormatSection.Part;
import com.dornelix.general.core.internal.numberformat.FormatSection.Token;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Function;

/**
 * The format of a spreadsheet format code (see {@link XStandardNumberFormat}). Immutable once
 * made, except while it is read from a file.
 */
public class StandardNumberFormat implements XStandardNumberFormat, IXMLable
{
	/** the number of significant digits a double keeps */
	private static final MathContext cSignificant = new MathContext( 15, RoundingMode.HALF_EVEN );

	/** General shows at most this many significant digits */
	private static final int cGeneralDigits = 10;

	/**
	 * getXMLTagValue and setXMLTagValue match tags by identity, so callers must pass these same
	 * instances.
	 */
	private static final XMLTag cFormatTag = new XMLStringTag( "format" ); //$NON-NLS-1$

	private static final XMLTag cLocaleTag = new XMLStringTag( "locale" ); //$NON-NLS-1$

	/**
	 * equals and hashCode are based on this field, so it is expected to be non-null whenever they
	 * are called.
	 */
	private String code;

	private Locale locale;

	/**
	 * When this is null on entry to compile, it is derived from the first section; setXMLTagValue
	 * resets it so that a code read from a file decides the type again.
	 */
	private NumberFormatType type;

	private String description;

	/**
	 * After compile this always holds at least one section, because the fallback adds General; the
	 * getters read sections[0] and rely on that.
	 */
	private transient FormatSection[] sections;

	/**
	 * The message of the last failed compile, or null when the code was read.
	 */
	private transient String error;

	/**
	 * The locale's decimal, grouping and minus characters, used by every renderer.
	 */
	private transient DecimalFormatSymbols symbols;

	/**
	 * The General format of the user's locale; the code is set as the format is read from a file
	 */
	public StandardNumberFormat()
	{
		// Passes a null type and locale, so compile derives the type from the General section and
		// the locale comes from the FORMAT default.
		this( "General", null, null ); //$NON-NLS-1$
	}

	/**
	 * @param inType null to read the kind from the code
	 * @param inLocale null for the user's
	 */
	public StandardNumberFormat( final String inCode, final NumberFormatType inType, final Locale inLocale )
	{
		code = inCode;
		type = inType;
		locale = inLocale == null ? Locale.getDefault( Locale.Category.FORMAT ) : inLocale;
		compile();
	}

	private void compile()
	{
		// The symbols are refreshed before parsing so that they follow the locale even when the
		// code fails and falls back to General.
		symbols = DecimalFormatSymbols.getInstance( locale );
		error = null;
		List<FormatSection> list = new ArrayList<>();
		try
		{
			for( String part : split( code ) )
				list.add( FormatSection.read( part ) );
			// For example "0;0;0;@;0" splits into five parts and fails here.
			if( list.size() > 4 ) throw new IllegalArgumentException( "a format has at most four sections" ); //$NON-NLS-1$
			// A section with date tokens must not also have integer or exponent placeholders, a
			// fraction or General.
			for( FormatSection s : list )
				if( s.date && ( s.integerDigits > 0 || s.fraction || s.exponentDigits > 0 || s.general ) )
					throw new IllegalArgumentException( "a section cannot show both a date and a number" ); //$NON-NLS-1$
		}
		catch( IllegalArgumentException e )
		{
			// The message is kept for getErrorMessage, and any sections already read are
			// discarded.
			error = e.getMessage();
			list.clear();
			list.add( FormatSection.read( "General" ) ); //$NON-NLS-1$
		}
		sections = list.toArray( new FormatSection[0] );
		// The type is derived only when none was given, so an explicit type from the constructor
		// is kept.
		if( type == null ) type = typeOf( sections[0] );
	}

	/**
	 * @return The code's sections, split at the semicolons outside quotes, brackets and escapes
	 */
	static List<String> split( final String inCode )
	{
		// A quote toggles quoting. Backslash, underscore and star outside quotes skip the next
		// character, so "\;" does not split. A bracket skips to its closing bracket, so "[<0]"
		// stays whole, and an unmatched bracket is left as it is. For example 0;"a;b" gives the
		// two sections 0 and "a;b". A trailing semicolon gives an empty last section, and an empty
		// code gives one empty section.
		List<String> ret = new ArrayList<>();
		int start = 0;
		boolean quoted = false;
		for( int i = 0; i < inCode.length(); i++ )
		{
			char c = inCode.charAt( i );
			if( c == '"' ) quoted = !quoted;
			else if( !quoted && ( c == '\\' || c == '_' || c == '*' ) ) i++;
			else if( !quoted && c == '[' )
			{
				int end = inCode.indexOf( ']', i );
				if( end > 0 ) i = end;
			}
			else if( !quoted && c == ';' )
			{
				ret.add( inCode.substring( start, i ) );
				start = i + 1;
			}
		}
		ret.add( inCode.substring( start ) );
		return ret;
	}

	/**
	 * The order of the checks decides ties: General wins over everything, and percent wins over
	 * scientific, so "0.00E+00%" is PERCENT. A literal whose first character is a Unicode currency
	 * symbol, as in "$#,##0", makes the section CURRENCY.
	 */
	private static NumberFormatType typeOf( final FormatSection inSection )
	{
		if( inSection.general ) return NumberFormatTypes.GENERAL;
		if( inSection.date ) return NumberFormatTypes.DATETIME;
		if( inSection.percents > 0 ) return NumberFormatTypes.PERCENT;
		if( inSection.exponentDigits > 0 ) return NumberFormatTypes.SCIENTIFIC;
		if( inSection.fraction ) return NumberFormatTypes.FRACTION;
		if( inSection.text && !inSection.isNumeric() ) return NumberFormatTypes.TEXT;
		for( Token t : inSection.tokens )
			if( t.kind == Kind.LITERAL && t.text.length() > 0 && Character.getType( t.text.charAt( 0 ) ) == Character.CURRENCY_SYMBOL )
				return NumberFormatTypes.CURRENCY;
		return inSection.isNumeric() ? NumberFormatTypes.NUMBER : NumberFormatTypes.CUSTOM;
	}

	// --- the format's properties ---

	@Override
	public String getFormatString()
	{
		return code;
	}

	@Override
	public String getExcelNumberFormatString()
	{
		// Any casing of general is returned as "General"; every other code is returned unchanged.
		return code.equalsIgnoreCase( "general" ) ? "General" : code; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public SubxLocale getLocale()
	{
		return new SubxLocale( locale );
	}

	@Override
	public NumberFormatType getType()
	{
		return type;
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	/**
	 * Sets the text the user gave the format.
	 */
	public void setDescription( final String inDescription )
	{
		description = inDescription;
	}

	@Override
	public String getErrorMessage()
	{
		return error;
	}

	@Override
	public boolean hasError()
	{
		return error != null;
	}

	@Override
	public int getDecimalPlaces()
	{
		// Only the first section is consulted.
		return sections[0].decimalDigits;
	}

	@Override
	public boolean isDateTime()
	{
		return sections[0].date;
	}

	@Override
	public boolean hasDateTimePattern()
	{
		return isDateTime();
	}

	@Override
	public NegativeNumberDisplay getNegativeNumberDisplay()
	{
		// The second section must contain an opening parenthesis followed later by a closing one,
		// as in "0;(0)"; otherwise, or with one section, the minus display is reported.
		if( sections.length > 1 )
		{
			String negative = sections[1].code;
			if( negative.indexOf( '(' ) >= 0 && negative.indexOf( ')' ) > negative.indexOf( '(' ) ) return NegativeNumberDisplay.cParentheses;
		}
		return NegativeNumberDisplay.cMinus;
	}

	@Override
	public String getTimeString()
	{
		FormatSection s = sections[0];
		if( !s.date ) return null;
		// Marks the first and last time tokens of the first section. These are hours, seconds,
		// elapsed brackets, A/P style tokens when the section uses AM/PM, and m tokens that
		// isMinute reads as minutes. Digit tokens after a time token extend the range to cover
		// fractions of a second. For example "yyyy-mm-dd hh:mm:ss.00" gives "hh:mm:ss.00", with
		// the literals between the tokens kept.
		int first = -1, last = -1;
		for( int k = 0; k < s.tokens.size(); k++ )
		{
			Token t = s.tokens.get( k );
			if( t.kind == Kind.DATE && ( t.text.startsWith( "h" ) || t.text.startsWith( "s" ) || t.text.startsWith( "[" ) || s.ampm && t.text.indexOf( '/' ) > 0 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					|| t.text.startsWith( "m" ) && s.isMinute( k ) ) ) //$NON-NLS-1$
			{
				if( first < 0 ) first = k;
				last = k;
			}
			else if( t.kind == Kind.DIGIT && last >= 0 ) last = k;
		}
		if( first < 0 ) return null;
		StringBuilder b = new StringBuilder();
		for( int k = first; k <= last; k++ )
			b.append( s.tokens.get( k ).code );
		return b.toString();
	}

	@Override
	public XStandardNumberFormat getInputNumberFormat()
	{
		return this;
	}

	/**
	 * @return The code with the decimal places of each number section set to the count; General
	 *         becomes a fixed number of places
	 */
	public String codeWithDecimalPlaces( final int inPlaces )
	{
		// Date, fraction and non-numeric sections are copied unchanged. In the others, every token
		// whose part is DECIMAL is dropped and the new decimals are written after the last integer
		// digit placeholder; a General token becomes "0" plus the decimals. For example "#,##0.00"
		// with 3 gives "#,##0.000", and with 0 gives "#,##0".
		StringBuilder b = new StringBuilder();
		for( int i = 0; i < sections.length; i++ )
		{
			if( i > 0 ) b.append( ';' );
			FormatSection s = sections[i];
			if( s.date || s.fraction || !s.isNumeric() )
			{
				b.append( s.code );
				continue;
			}
			String decimals = inPlaces > 0 ? "." + "0".repeat( inPlaces ) : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			int lastInteger = -1;
			for( int k = 0; k < s.tokens.size(); k++ )
				if( s.tokens.get( k ).part == Part.INTEGER && s.tokens.get( k ).kind == Kind.DIGIT ) lastInteger = k;
			for( int k = 0; k < s.tokens.size(); k++ )
			{
				Token t = s.tokens.get( k );
				if( t.kind == Kind.GENERAL ) b.append( '0' ).append( decimals );
				else if( t.part == Part.DECIMAL ) continue;
				else b.append( t.code );
				if( k == lastInteger ) b.append( decimals );
			}
		}
		return b.toString();
	}

	/**
	 * Reads text in the shape this format shows values: for each number section in turn, the
	 * section's texts are taken out of the text and the rest is read by the reader; the section's
	 * scaling and the sign of a negative section are then undone.
	 * 
	 * @return The value, or null when no section reads the text
	 */
	public Double readShown( final String inText, final Function<String, Double> inReader )
	{
		// Each numeric section is tried in order on the text with its marks resolved. The first
		// occurrence of each shown literal is removed, except single-digit literals. A section
		// whose reader returns null is skipped, and the next section is tried. Percent signs are
		// not literals here, so the reader receives them.
		for( int i = 0; i < sections.length; i++ )
		{
			FormatSection s = sections[i];
			if( s.date || !s.isNumeric() ) continue;
			String t = plain( inText, false );
			for( Token token : s.tokens )
			{
				boolean literalPoint = token.kind == Kind.POINT && token.part == null;
				if( !literalPoint && ( token.kind != Kind.LITERAL || token.silent || token.text.isEmpty() || token.text.length() == 1 && Character.isDigit( token.text.charAt( 0 ) ) ) ) continue;
				// a literal point is looked for from the end, past the decimal point
				int at = literalPoint ? t.lastIndexOf( '.' ) : t.indexOf( token.text );
				if( at >= 0 ) t = t.substring( 0, at ) + t.substring( at + token.text.length() );
			}
			Double v = inReader.apply( t.trim() );
			if( v == null ) continue;
			// This undoes the section's scaling: with "0.0," the value 1234 is shown as "1.2", and
			// reading "1.2" gives 1200.
			double value = v * Math.pow( 1000, s.scale );
			// A second section without a condition shows negatives without a minus, as in "(5)",
			// so the value read is forced negative.
			boolean negativeSection = i == 1 && s.conditionOperator == null;
			return negativeSection ? -Math.abs( value ) : value;
		}
		return null;
	}

	// --- formatting ---

	/**
	 * @return The section that shows the value, and whether its sign is shown by the section
	 *         itself (so the value is formatted without it)
	 */
	private FormatSection sectionFor( final double inValue, final boolean[] inSignShown )
	{
		// The first three sections always take part, and a fourth takes part only when it is
		// numeric. With conditions, the first conditional section that accepts the value wins,
		// then the first unconditional section, then the last section. Without conditions, a
		// negative value uses the second section and a zero uses the third when they exist. For
		// example "0;(0);-" shows -5 as "(5)" and 0 as "-". The sign is reported as shown only for
		// a negative value in a section after the first.
		List<FormatSection> numeric = new ArrayList<>();
		boolean conditions = false;
		for( int i = 0; i < sections.length; i++ )
			if( !( sections[i].text && !sections[i].isNumeric() && i == 3 ) && ( i < 3 || sections[i].isNumeric() ) )
			{
				numeric.add( sections[i] );
				conditions |= sections[i].conditionOperator != null;
			}
		if( conditions )
		{
			for( FormatSection s : numeric )
				if( s.conditionOperator != null && s.accepts( inValue ) )
				{
					inSignShown[0] = inValue < 0 && numeric.indexOf( s ) > 0;
					return s;
				}
			for( FormatSection s : numeric )
				if( s.conditionOperator == null )
				{
					inSignShown[0] = inValue < 0 && numeric.indexOf( s ) > 0;
					return s;
				}
			return numeric.get( numeric.size() - 1 );
		}
		if( inValue < 0 && numeric.size() > 1 )
		{
			inSignShown[0] = true;
			return numeric.get( 1 );
		}
		if( inValue == 0 && numeric.size() > 2 ) return numeric.get( 2 );
		return numeric.get( 0 );
	}

	@Override
	public String format( final double inValue )
	{
		// Marks are resolved for display: spacing becomes a plain space.
		return plain( render( inValue, -1 ), false );
	}

	@Override
	public String format( final double inValue, final boolean inForLayout )
	{
		return plain( render( inValue, -1 ), inForLayout );
	}

	@Override
	public String format( final double inValue, final Graphics2D inGraphics, final FontMetrics inMetrics, final Rectangle inBounds )
	{
		// Only General sections are shortened. When the full text is wider than the bounds, 9 down
		// to 1 significant digits are tried and the first text that fits is returned. Otherwise,
		// or with no metrics or bounds, the full text is returned.
		boolean[] signShown = new boolean[1];
		FormatSection s = sectionFor( inValue, signShown );
		String full = render( inValue, -1 );
		if( !s.general || inMetrics == null || inBounds == null || inMetrics.stringWidth( full ) <= inBounds.width ) return full;
		// General shows as many digits as fit
		for( int digits = cGeneralDigits - 1; digits > 0; digits-- )
		{
			String shorter = render( inValue, digits );
			if( inMetrics.stringWidth( shorter ) <= inBounds.width ) return shorter;
		}
		return full;
	}

	@Override
	public boolean hasSpecialLayoutSpacing( final double inValue )
	{
		return sectionFor( inValue, new boolean[1] ).layout;
	}

	@Override
	public Color getTextColor( final double inValue )
	{
		return sectionFor( inValue, new boolean[1] ).color;
	}

	@Override
	public String format( final XTypedValue inValue )
	{
		// A null value shows as empty text. Dates are numbers here, and an error value is shown as
		// its own text.
		if( inValue == null ) return ""; //$NON-NLS-1$
		switch( inValue.getType() )
		{
			case Number:
			case Date:
				return format( inValue.getNumberValue() );
			case String:
				return formatText( inValue.getStringValue() );
			case Error:
				return inValue.getErrorValue();
			default:
				return ""; //$NON-NLS-1$
		}
	}

	/**
	 * @return The text as the text section shows it, or as it is when there is none
	 */
	public String formatText( final String inText )
	{
		// The last section marked as text wins. With none marked, a fourth section is used. Each @
		// token is replaced by the text; for example the section "Note: "@ shows abc as "Note:
		// abc".
		FormatSection textSection = null;
		for( FormatSection s : sections )
			if( s.text ) textSection = s;
		if( textSection == null && sections.length == 4 ) textSection = sections[3];
		if( textSection == null ) return inText;
		StringBuilder b = new StringBuilder();
		for( Token t : textSection.tokens )
		{
			if( t.kind == Kind.TEXT ) b.append( inText );
			else appendLiteral( t, b );
		}
		return plain( b.toString(), false );
	}

	/**
	 * @return The text with the spacing and fill marks resolved: spacing becomes a space (its
	 *         character, for layout), fill goes
	 */
	private static String plain( final String inMarked, final boolean inForLayout )
	{
		// Without marks the input is returned as it is. A spacer mark followed by a character
		// becomes a space, or that same character when for layout, and a mark at the very end is
		// dropped. A fill mark and its character are always dropped.
		if( inMarked.indexOf( cSpacerChar ) < 0 && inMarked.indexOf( cRepeaterChar ) < 0 ) return inMarked;
		StringBuilder b = new StringBuilder();
		for( int i = 0; i < inMarked.length(); i++ )
		{
			char c = inMarked.charAt( i );
			if( c == cSpacerChar && i + 1 < inMarked.length() ) b.append( inForLayout ? inMarked.charAt( i + 1 ) : ' ' );
			if( c == cSpacerChar ) i++;
			else if( c == cRepeaterChar ) i++;
			else b.append( c );
		}
		return b.toString();
	}

	private static void appendLiteral( final Token inToken, final StringBuilder inTo )
	{
		// Silent tokens write nothing, and digit, date and other kinds are written by the callers,
		// so they are ignored here.
		switch( inToken.kind )
		{
			case SPACER:
				inTo.append( cSpacerChar ).append( inToken.text );
				break;
			case FILL:
				inTo.append( cRepeaterChar ).append( inToken.text );
				break;
			case LITERAL:
			case SLASH:
			case PERCENT:
				if( !inToken.silent ) inTo.append( inToken.text );
				break;
			default:
		}
	}

	/**
	 * @param inGeneralDigits the significant digits General shows, or -1 for its usual count
	 * @return The value's text with spacing and fill marked
	 */
	private String render( final double inValue, final int inGeneralDigits )
	{
		// The sign is removed when the section shows it itself. A lone text section such as "@"
		// shows numbers as General. A section with no placeholders, such as the third section "-",
		// writes only its literals. Infinity is checked after the date branch, because renderDate
		// handles its own overflow.
		if( Double.isNaN( inValue ) ) return "#NUM!"; //$NON-NLS-1$
		boolean[] signShown = new boolean[1];
		FormatSection s = sectionFor( inValue, signShown );
		double v = signShown[0] ? Math.abs( inValue ) : inValue;
		if( s.date ) return renderDate( s, v );
		// a format for text shows numbers as General does
		if( s.text && !s.isNumeric() && sections.length == 1 ) return general( v, inGeneralDigits < 0 ? cGeneralDigits : inGeneralDigits );
		if( !s.isNumeric() )
		{
			StringBuilder b = new StringBuilder();
			for( Token t : s.tokens )
				appendLiteral( t, b );
			return b.toString();
		}
		if( Double.isInfinite( v ) ) return "#NUM!"; //$NON-NLS-1$
		// Each percent sign multiplies by 100, and each scaling comma divides by 1000; for example
		// "0.0,," shows 5000000 as "5.0".
		for( int p = 0; p < s.percents; p++ )
			v *= 100;
		for( int c = 0; c < s.scale; c++ )
			v /= 1000;
		// A General token with no digit placeholders is replaced by the General text, and any
		// literals around it are kept.
		if( s.general && s.integerDigits + s.decimalDigits == 0 )
		{
			StringBuilder b = new StringBuilder();
			for( Token t : s.tokens )
			{
				if( t.kind == Kind.GENERAL ) b.append( general( v, inGeneralDigits < 0 ? cGeneralDigits : inGeneralDigits ) );
				else appendLiteral( t, b );
			}
			return b.toString();
		}
		return s.fraction ? renderFraction( s, v ) : renderNumber( s, v );
	}

	/**
	 * @return The value as General shows it: up to the digits significant digits, scientific when
	 *         very large or small
	 */
	String general( final double inValue, final int inDigits )
	{
		// The value is first rounded to 15 significant digits to drop double noise, so 0.1+0.2
		// shows as 0.3, and then to the digit count HALF_UP. Values of at least 1e11 or below 1e-9
		// in size switch to scientific form with at most 6 mantissa digits. For example
		// 123456789012 rounds to unscaled 1234567890 with scale -2, so the exponent is 10+2-1=11,
		// and it shows as 1.23457E+11. A mantissa that rounds up to 10 moves one place left, and
		// the exponent grows by one.
		if( inValue == 0 ) return "0"; //$NON-NLS-1$
		double a = Math.abs( inValue );
		BigDecimal d = new BigDecimal( inValue ).round( cSignificant ).round( new MathContext( inDigits, RoundingMode.HALF_UP ) );
		if( a >= 1e11 || a < 1e-9 )
		{
			int exp = d.precision() - d.scale() - 1;
			BigDecimal mantissa = d.movePointLeft( exp ).round( new MathContext( Math.min( inDigits, 6 ), RoundingMode.HALF_UP ) );
			if( mantissa.abs().compareTo( BigDecimal.TEN ) >= 0 )
			{
				mantissa = mantissa.movePointLeft( 1 );
				exp++;
			}
			String m = localize( mantissa.stripTrailingZeros().toPlainString() );
			return m + "E" + ( exp < 0 ? "-" : "+" ) + ( Math.abs( exp ) < 10 ? "0" : "" ) + Math.abs( exp ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}
		return localize( d.stripTrailingZeros().toPlainString() );
	}

	private String localize( final String inPlain )
	{
		// The plain text uses '.' and '-', so both characters are swapped for the locale's
		// symbols.
		return inPlain.replace( '.', symbols.getDecimalSeparator() ).replace( '-', symbols.getMinusSign() );
	}

	/**
	 * @return The digits of the value rounded to the decimal places: [0] the integer part without
	 *         leading zeros, [1] the decimals
	 */
	private static String[] digits( final double inValue, final int inDecimals )
	{
		// For example 1234.5678 with 2 places gives {"1234","57"}, and 0.25 with 1 place gives
		// {"","3"}. A zero integer part becomes empty, so '#' placeholders show nothing for it.
		BigDecimal d = new BigDecimal( Math.abs( inValue ) ).round( cSignificant ).setScale( inDecimals, RoundingMode.HALF_UP );
		String p = d.toPlainString();
		int point = p.indexOf( '.' );
		String integer = point < 0 ? p : p.substring( 0, point );
		if( integer.equals( "0" ) ) integer = ""; //$NON-NLS-1$ //$NON-NLS-2$
		return new String[] { integer, point < 0 ? "" : p.substring( point + 1 ) }; //$NON-NLS-1$
	}

	private String renderNumber( final FormatSection inSection, final double inValue )
	{
		double v = inValue;
		int exponent = 0;
		// The exponent is floor(log10|v|). With several integer placeholders it is rounded down to
		// a multiple of their count, which gives engineering form: "##0.0E+0" shows 12345 as
		// 12.3E+3, since floorDiv(4,3)*3 is 3.
		if( inSection.exponentDigits > 0 && v != 0 )
		{
			int ints = Math.max( 1, inSection.integerDigits );
			exponent = (int) Math.floor( Math.log10( Math.abs( v ) ) );
			exponent = ints > 1 ? Math.floorDiv( exponent, ints ) * ints : exponent;
			v = new BigDecimal( v ).round( cSignificant ).movePointLeft( exponent ).doubleValue();
			// rounding may carry into one more integer digit: 9.996 becomes 10.00
			if( digits( v, inSection.decimalDigits )[0].length() > ints )
			{
				int step = ints > 1 ? ints : 1;
				exponent += step;
				v /= Math.pow( 10, step );
			}
		}
		String[] d = digits( v, inSection.decimalDigits );
		// A value that rounds to all zeros gets no minus sign, so -0.001 with "0.00" shows "0.00".
		boolean zero = d[0].isEmpty() && d[1].chars().allMatch( c -> c == '0' );
		StringBuilder b = new StringBuilder();
		if( inValue < 0 && !zero ) b.append( symbols.getMinusSign() );
		fill( inSection, d[0], d[1], exponent, b );
		return b.toString();
	}

	/**
	 * Writes the section's tokens: the integer digits right-aligned in the integer placeholders
	 * (the first taking any extra ones), the decimals left-aligned, the exponent's digits.
	 */
	private void fill( final FormatSection inSection, final String inInteger, final String inDecimals, final int inExponent, final StringBuilder inTo )
	{
		// The first integer placeholder also writes any digits beyond the placeholder count. For
		// example "#,##0" with 1234567 gives a first slot of 0-(4-7)=3, so it writes "1,23" and
		// then "4,", and the rest follows as "1,234,567". For 5 with "000" the slots are -2, -1
		// and 0, giving "005". Decimals after the last non-zero digit follow their placeholder, so
		// 1.5 shows "1.5" with "0.0#" and "1.50" with "0.00".
		int placeholders = inSection.integerDigits;
		int lastNonZero = inDecimals.length() - 1;
		while( lastNonZero >= 0 && inDecimals.charAt( lastNonZero ) == '0' )
			lastNonZero--;
		String exponentDigits = String.valueOf( Math.abs( inExponent ) );
		int ordinal = 0, decimalIndex = 0, exponentOrdinal = 0;
		for( Token t : inSection.tokens )
		{
			if( t.kind == Kind.DIGIT && t.part == Part.INTEGER )
			{
				// the digit this placeholder shows: placeholders beyond the number's digits are padding
				int slot = ordinal++ - ( placeholders - inInteger.length() );
				if( ordinal == 1 )
					for( int k = 0; k < slot; k++ )
						appendDigit( inInteger.charAt( k ), inInteger.length() - k - 1, inSection.grouping, inTo );
				if( slot >= 0 ) appendDigit( inInteger.charAt( slot ), inInteger.length() - slot - 1, inSection.grouping, inTo );
				else if( t.text.equals( "0" ) ) appendDigit( '0', -slot - 1 + inInteger.length(), inSection.grouping, inTo ); //$NON-NLS-1$
				else if( t.text.equals( "?" ) ) inTo.append( ' ' ); //$NON-NLS-1$
			}
			else if( t.kind == Kind.DIGIT && t.part == Part.DECIMAL )
			{
				int k = decimalIndex++;
				if( k <= lastNonZero ) inTo.append( inDecimals.charAt( k ) );
				else if( t.text.equals( "0" ) ) inTo.append( '0' ); //$NON-NLS-1$
				else if( t.text.equals( "?" ) ) inTo.append( ' ' ); //$NON-NLS-1$
			}
			else if( t.kind == Kind.DIGIT && t.part == Part.EXPONENT )
			{
				// The exponent digits are right-aligned in the same way as the integer digits: 5
				// with "00" gives "05", and 123 with "00" gives "123".
				int slot = exponentOrdinal++ - ( inSection.exponentDigits - exponentDigits.length() );
				if( exponentOrdinal == 1 && slot > 0 ) inTo.append( exponentDigits, 0, slot );
				if( slot >= 0 ) inTo.append( exponentDigits.charAt( slot ) );
				else if( !t.text.equals( "#" ) ) inTo.append( '0' ); //$NON-NLS-1$
			}
			else if( t.kind == Kind.POINT )
			{
				// with no integer placeholders the integer digits go before the decimal point
				if( t.part == Part.DECIMAL && placeholders == 0 )
					for( int k = 0; k < inInteger.length(); k++ )
						appendDigit( inInteger.charAt( k ), inInteger.length() - k - 1, inSection.grouping, inTo );
				// A POINT token whose part is not DECIMAL is a literal period and is not
				// localized.
				inTo.append( t.part == Part.DECIMAL ? symbols.getDecimalSeparator() : '.' );
			}
			else if( t.kind == Kind.EXPONENT ) inTo.append( t.text.charAt( 0 ) ).append( inExponent < 0 ? "-" : inSection.exponentPlus ? "+" : "" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			else appendLiteral( t, inTo );
		}
	}

	/**
	 * Appends a digit, then a thousands separator when grouping and a multiple of three digits
	 * follow it.
	 */
	private void appendDigit( final char inDigit, final int inDigitsAfter, final boolean inGrouping, final StringBuilder inTo )
	{
		inTo.append( inDigit );
		// For example, in 1234 the '1' has three digits after it, so a separator follows it.
		if( inGrouping && inDigitsAfter > 0 && inDigitsAfter % 3 == 0 ) inTo.append( symbols.getGroupingSeparator() );
	}

	private String renderFraction( final FormatSection inSection, final double inValue )
	{
		// The whole part is split off only when there are integer placeholders. Otherwise it stays
		// in the numerator, so "?/?" shows 1.5 as "3/2". A fixed denominator rounds the numerator,
		// so "# ?/16" shows 0.3 as 5/16. Otherwise the denominator limit is 10^places-1, for
		// example 99 for "??".
		double a = Math.abs( inValue );
		long whole = inSection.integerDigits > 0 ? (long) Math.floor( a ) : 0;
		double rest = a - whole;
		long num, den;
		if( inSection.denominator > 0 )
		{
			den = inSection.denominator;
			num = Math.round( rest * den );
		}
		else
		{
			int places = 0;
			for( Token t : inSection.tokens )
				if( t.part == Part.DENOMINATOR ) places++;
			long[] best = closestFraction( rest, (long) Math.pow( 10, places ) - 1 );
			num = best[0];
			den = best[1];
		}
		// A numerator that rounds up to the denominator carries into the whole part: 0.99 with "#
		// ?/4" gives 4/4, which becomes 1.
		if( inSection.integerDigits > 0 && num == den )
		{
			whole++;
			num = 0;
		}
		StringBuilder b = new StringBuilder();
		if( inValue < 0 && ( whole != 0 || num != 0 ) ) b.append( symbols.getMinusSign() );
		String w = whole == 0 ? "" : Long.toString( whole ), n = Long.toString( num ), d = Long.toString( den ); //$NON-NLS-1$
		// a whole number shows no fraction: its places become spaces
		boolean blankFraction = num == 0 && inSection.integerDigits > 0;
		int wi = 0, ni = 0, di = 0;
		int wCount = inSection.integerDigits, nCount = count( inSection, Part.NUMERATOR );
		for( Token t : inSection.tokens )
		{
			if( t.part == Part.INTEGER && t.kind == Kind.DIGIT )
			{
				int slot = wi++ - ( wCount - w.length() );
				if( wi == 1 && slot > 0 ) b.append( w, 0, slot );
				if( slot >= 0 ) b.append( w.charAt( slot ) );
				else if( t.text.equals( "0" ) && !( whole == 0 && num != 0 ) ) b.append( '0' ); //$NON-NLS-1$
				else if( t.text.equals( "?" ) ) b.append( ' ' ); //$NON-NLS-1$
			}
			else if( t.part == Part.NUMERATOR )
			{
				int slot = ni++ - ( nCount - n.length() );
				if( blankFraction ) b.append( ' ' );
				else
				{
					if( ni == 1 && slot > 0 ) b.append( n, 0, slot );
					if( slot >= 0 ) b.append( n.charAt( slot ) );
					else if( !t.text.equals( "#" ) ) b.append( t.text.equals( "0" ) ? '0' : ' ' ); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			else if( t.part == Part.DENOMINATOR )
			{
				int k = di++;
				if( blankFraction ) b.append( ' ' );
				else if( k < d.length() ) b.append( d.charAt( k ) );
				else if( !t.text.equals( "#" ) ) b.append( t.text.equals( "0" ) ? '0' : ' ' ); //$NON-NLS-1$ //$NON-NLS-2$
				// A denominator longer than its placeholders writes its extra digits after the
				// last placeholder.
				if( k == count( inSection, Part.DENOMINATOR ) - 1 && d.length() > k + 1 && !blankFraction ) b.append( d.substring( k + 1 ) );
			}
			else if( t.kind == Kind.SLASH ) b.append( blankFraction ? ' ' : '/' );
			else if( t.kind == Kind.LITERAL && inSection.denominator > 0 && t.text.length() == 1 && Character.isDigit( t.text.charAt( 0 ) ) && afterSlash( inSection, t ) )
				b.append( blankFraction ? " " : t.text ); //$NON-NLS-1$
			else appendLiteral( t, b );
		}
		return b.toString();
	}

	private static boolean afterSlash( final FormatSection inSection, final Token inToken )
	{
		// True when a slash comes before the token with only single-digit literals between them,
		// that is, when the token is part of a fixed denominator.
		boolean slash = false;
		for( Token t : inSection.tokens )
		{
			if( t == inToken ) return slash;
			if( t.kind == Kind.SLASH ) slash = true;
			else if( slash && !( t.kind == Kind.LITERAL && t.text.length() == 1 && Character.isDigit( t.text.charAt( 0 ) ) ) ) slash = false;
		}
		return false;
	}

	private static int count( final FormatSection inSection, final Part inPart )
	{
		int n = 0;
		for( Token t : inSection.tokens )
			if( t.part == inPart ) n++;
		return n;
	}

	/**
	 * @return The fraction {numerator, denominator} nearest to the value (in [0, 1)), with a
	 *         denominator up to the limit
	 */
	static long[] closestFraction( final double inValue, final long inMaxDenominator )
	{
		// Tries every denominator up to the limit, and a limit below 1 is treated as 1. The 1e-12
		// margin makes a later denominator win only when it is strictly closer, so 0.5 gives 1/2
		// and not 2/4. Starting the error at the value keeps 0/1 unless something is closer. For
		// example 0.333 with limit 9 gives 1/3.
		long bestNum = 0, bestDen = 1;
		double bestError = inValue;
		for( long den = 1; den <= Math.max( 1, inMaxDenominator ); den++ )
		{
			long num = Math.round( inValue * den );
			double error = Math.abs( inValue - (double) num / den );
			if( error < bestError - 1e-12 )
			{
				bestError = error;
				bestNum = num;
				bestDen = den;
			}
		}
		return new long[] { bestNum, bestDen };
	}

	private String renderDate( final FormatSection inSection, final double inValue )
	{
		// Negative and infinite date values show hashes.
		if( inValue < 0 || Double.isInfinite( inValue ) ) return "########"; //$NON-NLS-1$
		// the fraction of a second the format shows; the time is rounded to it
		double unit = Math.pow( 10, -inSection.decimalDigits );
		// Rounding to the shown unit of a second means that with no decimals 0.75 becomes 64800
		// seconds, which is 18:00:00. The 1e-9 margin stops floating error from dropping a whole
		// second.
		double seconds = Math.round( inValue * 86400 / unit ) * unit;
		long wholeSeconds = (long) Math.floor( seconds + 1e-9 );
		double fraction = seconds - wholeSeconds;
		long day = Math.floorDiv( wholeSeconds, 86400 );
		long secondOfDay = wholeSeconds - day * 86400;
		LocalDate date = SubxDateTime.getLocalDate( day );
		int hour = (int) ( secondOfDay / 3600 ), minute = (int) ( secondOfDay / 60 % 60 ), second = (int) ( secondOfDay % 60 );
		DateFormatSymbols names = DateFormatSymbols.getInstance( locale );
		StringBuilder b = new StringBuilder();
		List<Token> tokens = inSection.tokens;
		for( int k = 0; k < tokens.size(); k++ )
		{
			Token t = tokens.get( k );
			String x = t.text;
			if( t.kind == Kind.DATE )
			{
				int len = x.length();
				switch( x.charAt( 0 ) )
				{
					case 'y':
						b.append( len <= 2 ? pad( date.getYear() % 100, 2 ) : pad( date.getYear(), 4 ) );
						break;
					case 'd':
						if( len <= 2 ) b.append( pad( date.getDayOfMonth(), len ) );
						else b.append( ( len == 3 ? names.getShortWeekdays() : names.getWeekdays() )[date.getDayOfWeek().getValue() % 7 + 1] );
						break;
					case 'h':
						// On a 12-hour clock, hour 0 shows as 12 and hour 13 as 1.
						int h = inSection.ampm ? ( hour % 12 == 0 ? 12 : hour % 12 ) : hour;
						b.append( pad( h, Math.min( len, 2 ) ) );
						break;
					case 's':
						b.append( pad( second, Math.min( len, 2 ) ) );
						break;
					case 'm':
						// When not a minute, the m token is a month: m or mm is the number, mmm
						// the short name, mmmm the full name, and mmmmm the first letter.
						if( inSection.isMinute( k ) ) b.append( pad( minute, Math.min( len, 2 ) ) );
						else if( len <= 2 ) b.append( pad( date.getMonthValue(), len ) );
						else if( len == 3 ) b.append( names.getShortMonths()[date.getMonthValue() - 1] );
						else if( len == 4 ) b.append( names.getMonths()[date.getMonthValue() - 1] );
						else b.append( names.getMonths()[date.getMonthValue() - 1].charAt( 0 ) );
						break;
					case '[':
						// Elapsed time counts from zero with no day rollover, and the width is the
						// length of the bracket's content: 1.5 days with "[h]" shows 36.
						long total = x.charAt( 1 ) == 'h' ? wholeSeconds / 3600 : x.charAt( 1 ) == 'm' ? wholeSeconds / 60 : wholeSeconds;
						b.append( pad( total, x.length() - 2 ) );
						break;
					default:
						// AM/PM and A/P, in the case the code gives
						boolean pm = hour >= 12;
						// The case of "AM/PM" follows its first character; for "A/P" the first or
						// third character of the code is shown.
						if( x.length() == 5 ) b.append( pm ? ( Character.isUpperCase( t.code.charAt( 0 ) ) ? "PM" : "pm" ) : ( Character.isUpperCase( t.code.charAt( 0 ) ) ? "AM" : "am" ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						else b.append( pm ? t.code.charAt( 2 ) : t.code.charAt( 0 ) );
				}
			}
			else if( t.kind == Kind.POINT && k + 1 < tokens.size() && tokens.get( k + 1 ).kind == Kind.DIGIT )
			{
				// A point followed by digit tokens shows fractions of a second. All of those
				// digits are consumed here, and the fraction is rounded to that many places.
				b.append( symbols.getDecimalSeparator() );
				int places = 0;
				while( k + 1 < tokens.size() && tokens.get( k + 1 ).kind == Kind.DIGIT )
				{
					k++;
					places++;
				}
				String f = new BigDecimal( fraction ).setScale( places, RoundingMode.HALF_UP ).toPlainString();
				b.append( f.substring( f.indexOf( '.' ) + 1 ) );
			}
			else if( t.kind == Kind.POINT ) b.append( '.' );
			else appendLiteral( t, b );
		}
		return b.toString();
	}

	private static String pad( final long inValue, final int inWidth )
	{
		String s = Long.toString( inValue );
		// Numbers wider than the given width are left as they are.
		return s.length() >= inWidth ? s : "0".repeat( inWidth - s.length() ) + s; //$NON-NLS-1$
	}

	// --- saving ---

	@Override
	public List<XMLTag> getXMLTags()
	{
		return Arrays.asList( cFormatTag, cLocaleTag );
	}

	@Override
	public Object getXMLTagValue( final XMLTag inTag ) throws InvalidTagException
	{
		if( inTag == cFormatTag ) return code;
		// The locale is saved as a language tag and read back with forLanguageTag.
		if( inTag == cLocaleTag ) return locale.toLanguageTag();
		throw new InvalidTagException( this, inTag );
	}

	@Override
	public void setXMLTagValue( final XMLTag inTag, final Object inValue ) throws InvalidTagException
	{
		// Each value read recompiles the format and re-derives its type, so a type given to the
		// constructor is not kept after reading.
		if( inTag == cFormatTag ) code = (String) inValue;
		else if( inTag == cLocaleTag ) locale = Locale.forLanguageTag( (String) inValue );
		else throw new InvalidTagException( this, inTag );
		type = null;
		compile();
	}

	@Override
	public boolean equals( final Object inOther )
	{
		if( !( inOther instanceof StandardNumberFormat ) ) return false;
		StandardNumberFormat f = (StandardNumberFormat) inOther;
		// Type and description are not compared.
		return f.code.equals( code ) && f.locale.equals( locale );
	}

	@Override
	public int hashCode()
	{
		return Objects.hash( code, locale );
	}

	@Override
	public String toString()
	{
		// A description set by the user is shown in place of the code.
		return description != null ? description : code;
	}
}
