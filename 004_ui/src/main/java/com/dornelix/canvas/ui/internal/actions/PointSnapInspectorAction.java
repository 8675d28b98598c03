/*
 * Switches point snapping on and off by mapping the snap-state read and write hooks onto the
 * canvas's point-snap flag.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.core.iapi.XInternalCanvas;

/**
 * Point snap on/off action.
 */
public class PointSnapInspectorAction extends AbstractSnapInspectorAction {

  @Override
  protected boolean isSnapOn(XInternalCanvas canvas) {
    return canvas.isPointSnapOn();
  }

  @Override
  protected void setSnapOn(XInternalCanvas canvas, boolean snapOn) {
    canvas.setPointSnapOn(snapOn);
  }
}
