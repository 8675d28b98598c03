/*
 * Setup panel for a dial gadget: it seeds the dial's formatting and value ranges from the selected
 * cell, and lays out editors for range, color and needle properties next to a text and number
 * format inspector. Closing with OK is refused while any checked range is empty or inverted. The
 * panel listens to the dial from setupPane until tearDown and refreshes the inspector on every
 * property change.
 */
package com.sytalin.canvas.ui.internal.gadgets;

import com.sytalin.canvas.core.iapi.gadgets.QDial;
import com.sytalin.canvas.core.iapi.gadgets.QThermometer;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.dornelix.canvas.ui.iapi.AbstractSetupPanel;
import com.dornelix.canvas.ui.iapi.widgets.TextAndFormatWrapper;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.numberformat.NumberFormatTypes;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.XSimpleActionContext;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.iapi.MigLayoutConstants;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DialSetupPanel extends AbstractSetupPanel<QDial> {
	/**
	 * Refreshes the format inspector created in setupPane whenever any property of the dial
	 * changes.
	 */
	final IListener listener = new IPropertyObject.Mutable.ListenerAdapter() {
		@Override
		public <T extends IPropertyObject.Mutable,V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
			widget.update();
		};
	};
		
	protected XPropertyInspectorWidget widget;
	
	@Override
	protected String getTitle() {
		return Messages.getString("DialSetupPanel_Title"); //$NON-NLS-1$
	}
	
	/**
	 * Copies number format and font settings from the cell selection in the context, then derives
	 * the dial's bounds and its three ranges; without such a selection nothing changes.
	 */
	protected void setupDefaults(IActionContext context) {
		QInternalFullProjectionCellRange selection = context.getInterface(QInternalFullProjectionCellRange.class);
		if(selection != null) {
			try {
				// The two extremes mean no bound is fixed yet; only a percent format fixes them,
				// to 0 and 1.
				double minimum = -Double.MAX_VALUE;
				double maximum = Double.MAX_VALUE;
				boolean isPercent = selection.getNumberFormat().getType().equals(NumberFormatTypes.PERCENT);
				if(isPercent) {
					minimum = 0;
					maximum = 1.0D;
				}
				
				// A getter that throws MultipleValueException abandons the remaining steps, and
				// the settings already applied stay.
				getCanvasObject().setNumberFormat(selection.getNumberFormat());
				getCanvasObject().setFontBold(selection.isFontBold());
				getCanvasObject().setFontFace(selection.getFontFace());
				getCanvasObject().setFontItalic(selection.isFontItalic());
				getCanvasObject().setFontSize(selection.getFontSize());
				getCanvasObject().setFontStrikethrough(selection.isFontStrikethrough());
				getCanvasObject().setFontUnderline(selection.isFontUnderline());

				
				// These two blocks apply fixed bounds, and when only one side is fixed they place
				// the other 100 away; a percent format fixes both, giving 0 to 1.
				if(minimum > -Double.MAX_VALUE) {
					getCanvasObject().setMinimum(minimum);
					if(maximum == Double.MAX_VALUE) {
						getCanvasObject().setMaximum(minimum + 100);
					}
				}
				if(maximum < Double.MAX_VALUE) {
					getCanvasObject().setMaximum(maximum);
					if(minimum == -Double.MAX_VALUE) {
						getCanvasObject().setMinimum(maximum - 100);
					}
				}
				// A numeric cell value outside the dial's current bounds widens them with a margin
				// of 50: a dial at 0 to 100 and a cell of 250 gets a maximum of 300.
				if(selection.getValue().isNumber() && !isPercent) {
					double cellValue = selection.getValue().getNumberValue();
					if(getCanvasObject().getMinimum() > cellValue && minimum == -Double.MAX_VALUE) {
						getCanvasObject().setMinimum(cellValue - 50);
					}
					if(getCanvasObject().getMaximum() < cellValue && maximum == Double.MAX_VALUE) {
						getCanvasObject().setMaximum(cellValue + 50);
					}
				}
				minimum = getCanvasObject().getMinimum();
				maximum = getCanvasObject().getMaximum();
				// The range is split at one half and three quarters: for 0 to 300, normal is 0 to
				// 150, warning 150 to 225 and critical 225 to 300.
				double range = maximum - minimum;
				
				getCanvasObject().setNormalRangeMinimum(minimum);
				getCanvasObject().setNormalRangeMaximum(minimum + (range * 0.5D));
				
				getCanvasObject().setWarningRangeMinimum(minimum + (range * 0.5D));
				getCanvasObject().setWarningRangeMaximum(minimum + (range * 0.75D));
				
				getCanvasObject().setCriticalRangeMinimum(minimum + (range * 0.75D));
				getCanvasObject().setCriticalRangeMaximum(maximum);
			} catch(MultipleValueException ex) {
				// No-op
			}
		}
	}
	
	@Override
	protected void setupPane() {
		// Three columns with fixed gaps and widths that wrap after every third cell, and twenty
		// rows plus a last row that grows.
		setLayout(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap 3"), //$NON-NLS-1$
				"[]10[100]10[220]", //$NON-NLS-1$
				"[][][][][][][][][][][][][][][][][][][][][grow]")); //$NON-NLS-1$
		addProperty(QDial.minimum);
		widget = addInspector(createContext(), "spany", false); //$NON-NLS-1$
		addProperty(QDial.maximum);
		addProperty(QDial.dialType, "wrap", true); //$NON-NLS-1$
		addProperty(QThermometer.useNormalRange, "wrap", false); //$NON-NLS-1$
		addProperty(QThermometer.normalRangeMinimum);
		addProperty(QThermometer.normalRangeMaximum);
		addProperty(QThermometer.normalRangeColor);
		addProperty(QThermometer.useWarningRange, "wrap", false); //$NON-NLS-1$
		addProperty(QThermometer.warningRangeMinimum);
		addProperty(QThermometer.warningRangeMaximum);
		addProperty(QThermometer.warningRangeColor);
		
		addProperty(QThermometer.useCriticalRange, "wrap", false); //$NON-NLS-1$
		addProperty(QThermometer.criticalRangeMinimum);
		addProperty(QThermometer.criticalRangeMaximum);
		addProperty(QThermometer.criticalRangeColor, "wrap", false); //$NON-NLS-1$
		addProperty(QDial.dialBackgroundColor);
		addProperty(QDial.dialFrameColor);
		addProperty(QDial.needleStyle);
		addProperty(QDial.needleFillColor);
		addProperty(QDial.needleOutlineColor, "wrap", false); //$NON-NLS-1$

		// An empty panel spanning two columns takes up the growing space at the bottom.
		add(new JPanel(), "spanx 2, growy"); //$NON-NLS-1$

		// The listener is registered only after the inspector widget exists, because it calls
		// widget.update.
		getCanvasObject().addListener(listener);
		update();
	}
	
	@Override
	protected void willDismiss(boolean ok) {
		// Only OK is validated. A failing check shows a warning and throws
		// OperationCanceledException, so super.willDismiss is skipped and the exception passes to
		// the caller.
		if(ok) {
			String message = validateProperties();
			if(message != null) {
				SOptionPane.showMessageDialog(getParent(), 
					message, Messages.getString("DialSetupPanel_DialogTitle"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
				throw new OperationCanceledException();
			}
		}
		super.willDismiss(ok);
	}

	@Override
	protected void tearDown() {
		getCanvasObject().removeListener(listener);
	}
	
	/**
	 * Returns the message for the first failed check, or null when all pass; the overall range and
	 * each enabled sub-range need a maximum strictly above the minimum, so equal bounds fail.
	 */
	private String validateProperties() {
		QDial canvasObject = getCanvasObject();
		if(canvasObject.getMaximum() <= canvasObject.getMinimum()) {
			return Messages.getString("DialSetupPanel_RangeWarning"); //$NON-NLS-1$
		}
		if(canvasObject.isUseNormalRange()) {
			if(canvasObject.getNormalRangeMaximum() <= canvasObject.getNormalRangeMinimum()) {
				return Messages.getString("DialSetupPanel_RangeWarning2"); //$NON-NLS-1$
			}
		}
		if(canvasObject.isUseWarningRange()) {
			if(canvasObject.getWarningRangeMaximum() <= canvasObject.getWarningRangeMinimum()) {
				return Messages.getString("DialSetupPanel_RangeWarning2"); //$NON-NLS-1$
			}
		}
		if(canvasObject.isUseCriticalRange()) {
			if(canvasObject.getCriticalRangeMaximum() <= canvasObject.getCriticalRangeMinimum()) {
				return Messages.getString("DialSetupPanel_RangeWarning2"); //$NON-NLS-1$
			}
		}
		return null;
	}

		
	private XSimpleActionContext<TextAndFormatWrapper> createContext() {
		// The inspector edits the dial itself as both text format and number format target; the
		// casts require the QDial to implement both single-mutable interfaces.
		XSimpleActionContext<TextAndFormatWrapper> context = XSimpleActionContext.cFactory.create();
		context.setValue(new TextAndFormatWrapper(
				(IHasTextFormat.SingleMutable)getCanvasObject(), 
				(IHasNumberFormat.SingleMutable)getCanvasObject(), 
				context));
		return context;
	}

}
