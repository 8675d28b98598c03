/*
 * Edits a Color through a color combo box. Its popup body, a color chooser panel, is built in
 * configure once allowNone is known.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.iapi.widgets.ColorChooserPanel;
import com.dornelix.general.ui.iapi.widgets.ColorComboBox;

import java.awt.Color;
import java.util.Map;

public class ColorPropertyEditor extends AbstractValueBasedPropertyEditor<Color> {

	public ColorPropertyEditor() {
		super(new ColorComboBox(null, false));
		// The action is set up at construction because configure passes it to the chooser panel.
		widget.setInspectorAction(createAction());
	}

	@Override
	public void configure(Map<String, Object> props) {
		boolean allowNone = ObjectUtilities.getBooleanValue(props.get("allowNone"));
		ColorComboBox colorCombo = ((ColorComboBox)widget);
		colorCombo.setPopupBody(new ColorChooserPanel(widget.getInspectorAction(), colorCombo, allowNone));
	}
}
