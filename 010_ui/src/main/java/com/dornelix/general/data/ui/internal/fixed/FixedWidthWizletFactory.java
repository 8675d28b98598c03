/*
 * Supplies the first wizard pane for fixed width file sources. It returns a new file selection
 * pane when the factory is an XFixedWidthFileDataSourceFactory, and null for any other factory.
 */
package com.dornelix.general.data.ui.internal.fixed;

import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.iapi.fixed.XFixedWidthFileDataSourceFactory;
import com.dornelix.general.data.ui.api.DataSourceWizletPane;
import com.dornelix.general.data.ui.api.DataSourceWizletPaneFactory;

/**
 * A factory for fixed width file configuration wizards.
 * 
 */
public class FixedWidthWizletFactory
        implements DataSourceWizletPaneFactory
{
    public DataSourceWizletPane getInitialWizletPane(ITwoDimensionalDataSourceFactory<?> factory)
    {
        if (factory instanceof XFixedWidthFileDataSourceFactory)
        {
            return new FW1_FilePane();
        }
        return null;
    }
}
