/*
 * Keeps a text format's font, color and alignment as properties of a mutable property object. Each
 * getter reads the stored value, then overrideDefaultPropertyValue, then a fixed default. Each
 * canSet method asks canSetProperty, so a subclass shapes the defaults and what may be set by
 * overriding these two hooks.
 */
package com.dornelix.general.core.iapi.property;

import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.preferences.FontPreferences;

import java.awt.Color;

/**
 * A text format with alignment. A property not set takes the value overrideDefaultPropertyValue
 * gives, else the default font, color, Automatic and Middle alignment. Subclasses decide with
 * canSetProperty which properties may be set.
 */
public class TextFormatStore extends AbstractMutablePropertyObject<TextFormatStore> implements IHasTextFormat.SingleMutable, IHasAlignment.SingleMutable, IAdaptable
{
	/**
	 * Returning true lets every property be set; a subclass narrows this per property.
	 */
	public <T extends IPropertyObject, V> boolean canSetProperty( final XProperty<T, V> property )
	{
		return true;
	}

	/**
	 * The value of the property while not set, or null for the general default.
	 */
	public <T extends IPropertyObject, V> V overrideDefaultPropertyValue( final XProperty<T, V> property )
	{
		return null;
	}

	/**
	 * The order is: stored value, then the override, then the fallback. For example, fontSize
	 * unset with a null override gives the default font's getSize2D(). Every fallback given for a
	 * primitive getter is non-null, so unboxing never meets null.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	private <V> V value( final XProperty<? super TextFormatStore, V> property, final V fallback )
	{
		V value = get( property );
		if( value == null )
			value = (V) overrideDefaultPropertyValue( (XProperty) property );
		return value == null ? fallback : value;
	}

	/**
	 * The raw cast fits canSetProperty's bound of T extends IPropertyObject.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	private boolean may( final XProperty<?, ?> property )
	{
		return canSetProperty( (XProperty) property );
	}

	public String getFontFace()
	{
		// The default font is read on each call, so an unset property follows the current
		// preference.
		return value( fontFace, FontPreferences.getDefaultFont().getName() );
	}

	public float getFontSize()
	{
		return value( fontSize, FontPreferences.getDefaultFont().getSize2D() );
	}

	public boolean isFontBold()
	{
		return value( fontBold, FontPreferences.getDefaultFont().isBold() );
	}

	public boolean isFontItalic()
	{
		return value( fontItalic, FontPreferences.getDefaultFont().isItalic() );
	}

	public boolean isFontUnderline()
	{
		// Underline and strikethrough default to false rather than to anything taken from the
		// default font.
		return value( fontUnderline, Boolean.FALSE );
	}

	public boolean isFontStrikethrough()
	{
		return value( fontStrikethrough, Boolean.FALSE );
	}

	public Color getForegroundColor()
	{
		return value( foregroundColor, FontPreferences.getDefaultFontColor() );
	}

	public Alignment.HorizontalAlignment getHorizontalAlignment()
	{
		// With nothing stored and no override, horizontal alignment is Automatic and vertical
		// alignment is Middle.
		return value( horizontalAlignment, Alignment.HorizontalAlignment.Automatic );
	}

	public Alignment.VerticalAlignment getVerticalAlignment()
	{
		return value( verticalAlignment, Alignment.VerticalAlignment.Middle );
	}

	public boolean canSetFontFace()
	{
		return may( fontFace );
	}

	public boolean canSetFontSize()
	{
		return may( fontSize );
	}

	public boolean canSetFontBold()
	{
		return may( fontBold );
	}

	public boolean canSetFontItalic()
	{
		return may( fontItalic );
	}

	public boolean canSetFontUnderline()
	{
		return may( fontUnderline );
	}

	public boolean canSetFontStrikethrough()
	{
		return may( fontStrikethrough );
	}

	public boolean canSetForegroundColor()
	{
		return may( foregroundColor );
	}

	public boolean canSetHorizontalAlignment()
	{
		return may( horizontalAlignment );
	}

	public boolean canSetVerticalAlignment()
	{
		return may( verticalAlignment );
	}

	/**
	 * The setters pass the value straight to set, without consulting canSetProperty.
	 */
	public void setFontFace( final String face )
	{
		set( fontFace, face );
	}

	/**
	 * The float is boxed to a Float for set.
	 */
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

	public void setHorizontalAlignment( final Alignment.HorizontalAlignment alignment )
	{
		set( horizontalAlignment, alignment );
	}

	public void setVerticalAlignment( final Alignment.VerticalAlignment alignment )
	{
		set( verticalAlignment, alignment );
	}

	@Override
	public TextFormatStore clone()
	{
		// Narrows the return type so that callers get a TextFormatStore without casting.
		return (TextFormatStore) super.clone();
	}
}
