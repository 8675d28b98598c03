/*
 * Clears the publisher configuration of the document shown in the model frame found in the action
 * context. The action is enabled only when a document is found, the application is not the
 * Academic edition, the document already holds a publisher property, and the publish permission
 * check passes on its model.
 */
package com.sytalin.publisher.ui.internal.actions;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.publisher.core.iapi.Publisher;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class ClearAction extends AbstractContextAction
{

  public void performAction(IActionContext context, XActionEvent event)
  {
    // When the context has no model frame, nothing is cleared.
    QModelDocument doc = getModelDocument(context);
    if (doc == null)
    {
      return;
    }
    Publisher publisher = Publisher.getPublisher(doc);
    publisher.clearConfiguration();
  }

  protected boolean isEnabled(IActionContext context)
  {
    QModelDocument doc = getModelDocument(context);
    // The conditions short-circuit from left to right, so getApplication and the permission check
    // are only reached once a document exists.
    if (doc == null || doc.getApplication().getEdition() == QModelDocumentApplication.Edition.Academic || 
        doc.get(Publisher.cPublisherProperty) == null || 
        !Publisher.cPublishPermission.checkPermission(doc.getModel(), null))
    {
      return false;
    }
    return true;
  }

  protected QModelDocument getModelDocument(IActionContext context)
  {
    // Yields null when the context has no model frame. Both callers treat null as nothing to act
    // on.
    QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
    return frame != null ? frame.getDocument() : null;
  }

}
