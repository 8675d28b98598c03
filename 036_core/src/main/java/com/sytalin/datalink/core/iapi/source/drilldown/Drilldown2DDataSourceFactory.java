/*
 * Creates drilldown data sources and describes them with localized strings; isSelectable returns
 * false for this type. created accepts only objects whose class is exactly Drilldown2DDataSource,
 * so a subclass instance is not counted as created by this factory.
 */
package com.sytalin.datalink.core.iapi.source.drilldown;

import com.dornelix.general.data.core.iapi.AbstractTwoDimensionalDataSourceFactory;

public class Drilldown2DDataSourceFactory extends AbstractTwoDimensionalDataSourceFactory<Drilldown2DDataSource>
{
	public String getDescription()
	{
		return Messages.getString("Drilldown2DDataSourceFactory_DrillDownDataLinkDescription"); //$NON-NLS-1$
	}
	
	public String getName()
	{
		return Messages.getString("Drilldown2DDataSourceFactory_DrillDownDataLinkName"); //$NON-NLS-1$
	}

    public boolean isSelectable()
    {
        return false;
    }

	public Drilldown2DDataSource create()
	{
	    return new Drilldown2DDataSource(this);
	}

	public boolean created(Object object)
	{
		if (object.getClass() == Drilldown2DDataSource.class)
		{
			return true;
		}
		return false;
	}

    public Class<? extends Drilldown2DDataSource> getProducedType()
    {
        return Drilldown2DDataSource.class;
    }
}
