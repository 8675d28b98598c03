/*
 * Sends keystrokes to a formula editor while it is the active edit target, even after focus has
 * moved elsewhere. wire() registers it as both a key event dispatcher and a focusOwner listener on
 * the current focus manager, and unwire() removes both, so the two calls must be paired.
 * propertyChange turns forwarding on when the target gains focus and off when focus enters a modal
 * dialog. It also ends the edit when focus reaches another editor, or a text component outside a
 * function selection panel.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.ui.internal.inspector.FunctionSelectionPanel;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.iapi.KeyboardUtilities;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Responsible for catching key events and routing them to the
 * target formula editor.
 */
class KeyEventSnatcher implements KeyEventDispatcher, PropertyChangeListener {

    private static final Logger sLogger = Logger.getLogger("com.sytalin.ui.internal.spreadsheet.KeyEventSnatcher");

    IFormulaTextEditor target;
    /**
     * True from the moment the target takes focus until unwire() is called or focus enters a modal
     * dialog; focus moving to other non-modal components leaves it true.
     */
    boolean active = false;

    KeyEventSnatcher(IFormulaTextEditor target) {
        this.target = target;
    }

    public void wire() {
        sLogger.log(Level.cDebug, "WIRE: {0}", ObjectUtilities.shortName(this));
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", this);
    }

    public void unwire() {
        sLogger.log(Level.cDebug, "UNWIRE: {0}", ObjectUtilities.shortName(this));
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", this);
        active = false;
    }

    /**
     * Modifier keys pass through unchanged; any other key is handed to the target and focus is
     * pulled back to it, and returning true stops the normal dispatch of that event.
     */
    public boolean dispatchKeyEvent(KeyEvent inEvent) {
        if (active && !target.isFocusOwner() && !KeyboardUtilities.isModifier(inEvent)) {
            target.localDispatchKeyEvent(inEvent);
            target.requestFocus();
            return true;
        } else {
            return false;
        }
    }

    public void propertyChange(PropertyChangeEvent inEvent) {
        if ("focusOwner".equals(inEvent.getPropertyName())) {
            Object focus = inEvent.getNewValue();
            sLogger.log(Level.cDebug, "OWNER: {0}", ObjectUtilities.shortName(focus));
            if (focus == target) {
                active = true;
            } else {
                // A null new focus owner leaves the forwarding state unchanged.
                if (focus != null) {
                    Window w = SwingUtilities.getWindowAncestor((Component) focus);
                    if (w instanceof Dialog && ((Dialog) w).isModal()) {
                        sLogger.log(Level.cDebug, "Giving focus to dialog");
                        active = false;
                    }
                }
            }
            if (focus instanceof IEditor) {
                if (focus != target) {
                    target.stopEditing(false);
                }
            }
            // - focus moving into a function selection panel keeps the
            // edit going...
            if (focus instanceof JTextComponent) {
                if (focus != target) {
                    Component ancestor = SwingUtilities.getAncestorOfClass(FunctionSelectionPanel.class,
                                                                           (JTextComponent) focus);
                    if (ancestor == null) {
                        target.stopEditing(false);
                    }
                }
            }
        }
    }
}
