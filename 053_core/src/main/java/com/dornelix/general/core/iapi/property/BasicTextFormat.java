/*
 * Holds a text format's font face, size, bold, italic, underline, strikethrough and foreground
 * color as property values, filled from a Font and Color when built. Reads fall back to the
 * preference defaults for unset values. Each canSet check asks the owner, if any, through
 * canSetFormat. Each setter goes through the overridden set, which either posts the change as a
 * ValueChange or applies it directly.
 */
package com.dornelix.general.core.iapi.property;

import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Color;
import java.awt.Font;

/**
 * A text format (font and foreground color) owned by an IFormatOwner, which decides whether it may
 * be changed. An undoable format posts each change, so that undo restores it.
 */
public class BasicTextFormat<O extends IFormatOwner, T extends BasicTextFormat<O, T>> extends AbstractMutablePropertyObject<T> implements IHasTextFormat.SingleMutable, IFormat<O>
{
	protected O owner;
	/**
	 * Fixed at construction; set uses it to choose whether changes go through ValueChange.post.
	 */
	private final boolean undoable;

	/**
	 * An undoable format in the default font and color.
	 */
	public BasicTextFormat()
	{
		this( true );
	}

	public BasicTextFormat( final boolean undoable )
	{
		// Font and color are read from FontPreferences when the format is built; later preference
		// changes do not alter values already stored.
		this( FontPreferences.getDefaultFont(), FontPreferences.getDefaultFontColor(), undoable );
	}

	public BasicTextFormat( final Font font, final Color color )
	{
		this( font, color, true );
	}

	/**
	 * A format in font (which may be null for the default font) and color.
	 */
	public BasicTextFormat( Font font, final Color color, final boolean undoable )
	{
		this.undoable = undoable;
		if( font == null )
			font = FontPreferences.getDefaultFont();
		// init stores values without telling listeners or posting an undo, so building a format is
		// never itself an undoable change.
		init( fontFace, font.getName() );
		init( fontSize, font.getSize2D() );
		init( fontBold, font.isBold() );
		init( fontItalic, font.isItalic() );
		init( fontUnderline, FontUtilities.isUnderline( font ) );
		init( fontStrikethrough, FontUtilities.isStrikethrough( font ) );
		// A null color is not stored, so getForegroundColor then returns the default font color.
		init( foregroundColor, color );
	}

	public void setOwner( final O owner )
	{
		this.owner = owner;
	}

	/**
	 * Whether the owner lets this format change; without an owner it may.
	 */
	protected boolean canSetFormat()
	{
		// Without an owner every change is allowed. The setters below do not call this themselves,
		// so callers check the matching canSet method first.
		return owner == null || owner.canSetFormat( this );
	}

	@Override
	public <V> void set( final XProperty<? super T, V> property, final V value )
	{
		// ValueChange.post receives the old value, the new value and a callback that applies a
		// value with super.set, which notifies listeners only when the value actually changes.
		if( undoable )
			ValueChange.post( get( property ), value, newValue -> super.set( property, newValue ) );
		else
			super.set( property, value );
	}

	public Font getFont()
	{
		return FontUtilities.getFont( this );
	}

	public String getFontFace()
	{
		return get( fontFace, FontPreferences.getDefaultFont().getName() );
	}

	public float getFontSize()
	{
		return get( fontSize, FontPreferences.getDefaultFont().getSize2D() );
	}

	public boolean isFontBold()
	{
		// The unset default is FALSE, so unboxing to boolean never meets null.
		return get( fontBold, Boolean.FALSE );
	}

	public boolean isFontItalic()
	{
		return get( fontItalic, Boolean.FALSE );
	}

	public boolean isFontUnderline()
	{
		return get( fontUnderline, Boolean.FALSE );
	}

	public boolean isFontStrikethrough()
	{
		return get( fontStrikethrough, Boolean.FALSE );
	}

	public Color getForegroundColor()
	{
		return get( foregroundColor, FontPreferences.getDefaultFontColor() );
	}

	public boolean canSetFontFace()
	{
		return canSetFormat();
	}

	public boolean canSetFontSize()
	{
		return canSetFormat();
	}

	public boolean canSetFontBold()
	{
		return canSetFormat();
	}

	public boolean canSetFontItalic()
	{
		return canSetFormat();
	}

	public boolean canSetFontUnderline()
	{
		return canSetFormat();
	}

	public boolean canSetFontStrikethrough()
	{
		return canSetFormat();
	}

	public boolean canSetForegroundColor()
	{
		return canSetFormat();
	}

	public void setFontFace( final String face )
	{
		set( fontFace, face );
	}

	public void setFontSize( final float size )
	{
		set( fontSize, size );
	}

	public void setFontBold( final boolean bold )
	{
		set( fontBold, bold );
	}

	public void setFontItalic( final boolean italic )
	{
		set( fontItalic, italic );
	}

	public void setFontUnderline( final boolean underline )
	{
		set( fontUnderline, underline );
	}

	public void setFontStrikethrough( final boolean strikethrough )
	{
		set( fontStrikethrough, strikethrough );
	}

	public void setForegroundColor( final Color color )
	{
		set( foregroundColor, color );
	}
}
