/*
 * Creates the expression-aware JDBC data sources and gives their name and description from
 * localized strings; the description joins two message entries. created matches only objects whose
 * class is exactly this JDBC2DDataSource, not the parent JDBC class or a subclass.
 */
package com.sytalin.datalink.core.iapi.source.jdbc;

import com.dornelix.general.data.core.iapi.AbstractTwoDimensionalDataSourceFactory;

/**
 * Factory for JDBC data sources that resolve Sytalin expressions.
 */
public class JDBC2DDataSourceFactory extends AbstractTwoDimensionalDataSourceFactory<JDBC2DDataSource>
{
    public String getName()
    {
        return Messages.getString("JDBC2DDataSourceFactory0"); //$NON-NLS-1$
    }

    public String getDescription()
    {
        return Messages.getString("JDBC2DDataSourceFactory1")+Messages.getString("JDBC2DDataSourceFactory2"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public JDBC2DDataSource create()
    {
        return new JDBC2DDataSource(this);
    }
    
    public boolean created(Object instance)
    {
        if (instance.getClass() == JDBC2DDataSource.class)
        {
            return true;
        }
        return false;
    }

    public Class<? extends JDBC2DDataSource> getProducedType()
    {
        return(JDBC2DDataSource.class);
    }
}
