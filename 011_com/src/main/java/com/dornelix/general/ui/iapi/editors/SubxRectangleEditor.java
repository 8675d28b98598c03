/*
 * Edits a SubxRectangle property through a Swing panel that shows a point widget for the
 * upper-left corner, followed by labelled width and height number fields. The editor gives a new
 * widget to the base class and then installs the action from createAction on it. The widget keeps
 * that action and, on property-change events named CurrentValue, enabled or Visible, copies the
 * matching state from it. getValue builds a rectangle from the three sub-widgets and stores the
 * last good one in a cached field, which setValue also updates.
 */
package com.dornelix.general.ui.iapi.editors;

import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.property.AbstractValueBasedPropertyEditor;
import com.dornelix.general.ui.iapi.widgets.DoubleTextField;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Color;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;

import javax.swing.JPanel;

public class SubxRectangleEditor extends AbstractValueBasedPropertyEditor<SubxRectangle>
{
	public static class SubxRectangleEditorWidget extends JPanel implements IWidget<SubxRectangle> {
		
		SubxPointEditor.SubxPointEditorWidget locationWidget = new SubxPointEditor.SubxPointEditorWidget();
		Label wLabel = new Label(' ' + Messages.getString("RectangleEditor0"));
		Label hLabel = new Label(' ' + Messages.getString("RectangleEditor1"));
		TextField<Double> wField = new DoubleTextField(null, null, 4, false);
		TextField<Double> hField = new DoubleTextField(null, null, 4, false);
		

		/**
		 * The pattern shows at most two fraction digits and no forced zeros, so 3.14159 displays
		 * as 3.14 and 5.0 as 5.
		 */
		private NumberFormat formatter = new DecimalFormat("####.##");
		private AbstractInspectorAction<SubxRectangle> action;
		/**
		 * Starts as a default rectangle so getValue has something to return, and to restore into
		 * the fields, if parsing fails before any setValue.
		 */
		private SubxRectangle cached = new SubxRectangle();

		public SubxRectangleEditorWidget()
		{
			super();
			// Zero gaps, together with the cleared borders below, make the five parts sit flush as
			// one compact row.
			setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
			wField.setFormat(formatter);
			hField.setFormat(formatter);
			wField.setColumns(3);
			hField.setColumns(3);
			wLabel.setBorder(null);
			hLabel.setBorder(null);
			wField.setBorder(null);
			hField.setBorder(null);
			setBorder(null);
			locationWidget.setBackground(Color.WHITE);
			
			add(locationWidget);
			add(wLabel);
			add(wField);
			add(hLabel);
			add(hField);
		}
		
	// IWidget<SubxRectangle> interface ------------------------------------------------------------
		@Override
		public AbstractInspectorAction<SubxRectangle> getInspectorAction() {
			return action;
		}
	
		@Override
		public SubxRectangle getValue() {
			// Reads all three sub-widgets on each call; a successful read replaces the cache, so
			// the cache always holds the last rectangle that parsed.
			try
			{
				cached = new SubxRectangle(locationWidget.getValue(), wField.getValue().doubleValue(), hField.getValue().doubleValue());
			}
			catch (java.lang.NumberFormatException nfe)
			{
				// On a parse failure the fields are rewritten from the cached rectangle, so the
				// bad entry is discarded and the caller gets the previous value instead of an
				// exception.
				setValue(cached);
			}
			return cached;
		}
		
		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			locationWidget.setEnabled(enabled);
			wField.setEnabled(enabled);
			hField.setEnabled(enabled);
		}
	
		@Override
		public void setInspectorAction(AbstractInspectorAction<SubxRectangle> action) {
			WidgetAdapter.willSetAction(this, action);
			this.action = action;
			WidgetAdapter.didSetAction(this, action);
		}

		/**
		 * Options are ignored by this widget.
		 */
		@Override
		public void setOptions(Collection<? extends SubxRectangle> values) {
		}
		
		@Override
		public void setValue(SubxRectangle value) {
			// A null value is ignored, leaving both the fields and the cache unchanged.
			if (value != null)
			{
				cached = value;
				locationWidget.setValue(cached.getUpperLeft());
				wField.setValue(cached.width);
				hField.setValue(cached.height);
			}
		}
		
	// PropertyChangeListener interface ------------------------------------------------------------
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Property names are matched exactly, including case ("enabled" is lower case, the
			// others are capitalised). Each branch does nothing until an action has been set.
			if ("CurrentValue".equals(evt.getPropertyName()))
			{
				if (action != null)
				{
					setValue(action.getCurrentValue());
				}
			}
			else if ("enabled".equals(evt.getPropertyName()))
			{
				if (action != null)
				{
					setEnabled(action.isEnabled());
				}
			}
			else if ("Visible".equals(evt.getPropertyName()))
			{
				if (action != null)
				{
					setVisible(action.isVisible());
				}
			}
		}
	}

	public SubxRectangleEditor()
	{
		super(new SubxRectangleEditorWidget());
		// The action is created and installed only after the base constructor has stored the
		// widget, which this line reaches through the inherited widget field.
		widget.setInspectorAction(createAction());
	}
}
