package com.sytalin.chart3d.core.api;

import com.sytalin.chart.core.api.charttypes.I3dChartType;
import com.dornelix.general.core.api.property.XProperty;

/**
 * An interface describing a 3D bar chart.
 */
public interface I3dBarType extends I3dChartType {
    /**
     * The spacing between a series in a 3D bar chart.
     */
    XProperty<I3dBarType, Double> seriesSpacing = XProperty.cFactory.create(I3dBarType.class, "seriesSpacing", Double.class);

    /**
     * Returns the spacing to be used between the series of a 3D bar chart.
     *
     * @return The spacing between the series of a 3D bar chart.
     */
    double getSeriesSpacing();

    /**
     * Returns whether we can set the spacing between the series of a 3D bar chart.
     *
     * @return Whether we can set the spacing between the series of a 3D bar chart.
     */
    boolean canSetSeriesSpacing();

    /**
     * Sets the spacing to be used between the series of a 3D bar chart.
     *
     * @param spacing The new spacing.
     */
    void setSeriesSpacing(double spacing);

    /**
     * The spacing between the points of a 3D bar chart.
     */
    XProperty<I3dBarType, Double> pointSpacing = XProperty.cFactory.create(I3dBarType.class, "pointSpacing", Double.class);

    /**
     * Return the spacing to be used between the points of a 3D bar chart.
     *
     * @return The spacing between the points of a 3D bar chart.
     */
    double getPointSpacing();

    /**
     * Returns whether we can set the spacing to be used between the points of a 3D bar chart.
     *
     * @return Whether we can set the spacing to be used between the points of a 3D bar chart.
     */
    boolean canSetPointSpacing();

    /**
     * Sets the spacing to be used between the points of a 3D bar chart.
     *
     * @param spacing The new spacing between the points.
     */
    void setPointSpacing(double spacing);
}
