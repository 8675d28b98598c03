/*
 * Returns a fresh OLAP general options page for an OLAP2DDataSinkFactory and null for any other
 * factory. A null argument fails the instanceof test and also yields null.
 */
package com.sytalin.datalink.ui.internal.sink.olap;

import com.sytalin.datalink.core.api.TwoDimensionalDataSinkFactory;
import com.sytalin.datalink.core.iapi.sink.olap.OLAP2DDataSinkFactory;
import com.sytalin.datalink.ui.api.DataLinkSinkWizletFactory;
import com.sytalin.datalink.ui.api.DataLinkSinkWizletPane;

public class OLAPWizletFactory implements DataLinkSinkWizletFactory
{

    @Override
    public DataLinkSinkWizletPane getInitialWizletPane(TwoDimensionalDataSinkFactory sinkFactory) {
        if (sinkFactory instanceof OLAP2DDataSinkFactory) {
            return new OW1_GeneralOptions();
        }
        return null;
    }

}
