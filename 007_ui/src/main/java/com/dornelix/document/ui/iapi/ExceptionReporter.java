/*
 * Shows an error-report dialog for an uncaught throwable, letting the user add a message and a
 * contact address, then send the report, view it, or dismiss and optionally restart. Callers use
 * showExceptionDialog, which drops throwables caused by SubxHandledException, moves onto the Swing
 * event thread and goes through showDialog, whose static flag lets only one report be handled at a
 * time. showDialog creates a fresh instance and calls handleException, which records the throwable
 * in a static list kept for the whole run, builds the stack trace and the dialog, and shows it.
 * The buttons build reports from the stack trace, every recorded throwable, the user's text and
 * the email, and dismiss can trigger an application restart.
 */
package com.dornelix.document.ui.iapi;

import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.iapi.actions.Images;
import com.dornelix.general.core.api.SubxHandledException;
import com.dornelix.general.core.iapi.Opener;
import com.dornelix.general.core.iapi.clipboard.StringTransferable;
import com.dornelix.general.core.iapi.clipboard.SystemClipboard;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.core.iapi.util.HTMLUtilities;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.core.iapi.BugReporter;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.html.HTMLDocument;

import net.miginfocom.swing.MigLayout;

public class ExceptionReporter {

    /**
     * Set only around the handling in showDialog; while it is true, other calls return without
     * showing anything, and they are dropped rather than queued.
     */
    private static volatile boolean showing = false;
    /**
     * Static, so an address the user typed stays filled in for later reports in the same run.
     */
    private static String email;


    private SubxDialog uncaughtExceptionDialog;
    
    private String stackTrace;

    private JTextArea userArea;
    /**
     * Bound to the restart checkbox; when true, dismiss asks the application to restart.
     */
    private boolean shouldExit = false;
    

    
    /**
     * Grows by one per handled throwable and is not cleared in this class, so each report includes
     * every earlier throwable as well as the current one.
     */
    private static List<Throwable> sExceptionsTrown = new ArrayList<Throwable>();
    
    /**
     * The restart checkbox is made bold once the list holds more than this many throwables, so
     * from the fourth onward, because the current one is added before the dialog is built.
     */
    private static final int MAX_EXCEPTIONS_BEFORE_QUIT = 3;
    
    /**
     * Show the exception dialog in the Swing event thread.
     * 
     * @param exception the exception
     */
    public static void showExceptionDialog(Throwable exception) {
        // If getCauseOfType finds a SubxHandledException for this throwable, no dialog is shown.
        if (ExceptionUtilities.getCauseOfType(exception, SubxHandledException.class) != null) {
            return;
        }
        // Off the event thread the dialog is queued with invokeLater, so the caller does not wait
        // for it; on the event thread it is shown directly.
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(()-> showDialog(exception));
        } else {
            showDialog(exception);
        }
    }

    /**
     * Show the dialog for the given exception if it is not already showing.
     * @param exception the exception
     */
    protected static void showDialog(Throwable exception) {
        // The flag is reset in finally so that an exception while building or showing the dialog
        // does not block all later reports.
        if (!showing) {
            showing = true;
            
            try {
                ExceptionReporter instance = new ExceptionReporter();
                instance.handleException(exception);
            } finally {
                showing = false;
            }
        }
    }
    
    /**
     * Colors come from the look-and-feel keys textHyperlink and textHyperlinkHighlight, and the
     * pressed state uses a darker shade of the normal color.
     */
    public static void styleAsHyperlink(JButton button) {
        button.setContentAreaFilled(false);
        button.setFocusable(false);
        button.setRolloverEnabled(true);
        button.setBorder(null);
        
        Color fg = UIManager.getColor("textHyperlink");
        Color darker = fg.darker();
        Color brighter = UIManager.getColor("textHyperlinkHighlight");
        button.setForeground(fg);
        button.putClientProperty("Button.rolloverForeground", brighter);
        button.putClientProperty("Button.pressedForeground", darker);
        
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
    
    
    
        
    /**
     * Returns the list itself, not a copy, so changes made through it affect later reports.
     */
    public static List<Throwable> getPreviousExceptions() {
        return sExceptionsTrown;
    }

    
    /**
     * Generate the stack trace for the given exception.
     * @param exception the exception
     * @return the stack trace
     */
    public static String generateStackTrace(Throwable exception) {
        // Collects the printStackTrace output, including any causes, into a string.
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        exception.printStackTrace(printWriter);
        return writer.toString();
    }
    
    
    
    private ExceptionReporter() {
    }
    
    /**
     * Initialize the dialog.
     */
    private void initDialog() {
        // Parents the dialog to the last active document's frame when there is one, otherwise to
        // no owner.
        final XDocumentFrame documentFrame = DocumentUIApplication.runningInstance().getLastActiveDocument();
        uncaughtExceptionDialog = new SubxDialog(documentFrame != null ? documentFrame.getFrame() : null, "Example Error Report", true);
        UpdatablePanel contentPane = new UpdatablePanel();
        contentPane.setLayout(new MigLayout("insets dialog"));
        
        JLabel comp = new JLabel(Messages.getString("ExceptionReporter.LeaderLine"));
        comp.setFont(comp.getFont().deriveFont(Font.BOLD, 15f));
        comp.setForeground(Color.decode("#5A649E"));
        comp.setIcon(Images.instance().getIcon("Exception_Error.png"));
        comp.setIconTextGap(10);
        
        contentPane.add(comp, "wrap");
        StringBuilder b = new StringBuilder();
        b.append(Messages.getString("ExceptionReporter.ExplanationLine1"));
        b.append(Messages.getString("ExceptionReporter.ExplanationLine2"));
        JTextArea messageArea = UIUtilities.createNonInteractiveTextArea(contentPane, b.toString());
        Font font = messageArea.getFont();
        messageArea.setFont(font.deriveFont(font.getSize2D() + 1));
        contentPane.add(messageArea, "gapy 8, growx, pushx, w 400:450:, wrap");
        
        JLabel label = new JLabel(Messages.getString("ExceptionReporter.UserMessagePrompt"));
        label.setFont(font);
        contentPane.add(label, "gapy 10, wrap");
        userArea = new JTextArea();
        userArea.setLineWrap(true);
        userArea.setWrapStyleWord(true);
        
        contentPane.add(new SubxScrollPane(userArea, 
                                                        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
                                                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "growy, h 60:60:, pushx, growx, wrap");
        
        JLabel contactLabel = new JLabel(Messages.getString("ExceptionReporter.EmailPrompt"));
        contactLabel.setFont(font);
        contentPane.add(contactLabel, "gaptop 10,wrap");
        
        // Edits go straight into the static email field, which the report methods read.
        TextField<String> emailField = new TextField<String>(new ValueAction<String>(()->email, v->email=v), 30, true);
        contentPane.add(emailField, "wrap");
        emailField.setPromptText(Messages.getString("ExceptionReporter.EmailLabel"));
        
        // The checkbox reads and writes shouldExit on this instance only.
        CheckBox box = new CheckBox(new ValueAction<Boolean>(Messages.getString("ExceptionReporter.RestartQuestion"), ()->shouldExit, v->shouldExit = v));
        if(sExceptionsTrown.size() > MAX_EXCEPTIONS_BEFORE_QUIT){
            box.setFont(font.deriveFont(Font.BOLD));
            box.setForeground(Color.BLACK);
        } else {
            box.setFont(font);
        }
        contentPane.add(box, "gapy 10,wrap");
        
        JButton detailButton = new JButton(new SimpleAction(Messages.getString("ExceptionReporter.ViewReportButton"), this::showReport));
        styleAsHyperlink(detailButton);
        
        JButton okButton = new JButton(new SimpleAction(Messages.getString("ExceptionReporter.SendReportButton"), this::sendReport));
        
        JButton cancelButton = new JButton(new SimpleAction(Messages.getString("ExceptionReporter.DismissButton"), this::dismiss));
        JPanel buttonPanel = new JPanel(new MigLayout("insets 0"));
        
        buttonPanel.add(okButton, "pushx, split 4, tag ok");
        buttonPanel.add(cancelButton, "tag cancel");
        buttonPanel.add(detailButton, "tag help2");
        
        contentPane.add(buttonPanel, "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");
        
        contentPane.update();
        uncaughtExceptionDialog.setContentPane(contentPane);
        uncaughtExceptionDialog.pack();
    }
    
    protected void copyReport() {
        BugReporter reporter = new BugReporter();
        // Builds the same report as showReport and puts it on the system clipboard; the owner
        // callback is empty because nothing needs doing when another program takes the clipboard.
        final String report = reporter.getReport(stackTrace, sExceptionsTrown, userArea.getText(), email, DocumentUIApplication.runningInstance());
        Clipboard clipboard = SystemClipboard.instance().getSystemClipboard();
        clipboard.setContents(new StringTransferable(report), new ClipboardOwner() {
            @Override
            public void lostOwnership(Clipboard clipboard, Transferable contents) {
            }
            
        });
    }
   
    /**
     * Show the details.
     */
    protected void showReport() {
        BugReporter reporter = new BugReporter();
        String report = reporter.getReport(stackTrace, sExceptionsTrown, userArea.getText(), email, DocumentUIApplication.runningInstance());
        showReport(uncaughtExceptionDialog, report);
    }
    
    public static void showReport(Component parent, String report) {
        // Static so it can show any report text; the viewer has a scroll area sized 400 by 300 and
        // one OK button that closes it.
        SubxDialog dialog = SubxDialog.createDialog(parent, Messages.getString("ExceptionReporter.ErrorReportTitle"), true);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new EmptyBorder(10, 8, 10, 8));
        JTextArea area = new JTextArea(report);
        area.setEditable(false);
        JScrollPane scroller = new JScrollPane(area, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroller.setPreferredSize(new Dimension(400,300));
        panel.add(scroller, BorderLayout.CENTER);
        
        JPanel buttons = new JPanel();
        buttons.setBorder(new EmptyBorder(10, 0,0,0));
        buttons.add(new JButton(new SimpleAction(Messages.getString("ExceptionReporter.ErrorReportOK"), dialog::close)));
        panel.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(panel);
        dialog.pack();
        dialog.centerToOwner();
        dialog.setVisible(true);
    }

    protected void sendReport() {
        BugReporter reporter = new BugReporter();
        // On success the thank-you message is shown and the dialog is dismissed; on any exception
        // the failure is logged and the report text is rebuilt so the user can copy it from the
        // failure message.
        try {
            reporter.sendReport(stackTrace, sExceptionsTrown, email, userArea.getText(), DocumentUIApplication.runningInstance());
            showReportSuccess();
        } catch (Exception e) {
            StaticLoggerFactory.getLogger(ExceptionReporter.class).warn("Problems sending out error report", e);
            String report = reporter.getReport(stackTrace, sExceptionsTrown, userArea.getText(), email, DocumentUIApplication.runningInstance());
            showReportFailed(e, report);
        }
    }
    
    private void showReportSuccess() {
        SOptionPane.showMessageDialog(uncaughtExceptionDialog,
                            Messages.getString("ExceptionReporter.ThankYouMsg"),
                            Messages.getString("ExceptionReporter.SuccessTitle"),
                            JOptionPane.INFORMATION_MESSAGE);
        dismiss();
    }

    @SuppressWarnings("serial")
    private void showReportFailed(final Exception e, final String report) {
        // The HTML is styled with the label font and color so it matches the surrounding labels;
        // the format call fills three placeholders: the opening and closing tags of the copy link,
        // and a mail link.
        StringBuilder message = new StringBuilder("<html><p style=\"");
        message.append(HTMLUtilities.buildFontStyle(UIManager.getFont("Label.font"), UIManager.getColor("Label.foreground")));
        message.append("\">");
        message.append(Messages.getString("ExceptionReporter.ErrorMsgLine1"));
        message.append(MessageFormat.format(Messages.getString("ExceptionReporter.ErrorMessageLine2"), "<a href=\"copy\">", "</a>", "<a href=\"mailto:devsupport@vendor.example?subject=Error%20Report\">devsupport@vendor.example</a>"));
        message.append("</p></html>");
        JEditorPane messagePane = new JEditorPane("text/html", message.toString());
        messagePane.setEditable(false);
        messagePane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent hle) {
                if (hle.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    // The copy link copies the report and recolors the link text as feedback; any
                    // other link is opened with Opener.browse, and a failure there is ignored.
                    if ("copy".equals(hle.getDescription())) {
                        copyReport();
                        HTMLDocument doc = (HTMLDocument)messagePane.getDocument();
                        // Offsets of the clicked link element, so only its characters are
                        // recolored.
                        int start = hle.getSourceElement().getStartOffset();
                        int end = hle.getSourceElement().getEndOffset();
                        StyleContext ss = doc.getStyleSheet(); 
                        Style style = ss.addStyle("HighlightedHyperlink", null); 
                        style.addAttribute(StyleConstants.Foreground, UIManager.getColor("primaryPurple")); 
                        doc.setCharacterAttributes(start, end - start, style, false); 
                    } else {
                        try {
                            Opener.browse(hle.getURL().toURI());
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        });
        SOptionPane.showMessageDialog(uncaughtExceptionDialog,
                            messagePane,
                            Messages.getString("ExceptionReporter.ErrorTitle"),
                            JOptionPane.ERROR_MESSAGE);
        // The report dialog is closed once the failure message call returns, just as after
        // success.
        dismiss();
    }

    /**
     * Reached from the dismiss button and after either send outcome, so a ticked restart box takes
     * effect whichever of these ways the dialog ends.
     */
    protected void dismiss() {
        uncaughtExceptionDialog.setVisible(false);
        uncaughtExceptionDialog.dispose();
        uncaughtExceptionDialog = null;
        if(shouldExit) {
            DocumentUIApplication.runningInstance().doRestart(null);
        }
    }

    /**
     * Handle the given exception.
     * @param exception the {@link Throwable}
     */
    public void handleException(Throwable exception) {
        // Repeats the check in showExceptionDialog for callers that reach this method directly, so
        // a skipped throwable is not recorded either.
        if (ExceptionUtilities.getCauseOfType(exception, SubxHandledException.class) != null) {
            return;
        }
        // Recorded before the dialog is built, so the current throwable counts toward
        // MAX_EXCEPTIONS_BEFORE_QUIT and appears in its own report.
        sExceptionsTrown.add(exception);
        
        this.stackTrace = generateStackTrace(exception);

        // A fresh instance has no dialog yet, so it is built here; dismiss sets the field back to
        // null.
        if (uncaughtExceptionDialog == null) {
            initDialog();
        }
        // Placed at the fixed screen position 300,200 rather than centered on its owner, and
        // packed again before it is shown.
        uncaughtExceptionDialog.setLocation(300, 200);
        uncaughtExceptionDialog.pack();
        uncaughtExceptionDialog.setVisible(true);
    }
}
