/*
 * Searches and replaces text in the cells of a selected range, matching each cell's formatted
 * value, its note, or both. findNext first resumes in the cell held by the find location, then
 * walks a cell iterator created once per visitor, so each search carries on where the last one
 * stopped. The onNote flag records whether the current match lies in a note; visitCell sets it,
 * and replace and canReplace read it to choose which text to edit. Replacing first checks that the
 * text still equals the matched string.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.iapi.general.QFindable;
import com.sytalin.core.iapi.view.ModelDocumentView;
import com.sytalin.core.iapi.view.QProjectedViewFindVisitor;
import com.sytalin.core.iapi.view.spreadsheet.CellIterator;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.actionable.IHasNotes;
import com.dornelix.general.core.api.find.FindLocation;
import com.dornelix.general.core.api.find.FindUtilities;
import com.dornelix.general.core.api.find.FindVisitor;
import com.dornelix.general.core.api.find.IFindLocation;
import com.dornelix.general.core.api.find.XFindOptions;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

/**
 * A find visitor for the cells in a projection's cell range.
 * Handles cells as well as cell properties (i.e. notes)
 */
public class FindCellVisitor extends FindVisitor implements QProjectedViewFindVisitor {

    Projection projection;
    /**
     * Created once from the selection and only ever advanced, so a cell the iterator has passed is
     * not reached through it again.
     */
    CellIterator iterator;
    /**
     * True while the last match lies in a note. It makes visitCell skip the value of the same
     * cell, so resuming continues inside the note.
     */
    boolean onNote;

    public FindCellVisitor(QInternalFullProjectionCellRange selection, QInternalFullProjection proj,
            String contextName) {
        super(contextName);
        onNote = false;
        projection = (Projection)proj;
        iterator = selection.getCellIterator();
    }

    @Override
    public IFindLocation findNext(IFindLocation startAt, String string, XFindOptions settings, boolean wrap) {
        boolean checkValues = settings.getTypes().contains(ModelDocumentView.cCellType);
        boolean checkNotes = settings.getTypes().contains(QFindable.cCommentType);

        if (!checkValues && !checkNotes)
            return null;

        FindLocation gc;
        // A location of another type, or null, is replaced by a new location.
        if (startAt instanceof FindLocation) {
            gc = (FindLocation)startAt;
        } else {
            gc = new FindLocation();
        }
        // When the location holds the cell of a previous match, that cell is searched again from
        // just past the stored offset before the iterator moves on.
        QInternalCell nextCell = (QInternalCell)gc.getContextObject();

        if (nextCell != null && visitCell(nextCell, checkValues, checkNotes,
                gc, string, settings)) {
            return gc;
        }

        while (iterator.hasNext()) {
            nextCell = iterator.nextCell();
            if (visitCell(nextCell, checkValues, checkNotes, gc, string,
                    settings))
                return gc;
        }
        return null;
    }

    private boolean visitCell(QInternalCell cell, boolean checkValues, boolean checkNotes,
            FindLocation context, String string, XFindOptions settings) {
        if (checkValues && !onNote) {
            String cellString = projection.getFormattedValueFor(cell,
                    projection.getCellFormatFor(cell.getLocation()), false);
            // The search starts one past the stored offset; a non-negative result is the match
            // position, and a negative one means no match.
            context.setOffset(FindUtilities.match(cellString, string, context.getOffset() + 1,
                    settings));
            if (context.getOffset() >= 0) {
                context.setContextString(cellString);
                context.setContextObject(cell);
                return true;
            }
        }
        // Reached when values are not searched, the value had no match, or the last match was
        // already in this note.
        if (checkNotes) {
            QInternalMatrix table = projection.getMatrix();
            String note = (table.getCellProperty(cell,
                    XAnonymousProperty.cFactory.getAnalog(IHasNotes.note)));
            if (note != null) {
                context.setOffset(FindUtilities.match(note, string, context.getOffset() + 1,
                        settings));
                if (context.getOffset() >= 0) {
                    context.setContextString(note);
                    context.setContextObject(cell);
                    onNote = true;
                    return true;
                }
            }
            // Cleared after a note miss, so the value of the next cell is searched again.
            onNote = false;
        }
        return false;
    }

    @Override
    public IFindLocation replace(IFindLocation startAt, int length, String replaceString, XFindOptions settings,
            boolean wrap) {
        FindLocation gc = (FindLocation)startAt;
        QInternalCell nextCell = (QInternalCell)gc.getContextObject();
        String cellString = startAt.getContextString();
        // onNote from the last visitCell decides whether the note or the formatted value is
        // edited.
        if (onNote) {
            String note = (projection.getMatrix().getCellProperty(
                    nextCell, XAnonymousProperty.cFactory.getAnalog(IHasNotes.note)));
            if (!ObjectUtilities.equals(note, gc.getContextString())) {
                // something has changed in the note, so do nothing
                return startAt;
            }
            cellString = FindUtilities.replace(note, replaceString, startAt.getOffset(),
                    length);
            projection.getMatrix().setCellProperty(nextCell,
                    XAnonymousProperty.cFactory.getAnalog(IHasNotes.note), cellString);
        } else {
            String oldString = startAt.getContextString();
            String currentString = projection.getFormattedValueFor(nextCell,
                    projection.getCellFormatFor(nextCell.getLocation()), false);
            if (!ObjectUtilities.equals(currentString, oldString)) {
                // something else has changed the cell so do nothing
                return startAt;
            }
            cellString = FindUtilities.replace(currentString, replaceString, startAt.getOffset(),
                    length);
            // The edited formatted text is written back as the cell's value at the matched cell's
            // location.
            projection.setUnvalidatedFormattedValueAt(cellString, nextCell.getLocation());
        }
        // The location keeps the new text, so a later replace compares against what is now stored.
        gc.setContextString(cellString);
        // Moves the offset to the replacement's last character, as the next search starts one past
        // it. For example, a match at 3 replaced by "abc" gives 5, and the search resumes at 6.
        gc.setOffset(gc.getOffset() + replaceString.length() - 1);
        return startAt;
    }

    @Override
    public boolean canReplace(IFindLocation here, int length, String replaceString, XFindOptions settings) {
        QInternalCell nextCell = (QInternalCell)((FindLocation)here).getContextObject();
        if (onNote) {
            // Note edits are checked against the matrix as a whole, not the single cell.
            return QMatrix.cCanEditNotesDescriptors.checkPermission(
                    projection.getMatrix(), null);
        }
        else {
            RowColumn rc = projection.getCellForLocation(nextCell.getLocation());
            // A value can be replaced only when the cell is not calculated and the matrix allows
            // setting its value.
            boolean isCellCalculated = projection.isCellCalculated(rc.row,
                    rc.column);
            if (!isCellCalculated && projection.getMatrix().canSetCellValue(nextCell.getLocation()))
                return true;
            return false;
        }
    }
}
