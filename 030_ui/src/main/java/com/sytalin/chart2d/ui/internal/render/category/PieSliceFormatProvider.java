/*
 * Answers per-slice drawing questions for the pie plot: whether a slice is exploded, and whether
 * its paint should be faded because the selection leaves it out. Both methods translate their
 * indices through the base class before any lookup.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.core.api.series.QPieSeriesFormat;
import com.sytalin.chart.core.iapi.IDataOffsetTranslator;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.iapi.GeneralItemFormatProvider;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.selection.ISelection;

import java.awt.Paint;

public class PieSliceFormatProvider extends GeneralItemFormatProvider {
    public PieSliceFormatProvider(QChartContext chartContext, IDataOffsetTranslator offsetTranslator,
                                  ISelection selection) {
        super(chartContext, offsetTranslator, selection);
    }

    public boolean isSliceExploded(int sectionIndex, int pieIndex) {
        sectionIndex = translateSeriesIndex(sectionIndex);
        pieIndex = translatePointIndex(pieIndex);

        // The format is looked up by the translated indices; if none is found, the base class's
        // handleMissingValue decides, and its result must be a Boolean.
        QPieSeriesFormat seriesFormat = getFormat(QPieSeriesFormat.class, sectionIndex, pieIndex);
        if (seriesFormat != null) {
            return seriesFormat.isPieSliceExploded();
        }
        return ((Boolean) handleMissingValue(sectionIndex, pieIndex)).booleanValue();
    }

    /**
     * @return the paint, faded when the selection leaves the slice out
     */
    public Paint fadeIfBackground(Paint paint, int sectionIndex, int pieIndex) {
        boolean background = drawAsBackground(translateSeriesIndex(sectionIndex), translatePointIndex(pieIndex));
        // A background slice gets its paint faded by cSelectedItemAlpha; otherwise the given paint
        // object is returned unchanged.
        return background ? PaintUtilities.fade(paint, cSelectedItemAlpha) : paint;
    }
}
