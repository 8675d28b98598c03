/*
 * Resolves the drawing attributes of one series point: fill paint, outline visibility, stroke and
 * paint, and annotation paint. Each getter turns viewable indices into data offsets through the
 * offset translator, asks the chart type for that point's series format and takes the interface it
 * needs from it. Paints then get effects added in turn: auto gradient, transparency, and fading
 * for items outside the current series selection. A required value that cannot be resolved ends in
 * a RuntimeException naming the calling method and the indices. When the chart type has no point
 * formats, point offsets become -1 before any lookup.
 */
package com.sytalin.chart.ui.iapi;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.charttypes.IHasAutoGradient;
import com.sytalin.chart.core.api.series.IHasTransparency;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.api.series.QFilledSeriesFormat;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.core.iapi.IDataOffsetTranslator;
import com.sytalin.chart.core.iapi.QSeriesSelection;
import com.sytalin.chart.ui.api.QChartContext;
import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.paint.Gradient;
import com.dornelix.general.core.api.paint.IPattern;
import com.dornelix.general.core.api.paint.Pattern;
import com.dornelix.general.core.api.paint.PatternPaint;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.FillPattern;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.LineUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.selection.ISelection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;

/**
 * General series point format provider.
 */
public class GeneralItemFormatProvider {

	/**
	 * Alpha for other than new/changed selection.
	 * 
	 */
	protected static final double cSelectedItemAlpha = 0.4;

	/** Chart type object, if we have a full chart type. */
	protected IChartType chartType;

	/** Offset translator. 
	 *
	 */
	protected IDataOffsetTranslator offsetTranslator;
	
	/**
	 * May be null; it is read only to decide which items are faded as background.
	 */
	protected ISelection selection;

	/**
	 * Set at construction if the chart type doesn't support point formats.
	 * Prevents unnecessary calls.
	 */
	protected boolean noPointFormats;
	
	/**
	 * Construct with the given chart context.
	 * 
	 * @param context chart context
	 * @param offsetTranslator offset translator for series and point offsets
	 * @param selection 
	 */
	public GeneralItemFormatProvider(QChartContext context, 
                                    IDataOffsetTranslator offsetTranslator, ISelection selection) {
		super();
		
		this.chartType = context.getChartType();
    this.selection = null;
		noPointFormats = false;
		if (!chartType.supportsPointFormats())
			this.noPointFormats = true;

		// A null translator is replaced by a default one built from the context's series and point
		// maps, so the translate methods never see null.
		if (offsetTranslator == null) offsetTranslator = 
      new IDataOffsetTranslator.DefaultTranslator(context.getSeriesMap(), context.getPointMap());
		this.offsetTranslator = offsetTranslator;
    this.selection = selection;
	}

	protected IChartType getChartType() {
		return chartType;
	}

	protected <T extends ISeriesFormat> T getFormat(Class<T> clazz, int series, int point) {
		// Unchecked cast of getInterface's result; callers such as getPaint treat a null result as
		// "this format lacks that interface".
		return (T)chartType.getSeriesPointFormat(series, point).getInterface(clazz);
	}

	/** 
	 * Translated series Index. 
	 *
	 */
	protected int translateSeriesIndex(int given) {
		return offsetTranslator.toSytalinSeriesOffset(given);
	}

	/** 
	 * Translated point Index. 
	 *
	 */
	protected int translatePointIndex(int given) {
		// Without point formats, every point is looked up with -1 instead of its own offset.
		if (noPointFormats)
			return -1;
		return offsetTranslator.toSytalinPointOffset(given);
	}
	
	protected boolean drawAsBackground(int viewableSeriesIndex, int viewablePointIndex) {
    // Fading rules: with no series selection nothing fades; a series outside the selection fades;
    // inside a selected series, when a point is selected and point formats exist, only the other
    // points fade.
    QSeriesSelection seriesSelection = (selection == null) ? null :
                        (QSeriesSelection)selection.getInterface(QSeriesSelection.class);
    if (seriesSelection != null) {
      if (!seriesSelection.containsSeries(viewableSeriesIndex))
        return true;
      else {
        if (!noPointFormats && seriesSelection.getSelectedPoint() != -1) {
          if (!seriesSelection.isSelectedPoint(viewablePointIndex))
            return true;
        }
        return false;
      }
    }
		return false;
	}
	
	@SuppressWarnings("hiding")
	protected <T> T validateValue(int viewableSeriesIndex, int viewablePointIndex, T value) {
		if (value == null) {
			String className = this.getClass().getSimpleName();
			// Frame 0 is getStackTrace and frame 1 is validateValue, so frame 2 is whatever called
			// validateValue; a call through handleMissingValue therefore names handleMissingValue.
			String methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
			throw new RuntimeException(Printf.format(
					"Failed to resolve format attribute in method \"{0}\" of class {1} for series {2}, point {3}.",
					new Object[] {methodName, className, Integer.valueOf(viewableSeriesIndex),
							Integer.valueOf(viewablePointIndex)}));
		}
		return value;
	}

	@SuppressWarnings("hiding")
	protected <T> T handleMissingValue(int viewableSeriesIndex, int viewablePointIndex) {
		// This always throws, because validateValue rejects null; the generic return type lets
		// callers assign the call to a variable of any type.
		return validateValue(viewableSeriesIndex, viewablePointIndex, null);
	}
	
	public SubxPaint getPaint(int viewableSeriesIndex, int viewablePointIndex) {
		int series = translateSeriesIndex(viewableSeriesIndex);
		int point = translatePointIndex(viewablePointIndex);
		SubxPaint paint = null;
		ISeriesFormat seriesFormat = getFormat(ISeriesFormat.class, series, point);
		if (seriesFormat != null) {
			SubxPaint seriesColor = seriesFormat.getSeriesPaint();
			QFilledSeriesFormat paintType = getFormat(QFilledSeriesFormat.class, series, point);
			if (paintType != null) {
				// The fill pattern picks the paint: none gives transparent, solid gives the series
				// paint, and any other pattern is drawn in the series paint's closest plain color
				// using the Pattern at the same ordinal, so FillPattern and Pattern must keep the
				// same order.
				if (paintType.getFillPattern() == FillPattern.cNone)
					paint = SubxColor.TRANSPARENT;
				else if (paintType.getFillPattern() == FillPattern.cSolid)
					paint = seriesColor;
				else
					paint = PatternPaint.create(PaintUtilities.getBestMatchingColor(seriesColor),
							(IPattern)Pattern.values()[paintType.getFillPattern().ordinal()]);
			}
			else paint = seriesColor;
		}
		// Effects are applied before validation, so the null check sees the final paint.
		paint = applySpecialEffects(paint, series, point);
		return validateValue(series, point, paint);
	}

	protected SubxPaint applySpecialEffects(SubxPaint paint, int series, int point) {
		Paint ret = paint;
		IHasAutoGradient.SingleMutable hasAutoGradient = (IHasAutoGradient.SingleMutable)chartType
		        .getInterface(IHasAutoGradient.SingleMutable.class);
		// Only plain Color paints become gradients; patterns and other paints pass through. The
		// derived colors run from offset 0 to 1 at the configured angle.
		if (hasAutoGradient != null && hasAutoGradient.isUseGradientPaint() && ret instanceof Color) {
			Color color = (Color)ret;
			Color[] colors = ColorUtilities.deriveGradientColors(color);
			Angle angle = hasAutoGradient.getGradientAngle();
			ret = new Gradient(Gradient.Type.Linear, angle, colors,new double[] {0.0,1.0});
		}
		QFilledSeriesFormat filledSeriesFormat = getFormat(QFilledSeriesFormat.class, series, point);
		// The transparency percent becomes an alpha factor: 30 percent gives 1.0 - 0.3 = 0.7.
		if (filledSeriesFormat instanceof IHasTransparency.Single)
			ret = PaintUtilities.adjustAlpha(ret, 1.0 - ((IHasTransparency.Single)filledSeriesFormat).getPercentTransparency()
			        / 100.0);

		// Fading comes last, so it applies on top of the gradient and the transparency, at alpha
		// 0.4.
		if (drawAsBackground(series, point))
			ret = PaintUtilities.fade(ret, cSelectedItemAlpha);
			
		return (SubxPaint)ret;
	}

	public boolean isOutlineVisible(int viewableSeriesIndex, int viewablePointIndex) {
		int series = translateSeriesIndex(viewableSeriesIndex);
		int point = translatePointIndex(viewablePointIndex);
		Color color = null;
		QGeneralSeriesFormat fmt = getFormat(QGeneralSeriesFormat.class, series, point);
		if (fmt != null)
			color = fmt.getOutlineColor();
		// The outline counts as visible only when a color exists and is not fully transparent; a
		// missing format means invisible, not an error.
		return color == null ? false : color.getAlpha() != 0;
	}

	public Stroke getOutlineStroke(int viewableSeriesIndex, int viewablePointIndex) {
		int series = translateSeriesIndex(viewableSeriesIndex);
		int point = translatePointIndex(viewablePointIndex);
		Stroke stroke = null;
		QGeneralSeriesFormat fmt = getFormat(QGeneralSeriesFormat.class, series, point);
		if (fmt != null)
			stroke = LineUtilities.getStroke(XLineStyle.LinePattern.cSolid, fmt.getOutlineThickness());
		else
			stroke = handleMissingValue(series, point);
		return stroke;
	}

	public Paint getOutlinePaint(int viewableSeriesIndex, int viewablePointIndex) {
		int series = translateSeriesIndex(viewableSeriesIndex);
		int point = translatePointIndex(viewablePointIndex);
		Paint paint = null;
		QGeneralSeriesFormat fmt = getFormat(QGeneralSeriesFormat.class, series, point);
		if (fmt != null)
		{
			paint = fmt.getOutlineColor();
			// The outline follows the same transparency and fading rules as the fill, but gets no
			// gradient, and fadeColor needs the outline color to be a Color.
			if (fmt instanceof IHasTransparency.Single)
				paint = PaintUtilities.adjustAlpha(paint, 1.0 - ((IHasTransparency.Single)fmt).getPercentTransparency() / 100.0);
			if (drawAsBackground(series, point))
				paint = ColorUtilities.fadeColor((Color)paint,(float)cSelectedItemAlpha);
		}
		return validateValue(series, point, paint);
	}


	public Paint getStatisticalAnnotationPaint(int viewableSeriesIndex, int viewablePointIndex) {
		// Annotations start black, and only the point's transparency changes them: 50 percent
		// gives an alpha factor of 0.5.
		Paint paint = Color.BLACK;
		QGeneralSeriesFormat fmt = (QGeneralSeriesFormat)getFormat(QFilledSeriesFormat.class,
				translateSeriesIndex(viewableSeriesIndex), translatePointIndex(viewablePointIndex));
		if (fmt instanceof IHasTransparency.Single)
			paint = PaintUtilities.adjustAlpha(paint, 1.0 - ((IHasTransparency.Single)fmt).getPercentTransparency() / 100.0);
		return validateValue(viewableSeriesIndex, viewablePointIndex, paint);
	}

	public Stroke getStatisticalAnnotationStroke() {
		// Returns a new default BasicStroke on each call: solid, width 1.
		return new BasicStroke();
	}
}
