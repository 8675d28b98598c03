/*
 * Factory that builds CheckBoxUI instances through its class-based generic base, and offers one
 * only for checkbox canvas objects, returning null for every other object.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QCheckBox;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.ICanvasObjectUIFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public class CheckBoxUIFactory extends GenericFactory<CheckBoxUI> implements ICanvasObjectUIFactory<CheckBoxUI> {

  public CheckBoxUIFactory() {
    super(CheckBoxUI.class);
  }

  @Override
  public CheckBoxUI createUIFor(XCanvasObject object) {
    return object instanceof QCheckBox ? create() : null;
  }

}
