/*
 * One menu entry per recently used file. setup reads the file and its list number from the
 * properties map and labels the action. Performing the action reopens that file with the false
 * flag.
 */
package com.dornelix.document.ui.internal.actions;

import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.document.ui.iapi.actions.AbstractApplicationAction;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.XAction;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Map;

public class AppOpenRecentFileAction extends AbstractApplicationAction
  {
    public static final String cRecentFileNumber = "RecentFileNumber";
    public static final String cFile = "File";
    File file;
    int recentFileNumber;
    @Override
    public void performAction(DocumentUIApplication docApp)
      {docApp.openDocument(file, false);}
    @Override
    public void setup(XAction action, Map<String, Object> properties)
      throws ConfigurationException
      {
        super.setup(action, properties);
        file = (File) properties.get(cFile);
        if (file == null)
          throw new RuntimeException(
            "File must be specified for AppOpenRecentFileAction");
        // The number must be present as an Integer; a missing entry fails with a
        // NullPointerException when it is unboxed.
        recentFileNumber = (Integer) properties.get(cRecentFileNumber);
        action.setName(recentFileNumber + " " + file.getName());
        // For numbers 0 to 9 this gives the matching digit key, because VK_0 to VK_9 are
        // consecutive. Entry 3 for report.txt is named "3 report.txt", with mnemonic 3 and the
        // full path as its tooltip.
        action.setMnemonicKey(KeyEvent.VK_0 + recentFileNumber);
        action.setTooltip(file.getPath());
      }
  }
