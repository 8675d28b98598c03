/*
 * Produces SoapDataSource instances for the data-source framework, takes its name and description
 * from Messages, and recognizes objects of exactly that class.
 */
package com.sytalin.soap.core.iapi;

import com.dornelix.general.data.core.iapi.AbstractTwoDimensionalDataSourceFactory;

/**
 * @see com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory
 */
public class SoapDataSourceFactory extends AbstractTwoDimensionalDataSourceFactory<SoapDataSource>
{
    /**
     * Constructor for SoapDataSourceFactory.
     */
    public SoapDataSourceFactory()
    {
    }

    /**
     * @see com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory#getName()
     */
    public String getName()
    {
        return Messages.getString("SoapDataSourceFactory0");
    }

    /**
     * @see com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory#getDescription()
     */
    public String getDescription()
    {
        return Messages.getString("SoapDataSourceFactory1");
    }

    public SoapDataSource create()
    {
        // SoapDataSource has a package-private constructor, so code outside this package gets an
        // instance only through this method.
        return new SoapDataSource(this);
    }

    public boolean created(Object object)
    {
        // Compares classes exactly, so an instance of a SoapDataSource subclass is not reported as
        // created here.
        if (object.getClass() == SoapDataSource.class)
        {
            return true;
        }
        return false;
    }

    public Class<? extends SoapDataSource> getProducedType()
    {
        return SoapDataSource.class;
    }
}
