/*
 * Closes a document frame's document, asking first whether to save when needed, and reports the
 * outcome through an optional callback. The callback gets true when the document was closed or
 * there was nothing to close, false when the user cancelled, and the save result when the user
 * chose to save. run checks for a document, asks shouldSave whether to prompt, and then closes
 * through closeDocumentIfNotNull. The nested OSXCloseRunner follows the same flow but asks with
 * its own dialog and reads that dialog's button flags afterwards.
 */
package com.dornelix.document.ui.iapi;

import com.dornelix.document.core.iapi.DocumentModel;
import com.dornelix.document.ui.iapi.actions.Images;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.async.IAsyncCallback;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class CloseDocumentRunner implements Runnable {

    protected DocumentFrame frame;
    /**
     * When true, shouldSave returns false, so the document is closed without any prompt.
     */
    protected boolean force;
    /**
     * May be null; every path checks it before reporting.
     */
    protected IAsyncCallback<Boolean> callback;

    public CloseDocumentRunner(DocumentFrame frame, boolean force, IAsyncCallback<Boolean> callback) {
        this.frame = frame;
        this.force = force;
        this.callback = callback;
    }

    @Override
    public void run() {
        final DocumentModel document = (DocumentModel) frame.getDocument();
        if (document == null) {
            if (callback != null) {
                callback.success(true);
            }
            return;
        }
        if (shouldSave()) {
            // Automated test runs skip the prompt and take NO_OPTION, so the document is closed
            // unsaved.
            int result = SystemPropertyUtilities.isAutomatedTestRun() ? JOptionPane.NO_OPTION : SOptionPane.showConfirmDialog(frame,
                    MessageFormat.format(Messages.getString("DocumentFrame_SaveOnCloseMessage"), frame.getName()), frame.getApplication().getApplicationShortName(), JOptionPane.YES_NO_CANCEL_OPTION);
            switch (result) {
                case JOptionPane.YES_OPTION:
                    // Saving finishes through this callback: the document is closed only if the
                    // save reports true, and that same value goes to the caller, so a failed save
                    // keeps the document open and reports false.
                    frame.save(value -> {
                        if (value) {
                            closeDocumentIfNotNull();
                        }
                        if (callback != null) {
                            callback.success(value);
                        }
                    });
                    break;
                case JOptionPane.NO_OPTION:
                    closeDocumentIfNotNull();
                    if (callback != null) {
                        callback.success(true);
                    }
                    break;
                // Any other answer, such as cancel or closing the prompt, leaves the document open
                // and reports false.
                default:
                    if (callback != null) {
                        callback.success(false);
                    }
                    break;
            }
        } else {
            closeDocumentIfNotNull();
            if (callback != null) {
                callback.success(true);
            }
        }
    }

    /**
     * Both must hold: force set to true, or a frame that does not need saving, skips the prompt
     * and closes directly.
     */
    protected boolean shouldSave() {
        return !force && frame.shouldSaveOnClose();
    }
    
    /**
     * Reads the document again at call time rather than using the one captured in run, since this
     * can run later from the save callback.
     */
    protected void closeDocumentIfNotNull() {
        if (frame.getDocument() != null) {
            frame.getDocument().closeDocument();
        }
    }

    public static class OSXCloseRunner extends CloseDocumentRunner {
        public OSXCloseRunner(DocumentFrame frame, boolean force, IAsyncCallback<Boolean> callback) {
            super(frame, force, callback);
        }

        @Override
        public void run() {
            final DocumentModel document = (DocumentModel) frame.getDocument();
            if (document == null) {
                if (callback != null) {
                    callback.success(true);
                }
                return;
            }
            if (shouldSave()) {
                final SaveOnCloseDialogOSX dialog = new SaveOnCloseDialogOSX(frame, frame.getName());
                dialog.setVisible(true);
                // The flags are read once setVisible returns: the save button sets save, the
                // don't-save button sets noSave, and cancel or closing the window sets neither,
                // which falls through to reporting false.
                if (dialog.save) {
                    frame.save(IAsyncCallback.create(value -> {
                        if (value) {
                            closeDocumentIfNotNull();
                        }
                        if (callback != null) {
                            callback.success(value);
                        }
                    }));
                } else if (dialog.noSave) {
                    closeDocumentIfNotNull();
                    if (callback != null) {
                        callback.success(true);
                    }
                } else {
                    if (callback != null) {
                        callback.success(false);
                    }
                }
            } else {
                closeDocumentIfNotNull();
                if (callback != null) {
                    callback.success(true);
                }
            }
        }
    }

    private static class SaveOnCloseDialogOSX extends SubxDialog {
    
      /**
       * Set by the dialog's buttons just before dispose; at most one becomes true, and both stay
       * false on cancel.
       */
      boolean save = false;
      boolean noSave = false;
    
      SaveOnCloseDialogOSX(DocumentFrame frame, String documentName) {
          super(frame, frame.getApplication().getApplicationShortName(), true);
          JPanel panel = new JPanel();
          MigLayout layout = new MigLayout("insets dialog, gapy 6");
          panel.setLayout(layout);
          Icon icon = Images.instance().getIcon("OSXDocIcon.png");
          JLabel label = new JLabel(icon);
          panel.add(label, "span 1 2");
          label = new JLabel(Messages.getString("DocumentFrame_SaveOnCloseMessageOSX"));
          panel.add(label, "span 4, wrap");
          label = new JLabel(MessageFormat.format(Messages.getString("DocumentFrame_SaveOnCloseLine2"), documentName));
          panel.add(label, "span 4, wrap 20");
          
          SimpleAction saveAction = new SimpleAction(Messages.getString("DocumentFrame_SaveOptionOSX"), () -> {
              save = true;
              dispose();
          });
          SimpleAction noSaveAction = new SimpleAction(Messages.getString("DocumentFrame_DontSaveOptionOSX"), () -> {
              noSave = true;
              dispose();
          });
          SimpleAction cancelAction = new SimpleAction(Messages.getString("DocumentFrame_CancelOption"), this::dispose);
    
          panel.add(new JLabel());
          JPanel buttons = new JPanel(new MigLayout("insets 0"));
          // Don't-save sits on the left, an empty label 35 wide separates it from cancel, and save
          // goes on the right.
          buttons.add(new JButton(noSaveAction), "tag left");
          buttons.add(new JLabel(), "w 35");
          buttons.add(new JButton(cancelAction), "tag cancel");
          JButton saveButton = new JButton(saveAction);
          buttons.add(saveButton, "tag right");
          panel.add(buttons, "growx, pushx, alignx right");
          
          setContentPane(panel);
          // Packed before centering so centerToOwner works from the dialog's final size.
          pack();
          centerToOwner();
          setResizable(false);
          
          saveButton.requestFocusInWindow();
      }
    }

}
