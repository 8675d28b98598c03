/*
 * Builds the setup panel for a QSlider: a grid of its bounds, tick, orientation and display
 * properties next to a text and number format inspector. setupPane lays out the controls and adds
 * a listener that refreshes the inspector whenever the slider changes; tearDown removes it.
 * setupDefaults seeds the slider from the spreadsheet cell range in the action context. It copies
 * the range's font and colour, then derives bounds, tick spacing, snapping and number format from
 * the cell's number format, its number or list constraint and its current value.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QSlider;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.engine.api.QConditionalExpression;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QListConstraint;
import com.sytalin.engine.api.constraint.QNumberConstraint;
import com.dornelix.canvas.ui.iapi.AbstractSetupPanel;
import com.dornelix.canvas.ui.iapi.widgets.TextAndFormatWrapper;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.numberformat.NumberFormatTypes;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.XSimpleActionContext;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;
import com.dornelix.general.ui.iapi.MigLayoutConstants;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SliderSetupPanel extends AbstractSetupPanel<QSlider> {

	/**
	 * Keeps the inspector in step with the slider. widget is assigned in setupPane before this
	 * listener is registered, so it is never null here.
	 */
	final IListener listener = new IPropertyObject.Mutable.ListenerAdapter() {
		@Override
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(final T object, final XProperty<? super T, V> property, final V oldValue, final V newValue) {
			widget.update();
		}
	};

	protected XPropertyInspectorWidget widget;

	@Override
	protected void setupPane() {
		setLayout(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap 3"), "[]10[100]10[220]", "[][][][][][][][grow]")); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		addProperty(QSlider.minimum);
		// Added right after the first property, so the inspector takes the next column and spans
		// all rows.
		widget = addInspector(createContext(), "spany", false); //$NON-NLS-1$
		addProperty(QSlider.maximum);
		addProperty(QSlider.majorTickSpacing);
		addProperty(QSlider.minorTickSpacing);
		addProperty(QSlider.orientation);
		addProperty(QSlider.displayLabels);
		addProperty(QSlider.displayTicks);
		addProperty(QSlider.snapToTicks);
		addProperty(QSlider.inverted, "wrap", false); //$NON-NLS-1$
		// Filler in the last, growing row takes up the spare height.
		add(new JPanel(), "spanx 2, growy"); //$NON-NLS-1$
		getCanvasObject().addListener(listener);
	}

	@Override
	protected void tearDown() {
		getCanvasObject().removeListener(listener);
	}

	@Override
	protected void setupDefaults(IActionContext context) {
		// Defaults are derived only when the context offers a cell range; otherwise nothing is
		// changed.
		QInternalFullProjectionCellRange selection = context.getInterface(QInternalFullProjectionCellRange.class);
		if (selection != null) {
			try {
				// Double.MIN_VALUE / Double.MAX_VALUE mark an unset minimum / maximum
				double minimum = Double.MIN_VALUE;
				double maximum = Double.MAX_VALUE;
				boolean snapToTicks = false;
				// -1 marks a spacing that is computed from the final range further down.
				double minorSpacing = -1;
				double majorSpacing = -1;
				INumberFormat numberFormat = selection.getNumberFormat();
				boolean isPercent = numberFormat != null && numberFormat.getType().equals(NumberFormatTypes.cPercent);
				// Percent cells default to 0..1, which is 0% to 100%.
				if (isPercent) {
					minimum = 0;
					maximum = 1.0;
				}
				getCanvasObject().setDisplayLabels(true);
				getCanvasObject().setFontBold(selection.isFontBold());
				getCanvasObject().setFontFace(selection.getFontFace());
				getCanvasObject().setFontItalic(selection.isFontItalic());
				getCanvasObject().setFontSize(selection.getFontSize());
				getCanvasObject().setFontStrikethrough(selection.isFontStrikethrough());
				getCanvasObject().setFontUnderline(selection.isFontUnderline());
				getCanvasObject().setForegroundColor(selection.getForegroundColor());

				QInputCellConstraintList constraints = selection.getValueConstraints();
				QNumberConstraint nc = QInputCellConstraintList.Util.getConstraint(constraints, QNumberConstraint.class);
				QListConstraint lc = QInputCellConstraintList.Util.getConstraint(constraints, QListConstraint.class);
				if (nc != null) {
					// An Integer number constraint turns on snapping with a minor step of 1.
					snapToTicks = nc.getType().equals("Integer"); //$NON-NLS-1$
					if (snapToTicks) {
						minorSpacing = 1;
					}
					QConditionalExpression expr = nc.getValidationExpression();
					if (expr != null) {
						// Parsed bounds replace the current values only for the sides the
						// expression actually states.
						SubxPoint bounds = getBoundsFromExpression(expr.toString(), snapToTicks);
						if (bounds.x != Double.MIN_VALUE) {
							minimum = bounds.x;
						}
						if (bounds.y < Double.MAX_VALUE) {
							maximum = bounds.y;
						}
					}
				} else if (lc != null) {
					snapToTicks = true;
					boolean fail = false;
					// Non-numeric entries become -Double.MAX_VALUE, which sorts first and makes
					// the loop fail at once.
					List<Double> list = CollectionUtilities.convertToList(lc.getListValues(), new Converter<QValue, Double>() {
						@Override
						public Double convert(QValue value) {
							if (value.isNumber()) {
								return value.getNumberValue();
							} else {
								return -Double.MAX_VALUE;
							}
						}
					});
					QuickSort.sort(list);
					// the list is usable only if its sorted numbers are evenly spaced
					minimum = Double.MIN_VALUE;
					maximum = Double.MAX_VALUE;
					// The first sorted value fixes minimum, the second fixes the step, and each
					// later value must be one step further within 1e-10. Example: 2, 4, 6, 8 gives
					// minimum 2, maximum 8 and minor step 2; 2, 4, 7 fails.
					for (double value : list) {
						if (minimum == Double.MIN_VALUE) {
							if (value != -Double.MAX_VALUE) {
								minimum = value;
								maximum = value;
								majorSpacing = 1;
								minorSpacing = 1;
							} else {
								fail = true;
								break;
							}
						} else {
							if (maximum == minimum) {
								maximum = value;
								minorSpacing = maximum - minimum;
							} else if (Math.abs(value - maximum - minorSpacing) > 1e-10) {
								fail = true;
								break;
							} else {
								maximum = value;
							}
						}
					}
					// On failure every list-derived value returns to its marker, so the generic
					// defaults below apply.
					if (fail) {
						snapToTicks = false;
						minimum = Double.MIN_VALUE;
						maximum = Double.MAX_VALUE;
						majorSpacing = -1;
						minorSpacing = -1;
					} else {
						// The major spacing spans the whole list, so major ticks fall only at its
						// two ends.
						majorSpacing = maximum - minimum;
					}
				}
				// When only one bound is known, the other is placed 100 away; e.g. a minimum of 5
				// alone gives 5..105.
				if (minimum != Double.MIN_VALUE) {
					getCanvasObject().setMinimum(minimum);
					if (maximum == Double.MAX_VALUE) {
						getCanvasObject().setMaximum(minimum + 100);
					}
				}
				if (maximum < Double.MAX_VALUE) {
					getCanvasObject().setMaximum(maximum);
					if (minimum == Double.MIN_VALUE) {
						getCanvasObject().setMinimum(maximum - 100);
					}
				}
				// The cell's current value widens an unconstrained side to fit it with a margin of
				// 50; e.g. bounds 0..100, value 130 and no known maximum give a maximum of 180.
				// Percent cells are skipped to keep 0..1.
				if (selection.getValue().isNumber() && !isPercent) {
					double cellValue = selection.getValue().getNumberValue();
					if (getCanvasObject().getMinimum() > cellValue && minimum == Double.MIN_VALUE) {
						getCanvasObject().setMinimum(cellValue - 50);
					}
					if (getCanvasObject().getMaximum() < cellValue && maximum == Double.MAX_VALUE) {
						getCanvasObject().setMaximum(cellValue + 50);
					}
				}
				// Unset spacings become a twentieth (minor) and a fifth (major) of the final
				// range; e.g. 0..100 gives 5 and 20.
				double range = getCanvasObject().getMaximum() - getCanvasObject().getMinimum();
				getCanvasObject().setMinorTickSpacing(minorSpacing == -1 ? range / 20 : minorSpacing);
				getCanvasObject().setMajorTickSpacing(majorSpacing == -1 ? range / 5 : majorSpacing);
				// Without a cell format, the locale default is used, or a plain "0" format if the
				// major spacing is whole within 1e-6.
				if (numberFormat == null) {
					numberFormat = XStandardNumberFormat.cFactory.getDefaultFormat(Locale.getDefault());
					if (Math.abs(getCanvasObject().getMajorTickSpacing() - Math.floor(getCanvasObject().getMajorTickSpacing())) < 1e-6) {
						numberFormat = XStandardNumberFormat.cFactory.getNumberFormat("0", Locale.getDefault()); //$NON-NLS-1$
					}
				}
				getCanvasObject().setNumberFormat(numberFormat);
				getCanvasObject().setSnapToTicks(snapToTicks);
			} catch (MultipleValueException useDefaultSettings) {
			}
		}
	}

	/**
	 * Parses text of the form "> a and < b", where either side may be missing and either operator
	 * may be followed by "=", using unsigned decimals; text that does not fully match keeps both
	 * markers. For integer constraints strict bounds tighten by one: "> 3 and < 10" gives 4..9,
	 * while ">= 3 and <= 10" gives 3..10.
	 */
	private SubxPoint getBoundsFromExpression(String string, boolean intOnly) {
		SubxPoint point = new SubxPoint(Double.MIN_VALUE, Double.MAX_VALUE);
		Pattern pattern = Pattern.compile("(?:>\\s*(=)?\\s*(\\d+\\.?\\d*))?(?:\\s*and\\s*)?(?:<\\s*(=)?\\s*(\\d+\\.?\\d*))?");//$NON-NLS-1$
		Matcher matcher = pattern.matcher(string);
		if (matcher.matches()) {
			if (matcher.group(2) != null) {
				point.x = Double.parseDouble(matcher.group(2));
				if (intOnly && matcher.group(1) == null) {
					point.x++;
				}
			}
			if (matcher.group(4) != null) {
				point.y = Double.parseDouble(matcher.group(4));
				if (intOnly && matcher.group(3) == null) {
					point.y--;
				}
			}
		}
		return point;
	}

	@Override
	protected String getTitle() {
		return Messages.getString("SliderSetupPanel_Title"); //$NON-NLS-1$
	}

	/**
	 * The casts require the slider to implement both single-mutable format interfaces, so the
	 * inspector can edit its text and number format.
	 */
	private XSimpleActionContext<TextAndFormatWrapper> createContext() {
		XSimpleActionContext<TextAndFormatWrapper> context = XSimpleActionContext.cFactory.create();
		context.setValue(new TextAndFormatWrapper((IHasTextFormat.SingleMutable)getCanvasObject(),
			(IHasNumberFormat.SingleMutable)getCanvasObject(), context));
		return context;
	}
}
