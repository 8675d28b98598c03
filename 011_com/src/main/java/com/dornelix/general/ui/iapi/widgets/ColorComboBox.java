/*
 * A combo box that shows a single color. Its popup holds a ColorChooserPanel driven by
 * popupAction. A pick in the popup sets the value, hides the popup and fires this widget's action.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;

import java.awt.Color;
import java.awt.Paint;

public class ColorComboBox extends AbstractPaintComboBox<Color> {

	public ColorComboBox(AbstractInspectorAction<Color> action, boolean allowNoFill) {
		super(action);
		setPopupBody(new ColorChooserPanel(popupAction, this, allowNoFill));
		setFocusable(false);
	}

	@Override
	protected Paint getPaint() {
		return color;
	}

	public void setValue(Color val) {
		// A null value, or a disabled box with blankOnDisable set, clears the display. popupAction
		// still receives val.
		if (val == null || (blankOnDisable && !isEnabled())) {
			setSelectedItem(null);
			color = null;
		} else {
			setSelectedItem(val);
			color = val;
		}
		repaint();
		// popupAction is null if setValue runs before this class's field initializers, such as
		// during the superclass constructor.
		if (popupAction != null) {
			popupAction.setCurrentValue(val);
		}
	}

	public Color getValue() {
		return color;
	}

	Color color;
	AbstractInspectorAction<Color> popupAction = new AbstractWidgetAction<Color>() {

		@Override
		protected void performAction(IWidget<Color> w) {
			ColorComboBox.this.setValue(w.getValue());
			ColorComboBox.this.setPopupVisible(false);
			WidgetAdapter.fireAction(ColorComboBox.this);
		}
	};

}
