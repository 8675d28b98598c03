/*
 * Handles a dataspace size mismatch for a model frame by either rethrowing the exception or
 * queueing a dialog on the frame's UI thread. The dialog explains the mismatch for the named
 * matrix and offers three choices: submit a report, dismiss, or save a copy of the model next to
 * its file. When the dialog closes with an OK result, the stack trace and earlier exceptions are
 * sent as a bug report. Saving a copy writes the document while Matrix.SUPPRESS_DATASPACE_CHECK is
 * set, and clears it afterwards.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.engine.iapi.DataspaceSizeException;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.Application;
import com.dornelix.document.ui.iapi.ExceptionReporter;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.testutil.Flags;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.api.swing.XSwingUtilities;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.core.iapi.BugReporter;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class DataspaceSizeMismatchHandler
{
    /**
     * Fixed once at class load. Dialogs are never shown while automated tests run, or when the
     * sytalin.ui.useExceptionEmailer property is false (it defaults to true).
     */
    private static final boolean HANDLE_EXCEPTION = !Flags.cRunAutomatedTests &&
        SystemPropertyUtilities.getBooleanProperty("sytalin.ui.useExceptionEmailer", true);

    private DataspaceSizeMismatchHandler()
    {
    }

    public static void handleDataspaceSizeMismatch(QModelDocumentFrame modelDocFrame,
        DataspaceSizeException exception) throws DataspaceSizeException
    {
        // The cast throws ClassCastException for any frame that is not a ModelFrame, before either
        // branch runs.
        ModelFrame modelFrame = (ModelFrame)modelDocFrame;
        if (HANDLE_EXCEPTION)
        {
            // The dialog is queued rather than shown, so this method returns at once and the
            // caller never sees the exception.
            XSwingUtilities.invokeLater(modelFrame, () -> showErrorDialog(modelFrame, exception));
        }
        else
        {
            // With dialogs off, the caller gets the original exception back unchanged.
            throw exception;
        }
    }

    /**
     * The result is read right after setVisible, so this relies on the dialog blocking until it
     * closes.
     */
    static void showErrorDialog(ModelFrame modelFrame, DataspaceSizeException exception)
    {
        SubxDialog dialog = new SubxDialog(modelFrame, Messages.getString("DataspaceSizeMismatchHandler.DialogTitle"), true); //$NON-NLS-1$
        // Cancel is the starting result, so a dialog closed by any route that does not set OK
        // sends no report.
        dialog.setDialogState(new DialogState(ReturnState.State.Cancel, null));

        DialogContentPane contentPane = new DataspaceMismatchContentPane(dialog, modelFrame.getDocument(), exception);
        dialog.setContentPane(contentPane);
        dialog.pack();
        dialog.centerToOwner();
        dialog.setVisible(true);

        if (dialog.getDialogState().result == ReturnState.State.OK)
        {
            final BugReporter reporter = new BugReporter();

            final String stackTrace = ExceptionReporter.generateStackTrace(exception);
            try
            {
                // The two middle report arguments are passed as empty strings.
                reporter.sendReport(stackTrace, ExceptionReporter.getPreviousExceptions(), "", "", Application.instance());
            }
            catch (Exception e)
            {
                // A failed send is only logged; nothing is rethrown, because the dialog has
                // already closed.
                StaticLoggerFactory.getLogger(DataspaceSizeMismatchHandler.class).error("Unable to send report due to {}", //$NON-NLS-1$
                    e.getMessage(), e);
            }
        }
    }

    static class DataspaceMismatchContentPane extends DialogContentPane
    {
        private QInternalModelDocument modelDocument;
        private JButton                submitButton;

        @SuppressWarnings("nls")
        public DataspaceMismatchContentPane(SubxDialog dialog, QInternalModelDocument document, DataspaceSizeException ex)
        {
            super(dialog, new MigLayout("insets dialog"));
            modelDocument = document;
            StringBuilder text = new StringBuilder();
            text.append(MessageFormat.format(Messages.getString("DataspaceSizeMismatchHandler.MessageLine1"), ex.getMatrix().getName())); //$NON-NLS-1$
            text.append(Messages.getString("DataspaceSizeMismatchHandler.MessageLine2")); //$NON-NLS-1$
            text.append("\n\n");
            text.append(Messages.getString("DataspaceSizeMismatchHandler.MessageLine3")); //$NON-NLS-1$

            JTextArea area = UIUtilities.createNonInteractiveTextArea(this, text.toString());
            area.setSize(400, 200);
            add(area, "push, grow, wrap 16"); //$NON-NLS-1$

            SimpleAction submitAction = new SimpleAction(Messages.getString("DataspaceSizeMismatchHandler.SubmitButtonLabel"), this::performOKAction); //$NON-NLS-1$
            submitAction.setTooltip(Messages.getString("DataspaceSizeMismatchHandler.SubmitButtonTip")); //$NON-NLS-1$

            SimpleAction closeAction = new SimpleAction(Messages.getString("DataspaceSizeMismatchHandler.DismissButtonLabel"), this::performCancelAction); //$NON-NLS-1$
            closeAction.setTooltip(Messages.getString("DataspaceSizeMismatchHandler.DismissButtionTip")); //$NON-NLS-1$

            SimpleAction saveAction = new SimpleAction(Messages.getString("DataspaceSizeMismatchHandler.SaveButtonLabel"), //$NON-NLS-1$
                this::saveCopy);
            saveAction.setTooltip(Messages.getString("DataspaceSizeMismatchHandler.SaveButtonTip")); //$NON-NLS-1$

            // Array order sets button order, so submit is at index 0, and the default-button
            // lookup below depends on that. The layout tags mark submit as ok and close as cancel,
            // and place save on the left.
            MigButtonPanel buttonPanel = createButtonPanel(new AbstractSubxAction[] { submitAction, closeAction, saveAction }, "ok,cancel,left"); //$NON-NLS-1$
            add(buttonPanel, "pushx, growx"); //$NON-NLS-1$

            submitButton = buttonPanel.getButtons()[0];
            setDefaultButton(submitButton);

        }

        /**
         * Focus is requested here because a component can take focus in its window only once it
         * has been added to a displayable hierarchy.
         */
        @Override
        public void addNotify()
        {
            super.addNotify();
            submitButton.requestFocusInWindow();
        }

        /**
         * Runs from the save button. A null file from the save shows the failure message;
         * otherwise the message shows the copy's absolute path.
         */
        public void saveCopy()
        {
            File file = saveCorruptModelFile();

            String message;
            if (file == null)
            {
                message = Messages.getString("DataspaceSizeMismatchHandler.CopyFailedMsg"); //$NON-NLS-1$
            }
            else
            {
                message = MessageFormat.format(Messages.getString("DataspaceSizeMismatchHandler.CopySuccessMsg"), //$NON-NLS-1$
                    file.getAbsoluteFile());
            }
            SOptionPane.showMessageDialog(this, message,
                Messages.getString("DataspaceSizeMismatchHandler.CopyDialogTitle"), JOptionPane.PLAIN_MESSAGE); //$NON-NLS-1$
        }

        /**
         * Returns the copy's file, or null when writing fails with an IOException, which is
         * logged. Other exceptions propagate to saveCopy.
         */
        private File saveCorruptModelFile()
        {
            try
            {
                File file = modelDocument.getFile();
                if (file == null)
                {
                    // An unsaved document gets a new empty temp file, and the copy is written into
                    // that temp file's directory.
                    file = File.createTempFile("Untitled", ".model"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                String name = file.getName();
                // Example: "Plan.model" yields "Plan_DO_NOT_USE.model", while "Plan.txt" keeps its
                // full name and yields "Plan.txt_DO_NOT_USE.model".
                int end = name.endsWith(".model") ? name.length() - ".model".length() : name.length(); //$NON-NLS-1$ //$NON-NLS-2$
                File saveFile = new File(file.getAbsoluteFile().getParentFile(), name.substring(0, end) + "_DO_NOT_USE.model"); //$NON-NLS-1$
                try (OutputStream stream = new FileOutputStream(saveFile))
                {
                    // The flag is cleared in the finally block even when writeToStream throws, so
                    // later writes are checked again.
                    Matrix.SUPPRESS_DATASPACE_CHECK.set(Boolean.TRUE);
                    modelDocument.writeToStream(stream, true, false);
                }
                finally
                {
                    Matrix.SUPPRESS_DATASPACE_CHECK.remove();
                }
                return saveFile;
            }
            catch (IOException e)
            {
                StaticLoggerFactory.getLogger(getClass()).error("Error saving a copy", e); //$NON-NLS-1$
            }
            return null;
        }
    }
}
