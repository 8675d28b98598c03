/*
 * Declares the internal contract of a canvas view component beyond the public one: wiring to and
 * unwiring from a canvas model, text editing, selection-only painting, print equivalents and tool
 * stack control. Shared constants provide a factory tied to CanvasComponent and a boolean property
 * named "InteractionMode". The static helper resolves, from a selected tool action, the current
 * tool of the canvas reachable through that action's context.
 */
package com.dornelix.canvas.ui.iapi;

import com.dornelix.canvas.core.api.XTextObject;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.canvas.ui.api.ITool;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.internal.CanvasComponent;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.print.SubxPageable;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.IRepaintNotifier;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Optional;

import javax.swing.JComponent;

public interface XInternalCanvasComponent extends XCanvasComponent, IRepaintNotifier {

    /**
     * Factory created from the CanvasComponent class.
     */
    IFactory<XInternalCanvasComponent> cFactory = new GenericFactory(CanvasComponent.class);

    /**
     * Boolean property obtained by the name "InteractionMode" from the anonymous property factory.
     */
    XAnonymousProperty<Boolean> cInteractionModeProperty = XAnonymousProperty.cFactory.get("InteractionMode", Boolean.class);

    void wireToView(XInternalCanvas canvas);

    void unwire();

    XInternalCanvas getCanvas();

    XInternalCanvasUI getCanvasUI();

    void beginEdit(XTextObject text, SubxMouseEvent event);

    void primeActionMap(IActionContext actionContext);

    /**
     * CanvasClipboardViewport in the clipboard writer sets this to true around a paint or print
     * and back to false in a finally block.
     */
    void setPaintSelectionOnly(boolean selectionOnly);

    void paintText(Graphics2D g2d, Rectangle paintBounds, XTextObject object);

    JComponent getDragLayer();

    public SubxPageable getPrintEquivalent();

    public void doneWithPrintEquivalent(SubxPageable page);

// todo: get rid of...
    /** @deprecated */
    void deactivateToolStack();

    /** @deprecated */
    void activateToolStack();

    /**
     * Both clearToolStack and popTool are declared outside the deprecated pair above.
     */
    void clearToolStack();

    void popTool();

    SubxAffineTransform getToGlassPaneTransform();

    /**
     * The current tool of the canvas in the action's context while the action (a tool action)
     * shows it as selected; empty otherwise, or when the action has no canvas in its context.
     */
    static Optional<ITool> getMyToolIfCurrentlySelected(final AbstractInspectorAction<Boolean> action) {
        // Both checks must pass: only a swing context action carries a context, and its current
        // value must be exactly TRUE. A null or FALSE value gives empty.
        if (action instanceof AbstractSwingContextAction && Boolean.TRUE.equals(action.getCurrentValue())) {
            final IActionContext context = ((AbstractSwingContextAction<?>) action).getContext();
            // A missing context is treated the same as a context without a canvas parent.
            final XCanvasParentUI parent = context == null ? null : context.getInterface(XCanvasParentUI.class);
            if (parent != null && parent.getCanvasComponent() != null) {
                // ofNullable turns a component with no current tool into an empty result instead
                // of an exception.
                return Optional.ofNullable(parent.getCanvasComponent().getCurrentTool());
            }
        }
        return Optional.empty();
    }
}
