/*
 * Supplies the URL page as the first wizard page for SOAP data source factories and returns null
 * for any other factory.
 */
package com.sytalin.soap.ui.internal;

import com.sytalin.soap.core.iapi.SoapDataSourceFactory;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.ui.api.DataSourceWizletPane;
import com.dornelix.general.data.ui.api.DataSourceWizletPaneFactory;

public class SoapWizletPaneFactory implements DataSourceWizletPaneFactory
{
  public DataSourceWizletPane getInitialWizletPane(ITwoDimensionalDataSourceFactory<?> factory)
  {
    if (factory instanceof SoapDataSourceFactory)
      return new SW1_URL();
    else
      return null;
  }
}
