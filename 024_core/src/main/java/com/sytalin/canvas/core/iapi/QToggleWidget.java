package com.sytalin.canvas.core.iapi;

import com.sytalin.canvas.core.api.QCanvasWidget;

/**
 * Adds no members. It gives widgets the Single toggle getters, which never throw
 * MultipleValueException.
 */
public interface QToggleWidget extends QCanvasWidget, QHasToggleState.Single
{
    // marker interface right now
}
