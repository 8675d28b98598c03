/*
 * Holds file-related user settings as public fields. They are loaded from the application's user
 * Preferences at construction and written back only by commit, while rollBack re-reads the stored
 * values. The field initialisers act as defaults for keys not yet stored. The default working
 * directory comes from Swing's file system view. When no autosave path is stored, one is built
 * inside the system temp directory and created on disk.
 */
package com.dornelix.document.ui.iapi.file;

import com.dornelix.document.core.api.XDocumentApplication;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.filechooser.FileSystemView;

public class FilePreferences {

  public static final String cRecentFilesKey = "RecentFiles";
  public static final String cShowRecentFilesKey = "ShowRecentFiles";
  public static final String cAutoSaveKey = "AutoSave";
  public static final String cAutoSaveTimerKey = "AutoSaveTimer";
  public static final String cAutoSavePathKey = "AutosaveDir";
  public static final String cBackupFileKey = "BackupFile";
  public static final String cDocumentDirKey = "DocumentDir";

  public boolean showRecentFiles = true;
  public int recentFilesCount = 4;
  public boolean isAutoSave = false;
  public int autoSaveMinutes = 10;
  public boolean useBackupFile = false;
  public String defaultWorkingDir;
  public String autoSavePath;
  private XDocumentApplication<?> app;
  private Preferences prefs;

  /**
   * app and prefs are assigned before readPreferences, which reads prefs and uses app to name the
   * autosave directory. If the file system view fails, a soft exception is raised and "/" is used
   * instead.
   */
  public FilePreferences(XDocumentApplication<?> app) {
    try {
      defaultWorkingDir = FileSystemView.getFileSystemView()
          .getDefaultDirectory().getAbsolutePath();
    } catch (Exception e) {
      SoftException.raise("com.dornelix.document.ui.iapi.FilePreferences", e);
      defaultWorkingDir = "/";
    }
    this.app = app;
    prefs = app.getUserPreferences();
    readPreferences();
  }

  private void readPreferences() {
    // Each read uses the field's current value as its default. As a result, rollBack restores only
    // keys already in the store, and a field whose key was never written keeps its in-memory
    // value.
    showRecentFiles = prefs.getBoolean(cShowRecentFilesKey, showRecentFiles);
    recentFilesCount = prefs.getInt(cRecentFilesKey, recentFilesCount);
    isAutoSave = prefs.getBoolean(cAutoSaveKey, isAutoSave);
    autoSaveMinutes = prefs.getInt(cAutoSaveTimerKey, autoSaveMinutes);
    useBackupFile = prefs.getBoolean(cBackupFileKey, useBackupFile);
    defaultWorkingDir = prefs.get(cDocumentDirKey, defaultWorkingDir);
    autoSavePath = prefs.get(cAutoSavePathKey, autoSavePath);
    if (autoSavePath == null) {
      try {
        // create a temp file only to locate the system temp directory
        File tempFile = File.createTempFile("blah", null);
        // For example, temp directory /tmp and short name "Editor" give /tmp/EditorAutoSaves.
        autoSavePath = tempFile.getParentFile().getCanonicalPath()
            + File.separator + app.getApplicationShortName()
            + "AutoSaves";
        // The temp file is removed at once; only its parent directory was needed.
        tempFile.delete();
        File asf = new File(autoSavePath);
        if (!asf.exists()) {
          // Creates any missing parent directories as well.
          asf.mkdirs();
        }
      } catch (IOException e) {
        // On failure an info message is logged and the application's default autosave path is
        // used instead.
        Logger.getLogger("com.dornelix.document.ui").log(Level.cInfo,
            Messages.getString("FilePreferences0"));
        autoSavePath = app.getAutoSavePath();
      }
    }

  }

  private void writePreferences() {
    // Every field is written under its own key; nothing here calls flush, so the backing store may
    // persist the values later.
    prefs.putBoolean(cShowRecentFilesKey, showRecentFiles);
    prefs.putInt(cRecentFilesKey, recentFilesCount);
    prefs.putBoolean(cAutoSaveKey, isAutoSave);
    prefs.putInt(cAutoSaveTimerKey, autoSaveMinutes);
    prefs.putBoolean(cBackupFileKey, useBackupFile);
    prefs.put(cDocumentDirKey, defaultWorkingDir);
    prefs.put(cAutoSavePathKey, autoSavePath);
  }

  public void commit() {
    writePreferences();
  }

  public void rollBack() {
    readPreferences();
  }

}
