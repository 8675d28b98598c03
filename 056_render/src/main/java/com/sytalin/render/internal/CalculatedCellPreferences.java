package com.sytalin.render.internal;

/**
 * The marking of calculated cells: none by default, a black font in the financial scheme; and
 * whether cells a saved solver configuration changes show an indicator.
 */
public class CalculatedCellPreferences extends CellPreferences
{
	private static final String cShowOptConfigsKey = "CalculatedCell.ShowOptConfigs";

	private static CalculatedCellPreferences cInstance;

	private boolean showOptConfigs;

	public static synchronized CalculatedCellPreferences getPreferences()
	{
		if( cInstance == null )
			cInstance = new CalculatedCellPreferences();
		return cInstance;
	}

	private CalculatedCellPreferences()
	{
		super( "CalculatedCell.", new Scheme(), financialScheme() );
	}

	private static Scheme financialScheme()
	{
		final Scheme scheme = new Scheme();
		scheme.useForegroundColor = true;
		return scheme;
	}

	@Override
	protected void readPreferences()
	{
		super.readPreferences();
		showOptConfigs = prefs.getBoolean( cShowOptConfigsKey, true );
	}

	@Override
	protected void writePreferences()
	{
		super.writePreferences();
		prefs.putBoolean( cShowOptConfigsKey, showOptConfigs );
	}

	/** Cells that a saved solver configuration sets show an indicator */
	public boolean isShowOptConfigs()
	{
		return showOptConfigs;
	}

	public void setShowOptConfigs( final boolean show )
	{
		showOptConfigs = show;
	}
}
