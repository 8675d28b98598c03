/*
 * Offers to run data pushes when a model document is about to be saved or closed. A single
 * instance is created with the class and registers itself with the document application;
 * Activator.start calls instance() to force that. It then subscribes to each opened document and
 * unsubscribes once the document has closed. Before a save or close, if licensed, it gathers the
 * document's push configurations flagged to remind for that event and able to push. When at least
 * one qualifies, it asks the user with a yes/no dialog and pushes them all on Yes.
 */
package com.sytalin.datapush.ui.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.datapush.core.iapi.DataPushLicensee;
import com.sytalin.ui.api.QApplicationUI;
import com.dornelix.document.core.api.XDocument;
import com.dornelix.document.core.api.XDocumentApplication;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;

import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DataPushListener extends QModelDocument.ListenerAdapter implements XDocumentApplication.Listener {

  private static final DataPushListener sListener = new DataPushListener();

  /**
   * Singleton instance
   * 
   * @return the shared instance of this class
   */
  public static DataPushListener instance() {
    return sListener;
  }

  private DataPushListener() {
    ((QModelDocumentApplication) QModelDocumentApplication.cFactory.getInstance()).addListener(this);
  }

  /**
   * Picks the owner of the dialog, which is also where push progress is shown: the document's own
   * frame, else the active document's frame, then the progress panel component for that frame when
   * one exists.
   */
  private void initiate(final QModelDocument aModel, List<QDataPushConfig> aConfigurations) {
    JFrame parent = null;
    XDocumentFrame documentUI = QApplicationUI.cInstance.getUIForDocument(aModel, true);
    if (documentUI != null) {
      parent = documentUI.getFrame();
    }
    if (parent == null) {
      parent = QApplicationUI.cInstance.getActiveDocument();
    }
    Component progressComponent = ProgressPanel.getComponent(parent);
    if (progressComponent == null) {
      progressComponent = parent;
    }

    JOptionPane thePane = new JOptionPane(Messages.getString("DataPushListener_DataPushAutoInitiationQueryMessage"), JOptionPane.QUESTION_MESSAGE, //$NON-NLS-1$
        JOptionPane.YES_NO_OPTION);

    JDialog dialog = thePane.createDialog(progressComponent, Messages.getString("DataPushListener_DataPushAutoInitiationDialogTitle")); //$NON-NLS-1$

    // The dialog from createDialog is modal, so setVisible blocks; off the event thread
    // invokeAndWait keeps this thread waiting until the user answers, so the value read below is
    // the final choice.
    if (SwingUtilities.isEventDispatchThread()) {
      dialog.setVisible(true);
    } else {
      try {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            dialog.setVisible(true);
          }
        });
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }

    Object userOption = thePane.getValue();
    // Only a Yes button press pushes; No or any value that is not an Integer pushes nothing.
    if (userOption instanceof Integer) {
      int optionSelected = ((Integer) userOption).intValue();
      if (optionSelected == JOptionPane.YES_OPTION) {
        Pusher.pushAll(progressComponent, aModel, aConfigurations, true);
      }
    }
  }

  public void documentWillClose(XDocument aDocument) {
    // Unlicensed installs skip the check entirely; an empty result shows no dialog.
    if (DataPushLicensee.isLicensed()) {
      QModelDocument document = (QModelDocument) aDocument;
      DataPushManager manager = DataPushManager.getDataPushManager(document);
      List<QDataPushConfig> configuredForAutoPush = CollectionUtilities.createArrayList();
      for (QDataPushConfig config : manager.getDataPushes()) {
        // A configuration is offered only when it both asks for a reminder on close and can
        // currently push.
        if (config.isRemindOnClose() && config.canPush()) {
          configuredForAutoPush.add(config);
        }
      }

      if (configuredForAutoPush.size() > 0) {
        initiate(document, configuredForAutoPush);
      }
    }
  }

  public void documentWillSave(XDocument aDocument) {
    if (DataPushLicensee.isLicensed()) {
      QModelDocument document = (QModelDocument) aDocument;
      DataPushManager manager = DataPushManager.getDataPushManager(document);
      List<QDataPushConfig> configuredForAutoPush = CollectionUtilities.createArrayList();
      for (QDataPushConfig config : manager.getDataPushes()) {
        // Same selection as on close, but using the save reminder flag.
        if (config.isRemindOnSave() && config.canPush()) {
          configuredForAutoPush.add(config);
        }
      }
      if (configuredForAutoPush.size() > 0) {
        initiate(document, configuredForAutoPush);
      }
    }
  }

  @Override
  public void documentDidClose(XDocument aDocument) {
    // Pairs with the addListener call made when the document opened.
    aDocument.removeListener(this);
  }

  public void applicationDocumentOpened(XDocumentApplication<?> aApplication, XDocument aDocument) {
    Logger.getLogger("com.sytalin.datapush.ui.DataPushListener").log(Level.cDebug, new StringBuilder("Listening to : ").append(aDocument.getName()).toString()); //$NON-NLS-1$
    aDocument.addListener(this);
  }

  public void applicationFoundAutoSaveFiles(XDocumentApplication<?> aApplication, File[] aFiles) {
    // Nothing to do here
  }

  public void applicationWillExit(XDocumentApplication<?> aApplication) {
    // Nothing to do here
  }
}
