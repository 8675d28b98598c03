package com.sytalin.chart3d.core.api;

import com.sytalin.chart.core.api.IChartTypeFactory;
import com.sytalin.chart3d.core.iapi.ChartTypeFactories;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

/**
 * Unlike the other 3D types, this does not extend I3dChartType itself. The implementing
 * Scatter3DPlotType gets that interface through Sitraka3DType instead.
 */
public interface QScatter3dPlotType extends IPropertyObject.SingleMutable {
    /**
     * The id "3DScatter" matches the type name Scatter3DPlotType passes up.
     */
    IChartTypeFactory cFactory = new ChartTypeFactories.ScatterChartFactory("3DScatter");
    
    /**
     * Whether to use drop scatter lines or not.
     */
    XProperty<QScatter3dPlotType, Boolean> showDropScatterLines = XProperty.cFactory.create(QScatter3dPlotType.class, "showDropScatterLines", Boolean.class);

    /**
     * Returns whether to use drop scatter lines or not.
     *
     * @return Whether to use drop scatter lines or not.
     */
    boolean isShowDropScatterLines();

    /**
     * Returns whether we can change whether to use drop scatter lines or not.
     *
     * @return Whether we can change whether to use drop scatter lines or not.
     */
    boolean canSetShowDropScatterLines();

    /**
     * Sets whether to use drop scatter lines or not.
     *
     * @param use Whether to use drop scatter lines or not.
     */
    void setShowDropScatterLines(boolean use);

}
