package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.core.iapi.XHasImage;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Resize action for canvas images.
 */
public class ResizeToImageAction extends AbstractContextAction {

  protected XHasImage getTarget(IActionContext context) {
    // Null when the context offers no XHasImage; isEnabled treats that as disabled.
    return context.getInterface(XHasImage.class);
  }

  /**
   * Resize object to fit image bounds.
   * @param context IActionContext object.
   * @param event an object of XActionEvent.
   */
  public void performAction(IActionContext context, XActionEvent event) {
    // Expects a target; isEnabled is false when none is available.
    XHasImage target = this.getTarget(context);
    target.resizeToImage();
  }

  protected boolean isEnabled(IActionContext context) {
    boolean isEnabled = false;
    XHasImage target = this.getTarget(context);
    if (target != null) {
      isEnabled = target.canResizeToImage();
    }
    return isEnabled;
  }
}
