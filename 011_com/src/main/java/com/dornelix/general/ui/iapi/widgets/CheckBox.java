package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;

import java.beans.PropertyChangeEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JCheckBox;

/**
 * CheckBox widget.
 * 
 * @extends JCheckBox
 * @constructors <table>
 *               <tr>
 *               <td><code>public CheckBox(AbstractInspectorAction&lt;Boolean&gt; action)</code></td>
 *               <td>&nbsp;&nbsp;Construct the CheckBox for the given action.</td>
 *               </tr>
 *               </table>
 */
public class CheckBox extends JCheckBox implements IWidget<Boolean> {

	/**
	 * Construct the CheckBox for the given action.
	 * 
	 * @param action inspector action to display
	 */
	public CheckBox(AbstractInspectorAction<Boolean> action) {
		// The JCheckBox constructor calls the overridden setAction, so the adapter hooks also run
		// for the initial action.
		super(action);
	}

	/**
	 * WidgetAdapter is notified before the Swing action is replaced and again after it, in that
	 * order.
	 */
	public void setAction(Action a) {
		WidgetAdapter.willSetAction(this, a);
		super.setAction(a);
		WidgetAdapter.didSetAction(this, a);
	}

	public void setInspectorAction(AbstractInspectorAction<Boolean> f) {
		setAction(f);
	}

	public AbstractInspectorAction<Boolean> getInspectorAction() {
		// Only AbstractInspectorAction instances may be set; any other Action fails this cast.
		return (AbstractInspectorAction<Boolean>) getAction();
	}

	public Boolean getValue() {
		return WidgetAdapter.getBooleanValue(this);
	}

	public void setValue(Boolean val) {
		WidgetAdapter.setValue(this, val);
	}

	/**
	 * A check box has only true and false, so options are ignored.
	 */
	public void setOptions(Collection<? extends Boolean> vals) {
		// do nothing
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		WidgetAdapter.propertyChange(this, evt);
	}

}
