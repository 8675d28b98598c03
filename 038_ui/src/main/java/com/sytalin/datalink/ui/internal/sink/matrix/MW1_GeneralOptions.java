/*
 * First options page of the matrix sink wizard: a check box bound to the sink's
 * use-first-column-names flag, laid out below the help area. The check box reads the flag through
 * the update method and writes it through the do method, and both reach the sink through the
 * wizard context. The page leads on to the append-or-replace page unless the wizard's data source
 * reports that it is not updatable.
 */
package com.sytalin.datalink.ui.internal.sink.matrix;

import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

public class MW1_GeneralOptions extends MatrixWizletPane
{

    /**
     * Created once in the constructor, so the same follow-up page and its settings are reused on
     * every forward move.
     */
    private final WizardPane nextPane;

    public MW1_GeneralOptions() {
        nextPane = new MW2_UpdateConfigPane();
        SubxLayout layout = new SubxLayout();
        setLayout(layout);

        String helpMessage = com.sytalin.datalink.ui.internal.sink.matrix.Messages.getString("MW1_GeneralOptions0"); //$NON-NLS-1$
        add(getHelpArea(helpMessage), sHelpArea);
        LabelLine useFirstColumnTag = new LabelLine(com.sytalin.datalink.ui.internal.sink.matrix.Messages.getString("MW1_GeneralOptions1")); //$NON-NLS-1$
        add(useFirstColumnTag, "optionsLabel"); //$NON-NLS-1$
        SimpleWidgetAction<Boolean> setUsefirstColumnAction = new SimpleWidgetAction<Boolean>(Messages.getString("MW1_GeneralOptions2"), "SetUseFirstColumn", this); //$NON-NLS-1$ //$NON-NLS-2$
        addAction(setUsefirstColumnAction);
        CheckBox checkBox = new CheckBox(setUsefirstColumnAction);
        add(checkBox, "useFirstColumnCheckBox"); //$NON-NLS-1$

        layoutHelpArea(layout);
        layout.addConstraint("optionsLabel", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        layout.addConstraint("optionsLabel", cRight, "_container", cRight); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        layout.addConstraint("optionsLabel", cTop, sHelpArea, cBottom, 10); //$NON-NLS-1$
        layout.addConstraint("useFirstColumnCheckBox", cLeft, "optionsLabel", cLeft, 8); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        layout.addConstraint("useFirstColumnCheckBox", cTop, "optionsLabel", cBottom); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Copies the check box's current Boolean straight into the sink. The name pairs this method
     * with the 'SetUseFirstColumn' action.
     */
    public void actionDoSetUseFirstColumn(IWidget<Boolean> widget) {
        getSink().setUseFirstColumnNames(widget.getValue());
    }

    /**
     * Always enabled; the check box mirrors the flag stored on the sink.
     */
    public void actionUpdateSetUseFirstColumn(SimpleWidgetAction<Boolean> action) {
        action.setEnabled(true);
        action.setCurrentValue(getSink().getUseFirstColumnNames());
    }

    @Override
    public WizardPane getNextPane() {
        // Ends the wizard here only when the context and source are both present and the source is
        // not updatable. A missing context or source falls through and still offers the next page.
        if (!(getWizardContext() == null || getWizardContext().getSource() == null || getWizardContext().getSource().isUpdatable())) {
            return null;
        }
        return nextPane;
    }


}
