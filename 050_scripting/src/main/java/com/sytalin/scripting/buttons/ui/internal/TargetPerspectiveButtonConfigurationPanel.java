/*
 * Builds the settings panel for a button whose target is a perspective. The panel has a filterable
 * list of the document's perspectives, a checkbox for using the target's name as the label, and a
 * label text field. The perspectives come from the model document behind the document's UI frame,
 * which must therefore be a QInternalModelDocumentFrame. All widgets read and write the
 * configuration through lambdas, and update() runs last, after every enable callback is
 * registered.
 */
package com.sytalin.scripting.buttons.ui.internal;

import com.sytalin.core.iapi.general.PerspectiveData;
import com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration;
import com.sytalin.scripting.buttons.core.iapi.QTargetPerspectiveButtonConfiguration;
import com.sytalin.scripting.ui.buttons.iapi.AbstractCanvasButtonConfigurationPanel;
import com.sytalin.ui.api.QApplicationUI;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.property.XPropertyLabelRegistry;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.SubxFilterableListPanel;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

public class TargetPerspectiveButtonConfigurationPanel
        extends AbstractCanvasButtonConfigurationPanel<QTargetPerspectiveButtonConfiguration>
{
    public static final Factory<QTargetPerspectiveButtonConfiguration> FACTORY =
            new Factory<>(TargetPerspectiveButtonConfigurationPanel::new);

    TargetPerspectiveButtonConfigurationPanel(QTargetPerspectiveButtonConfiguration configuration, ButtonSetupPanel parent) {
        super(configuration, parent);
        buildPanel();
    }

    private void buildPanel() {
        setLayout(new MigLayout(
                MigLayoutConstants.extendZeroInsetConstraints("wrap 2"),
                "[][grow]",
                "[][][]"));

        // Requires the document's UI to be a QInternalModelDocumentFrame; the result is cast
        // without a check.
        QInternalModelDocumentFrame frame = (QInternalModelDocumentFrame)
                QApplicationUI.getInstance().getUIForDocument(
                        parentPanel.getDocument(), false);
        // The perspectives are copied into a new list, so the list panel works on its own list and
        // not on the document's collection.
        List<PerspectiveData> perspectives = new ArrayList<>();
        perspectives.addAll(frame.getModelDocument().getPerspectives());

        // A missing target defaults to the first perspective only when one exists; with no
        // perspectives the target stays null.
        if(getConfiguration().getTargetPerspective() == null && !perspectives.isEmpty()) {
            getConfiguration().setTargetPerspective(perspectives.get(0));
        }

        SubxFilterableListPanel<PerspectiveData> filterableListPanel = new SubxFilterableListPanel<>(
                perspectives,
                Messages.getString("TargetPerspectiveButtonConfigurationPanel_SelectorFilterPrompt"));
        filterableListPanel.setSelectedEntry(getConfiguration().getTargetPerspective());
        filterableListPanel.setSelectionChangedHandler(entry -> getConfiguration().setTargetPerspective(entry));
        // OK in the list triggers the dialog's OK action only when the configuration reports
        // itself valid; otherwise the press does nothing.
        filterableListPanel.setOKActionPerformedHandler(() -> {
            if(getConfiguration().isValid()) {
                parentPanel.getDialogContentPane().performOKAction();
            }
        });
        add(new JLabel(Messages.getString("TargetPerspectiveButtonConfigurationPanel_Header")),
                new CC().growX().pushX().spanX());
        add(filterableListPanel, new CC().growX().pushX().spanX());

        // The checkbox is backed by targetNameAsLabel and is seeded with its current value before
        // the CheckBox is built on it.
        ValueAction<Boolean> actionNameAsLabelAction = new ValueAction<Boolean>(
                XPropertyLabelRegistry.cInstance.getLabelFor(QTargetPerspectiveButtonConfiguration.targetNameAsLabel),
                () -> getConfiguration().isTargetNameAsLabel(),
                v -> getConfiguration().setTargetNameAsLabel(v));
        actionNameAsLabelAction.setValue(getConfiguration().isTargetNameAsLabel());
        CheckBox actionNameAsLabelCB = new CheckBox(actionNameAsLabelAction);
        add(actionNameAsLabelCB, "spanx, wrap");

        JLabel label = new JLabel(XPropertyLabelRegistry.cInstance.getLabelFor(ICanvasButtonConfiguration.labelText) + ":");
        // gapx 10 indents the label row; the label's enabled state is recomputed from
        // canSetLabelText on each update, the same condition the text field uses as its enabler.
        add(label, "gapx 10, shrink");
        addUpdatable(() -> label.setEnabled(getConfiguration().canSetLabelText()));

        ValueAction<String> textFieldAction = new ValueAction<String>(getConfiguration().getLabelText(),
                () -> getConfiguration().getLabelText(),
                v -> getConfiguration().setLabelText(v))
                .setEnabler(() -> getConfiguration().canSetLabelText());
        TextField<String> textField = new TextField(textFieldAction);
        add(textField, "growx");

        // Runs after every updatable is registered, so the label and field start with the correct
        // enabled state.
        update();
    }

}
