/*
 * Canvas-object UI that wraps a CheckBoxComponent and ties it to a checkbox model. createComponent
 * builds the box, and wireComponent and unwireComponent attach it to the current model and detach
 * it again.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QCheckBox;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.iapi.ComponentWrapperUI;

import javax.swing.JComponent;

public class CheckBoxUI extends ComponentWrapperUI {

  @Override
  public QCheckBox getModel() {
    return (QCheckBox)super.getModel();
  }

  @Override
  public void setModel(XCanvasObject model) {
    // Null passes so the model can be cleared; any other non-checkbox object is rejected.
    if (model != null && !(model instanceof QCheckBox))
      throw new IllegalArgumentException("The model needs to be an instance of QCheckBox");
    super.setModel(model);
  }

  @Override
  protected JComponent createComponent() {
    return new CheckBoxComponent(this);
  }

  @Override
  protected void unwireComponent() {
    // The target component is the CheckBoxComponent from createComponent, so the cast in
    // getToggleButton holds.
    getToggleButton().unwire();
  }

  @Override
  protected void wireComponent() {
    getToggleButton().wire(getModel());
  }

  private CheckBoxComponent getToggleButton() {
    return (CheckBoxComponent)getTargetComponent();
  }

}
