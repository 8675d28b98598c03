/*
 * Inserts a category into the grid component found in the context, passing whether Shift was held
 * in the triggering event.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;

import java.awt.event.ActionEvent;

public class ViewInsertCategoryAction extends AbstractTypedContextAction<QMatrixGridComponent<?>> {
	
	/**
	 * castClass yields a Class typed as QMatrixGridComponent<?> for the typed base constructor,
	 * since a class literal can only give the raw type.
	 */
	private static final Class<QMatrixGridComponent<?>> clazz;
	static {
		clazz = ObjectUtilities.<QMatrixGridComponent<?>>castClass(QMatrixGridComponent.class);
	}
	
	public ViewInsertCategoryAction() {
		super(clazz);
	}

	@Override
	protected boolean isEnabled(QMatrixGridComponent<?> target) {
		return target.canInsertCategory();
	}

	@Override
	protected void performAction(QMatrixGridComponent<?> target, IActionContext context, XActionEvent event) {
		// canInsertCategory is checked again at perform time, so a stale enabled state does
		// nothing.
		if (target.canInsertCategory()) {
			// Bitmask test: with Shift+Ctrl held, SHIFT_MASK's bit is set, the AND is non-zero,
			// and true is passed; with only Ctrl held, false is passed.
			target.doInsertCategory((event.getModifiers() & ActionEvent.SHIFT_MASK) != 0);
		}
	}

}
