package com.sytalin.datalink.ui.iapi;

import com.sytalin.datalink.core.api.TwoDimensionalDataSinkFactory;
import com.sytalin.datalink.ui.api.DataLinkSinkWizletFactory;
import com.sytalin.datalink.ui.api.DataLinkSinkWizletPane;
import com.dornelix.general.core.iapi.AbstractExtensionRegistry;

public class DataLinkSinkWizletRegistry extends AbstractExtensionRegistry<DataLinkSinkWizletFactory>
{
    /**
     * Created on the first call to instance() and then shared.
     */
    private static DataLinkSinkWizletRegistry sInstance = null;

    /**
     * Returns the singleton instance of this registry.
     */
    public static DataLinkSinkWizletRegistry instance()
    {
        if (sInstance == null)
        {
            sInstance = new DataLinkSinkWizletRegistry();
        }
        return sInstance;
    }

    /* *********************** IMPLEMENTATION **************************** */

    protected String getNamespace()
    {
        return "com.sytalin.datalink.ui";
    }

    protected String getExtensionPoint()
    {
        return "dataSinks";
    }

    protected String getElementName()
    {
        return "data-sink-factory";
    }

    /**
     * Returns the first non-null initial pane offered by a registered wizlet
     * factory for the given sink factory, or null if none offers one.
     */
    public DataLinkSinkWizletPane getWizlet(TwoDimensionalDataSinkFactory factory)
    {
        DataLinkSinkWizletPane pane = null;
        // Entries are asked in registry order, so when two wizlet factories handle the same sink
        // factory, the earlier one wins. Each entry is cast to DataLinkSinkWizletFactory.
        for (Object entry : getAllEntries())
        {
            DataLinkSinkWizletFactory wizletFactory = (DataLinkSinkWizletFactory) entry;
            pane = wizletFactory.getInitialWizletPane( factory );
            if (pane != null)
            {
                return pane;
            }
        }
        return null;
    }
}
