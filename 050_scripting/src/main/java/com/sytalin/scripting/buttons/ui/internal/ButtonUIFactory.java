/*
 * Supplies a CanvasButtonUI for canvas objects that are QCanvasButton instances and returns null
 * for any other object; each UI comes from the generic factory built over CanvasButtonUI.
 */
package com.sytalin.scripting.buttons.ui.internal;

import com.sytalin.scripting.buttons.core.api.QCanvasButton;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.ICanvasObjectUIFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

/**
 * Factory to create UIs for Canvas Buttons
 */
public class ButtonUIFactory extends GenericFactory<CanvasButtonUI> implements ICanvasObjectUIFactory<CanvasButtonUI> {
  public ButtonUIFactory() {
    super(CanvasButtonUI.class);
  }

  @Override
  public CanvasButtonUI createUIFor(XCanvasObject object_) {
    if (object_ instanceof QCanvasButton)
      return create();
    else
      return null;
  }
}
