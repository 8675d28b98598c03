/*
 * A property editor for SubxPoint values, shown as "(x, y)" with two right-aligned number fields
 * between plain labels. The nested widget builds a point from the fields in getValue and pushes a
 * point into them in setValue, keeping the last good point in cached so input that fails to parse
 * reverts to it. It follows its inspector action through propertyChange, copying the action's
 * current value, enabled state and visibility. The editor's constructor creates the widget and
 * attaches the action that createAction returns.
 */
package com.dornelix.general.ui.iapi.editors;

import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.property.AbstractValueBasedPropertyEditor;
import com.dornelix.general.ui.iapi.widgets.DoubleTextField;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Defines how to edit SubxPoint.
 */
public class SubxPointEditor extends AbstractValueBasedPropertyEditor<SubxPoint> {
	
	public static class SubxPointEditorWidget extends JPanel implements IWidget<SubxPoint> {
		
		/**
		 * Laid out around the fields in the order labels[0], x, labels[1], y, labels[2].
		 */
		private static String[] labelStrings = new String[] {"(", ", ", ")"};
		
		private TextField<Double> xTextField;
		private TextField<Double> yTextField;
		
		private Label[] labels = new Label[labelStrings.length];
		
		/**
		 * Shows at most two decimals, so 3.14159 appears as 3.14.
		 */
		private NumberFormat formatter = new DecimalFormat("####.##");
		
		private AbstractInspectorAction<SubxPoint> action;

		/**
		 * Last point read or set; starts as a SubxPoint built with no arguments.
		 */
		private SubxPoint cached = new SubxPoint();

		SubxPointEditorWidget() {
			
			setLayout( new FlowLayout(FlowLayout.LEADING, 0, 0) );
			
			xTextField = new DoubleTextField(null,null,JTextField.RIGHT,false);
			xTextField.setFormat(formatter);
			
			yTextField = new DoubleTextField(null,null,JTextField.RIGHT,false);
			yTextField.setFormat(formatter);
			
			xTextField.setColumns(5);
			yTextField.setColumns(5);
			
			for(int i=0; i < labelStrings.length; i++) {
				labels[i] = new Label(labelStrings[i]);
				labels[i].setBorder(null);
				// Labels take the panel's background so the labels and borderless fields read as
				// one value.
				labels[i].setBackground(getBackground());
			}
					
			// Collapse border around text field
			xTextField.setBorder(null);
			yTextField.setBorder(null);
			
			add(labels[0]);
			add(xTextField);
			add(labels[1]);
			add(yTextField);
			add(labels[2]);
			
			setBorder(null);
		}


		public AbstractInspectorAction<SubxPoint> getInspectorAction() {
			return action;
		}


		public SubxPoint getValue() {
			try {
				// If either field fails to parse, the fields are reset to the last good point and
				// that point is returned.
				cached = new SubxPoint(xTextField.getValue().doubleValue(), yTextField.getValue().doubleValue());
			} catch (NumberFormatException e) {
				setValue(cached);
			}
			return cached;
		}
		
		@Override
		public void setEnabled(boolean enabled) {
			// Disabling a Swing container does not disable its children, so the fields are set
			// directly.
			super.setEnabled(enabled);
			xTextField.setEnabled(enabled);
			yTextField.setEnabled(enabled);
		}

		public void setInspectorAction(AbstractInspectorAction<SubxPoint> action){
			// During willSetAction the field still holds the old action; during didSetAction it
			// holds the new one.
			WidgetAdapter.willSetAction(this, action);
			this.action = action;
			WidgetAdapter.didSetAction(this, action);
		}
		
		/**
		 * @param values
		 *            set the possible options you can select from
		 */
		public void setOptions(Collection<? extends SubxPoint> values) {
			// NO OP Since not using combo
		}
		/**
		 * @param value
		 *            Set the current value for the editor
		 */
		public void setValue(SubxPoint value) {
			// A null value is ignored and the previous point stays shown.
			if (value != null) {
				cached = value;
				xTextField.setValue(cached.x);
				yTextField.setValue(cached.y);
			}
		}

		public void propertyChange(PropertyChangeEvent evt) {
			// Property names are matched exactly as written, including their case; each event is
			// ignored while no action is attached.
			if ("CurrentValue".equals(evt.getPropertyName())) {
				if (action != null)
					setValue(action.getCurrentValue());
			} else if ("enabled".equals(evt.getPropertyName())) {
				if (action != null)
					setEnabled(action.isEnabled());
			} else if ("Visible".equals(evt.getPropertyName())) {
				if (action != null)
					setVisible(action.isVisible());
			}
		}


	}

	public SubxPointEditor() {
		super(new SubxPointEditorWidget());
		// widget is the instance just passed to the superclass constructor.
		widget.setInspectorAction(createAction());
	}
}
