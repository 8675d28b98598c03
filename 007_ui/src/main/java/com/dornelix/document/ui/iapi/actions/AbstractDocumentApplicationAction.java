/*
 * Base for document-application actions that fills in placeholders in an action's name and tooltip
 * once the action is set up. setup calls the superclass setup, then replaces "%Document" with the
 * running application's document type and "%Application" with its short name. By default, actions
 * run synchronously and outside a transaction; subclasses override runSynchronously or
 * runInTransaction to change that.
 */
package com.dornelix.document.ui.iapi.actions;

import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XAction;

import java.util.Map;

/**
 * 
 *         The action's name and tooltip have the string "%Application" replaced with the value
 *         returned from DocumentUIApplication.getApplicationShortName() and the string "%Document"
 *         with the value returned from DocumentUIApplication.documentType().
 */
public abstract class AbstractDocumentApplicationAction extends
    AbstractContextAction {

  public static final String cDocumentTypeKey = "%Document";
  public static final String cApplicationKeyword = "%Application";

  public boolean runInTransaction() {
    return false;
  }

  public boolean runSynchronously() {
    return true;
  }

  @Override
  public void setup(XAction action, Map<String,Object> configuration)
      throws ConfigurationException {
    super.setup(action, configuration);
    updateActionForApplicationContext(action);
  }

  public static void updateActionForApplicationContext(
      final XAction action) {
    
    // The running application is used without a null check, so one must exist before any action is
    // set up.
    final DocumentUIApplication application = DocumentUIApplication.runningInstance();
    
    String name = action.getName();
    if (name != null) {
      // replaceAll substitutes every occurrence: with document type "Drawing", "New %Document"
      // becomes "New Drawing". The document type is substituted before the application name.
      name = name.replaceAll(cDocumentTypeKey, application
          .documentType());
      name = name.replaceAll(cApplicationKeyword, application
          .getApplicationShortName());
      action.setName(name);
    }
    // A null tooltip is left untouched, just as a null name is.
    if (action.getTooltip() != null) {
      String t = action.getTooltip();
      t = t.replaceAll(cDocumentTypeKey, application.documentType());
      t = t.replaceAll(cApplicationKeyword, application
          .getApplicationShortName());
      action.setTooltip(t);
    }
  }

}
