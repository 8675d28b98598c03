/*
 * Note accessors shared by scriptable objects; deleting a note is defined as setting it to null.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface HasNotes {

    @ScriptVisible(doc = "The user-facing note associated with this object")
    String getNote();

    void setNote(String note);

    @ScriptVisible(doc = "Remove the note associated with this object")
    default void deleteNote() {
        setNote(null);
    }

}
