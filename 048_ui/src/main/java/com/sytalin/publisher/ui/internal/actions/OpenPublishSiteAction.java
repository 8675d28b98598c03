/*
 * Opens the publisher web site in an external handler through Opener. The URL comes from
 * getPublisherUrl, which is also public for other callers. That URL is built per document when
 * publishing is allowed, and otherwise comes from the global publisher preferences.
 */
package com.sytalin.publisher.ui.internal.actions;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.publisher.core.iapi.Publisher;
import com.dornelix.general.core.iapi.Opener;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.io.IOException;

import javax.swing.JOptionPane;

public class OpenPublishSiteAction extends AbstractContextAction
{

  public void performAction(IActionContext context, XActionEvent event)
  {
    String url = null;
    // The document may be null here. getPublisherUrl handles that by falling back to the
    // preference URL.
    QModelDocument document = context.getInterface(QModelDocument.class);
    url = getPublisherUrl(document);
    url += "/";
      
      try
      {
        Opener.open(url);
      }
      catch (IOException e)
      {
        // The dialog shows the URL that was tried, including the appended slash. The IOException
        // text itself is not shown.
        JOptionPane.showMessageDialog(null, Printf.format(Messages.getString("OpenPublishSiteAction_FailedToOpenMsg"), url)); //$NON-NLS-1$
      }
    
  }
  
  /**
   * Resolves in two steps. With a non-null document that passes the publish permission, the URL of
   * that document's publisher configuration is used. If that step is skipped or yields null, the
   * publisher preferences URL is used instead.
   */
  public static String getPublisherUrl(QModelDocument document)
  {
    String url = null;
    if (document != null && Publisher.cPublishPermission.checkPermission(
              document.getModel(), null))
    {
      Publisher p = Publisher.getPublisher(document);
      url = p.getConfiguration().getUrl();
    }
    if (url == null)
    {
      url = Publisher.getPublisherPreferences().getPublisherURL();
    }
    return url;
  }

}
