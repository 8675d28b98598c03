/*
 * Builds the settings panel for the next/previous button configuration, which offers only a
 * read-only description and the button's label text. The constructor calls buildPanel after the
 * superclass constructor so the configuration is available. The label and the text field both take
 * their enabled state from canSetLabelText, and update() runs last to apply it.
 */
package com.sytalin.scripting.buttons.ui.internal;

import com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration;
import com.sytalin.scripting.buttons.core.iapi.QNextPreviousButtonConfiguration;
import com.sytalin.scripting.ui.buttons.iapi.AbstractCanvasButtonConfigurationPanel;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.property.XPropertyLabelRegistry;
import com.dornelix.general.ui.iapi.widgets.TextField;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class NextPreviousButtonConfigurationPanel
        extends AbstractCanvasButtonConfigurationPanel<QNextPreviousButtonConfiguration>
{
    public static final Factory<QNextPreviousButtonConfiguration> FACTORY =
            new Factory<>(NextPreviousButtonConfigurationPanel::new);

    NextPreviousButtonConfigurationPanel(QNextPreviousButtonConfiguration configuration, ButtonSetupPanel parent) {
        super(configuration, parent);
        buildPanel();
    }
    
    private void buildPanel() {
        setLayout(new MigLayout(
                MigLayoutConstants.extendZeroInsetConstraints("wrap 2"),
                "[][grow]",
                "[][]"));

        JTextArea information =
                UIUtilities.createNonInteractiveTextArea(
                Messages.getString("NextPreviousButtonConfigurationPanel.Description"));
        // The description spans both columns of the two-column grid, so the label and field start
        // on the next row.
        add(information, "growx, span 2");

        JLabel label = new JLabel(XPropertyLabelRegistry.cInstance.getLabelFor(ICanvasButtonConfiguration.labelText) + ":");
        // gapy 8 adds vertical space between the description and this row; the label takes only
        // the width it needs, leaving the growing column to the field.
        add(label, "gapy 8, shrink");
        addUpdatable(() -> label.setEnabled(getConfiguration().canSetLabelText()));

        // The action is seeded with the current label text, reads and writes it through the
        // configuration, and is enabled only while canSetLabelText holds.
        ValueAction<String> textFieldAction = new ValueAction<String>(getConfiguration().getLabelText(),
                () -> getConfiguration().getLabelText(),
                v -> getConfiguration().setLabelText(v))
                .setEnabler(() -> getConfiguration().canSetLabelText());
        TextField<String> textField = new TextField(textFieldAction);
        add(textField, "growx");

        update();
    }
}
