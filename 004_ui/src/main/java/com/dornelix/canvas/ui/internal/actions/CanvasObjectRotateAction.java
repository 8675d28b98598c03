package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.core.api.IHasRotation;
import com.dornelix.canvas.ui.iapi.widgets.SubxSlider;
import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Rotates the selected (rotatable) object(s).
 *
 */
public class CanvasObjectRotateAction extends SubxSlider.AbstractSliderAction {

	/**
	 * Conversion factor from degrees to radians.
	 */
	static final double sConversionFactor = Math.PI / 180.0;
	
	/**
	 * Our current undo/redo transaction.
	 */
	private ITransaction transaction;

	/**
	 * Transaction target for our current transaction.
	 */
	private IHasRotation transactionTarget;
	
	/**
	 * Commits the current transaction when it expires.
	 */
	private Timer timer;

	/**
	 * Constructor.
	 */
	public CanvasObjectRotateAction() {
	}

	/**
	 * Get our rotation target from the context. Convenience method.
	 * @param selection The action context.
	 * @return the rotation target from the context.
	 */
	protected IHasRotation.Mutable getTarget(IActionContext selection) {
		// A null context gives a null target, which isEnabled reports as disabled.
		return selection == null ? null : selection.getInterface(IHasRotation.Mutable.class);
	}

	/**
	 * This begins a new action.
	 *
	 * @param selection the action context.
	 */
	private void begin(IActionContext selection) {
		// One long transaction spans the whole slider drag, so the drag is undone as a single
		// step. The target is kept so update can tell when the selection changes.
		transaction = selection.beginLongTransaction(Messages.getString("CanvasObjectRotateAction_UndoName")); //$NON-NLS-1$
		transactionTarget = getTarget(selection);
		
		// commit the transaction once no slider events have arrived for 200 ms
		timer = new Timer(200, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commit();
			}			
		});
		
		// One-shot timer: it fires once after the quiet period, not every 200 ms.
		timer.setRepeats(false);
		
		timer.start();
	}

	/**
	 * Commits a transaction if necessary.
	 */
	private void commit() {
		// Does nothing when no transaction is open, so a late timer and update can both call it
		// harmlessly.
		if(transaction != null) {
			// The timer is stopped so a pending expiry does not call commit again after this
			// commit.
			timer.stop();
			timer = null;
			transaction.commit();
			transaction = null;
			transactionTarget = null;
		}
	}

	/**
	 * Rotating is possible if we have a target that can be rotated.
	 */
	protected boolean isEnabled(IActionContext selection) {
		IHasRotation.Mutable target = getTarget(selection);
		if(target == null || !target.canSetRotation()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * @see SubxSlider.AbstractSliderAction#getValue(IActionContext)
	 */
	public Number getValue(IActionContext selection) {
		IHasRotation.Mutable target = getTarget(selection);
		Number value;
		if(target != null) {
			try {
				// The slider works in degrees. For example, a rotation of PI/2 radians divided by
				// PI/180 gives 90.
				value = target.getRotation().getRadians() / sConversionFactor;
			} catch(MultipleValueException ex) {
				// When the selected objects have different rotations, the slider shows the first
				// object's angle.
				value = ((Angle) ex.getFirstValue()).getRadians() / sConversionFactor;
			}
		} else {
			// Without a rotatable target the slider sits at 0.
			value = 0;
		}
		
		return value;
	}

	/**
	 * @see SubxSlider.AbstractSliderAction#setValue(IActionContext, Number)
	 */
	public void setValue(IActionContext selection, Number number) {
		IHasRotation.Mutable target = getTarget(selection);
		if(transaction == null) {
			begin(selection);
		} else {
			// Each further slider event pushes the commit back another 200 ms, which keeps the
			// drag in the same transaction.
			timer.restart();
		}
		// A null number keeps lastValue, so the comparison below skips the set.
		double value = lastValue;
		if(number != null) {
			value = number.doubleValue();
		}
		// Repeats of the same value are ignored. lastValue starts at Double.MAX_VALUE, so the
		// first value from the 0–360 slider is applied.
		if(value != lastValue) {
			lastValue = value;
			// Converts degrees to radians. For example, 45 * PI/180 ≈ 0.785.
			value *= sConversionFactor;
			target.setRotation(Angle.createFromRadians(value));
		}
	}

	/**
	 * Last value set by the slider; repeats of the same value are ignored.
	 */
	double lastValue = Double.MAX_VALUE;

	/**
	 * Update our slider state.
	 */
	@Override
	public void update(XAction xaction, IActionContext selection) {
		
		// determine if the object has changed underneath us
		IHasRotation.Mutable target = getTarget(selection);
		// The selection changed while a drag was open. Committing here ends the old target's undo
		// step before the new target is touched.
		if(!ObjectUtilities.equals(target, transactionTarget) && transaction != null) {
			// end the transaction
			commit();
		}
		
		// DO the update
		super.update(xaction, selection);
	}

	/**
	 * @see SubxSlider.AbstractSliderAction#getMaximumValue()
	 */
	public int getMaximumValue() {
		// The range is 0 to 360 degrees. With ticks every 45 this gives 9 ticks, both ends
		// included.
		return 360;
	}

	/**
	 * @see SubxSlider.AbstractSliderAction#getMinimumValue()
	 */
	public int getMinimumValue() {
		return 0;
	}

	/**
	 * @see SubxSlider.AbstractSliderAction#getTickSpacing()
	 */
	public int getTickSpacing() {
		return 45;
	}
}
