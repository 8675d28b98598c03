package com.sytalin.chart.render.api;

/**
 * Wrapper class that contains all the information about a particular axis.
 *
 */
public class AxisSpacing {
    /**
     * Every field uses null to mean auto mode, which is why these are boxed Doubles. A primitive
     * default of 0 could not be told apart from an explicit zero.
     */
    private Double minimum = null;
    private Double maximum = null;
    private Double numberSpacing = null;
    private Double gridSpacing = null;
    private Double tickSpacing = null;
    private Double origin = null;


    /**
     * Create an axis info with all the values specified.
     *
     * @param min Axis minimum
     * @param max Axis maximum
     * @param numberSpacing Axis number spacing
     * @param tickSpacing Axis tick spacing
     * @param origin Axis origin.
     */
    public AxisSpacing(Double min, Double max, Double numberSpacing, Double tickSpacing, Double origin) {
        // Each value goes through its setter. Any argument may be null to leave that setting in
        // auto mode. Nothing checks that min is below max or that the spacings are positive.
        setMinimum(min);
        setMaximum(max);
        setNumberSpacing(numberSpacing);
        setTickSpacing(tickSpacing);
        setOrigin(origin);
    }


    /**
     * All five values start null, so an instance made this way has every setting in auto mode. The
     * default reporter returns one of these from getAxisInfo.
     */
    public AxisSpacing() {}


    /**
     * Set axis minimum value. Passing a <code>null</code> value reverts to auto mode.
     *
     * @param min Axis minimum value to set or <code>null</code>.
     */
    public void setMinimum(Double min) {
        minimum = min;
    }


    /**
     * Get axis minimum value.
     *
     * @return the axis minimum or <code>null</code> if the axis uses auto mode.
     */
    public Double getMinimum() {
        return minimum;
    }


    /**
     * Set axis maximum value. Passing a <code>null</code> value reverts to auto mode.
     *
     * @param max Axis maximum value to set or <code>null</code>.
     */
    public void setMaximum(Double max) {
        maximum = max;
    }


    /**
     * Get axis maximum value.
     *
     * @return the axis maximum or <code>null</code> if the axis uses auto mode.
     */
    public Double getMaximum() {
        return maximum;
    }


    /**
     * Set axis number spacing. Passing a <code>null</code> value reverts to auto mode.
     *
     * @param numberSpacing Axis number spacing value to set or <code>null</code>.
     */
    public void setNumberSpacing(Double numberSpacing) {
        this.numberSpacing = numberSpacing;
    }


    /**
     * Get axis number spacing.
     *
     * @return the axis number spacing or <code>null</code> if the axis uses auto mode.
     */
    public Double getNumberSpacing() {
        return numberSpacing;
    }


    /**
     * Set axis tick spacing. Passing a <code>null</code> value reverts to auto mode.
     *
     * @param tickSpacing Axis tick spacing value to set or <code>null</code>.
     */
    public void setTickSpacing(Double tickSpacing) {
        this.tickSpacing = tickSpacing;
    }


    /**
     * Get axis tick spacing.
     *
     * @return the axis tick spacing or <code>null</code> if the axis uses auto mode.
     */
    public Double getTickSpacing() {
        return tickSpacing;
    }


    /**
     * Set axis origin. Passing a <code>null</code> value reverts to auto mode.
     *
     * @param origin Axis origin value to set or <code>null</code>.
     */
    public void setOrigin(Double origin) {
        this.origin = origin;
    }


    /**
     * Get axis origin.
     *
     * @return the axis origin or <code>null</code> if the axis uses auto mode.
     */
    public Double getOrigin() {
        return origin;
    }


    /**
     * Set axis grid line spacing. Passing a <code>null</code> value reverts to auto mode.
     *
     * @param gridSpacing Axis grid spacing to set or <code>null</code>.
     */
    public void setGridSpacing(Double gridSpacing) {
        this.gridSpacing = gridSpacing;
    }


    /**
     * Get axis grid line spacing.
     *
     * @return the grid spacing or <code>null</code> if the axis uses auto mode.
     */
    public Double getGridSpacing() {
        return gridSpacing;
    }
}
