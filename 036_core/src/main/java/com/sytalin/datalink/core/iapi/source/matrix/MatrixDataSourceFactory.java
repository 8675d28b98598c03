/*
 * Creates matrix data sources and supplies their localized name and description. created accepts
 * only objects whose class is exactly MatrixDataSource, so instances of a subclass are not counted
 * as created by this factory.
 */
package com.sytalin.datalink.core.iapi.source.matrix;

import com.dornelix.general.data.core.iapi.AbstractTwoDimensionalDataSourceFactory;

public class MatrixDataSourceFactory extends AbstractTwoDimensionalDataSourceFactory<MatrixDataSource>
{
    public String getName()
    {
        return Messages.getString("MatrixDataSourceFactory0"); //$NON-NLS-1$
    }

    public String getDescription()
    {
        return Messages.getString("MatrixDataSourceFactory1"); //$NON-NLS-1$
    }

    public MatrixDataSource create()
    {
        return new MatrixDataSource(this);
    }

    public boolean created(Object instance)
    {
        if (instance.getClass() == MatrixDataSource.class)
        {
            return true;
        }
        return false;
    }

    public Class<? extends MatrixDataSource> getProducedType()
    {
        return(MatrixDataSource.class);
    }
}
