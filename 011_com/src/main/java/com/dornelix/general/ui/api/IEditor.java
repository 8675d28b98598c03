package com.dornelix.general.ui.api;

/**
 * Components that want to indicate they are capable of editing should implement this interface. <br>
 * <br>
 */
public interface IEditor {

    /**
     * called to end the editing and ignore any changes made to the object being edited.
     */
    void cancelEditing();

    /**
     * called to set any changes made to the object being edited and end editing
     */
    void stopEditing();

    /**
     * True when the editor takes clicks elsewhere (e.g. in a spreadsheet) as input, so focus
     * moving away must not end the edit.
     */
    default boolean hasClickaroundTracker()
    {
        return false;
    }
}
