/*
 * Shows and toggles the shadow setting of the whole canvas reached from a canvas parent UI. Each
 * method casts the target to XInternalCanvasObjectUI and goes through its canvas UI to the canvas,
 * so the target must implement both interfaces. The offered choices are the shared boolean
 * collection.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.ui.iapi.XInternalCanvasObjectUI;
import com.dornelix.canvas.ui.iapi.XInternalCanvasParentUI;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction;

import java.util.Collection;

/**
 * This action is used to set and show the shadow option of the canvas.
 */
public class ShadowAction extends AbstractTypedInspectorAction<XInternalCanvasParentUI, Boolean> {

  /**
   * Create ShadowAction action.
   */
  public ShadowAction() {
    super(XInternalCanvasParentUI.class);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction#getValue(java.lang.Object)
   */
  @Override
  protected Boolean getValue(XInternalCanvasParentUI target) {
    // A null target reads as no shadow rather than as an unknown value.
    return target != null ? ((XInternalCanvasObjectUI) target).getCanvasUI().getCanvas().hasShadow() : false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction#isEnabled(java.lang.Object)
   */
  @Override
  protected boolean isEnabled(XInternalCanvasParentUI target) {
    boolean isEnabled = false;
    // Enabled whenever the target leads to a canvas. The target is cast before any null check, so
    // it must not be null here.
    if (((XInternalCanvasObjectUI) target).getCanvasUI().getCanvas() != null) {
      isEnabled = true;
    }
    return isEnabled;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction#setValue(java.lang.Object, java.lang.Object)
   */
  @Override
  protected void setValue(XInternalCanvasParentUI target, Boolean value) {
    ((XInternalCanvasObjectUI) target).getCanvasUI().getCanvas().setHasShadow(value);
  }

  @Override
  public Collection<Boolean> getPossibleValues(IActionContext context) {
    // The shared collection of boolean choices from CollectionUtilities.
    return CollectionUtilities.cBooleans;
  }
}
