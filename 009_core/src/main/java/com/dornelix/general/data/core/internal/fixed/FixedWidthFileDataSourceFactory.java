/*
 * Factory that creates FixedWidthFileDataSource instances, supplies their localized name and
 * description, and recognises the sources it produced so the registry can match them.
 */
package com.dornelix.general.data.core.internal.fixed;

import com.dornelix.general.data.core.iapi.AbstractTwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.iapi.fixed.XFixedWidthFileDataSource;
import com.dornelix.general.data.core.iapi.fixed.XFixedWidthFileDataSourceFactory;

public class FixedWidthFileDataSourceFactory extends AbstractTwoDimensionalDataSourceFactory<XFixedWidthFileDataSource> implements XFixedWidthFileDataSourceFactory {

    public String getDescription() {
        return Messages.getString("FixedWidthFileDataSourceFactory_Description"); //$NON-NLS-1$
    }


    @Override
    public String getName() {
        return Messages.getString("FixedWidthFileDataSourceFactory_Name"); //$NON-NLS-1$
    }


    @Override
    public XFixedWidthFileDataSource create() {
        return new FixedWidthFileDataSource();
    }


    @Override
    public boolean created(Object object) {
        // Compares exact classes, so a subclass instance is not claimed; a null object throws
        // NullPointerException.
        if (object.getClass() == FixedWidthFileDataSource.class)
            return true;
        return false;
    }


	public Class<? extends XFixedWidthFileDataSource> getProducedType() {
		return FixedWidthFileDataSource.class;
	}


	@Override
	public boolean isSelectable() {
		return true;
	}

}
