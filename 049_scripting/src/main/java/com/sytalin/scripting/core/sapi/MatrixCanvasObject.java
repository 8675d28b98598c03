/*
 * A canvas object that shows a matrix on a canvas.
 */
package com.sytalin.scripting.core.sapi;

public interface MatrixCanvasObject extends CanvasObject, MatrixOrTableView { }
