/*
 * Turns the font settings of formats into java.awt fonts and back. The format overloads build an
 * attribute map from face, size, weight, posture and decorations, and that map is the cache key,
 * so equal settings share one Font object. The font factory is looked up once, on first use, and
 * kept for all later calls. The face, style and size overload skips the cache and asks the factory
 * directly. pushProperties copies a font onto a mutable format, and setupAntialiasing prepares a
 * Graphics for drawing text.
 */
package com.dornelix.general.core.iapi.util;

import com.dornelix.framework.Extension;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.SoftException;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fonts of formats, made by the font factory that a plug-in contributes to the extension point
 * "com.dornelix.general.core.fontFactory" (element "factory", attribute "class"), else by
 * java.awt.Font.
 */
public final class FontUtilities
{
	/**
	 * Makes the program's fonts.
	 */
	public interface FontFactory
	{
		public Font createFont( Map<TextAttribute,Object> attributes );

		public Font createFont( String face, int style, int size );
	}

	/**
	 * Null until the first getFactory call; volatile, so a factory assigned by one thread is seen
	 * by the others.
	 */
	private static volatile FontFactory sFactory;
	/**
	 * Keys are whole attribute maps, and map equality compares entries, so two maps with the same
	 * entries find the same Font; nothing in this class removes an entry.
	 */
	private static final Map<Map<TextAttribute,Object>,Font> sFonts = new ConcurrentHashMap<Map<TextAttribute,Object>,Font>();

	private FontUtilities()
	{
	}

	/**
	 * Takes the first instance the extension point yields; when there is none, or the lookup
	 * throws a RuntimeException (reported through SoftException), it uses a factory built on
	 * java.awt.Font instead.
	 */
	private static FontFactory getFactory()
	{
		if( sFactory == null )
		{
			FontFactory factory = null;
			try
			{
				final List<FontFactory> factories = Extension.getExtensionInstances( FontFactory.class, "com.dornelix.general.core.fontFactory", "factory" );
				if( !factories.isEmpty() )
					factory = factories.get( 0 );
			}
			catch( final RuntimeException e )
			{
				SoftException.raise( FontUtilities.class, "No font factory: {0}", e.getMessage(), e );
			}
			// The fallback is stored too, so the extension point is not asked again.
			sFactory = factory != null ? factory : new FontFactory()
			{
				public Font createFont( final Map<TextAttribute,Object> attributes )
				{
					// The maps built here hold no FONT entry, so the font is made from the listed
					// attributes.
					return Font.getFont( attributes );
				}

				public Font createFont( final String face, final int style, final int size )
				{
					return new Font( face, style, size );
				}
			};
		}
		return sFactory;
	}

	/**
	 * The font of the format, underline and strikethrough included.
	 */
	public static Font getFont( final IHasFont.Single format )
	{
		return getFont( format.getFontFace(), format.getFontSize(), format.isFontBold(), format.isFontItalic(), format.isFontUnderline(), format.isFontStrikethrough() );
	}

	/**
	 * The font of objects that may differ in their fonts.
	 * 
	 * @throws MultipleValueException when they do
	 */
	public static Font getFont( final IHasFont format ) throws MultipleValueException
	{
		// Any MultipleValueException comes from these getters, when the objects disagree.
		return getFont( format.getFontFace(), format.getFontSize(), format.isFontBold(), format.isFontItalic(), format.isFontUnderline(), format.isFontStrikethrough() );
	}

	private static Font getFont( final String face, final float size, final boolean bold, final boolean italic, final boolean underline, final boolean strikethrough )
	{
		// A fresh map on each call; once stored as a key it is not changed here, which keeps its
		// hash valid.
		final Map<TextAttribute,Object> attributes = new HashMap<TextAttribute,Object>();
		attributes.put( TextAttribute.FAMILY, face );
		attributes.put( TextAttribute.SIZE, Float.valueOf( size ) );
		attributes.put( TextAttribute.WEIGHT, bold ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR );
		attributes.put( TextAttribute.POSTURE, italic ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR );
		// Decorations are put only when they are on, so the key of a plain font has four entries
		// and equals the key of any other plain font with the same face and size.
		if( underline )
			attributes.put( TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON );
		if( strikethrough )
			attributes.put( TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON );
		// The factory runs only on a cache miss: two calls for bold 12-point Arial return the same
		// Font object.
		return sFonts.computeIfAbsent( attributes, a -> getFactory().createFont( a ) );
	}

	public static Font getFont( final String face, final int style, final int size )
	{
		// Not cached; each call asks the factory again.
		return getFactory().createFont( face, style, size );
	}

	/**
	 * Sets the font's face, size, weight, posture and decorations on the format, where it allows.
	 */
	public static void pushProperties( final Font font, final IHasFont.Mutable format )
	{
		// Each property is written only when the format allows it; the others keep their values.
		if( format.canSetFontFace() )
			format.setFontFace( font.getFamily() );
		if( format.canSetFontSize() )
			format.setFontSize( font.getSize2D() );
		if( format.canSetFontBold() )
			format.setFontBold( font.isBold() );
		if( format.canSetFontItalic() )
			format.setFontItalic( font.isItalic() );
		if( format.canSetFontUnderline() )
			format.setFontUnderline( isUnderline( font ) );
		if( format.canSetFontStrikethrough() )
			format.setFontStrikethrough( isStrikethrough( font ) );
	}

	public static boolean isUnderline( final Font font )
	{
		// A font made without an UNDERLINE attribute gives null here, which does not equal
		// UNDERLINE_ON, so the result is false.
		return TextAttribute.UNDERLINE_ON.equals( font.getAttributes().get( TextAttribute.UNDERLINE ) );
	}

	public static boolean isStrikethrough( final Font font )
	{
		return TextAttribute.STRIKETHROUGH_ON.equals( font.getAttributes().get( TextAttribute.STRIKETHROUGH ) );
	}

	/**
	 * Whether the format's text is underlined or struck through.
	 */
	public static boolean isFontAttributed( final IHasFont.Single format )
	{
		return format.isFontUnderline() || format.isFontStrikethrough();
	}

	/**
	 * Sets the graphics to draw text smoothed the way the desktop does (smoothed if the desktop
	 * does not say).
	 */
	public static void setupAntialiasing( final Graphics graphics, final Font font )
	{
		if( !( graphics instanceof Graphics2D ) )
			return;
		// The toolkit's map of rendering hints for the desktop's text settings; when it gives
		// none, text antialiasing is simply turned on.
		final Object desktopHints = Toolkit.getDefaultToolkit().getDesktopProperty( "awt.font.desktophints" );
		if( desktopHints instanceof Map )
			( (Graphics2D) graphics ).addRenderingHints( (Map<?,?>) desktopHints );
		else
			( (Graphics2D) graphics ).setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
	}
}
