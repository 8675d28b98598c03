/*
 * Answers point and line drawing questions for a series (symbol, symbol paint and size, line
 * thickness, pattern, color, stroke and style). It translates the caller's indices, looks up the
 * point or line series format through the inherited getFormat, and reads the matching property.
 * When no format or no value is found, the result comes from the inherited handleMissingValue.
 * Symbol paints and line colors are faded when the series is to be drawn as background, which
 * depends on the current selection's QSeriesSelection view.
 */
package com.sytalin.chart.ui.iapi;

import com.sytalin.chart.core.api.QChartSymbol;
import com.sytalin.chart.core.api.series.QLineSeriesFormat;
import com.sytalin.chart.core.api.series.QPointSeriesFormat;
import com.sytalin.chart.core.api.series.QSeriesLineStyle;
import com.sytalin.chart.core.iapi.IDataOffsetTranslator;
import com.sytalin.chart.core.iapi.QSeriesSelection;
import com.sytalin.chart.ui.api.QChartContext;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.selection.ISelection;

import java.awt.Color;
import java.awt.Stroke;

/**
 * Provides point and line format items based on the series formats
 * of the chart definition.
 */
public class PointAndLineFormatProvider extends GeneralItemFormatProvider {
	public PointAndLineFormatProvider(
		QChartContext cc,
		IDataOffsetTranslator data,
		ISelection selection) {
		super(cc, data, selection);
	}

	/**
	 * Determine whether the specified series
	 * should be drawn as a background series or not.
	 */
	protected boolean drawAsBackground(final int series) {
		// Without a selection, or when the selection offers no QSeriesSelection view, ss stays
		// null and the method returns false, so nothing is faded.
		QSeriesSelection ss =
			(selection == null ? null : (QSeriesSelection) selection.getInterface(QSeriesSelection.class));
		if (ss != null) {
			// Example: with series 2 and 3 selected, series 1 is background. Series 2 is
			// foreground unless point formats exist and a single point is selected; in that case
			// the whole series counts as background.
			if (!ss.containsSeries(series)) {
				return true;
			} else if (noPointFormats) {
				return false;
			}

			if (ss.getSelectedPoint() != -1) {
				return true;
			}
		}

		return false;
	}

	public QChartSymbol getSymbol(int series, int point) {
		// Both indices are translated before any lookup, and the translated values are what later
		// calls such as handleMissingValue receive.
		series = translateSeriesIndex(series);
		point = translatePointIndex(point);
		QPointSeriesFormat psf =
			getFormat(QPointSeriesFormat.class, series, point);
		if (psf != null) {
			return psf.getChartSymbol();
		}
		return null;
	}

	public SubxPaint getSymbolPaint(int series, int point) {
		series = translateSeriesIndex(series);
		point = translatePointIndex(point);
		SubxPaint retval = null;
		QPointSeriesFormat psf =
			getFormat(QPointSeriesFormat.class, series, point);
		if (psf != null) {
			retval = psf.getSymbolPaint();
		}

		if (retval != null) {
			// Only a paint found in the format is faded; a value from handleMissingValue is
			// returned unchanged. This uses the series-and-point overload of drawAsBackground, not
			// the series-only rule above.
			if (drawAsBackground(series, point)) {
				retval = (SubxPaint) PaintUtilities.fade(retval, 0.4f);
			}
			return retval;
		}
		return (SubxPaint) handleMissingValue(series, point);
	}

	public int getSymbolSize(int series, int point) {
		series = translateSeriesIndex(series);
		point = translatePointIndex(point);
		QPointSeriesFormat psf =
			getFormat(QPointSeriesFormat.class, series, point);
		if (psf != null) {
			return psf.getChartSymbolSize();
		}
		return (Integer) handleMissingValue(series, point);
	}

	public int getLineThickness(int series) {
		int retval = Integer.MIN_VALUE;
		QLineSeriesFormat lsf =
			getFormat(QLineSeriesFormat.class, series = translateSeriesIndex(series), -1);
		if (lsf != null) {
			retval = lsf.getLineThickness();
		} else {
			return (Integer) handleMissingValue(series, -1);
		}
		return retval;
	}

	public XLineStyle.LinePattern getLinePattern(int series) {
		QLineSeriesFormat lsf =
			getFormat(QLineSeriesFormat.class, series = this.translateSeriesIndex(series), -1);
		if (lsf != null) {
			return lsf.getLinePattern();
		}
		return (XLineStyle.LinePattern) this.handleMissingValue(series, -1);
	}

	public Color getLineColor(int series) {
		series = translateSeriesIndex(series);
		Color retval = null;
		QLineSeriesFormat lsf =
			getFormat(QLineSeriesFormat.class, series, -1);
		if (lsf != null) {
			retval = lsf.getLineColor();
		}

		if (retval != null) {
			// The translated index is the one tested against the selection, and 0.4f is the same
			// fade factor used for symbol paints.
			if (drawAsBackground(series)) {
				retval = ColorUtilities.fadeColor(retval, 0.4f);
			}
			return retval;
		}
		return (Color) handleMissingValue(series, -1);
	}

	public Stroke getLineStroke(int series) {
		QLineSeriesFormat lsf =
			getFormat(QLineSeriesFormat.class, series = this.translateSeriesIndex(series), -1);
		if (lsf != null) {
			// The stroke is read from the format's line style object, the same object that
			// getLineStyle returns.
			return lsf.getLine().getLineStroke();
		}
		return (Stroke) this.handleMissingValue(series, -1);
	}

	public QSeriesLineStyle getLineStyle(int series) {
		QLineSeriesFormat lsf =
			getFormat(QLineSeriesFormat.class, series = this.translateSeriesIndex(series), -1);
		if (lsf != null) {
			return lsf.getLine();
		}
		return (QSeriesLineStyle) this.handleMissingValue(series, -1);
	}

}
