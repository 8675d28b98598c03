/*
 * Builds a modal dialog that lists a category's descriptors in a check list. Checked entries are
 * the ones the projection shows, and the highlighted entry is the target of Edit and Remove. Each
 * button is a SimpleWidgetAction whose name matches a set of actionDo, actionCan, actionUpdate and
 * actionGetOptions methods here, and update() refreshes all of them. Every change first calls
 * begin(), which opens one long transaction on the grid component, then runs the model work in an
 * async task and refreshes the widgets on success; run() commits that transaction once the dialog
 * closes. Add and Edit open a nested DescriptorNamePanel to collect a name and an optional
 * expression.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QItemDescriptorSelection;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.sytalin.ui.internal.general.SimpleExpressionEditor;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.AbstractValueAction;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.CheckList;
import com.dornelix.general.ui.iapi.widgets.IMultipleWidget;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Presents a panel for adding, renaming, and deleting descriptors on a
 * category.
 */
@SuppressWarnings("serial")
public class ItemDescriptorPanel extends JPanel implements IUpdatable {

    /**
     * Grid selection the dialog was opened from; it supplies the projection, the component that
     * owns the transaction, and the range that Remove may clear.
     */
    MatrixGridUISelection selection;
    QInternalCategory category;
    QInternalProjection projection;
    /**
     * Highlighted descriptor in the list, or null when none is highlighted or after a removal;
     * Edit and Remove act on it and are disabled while it is null.
     */
    String selectedDescriptor;
    CheckList<String> list;
    /**
     * Every action created by this panel, kept so update() can refresh their enabled state and
     * values in one pass.
     */
    ArrayList<IUpdatable> actions;
    /**
     * Open long transaction, or null; begin() creates it at most once and end() commits and clears
     * it, so all edits made in one dialog session commit together.
     */
    ITransaction transaction;

    public ItemDescriptorPanel(MatrixGridUISelection inSelection, QInternalCategory inCategory) {
        super();
        actions = new ArrayList<IUpdatable>();
        selection = inSelection;
        projection = (QInternalProjection) inSelection.getView();
        category = inCategory;
        selectedDescriptor = null;
        MigLayout layout = new MigLayout("insets dialog, gapy 6");
        setLayout(layout);

        // No label is given, so this action only drives the check list: its checked values feed
        // actionDoSelectDescriptor and its options come from actionGetOptionsSelectDescriptor.
        SimpleWidgetAction<Collection<String>> descriptorAction = new SimpleWidgetAction<Collection<String>>("SelectDescriptor", this);
        actions.add(descriptorAction);
        list = new CheckList<String>(descriptorAction, false, true);
        list.setPreferredSize(new Dimension(175, 100));
        add(list, "grow, push, wrap");

        SimpleWidgetAction<Void> action = new SimpleWidgetAction<Void>(Messages.getString("ItemDescriptorPanel1"), "EditDescriptor", this);
        actions.add(action);
        add(new Button(action), "split 3");

        action = new SimpleWidgetAction<Void>(Messages.getString("ItemDescriptorPanel2"), "AddDescriptor", this);
        actions.add(action);
        add(new Button(action));

        action = new SimpleWidgetAction<Void>(Messages.getString("ItemDescriptorPanel5"), "RemoveDescriptor", this);
        actions.add(action);
        add(new Button(action), "wrap");

        action = new SimpleWidgetAction<Void>(Messages.getString("ItemDescriptorPanel0"), "Done", this);
        actions.add(action);
        // Done sits in its own right-aligned panel so it stays at the bottom right, apart from the
        // three editing buttons above it.
        JPanel closePanel = new JPanel(new MigLayout("insets 0, alignx right"));
        closePanel.add(new Button(action));
        add(closePanel, "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");

        // Fills the list and sets button states before the panel is first shown.
        update();
    }

    /**
     * Called before each model change; later changes reuse the same transaction instead of opening
     * a new one.
     */
    protected void begin() {
        if (transaction == null) {
            transaction = selection.getComponent().beginLongTransaction(Messages.getString("ItemDescriptorPanel_UndoName"));
        }
    }

    /**
     * The component is told its action context changed before the commit; when no change was made
     * there is no transaction, so closing without edits commits nothing.
     */
    protected void end() {
        if (transaction != null) {
            selection.getComponent().actionContextChanged();
            transaction.commit();
            transaction = null;
        }
    }

    public void update() {
        for (IUpdatable action : actions) {
            action.update();
        }
    }

    /**
     * The check list reports two things: the highlighted option, kept as the Edit and Remove
     * target, and the checked set, which becomes the full list of visible descriptors. Both are
     * read and copied before the task starts, so the task works on a fixed snapshot.
     */
    public void actionDoSelectDescriptor(IMultipleWidget<String> action) {
        begin();

        selectedDescriptor = ObjectUtilities.getStringValue(((CheckList<String>) action).getSelectedOption());
        // This local list shadows the list field; it is a copy of the checked values.
        final List<String> list = new ArrayList<String>(action.getValues());
        AsyncUtilities.run(this,
                           Messages.getString("ItemDescriptorPanel_ProgressPanelTitle"),
                           new AbstractVoidAsyncTask() {
            @Override
            protected void execute() throws Exception {
                projection.setVisibleItemDescriptors(category, list);
                forceCacheRepopulate();
            }

            @Override
            public void success() {
                update();
            }
        });
    }

    /**
     * Checks exactly the descriptors the projection currently shows, so the list mirrors the model
     * after each update.
     */
    public void actionUpdateSelectDescriptor(SimpleWidgetAction<Collection<String>> action) {
        Collection<String> current = new ArrayList<String>(projection.getVisibleItemDescriptors(category));
        action.setCurrentValue(current);
    }

    /**
     * Returns one option group holding a copy of all of the category's descriptors, whether
     * visible or not.
     */
    public Collection<? extends Collection<String>> actionGetOptionsSelectDescriptor() {
        List<String> options = new ArrayList<String>(category.getDescriptors());
        return CollectionUtilities.singletonList((Collection<String>) options);
    }

    /**
     * The name panel is shown modally first, and the transaction is opened only when the user
     * confirms with a name, so a cancelled add leaves nothing to commit.
     */
    public void actionDoAddDescriptor() {
        final DescriptorNamePanel namePanel = new DescriptorNamePanel();
        namePanel.run(this);
        if (namePanel.ok && namePanel.name != null) {
            begin();

            AsyncUtilities.run(this,
                               Messages.getString("ItemDescriptorPanel_ProgressPanelTitle"),
                               new AbstractVoidAsyncTask() {
                @Override
                protected void execute() throws Exception {
                    category.addDescriptor(namePanel.name, namePanel.expression);
                    // A new descriptor is made visible at once, so it shows up checked when
                    // success() runs update().
                    projection.setItemDescriptorVisible(category, namePanel.name, true);
                    forceCacheRepopulate();
                }

                @Override
                public void success() {
                    update();
                }
            });
        }
    }

    public boolean actionCanAddDescriptor() {
        return category.canAddDescriptor();
    }

    public void actionDoEditDescriptor() {
        if (selectedDescriptor != null) {
            QExpression expr = category.getDescriptorExpression(selectedDescriptor);
            final DescriptorNamePanel namePanel = new DescriptorNamePanel(selectedDescriptor, expr);
            namePanel.run(this);
            if (namePanel.ok) {
                // Change is measured against the values read before the dialog opened: keeping the
                // name Cost but clearing its expression counts as a change, while confirming with
                // both unchanged does nothing and opens no transaction.
                boolean changed = namePanel.name != null
                                  && (!namePanel.name.equals(selectedDescriptor) || !ObjectUtilities.equals(namePanel.expression, expr));
                if (changed) {
                    begin();

                    AsyncUtilities.run(this,
                                       Messages.getString("ItemDescriptorPanel_ProgressPanelTitle"),
                                       new AbstractVoidAsyncTask() {

                        @Override
                        protected void execute() throws Exception {
                            // The new expression is passed along with the new name, so one call
                            // both renames and replaces the formula.
                            category.renameDescriptor(selectedDescriptor, namePanel.name, namePanel.expression);
                            forceCacheRepopulate();
                        }

                        @Override
                        public void success() {
                            // The highlight moves to the new name so Edit and Remove keep pointing
                            // at the renamed descriptor.
                            selectedDescriptor = namePanel.name;
                            list.setSelectedOption(namePanel.name);
                            update();
                        }
                    });


                }
            }
        }

    }

    /**
     * Enabled only when a descriptor is highlighted and the category allows renaming it.
     */
    public boolean actionCanEditDescriptor() {
        if (selectedDescriptor != null && category.canRenameDescriptor(selectedDescriptor)) {
            return true;
        }

        return false;
    }

    /**
     * Relies on actionCanRemoveDescriptor keeping the button disabled while selectedDescriptor is
     * null.
     */
    public void actionDoRemoveDescriptor() {
        begin();

        AsyncUtilities.run(this,
                           Messages.getString("ItemDescriptorPanel_ProgressPanelTitle"),
                           new AbstractVoidAsyncTask() {

            @Override
            protected void execute() throws Exception {
                category.removeDescriptor(selectedDescriptor);
                forceCacheRepopulate();
            }

            @Override
            public void success() {
                // If the grid's current selection targets the removed descriptor, that selection
                // is cleared; this comparison needs selectedDescriptor, so it must run before the
                // field is reset below.
                if (selection.getSelectedProjectionRange() instanceof QItemDescriptorSelection) {
                    if (((QItemDescriptorSelection) selection.getSelectedProjectionRange()).getTargetItemDescriptor().getDescriptor().equals(selectedDescriptor)) {
                        selection.getComponent().clearSelection();
                    }
                }
                selectedDescriptor = null;
                update();
            }
        });
    }

    /**
     * Enabled only when a descriptor is highlighted and the category allows removing it.
     */
    public boolean actionCanRemoveDescriptor() {
        if (selectedDescriptor != null && category.canRemoveDescriptor(selectedDescriptor)) {
            return true;
        }
        return false;
    }

    /**
     * Closes the enclosing dialog; run() then commits any pending transaction.
     */
    public void actionDoDone() {
        SubxDialog dialog = (SubxDialog) SwingUtilities.getAncestorOfClass(SubxDialog.class, this);
        dialog.dispose();
    }

    /**
     * Shows this panel in a dialog whose packed size becomes its minimum size, and calls end()
     * once setVisible returns, which for this modal dialog is after Done disposes it.
     */
    public void run(Component parent) {
        update();

        SubxDialog dialog = SubxDialog.createDialog(parent, Messages.getString("ItemDescriptorPanel25"), true);
        dialog.setContentPane(this);
        dialog.pack();
        SubxDialog.centerToOwner(dialog);
        dialog.setMinimumSize(dialog.getSize());
        dialog.setVisible(true);
        end();
    }

    /**
     * The results are discarded; only the side effects of asking the row axis for its total height
     * and the column axis for its total width matter, and calling this inside each task keeps that
     * work under the progress display.
     */
    private void forceCacheRepopulate() {
        projection.getRowAxis().totalHeight();
        projection.getColumnAxis().totalWidth();
    }

    /**
     * Collects a descriptor name and an optional expression in a nested modal dialog, and the
     * caller reads ok, name and expression after run() returns. Built with no arguments it adds a
     * descriptor; built with a name and an expression it edits one.
     */
    public class DescriptorNamePanel extends UpdatablePanel {

        /**
         * Set only by actionDoOK; Cancel or closing the dialog any other way leaves it false.
         */
        boolean ok = false;
        String name;
        /**
         * Name when the dialog opened, or null when adding; it lets an unchanged name pass
         * validation even though that name already exists.
         */
        String originalName;
        TextField<String> nameField;
        /**
         * Mirrors the check box; it starts true only when an existing expression was given.
         */
        boolean useExpression = false;
        QExpression expression;
        JTextArea errorText;
        JScrollPane errorScroller;

        DescriptorNamePanel() {
            this(null, null);
        }

        DescriptorNamePanel(String inName, QExpression initialExpression) {
            super();
            this.originalName = inName;
            this.name = inName;
            this.expression = initialExpression;
            this.useExpression = expression != null;
            QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(selection.getComponent());

            MigLayout layout = new MigLayout("insets dialog, gapy 6");

            setLayout(layout);

            JLabel label = new JLabel(Messages.getString("ItemDescriptorPanel26"));
            add(label, "wrap");

            SimpleWidgetAction<String> action = new SimpleWidgetAction<String>("SetName", this);
            addAction(action);
            nameField = new TextField<String>(action, true);
            // Enter confirms only when OK would be enabled, so an invalid name or expression
            // cannot be submitted from the keyboard.
            nameField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent inEvent) {
                    if ((inEvent.getKeyCode() == KeyEvent.VK_ENTER) && (actionCanOK())) {
                        actionDoOK();
                    }
                }
            });
            add(nameField, "width 200, wrap");

            // Unticking the box discards the expression, so OK then saves the descriptor without
            // one.
            CheckBox box = new CheckBox((AbstractInspectorAction) wire(new AbstractValueAction<Boolean>(Messages.getString("ItemDescriptorPanel_CheckBoxLabel")) {
                @Override
                protected void setValue(Boolean value) {
                    useExpression = value;
                    if (!useExpression) {
                        expression = null;
                    }
                    updateStatus();
                }

                @Override
                protected Boolean getValue() {
                    return useExpression;
                }
            }));
            add(box, "wrap");

            // Any non-null expression from the editor ticks the box, which keeps the two controls
            // consistent.
            AbstractValueAction<QExpression> expAction = (AbstractValueAction<QExpression>) wire(new AbstractValueAction<QExpression>() {
                @Override
                protected void setValue(QExpression value) {
                    expression = value;
                    if (expression != null) {
                        useExpression = true;
                    }
                    updateStatus();
                }

                @Override
                protected QExpression getValue() {
                    return expression;
                }
            });
            SimpleExpressionEditor formula = new SimpleExpressionEditor(frame,
                                                                         expAction,
                                                                         projection.getMatrix().getModel().getDummyTable(),
                                                                         null,
                                                                         true,
                                                                         true);
            add(formula, "push 20, height :100:, grow, wrap");
            errorText = UIUtilities.createNonInteractiveTextArea(this);
            errorText.setForeground(Color.RED);
            errorScroller = new JScrollPane(errorText);
            // Hidden until updateStatus finds error text to show.
            errorScroller.setVisible(false);
            add(errorScroller, "pushx, growx, h :40:, wrap");

            SimpleWidgetAction<Void> okAction = new SimpleWidgetAction<Void>(Messages.getString("ItemDescriptorPanel30"), "OK", this);
            addAction(okAction);

            SimpleWidgetAction<Void> action2 = new SimpleWidgetAction<Void>(Messages.getString("ItemDescriptorPanel33"), "Cancel", this);
            addAction(action2);

            SimpleWidgetAction<Void>[] actions = new SimpleWidgetAction[] { okAction, action2 };
            MigButtonPanel buttons = new MigButtonPanel.HorizontalButtonPanel(actions, 0, false, "ok, cancel");
            add(buttons, "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");

            update();
        }

        /**
         * Shows the expression's error, or a single space when there is no expression; the
         * scroller is visible only when the trimmed text is non-empty, so blank text keeps it
         * hidden.
         */
        private void updateStatus() {
            errorText.setText(expression != null ? expression.getError() : " ");  //$NON-NLS$
            errorScroller.setVisible(!errorText.getText().trim().isEmpty());
        }

        // Actions

        public void actionDoSetName(IWidget<String> action) {
            name = action.getValue();
        }

        public void actionUpdateSetName(SimpleWidgetAction<String> action) {
            action.setCurrentValue(name);
        }

        /**
         * Marks the result as accepted and then closes through the same path as Cancel.
         */
        public void actionDoOK() {
            ok = true;
            actionDoCancel();
        }

        /**
         * A name passes if it is legal or equals the name being edited, and the expression passes
         * if it is absent or has no error. Editing Cost and leaving it as Cost passes, while
         * renaming it to Price when Price already exists fails.
         */
        public boolean actionCanOK() {
            boolean validName = (name != null && isLegalName(name)) || (originalName != null && originalName.equals(name));
            boolean validExpression = expression == null || expression.getError() == null;
            if (validName && validExpression) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Rejects an empty name, any name containing '/', and any name the category already has;
         * for example both 'a/b' and '' are refused.
         */
        private boolean isLegalName(String inName) {
            if (inName.length() > 0 && inName.indexOf('/') < 0 && !category.getDescriptors().contains(inName)) {
                return true;
            } else {
                return false;
            }
        }

        public void actionDoCancel() {
            SubxDialog dialog = (SubxDialog) SwingUtilities.getAncestorOfClass(SubxDialog.class, this);
            dialog.dispose();
        }

        /**
         * Uses one title when editing and another when adding, and returns once OK or Cancel
         * disposes the modal dialog.
         */
        private void run(Component parent) {
            update();

            String title = Messages.getString("ItemDescriptorPanel51");
            if (originalName != null) {
                title = Messages.getString("ItemDescriptorPanel6");
            }
            SubxDialog dialog = SubxDialog.createDialog(parent, title, true);
            dialog.setContentPane(this);
            dialog.pack();
            SubxDialog.centerToOwner(dialog);
            dialog.setMinimumSize(dialog.getSize());
            dialog.setVisible(true);
        }
    }
}
