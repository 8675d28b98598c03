/*
 * Script-facing view of one matrix cell: its value, its item along a category, its owning matrix
 * and its pixel position and size, plus a note through HasNotes.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface Cell extends HasNotes {

    @ScriptVisible(doc = "The value contained in this cell (may be null)")
    Object getValue();

    @ScriptVisible(doc = "Retrieves the items along this category.")
    Item getItemAlong(Category category);

    @ScriptVisible(doc = "The Matrix containing this cell.")
    Matrix getMatrix();

    @ScriptVisible(doc = "The sum of the column widths before this cell plus the width of the row header if visible")
    double getX();

    @ScriptVisible(doc = "The sum of the row heights before this cell plus the height of the column header if visible")
    double getY();

    @ScriptVisible(doc = "The width of this cell, which is the width of its column")
    double getWidth();

    @ScriptVisible(doc = "The height of this cell, which is the height of its row")
    double getHeight();

    /**
     * Redeclared only to give a cell-specific script doc; the contract stays that of
     * HasNotes.getNote.
     */
    @Override
    @ScriptVisible(doc = "The note associated with this cell (may be null)")
    String getNote();

    /**
     * Overridden only to attach a cell-specific doc; the body delegates to the HasNotes default,
     * which calls setNote(null).
     */
    @Override
    @ScriptVisible(doc = "Remove the note associated with this cell")
    default void deleteNote() {
        HasNotes.super.deleteNote();
    }

}
