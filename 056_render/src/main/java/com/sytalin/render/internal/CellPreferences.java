package com.sytalin.render.internal;

import com.sytalin.render.iapi.grid.FontStyle;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.preferences.AbstractPreferences;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.render.iapi.RenderUtilities.FlagLocation;

import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * How a kind of cell (input or calculated) is marked in the grids while its projection shows input
 * cells: a flag in a corner, a font style, a font colour and a background colour. The format type
 * picks the marking: the DEFAULT or FINANCIAL scheme, or the user's CUSTOM one. Kept in the user
 * preferences under keys that start with the prefix of the kind.
 */
public abstract class CellPreferences extends AbstractPreferences
{
	public enum FormatType
	{
		DEFAULT, FINANCIAL, CUSTOM
	}

	/**
	 * One scheme of marking; the getters of the preferences answer with the scheme of the format
	 * type.
	 */
	protected static class Scheme
	{
		FontStyle fontStyle = FontStyle.PLAIN;
		boolean useFontStyle;
		FlagLocation location = FlagLocation.NONE;
		SubxColor iconColor = new SubxColor( 0, 222, 0 );
		boolean useForegroundColor;
		SubxColor foregroundColor = new SubxColor( 0, 0, 0 );
		boolean useBackgroundColor;
		SubxColor backgroundColor = new SubxColor( 255, 255, 204 );
	}

	private final String prefix;
	private final Scheme defaultScheme;
	private final Scheme financialScheme;
	private FormatType formatType;
	private Scheme custom;

	protected CellPreferences( final String prefix, final Scheme defaultScheme, final Scheme financialScheme )
	{
		super( SubxPreferences.instance().getUserPreferences() );
		this.prefix = prefix;
		this.defaultScheme = defaultScheme;
		this.financialScheme = financialScheme;
		readPreferences();
	}

	@Override
	protected void readPreferences()
	{
		// The superclass reads before the prefix is set.
		if( prefix == null )
			return;
		formatType = get( FormatType.values(), prefs.getInt( prefix + "FormatType", FormatType.DEFAULT.ordinal() ), FormatType.DEFAULT );
		custom = new Scheme();
		custom.fontStyle = get( FontStyle.values(), prefs.getInt( prefix + "FontStyle", defaultScheme.fontStyle.ordinal() ), defaultScheme.fontStyle );
		custom.useFontStyle = prefs.getBoolean( prefix + "UseFontStyle", defaultScheme.useFontStyle );
		custom.location = get( FlagLocation.values(), prefs.getInt( prefix + "Location", defaultScheme.location.ordinal() ), defaultScheme.location );
		custom.iconColor = new SubxColor( prefs.getInt( prefix + "IconColor", defaultScheme.iconColor.getRGB() ) );
		custom.useForegroundColor = prefs.getBoolean( prefix + "UseForegroundColor", defaultScheme.useForegroundColor );
		custom.foregroundColor = new SubxColor( prefs.getInt( prefix + "ForegroundColor", defaultScheme.foregroundColor.getRGB() ) );
		custom.useBackgroundColor = prefs.getBoolean( prefix + "UseBackgroundColor", defaultScheme.useBackgroundColor );
		custom.backgroundColor = new SubxColor( prefs.getInt( prefix + "BackgroundColor", defaultScheme.backgroundColor.getRGB() ) );
	}

	@Override
	protected void writePreferences()
	{
		prefs.putInt( prefix + "FormatType", formatType.ordinal() );
		prefs.putInt( prefix + "FontStyle", custom.fontStyle.ordinal() );
		prefs.putBoolean( prefix + "UseFontStyle", custom.useFontStyle );
		prefs.putInt( prefix + "Location", custom.location.ordinal() );
		prefs.putInt( prefix + "IconColor", custom.iconColor.getRGB() );
		prefs.putBoolean( prefix + "UseForegroundColor", custom.useForegroundColor );
		prefs.putInt( prefix + "ForegroundColor", custom.foregroundColor.getRGB() );
		prefs.putBoolean( prefix + "UseBackgroundColor", custom.useBackgroundColor );
		prefs.putInt( prefix + "BackgroundColor", custom.backgroundColor.getRGB() );
	}

	private static <E> E get( final E[] values, final int ordinal, final E fallback )
	{
		return ordinal >= 0 && ordinal < values.length ? values[ ordinal ] : fallback;
	}

	/** The scheme the getters answer with */
	protected Scheme scheme()
	{
		switch( formatType )
		{
			case FINANCIAL:
				return financialScheme;
			case CUSTOM:
				return custom;
			default:
				return defaultScheme;
		}
	}

	public FormatType getFormatType()
	{
		return formatType;
	}

	public void setFormatType( final FormatType formatType )
	{
		this.formatType = formatType;
	}

	public FontStyle getFontStyle()
	{
		return scheme().fontStyle;
	}

	/** Sets the custom scheme's value, like every setter */
	public void setFontStyle( final FontStyle fontStyle )
	{
		custom.fontStyle = fontStyle;
	}

	public boolean isUseFontStyle()
	{
		return scheme().useFontStyle;
	}

	public void setIsUseFontStyle( final boolean use )
	{
		custom.useFontStyle = use;
	}

	/** The corner of the flag, NONE for no flag */
	public FlagLocation getLocation()
	{
		return scheme().location;
	}

	public void setLocation( final FlagLocation location )
	{
		custom.location = location;
	}

	public SubxColor getIconColor()
	{
		return scheme().iconColor;
	}

	public void setIconColor( final SubxColor color )
	{
		custom.iconColor = color;
	}

	public boolean isUseForegroundColor()
	{
		return scheme().useForegroundColor;
	}

	public void setIsUseForegroundColor( final boolean use )
	{
		custom.useForegroundColor = use;
	}

	public SubxColor getForegroundColor()
	{
		return scheme().foregroundColor;
	}

	public void setForegroundColor( final SubxColor color )
	{
		custom.foregroundColor = color;
	}

	public boolean isUseBackgroundColor()
	{
		return scheme().useBackgroundColor;
	}

	public void setIsUseBackgroundColor( final boolean use )
	{
		custom.useBackgroundColor = use;
	}

	public SubxColor getBackgroundColor()
	{
		return scheme().backgroundColor;
	}

	public void setBackgroundColor( final SubxColor color )
	{
		custom.backgroundColor = color;
	}

	/** The name of a flag location shown in the preferences */
	public String getStringFromLocation( final FlagLocation location )
	{
		return Messages.getString( "CellPreferences_Location_" + location.name() );
	}

	/** The flag location of a name from {@link #getStringFromLocation}; NONE for any other text */
	public FlagLocation getLocationFromString( final String text )
	{
		for( final FlagLocation location : FlagLocation.values() )
			if( getStringFromLocation( location ).equals( text ) )
				return location;
		return FlagLocation.NONE;
	}

	/**
	 * The cell format with this marking's font style and font colour put on it, or the format itself
	 * when the marking changes neither. The result implements every interface of the format.
	 */
	@SuppressWarnings( "unchecked" )
	public <F> F decorate( final F format )
	{
		if( format == null || !isUseFontStyle() && !isUseForegroundColor() )
			return format;
		final boolean style = isUseFontStyle();
		final int fontStyle = getFontStyle().getStyle();
		final boolean foreground = isUseForegroundColor();
		final SubxColor color = getForegroundColor();
		final Set<Class<?>> interfaces = new LinkedHashSet<>();
		for( Class<?> c = format.getClass(); c != null; c = c.getSuperclass() )
			collectInterfaces( c, interfaces );
		return (F) Proxy.newProxyInstance( format.getClass().getClassLoader(), interfaces.toArray( new Class<?>[ 0 ] ), ( proxy, method, args ) -> {
			if( args == null && style && method.getName().equals( "isFontBold" ) )
				return ( fontStyle & java.awt.Font.BOLD ) != 0;
			if( args == null && style && method.getName().equals( "isFontItalic" ) )
				return ( fontStyle & java.awt.Font.ITALIC ) != 0;
			if( args == null && foreground && method.getName().equals( "getForegroundColor" ) && method.getReturnType().isInstance( color ) )
				return color;
			try
			{
				return method.invoke( format, args );
			}
			catch( final java.lang.reflect.InvocationTargetException e )
			{
				throw e.getCause();
			}
		} );
	}

	private static void collectInterfaces( final Class<?> c, final Set<Class<?>> into )
	{
		for( final Class<?> i : c.getInterfaces() )
			if( into.add( i ) )
				collectInterfaces( i, into );
	}
}
