package com.sytalin.chart.render.iapi;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.charttypes.IHasAutoGradient;
import com.sytalin.chart.core.api.series.IHasTransparency;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.api.series.QFilledSeriesFormat;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.core.iapi.IDataOffsetTranslator;
import com.sytalin.chart.core.iapi.QSeriesSelection;
import com.sytalin.chart.render.api.QChartContext;
import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.paint.Gradient;
import com.dornelix.general.core.api.paint.Pattern;
import com.dornelix.general.core.api.paint.PatternPaint;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.FillPattern;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.LineUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.selection.ISelection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;
import java.text.MessageFormat;

/**
 * Implements functionality for retrieving colors, line thicknesses, etc. for data series points.
 * 
 * The base logic of this implementation is also used by {@link PointAndLineFormatProvider}.
 */
public class GeneralItemFormatProvider {

	/**
	 * The fade amount used for drawn elements that represent non-selected series and/or points.
	 */
	protected static final double cSelectedItemAlpha = 0.4;
	
	/**
	 * The offset translator used for translating get method [series,point] params from chart indices to Sytalin offsets.
	 */
	protected final IDataOffsetTranslator offsetTranslator;
	
	/**
	 * True if we shouldn't ever use a point for formatting (such as if the chart type doesn't support point formats).
	 * If true, every get format request will use a point value of -1
	 */
	protected boolean noPointFormats = false; 

	/**
	 * The actual chart type, in order to examine stuff like 3D, gradient, etc.
	 */
	protected final IChartType chartType;

    /**
     * The current selection, used to paint non-selected series and points faded.
     */
	protected ISelection selection = null;

	/**
	 * Constructs a new instance for the given chart context, offset translator and selection.
	 */
	public GeneralItemFormatProvider(final QChartContext chartContext, final IDataOffsetTranslator offsetTranslator, ISelection selection) {
		// noPointFormats is set once here from the chart type and then makes translatePointIndex
		// return -1 for every point.
		this.chartType = chartContext.getChartType();
		if (! this.chartType.supportsPointFormats()) {
			noPointFormats = true;
		}
		if (offsetTranslator == null) {
			// With no translator given, a default one is built from the context's series and point
			// maps.
			this.offsetTranslator = new IDataOffsetTranslator.DefaultTranslator(chartContext.getSeriesMap(), chartContext.getPointMap());
		} else {
			this.offsetTranslator = offsetTranslator;
		}
		this.selection = selection;
	}
	
	/**
	 * Gets the chart type owned by this provider.
	 */
	protected IChartType getChartType() {
		return chartType;
	}

	/**
	 * Gets the specified format for the specified series and point.
	 * <p>
	 * This method should be used internally to get formats; don't call getSeriesPointFormat on the chart type directly.
	 * 
	 * @param formatInterface The format interface class.
	 * @param chartIndexSeries The Sytalin-space series index.
	 * @param chartIndexPoint The Sytalin-space point index.
	 * @return The format associated with the interface requested, for the interface, series, and point indices specified.
	 * @param <T> Inferred series format interface type, matching the formatInterface argument.
	 */
	protected <T extends ISeriesFormat> T getFormat(Class<T> formatInterface, int chartIndexSeries, int chartIndexPoint) {
		// Callers pass indices already translated by translateSeriesIndex and translatePointIndex.
		return this.chartType.getSeriesPointFormat(chartIndexSeries, chartIndexPoint).getInterface(formatInterface);
	}
	
	/**
	 * Translates the specified series index from chart space to Sytalin space. Implementations of this class should call this method to
	 * ensure that all objects share the same indexes when using ISeriesFormat interfaces.
	 * @param chartIndex The chart index for the series.
	 * @return The Sytalin offset for the series.
	 */
	protected int translateSeriesIndex(int chartIndex) {
		return this.offsetTranslator.toSytalinSeriesOffset(chartIndex);
	}
	
	/**
	 * Translates the specified point index from chart space to Sytalin space. Implementations 
	 * of this class should call this method to ensure that all objects share the same indices 
	 * when using ISeriesFormat interfaces. This method may return -1 without consulting the chart 
	 * index argument if this.noPointFormats is true.
	 * @param chartIndex The chart index for the point.
	 * @return The Sytalin offset for the point, or -1 if the this chart type does not support point 
	 * formatting.
	 */
	protected int translatePointIndex(int chartIndex) {
		// Returning -1 makes every point share the series-level format.
		if (noPointFormats) {
			return -1;
		} else {
			return this.offsetTranslator.toSytalinPointOffset(chartIndex); 
		}
	}
	
	/**
	 * Determines if the series should be drawn as part of the background rather than as a foreground element.
	 * 
	 * @param seriesChartIndex The index for the series.
	 * @param pointChartIndex The index for the point, or -1 if point data is ignored entirely.
	 * @return true if the series should be drawn as part of a background, or false to paint the series as a foreground element.
	 */
	protected boolean drawAsBackground(int seriesChartIndex, int pointChartIndex) {
		// if no selection, then we want paint all. Default is return false.
	    QSeriesSelection selection = (this.selection == null) ? null : this.selection.getInterface(QSeriesSelection.class);
		// With no selection, or one lacking the series interface, nothing is faded.
		if (selection != null) {
			if (!selection.containsSeries(seriesChartIndex)) {
				// if series not contains in selection then paint as a background.
				return true;
			}
			
			// if a point is selected, only the selected point is painted as foreground.
			if (!noPointFormats && selection.getSelectedPoint() != -1) {
				// This check applies only when point formats are supported. Otherwise a selected
				// series stays wholly in the foreground even when a point is selected.
				return !selection.isSelectedPoint(pointChartIndex);
			}
		}
		
		return false;
	}
	
	/**
	 * Verifies that the value is non-null, and throws a RuntimeException if not.
	 * @param <T> The value type.
	 * @param series The series index whose value failed to resolve.
	 * @param pt The point index whose value failed to resolve.
	 * @param value The resolved value.
	 * @return The value.
	 */
	@SuppressWarnings("boxing")
	protected <T> T validateValue(int series, int pt, T value) {
		if (value == null) {
			final String className = this.getClass().getSimpleName();
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			// Index 0 is getStackTrace and 1 is this method, so 2 is the direct caller. When
			// reached through handleMissingValue, that caller is handleMissingValue itself.
			String methodName = stackTrace[2].getMethodName();
			// The indices reported are the translated ones. MessageFormat groups digits, so series
			// 1234 prints as "1,234".
			String errMsg = MessageFormat.format("Failed to resolve format attribute in method \"{0}\" of class {1} for series {2}, point {3}.", methodName, className, series, pt); //$NON-NLS-1$
			throw new RuntimeException(errMsg);
		}
		return value;
	}
	
	/**
	 * Handles case when a value is missing for the specified series & point indices.
	 * 
	 * This implementation is the same as validateValue as the general case is to throw an exception. Subclasses may override this method for specific cases.
	 * @param <T> The value type.
	 * 
	 * @param series The series index to report
	 * @param pt The point index to report.
	 * @return The value to use in place of the missing value.
	 */
	protected <T> T handleMissingValue(int series, int pt) {
	    // In this class this always throws; subclasses may override it to return a substitute
	    // value.
	    return validateValue(series, pt, null);
	}

	/**
	 * Gets the fill paint for a shape at a given point.
	 * 
	 * @param series The data series offset.
	 * @param offsetIndex The data offset index of the point.
	 * @return The paint for the given index.
	 */
	public SubxPaint getPaint(int series, int offsetIndex) {
		// translate the series & offset index to chart indexes
		series = translateSeriesIndex(series);
		// Both parameters are overwritten, so everything below works with translated indices.
		offsetIndex = translatePointIndex(offsetIndex);
		
		// stays null if no format is found, which makes validateValue throw.
		SubxPaint result = null;
		
		ISeriesFormat siriesFormat = this.getFormat(ISeriesFormat.class, series, offsetIndex);
		if (siriesFormat != null) {
			SubxPaint seriesForeground = siriesFormat.getSeriesPaint();
			
			// the fill pattern decides how the series paint is used.
			QFilledSeriesFormat format = this.getFormat(QFilledSeriesFormat.class, series, offsetIndex);
			if (format != null) {
				// FillPattern cNone gives a transparent paint, cSolid gives the series paint, and
				// any other pattern gives a PatternPaint in a colour derived from the series
				// paint.
				if (format.getFillPattern() == FillPattern.cNone) {
				    result = SubxColor.TRANSPARENT;
				} else if (format.getFillPattern() == FillPattern.cSolid) {
				    result = seriesForeground;
				} else {
	                SubxColor background = PaintUtilities.getBestMatchingColor(seriesForeground);
					// The Pattern is looked up by the FillPattern ordinal, so the two enums must
					// keep matching order and Pattern must have at least as many values.
					result = PatternPaint.create(background, Pattern.values()[format.getFillPattern().ordinal()]);
				}
			} else {
			    result = seriesForeground;
			}
		}
		
		// Effects are applied to every resolved paint, including the transparent one.
		if (result != null) {
            result = applySpecialEffects(result, series, offsetIndex);
		}

		// Throws when no ISeriesFormat was found.
		return validateValue(series, offsetIndex, result);
	}

	/**
	 * Apply special effects such as autoGradient or transparency.
	 * @param paint the base paint
	 * @param translatedSeries the translated series index
	 * @param translatedPointOffset the translated point index
	 * @return the paint with effects added
	 */
	protected SubxPaint applySpecialEffects(SubxPaint paint,  int translatedSeries, int translatedPointOffset) {
		// The order is gradient, then transparency, then fading. For example, 25% transparency
		// scales alpha by 0.75, and fading is applied on top of that.
		SubxPaint result = paint;
        // determine whether gradient is in effect
        result = (SubxPaint)applyAutoGradient(result);

        // check for transparency
        QFilledSeriesFormat format = this.getFormat(QFilledSeriesFormat.class, translatedSeries, translatedPointOffset);
        if (format instanceof IHasTransparency.Single) {
        	result = PaintUtilities.adjustAlpha(result, 1d - ((IHasTransparency.Single)format).getPercentTransparency() / 100.0);
        }
        
        // check for fading...
        if (this.drawAsBackground(translatedSeries, translatedPointOffset)) {
            result = PaintUtilities.fade(result, cSelectedItemAlpha);
        }

        return result;
	}
	
	/**
	 *  If the chart type has auto gradient enabled and the paint is a Color then a gradient
	 *  is derived using this color and returned.
	 *  
	 *  @param paint the basic element paint
	 */
	public Paint applyAutoGradient(Paint paint) {
        IHasAutoGradient.SingleMutable hasAutoGradientInterface = this.chartType.getInterface(IHasAutoGradient.SingleMutable.class);
        // Only Color paints get a gradient; patterns and other paints pass through unchanged.
        if (hasAutoGradientInterface != null && hasAutoGradientInterface.isUseGradientPaint() && paint instanceof Color) {
            Color primaryColor = (Color)paint;
            Color[] colors = ColorUtilities.deriveGradientColors(primaryColor);
            Angle angle = hasAutoGradientInterface.getGradientAngle();
            paint = new Gradient(Gradient.Type.Linear, angle, colors, new double[]{0.0, 1.0});
        }
        return paint;
	}
	
	/**
	 * Returns <tt>true</tt> if an outline should be drawn for a particular component.
	 * 
	 * @param series The data series offset.
	 * @param dataIndex The group component set offset for which to get the information.
	 * @return Whether or not the outline should be drawn.
	 */
	public boolean isOutlineVisible(int series, int dataIndex) {
		// translate the series & offset index to chart indexes
		series = translateSeriesIndex(series);
		dataIndex = translatePointIndex(dataIndex);
		
		Color color = null;
		QGeneralSeriesFormat format = this.getFormat(QGeneralSeriesFormat.class, series, dataIndex);
		if (format != null) {
			color = format.getOutlineColor();
		}
		// A missing format, a null colour or a fully transparent colour all mean no outline, and
		// none of them throws.
		return (color != null && color.getAlpha() != 0);
	}

	/**
	 * Gets the line style for drawing an outline stroke.
	 * 
	 * @param series The data series offset.
	 * @param dataIndex The group component set offset for which to get the information.
	 * @return The line stroke to use when drawing the outline.
	 */
	public Stroke getOutlineStroke(int series, int dataIndex) {
		// translate the series & offset index to chart indexes
		series = translateSeriesIndex(series);
		dataIndex = translatePointIndex(dataIndex);
		
		QGeneralSeriesFormat format = this.getFormat(QGeneralSeriesFormat.class, series, dataIndex);
		if (format != null) {
			// The outline is always solid; only its thickness comes from the format.
			return LineUtilities.getStroke(XLineStyle.LinePattern.cSolid, format.getOutlineThickness());
		}
	    
	    // Unlike getOutlinePaint, a missing format goes through handleMissingValue, which
	    // subclasses can override.
	    return (Stroke) this.handleMissingValue(series, dataIndex);
	}

	/**
	 * Get the paint for drawing an outline.
	 * 
	 * @param series The data series offset.
	 * @param dataIndex The group component set offset for which to get the information.
	 * @return The paint to use for outlining the shape.
	 */
	public Paint getOutlinePaint(int series, int dataIndex) {
		// translate the series & offset index to chart indexes
		series = translateSeriesIndex(series);
		dataIndex = translatePointIndex(dataIndex);
		
		Paint paint = null;
		QGeneralSeriesFormat format = this.getFormat(QGeneralSeriesFormat.class, series, dataIndex);
		if (format != null) {
			// Extract the color.
			Color uipaint = format.getOutlineColor();
			
			// Handle transparency.
			if (format instanceof IHasTransparency.Single) {
				// Transparency is applied before fading, so the two compound.
				uipaint = PaintUtilities.adjustAlpha(uipaint, 1d - ((IHasTransparency.Single)format).getPercentTransparency() / 100.0);
			}
			
	        // check for fading...
	        if (this.drawAsBackground(series, dataIndex)) {
	        	uipaint = ColorUtilities.fadeColor(uipaint, (float)cSelectedItemAlpha);
	        }
	        paint = uipaint;
		}
		
		// A missing format always throws here, because validateValue is called directly rather
		// than handleMissingValue.
		return this.validateValue(series, dataIndex, paint);
	}

	/**
	 * Gets the paint to be used to for stat/trend line labels
	 */
	public Paint getStatisticalAnnotationPaint(int series, int dataIndex) {
		// translate the series & offset index to chart indexes
		series = translateSeriesIndex(series);
		dataIndex = translatePointIndex(dataIndex);
		// A fixed dark grey (0x44 = 68 per channel); only its alpha depends on the format.
		Paint paint = new Color(0x44, 0x44, 0x44);
		// If there is transparency information, take it into consideration and apply it to the annotation color too.
		QGeneralSeriesFormat format = (QGeneralSeriesFormat)this.getFormat(QFilledSeriesFormat.class, series, dataIndex);
		if (format instanceof IHasTransparency.Single) {
			paint = PaintUtilities.adjustAlpha(paint, 1d - ((IHasTransparency.Single)format).getPercentTransparency() / 100.0);
		}
        // paint is never null at this point, so this call never throws.
        return this.validateValue(series, dataIndex, paint);
	}

	/**
	 * Returns a new default BasicStroke (width 1.0) on each call.
	 */
	public Stroke getStatisticalAnnotationStroke() {
		return new BasicStroke();
	}

}
