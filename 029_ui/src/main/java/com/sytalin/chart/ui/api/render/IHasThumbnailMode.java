/*
 * Lets a renderer be switched to or from thumbnail strokes.
 */
package com.sytalin.chart.ui.api.render;

public interface IHasThumbnailMode {

	void setThumbnailMode(boolean aUseThumbnailStrokes);

}
