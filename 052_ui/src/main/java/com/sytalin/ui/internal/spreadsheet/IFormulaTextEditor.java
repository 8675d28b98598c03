package com.sytalin.ui.internal.spreadsheet;

import com.dornelix.general.ui.api.IEditor;

import java.awt.event.KeyEvent;

/**
 * Formula editor that can be ended with commit or cancel and fed forwarded key events. Its
 * stopEditing and localDispatchKeyEvent match those declared in SelectionTracker.IEditor.
 */
public interface IFormulaTextEditor extends IEditor {

    /**
     * Test if this component owns the focus.
     * 
     * @return true if this component is the focus owner, false otherwise
     */
    boolean isFocusOwner();

    /**
     * Dispatches the given key event locally to this editor.
     */
    void localDispatchKeyEvent(KeyEvent e);

    /**
     * Requests focus for this editor.
     */
    void requestFocus();

    /**
     * Ends this editor. If you pass <code>true</code>, then the result should
     * be committed back to the original spreadsheet, and if
     * <code>false</code> any changes should be discarded.
     * 
     * @param success Whether to commit or discard (cancel) the changes. A value
     *        of <code>true</code> should commit any changes.
     */
    void stopEditing(boolean success);

}
