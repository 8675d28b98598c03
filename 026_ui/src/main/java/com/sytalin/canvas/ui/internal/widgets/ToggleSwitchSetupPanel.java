/*
 * Builds the setup panel for a toggle switch. After the inherited toggle-button defaults, it
 * copies formatting from a spreadsheet selection onto the switch. It then lays out label, type,
 * label-position, on-value and off-value editors beside a property inspector. The inspector edits
 * the switch through a wrapper that adds background access. A listener is registered in setupPane
 * and removed in tearDown.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QToggleSwitch;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.dornelix.canvas.ui.iapi.widgets.TextWrapper;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.XSimpleActionContext;
import com.dornelix.general.ui.iapi.MigLayoutConstants;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ToggleSwitchSetupPanel extends AbstractToggleButtonSetupPanel<QToggleSwitch> {
	@Override
	protected String getTitle() {
		return Messages.getString("ToggleButtonSetupPanel_Title"); //$NON-NLS-1$
	}

	@Override
	protected void setupDefaults(IActionContext context) {
		// The inherited defaults run first, so the selection's formatting is applied on top of
		// them.
		super.setupDefaults(context);
		QInternalFullProjectionCellRange selection = context.getInterface(QInternalFullProjectionCellRange.class);
		if (selection != null) {
			QToggleSwitch canvasObject = getCanvasObject();
			//Ignore exceptions
			try {
				canvasObject.setBackgroundColor(selection.getBackgroundColor());
				canvasObject.setForegroundColor(selection.getForegroundColor());
				canvasObject.setFontBold(selection.isFontBold());
				canvasObject.setFontFace(selection.getFontFace());
				canvasObject.setFontItalic(selection.isFontItalic());
				canvasObject.setFontSize(selection.getFontSize());
				canvasObject.setFontStrikethrough(selection.isFontStrikethrough());
				canvasObject.setFontUnderline(selection.isFontUnderline());
			} catch (MultipleValueException e) {
				// Ignore errors if the selection has multiple values
			}
		}
	}

	@Override
	protected void setupPane() {
		setLayout(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap"), //$NON-NLS-1$
			"[]10[100]10[220]", "[][][][][]10:push[]")); //$NON-NLS-1$
		addProperty(QToggleSwitch.cLabelProperty);
		widget = addInspector(createContext(), "spany 6", false); //$NON-NLS-1$

		addProperty(QToggleSwitch.cTypeProperty);
		addProperty(QToggleSwitch.cLabelPositionProperty);
		addValueProperty(QToggleSwitch.onValue);
		addValueProperty(QToggleSwitch.offValue);
		// A filler panel spanning two columns after the five property editors.
		add(new JPanel(), "spanx 2, growy"); //$NON-NLS-1$

		getCanvasObject().addListener(listener);
	}

	@Override
	protected void tearDown() {
		// Removed before the base teardown so that later changes to the switch no longer reach
		// this panel.
		getCanvasObject().removeListener(listener);

		super.tearDown();
	}

	/**
	 * The context is created first, then the wrapper that needs it, which is stored as the
	 * context's value.
	 */
	private XSimpleActionContext<ToggleButtonWrapper> createContext() {
		XSimpleActionContext<ToggleButtonWrapper> context = XSimpleActionContext.cFactory.create();
		context.setValue(new ToggleButtonWrapper(getCanvasObject(), context));
		return context;
	}

	/**
	 * Forwards each background call to the switch, giving the inspector IHasBackground access to
	 * its fill.
	 */
	public static class ToggleButtonWrapper extends TextWrapper implements IHasBackground.SingleMutable {
		QToggleSwitch target;

		public ToggleButtonWrapper(QToggleSwitch target, XSimpleActionContext<? extends TextWrapper> context) {
			super(target, (XSimpleActionContext)context);
			this.target = target;
		}

		@Override
		public SubxPaint getBackgroundColor() {
			return target.getBackgroundColor();
		}

		@Override
		public boolean canSetBackgroundColor() {
			return target.canSetBackgroundColor();
		}

		@Override
		public void setBackgroundColor(SubxPaint paint) {
			target.setBackgroundColor(paint);
		}

		@Override
		public boolean allowGradientFill() {
			return target.allowGradientFill();
		}

		@Override
		public boolean allowNoFill() {
			return target.allowNoFill();
		}
	}
}
