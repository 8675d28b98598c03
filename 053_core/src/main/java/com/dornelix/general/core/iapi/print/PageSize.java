package com.dornelix.general.core.iapi.print;

import com.dornelix.general.core.iapi.value.Length;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

/**
 * A named paper size, portrait.
 */
public class PageSize
{
	private static final double cMillimeter = 72 / 25.4;

	public static final PageSize cLetter = new PageSize( "Letter", 8.5 * 72, 11 * 72 ); //$NON-NLS-1$

	public static final PageSize cLegal = new PageSize( "Legal", 8.5 * 72, 14 * 72 ); //$NON-NLS-1$

	/** The sizes people pick from */
	public static final List<PageSize> cStandardPageSizes = Collections.unmodifiableList( Arrays.asList( cLetter, cLegal,
			new PageSize( "Tabloid", 11 * 72, 17 * 72 ), new PageSize( "Executive", 7.25 * 72, 10.5 * 72 ), //$NON-NLS-1$ //$NON-NLS-2$
			new PageSize( "A3", 297 * cMillimeter, 420 * cMillimeter ), new PageSize( "A4", 210 * cMillimeter, 297 * cMillimeter ), //$NON-NLS-1$ //$NON-NLS-2$
			new PageSize( "A5", 148 * cMillimeter, 210 * cMillimeter ), new PageSize( "B4", 250 * cMillimeter, 353 * cMillimeter ), //$NON-NLS-1$ //$NON-NLS-2$
			new PageSize( "B5", 176 * cMillimeter, 250 * cMillimeter ), new PageSize( "Envelope #10", 4.125 * 72, 9.5 * 72 ) ) ); //$NON-NLS-1$ //$NON-NLS-2$

	/** Any other size */
	public static final PageSize cCustom = new PageSize( "Custom", 0, 0 ); //$NON-NLS-1$

	/** The standard sizes and the custom one */
	public static final List<PageSize> cPageSizes;

	static
	{
		List<PageSize> all = new ArrayList<>( cStandardPageSizes );
		all.add( cCustom );
		cPageSizes = Collections.unmodifiableList( all );
	}

	private final String name;

	private final double width, height;

	private PageSize( final String inName, final double inWidth, final double inHeight )
	{
		name = inName;
		width = inWidth;
		height = inHeight;
	}

	public Length getWidth()
	{
		return new Length( width, Length.cPoint );
	}

	public Length getHeight()
	{
		return new Length( height, Length.cPoint );
	}

	/**
	 * @return The standard size of the width and height in points (to a point either way), or
	 *         {@link #cCustom}
	 */
	public static PageSize findByPoints( final double inWidth, final double inHeight )
	{
		for( PageSize s : cStandardPageSizes )
			if( Math.abs( s.width - inWidth ) < 1 && Math.abs( s.height - inHeight ) < 1 ) return s;
		return cCustom;
	}

	/**
	 * @return The size named by the preferences, else Letter in the United States and Canada and
	 *         A4 elsewhere
	 */
	public static PageSize getDefaultPageSize( final Preferences inPreferences )
	{
		String stored = inPreferences == null ? null : inPreferences.get( XPageSetupPreferences.PreferenceKey.PrintPageSizeDefault.name(), null );
		for( PageSize s : cStandardPageSizes )
			if( s.name.equals( stored ) ) return s;
		String country = Locale.getDefault().getCountry();
		return country.equals( "US" ) || country.equals( "CA" ) ? cLetter : findByName( "A4" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	static PageSize findByName( final String inName )
	{
		for( PageSize s : cPageSizes )
			if( s.name.equals( inName ) ) return s;
		return null;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
