package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.widgets.IContextConfigurable;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;

import java.util.Map;

import javax.swing.SpinnerNumberModel;

/**
 *
 * A spinner, specifically for rotation. When the min or max value are reached, 'spinning' occurs and it rolls to the other end of the spectrum  
 * You may specify whether or not doubles or integers should be used
 */
public class RotationSpinner extends Spinner implements IContextConfigurable {
	
	public RotationSpinner() {
		this(true);
	}
	public RotationSpinner(boolean intUnitsOnly) {
		// Integer or Double mode is fixed here; both start at 0 with a range of 0 to 360 and a
		// step of 5.
		super(new RotationSpinnerModel(intUnitsOnly));
	}	
	
	// =============================================================================================
	// IContextConfigurable
	// =============================================================================================
	
	@Override
	public void configure(Map<String, Object> config, IActionContext context) {
		String actionName = (String)config.get("action-name");
		AbstractSwingContextAction<?> action = ActionRegistry.instance().getAction(actionName, context);
		setAction(action);
	}
	
	// =============================================================================================
	
	
	
	/* 
	 * Automatically rolls over / under at it's max / min
	 */
	private static class RotationSpinnerModel extends SpinnerNumberModel {
		
		public RotationSpinnerModel(boolean intUnits) {
			if(intUnits) {
				setMaximum(new Integer(360));
				setMinimum(new Integer(0));
				setStepSize(new Integer(5));
				// super.setValue skips the override, which rounds while the current value is an
				// Integer, as the inherited default is; otherwise Double mode would start with an
				// Integer.
				super.setValue(new Integer(0));
			} else {
				setMaximum(new Double(360));
				setMinimum(new Double(0));
				setStepSize(new Double(5));	
				super.setValue(new Double(0));
			}
		}
		
		/**
		 * Override setValue to determine if we are using intUnits or doubles.
		 */
		@Override
		public void setValue(Object value)  {
			if ((value == null) || !(value instanceof Number)) {
				throw new IllegalArgumentException("illegal value");
			}
			// The stored value's type picks the mode: an Integer model stores 7.6 as 8, while a
			// Double model keeps 7.6.
			if(getValue() instanceof Integer) {
				super.setValue((int)(Math.round(((Number)value).doubleValue())));
			} else {
				super.setValue(((Number)value).doubleValue());				
			}	
		}
		
		
		@Override
		public Object getNextValue() {
			// rollsOver has already stored the wrapped value, so asking for the next value changes
			// the model itself.
			if(rollsOver(1)) {
				return getValue();
			} else {
				return super.getNextValue();
			}
		}
		@Override
		public Object getPreviousValue() {
			if(rollsOver(-1)) {
				return getValue();
			} else {
				return super.getPreviousValue();
			}
		}
		
		/*
		 * Returns true if upcoming value rolls over / under. If it does roll, the position of the spinner is also set.
		 * If doesn't roll, this returns false.
		 */
		private boolean rollsOver(int direction) {
			double dv;
			Object value = getValue();
			if ((!(value instanceof Number)) || ((getMaximum() == null) || (getMinimum() == null)))  {
				return false;
			}
			dv = ((Number)value).doubleValue();
			double stepSize = getStepSize().doubleValue();
			if(direction > 0) {
				double max = ((Number)getMaximum()).doubleValue();
				// Stepping up wraps on reaching the maximum, so 360 is never shown: 355 + 5 gives
				// 0, and 358.5 + 5 gives 3.5.
				if ((dv+stepSize >= max)) {
					dv = (dv+stepSize)-max;
					// Handling overflow.
					if (value instanceof Integer) {
						setValue(new Integer((int)dv));
					} else {
						setValue(new Double(dv));			
					}	
					return true;
				} else {
					return false;
				}
			} else {
				double min = ((Number)getMinimum()).doubleValue();
				// Stepping down wraps only below the minimum, by adding the maximum: 0 - 5 gives
				// 355.
				if ((dv-stepSize < min)) {
					dv = (dv-stepSize)+((Number)getMaximum()).doubleValue();
					// Handling overflow.
					if (value instanceof Integer) {
						setValue(new Integer((int)dv));
					} else {
						setValue(new Double(dv));			
					}	
					return true;
				} else {
					return false;
				}
			}			
		}
	}
}
