/*
 * Factory that builds ComboBoxCanvasObjectUI instances through its class-based generic base, and
 * offers one only for combo-box canvas objects.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QComboBox;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.ICanvasObjectUIFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public class ComboBoxUIFactory extends GenericFactory<ComboBoxCanvasObjectUI> implements ICanvasObjectUIFactory<ComboBoxCanvasObjectUI> {

  public ComboBoxUIFactory() {
    super(ComboBoxCanvasObjectUI.class);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dornelix.canvas.ui.api.ICanvasObjectUIFactory#createUIFor(com.dornelix.canvas.core.api.XCanvasObject)
   */
  @Override
  public ComboBoxCanvasObjectUI createUIFor(XCanvasObject object) {
    // Any other object, including null, gets null back, since instanceof is false for null.
    return object instanceof QComboBox ? create() : null;
  }

}
