/*
 * Declares the UI side of a presentation view, which exposes its canvas component, its canvas UI
 * and the underlying document view, and can show page breaks.
 */
package com.sytalin.presentation.ui.api;

import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.ui.api.view.IViewUI;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.api.XCanvasUI;
import com.dornelix.general.core.api.ICanShowPageBreaks;

public interface QPresentationViewUI extends IViewUI, ICanShowPageBreaks {

  public XCanvasComponent getCanvasComponent();
  public XCanvasUI getCanvasUI();
  public QPresentationView getDocumentView();
}
