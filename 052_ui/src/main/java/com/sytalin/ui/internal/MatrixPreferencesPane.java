/*
 * Builds a settings panel that edits three preference groups, for the engine, the core and the UI,
 * through check boxes and one combo box. Each widget is bound to a getter and setter pair through
 * ValueAction. The groups are fetched once in the constructor, so the panel's bindings, commit and
 * reset all act on the same objects. commit stores all three groups, and reset and cancel roll all
 * three back. getPane refuses to run when the provider cannot cache values; in that case
 * MatrixUIPreferences.getPreferences hands out a fresh instance on every call.
 */
package com.sytalin.ui.internal;

import com.sytalin.core.internal.MatrixCorePreferences;
import com.sytalin.engine.internal.MatrixEnginePreferences;
import com.dornelix.general.core.api.preferences.PreferencesProvider;
import com.dornelix.general.ui.api.preferences.IPreferencesPane;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.LabelLine;

import java.util.Arrays;
import java.util.function.Consumer;

import javax.swing.JComponent;

import net.miginfocom.swing.MigLayout;

public class MatrixPreferencesPane implements IPreferencesPane {
    /**
     * Maps the three states of a nullable Boolean preference to combo entries: null means prompt,
     * TRUE means replace all, FALSE means replace one.
     */
    private enum LinkReplaceOption {
        PROMPT(Messages.getString("MatrixPreferencesPane_PromptOptionLabel"), null),
        REPLACE_ALL(Messages.getString("MatrixPreferencesPane_ReplaceAllOptionLabel"), Boolean.TRUE),
        REPLACE_ONE(Messages.getString("MatrixPreferencesPane_ReplaceOneOptionLabel"), Boolean.FALSE);

        /**
         * Inverse of getValue; for example Boolean.FALSE gives REPLACE_ONE, and null gives PROMPT.
         */
        public static LinkReplaceOption getOption(Boolean value) {
            if (value == null)
                return PROMPT;
            if (value.booleanValue())
                return REPLACE_ALL;
            return REPLACE_ONE;
        }

        private String label;
        private Boolean value;

        LinkReplaceOption(String l, Boolean v) {
            label = l;
            value = v;
        }

        /**
         * Returning the localized label makes a default list renderer show readable text instead
         * of the constant name.
         */
        @Override
        public String toString() {
            return label;
        }

        public Boolean getValue() {
            return value;
        }
    }

    private MatrixEnginePreferences enginePrefs;
    private MatrixCorePreferences corePrefs;
    private MatrixUIPreferences uiPrefs;

    public MatrixPreferencesPane() {
        enginePrefs = MatrixEnginePreferences.getPreferences();
        corePrefs = MatrixCorePreferences.getPreferences();
        uiPrefs = MatrixUIPreferences.getPreferences();
    }

    @Override
    public void reset() {
        enginePrefs.rollBack();
        corePrefs.rollBack();
        uiPrefs.rollBack();
    }

    @Override
    public JComponent getPane() {
        // The bindings below hold these group instances, so edits only reach commit if the
        // provider shares cached groups.
        if (!PreferencesProvider.canCacheValues())
            throw new RuntimeException("Cannot use preference panel with non-static preference provider");

        UpdatablePanel panel = new UpdatablePanel(new MigLayout());
        panel.add(new LabelLine(Messages.getString("MatrixPreferencesPane.PreferencesLabel")),
                "pushx, growx, wrap 8");

        CheckBox autoSizeCheckbox = new CheckBox(new ValueAction<>(Messages.getString("MatrixPreferencesPane.AutoSizeCheckBoxLabel"),
                this::isAutoSize, this::setAutoSize));
        autoSizeCheckbox.setToolTipText(Messages.getString("MatrixPreferencesPane.AutoSizeCheckBoxTip"));
        panel.add(autoSizeCheckbox, "wrap");

        // This box shows the inverse of the stored suppress flag through isWarnOnWordWrap, and it
        // is indented under the auto-size box it belongs to.
        CheckBox warnAboutWordWrap = new CheckBox(new ValueAction<>(Messages.getString("MatrixPreferencesPane_WarnOnWordWrap"),
                this::isWarnOnWordWrap, this::setWarnOnWordWrap));
        warnAboutWordWrap.setToolTipText(Messages.getString("MatrixPreferencesPane_WarnOnWordWrapTooltip"));
        panel.add(warnAboutWordWrap, "gapleft 25, gapTop -5, wrap");

        // These two boxes bind straight to methods of the core and engine groups rather than to
        // helpers in this class.
        CheckBox summarizationCheckbox = new CheckBox(new ValueAction<>(Messages.getString("MatrixPreferencesPane_EnableSummarizationCheckbox"),
                corePrefs::isSummarizationEnabled, corePrefs::setSummarizationEnabled));
        summarizationCheckbox.setToolTipText(Messages.getString("MatrixPreferencesPane_EnableSummarizationTooltip"));
        panel.add(summarizationCheckbox, "wrap");

        CheckBox summaryFormulaeCheckbox = new CheckBox(new ValueAction<>(Messages.getString("MatrixPreferencesPane_AutomaticallyCreateSummaryFormulasCheckbox"),
                enginePrefs::isCreateSummaryFormulae, enginePrefs::setCreateSummaryFormulae));
        summaryFormulaeCheckbox.setToolTipText(Messages.getString("MatrixPreferencesPane_AutomaticallyCreateSummaryFormulasTooltip"));
        panel.add(summaryFormulaeCheckbox, "wrap");

        CheckBox dragReplaceCheckbox = new CheckBox(new ValueAction<>(Messages.getString("MatrixPreferencesPane_DragReplaceCheckBoxLabel"),
                this::isDragReplaceCategories, this::setDragReplaceCategories));
        dragReplaceCheckbox.setToolTipText(Messages.getString("MatrixPreferencesPane_DragReplaceCheckBoxTooltip"));
        panel.add(dragReplaceCheckbox, "wrap");

        Label replaceAllLabel = new Label(Messages.getString("MatrixPreferencesPane_ReplaceOptionSelectionLabel"));
        // "split 2" puts the label and the combo in one cell, indented under the drag-replace box.
        panel.add(replaceAllLabel, "split 2, gapleft 25");

        // The ValueAction call is raw, so the cast gives the setter method reference a target
        // type; the supplier offers all three options in declaration order.
        ComboBox<LinkReplaceOption> replaceAllCombo = new ComboBox(new ValueAction(
                this::shouldReplaceAll,
                (Consumer<LinkReplaceOption>) this::setReplaceAll,
                () -> Arrays.asList(LinkReplaceOption.values())));
        panel.add(replaceAllCombo);

        // Reads the current drag-replace value each time the panel's updatables run, enabling the
        // replace option label and combo only while drag-replace is on.
        panel.addUpdatable(() -> {
            replaceAllLabel.setEnabled(isDragReplaceCategories());
            replaceAllCombo.setEnabled(isDragReplaceCategories());
        });

        // Runs the updatables once, so the enabled state matches the stored value when the panel
        // first appears.
        panel.update();

        return panel;
    }

    @Override
    public void commit() {
        enginePrefs.commit();
        corePrefs.commit();
        uiPrefs.commit();
    }

    @Override
    public void cancel() {
        // Cancelling uses the same rollback of all three groups as reset.
        reset();
    }

    protected boolean isAutoSize() {
        return uiPrefs.isAutoSizeOnCellChanges();
    }

    protected void setAutoSize(boolean v) {
        uiPrefs.setAutoSizeOnCellChanges(v);
    }

    protected boolean isWarnOnWordWrap() {
        // Inverted storage: a stored suppress value of true shows the warning box unchecked.
        return !uiPrefs.isSuppressWordWrapWarning();
    }

    protected void setWarnOnWordWrap(boolean v) {
        uiPrefs.setSuppressWordWrapWarning(!v);
    }

    protected boolean isDragReplaceCategories() {
        return uiPrefs.isDragReplaceCategories();
    }

    protected void setDragReplaceCategories(boolean v) {
        uiPrefs.setDragReplaceCategories(v);
    }

    protected LinkReplaceOption shouldReplaceAll() {
        return LinkReplaceOption.getOption(uiPrefs.shouldReplaceAllLinkedCategories());
    }

    protected void setReplaceAll(LinkReplaceOption value) {
        // A null selection is ignored and the preference keeps its value; choosing PROMPT passes
        // null, which clears the stored choice.
        if (value != null) {
            uiPrefs.setReplaceAllLinkedCategories(value.getValue());
        }
    }
}
