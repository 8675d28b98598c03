package com.dornelix.general.core.iapi.preferences;

import java.awt.Color;
import java.awt.Font;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The font preferences of one place fonts are used (text, code or labels), kept in the user's
 * preferences under keys starting with the place's name. The defaults each place has while the
 * system font is used are given by FontLocation.
 */
public class FontPreferences implements XFontPreferences
{
	public enum FontLocation
	{
		TEXT( new Font( Font.SANS_SERIF, Font.PLAIN, 12 ) ),
		CODE( new Font( Font.MONOSPACED, Font.PLAIN, 12 ) ),
		LABEL( new Font( Font.SANS_SERIF, Font.PLAIN, 11 ) );

		private final Font systemFont;

		FontLocation( final Font systemFont )
		{
			this.systemFont = systemFont;
		}

		public Font getSystemFont()
		{
			return systemFont;
		}
	}

	private static final Map<FontLocation, FontPreferences> cCurrent = new ConcurrentHashMap<FontLocation, FontPreferences>();

	private final Preferences prefs;
	private final FontLocation location;

	private boolean useSystemFont;
	private String face;
	private int size;
	private int style;
	private Color color;
	private boolean changed;

	public FontPreferences( final Preferences prefs, final FontLocation location )
	{
		this.prefs = prefs;
		this.location = location;
		rollBack();
	}

	/**
	 * The committed preferences of location in the user's preferences, read once until the next
	 * commit.
	 */
	private static FontPreferences current( final FontLocation location )
	{
		return cCurrent.computeIfAbsent( location, key -> new FontPreferences( SubxPreferences.instance().getUserPreferences(), key ) );
	}

	public static Font getDefaultFont()
	{
		return current( FontLocation.TEXT ).getFont();
	}

	public static Color getDefaultFontColor()
	{
		return current( FontLocation.TEXT ).getFontColor();
	}

	public static Font getDefaultFont( final FontLocation location )
	{
		return current( location ).getFont();
	}

	public static Font getDefaultLabelFont()
	{
		return current( FontLocation.LABEL ).getFont();
	}

	private String key( final String name )
	{
		return location.name() + name;
	}

	public Font getFont()
	{
		if( useSystemFont )
			return location.getSystemFont();
		return new Font( face, style, size );
	}

	public Color getFontColor()
	{
		return color;
	}

	public void setFontColor( final Color color )
	{
		changed |= !Objects.equals( this.color, color );
		this.color = color;
	}

	public void setFontFace( final String face )
	{
		changed |= !Objects.equals( this.face, face );
		this.face = face;
	}

	public void setFontSize( final int size )
	{
		changed |= this.size != size;
		this.size = size;
	}

	public void setFontStyle( final int style )
	{
		changed |= this.style != style;
		this.style = style;
	}

	public boolean isUseSystemFont()
	{
		return useSystemFont;
	}

	public void setUseSystemFont( final Boolean useSystemFont )
	{
		final boolean value = Boolean.TRUE.equals( useSystemFont );
		changed |= this.useSystemFont != value;
		this.useSystemFont = value;
	}

	public boolean isChanged()
	{
		return changed;
	}

	/**
	 * Stores the values; from then on they are the defaults of this place.
	 */
	public void commit()
	{
		prefs.putBoolean( key( "UseSystemFont" ), useSystemFont );
		prefs.put( key( "FontFace" ), face );
		prefs.putInt( key( "FontSize" ), size );
		prefs.putInt( key( "FontStyle" ), style );
		prefs.putInt( key( "FontColor" ), color == null ? Color.BLACK.getRGB() : color.getRGB() );
		try
		{
			prefs.flush();
		}
		catch( final BackingStoreException e )
		{
			throw new IllegalStateException( "Font preferences not saved", e );
		}
		changed = false;
		cCurrent.remove( location );
	}

	/**
	 * Reads the stored values again: the system font in black unless other values were stored.
	 */
	public void rollBack()
	{
		final Font system = location.getSystemFont();
		useSystemFont = prefs.getBoolean( key( "UseSystemFont" ), true );
		face = prefs.get( key( "FontFace" ), system.getName() );
		size = prefs.getInt( key( "FontSize" ), system.getSize() );
		style = prefs.getInt( key( "FontStyle" ), system.getStyle() );
		color = new Color( prefs.getInt( key( "FontColor" ), Color.BLACK.getRGB() ), true );
		changed = false;
	}
}
