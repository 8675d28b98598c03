/*
 * Declares a split-view UI that also provides a viewer component and exposes its chart grid
 * document view.
 */
package com.sytalin.chartgrid.ui.api;

import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.ui.api.view.IProvidesViewerComponent;
import com.sytalin.ui.api.view.QSplitViewUI;

public interface QChartGridViewUI extends QSplitViewUI, IProvidesViewerComponent
{
    QChartGridView getDocumentView();
}
