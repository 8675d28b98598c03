/*
 * Converts the program's colours, paints and formats to HTML and CSS text, and reads colours and
 * paints back. Colours are written as hex or rgba strings and parsed by a reader that also knows a
 * fixed table of names. Gradients are written as CSS gradient functions by toCssVersion and read
 * back by fromCssVersion, which relies on two precompiled patterns and the same colour reader. The
 * stylesheet methods gather a format's foreground, background, font, alignment and decoration into
 * a declaration list. HTMLEncode escapes text for HTML.
 */
package com.dornelix.general.core.iapi.util;

import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.paint.Gradient;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.value.Alignment;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML text and CSS: colours ("#0000FF", "rgba(0, 0, 255, 0.5)", names), CSS gradients, and the
 * style declarations of formats.
 */
public final class HTMLUtilities
{
	/**
	 * Filled once, by the static block; lookups use trimmed lower-case text. "lime" is pure green,
	 * while "green" is (0, 128, 0).
	 */
	private static final Map<String,Color> sNamedColors = new HashMap<String,Color>();
	static
	{
		// Alternates a name and its colour, so the loop reads each pair at i and i + 1 and the
		// length must stay even.
		final Object[] named = { "black", Color.BLACK, "white", Color.WHITE, "red", Color.RED, "lime", Color.GREEN, "green", new Color( 0, 128, 0 ), "blue", Color.BLUE,
			"yellow", Color.YELLOW, "cyan", Color.CYAN, "aqua", Color.CYAN, "magenta", Color.MAGENTA, "fuchsia", Color.MAGENTA, "gray", Color.GRAY, "grey", Color.GRAY,
			"silver", new Color( 192, 192, 192 ), "maroon", new Color( 128, 0, 0 ), "purple", new Color( 128, 0, 128 ), "olive", new Color( 128, 128, 0 ),
			"navy", new Color( 0, 0, 128 ), "teal", new Color( 0, 128, 128 ), "orange", new Color( 255, 165, 0 ) };
		for( int i = 0; i < named.length; i += 2 )
			sNamedColors.put( (String) named[ i ], (Color) named[ i + 1 ] );
	}

	/**
	 * Group 1 is the kind. Group 2 is greedy and runs to the last ")", so rgba(...) stops inside
	 * the function stay in it.
	 */
	private static final Pattern sGradient = Pattern.compile( "\\s*(linear|radial)-gradient\\((.*)\\)\\s*", Pattern.CASE_INSENSITIVE );
	/**
	 * Group 1 is the colour: "#" with word characters, rgb()/rgba() without nested brackets, or a
	 * name. Group 2 is the percentage without "%", e.g. " #FF0000 25% " gives "#FF0000" and "25".
	 */
	private static final Pattern sStop = Pattern.compile( "\\s*(#\\w+|rgba?\\([^)]*\\)|[a-zA-Z]+)\\s*(?:([-\\d.]+)%)?\\s*" );

	private HTMLUtilities()
	{
	}

	/**
	 * The text with &amp;, &lt;, &gt;, &quot; and ' written as entities; "" for null.
	 */
	public static String HTMLEncode( final String text )
	{
		if( text == null )
			return "";
		final StringBuilder builder = new StringBuilder( text.length() + 16 );
		for( final char c : text.toCharArray() )
		{
			switch( c )
			{
				case '&': builder.append( "&amp;" ); break;
				case '<': builder.append( "&lt;" ); break;
				case '>': builder.append( "&gt;" ); break;
				case '"': builder.append( "&quot;" ); break;
				// The apostrophe is written as the numeric entity &#39;.
				case '\'': builder.append( "&#39;" ); break;
				default: builder.append( c );
			}
		}
		return builder.toString();
	}

	/**
	 * "#RRGGBB", opacity left out.
	 */
	public static String getHexStringFromColor( final Color color )
	{
		// Alpha is dropped: (255, 0, 0, 128) gives "#FF0000".
		return String.format( "#%02X%02X%02X", Integer.valueOf( color.getRed() ), Integer.valueOf( color.getGreen() ), Integer.valueOf( color.getBlue() ) );
	}

	/**
	 * "#RRGGBB" for an opaque colour, "rgba(r, g, b, a)" for a see-through one.
	 */
	public static String getColorStringFromColor( final Color color )
	{
		if( color.getAlpha() == 255 )
			return getHexStringFromColor( color );
		// Locale.ROOT keeps the decimal point as "."; alpha 128 gives 128 / 255.0 = 0.50196,
		// written as "0.502".
		return String.format( Locale.ROOT, "rgba(%d, %d, %d, %.3f)", Integer.valueOf( color.getRed() ), Integer.valueOf( color.getGreen() ), Integer.valueOf( color.getBlue() ),
			Double.valueOf( color.getAlpha() / 255.0 ) );
	}

	/**
	 * Reads "#RGB", "#RRGGBB", "rgb(r, g, b)", "rgba(r, g, b, a)", "transparent" or a colour name;
	 * null for "none" and for text that is none of these.
	 */
	public static Color getColorFromColorString( final String text )
	{
		if( text == null )
			return null;
		// Trimmed and lower-cased, so " #FFF " and "RED" are both read.
		final String s = text.trim().toLowerCase( Locale.ROOT );
		try
		{
			// Each short digit times 17 repeats it: "#f80" gives (255, 136, 0).
			if( s.startsWith( "#" ) && s.length() == 4 )
				return new Color( Integer.parseInt( s.substring( 1, 2 ), 16 ) * 17, Integer.parseInt( s.substring( 2, 3 ), 16 ) * 17, Integer.parseInt( s.substring( 3, 4 ), 16 ) * 17 );
			// Read as one RGB int with alpha 255.
			if( s.startsWith( "#" ) && s.length() == 7 )
				return new Color( Integer.parseInt( s.substring( 1 ), 16 ) );
			// The "rgb" prefix covers rgba too; the text between the first "(" and the final ")"
			// is split on commas. "rgba(0, 0, 255, 0.5)" gives alpha round(127.5) = 128.
			if( s.startsWith( "rgb" ) && s.endsWith( ")" ) )
			{
				final String[] parts = s.substring( s.indexOf( '(' ) + 1, s.length() - 1 ).split( "," );
				if( parts.length < 3 )
					return null;
				final int alpha = parts.length > 3 ? (int) Math.round( Double.parseDouble( parts[ 3 ].trim() ) * 255 ) : 255;
				return new Color( Integer.parseInt( parts[ 0 ].trim() ), Integer.parseInt( parts[ 1 ].trim() ), Integer.parseInt( parts[ 2 ].trim() ), alpha );
			}
		}
		catch( final IllegalArgumentException e )
		{
			// NumberFormatException is an IllegalArgumentException, as is Color's complaint about
			// a part outside 0 to 255, so bad digits and "rgb(300, 0, 0)" both give null.
			return null;
		}
		// Names are checked only after the hex and rgb forms; "none" and unknown names are not in
		// the table, so they give null.
		if( s.equals( "transparent" ) )
			return SubxColor.TRANSPARENT;
		return sNamedColors.get( s );
	}

	/**
	 * The colour of the text with its opacity set to alpha (0 to 255); null as above.
	 */
	public static Color getColorFromColorString( final String text, final int alpha )
	{
		final Color color = getColorFromColorString( text );
		// Color rejects an alpha outside 0 to 255 with an IllegalArgumentException.
		return color == null ? null : new Color( color.getRed(), color.getGreen(), color.getBlue(), alpha );
	}

	/**
	 * A paint as CSS: a colour string, or a "linear-gradient(90deg, #FF0000 0%, #0000FF 100%)" or
	 * "radial-gradient(...)"; null for null.
	 */
	public static String toCssVersion( final SubxPaint paint )
	{
		// Anything but a gradient is written as its best matching single colour.
		if( !( paint instanceof Gradient ) )
			return paint == null ? null : getColorStringFromColor( PaintUtilities.getBestMatchingColor( paint ) );
		final Gradient gradient = (Gradient) paint;
		final StringBuilder css = new StringBuilder();
		if( gradient.getType() == Gradient.Type.Radial )
			css.append( "radial-gradient(" );
		else
			css.append( "linear-gradient(" ).append( Math.round( ( gradient.getRotation().getDegrees() + 90 ) % 360 ) ).append( "deg" );
		// A mirrored gradient is written twice, first squeezed into 0 to 50% and then reversed:
		// red at 0 and blue at 1 give "#FF0000 0.0%, #0000FF 50.0%, #0000FF 50.0%, #FF0000
		// 100.0%". It reads back as a linear gradient with four stops.
		final boolean mirrored = gradient.getType() == Gradient.Type.Mirrored;
		for( int i = 0; i < gradient.getStopCount(); i++ )
			appendStop( css, gradient.getStopColor( i ), mirrored ? gradient.getStopOffset( i ) / 2 : gradient.getStopOffset( i ) );
		if( mirrored )
			for( int i = gradient.getStopCount() - 1; i >= 0; i-- )
				appendStop( css, gradient.getStopColor( i ), 1 - gradient.getStopOffset( i ) / 2 );
		// Removes the separator in front of the first radial stop; a linear gradient has "deg"
		// between "(" and the first ", ".
		return css.append( ')' ).toString().replace( "(, ", "(" );
	}

	private static void appendStop( final StringBuilder css, final Color color, final double offset )
	{
		// Offsets are rounded to a tenth of a percent: 0.3333 gives round(333.3) / 10.0 = "33.3%".
		css.append( ", " ).append( getColorStringFromColor( color ) ).append( ' ' ).append( Math.round( offset * 1000 ) / 10.0 ).append( '%' );
	}

	/**
	 * Reads what {@link #toCssVersion(SubxPaint)} writes (and plain colour strings); null when it
	 * cannot.
	 */
	public static SubxPaint fromCssVersion( final String css )
	{
		if( css == null )
			return null;
		final Matcher gradient = sGradient.matcher( css );
		if( !gradient.matches() )
		{
			final Color color = getColorFromColorString( css );
			return color == null ? null : SubxColor.wrap( color );
		}
		final boolean radial = gradient.group( 1 ).equalsIgnoreCase( "radial" );
		String stops = gradient.group( 2 );
		// With no angle the default of 180 becomes rotation 90 after the subtraction below.
		double degrees = 180;
		// Takes a leading "<number>deg," and leaves only the stops.
		final Matcher angle = Pattern.compile( "\\s*([-\\d.]+)deg\\s*,(.*)" ).matcher( stops );
		if( angle.matches() )
		{
			degrees = Double.parseDouble( angle.group( 1 ) );
			stops = angle.group( 2 );
		}
		final List<Color> colors = new ArrayList<Color>();
		final List<Double> offsets = new ArrayList<Double>();
		// Splits only on commas that are not followed by a ")" before any "(", so "red 0%, rgba(0,
		// 0, 255, 0.5) 100%" gives two stops.
		for( final String stop : stops.split( ",(?![^(]*\\))" ) )
		{
			final Matcher m = sStop.matcher( stop );
			// One stop that doesn't match, or whose colour can't be read, makes the whole result
			// null.
			final Color color = m.matches() ? getColorFromColorString( m.group( 1 ) ) : null;
			if( color == null )
				return null;
			colors.add( color );
			offsets.add( m.group( 2 ) != null ? Double.valueOf( Double.parseDouble( m.group( 2 ) ) / 100 ) : null );
		}
		// A single stop is read as a plain colour.
		if( colors.size() < 2 )
			return colors.isEmpty() ? null : SubxColor.wrap( colors.get( 0 ) );
		final double[] fractions = new double[ colors.size() ];
		for( int i = 0; i < fractions.length; i++ )
			fractions[ i ] = offsets.get( i ) != null ? offsets.get( i ).doubleValue() : (double) i / ( fractions.length - 1 );
		// "90deg" gives rotation 0, undoing the shift that toCssVersion adds.
		return new Gradient( radial ? Gradient.Type.Radial : Gradient.Type.Linear, Angle.createFromDegrees( degrees - 90 ), colors.toArray( new Color[ 0 ] ), fractions );
	}

	/**
	 * A CSS declaration list for the font and colour, for a style attribute.
	 */
	public static String buildFontStyle( final Font font, final Color color )
	{
		final StringBuilder style = new StringBuilder();
		if( font != null )
		{
			// The whole point size of the font, with the family in single quotes.
			style.append( "font-family: '" ).append( font.getFamily() ).append( "'; font-size: " ).append( font.getSize() ).append( "pt; " );
			if( font.isBold() )
				style.append( "font-weight: bold; " );
			if( font.isItalic() )
				style.append( "font-style: italic; " );
		}
		if( color != null )
			style.append( "color: " ).append( getColorStringFromColor( color ) ).append( ';' );
		// The trim drops the trailing space when there is no colour: bold 12-point Arial gives
		// "font-family: 'Arial'; font-size: 12pt; font-weight: bold;".
		return style.toString().trim();
	}

	/**
	 * The background declaration of the format: "background-color: #RRGGBB", or "background: " and
	 * a CSS gradient.
	 */
	public static String getBackgroundStylesheetProperties( final IHasBackground.Single format )
	{
		final SubxPaint paint = format.getBackgroundColor();
		// Gradients need the "background" shorthand, since CSS background-color takes only a
		// colour.
		return paint instanceof Gradient ? "background: " + toCssVersion( paint ) : "background-color: " + toCssVersion( paint );
	}

	/**
	 * "vertical-align: top; " (or bottom or middle); "" when the format has no alignment.
	 */
	public static String getVerticalAlignmentStylesheetProperties( final IPropertyObject format )
	{
		if( !( format instanceof IHasAlignment.Single ) || ( (IHasAlignment.Single) format ).getVerticalAlignment() == null )
			return "";
		final Alignment.VerticalAlignment alignment = ( (IHasAlignment.Single) format ).getVerticalAlignment();
		// Any vertical alignment other than Top and Bottom is written as "middle".
		return "vertical-align: " + ( alignment == Alignment.VerticalAlignment.Top ? "top" : alignment == Alignment.VerticalAlignment.Bottom ? "bottom" : "middle" ) + "; ";
	}

	public static String getStylesheetProperties( final IPropertyObject format, final boolean suppressVertical, final Alignment.HorizontalAlignment defaultAlignment )
	{
		// Sizes come out in pixels.
		return getStylesheetProperties( format, suppressVertical, defaultAlignment, false );
	}

	/**
	 * The CSS declarations of a format, in the order colour, background, font family, size (points
	 * for spreadsheet export, else pixels), style, weight, alignment (the default one when the
	 * format's has no CSS name), decoration and vertical alignment.
	 */
	public static String getStylesheetProperties( final IPropertyObject format, final boolean suppressVertical, final Alignment.HorizontalAlignment defaultAlignment, final boolean forExcel )
	{
		final StringBuilder css = new StringBuilder();
		if( format instanceof IHasForeground.Single && ( (IHasForeground.Single) format ).getForegroundColor() != null )
			css.append( "color: " ).append( getHexStringFromColor( ( (IHasForeground.Single) format ).getForegroundColor() ) ).append( "; " );
		if( format instanceof IHasBackground.Single && ( (IHasBackground.Single) format ).getBackgroundColor() != null )
			css.append( getBackgroundStylesheetProperties( (IHasBackground.Single) format ) ).append( "; " );
		if( format instanceof IHasFont.Single )
		{
			final IHasFont.Single font = (IHasFont.Single) format;
			if( font.getFontFace() != null )
				css.append( "font-family: " ).append( font.getFontFace() ).append( "; " );
			// The size is cut to a whole number: 10.5 gives "10px".
			css.append( "font-size: " ).append( (int) font.getFontSize() ).append( forExcel ? "pt; " : "px; " );
			if( font.isFontItalic() )
				css.append( "font-style: italic; " );
			if( font.isFontBold() )
				css.append( "font-weight: bold; " );
		}
		Alignment.HorizontalAlignment alignment = format instanceof IHasAlignment.Single ? ( (IHasAlignment.Single) format ).getHorizontalAlignment() : null;
		// Any value other than Left, Right or Center, null included, is replaced by the default; a
		// null default leaves out text-align.
		if( alignment != Alignment.HorizontalAlignment.Left && alignment != Alignment.HorizontalAlignment.Right && alignment != Alignment.HorizontalAlignment.Center )
			alignment = defaultAlignment;
		if( alignment != null )
			css.append( "text-align: " ).append( alignment.name().toLowerCase( Locale.ROOT ) ).append( "; " );
		if( format instanceof IHasFont.Single )
		{
			final IHasFont.Single font = (IHasFont.Single) format;
			if( font.isFontUnderline() || font.isFontStrikethrough() )
				css.append( "text-decoration:" ).append( font.isFontUnderline() ? " underline" : "" ).append( font.isFontStrikethrough() ? " line-through" : "" ).append( "; " );
		}
		if( !suppressVertical )
			css.append( getVerticalAlignmentStylesheetProperties( format ) );
		return css.toString();
	}
}
