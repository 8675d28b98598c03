/*
 * Removes the background image from the shapes in the action context. The action is enabled when
 * the target allows a background image and has one, or when the image cannot be read as a single
 * value. It is hidden when the context holds no such target.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;

/**
 * This action clears the selected shape's background image.
 */
public class ShapeClearImageAction extends AbstractTypedContextAction<IHasBackgroundImage> {

  /**
   * Create ShapeClearImageAction action.
   */
  public ShapeClearImageAction() {
    super(IHasBackgroundImage.class);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction#isEnabled(java.lang.Object)
   */
  @Override
  protected boolean isEnabled(IHasBackgroundImage target) {
    boolean isEnabled = false;
    try {
      // Both conditions must hold, so an object without an image leaves the action disabled.
      if (target.canSetBackgroundImage() && target.getBackgroundImage() != null) {
        isEnabled = true;
      }
    } catch (MultipleValueException e) {
      // A MultipleValueException still enables the action, so a selection whose images differ can
      // still be cleared.
      isEnabled = true;
    }
    return isEnabled;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction#performAction(java.lang.Object,
   * com.dornelix.general.ui.api.actions.context.IActionContext, com.dornelix.general.ui.api.actions.XActionEvent)
   */
  @Override
  protected void performAction(IHasBackgroundImage target, IActionContext context, XActionEvent event) {
    // Setting null is how the image is removed.
    target.setBackgroundImage(null);
  }

  @Override
  protected void updateAction(IHasBackgroundImage target, IActionContext context, XAction action) {
    // Visibility follows whether a target exists, and the base update then runs as usual.
    action.setVisible(target != null);
    super.updateAction(target, context, action);
  }
}
