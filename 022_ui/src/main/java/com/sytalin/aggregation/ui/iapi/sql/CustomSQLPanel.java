/*
 * Builds a Swing form for creating or editing a custom SQL field on a table. The form has a name
 * text field with a live error indicator, a list of the table's available fields that can be
 * inserted into the SQL editor, and Insert, Verify, OK and Cancel buttons. The Client supplies the
 * starting name and SQL, the table, the fields and the naming rule, and it performs both the
 * validation and the actual field change. Verify hands the client's validateSQL to AsyncUtilities
 * and reports the outcome in a message dialog. OK runs setCustomSQLField inside the model frame's
 * perform and disposes the enclosing window on success. The name lives in fieldName; the SQL is
 * always read from the editor.
 */
package com.sytalin.aggregation.ui.iapi.sql;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IAggregationTable;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleUpdater;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.editors.ParenMatcher;
import com.dornelix.general.ui.iapi.swing.ErrorIndicator;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.RichTextArea;
import com.dornelix.general.ui.iapi.widgets.SingleListWidget;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;
import com.dornelix.jdbc.core.iapi.SQLUtilities;
import com.dornelix.jdbc.ui.iapi.sql.SQLHighlighter;

import java.awt.Dimension;
import java.awt.Window;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * CustomSQLPanel implements dialog creation and editing of
 * custom SQL fields.
 */

public class CustomSQLPanel extends WidgetPanel
{
    /**
     * Client provides all extra information CustomSQLPanel needs
     * to do it's job.
     */

    public interface Client
    {
        /**
         * Called when the verify button is clicked. Implementation should do
         * whatever is necessary to test the SQL for execution readiness.
         *
         * @return null if no error occurred, the description of the error
         *      if a problem occurred.
         * @param sql the client supplied sql.
         */

        public String validateSQL (String sql);

        /**
         * Clients give the custom SQL field something to do when the ok
         * button is pressed on the editor panel.
         *
         * @return null if no error occurred, the description of the error
         *      if a problem occurred.
         * @param name the field name.
         * @param sql the client supplied sql.
         */

        public String setCustomSQLField (String name, String sql);

        /**
         * @return the initial field name shown in the name field.
         */

        public String getOriginalFieldName ();

        /**
         * @return the initial SQL string shown in the SQL editor.
         */

        public String getOriginalSQLString ();


        /**
         * @return the table this dialog is creating a custom SQL field into.
         */

        public IAggregationTable getTable ();

        /**
         * @return true if strict naming should be enforced - field names must be valid SQL identifiers.
         */

        public boolean isUseStrictNaming ();

        /**
         * @return the fields displayed in the available list box (for insertion into
         *      the SQL string being edited).
         */

        public List<? extends IAggregationField> getAvailableFields ();
    }

    /**
     * Builds the panel.
     *
     * @param modelFrame the frame that performs the undoable change.
     * @param client supplies the table, fields and SQL handling.
     * @param forEdit true when editing an existing field rather than adding one.
     */

    public CustomSQLPanel (QModelDocumentFrame modelFrame, Client client, boolean forEdit)
    {
        // Stored before any widget is built, because the anonymous actions below read client and
        // forEdit whenever they run.
        this.client = client;
        this.forEdit = forEdit;

        // Create the contents.

        setLayout (new MigLayout (MigLayoutConstants.extendContentPaneConstraints ("gapx 10"), "[grow 0][]"));

        add (new JLabel (Messages.getString ("CustomSQLPanel_Instructions")), "spanx, wrap");

        // split makes the name label, text field and error indicator share one row, which the
        // indicator's wrap then ends.
        add (new JLabel (Messages.getString ("CustomSQLPanel_NameLabel")), "split, spanx");

        // Each edit of the name is written into fieldName, and updateAction pushes fieldName back
        // into the widget, so fieldName is the one value behind getFieldName and the OK check.
        TextField<String> nameField = new TextField<String> (new AbstractWidgetAction<String> ()
            {
                protected void performAction (IWidget<String> widget)
                {
                    fieldName = widget.getValue ();
                }

                @Override
                protected void updateAction ()
                {
                    super.updateAction ();

                    // This is how a change to fieldName made outside the widget, such as the
                    // original name assigned at the end of the constructor, reaches the text field
                    // when the action updates.
                    setCurrentValue (fieldName);
                }
            },
            true);

        add (nameField, "pushx, growx");

        // The indicator reads getValue, where null means the name is acceptable and a string is
        // the error to show.
        add (new ErrorIndicator ((AbstractInspectorAction) wire (new AbstractSimpleUpdater<String> ()
            {
                @Override
                public String getValue ()
                {
                    String result = null;

                    // Null and empty names are rejected first, so isValidNameInSQL only ever sees
                    // a non-empty name, and only when the client asks for strict naming.
                    if (fieldName == null || fieldName.isEmpty ())
                    {
                        result = Messages.getString ("CustomSQLPanel_EmptyNameMsg");
                    }
                    else if (CustomSQLPanel.this.client.isUseStrictNaming ()
                            && !SQLUtilities.isValidNameInSQL (fieldName, false))
                    {
                        result = Messages.getString ("CustomSQLPanel_InvalidSqlNameMsg");
                    }

                    return result;
                }
            })),
            "wrap");

        // The table's label is formatted into the localized pattern to title the field list.
        add (new JLabel (Printf.format (Messages.getString ("CustomSQLPanel_FieldListLabelPattern"), new Object[] {client.getTable ().getLabel ()})));
        add (new JLabel (Messages.getString ("CustomSQLPanel_SQLLabel")), "wrap");

        // The list's own action does nothing on selection; its only role here is to carry the
        // client's available fields as the list's options.
        AbstractWidgetAction<IAggregationField> listAction = new AbstractWidgetAction<IAggregationField> ()
            {
                protected void performAction (IWidget<IAggregationField> widget)
                {
                }
            };

        // Double-clicking inserts the field's name, not the label shown in the list, at the
        // current place in the SQL editor.
        AbstractWidgetAction<IAggregationField> doubleClickAction = new AbstractWidgetAction<IAggregationField> ()
            {
                protected void performAction (IWidget<IAggregationField> widget)
                {
                    String fieldToInsert = widget.getValue ().getName ();

                    insertText (fieldToInsert);
                }
            };

        // The cast adapts the client's wildcard-typed list to the option type that the action
        // expects.
        listAction.setCurrentOptions ((List<IAggregationField>) client.getAvailableFields ());
        // The converter displays each field by its label, while Insert and double-click both
        // insert its name. So a field listed under a friendly label still enters the SQL as its
        // real name.
        fieldList = new SingleListWidget<IAggregationField> (listAction, false,
                new Converter<IAggregationField,String> ()
                {
                    public String convert (IAggregationField value)
                    {
                        return value.getLabel ();
                    }
                });

        fieldList.setDoubleClickAction (doubleClickAction);
        add (new JScrollPane (fieldList), "pushy, growy, growx");

        // Every edit of the SQL text calls the panel's update (). Verify and OK base their enabled
        // state on this text.
        AbstractWidgetAction<String> action = new AbstractWidgetAction<String> ()
            {
                protected void performAction (IWidget<String> widget)
                {
                    CustomSQLPanel.this.update ();
                }
            };

        sqlArea = createSQLArea (action);
        // The editor starts empty; the client's original SQL is loaded at the end of the
        // constructor, once every action exists.
        sqlArea.setText ("");
        add (new JScrollPane (sqlArea), "push, grow, wrap");

        // Insert and verify buttons.

        AbstractWidgetAction<Void> insertAction = new AbstractWidgetAction<Void> (Messages.getString ("CustomSQLPanel_InsertLabel"))
            {
                @Override
                protected void init()
                {
                    super.init();
                    setTooltip (Messages.getString ("CustomSQLPanel_InsertTooltip"));
                }

                @Override
                protected void updateAction ()
                {
                    // getSelectedIndex is -1 when nothing is selected, so Insert stays disabled
                    // until a field is picked.
                    setEnabled (fieldList.getSelectedIndex () >= 0);
                }

                protected void performAction (IWidget<Void> widget)
                {
                    IAggregationField field = (IAggregationField) fieldList.getSelectedValue ();

                    // The selection is checked again here, so a click with no selected value
                    // inserts nothing.
                    if (field != null)
                    {
                        insertText (field.getName ());
                    }
                }
            };

        add (new Button (insertAction), "growx 0");

        AbstractWidgetAction<Void> verifyAction = new AbstractWidgetAction<Void> (Messages.getString ("CustomSQLPanel_VerifyLabel"))
            {
                @Override
                protected void init()
                {
                    super.init();
                    setTooltip (Messages.getString ("CustomSQLPanel_VerifyTooltip"));
                }

                @Override
                protected void updateAction ()
                {
                    // Verify is disabled while the SQL is empty, so this button never passes empty
                    // text to validateSQL.
                    setEnabled (sqlArea.getText ().length () > 0);
                }

                protected void performAction (IWidget<Void> widget)
                {
                    // Validation runs as an async task with a progress message. It can be
                    // cancelled only when the table's source says so. run returns the client's
                    // error text, or null when the SQL is valid.
                    AsyncUtilities.run (CustomSQLPanel.this,
                            Messages.getString ("CustomSQLPanel_VerifyProgressMsg"),
                            new AbstractAsyncTask<String> ()
                            {
                                public boolean isCancelable ()
                                {
                                    return CustomSQLPanel.this.client.getTable ().getSource ().isCancelable ();
                                }

                                public String run () throws Exception
                                {
                                    return CustomSQLPanel.this.client.validateSQL (sqlArea.getText ());
                                }

                                public void success (final String value)
                                {
                                    // The dialog is posted with invokeLater so that it is always
                                    // shown on the Swing event thread, whatever thread calls
                                    // success.
                                    SwingUtilities.invokeLater (
                                            new Runnable ()
                                            {
                                                public void run ()
                                                {
                                                    String title = Messages.getString ("CustomSQLPanel_VerifyDialogTitle");

                                                    // A null result means the SQL is valid and gets an
                                                    // information dialog. Otherwise the error text goes
                                                    // into a fixed 375 by 250 scroll area with a
                                                    // vertical scrollbar as needed and no horizontal
                                                    // one.
                                                    if (value == null)
                                                    {
                                                        JOptionPane.showMessageDialog (CustomSQLPanel.this, Messages.getString ("CustomSQLPanel_VerifyValid"), title, JOptionPane.INFORMATION_MESSAGE);
                                                    }
                                                    else
                                                    {
                                                        JTextArea errorArea = UIUtilities.createNonInteractiveTextArea (value);

                                                        JPanel errorPanel = new JPanel (new MigLayout ("insets 0"));

                                                        errorPanel.add (new JScrollPane (errorArea,
                                                                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),
                                                                "push, grow, width 375!, height 250!");

                                                        JOptionPane.showMessageDialog (CustomSQLPanel.this, errorPanel, title, JOptionPane.ERROR_MESSAGE);
                                                    }
                                                }
                                            });
                                }
                            });
                }
            };

        add (new Button (verifyAction), "growx 0,wrap");

        // Create the button box with ok and cancel buttons.

        AbstractWidgetAction<Void> okAction = new AbstractWidgetAction<Void> (Messages.getString ("CustomSQLPanel_OKButton"))
            {
                protected void performAction (IWidget<Void> widget)
                {
                    // The SQL and name are read once on the click and held in finals, so the
                    // background task uses the values present when OK was pressed.
                    final String sql = getSQL ();
                    final String name = getFieldName ();

                    // The progress label differs between editing an existing field and adding a
                    // new one.
                    AsyncUtilities.run (CustomSQLPanel.this,
                            forEdit ? Messages.getString ("CustomSQLPanel_EditProgressLabel") : Messages.getString ("CustomSQLPanel_AddLabel"),
                            new AbstractVoidAsyncTask ()
                            {
                                protected void execute () throws Exception
                                {
                                    // The client's change runs inside modelFrame.perform, under an
                                    // undo name that depends on forEdit.
                                    modelFrame.perform (forEdit ? Messages.getString ("CustomSQLPanel_EditUndoName") :Messages.getString ("CustomSQLPanel_UndoName"),
                                            new VoidOperation ()
                                            {
                                                public void execute ()
                                                {
                                                    String error = CustomSQLPanel.this.client.setCustomSQLField (name, sql);

                                                    // A non-null error string from the client is thrown
                                                    // as a RuntimeException carrying that text, so a
                                                    // reported failure ends the operation and does not
                                                    // count as success.
                                                    if (error != null)
                                                    {
                                                        throw new RuntimeException (error);
                                                    }
                                                }
                                            });
                                }

                                // On success, the whole window that contains the panel is found
                                // through getAncestorOfClass and disposed.
                                public void success ()
                                {
                                    ((Window)SwingUtilities.getAncestorOfClass (Window.class, CustomSQLPanel.this)).dispose ();
                                }

                                public void exception (Exception t) throws Exception
                                {
                                    // The message shown is the localized problem prefix followed
                                    // by the localized message of the exception's cause.
                                    JOptionPane.showMessageDialog (CustomSQLPanel.this,
                                            Messages.getString ("CustomSQLPanel_ProblemMessage") + t.getCause ().getLocalizedMessage (),
                                            Messages.getString ("CustomSQLPanel_ProblemTitle"),
                                            JOptionPane.ERROR_MESSAGE);
                                }

                                public boolean isCancelable ()
                                {
                                    return CustomSQLPanel.this.client.getTable ().getSource ().isCancelable ();
                                }
                            });
                }

                @Override
                protected void updateAction ()
                {
                    // This repeats the error indicator's rules and adds a non-empty SQL, so OK is
                    // disabled whenever the indicator shows a name error. For example, with strict
                    // naming off, name "x" and SQL "1", OK is enabled, but with an empty name it
                    // is not.
                    setEnabled (getSQL ().length () > 0 && getFieldName () != null && getFieldName ().length () > 0  &&
                            (!CustomSQLPanel.this.client.isUseStrictNaming () || SQLUtilities.isValidNameInSQL (getFieldName (), false)));
                }
            };

        AbstractWidgetAction<Void> cancelAction = new AbstractWidgetAction<Void> (Messages.getString ("CustomSQLPanel_CancelButton"))
            {
                // Cancel disposes the enclosing window without calling the client, so nothing is
                // changed.
                protected void performAction (IWidget<Void> widget)
                {
                    ((Window) SwingUtilities.getAncestorOfClass (Window.class, CustomSQLPanel.this)).dispose ();
                }
            };

        // OK and Cancel sit in one horizontal button panel at the bottom right, and the "ok,
        // cancel" string gives their roles.
        add (new MigButtonPanel.HorizontalButtonPanel (new AbstractSubxAction[] {okAction, cancelAction}, 0, false, "ok, cancel"),
                "alignx right, aligny bottom, spanx, pushx, growx, " +
                "pushy 1, gaptop 10");

        // Set any defaults.

        this.fieldName = client.getOriginalFieldName ();
        // Loaded only after all actions are wired, so the listener on the SQL area exists when the
        // original text arrives.
        sqlArea.setText (client.getOriginalSQLString ());

        // Called once after the defaults are loaded, so the form starts from the client's original
        // name and SQL.
        update ();
     }

    /**
     * Shared by Insert and double-click: the editor's selection is replaced with the given text,
     * and focus goes back to the editor so typing continues there.
     */
    protected void insertText (String fieldToInsert)
    {
        sqlArea.replaceSelection (fieldToInsert);
        sqlArea.requestFocus ();
    }

    /**
     * @return editing area that grows to at least its parent's size so the
     *      scroll pane can size the editor.
     * @param sqlAction action to invoke when the sql area is edited.
     */

    protected RichTextArea createSQLArea (AbstractWidgetAction<String> sqlAction)
    {
        // The preferred size is never smaller than the parent's size, so inside a scroll pane the
        // editor fills the viewport. For example, a preferred size of 200x50 in a 400x300 viewport
        // gives 400x300.
        RichTextArea area =
                new RichTextArea (sqlAction, true)
                {
                    @Override
                    public Dimension getPreferredSize ()
                    {
                        Dimension d = super.getPreferredSize ();

                        if (getParent () != null)
                        {
                            Dimension p = getParent ().getSize ();

                            d.width = Math.max (d.width, p.width);
                            d.height = Math.max (d.height, p.height);
                        }

                        return d;
                    }

                    // Returning false means the editor is not squeezed to the viewport width, so
                    // long lines scroll sideways.
                    @Override
                    public boolean getScrollableTracksViewportWidth ()
                    {
                        return false;
                    }
                };

        // Highlighting is attached to the area; the ParenMatcher is not kept, so it acts on the
        // area only through its constructor.
        SQLHighlighter.setup (area);

        new ParenMatcher (area);

        return area;
    }

    /**
     * @return the chosen field name.
     */

    public String getFieldName ()
    {
        // This may be null if the client's original name was null and the user has typed nothing.
        return fieldName;
    }

    /**
     * @return the SQL for the new field.
     */

    public String getSQL ()
    {
        // The current editor text is read on every call and never cached.
        return sqlArea.getText ();
    }

    private RichTextArea sqlArea;
    private SingleListWidget<IAggregationField> fieldList;
    /**
     * Holds the name being edited; it is written by the name field and first set from
     * client.getOriginalFieldName ().
     */
    private String fieldName;
    /**
     * Chooses between the edit and add labels for the progress message and the undo name.
     */
    boolean forEdit = false;
    protected Client client;
}
