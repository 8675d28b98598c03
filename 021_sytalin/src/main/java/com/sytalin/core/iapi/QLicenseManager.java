/*
 * License manager contract extended with the product edition and a serial-number extension string.
 */
package com.sytalin.core.iapi;

import com.sytalin.core.api.QModelDocumentApplication;
import com.dornelix.document.core.iapi.license.XLicenseManager;

public interface QLicenseManager extends XLicenseManager
{
    QModelDocumentApplication.Edition getEdition();

    String getSerialNumberExtension();
}
