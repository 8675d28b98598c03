package com.sytalin.chart.render.api;

/**
 * This interface provides functionality to set the graphics settings for rendering thumbnails
 * of charts.
 */
public interface IHasThumbnailMode {
    /**
     * Sets the chart into thumbnail mode.
     *
     * @param useThumbnailMode <code>true</code> to use the thumbnail mode, and <code>false</code>
     *      otherwise.
     */
    void setThumbnailMode(boolean useThumbnailMode);
}
