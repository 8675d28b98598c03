/*
 * Static key-event helpers. It defines modifier masks built on the platform's menu shortcut key
 * and tests for modifier keys and printable typing. It also decides when a key should start an
 * edit and removes shortcut bindings from a chain of input maps.
 */
package com.dornelix.general.ui.iapi;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.KeyStroke;

public class KeyboardUtilities {
	/**
	 * Read from the toolkit once, at class load.
	 */
	public final static int cMenuShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	public final static int cSuperMoveSelectionKeyMask = InputEvent.ALT_DOWN_MASK;
	public final static int cExtendSelectionKeyMask = InputEvent.SHIFT_DOWN_MASK;
	public final static int cSuperExtendSelectionKeyMask = InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
	public final static int cShiftControlKeyMask = InputEvent.SHIFT_DOWN_MASK | cMenuShortcutKeyMask;
	public final static int cReorderSelectionKeyMask = cMenuShortcutKeyMask; 
	 
    public static boolean isModifier(KeyEvent e) {
        switch(e.getKeyCode()) {
        case KeyEvent.VK_CAPS_LOCK:
        case KeyEvent.VK_CONTROL:
        case KeyEvent.VK_ALT:
        case KeyEvent.VK_META:
        case KeyEvent.VK_SHIFT:
            // Caps Lock counts as a modifier here, alongside Shift, Control, Alt and Meta.
            return true;
        default:
            return false;
        }
    }

    public static void removeControlKeyBindings(InputMap inputMap) {
        // keys() lists only this map's own entries, so the loop clears each parent in the chain in
        // turn; a null map does nothing.
        while(inputMap != null) {
            KeyStroke[] keys = inputMap.keys();
            if (keys != null) {
                for (KeyStroke ks : keys) {
                    if ((ks.getModifiers() & cMenuShortcutKeyMask) != 0) {
                        inputMap.remove(ks);
                    }
                }
            }
            inputMap = inputMap.getParent();
        }
    }

    public static boolean isPrintableCharacterEvent(KeyEvent currentKeyEvent) {
        char c = currentKeyEvent.getKeyChar();
        // Space and other whitespace do not count, nor do keys typed with Control, Alt or Meta
        // held. Shift is allowed, so Shift+a typing 'A' counts.
        return !Character.isISOControl( c ) && Character.getType( c ) != Character.UNASSIGNED 
        		&& !Character.isWhitespace( c ) 
        		&& !currentKeyEvent.isControlDown() && !currentKeyEvent.isAltDown() && !currentKeyEvent.isMetaDown();
    }

    public static boolean shouldBeginEdit(KeyEvent currentKeyEvent) {
	    // Editing starts on a printable KEY_TYPED event or on a bare F2 press; Shift+F2 does not
	    // qualify.
	    if ( (currentKeyEvent.getID() == KeyEvent.KEY_TYPED &&
	          KeyboardUtilities.isPrintableCharacterEvent( currentKeyEvent )) ||
	         (currentKeyEvent.getID() == KeyEvent.KEY_PRESSED &&
	          currentKeyEvent.getKeyCode() == KeyEvent.VK_F2 &&
	          currentKeyEvent.getModifiers() == 0) ) {
	    	return true;
	    }
	    else {
	    	return false;
	}
    }
    
	public static boolean isMenuShortcutKey(InputEvent event) {
		// Tests the event's modifiers against the menu shortcut mask only; other held keys make no
		// difference.
		if((event.getModifiers() & cMenuShortcutKeyMask) != 0) {
			return true;
		}
		else {
			return false;
		}
	}
}
