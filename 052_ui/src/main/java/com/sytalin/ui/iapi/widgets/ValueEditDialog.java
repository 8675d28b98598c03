/*
 * Lets the user pick a QValue type and enter its text in a dialog, returning the new value on OK
 * or the initial value otherwise. The value travels in the dialog's DialogState: showValueDialog
 * stores the initial value, the private constructor reads it, and performOKAction writes the
 * result back for showValueDialog to return. Each change of type or text rebuilds currentValue
 * from both and records an error message when the text does not fit the type. It then refreshes
 * the two widget actions, and the error state gates OK.
 */
package com.sytalin.ui.iapi.widgets;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Component;
import java.util.HashSet;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class ValueEditDialog extends DialogContentPane
{
	/**
	 * Last valid value built from the type and text; an invalid edit leaves it at its previous
	 * value.
	 */
	private QValue currentValue;
	private QValue.Type currentType;
	private String currentText;
	
	private ComboBox<QValue.Type> typeCombo;
	private TextField<String> field;
	private JLabel errorLabel;
	/**
	 * Null when the current type and text form a valid value; any message blocks OK.
	 */
	private String errorString = null;
	
	/**
	 * Widget actions refreshed by update(); both read currentType and currentText.
	 */
	private HashSet<IUpdatable> updatables = CollectionUtilities.createHashSet();
	
	public static QValue showValueDialog(final Component comp, final String title, QValue initialValue)
	{
		final SubxDialog dialog = SubxDialog.createDialog(comp, title, true);
		//save the initial value in the dialogState; the content pane reads it from there.
		dialog.setDialogState(new DialogState(initialValue));
		ValueEditDialog contents = new ValueEditDialog(dialog);
		dialog.setContentPane(contents);
		dialog.pack();
		dialog.centerToOwner();
		dialog.setVisible(true);
		final DialogState state = dialog.getDialogState();
		final QValue result;
		// Any result other than OK returns initialValue unchanged.
		if(state.result == ReturnState.State.OK)
		{	//the dialog operated so that it put the new value in the dialogState. get it from there.
			result = (QValue)state.value;
		}else
			//the user cancelled, so just return the initial QValue
			result = initialValue;
		// The dialog is created on each call and disposed here once its result has been read.
		dialog.dispose();
		return result;
	}
	
	/**
	 * Note we assume that SubxDialog.setDialogState() has been done on the dialog object, with the initial QValue passed as the value.
	 */
	private ValueEditDialog(SubxDialog dialog)
	{
		// Two columns, the second taking the extra width, with gaps between the row groups.
		super(dialog, new MigLayout("ins dialog", "[][grow 100]", "[]10[][]10:push[]"));
		
		// The initial value must be non-null, because its type and string form seed both editors.
		currentValue = (QValue)dialog.getDialogState().initialValue;
		currentType = currentValue.getType();
		currentText = currentValue.getStringRepresentation();
		
		add(new JLabel(Messages.getString("ValueEditDialog_Directions")), "spanx 2, wrap");
		
		add(new JLabel(Messages.getString("ValueEditDialog_TypeLabel")), "");
		add(new JLabel(Messages.getString("ValueEditDialog_ValueLabel")), "wrap");
		
		AbstractWidgetAction<QValue.Type> action = new AbstractWidgetAction<QValue.Type>(this)
		{
			protected void performAction(IWidget<QValue.Type> widget) {
				updateCurrentValue(widget.getValue());				
			}

			@Override
			protected void updateAction() {
				super.updateAction();
				// Keeps the combo showing currentType after every refresh.
				setCurrentValue(currentType);
			}
		};
		action.setCurrentOptions(CollectionUtilities.asList(QValue.Type.values()));
		updatables.add(action);
		typeCombo = new ComboBox<QValue.Type>(action);
		
		AbstractWidgetAction<String> action2 = new AbstractWidgetAction<String>(this)
		{
			protected void performAction(IWidget<String> widget) {
				updateCurrentValue(widget.getValue());
			}
			
			@Override
			protected void updateAction() {
				// An Empty value has no text, so the field is disabled; its text is kept and
				// reused if another type is chosen.
				setEnabled(currentType != QValue.Type.Empty);
				setCurrentValue(currentText);
			}
		};
		updatables.add(action2);
		field = new TextField<String>(action2, true);
		
		add(typeCombo, "growx 25");
		add(field, "growx 75, wrap");
		
		errorLabel = new JLabel(" ");
		
		add(errorLabel, "spanx 2, wrap");

		add(createButtonPanel(), "spanx 2, align right");
		
		this.update();
	}
	
	protected void updateCurrentValue(QValue.Type valueType)
	{
		// Changing type re-checks the existing text. For example, switching "abc" from String to
		// Number sets an error and keeps the old value.
		currentType = valueType;
		updateCurrentValue(currentType, currentText);
	}
	
	protected void updateCurrentValue(String string)
	{
		currentText = string;
		updateCurrentValue(currentType, currentText);
	}
	
	private void updateCurrentValue(QValue.Type valueType, String value)
	{
		// Cleared first so the message reflects only the new type and text.
		errorString = null;
		
		switch(valueType)
		{
			case Empty: 
				currentValue = QValueFactory.cEmptyValue;
				break;
			case Error:
				// Error and String values need non-empty text; empty text sets the message and
				// keeps the previous value.
				if(value == null || value.length() <= 0)
					errorString = Messages.getString("ValueEditDialog_ErrorValueMsg");
				else
					currentValue = QValueFactory.cInstance.createErrorValue(value);
				break;
			case String:
				if(value == null || value.length() <= 0)
					errorString = Messages.getString("ValueEditDialog_StringValueMsg");
				else
					currentValue = QValueFactory.cInstance.createStringValue(value);
				break;
			case Number:
				try
				{
					// For example, "3.5" gives the number 3.5, while "abc" throws and the
					// formatted message includes the text.
					double nv = Double.parseDouble(value);
					currentValue = QValueFactory.cInstance.createNumberValue(nv);
				}
				catch(NumberFormatException e)
				{
					errorString = Printf.format(Messages.getString("ValueEditDialog_ErrorMsg"), value);
				}
				break;
		}
		errorLabel.setText(errorString);
		// Refreshes both widget actions so the combo and field show the new state.
		update();
	}

	public void performOKAction()
	{
		dialog.getDialogState().result = ReturnState.State.OK;
		// Stores the last valid value where showValueDialog reads it after the dialog is hidden.
		dialog.getDialogState().value = currentValue;
		dialog.setVisible(false);
	}
	
	public boolean canPerformOKAction()
	{
		// OK also requires that the last edit left no error.
		if((super.canPerformOKAction() == true) && (errorString == null))
			return true;
		else
			return false;
	}
	
	public void update()
	{
		for(IUpdatable updatable : updatables)
			updatable.update();
	}
}
