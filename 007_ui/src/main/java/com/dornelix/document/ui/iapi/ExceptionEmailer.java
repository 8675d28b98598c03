/*
 * Shows a modal dialog for an unexpected Throwable and can send a bug report built from its stack
 * trace. The dialog holds an HTML message, a text area for the user's own notes, a send-report
 * checkbox stored in user preferences, and a stack-trace pane that starts hidden.
 * showExceptionDialog skips Throwables that have a SubxHandledException in their cause chain and
 * moves the work onto the event dispatch thread. showDialog then uses a short-lived instance whose
 * handleException builds the dialog and blocks while it is open. Pressing OK sends the report if
 * the checkbox is selected, then disposes the dialog.
 */
package com.dornelix.document.ui.iapi;

import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.general.core.api.SubxHandledException;
import com.dornelix.general.core.iapi.BugReporter;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.ui.iapi.HyperlinkHandler;
import com.dornelix.general.ui.iapi.dialogs.DetailsDialog;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

public class ExceptionEmailer
{
    /**
     * Non-null only while a dialog is open; showDialog checks it so that a second exception raised
     * during that time shows no second dialog.
     */
    private static ExceptionEmailer instance;

    private JDialog uncaughtExceptionDialog;

    protected JEditorPane messageArea;
    /**
     * HTML text for messageArea, built once in the constructor.
     */
    protected String message;

    /**
     * Stack trace of the current Throwable; it is shown in detailArea and sent with the report.
     */
    protected String detail;
    protected JTextArea detailArea;
    protected JScrollPane detailPane;

    protected JTextArea userArea;

    /**
     * Preference key for the checkbox state.
     */
    private final String sSendReport = "SytalinSendReportPreference"; //NOI18N
    private boolean sendReport = true;

    private static final int cDefaultWidth = 440;
    private static final int cDefaultHeight = 340;
    
    private java.util.prefs.Preferences userPreferences;
    
    /** Forces the display of the exception dialog, if t is not caused by
     * a SubxHandledException (in which case this method does nothing).
     */
    public static void showExceptionDialog(final Throwable t)
    {
        // Any SubxHandledException in the cause chain means the error is already dealt with, so
        // nothing is shown.
        if (ExceptionUtilities.getCauseOfType(t, SubxHandledException.class) != null)
        {
            return;
        }
        // Swing components must be built and shown on the event dispatch thread, so calls from
        // other threads are queued with invokeLater.
        if (!EventQueue.isDispatchThread())
        {
            EventQueue.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        showDialog(t);
                    }
                }
            );
        }
        else
        {
            showDialog(t);
        }
    }

    protected static void showDialog(Throwable t)
    {
        // The modal setVisible inside handleException keeps pumping events until the dialog is
        // disposed. A nested call that arrives in that time finds instance set and returns without
        // showing anything.
        if (instance == null)
        {
            instance = new ExceptionEmailer();
            instance.handleException(t);
            // Cleared only after the modal dialog closes, so the next exception gets a fresh
            // instance and a freshly built dialog.
            instance = null;
        }
    }

    /**
     * Only assembles the message; components are built later, in initDialog.
     */
    private ExceptionEmailer()
    {
        message =
            new StringBuilder(
                "<html><body><font face=\"SansSerif\"><b>" //NOI18N
            ).append(
                Messages.getString("ExceptionEmailer2") // messageArea header
            ).append(
                "</b> <font size=\"-1\">" //NOI18N
            ).append(
                Messages.getString("ExceptionEmailer1") // message body
            ).append(
                "<br><br>" //NOI18N
            ).append(
                Messages.getString("ExceptionEmailer3") // more message body
            ).append(
                "<br><br>" //NOI18N
            ).append(
                Messages.getString("ExceptionEmailer6")
            ).append(
                ":</body></html>" //NOI18N
            ).toString()
        ;
    }

    private void initDialog()
    {
        XDocumentFrame documentFrame =
            DocumentUIApplication.runningInstance().getLastActiveDocument();

        // The last active document window owns the modal dialog; with no document, the dialog has
        // no owner.
        uncaughtExceptionDialog =
            new JDialog(
                ((documentFrame != null)
                    ? documentFrame.getFrame()
                    : null
                ),
                Messages.getString("ExceptionEmailer7"), // dialog title
                true // modal
            );
        
        Container contentPane = uncaughtExceptionDialog.getContentPane();

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new DetailsDialog.DetailsLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Must be read before the checkbox is set up, because both the initial state and
        // setSendReport use it.
        userPreferences = DocumentUIApplication.runningInstance().getDocumentApplication().getUserPreferences();
        
        Box panel =
            new Box(BoxLayout.Y_AXIS);

        messageArea = new JEditorPane("text/html", message); //NOI18N
        messageArea.setBorder(null);
        messageArea.setEditable(false);
        messageArea.addHyperlinkListener(new HyperlinkHandler());
        messageArea.setBackground(contentPane.getBackground());
        panel.add(messageArea);

        userArea = new JTextArea(48, 16);
        userArea.setLineWrap(true);
        userArea.setWrapStyleWord(true);

        // Horizontal scrolling is turned off because userArea wraps at word boundaries.
        JScrollPane editPane =
            new SubxScrollPane(userArea,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
            );
        panel.add(editPane);


        JPanel controlPanel = new JPanel();
        controlPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));

        JCheckBox checkBox = new JCheckBox(Messages.getString("ExceptionEmailer9"));
        // if there is no preference, assume we want to send.
        sendReport = userPreferences.getBoolean(sSendReport, true); //NOI18N
        // With no stored preference the checkbox starts selected, through the default of true
        // above.
        checkBox.setSelected(sendReport);
        
        checkBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Each toggle is written to preferences at once, so the choice carries over to
                // later dialogs.
                setSendReport(
                    ((JCheckBox) evt.getSource()).isSelected()
                );
            }
        });
        controlPanel.add(checkBox);

        JButton okButton = new JButton(new OKAction());
        JButton detailButton = new JButton(new ShowDetailAction());

        // On OS X the detail button comes first and OK comes last; on other platforms the order is
        // reversed.
        if (Platform.isOSX())
        {
            controlPanel.add(detailButton);
            controlPanel.add(okButton);
        }
        else
        {
            controlPanel.add(okButton);
            controlPanel.add(detailButton);
        }
        panel.add(controlPanel);
        // 20 less than the default size, which leaves room for the 10-pixel empty border on each
        // side (440x340 becomes 420x320).
        panel.setPreferredSize(new Dimension(cDefaultWidth - 20, cDefaultHeight - 20));
        contentPanel.add(panel, "contents"); // c.f. Details dialog

        detailArea = new JTextArea(48, 50);
        detailArea.setBackground(contentPane.getBackground());
        detailArea.setLineWrap(false);
        detailArea.setEditable(false);
        detailArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        detailPane = new SubxScrollPane(detailArea);
        // Starts hidden; ShowDetailAction toggles it.
        detailPane.setVisible(false);
        detailPane.setPreferredSize(new Dimension(cDefaultWidth - 20, 90));
        contentPanel.add(detailPane, "details"); // c.f. DetailsDialog
        
        uncaughtExceptionDialog.setContentPane(contentPanel);
        // Closing the window with its close control disposes it without going through OKAction, so
        // no report is sent.
        uncaughtExceptionDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        uncaughtExceptionDialog.pack();
    }

    protected void setSendReport(boolean b)
    {
        sendReport = b;
        userPreferences.putBoolean(sSendReport, sendReport);
    }

    /**
     * Tries a direct send first. If that throws, it logs a warning and submits the same detail,
     * notes and application through the browser instead.
     */
    protected void sendReport()
    {
    	BugReporter reporter = null;
    	
        try {
            reporter = new BugReporter();
            reporter.sendReport(detail, Collections.emptyList(), null, userArea.getText(), DocumentUIApplication.runningInstance());
        } catch (Exception e) {
            
            Logger.getLogger("com.dornelix.document.ui.ExceptionEmailer").log(Level.cWarning, Messages.getString("ExceptionEmailer12"), e); //NOI18N

            BugReporter.submitViaBrowser(detail, Collections.emptyList(), null, userArea.getText(), DocumentUIApplication.runningInstance());
        }
    }

    /**
     * Public entry point; repeats the handled-exception check for callers that do not go through
     * showExceptionDialog.
     */
    public void handleException(Throwable t)
    {
        if (ExceptionUtilities.getCauseOfType(t, SubxHandledException.class) != null)
            return;

        // The dialog is built lazily on first use and reused for later calls on the same instance.
        if (uncaughtExceptionDialog == null)
            initDialog();

        // Captures the full printed stack trace, including causes, as text.
        Writer writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        detail = writer.toString();
        detailArea.setText(detail);
        // Scrolls the trace back to its first line.
        detailArea.setCaretPosition(0);
        uncaughtExceptionDialog.setLocation(300, 200);
        // Height 340 + 35 = 375, which matches the collapsed height that ShowDetailAction assumes.
        uncaughtExceptionDialog.setSize(cDefaultWidth, cDefaultHeight + 35);
        // Modal, so this call does not return until the dialog is disposed.
        uncaughtExceptionDialog.setVisible(true);
    }

    private class OKAction extends AbstractAction
    {
        public OKAction()
        {
            super(Messages.getString("ExceptionEmailer13")); //NOI18N
        }

        public void actionPerformed(ActionEvent evt)
        {
            if (sendReport)
            {
                sendReport();
            }
            // Disposing ends the modal wait in handleException.
            uncaughtExceptionDialog.dispose();
        }
    }

    /**
     * Toggles the stack-trace pane and grows or shrinks the dialog. It remembers the last open and
     * closed sizes so that a resize made by the user is restored on the next toggle.
     */
    private class ShowDetailAction extends AbstractAction
    {
        Dimension sizeOpen;
        Dimension sizeClosed;

        public ShowDetailAction()
        {
            super(Messages.getString("ExceptionEmailer14")); //NOI18N
        }

        /**
         * Example: the first click on a 440x375 dialog takes the else branch, stores 440x375 as
         * the closed size and grows the dialog to 440x465. The next click stores that as the open
         * size and shrinks back to height 375. The width always stays at the current width.
         */
        public void actionPerformed(ActionEvent evt)
        {
            if (detailPane.isVisible())
            {
                detailPane.setVisible(false);
                sizeOpen = uncaughtExceptionDialog.getSize();
                if (sizeClosed == null)
                    sizeClosed = new Dimension(uncaughtExceptionDialog.getWidth(), 375);

                uncaughtExceptionDialog.setSize(sizeOpen.width, sizeClosed.height);
            }
            else
            {
                detailPane.setVisible(true);
                sizeClosed = uncaughtExceptionDialog.getSize();
                if (sizeOpen == null)
                    sizeOpen = new Dimension(uncaughtExceptionDialog.getWidth(), 465);

                uncaughtExceptionDialog.setSize(sizeClosed.width, sizeOpen.height);
            }
            // Forces a new layout after visibility changes, so the details layout picks up the
            // shown or hidden pane.
            uncaughtExceptionDialog.getContentPane().invalidate();
            uncaughtExceptionDialog.validate();
        }
    }
}
