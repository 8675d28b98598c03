/*
 * Builds the settings panel for a button whose target is a presentation view of the document. The
 * panel has a filterable list of those views, a checkbox for using the target's name as the label,
 * and a label text field. The views come from the model document behind the document's UI frame,
 * which must therefore be a QInternalModelDocumentFrame. All widgets read and write the
 * configuration through lambdas, and update() runs last, after every enable callback is
 * registered.
 */
package com.sytalin.scripting.buttons.ui.internal;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration;
import com.sytalin.scripting.buttons.core.iapi.QTargetViewButtonConfiguration;
import com.sytalin.scripting.ui.buttons.iapi.AbstractCanvasButtonConfigurationPanel;
import com.sytalin.ui.api.QApplicationUI;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.property.XPropertyLabelRegistry;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.SubxFilterableListPanel;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

public class TargetViewButtonConfigurationPanel
        extends AbstractCanvasButtonConfigurationPanel<QTargetViewButtonConfiguration>
{
    public static final Factory<QTargetViewButtonConfiguration> FACTORY =
            new Factory<>(TargetViewButtonConfigurationPanel::new);

    TargetViewButtonConfigurationPanel(QTargetViewButtonConfiguration configuration, ButtonSetupPanel parent) {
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
        // Only views that are QPresentationView instances are kept, in the document's order; for
        // views [A presentation, B other, C presentation] the list is [A, C].
        List<QDocumentView> presentations = frame.getModelDocument().getViews().stream()
                .filter(QPresentationView.class::isInstance)
                .collect(Collectors.toList());

        // A missing target defaults to the first presentation only when one exists; with no
        // presentations the target stays null.
        if(getConfiguration().getTargetView() == null && !presentations.isEmpty()) {
            getConfiguration().setTargetView(presentations.get(0));
        }

        SubxFilterableListPanel<QDocumentView> filterableListPanel = new SubxFilterableListPanel<>(
                presentations,
                Messages.getString("TargetViewButtonConfigurationPanel_SelectorFilterPrompt"));
        filterableListPanel.setSelectedEntry(getConfiguration().getTargetView());
        filterableListPanel.setSelectionChangedHandler(entry -> getConfiguration().setTargetView(entry));
        // OK in the list triggers the dialog's OK action only when the configuration reports
        // itself valid; otherwise the press does nothing.
        filterableListPanel.setOKActionPerformedHandler(() -> {
            if(getConfiguration().isValid()) {
                parentPanel.getDialogContentPane().performOKAction();
            }
        });
        add(new JLabel(Messages.getString("TargetViewButtonConfigurationPanel_Header")),
                new CC().growX().pushX().spanX());
        add(filterableListPanel, new CC().growX().pushX().spanX());

        // The checkbox is backed by targetNameAsLabel and is seeded with its current value before
        // the CheckBox is built on it.
        ValueAction<Boolean> actionNameAsLabelAction = new ValueAction<Boolean>(
                XPropertyLabelRegistry.cInstance.getLabelFor(QTargetViewButtonConfiguration.targetNameAsLabel),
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
