/*
 * Keeps page setup in fields read from one preferences node: a standard page size and six margins,
 * held in the array in the order left, right, top, bottom, header, footer. Setters change only the
 * fields; commit writes and flushes them, and rollBack reads the node again. The width and height
 * come from the page size, in points.
 */
package com.dornelix.general.core.iapi.print;

import com.dornelix.general.core.iapi.value.Length;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The preferences, read into fields.
 */
final class PageSetupPreferences implements XPageSetupPreferences
{
	private final Preferences prefs;

	private PageSize size;

	private final double[] margins = new double[6];

	PageSetupPreferences( final Preferences inPreferences )
	{
		prefs = inPreferences;
		rollBack();
	}

	@Override
	public void rollBack()
	{
		size = PageSize.getDefaultPageSize( prefs );
		XPageSetupPreferences.PreferenceKey[] keys = XPageSetupPreferences.PreferenceKey.values();
		// Margin i is stored under the key one place after position i in PreferenceKey's order, so
		// the enum's order must match the array's. Missing values default to 72 for the four page
		// margins and 36 for header and footer.
		for( int i = 0; i < margins.length; i++ )
			margins[i] = prefs.getDouble( keys[i + 1].name(), i < 4 ? 72 : 36 );
	}

	@Override
	public void commit()
	{
		prefs.put( XPageSetupPreferences.PreferenceKey.PrintPageSizeDefault.name(), size.getName() );
		XPageSetupPreferences.PreferenceKey[] keys = XPageSetupPreferences.PreferenceKey.values();
		for( int i = 0; i < margins.length; i++ )
			prefs.putDouble( keys[i + 1].name(), margins[i] );
		try
		{
			prefs.flush();
		}
		catch( BackingStoreException e )
		{
			throw new IllegalStateException( "page setup preferences not saved", e ); //$NON-NLS-1$
		}
	}

	@Override
	public PageSize getPageSize()
	{
		return size;
	}

	@Override
	public void setPageSize( final PageSize inSize )
	{
		// Null and the custom size are ignored, so size stays a named standard size whose name
		// commit stores and getDefaultPageSize can find again.
		if( inSize != null && inSize != PageSize.cCustom ) size = inSize;
	}

	@Override
	public double getLeftMargin()
	{
		return margins[0];
	}

	@Override
	public double getRightMargin()
	{
		return margins[1];
	}

	@Override
	public double getTopMargin()
	{
		return margins[2];
	}

	@Override
	public double getBottomMargin()
	{
		return margins[3];
	}

	@Override
	public double getHeaderMargin()
	{
		return margins[4];
	}

	@Override
	public double getFooterMargin()
	{
		return margins[5];
	}

	@Override
	public void setLeftMargin( final double inMargin )
	{
		margins[0] = inMargin;
	}

	@Override
	public void setRightMargin( final double inMargin )
	{
		margins[1] = inMargin;
	}

	@Override
	public void setTopMargin( final double inMargin )
	{
		margins[2] = inMargin;
	}

	@Override
	public void setBottomMargin( final double inMargin )
	{
		margins[3] = inMargin;
	}

	@Override
	public void setHeaderMargin( final double inMargin )
	{
		margins[4] = inMargin;
	}

	@Override
	public void setFooterMargin( final double inMargin )
	{
		margins[5] = inMargin;
	}

	@Override
	public double getWidth()
	{
		return size.getWidth().getValue( Length.cPoint );
	}

	@Override
	public double getHeight()
	{
		return size.getHeight().getValue( Length.cPoint );
	}

	@Override
	public boolean isCenterHorizontally()
	{
		return false;
	}

	@Override
	public boolean isCenterVertically()
	{
		return false;
	}
}
