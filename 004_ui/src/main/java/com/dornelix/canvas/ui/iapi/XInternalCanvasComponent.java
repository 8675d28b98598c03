package com.dornelix.canvas.ui.iapi;

import com.dornelix.canvas.core.api.XTextObject;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.internal.CanvasComponent;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.print.SubxPageable;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.IRepaintNotifier;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

public interface XInternalCanvasComponent extends XCanvasComponent, IRepaintNotifier {

    /**
     * Shared factory producing CanvasComponent instances for this interface.
     */
    IFactory<XInternalCanvasComponent> cFactory = new GenericFactory(CanvasComponent.class);

    /**
     * Boolean property keyed by the name "InteractionMode".
     */
    XAnonymousProperty<Boolean> cInteractionModeProperty = XAnonymousProperty.cFactory.get("InteractionMode", Boolean.class);

    void wireToView(XInternalCanvas looper);

    void unwire();

    XInternalCanvas getCanvas();

    XInternalCanvasUI getCanvasUI();

    void beginEdit(XTextObject text, SubxMouseEvent event);

    void primeActionMap(IActionContext actionContext);

    /**
     * While true, painting is limited to the selection; the clipboard viewport sets it around
     * paint and print and resets it to false afterwards.
     */
    void setPaintSelectionOnly(boolean selectionOnly);

    void paintText(Graphics2D g2d, Rectangle paintBounds, XTextObject object);

    JComponent getDragLayer();

    /**
     * The page obtained here is handed back through doneWithPrintEquivalent.
     */
    public SubxPageable getPrintEquivalent();

    public void doneWithPrintEquivalent(SubxPageable page);

// todo: get rid of...
    /** @deprecated */
    void deactivateToolStack();

    /** @deprecated */
    void activateToolStack();

    void clearToolStack();

    void popTool();

    SubxAffineTransform getToGlassPaneTransform();
}
