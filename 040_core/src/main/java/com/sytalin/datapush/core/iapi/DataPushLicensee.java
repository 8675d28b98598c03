/*
 * Decides whether DataPush may run: isLicensed requires the license manager to allow running, the
 * ProfessionalPlus edition and a non-viewer application. assertLicensed turns a failed check into
 * a RuntimeException that carries the manager's status text. Every call reads the application
 * instance afresh, so nothing is cached.
 */
package com.sytalin.datapush.core.iapi;

import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.core.iapi.QLicenseManager;

public class DataPushLicensee
{
  private DataPushLicensee()
  {
    // not implemented on purpose
  }

  public static void assertLicensed()
  {
    if (!isLicensed()) {
      throw new RuntimeException("DataPush is not licensed: " + DataPushLicensee.getLicenseManager().licenseStatus());
    }
  }

  public static QLicenseManager getLicenseManager()
  {
    QInternalModelDocumentApplication app = QInternalModelDocumentApplication.cFactory.getInstance();
    
    return app.getLicenseManager();
  }
  
  public static boolean isLicensed()
  {
    QInternalModelDocumentApplication app = QInternalModelDocumentApplication.cFactory.getInstance();
    
    return (
        app.getLicenseManager().canRun() && 
        app.getEdition() == QModelDocumentApplication.Edition.ProfessionalPlus && 
        !app.isViewerApplication()
     );
  }
  
}
