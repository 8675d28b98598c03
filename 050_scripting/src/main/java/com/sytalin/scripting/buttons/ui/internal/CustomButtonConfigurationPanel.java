/*
 * Builds the settings panel for a button that runs a scripted action. The panel has a filterable
 * list of the document's script actions, a checkbox for using the action name as the button label,
 * and a label text field. The constructor runs buildPanel right after the superclass constructor,
 * so the configuration and parentPanel are set before any widget reads them. Every widget reads
 * and writes the configuration directly through lambdas instead of holding its own copy. update()
 * runs last, once every enable callback is registered.
 */
package com.sytalin.scripting.buttons.ui.internal;

import com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration;
import com.sytalin.scripting.buttons.core.iapi.QCustomButtonConfiguration;
import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.api.QScriptManager;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.ui.buttons.iapi.AbstractCanvasButtonConfigurationPanel;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.property.XPropertyLabelRegistry;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.SubxFilterableListPanel;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

public class CustomButtonConfigurationPanel
        extends AbstractCanvasButtonConfigurationPanel<QCustomButtonConfiguration>
{
    public static final Factory<QCustomButtonConfiguration> FACTORY =
            new Factory<>(CustomButtonConfigurationPanel::new);

	CustomButtonConfigurationPanel(QCustomButtonConfiguration configuration, ButtonSetupPanel parent) {
	    super(configuration, parent);
	    buildPanel();
	}

    private void buildPanel() {
		setLayout(new MigLayout(
		        MigLayoutConstants.extendZeroInsetConstraints("wrap 2"),
		        "[][grow]",
		        "[][][]"));

		// Entries are ordered with the create-new placeholder first, then the actions of each
		// library of the document in the order the script manager returns them, so index 0 is
		// always the placeholder.
		List<QScriptedAction> scripts = new ArrayList<>();
		// Placeholder entry for creating a new script; kept visible regardless of the filter
		QScriptedAction createNewScript = QScriptedAction.cFactory.create(
		        "<html><i>Create new Script</i></html>",
		        "alert(\"Hello, world!\")\n", null);
		scripts.add(createNewScript);
		for(QScriptLibrary library : QScriptManager.cFactory.get(parentPanel.getDocument()).getAllLibraries()) {
		    scripts.addAll(library.getAllActions());
		}

		// A configuration without an action falls back to index 0, the placeholder; the list
		// always holds that entry at this point, so get(0) cannot fail.
		if(getConfiguration().getAction() == null) {
		    getConfiguration().setAction(scripts.get(0));
		}

		SubxFilterableListPanel<QScriptedAction> filterableListPanel = new SubxFilterableListPanel<>(
		        scripts,
                Messages.getString("CustomButtonConfigurationPanel_SelectorFilterPrompt"));
		filterableListPanel.setFilterAlwaysShowList(Arrays.asList(createNewScript));
		filterableListPanel.setSelectedEntry(getConfiguration().getAction());
		filterableListPanel.setSelectionChangedHandler(entry -> getConfiguration().setAction(entry));
		// OK in the list triggers the dialog's OK action through the parent's content pane only
		// when the configuration reports itself valid; otherwise the press does nothing.
		filterableListPanel.setOKActionPerformedHandler(() -> {
            if(getConfiguration().isValid()) {
                parentPanel.getDialogContentPane().performOKAction();
            }
		});
		add(new JLabel(Messages.getString("CustomButtonConfigurationPanel_Header")),
		        new CC().growX().pushX().spanX());
		add(filterableListPanel, new CC().growX().pushX().spanX());

		ValueAction<Boolean> actionNameAsLabelAction = new ValueAction<Boolean>(
		        XPropertyLabelRegistry.cInstance.getLabelFor(QCustomButtonConfiguration.actionNameAsLabel),
                () -> getConfiguration().isActionNameAsLabel(),
		        v -> getConfiguration().setActionNameAsLabel(v));
		// The action is seeded with the configuration's current flag before the CheckBox is built
		// on it.
		actionNameAsLabelAction.setValue(getConfiguration().isActionNameAsLabel());
		CheckBox actionNameAsLabelCB = new CheckBox(actionNameAsLabelAction);
		add(actionNameAsLabelCB, "spanx, wrap");

		JLabel label = new JLabel(XPropertyLabelRegistry.cInstance.getLabelFor(ICanvasButtonConfiguration.labelText) + ":");
		add(label, "gapx 10, shrink");
		// The label is registered as an updatable instead of being set once, so its enabled state
		// is recomputed from canSetLabelText on each update; the text field below uses the same
		// condition as its enabler, so the two switch together.
		addUpdatable(() -> label.setEnabled(getConfiguration().canSetLabelText()));

		ValueAction<String> textFieldAction = new ValueAction<String>(getConfiguration().getLabelText(),
                () -> getConfiguration().getLabelText(),
				v -> getConfiguration().setLabelText(v))
		        .setEnabler(() -> getConfiguration().canSetLabelText());
		TextField<String> textField = new TextField(textFieldAction);
		add(textField, "growx");

		update();
	}
}
