package com.sytalin.chart.render.iapi;

import com.sytalin.chart.core.api.QChartSymbol;
import com.sytalin.chart.core.api.series.QLineSeriesFormat;
import com.sytalin.chart.core.api.series.QPointSeriesFormat;
import com.sytalin.chart.core.api.series.QSeriesLineStyle;
import com.sytalin.chart.core.iapi.IDataOffsetTranslator;
import com.sytalin.chart.core.iapi.QSeriesSelection;
import com.sytalin.chart.render.api.QChartContext;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.selection.ISelection;

import java.awt.Color;
import java.awt.Stroke;

/**
 * Sub-class of {@link GeneralItemFormatProvider} that also provides symbol and line formatting
 * for series.
 */
public class PointAndLineFormatProvider extends GeneralItemFormatProvider {

	public PointAndLineFormatProvider(QChartContext chartContext, IDataOffsetTranslator offsetTranslator, ISelection selection) {
		super(chartContext, offsetTranslator, selection);
	}
	
	/**
	 * Determines if the series should be drawn as part of the background rather than as a foreground element, ignoring
	 * point data. If a point is selected in a selected series, the series is drawn as background.
	 * 
	 * @param seriesChartIndex The index for the series.
	 * @return true if the series should be drawn as part of a background, or false to paint the series as a foreground element.
	 */
	protected boolean drawAsBackground(int seriesChartIndex) {
		QSeriesSelection selection = (this.selection == null) ? null : this.selection.getInterface(QSeriesSelection.class);
		if (selection != null) {
			if (!selection.containsSeries(seriesChartIndex)) {
				// if series not contains in selection then paint as a background.
				return true;
			}
			if (!noPointFormats) {
				// Unlike the point-aware overload in the base class, any selected point pushes the
				// whole series to the background, because the line belongs to the series rather
				// than to one point.
				return (selection.getSelectedPoint() != -1);
			}
		}
		return false;
	}

	/**
	 * Gets the chart symbol for the specified series and point, or null if there is no point format.
	 */
	public QChartSymbol getSymbol(int series, int dataIndex) {
		// translate the series & offset index to chart indexes
		series = translateSeriesIndex(series);
		dataIndex = translatePointIndex(dataIndex);

		QPointSeriesFormat format = this.getFormat(QPointSeriesFormat.class, series, dataIndex);
		if (format != null) {
			return format.getChartSymbol();
		}
		// A missing format returns null rather than going through handleMissingValue, so callers
		// must handle null.
		return null;
	}
	
	/**
	 * Gets the symbol paint for the specified series and point, faded if drawn as background.
	 */
	public SubxPaint getSymbolPaint(int series, int dataIndex) {
		// translate the series & offset index to chart indexes
		series = translateSeriesIndex(series);
		dataIndex = translatePointIndex(dataIndex);

		SubxPaint result = null;
		QPointSeriesFormat format = this.getFormat(QPointSeriesFormat.class, series, dataIndex);
		if (format != null) {
			result = format.getSymbolPaint();
		}
		
		if (result != null) {
	        // Symbols use the point-aware overload, so the selected point's symbol stays in the
	        // foreground while its line fades.
	        if (this.drawAsBackground(series, dataIndex)) {
	        	result = PaintUtilities.fade(result, (float) cSelectedItemAlpha);
	        }
			return result;
	    } else {
	    	// In this class this throws; an overriding handleMissingValue may supply a paint.
	    	return (SubxPaint) this.handleMissingValue(series, dataIndex);
	    }
	}
	
	/**
	 * Gets the symbol size for the specified series and point.
	 */
	public int getSymbolSize(int series, int dataIndex) {
		// translate the series & offset index to chart indexes
		series = translateSeriesIndex(series);
		dataIndex = translatePointIndex(dataIndex);

		QPointSeriesFormat format = this.getFormat(QPointSeriesFormat.class, series, dataIndex);
		if (format != null) {
		    return format.getChartSymbolSize();
		}
		// Unboxing means a null from an overriding handleMissingValue throws NullPointerException
		// here.
		return (Integer) this.handleMissingValue(series, dataIndex);
	}

	/**
	 * Series line properties ignore the data point.
	 */
	public int getLineThickness(int series) {
		// translate the series & offset index to chart indexes
		series = translateSeriesIndex(series);
		
		// Line formats are per series, so the point is always -1.
		QLineSeriesFormat format = this.getFormat(QLineSeriesFormat.class, series, -1);
		if (format != null) {
			return format.getLineThickness();
		}
		return (Integer) this.handleMissingValue(series, -1);
	}
	
	/**
	 * Series line properties ignore the data point.
	 */
	public XLineStyle.LinePattern getLinePattern(int series) {
		// translate the series & offset index to chart indexes
		series = translateSeriesIndex(series);
		
		QLineSeriesFormat format = this.getFormat(QLineSeriesFormat.class, series, -1);
		if (format != null) {
		    return format.getLinePattern();
		}
		return (XLineStyle.LinePattern) this.handleMissingValue(series, -1);
	}

	/**
	 * Series line properties ignore the data point.
	 */
	public Color getLineColor(int series) {
		// translate the series & offset index to chart indexes
		series = translateSeriesIndex(series);
		
		Color color = null;
		QLineSeriesFormat format = this.getFormat(QLineSeriesFormat.class, series, -1);
		if (format != null) {
			color = format.getLineColor();
		}
		if (color != null) { 
	        // Uses the series-only overload, so a selected point fades the line.
	        if (this.drawAsBackground(series)) {
	        	color = ColorUtilities.fadeColor(color, (float) cSelectedItemAlpha);
	        }
	        return color;
	    } else {
	    	return (Color) this.handleMissingValue(series, -1);
	    }
	}
	
	/**
	 * Series line properties ignore the data point.
	 */
	public Stroke getLineStroke(int series) {
		// translate the series & offset index to chart indexes
		series = translateSeriesIndex(series);
		
		QLineSeriesFormat format = this.getFormat(QLineSeriesFormat.class, series, -1);
		if (format != null) {
			return format.getLine().getLineStroke();
		}
		return (Stroke) this.handleMissingValue(series, -1);
	}
	
	/**
	 * Series line properties ignore the data point.
	 */
	public QSeriesLineStyle getLineStyle(int series) {
		// translate the series & offset index to chart indexes
		series = translateSeriesIndex(series);
		
		QLineSeriesFormat format = this.getFormat(QLineSeriesFormat.class, series, -1);
		if (format != null) {
			return format.getLine();
		}
		return (QSeriesLineStyle) this.handleMissingValue(series, -1);
	}

}
