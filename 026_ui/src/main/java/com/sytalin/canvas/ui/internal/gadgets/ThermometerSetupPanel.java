/*
 * Builds the setup panel for a thermometer gadget. It first seeds the thermometer's number format,
 * font and scale from the selected spreadsheet cells. It then lays out editors for the scale, the
 * mercury and three colour ranges beside a property inspector. The inspector edits a wrapper that
 * passes background and line properties on to the same thermometer. A listener keeps the inspector
 * in step from setupPane until tearDown.
 */
package com.sytalin.canvas.ui.internal.gadgets;

import com.sytalin.canvas.core.iapi.gadgets.QThermometer;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.dornelix.canvas.ui.iapi.AbstractSetupPanel;
import com.dornelix.canvas.ui.iapi.widgets.TextAndFormatWrapper;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.numberformat.NumberFormatTypes;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.XSimpleActionContext;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;
import com.dornelix.general.ui.iapi.MigLayoutConstants;

import java.awt.Color;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ThermometerSetupPanel extends AbstractSetupPanel<QThermometer>
{
	/**
	 * Refreshes the inspector on every property change of the thermometer, so edits made through
	 * the other property editors show up there too.
	 */
	final IListener listener = new IPropertyObject.Mutable.ListenerAdapter()
	{

		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue,
				V newValue)
		{
			widget.update();
		}
	};

	protected XPropertyInspectorWidget widget;

	protected String getTitle()
	{
		return Messages.getString("ThermometerSetupPanel_Title"); //$NON-NLS-1$
	}

	protected void setupDefaults(IActionContext context)
	{
		// Without a cell-range selection in the context, no defaults are applied and the
		// thermometer keeps its current values.
		QInternalFullProjectionCellRange selection = context.getInterface(QInternalFullProjectionCellRange.class);
		if (selection != null)
		{
			try
			{
				// The extreme values mark a bound as not set; only a percent-formatted selection
				// replaces them, with 0 and 1.
				double minimum = -Double.MAX_VALUE;
				double maximum = Double.MAX_VALUE;
				boolean isPercent = selection.getNumberFormat().getType().equals(NumberFormatTypes.cPercent);
				if (isPercent)
				{
					minimum = 0.0;
					maximum = 1;
				}
				getCanvasObject().setNumberFormat(selection.getNumberFormat());
				getCanvasObject().setFontBold(selection.isFontBold());
				getCanvasObject().setFontFace(selection.getFontFace());
				getCanvasObject().setFontItalic(selection.isFontItalic());
				getCanvasObject().setFontSize(selection.getFontSize());
				getCanvasObject().setFontStrikethrough(selection.isFontStrikethrough());
				getCanvasObject().setFontUnderline(selection.isFontUnderline());
				// For a percent selection both bounds are set, so the scale becomes 0 to 1 and
				// neither 100-wide fallback applies; a fallback runs only when exactly one bound
				// was chosen.
				if (minimum > -Double.MAX_VALUE)
				{
					getCanvasObject().setMinimum(minimum);
					if (maximum == Double.MAX_VALUE)
					{
						// If not set.
						getCanvasObject().setMaximum(minimum + 100);
					}
				}
				if (maximum < Double.MAX_VALUE)
				{
					getCanvasObject().setMaximum(maximum);
					if (minimum == -Double.MAX_VALUE)
					{
						getCanvasObject().setMinimum(maximum - 100);
					}
				}
				// Only for a non-percent numeric cell, the existing scale is widened to include
				// the cell value with 50 to spare; e.g. a maximum of 100 and a cell value of 150
				// give a new maximum of 200.
				if (selection.getValue().isNumber() && !isPercent)
				{
					double cellValue = selection.getValue().getNumberValue();
					if ((getCanvasObject().getMinimum() > cellValue) && (minimum == -Double.MAX_VALUE))
					{
						getCanvasObject().setMinimum(cellValue - 50.0);
					}
					if ((getCanvasObject().getMaximum() < cellValue) && (maximum == Double.MAX_VALUE))
					{
						getCanvasObject().setMaximum(cellValue + 50.0);
					}
				}
				// The bounds are read again because the steps above may have changed either one.
				maximum = getCanvasObject().getMaximum();
				minimum = getCanvasObject().getMinimum();
				double range = getCanvasObject().getMaximum() - getCanvasObject().getMinimum();
				// The scale is split into three bands that follow each other: normal covers the
				// lower half, warning the next quarter and critical the top quarter; for 0 to 1
				// that is 0 to 0.5, 0.5 to 0.75 and 0.75 to 1.
				getCanvasObject().setNormalRangeMinimum(minimum);
				getCanvasObject().setNormalRangeMaximum(minimum + range * 0.5);
				getCanvasObject().setWarningRangeMinimum(minimum + range * 0.5);
				getCanvasObject().setWarningRangeMaximum(minimum + range * 0.75);
				getCanvasObject().setCriticalRangeMinimum(minimum + range * 0.75);
				getCanvasObject().setCriticalRangeMaximum(maximum);
			}
			catch (MultipleValueException ex)
			{
				// A MultipleValueException stops setup at the call that threw it; settings applied
				// before that call stay in place.
				;
			}
		}
	}

	protected void setupPane()
	{
		// Three columns, the second 100 wide and the third 220 wide, 10 apart, with a wrap after
		// every three cells; there are eighteen row slots and only the last one grows.
		setLayout(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap 3"), "[]10[100]10[220]", //$NON-NLS-1$//$NON-NLS-2$
				"[][][][][][][][][][][][][][][][][][grow]")); //$NON-NLS-1$

		addProperty(QThermometer.minimum);
		// The inspector is added right after the minimum editor and spans rows, so it sits beside
		// the property editors that follow.
		widget = addInspector(createContext(), "spany", false); //$NON-NLS-1$
		addProperty(QThermometer.maximum);

		addProperty(QThermometer.showValueInBulb, "wrap", true); //$NON-NLS-1$
		addProperty(QThermometer.mercuryColor);
		addProperty(QThermometer.useRangeColors, "wrap", false); //$NON-NLS-1$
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

		// An empty panel spanning two columns grows vertically to take up the spare height at the
		// bottom.
		add(new JPanel(), "spanx 2, growy"); //$NON-NLS-1$

		// The listener is registered only once widget exists, because it calls widget.update();
		// tearDown must remove it.
		getCanvasObject().addListener(listener);

		update();
	}

	@Override
	protected void tearDown()
	{
		getCanvasObject().removeListener(listener);
	}

	/**
	 * Builds the context the inspector edits; its value is a wrapper that is also given this same
	 * context.
	 */
	private XSimpleActionContext<ThermometerWrapper> createContext()
	{
		XSimpleActionContext<ThermometerWrapper> context = XSimpleActionContext.cFactory.create();
		context.setValue(new ThermometerWrapper(getCanvasObject(), context));
		return context;
	}
	
	/**
	 * Shows the thermometer to the inspector as text and format plus background and line
	 * properties; every background and line call goes unchanged to the thermometer.
	 */
	private static class ThermometerWrapper extends TextAndFormatWrapper implements
			IHasBackground.SingleMutable, IHasLine.SingleMutable
	{
		QThermometer thermometer;

		public ThermometerWrapper(QThermometer canvasObject, XSimpleActionContext<? extends TextAndFormatWrapper> context)
		{
			// The thermometer fills both wrapped roles, and the raw cast lets the wildcard-typed
			// context through.
			super(canvasObject, canvasObject, (XSimpleActionContext) context);
			thermometer = canvasObject;
		}

		@Override
		public SubxPaint getBackgroundColor()
		{
			return thermometer.getBackgroundColor();
		}

		@Override
		public boolean allowGradientFill()
		{
			return thermometer.allowGradientFill();
		}

		@Override
		public boolean allowNoFill()
		{
			return thermometer.allowNoFill();
		}

		@Override
		public boolean canSetBackgroundColor()
		{
			return thermometer.canSetBackgroundColor();
		}

		@Override
		public void setBackgroundColor(SubxPaint paint)
		{
			thermometer.setBackgroundColor(paint);
		}

		@Override
		public int getLineThickness()
		{
			return thermometer.getLineThickness();
		}

		@Override
		public XLineStyle.LinePattern getLinePattern()
		{
			return thermometer.getLinePattern();
		}

		@Override
		public Color getLineColor()
		{
			return thermometer.getLineColor();
		}

		@Override
		public boolean canSetLineThickness()
		{
			return thermometer.canSetLineThickness();
		}

		@Override
		public void setLineThickness(int thickness)
		{
			thermometer.setLineThickness(thickness);
		}

		@Override
		public boolean canSetLinePattern()
		{
			return thermometer.canSetLinePattern();
		}

		@Override
		public void setLinePattern(XLineStyle.LinePattern pattern)
		{
			thermometer.setLinePattern(pattern);
		}

		@Override
		public boolean canSetLineColor()
		{
			return thermometer.canSetLineColor();
		}

		@Override
		public void setLineColor(Color color)
		{
			thermometer.setLineColor(color);
		}

	}

}
