/*
 * Builds the setup panel for a dial gadget and seeds a new dial from the spreadsheet cell
 * selection in the action context. setupDefaults copies the selection's number format and font
 * onto the dial. It then derives the minimum and maximum from that format and the cell value, and
 * splits the span into normal, warning and critical bands at its 50% and 75% points. setupPane
 * lays the property editors out in a three-column grid beside a text and format inspector, then
 * registers a listener that refreshes the inspector.
 */
package com.sytalin.chart2d.ui.internal.gadgets;

import com.sytalin.chart2d.core.iapi.gadgets.QDial;
import com.sytalin.chart2d.core.iapi.gadgets.QThermometer;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.dornelix.canvas.ui.iapi.AbstractSetupPanel;
import com.dornelix.canvas.ui.iapi.widgets.TextAndFormatWrapper;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.numberformat.NumberFormatTypes;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.XSimpleActionContext;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;
import com.dornelix.general.ui.iapi.MigLayoutConstants;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DialSetupPanel extends AbstractSetupPanel<QDial> {
	
	/**
	 * Refreshes the property inspector after any change on the dial, so edits made in the other
	 * editors show up in it.
	 */
	final IListener listener = new IPropertyObject.Mutable.ListenerAdapter() {
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property,
				V oldValue, V newValue) {
			widget.update();
		}
	};

	protected XPropertyInspectorWidget widget;

	protected String getTitle() {
		return Messages.getString("DialSetupPanel_Title");
	}

	/**
	 * Does nothing without a cell range selection. A MultipleValueException from any selection
	 * getter ends the method, keeping whatever was already applied.
	 */
	protected void setupDefaults(IActionContext context) {
		QInternalFullProjectionCellRange selection = (QInternalFullProjectionCellRange) context
				.getInterface(QInternalFullProjectionCellRange.class);

		if (selection != null) {
			try {

				// These sentinels mean no bound has been derived yet. Only a percent format
				// replaces them, with the 0..1 span of a fraction.
				double minimum = -Double.MAX_VALUE;
				double maximum = Double.MAX_VALUE;

				boolean isPercent = selection.getNumberFormat().getType().equals(NumberFormatTypes.cPercent);

				if (isPercent) {
					minimum = 0;
					maximum = 1;
				}

				getCanvasObject().setNumberFormat(selection.getNumberFormat());
				getCanvasObject().setFontBold(selection.isFontBold());
				getCanvasObject().setFontFace(selection.getFontFace());
				getCanvasObject().setFontItalic(selection.isFontItalic());
				getCanvasObject().setFontSize(selection.getFontSize());
				getCanvasObject().setFontStrikethrough(selection.isFontStrikethrough());
				getCanvasObject().setFontUnderline(selection.isFontUnderline());

				// When only one bound is derived, the other is placed 100 units away, so a minimum
				// of 0 alone gives a maximum of 100.
				if (minimum > -Double.MAX_VALUE) {
					getCanvasObject().setMinimum(minimum);
					if (maximum == Double.MAX_VALUE) {
						getCanvasObject().setMaximum(minimum + 100);
					}
				}

				if (maximum < Double.MAX_VALUE) {
					getCanvasObject().setMaximum(maximum);
					if (minimum == -Double.MAX_VALUE) {
						getCanvasObject().setMinimum(maximum - 100);
					}
				}

				// For a non-percent numeric cell, an underived bound is widened to keep the value
				// 50 units inside it. With a dial range of 0..100 and a cell value of 250, the
				// maximum becomes 300.
				if (selection.getValue().isNumber() && !isPercent) {
					double cellValue = selection.getValue().getNumberValue();

					if (getCanvasObject().getMinimum() > cellValue && minimum == -Double.MAX_VALUE) {
						getCanvasObject().setMinimum(cellValue - 50);
					}

					if (getCanvasObject().getMaximum() < cellValue && maximum == Double.MAX_VALUE) {
						getCanvasObject().setMaximum(cellValue + 50);
					}
				}

				// Reads back the bounds the dial actually holds so the bands follow them. For
				// 0..300 the bands are 0..150, 150..225 and 225..300, each sharing an edge with
				// the next.
				minimum = getCanvasObject().getMinimum();
				maximum = getCanvasObject().getMaximum();
				double range = maximum - minimum;

				getCanvasObject().setNormalRangeMinimum(minimum);
				getCanvasObject().setNormalRangeMaximum(minimum + range * .5);

				getCanvasObject().setWarningRangeMinimum(minimum + range * .5);
				getCanvasObject().setWarningRangeMaximum(minimum + range * .75);

				getCanvasObject().setCriticalRangeMinimum(minimum + range * .75);
				getCanvasObject().setCriticalRangeMaximum(maximum);
			} catch (MultipleValueException e) {
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected void setupPane() {
		// Cells wrap after three columns, sized free, 100 and 220 pixels with 10-pixel gaps.
		// Twenty fixed rows are followed by a growing row that takes the spare height.
		setLayout(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap 3"), "[]10[100]10[220]",
				"[][][][][][][][][][][][][][][][][][][][][grow]"));

		// row 1
		addProperty(QDial.minimum);
		// The inspector spans all rows and edits text and number format through the context from
		// createContext.
		widget = addInspector(createContext(), "spany", false);
		addProperty(QDial.maximum);

		addProperty(QDial.dialType, "wrap", true);

		// row 2
		addProperty(QThermometer.useNormalRange, "wrap", false);

		// row 3
		addProperty(QThermometer.normalRangeMinimum);
		addProperty(QThermometer.normalRangeMaximum);
		addProperty(QThermometer.normalRangeColor);

		// row 4
		addProperty(QThermometer.useWarningRange, "wrap", false);

		// row 5
		addProperty(QThermometer.warningRangeMinimum);
		addProperty(QThermometer.warningRangeMaximum);
		addProperty(QThermometer.warningRangeColor);

		// row 6
		addProperty(QThermometer.useCriticalRange, "wrap", false);

		// row 7
		addProperty(QThermometer.criticalRangeMinimum);
		addProperty(QThermometer.criticalRangeMaximum);
		addProperty(QThermometer.criticalRangeColor, "wrap", false);

		// row 8
		addProperty(QDial.dialBackgroundColor);
		addProperty(QDial.dialFrameColor);

		// row 9
		addProperty(QDial.needleStyle);
		addProperty(QDial.needleFillColor);
		addProperty(QDial.needleOutlineColor, "wrap", false);

		// This empty filler grows vertically so the editors stay packed at the top.
		add(new JPanel(), "spanx 2, growy");

		// Must follow the addInspector call above, because the listener dereferences widget on the
		// first change.
		getCanvasObject().addListener(listener);
		update();
	}

	/**
	 * Wraps the dial as both the text-format and the number-format target of one context. The
	 * casts require the dial to implement both single-mutable interfaces, or a ClassCastException
	 * is thrown.
	 */
	private XSimpleActionContext<TextAndFormatWrapper> createContext() {
		XSimpleActionContext<TextAndFormatWrapper> context = XSimpleActionContext.cFactory.create();
		context.setValue(new TextAndFormatWrapper((IHasTextFormat.SingleMutable) getCanvasObject(),
				(IHasNumberFormat.SingleMutable) getCanvasObject(), context));
		return context;
	}
}
