/*
 * Base for setup panels of toggle widgets. It settles on one single-valued number format shared by
 * the action context and the edited canvas object, then builds labelled value editors that use it.
 * setupDefaults must run before addValueProperty, because each editor takes the numberFormat field
 * as it stands when the editor is built. listener refreshes the inspector widget, if one is set,
 * on every property change it receives.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QHasToggleState;
import com.sytalin.canvas.core.iapi.QToggleWidget;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.ui.iapi.widgets.SimpleValueEditor;
import com.dornelix.canvas.ui.iapi.AbstractSetupPanel;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.property.XPropertyLabelRegistry;

import javax.swing.JLabel;

public abstract class AbstractToggleButtonSetupPanel<T extends QToggleWidget> extends AbstractSetupPanel<T> {

	/**
	 * This key stores the format as an anonymous property on objects that have no mutable
	 * number-format interface.
	 */
	public static final XAnonymousProperty<INumberFormat.Single> cTargetCellNumberFormat = XAnonymousProperty.cFactory.get("targetCellNumberFormat", INumberFormat.Single.class); //$NON-NLS-1$

	/**
	 * This stays null until setupDefaults finds a format in the context or on the object.
	 */
	INumberFormat.Single numberFormat;

	protected XPropertyInspectorWidget widget;

	/**
	 * A format from the context takes precedence and is written to the object. Otherwise the
	 * object's own format is read back. For example, if the context holds a single format F and
	 * the object has a separate SingleMutable, the object is set to F.
	 */
	protected void setupDefaults(IActionContext context) {
		IHasNumberFormat hnf = context.getInterface(IHasNumberFormat.class);
		if ((hnf != null) && (hnf.getNumberFormat() instanceof INumberFormat.Single))
			numberFormat = (INumberFormat.Single) hnf.getNumberFormat();
		IHasNumberFormat.SingleMutable nfTarget = getCanvasObject().getInterface(IHasNumberFormat.SingleMutable.class);
		if (nfTarget != null)
		{
			// When the context's provider is the target object itself, nothing is copied in either
			// direction.
			if (nfTarget != hnf) {
				if (numberFormat != null) {
					nfTarget.setNumberFormat(numberFormat);
				} else
					numberFormat = nfTarget.getNumberFormat();
			}
		} else {
			// This is the fallback for objects without a mutable number format. The same
			// precedence applies, using the cTargetCellNumberFormat property.
			IHasAnonymousProperties target = getCanvasObject().getInterface(IHasAnonymousProperties.class);
			if (target != null) {
				if (numberFormat!=null) {
					target.set(cTargetCellNumberFormat, numberFormat);
				} else
					numberFormat = target.get(cTargetCellNumberFormat);
			}
		}
	}

	protected IWidget<QValue> addValueProperty(XProperty<QHasToggleState, QValue> property) {
		// cEmptyValue is passed as the fallback when the property has no initial value.
		QValue initialValue = getInitialValue(property, QValueFactory.cEmptyValue);
		add(new JLabel(XPropertyLabelRegistry.cInstance.getLabelFor(property) + ": "), "shrink");

		PropertyAction action = new PropertyAction(property);
		action.setCurrentValue(initialValue);

		// numberFormat may still be null here if setupDefaults has not run or found no format.
		SimpleValueEditor valueEditor = new SimpleValueEditor(numberFormat, (AbstractInspectorAction) action);
		add(valueEditor, getParams(null, "grow, pushx", false));
		// This cast relies on SimpleValueEditor implementing IWidget<QValue>.
		return (IWidget<QValue>) valueEditor;
	}
	
	protected IListener listener = new IPropertyObject.Mutable.ListenerAdapter(){
		@Override
		public <TT extends IPropertyObject.Mutable, V> void propertyDidChange(TT object, XProperty<? super TT, V> property, V oldValue, V newValue) {
			// While widget is unset, property changes are ignored.
			if (widget!=null)
				widget.update();
		}
	};

}
