/*
 * Internal contract of the model application singleton, obtained through the ApplicationFactory in
 * cFactory. It extends the public application and model-manager interfaces with file import and
 * export support, the document lookup for a model, a user delegate, license access and a
 * viewer-mode switch.
 */
package com.sytalin.core.iapi;

import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.iapi.file.ExportProperties;
import com.sytalin.core.internal.ApplicationFactory;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.IModelManager;
import com.dornelix.document.core.iapi.IUserDelegate;
import com.dornelix.general.core.api.factory.XSingletonFactory;

import java.io.File;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public interface QInternalModelDocumentApplication extends IModelManager, QModelDocumentApplication
{
    /**
     * A shared singleton factory: QTemplatePreferences.getPreferences uses it to reach the
     * application instance and read its user preferences.
     */
    XSingletonFactory<QInternalModelDocumentApplication> cFactory =
        new ApplicationFactory();
    
    List<FileFilter> getImportableFileFilters();

    List<FileFilter> getExportableFileFilters();

    QInternalModelDocument getDocumentForModel(QModel model);
    
    void undoStackLimitChanged();
    
    void setUserDelegate(IUserDelegate userDelegate);

    IUserDelegate getUserDelegate();
    
    QLicenseManager getLicenseManager();
    
    QInternalModelDocument doImport(File sourceFile, FileFilter fileFilterToUse);
    
    void doExportTo(
        QInternalModelDocument sourceDocument,
        File targetFile, 
        ExportProperties exportProperties)
        throws Exception;    
    
    /**
     * Switches the application between viewer and full mode; isViewerApplication reports the
     * current setting.
     */
    void setAsViewerApplication(boolean viewerApp);
    
    boolean isViewerApplication();
}
