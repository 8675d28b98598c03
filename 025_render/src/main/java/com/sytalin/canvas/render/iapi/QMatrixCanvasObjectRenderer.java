/*
 * Declares how a canvas matrix object is turned into a grid renderer that is typed by its
 * projection kind.
 */
package com.sytalin.canvas.render.iapi;

import com.sytalin.canvas.core.api.QMatrixCanvasObject;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.render.iapi.grid.QMatrixGridRenderer;

public interface QMatrixCanvasObjectRenderer<T extends QProjection>
{
   QMatrixGridRenderer<T> createMatrixGridRenderer(QMatrixCanvasObject canvasObject);
}
