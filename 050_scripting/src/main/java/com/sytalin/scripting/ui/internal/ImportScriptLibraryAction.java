/*
 * Imports a script library, either from a chosen file or from a configuration node, depending on
 * toOrFromFile. Both branches then follow the same steps: the library is renamed through
 * StringUtilities.nextLegalName checked against the script manager, each script is renamed so it
 * is legal for the manager and unique within the library, and the library is then registered. Any
 * failure is printed and reported in an error dialog over the model frame.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.core.api.QScript;
import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.core.api.preferences.IConfigurationNode;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.io.File;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class ImportScriptLibraryAction extends AbstractImportExportScriptsAction {

  @Override
  public void performAction(IActionContext context, XActionEvent event) {
    QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
    final QInternalScriptManager manager = getScriptManager(context);
    if (toOrFromFile) {
      // A null file ends the action without importing or showing a dialog.
      File file = getFile(context, null);
      if (file != null) {
        try {
          final QScriptLibrary library = manager.importLibraryFromFile(file);
          // The library name is made legal against the manager before any script is renamed.
          library.setName(StringUtilities.nextLegalName(library.getName(), true, manager));
          for (QScript script : library.getScripts()) { // give everything a legal name
            final QScript finalScript = script;
            // The legalizer checks a candidate in two steps: the manager must accept it, and no
            // other script in this library may already carry it.
            script.setName(StringUtilities.nextLegalName(script.getName(), true, new StringUtilities.NameLegalizer() {

                  @Override
                  public boolean isLegalName(String candidate) {
                    if (!manager.isLegalName(candidate)) {
                      return false;
                    }
                    for (Iterator iterator = library.getScripts().iterator(); iterator.hasNext();) {
                      QScript otherScript = (QScript) iterator.next();
                      // The identity comparison skips the script being renamed, so its own current
                      // name does not block itself.
                      if (finalScript != otherScript) {
                        if (otherScript.getName().equals(candidate)) {
                          return false;
                        }
                      }
                    }
                    return true;
                  }
                }));
          }
          // Registration happens only after every name is settled; if renaming throws, the catch
          // below runs and nothing is registered.
          manager.registerLibrary(library);
        }
        catch (Exception e) {
          e.printStackTrace();
          JOptionPane.showMessageDialog(frame.getFrame(), Messages.getString("ImportScriptLibraryAction_ImportFailedMessage"),
              Messages.getString("ImportScriptLibraryAction_ImportFailedTitle"), JOptionPane.ERROR_MESSAGE);
        }
      }
    }
    else {
      IConfigurationNode config = getFileFromConfiguration(frame);
      // A null configuration ends the action silently, like a null file in the other branch.
      if (config != null) {
        try {
          // Same steps as the file branch, but the library is read from the configuration node's
          // input stream.
          final QScriptLibrary library = manager.importLibrary(config.getInputStream());
          library.setName(StringUtilities.nextLegalName(library.getName(), true, manager));
          for (QScript script : library.getScripts()) { // give everything a legal name
            final QScript finalScript = script;
            script.setName(StringUtilities.nextLegalName(script.getName(), true, new StringUtilities.NameLegalizer() {

                  @Override
                  public boolean isLegalName(String candidate) {
                    if (!manager.isLegalName(candidate)) {
                      return false;
                    }
                    for (Iterator iterator = library.getScripts().iterator(); iterator.hasNext();) {
                      QScript otherScript = (QScript) iterator.next();
                      if (finalScript != otherScript) {
                        if (otherScript.getName().equals(candidate)) {
                          return false;
                        }
                      }
                    }
                    return true;
                  }
                }));
          }
          // As above, the library is registered only after all renaming succeeds.
          manager.registerLibrary(library);
        }
        catch (Exception e) {
          e.printStackTrace();
          JOptionPane.showMessageDialog(frame.getFrame(), Messages.getString("ImportScriptLibraryAction_ImportFailedMessage"),
              Messages.getString("ImportScriptLibraryAction_ImportFailedTitle"), JOptionPane.ERROR_MESSAGE);
        }
      }
    }
  }
}
