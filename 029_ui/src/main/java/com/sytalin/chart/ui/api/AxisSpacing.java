/*
 * Holds the editable bounds and spacings of one axis as six nullable Double fields, each with a
 * plain getter and setter and no checks between them, so a minimum above the maximum is stored as
 * given. The full constructor routes each argument through its setter. The empty one leaves every
 * field null, which is what the default reporter hands back for an axis with no manual settings.
 */
package com.sytalin.chart.ui.api;

@SuppressWarnings({"all"})
public class AxisSpacing {

    // Null means no value is set, and each getter returns null until its setter stores a value.
    private Double minimum = null;
    private Double maximum = null;
    private Double numberSpacing = null;
    private Double gridSpacing = null;
    private Double tickSpacing = null;
    private Double origin = null;

    public AxisSpacing(Double min, Double max, Double numberSpacing, Double gridSpacing, Double tickSpacing, Double origin) {
        setMinimum(min);
        setMaximum(max);
        setNumberSpacing(numberSpacing);
        setGridSpacing(gridSpacing);
        setTickSpacing(tickSpacing);
        setOrigin(origin);
    }

    public AxisSpacing() {
    }

    public void setMinimum(Double min) {
        minimum = min;
    }

    public Double getMinimum() {
        return minimum;
    }

    public void setMaximum(Double max) {
        maximum = max;


    }

    public Double getMaximum() {
        return maximum;
    }

    public void setNumberSpacing(Double numberSpacing) {
        this.numberSpacing = numberSpacing;
    }

    public Double getNumberSpacing() {
        return numberSpacing;
    }

    public void setGridSpacing(Double gridSpacing) {
        this.gridSpacing = gridSpacing;
    }

    public Double getGridSpacing() {
        return gridSpacing;
    }


    public void setTickSpacing(Double tickSpacing) {
        this.tickSpacing = tickSpacing;
    }

    public Double getTickSpacing() {
        return tickSpacing;
    }


    public void setOrigin(Double origin) {
        this.origin = origin;
    }

    public Double getOrigin() {
        return origin;
    }
}
