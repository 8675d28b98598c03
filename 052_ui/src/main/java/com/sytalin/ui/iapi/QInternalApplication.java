/*
 * Declares the application-wide operations that the UI layer calls, such as exiting, importing,
 * exporting, opening and creating documents, and showing the sample, plug-in and function-picker
 * dialogs. It adds these to the public application and document-application UI interfaces, and
 * callers such as the launch panels reach the shared instance through cInstance.
 */
package com.sytalin.ui.iapi;

import com.sytalin.core.iapi.file.ExportProperties;
import com.sytalin.ui.api.QApplicationUI;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.Application;
import com.dornelix.document.ui.iapi.XInternalDocumentApplicationUI;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public interface QInternalApplication extends QApplicationUI, XInternalDocumentApplicationUI {

  /**
   * Set once to Application.instance() when the interface is initialized, so every caller that
   * uses cInstance gets that same object.
   */
  QInternalApplication cInstance = Application.instance();

  public void exit(boolean pForce);

  public void cancelAndExit(boolean pForce);

  public void endCurrentEdit();

  public void doExport(QModelDocumentFrame pModelFrame, int pCurrentTabIndex);

  public void doExportTo(QModelDocumentFrame pModelFrame, File pFileRecord,
      ExportProperties pExportProperties) throws Exception;

  public void doImport(File pFileRecord, FileFilter pFilter) throws Exception;

  public void doImport(QModelDocumentFrame pModelDocumentFrame);

  public String runFunctionPickerDialog(Component pComponent);

  public void run(List<String> pArguments);

  public void openDocument(Frame pFrame);

  public void showHelpSamplesChooser(Component pParent);

  public void createDocumentFromTemplate();

  public void createNewDocument();

  public void createDefaultDocument();

  /** Opens the plug-in manager over the application's frame. */
  public void showManagePluginsDialog();

  public boolean isViewerApplication();
}
