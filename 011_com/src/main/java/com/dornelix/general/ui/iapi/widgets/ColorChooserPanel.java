/*
 * Wraps a paint chooser so that it works with plain colors and reports picks through this widget's
 * own inspector action. The chooser sends each pick to an inner trigger action. The trigger
 * rejects any paint that is not a Color, then fires this widget's action. setValue and getValue
 * pass straight through to the chooser, wrapping and casting the color.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import net.miginfocom.swing.MigLayout;

/**
 * This widget wraps an underlying PaintChooserPanel and only accepts color paints.
 */
public class ColorChooserPanel extends PanelWidget<Color> {

	private PaintChooserPanel paintChooser;

	/**
	 * Takes the chooser's picks in place of the outer action. Its current value is seeded in
	 * setAction.
	 */
	private final AbstractInspectorAction<SubxPaint> colorActionTrigger = new AbstractInspectorAction<SubxPaint>() {
		@Override
		protected void performAction(ActionEvent e) {
			SubxPaint paint = getCurrentValue();
			// Any paint that is not a Color throws instead of being forwarded.
			if (!(paint instanceof Color)) {
				throw new RuntimeException("Non-color paint.");
			}
			WidgetAdapter.fireAction(ColorChooserPanel.this);
		}
	};

	public ColorChooserPanel(AbstractInspectorAction<Color> action, Component invokingComponent, boolean allowNoFill) {
		paintChooser = new PaintChooserPanel(colorActionTrigger, invokingComponent, allowNoFill, false);
		setAction(action);
		setLayout(new MigLayout("insets 0"));
		add(paintChooser, "grow, push");
	}

	@Override
	public void setAction(AbstractInspectorAction<Color> action) {
		super.setAction(action);
		if (action != null) {
			// Seeds the trigger with the action's wrapped color so the chooser starts from it.
			// This is skipped for a null action.
			colorActionTrigger.setCurrentValue(SubxColor.wrap(getInspectorAction().getCurrentValue()));
		}
	}

	public Color getValue() {
		// The cast relies on the chooser holding a Color.
		return (Color) paintChooser.getValue();
	}

	public void setValue(Color val) {
		paintChooser.setValue(SubxColor.wrap(val));
	}

}
