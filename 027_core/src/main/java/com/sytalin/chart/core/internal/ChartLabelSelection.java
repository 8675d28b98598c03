/*
 * A chart selection that stands for the chart's data-label format as a whole. Adaptation queries
 * are answered first by the chart's label format and then by the base selection.
 */
package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.api.QChartLabelFormat;
import com.sytalin.chart.core.iapi.QChartSelection;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ChartLabelSelection extends ChartSelection {

    public ChartLabelSelection(ChartDefinition cd) {
        super(cd);
    }

    @Override
    public Iterator<?> getIterator() {
        // This selection cannot be iterated; any caller that iterates it gets a RuntimeException.
        throw new RuntimeException("No iterator for a chart label selection.");
    }

    @Override
    public <T> T getInterface(Class<T> intf) {
        QChartLabelFormat labelFormat = chart.getChartLabelFormat();
        // The label format's adapters take precedence, and the base selection is consulted only
        // when the format yields null.
        T super_intf = AdaptableUtilities.getInterface(labelFormat, intf);
        if (super_intf == null) super_intf = super.getInterface(intf);
        return super_intf;
    }

    @Override
    public Set<Class<?>> getAllInterfaces() {
        Set<Class<?>> set = super.getAllInterfaces();
        // Advertises the union of the base selection's interfaces and the label format's
        // interfaces, matching what getInterface can return.
        set.addAll(AdaptableUtilities.getAllInterfaces(chart.getChartLabelFormat()));
        return set;
    }

    @Override
    public boolean canSetFormat() {
        // Permission to format the labels comes from the chart itself.
        return chart.canFormatChart();
    }

    @Override
    public QChartSelection.SelectionType getType() {
        return QChartSelection.SelectionType.cLabelSelection;
    }

    @Override
    public <T> List<T> getSelectedObjects() {
        return Collections.emptyList();
    }
    
    @Override
    public boolean isEmpty() {
        // Reports non-empty even though getSelectedObjects lists nothing.
        return false;
    }

}
