/*
 * Imports the clipboard's contents into the frame through the data link wizard, and is enabled
 * when the wizard says the clipboard can be imported.
 */
package com.sytalin.datalink.ui.internal.actions;

import com.sytalin.datalink.ui.iapi.DataLinkWizard;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.iapi.clipboard.SystemClipboard;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.io.IOException;

public class DataLinkPasteDataAction extends AbstractDataLinkAction {

  public DataLinkPasteDataAction() {
    // Field initializers run before this body, so clipboardListener is already set; the field
    // holds the listener itself while only a weak reference wrapper is registered.
    SystemClipboard.instance().addListener(WeakReferenceListener.create(clipboardListener));
  }

  @Override
  public void update(final XAction action, final IActionContext context) {
    super.update(action, context);
  }

  private IListener clipboardListener = new SystemClipboard.Listener() {
    public void clipboardChanged(final SystemClipboard sender) {
      // Enablement depends on the clipboard's contents, so each change triggers a state update.
      fireUpdateStateChanged();
    }
  };

  @Override
  public void performAction(final QModelDocumentFrame target) {
    try {
      DataLinkWizard.doImportFromClipboard(target);
    } catch (IOException e) {
      // performAction declares no checked exceptions, so an IOException from the import is
      // rethrown unchecked.
      throw new RuntimeException(e);
    }
  }

  @Override
  protected boolean isEnabled(QModelDocumentFrame target) {
    return DataLinkWizard.canImportFromClipboard(target);
  }
}
