package com.sytalin.render.internal;

import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.preferences.AbstractPreferences;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.render.iapi.RenderUtilities.FlagLocation;

import java.awt.Color;

/**
 * How cells with notes are marked: a flag in a corner of the cell or the cell's background, in a
 * colour. Kept under the keys NoteCell.Location (a FlagLocation ordinal), NoteCell.Color,
 * NoteCell.Background and NoteCell.Default of the user preferences.
 */
public class NoteCellPreferences extends AbstractPreferences
{
	private static final String cPrefix = "NoteCell.";

	private static NoteCellPreferences cInstance;

	private final SubxColor defaultColor = new SubxColor( 152, 152, 255 );
	private final FlagLocation defaultLocation = FlagLocation.TOP_LEFT;

	private FlagLocation location;
	private int paintRGB;
	private boolean isBackground;
	private boolean isDefault;

	public static synchronized NoteCellPreferences getPreferences()
	{
		if( cInstance == null )
			cInstance = new NoteCellPreferences();
		return cInstance;
	}

	private NoteCellPreferences()
	{
		super( SubxPreferences.instance().getUserPreferences() );
	}

	@Override
	protected void readPreferences()
	{
		final FlagLocation[] locations = FlagLocation.values();
		final int index = prefs.getInt( cPrefix + "Location", FlagLocation.TOP_LEFT.ordinal() );
		location = index >= 0 && index < locations.length ? locations[ index ] : FlagLocation.TOP_LEFT;
		paintRGB = prefs.getInt( cPrefix + "Color", new SubxColor( 152, 152, 255 ).getRGB() );
		isBackground = prefs.getBoolean( cPrefix + "Background", false );
		isDefault = prefs.getBoolean( cPrefix + "Default", true );
	}

	@Override
	protected void writePreferences()
	{
		prefs.putInt( cPrefix + "Location", location.ordinal() );
		prefs.putInt( cPrefix + "Color", paintRGB );
		prefs.putBoolean( cPrefix + "Background", isBackground );
		prefs.putBoolean( cPrefix + "Default", isDefault );
	}

	public FlagLocation getLocation()
	{
		return location;
	}

	public void setLocation( final FlagLocation location )
	{
		this.location = location;
	}

	public SubxColor getColor()
	{
		return new SubxColor( paintRGB );
	}

	public void setColor( final Color color )
	{
		paintRGB = color.getRGB();
	}

	/** The note colour fills the cell's background instead of a flag */
	public boolean isUseBackground()
	{
		return isBackground;
	}

	public void setUseBackground( final boolean isBackground )
	{
		this.isBackground = isBackground;
	}

	/** The user keeps the default marking */
	public Boolean isDefault()
	{
		return isDefault;
	}

	public void setIsDefault( final Boolean isDefault )
	{
		this.isDefault = isDefault;
	}

	public SubxColor getDefaultColor()
	{
		return defaultColor;
	}

	public FlagLocation getDefaultLocation()
	{
		return defaultLocation;
	}
}
