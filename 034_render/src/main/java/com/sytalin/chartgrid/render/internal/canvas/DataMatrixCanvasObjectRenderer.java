/*
 * Uses the inherited matrix canvas rendering unchanged and declares no members.
 */
package com.sytalin.chartgrid.render.internal.canvas;

import com.sytalin.canvas.render.internal.MatrixCanvasObjectRenderer;

public class DataMatrixCanvasObjectRenderer extends MatrixCanvasObjectRenderer {

}
