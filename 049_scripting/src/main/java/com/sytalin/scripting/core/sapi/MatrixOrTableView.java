/*
 * Narrows the matrix-or-chart view to the matrix kinds listed.
 */
package com.sytalin.scripting.core.sapi;

@ConcreteTypes({ Matrix.class, MatrixView.class, MatrixCanvasObject.class })
public interface MatrixOrTableView extends MatrixChartOrTableView {}
