/*
 * Builds a panel that shows a wrapped message, a row of reply buttons chosen by the type code and
 * the platform, an optional checkbox that writes a user preference, and a hidden HTML details
 * pane. The constructor stores its arguments and then calls init, which builds every component at
 * once. run wraps the panel in a newly created dialog, shows it, and returns the ReturnState.State
 * that a button action stored in the dialog state before disposing the dialog. DetailsLayout
 * stacks the message part above the details pane and gives the message part the whole height while
 * details are hidden.
 */
package com.dornelix.general.ui.iapi.dialogs;

import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.html.HTMLEditorKit;

/**
 * <code>DetailsDialog</code> is a dialog that allows showing detailed
 * warning or error information.
 * 
 */
public class DetailsDialog extends JPanel {

    /**
     * Stays null until run creates the dialog; the button and toggle actions dereference it, so
     * they only work on a panel shown through run.
     */
    protected SubxDialog dialog;

    protected Component parent;

    protected String title;

    protected JTextArea messageArea;

    protected String message;

    protected String details;

    protected JTextPane detailArea;

    protected JScrollPane detailPane;

    public static final int cDefaultWidth = 340;

    /**
     * Compared with the cYesNo to cOKCancel codes in init; a value matching none of them leaves
     * only the details button in the row.
     */
    protected int type;

    /**
     * When true, init adds the checkbox that stores its state under preferenceKey.
     */
    protected boolean isOptional;

    /**
     * Preference key written by the checkbox; with null, toggling the checkbox stores nothing.
     */
    protected String preferenceKey;

    /**
     * Type codes are compared with ==, so callers must pass these field values rather than their
     * own constants.
     */
    public static int cYesNo = 0;

    public static int cOK = 1;

    public static int cYesNoCancel = 2;

    public static int cOKCancel = 3;

    /**
     * Delegates with isOptional false and a null key, so no checkbox is shown.
     */
    public DetailsDialog(Component c, String title, String message, String details, int type) {
        this(c, title, message, details, type, false, null);
    }

    public DetailsDialog(Component c, String title, String message, String details, int type,
            boolean isOptional, String preferenceKey) {
        parent = c;
        this.title = title;
        this.message = message;
        this.details = details;
        this.type = type;
        this.isOptional = isOptional;
        this.preferenceKey = preferenceKey;
        // Called last because init reads message, details, type and isOptional, which must already
        // be assigned.
        init();
    }
    
    /**
     * Display this panel in a dialog and return the state.
     * 
     * @return A <code>ReturnState.State</code> object that indicates the result of
     * the dialog.
     */
    public ReturnState.State run() {
        // A new dialog is made on each call, and the fresh DialogState is the holder that the
        // reply actions write their result into.
        dialog = SubxDialog.createDialog(parent, title, true);
        dialog.setDialogState(new DialogState(null));
        
        /* Attach the contents pane to the dialog. */
        dialog.setContentPane(this);
        
        /* Pack to compute the minimum size. */
        dialog.pack();
        dialog.pack();
        dialog.centerToOwner();
        // Fixes the minimum to the packed size so the user cannot shrink the window below its
        // contents; ShowDetailAction clears and resets this when details are toggled.
        dialog.setMinimumSize(dialog.getSize());
        
        dialog.setVisible(true);
        
        // Holds whatever a reply action stored before disposing; if the dialog closes another way,
        // the value the new DialogState started with is returned.
        return dialog.getDialogState().result;
    }

    protected void init() {
        JPanel contentPanel = this;

        // DetailsLayout only accepts the cContents and cDetails constraints, so both add calls
        // below must pass one of them.
        contentPanel.setLayout(new DetailsLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel panel = new JPanel(new BorderLayout());

        messageArea = new JTextArea(message);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        // Taking the panel background makes the read-only text area blend in like a wrapped label.
        messageArea.setBackground(getBackground());
        messageArea.setFont(FontPreferences.getDefaultFont());
        messageArea.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        messageArea.setEditable(false);

        panel.add(messageArea, BorderLayout.NORTH);

        // The details button sits at the left, and the glue pushes the reply buttons to the right
        // edge.
        Box controlPanel = new Box(BoxLayout.X_AXIS);
        controlPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));

        JButton detailButton = new JButton(Messages.getString("DetailsDialog0"));
        detailButton.addActionListener(new ShowDetailAction());
        controlPanel.add(detailButton);
        controlPanel.add(Box.createHorizontalGlue());

        
        /*
         * OK/Cancel buttons go on the right.
         */
        if (!Platform.isOSX()) {
            // Off OS X the order is OK, or Yes then No, then Cancel; for example cYesNoCancel
            // gives Yes, No, Cancel.
            if (type == cOKCancel || type == cOK) {
                JButton okButton = new JButton(Messages.getString("DetailsDialog1"));
                // OK is wired with addActionListener, so the button keeps its DetailsDialog1 text;
                // the other buttons use setAction, which replaces their text with the action's own
                // name.
                okButton.addActionListener(new OKAction());
                controlPanel.add(okButton);
            }

            if (type == cYesNo || type == cYesNoCancel) {
                JButton yesButton = new JButton(Messages.getString("DetailsDialog2"));
                yesButton.setAction(new YesAction());
                controlPanel.add(yesButton);
                controlPanel.add(Box.createHorizontalStrut(10));
                JButton noButton = new JButton(Messages.getString("DetailsDialog3"));
                noButton.setAction(new NoAction());
                controlPanel.add(noButton);
            }

            if (type == cOKCancel || type == cYesNoCancel) {
                controlPanel.add(Box.createHorizontalStrut(10));
                JButton cancelButton = new JButton(Messages.getString("DetailsDialog4"));
                cancelButton.setAction(new CancelAction());
                controlPanel.add(cancelButton);
            }
        } else {
            
            // On OS X the order is reversed, No before Yes, then Cancel, with OK added last so it
            // sits at the far right.
            if (type == cYesNo || type == cYesNoCancel) {
                JButton noButton = new JButton(Messages.getString("DetailsDialog3"));
                noButton.setAction(new NoAction());
                controlPanel.add(noButton);
                controlPanel.add(Box.createHorizontalStrut(10));
                JButton yesButton = new JButton(Messages.getString("DetailsDialog2"));
                yesButton.setAction(new YesAction());
                controlPanel.add(yesButton);
            }

            if (type == cOKCancel || type == cYesNoCancel) {
                controlPanel.add(Box.createHorizontalStrut(10));
                JButton cancelButton = new JButton(Messages.getString("DetailsDialog4"));
                cancelButton.setAction(new CancelAction());
                controlPanel.add(cancelButton);
            }

            if (type == cOKCancel || type == cOK) {
                JButton okButton = new JButton(Messages.getString("DetailsDialog1"));
                okButton.addActionListener(new OKAction());
                controlPanel.add(okButton);
            }
        }

        if (isOptional) {
            // Declared final so the anonymous action below can read its selection state.
            final JCheckBox show = new JCheckBox();
            show.setAction(new AbstractAction() {

                public void actionPerformed(ActionEvent e) {
                    // Stores the selection as the string "true" or "false" under the key, each
                    // time the box is clicked.
                    if (DetailsDialog.this.preferenceKey != null) {
                        Preferences prefs = SubxPreferences
                                .instance().getUserPreferences();
                        prefs.put(DetailsDialog.this.preferenceKey, String
                                .valueOf(show.isSelected()));
                    }
                }

            });
            show.setText(Messages.getString("DetailsDialog_Optional_Checkbox_Message"));
            show.setPreferredSize(new Dimension(330, 25));
            show.setSelected(false);
            panel.add(show, BorderLayout.CENTER);
        }

        panel.add(controlPanel, BorderLayout.SOUTH);
        contentPanel.add(panel, DetailsLayout.cContents);

        detailArea = new JTextPane();
        detailArea.setCaretPosition(0);
        detailArea.setBackground(Color.WHITE);
        detailArea.setFont(FontPreferences.getDefaultFont());
        detailArea.setEditable(false);
        detailArea.setBackground(getBackground());
        detailArea.setEditorKit(new HTMLEditorKit());
        // The details string is inserted into the HTML unescaped, so any markup it contains is
        // rendered rather than shown as text.
        detailArea.setText("<div style=\"font-family:Sans-Serif;font-size:11\">"
                + details + "</div>");
        detailPane = new SubxScrollPane(detailArea);
        detailPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Starts hidden; while hidden, DetailsLayout gives the message part the full interior and
        // sizes this pane to zero.
        detailPane.setVisible(false);
        detailPane.setPreferredSize(new Dimension(320, 90));
        contentPanel.add(detailPane, DetailsLayout.cDetails);
    }

    /**
     * Toggles the details pane, then re-packs so the window grows or shrinks to fit the new layout
     * size.
     */
    private class ShowDetailAction extends AbstractAction {

        public ShowDetailAction() {
            super(Messages.getString("DetailsDialog7"));
        }

        public void actionPerformed(ActionEvent evt) {
            if (DetailsDialog.this.detailPane.isVisible())
                DetailsDialog.this.detailPane.setVisible(false);
            else {
                DetailsDialog.this.detailPane.setVisible(true);
            }

            /*
             * Removing the minimum size permits the component to get smaller
             * again.
             */
            DetailsDialog.this.dialog.setMinimumSize(new Dimension(0, 0));

            // Packing uses DetailsLayout's preferred size, which counts the details height only
            // while the pane is visible; the minimum is cleared first so hiding the details can
            // shrink the window.
            DetailsDialog.this.dialog.pack();

            /* Now, set the minimum size again. */
            DetailsDialog.this.dialog.setMinimumSize(DetailsDialog.this.dialog.getSize());

            DetailsDialog.this.dialog.repaint();
        }
    }

    /**
     * Sets the OK result and disposes the dialog, which ends the wait in run.
     */
    private class OKAction extends AbstractAction {

        public OKAction() {
            this(Messages.getString("DetailsDialog8"));
        }

        public OKAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent evt) {
            DetailsDialog.this.dialog.getDialogState().result = ReturnState.State.OK;
            DetailsDialog.this.dialog.dispose();
        }
    }

    /**
     * Overrides actionPerformed, so it stores Yes instead of OK and only reuses the name-taking
     * constructor.
     */
    private class YesAction extends OKAction {

        public YesAction() {
            super(Messages.getString("DetailsDialog9"));
        }

        public void actionPerformed(ActionEvent evt) {
            DetailsDialog.this.dialog.getDialogState().result = ReturnState.State.Yes;
            DetailsDialog.this.dialog.dispose();
        }
    }

    private class NoAction extends AbstractAction {

        public NoAction() {
            super(Messages.getString("DetailsDialog10"));
        }

        public void actionPerformed(ActionEvent evt) {
            DetailsDialog.this.dialog.getDialogState().result = ReturnState.State.No;
            DetailsDialog.this.dialog.dispose();
        }
    }

    private class CancelAction extends AbstractAction {

        public CancelAction() {
            super(Messages.getString("DetailsDialog11"));
        }

        public void actionPerformed(ActionEvent evt) {
            DetailsDialog.this.dialog.getDialogState().result = ReturnState.State.Cancel;
            DetailsDialog.this.dialog.dispose();
        }
    }

    /**
     * Lays out at most two components, a contents part and a details part, each registered by a
     * string constraint.
     */
    public static class DetailsLayout implements LayoutManager {

        public static final String cContents = "contents";

        public static final String cDetails = "details";

        private Component contents;

        private Component details;

        /**
         * Names match ignoring case; adding a second component under the same name replaces the
         * stored reference, and any other name throws.
         */
        public void addLayoutComponent(String name, Component comp) {
            if (name.equalsIgnoreCase(cContents))
                this.contents = comp;
            else if (name.equalsIgnoreCase(cDetails))
                this.details = comp;
            else
                throw new IllegalArgumentException("Constraint must be one of \"Contents\" or \"Details\".");
        }

        public void removeLayoutComponent(Component comp) {
            if (comp == details)
                details = null;
            else if (comp == contents)
                contents = null;
        }

        /**
         * Width is the widest child plus the side insets, counting the details pane even when
         * hidden, so toggling does not change the width. Example with insets 10 on each side,
         * contents 300x90 and details 320x90: width is max(20, 320, 340) = 340, and height is 20 +
         * 90, plus 90 more only when details are visible, giving 110 or 200.
         */
        public Dimension preferredLayoutSize(Container parent) {
            Dimension prefSize = new Dimension();
            Insets insets = parent.getInsets();

            prefSize.width = insets.left + insets.right;
            prefSize.height = insets.top + insets.bottom;

            if (contents != null) {
                Dimension d = contents.getPreferredSize();
                prefSize.width = Math.max(prefSize.width, d.width
                        + insets.left + insets.right);
                prefSize.height += d.height;
            }

            if (details != null) {
                Dimension d = details.getPreferredSize();

                prefSize.width = Math.max(prefSize.width, d.width
                        + insets.left + insets.right);
                if (details.isVisible())
                    prefSize.height += d.height;
            }

            return prefSize;
        }

        /**
         * Same sums as preferredLayoutSize, using minimum sizes, so details again add height only
         * while visible.
         */
        public Dimension minimumLayoutSize(Container parent) {
            Dimension minSize = new Dimension();
            Insets insets = parent.getInsets();

            minSize.width = insets.left + insets.right;
            minSize.height = insets.top + insets.bottom;

            if (contents != null) {
                Dimension d = contents.getMinimumSize();
                minSize.width = Math.max(minSize.width, d.width + insets.left
                        + insets.right);
                minSize.height += d.height;
            }

            if (details != null) {
                Dimension d = details.getMinimumSize();

                minSize.width = Math.max(minSize.width, d.width + insets.left
                        + insets.right);
                if (details.isVisible())
                    minSize.height += d.height;
            }

            return minSize;
        }

        /**
         * Layout the contents panel at the top and the details panel below.
         * 
         * @see java.awt.LayoutManager#layoutContainer(java.awt.Container)
         */
        public void layoutContainer(Container parent) {
            // With details visible, contents gets its preferred height and details take the rest
            // down to the bottom inset. Example: a 340x200 parent with insets of 10 and contents
            // 90 tall places contents at (10, 10, 320, 90), then details at y = 100 with height
            // 200 - 10 - 100 = 90.
            Insets insets = parent.getInsets();
            int wOffset = insets.left + insets.right;
            int hOffset = insets.top + insets.bottom;
            Dimension size = parent.getSize();
            int x, y;

            x = insets.left;
            y = insets.top;

            if (contents != null) {
                Dimension prefSize = contents.getPreferredSize();

                if ((details != null && details.isVisible())) {
                    contents.setBounds(x, y, size.width - wOffset, prefSize.height);
                    y += prefSize.height;
                } else {
                    // Without visible details, contents fill the whole area inside the insets.
                    contents.setBounds(x, y, size.width - wOffset, size.height - hOffset);
                    y += size.height;
                }
            }

            if (details != null) {
                if (details.isVisible()) {
                    int height = size.height - insets.bottom - y;
                    details.setBounds(x, y, size.width - wOffset, height);
                } else
                    details.setBounds(0, 0, 0, 0);
            }
        }
    }
}
