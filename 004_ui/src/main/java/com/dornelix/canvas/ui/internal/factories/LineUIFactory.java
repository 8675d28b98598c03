/*
 * Supplies a LineUI for canvas objects that implement XInternalLine; every other object, including
 * null, gets null back, meaning no line UI applies here.
 */
package com.dornelix.canvas.ui.internal.factories;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.canvas.ui.api.ICanvasObjectUIFactory;
import com.dornelix.canvas.ui.internal.LineUI;
import com.dornelix.general.core.iapi.factory.GenericFactory;

/**
 * The Class LineUIFactory.
 */
public class LineUIFactory extends GenericFactory<LineUI> implements
        ICanvasObjectUIFactory<LineUI> {
    
    /**
     * Instantiates a new line uI factory.
     */
    public LineUIFactory() {
        super( LineUI.class);
    }

    /* (non-Javadoc)
     * @see com.dornelix.canvas.ui.api.ICanvasObjectUIFactory#createUIFor(com.dornelix.canvas.core.api.XCanvasObject)
     */
    public LineUI createUIFor(XCanvasObject object) {
        if (object instanceof XInternalLine) {
            // Builds the LineUI through the GenericFactory that the constructor configured with
            // LineUI.class.
            return create();
        } else {
            return null;
        }
    }

}
