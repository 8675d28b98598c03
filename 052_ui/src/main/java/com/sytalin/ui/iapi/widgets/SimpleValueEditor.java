/*
 * Edits a QValue as text: getValue parses the current text with the number format on every call,
 * and setValue renders a value back to text. When an inspector action is attached, keystrokes that
 * yield a value fire the action later on the event thread. Each fire then reloads the text from
 * the action's current value.
 */
package com.sytalin.ui.iapi.widgets;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.widgets.TextField;

import javax.swing.SwingUtilities;

/**
 * A simple text field editor for QValues.
 */
public class SimpleValueEditor extends TextField<QValue>
{
	INumberFormat.Single format;
	InputParser inputFormat;
	
	public SimpleValueEditor(INumberFormat.Single format, AbstractInspectorAction<QValue> action)
	{
		// The field is built with no action of its own; an inspector action, if given, is attached
		// separately.
		super(null, false);
		this.format = format;
		this.inputFormat = InputParser.instance();
		if(action != null)
			setInspectorAction(action);
	}

	public QValue getValue()
	{
		String string = this.getText();
		return createValue(string);
	}

	public void setValue(QValue value)
	{
		this.setText(getText(value));
	}
	
	protected void keystrokeFireIfValid() {
		if ((getInspectorAction() != null)
				&& !getInspectorAction().inUpdate()
				&& actionEveryKeystroke && (getValue() != null)) {
			// Fires only for an attached action that is not in its own update, with per-keystroke
			// firing on and text that parses to a value. invokeLater defers the fire until the
			// current key event is handled.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fireActionPerformed();
				}
			});
		}
	}

	public void fireActionPerformed() {
		WidgetAdapter.fireAction(this);
		if (getInspectorAction() != null) {
			// Reloads the text so the field shows the value as the action holds it after firing.
			setValue(getInspectorAction().getCurrentValue());
		}
	}
	
	private QValue createValue(String text)
	{
		InputParser.NumberFormatPair ppair = new InputParser.NumberFormatPair();
		return QInternalValueFactory.cInstance.createByParsing(text, format, ppair);
	}
	
	private String getText(QValue value)
	{		
		// Null and empty values both show as an empty field.
		if(value == null || value.isEmpty())
			return "";
		
		String text;
		if (value.isError())
		{
			text = value.getErrorValue();
			if(text == null)
				text = "";
		}
        else if (value.isString())
		{
			text = value.getStringValue();
			if(text == null)
				text = "";
			else
			{
                try {
					// Quote strings that would otherwise be read back as a number or lose their leading quote
					if ((text.length() > 0) && (text.charAt(0) == '\'') && (text.charAt(text.length() - 1) != '\'') || (this.inputFormat.parse(text, format != null ? format.getInputNumberFormat() : null) != null))
					{
						text = "'" + text;
					}
                } catch (Exception e) {
                    // Ignore 
                }

			}
		}
		else
		{
			double dv = value.getNumberValue();
			if(format != null)
			{
				// Uses the format's input number format, the same one the quoting check parses
				// with. Without a format, Double.toString shows 2.0 as "2.0".
				text = format.getInputNumberFormat().format(dv);
			}
			else
				text = Double.toString(dv);
		}
		return text;
	}
	

}
