/*
 * Document view that also exposes its canvas and the page format.
 */
package com.sytalin.canvas.core.iapi;

import com.sytalin.canvas.core.api.QCanvas;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.print.QPageFormat;

public interface QCanvasViewModel extends QDocumentView {
    
    public QCanvas getSytalinCanvas();

    public QPageFormat getPageFormat();
    
}
