/*
 * Runs find and replace over the names and notes of the categories on one axis. findNext walks the
 * axis from the cursor currentCategory, forwards or backwards, and skips categories whose found
 * property is TRUE. visitNode searches a name and then a note, starting one past the current
 * offset so repeated finds move on. The onNote flag remembers whether the last match was in a
 * note, which makes the next search skip the name and tells replace and canReplace which text to
 * change. The cursor, the flag and the location offset persist between calls.
 */
package com.sytalin.chartgrid.core.internal;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.iapi.general.QFindable;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.actionable.IHasNotes;
import com.dornelix.general.core.api.find.FindLocation;
import com.dornelix.general.core.api.find.FindUtilities;
import com.dornelix.general.core.api.find.FindVisitor;
import com.dornelix.general.core.api.find.IFindLocation;
import com.dornelix.general.core.api.find.XFindOptions;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

public class FindCategoryVisitor extends FindVisitor
{
    public static final XAnonymousProperty<Boolean> cCategoryFoundKey = XAnonymousProperty.cFactory.get("CategoryFound", null, Boolean.class, false, false);

    QCategoryAxis axis;
    QInternalMatrix matrix;
    QCategory currentCategory;
    /**
     * True after a note match, so the next visit searches only the note, and reset once a category
     * yields nothing.
     */
    boolean onNote;

    public FindCategoryVisitor(QInternalMatrix matrix, QCategoryAxis axis, String contextName)
    {
        super(contextName);
        this.matrix = matrix;
        this.axis = axis;
    }

    public IFindLocation findNext(IFindLocation currentLocation, String findString, XFindOptions options, boolean changeSelection)
    {
        boolean visitNames = options.getTypes().contains(QFindable.cNameType);
        boolean visitNotes = options.getTypes().contains(QFindable.cCommentType);
        // Returns null when neither names nor notes are searched, or the axis has no categories.
        if ((!visitNames && !visitNotes) || (axis != null && axis.getCategories().size() == 0))
            return null;

        // Reuses the caller's location so its offset carries over; the context object is the
        // category being searched.
        FindLocation location = currentLocation instanceof FindLocation ? (FindLocation) currentLocation : new FindLocation();
        QCategory current = (QCategory) location.getContextObject();
        if (current == null)
            current = getNextNode(null, options.isForwards());

        while (current != null)
        {
            location.setContextObject(current);
            if (visitNode(current, visitNames, visitNotes, location, findString, options))
                return location;
            // After a miss the cursor moves to the next unmarked category.
            current = getNextNode(null, options.isForwards());
        }
        return null;
    }

    private QCategory getNextNode(QCategory current, boolean forwards)
    {
        QCategory newNode = null;
        if (forwards)
        {
            if (current == null)
            {
                if (axis != null)
                {
                    // Forward search resumes after the cursor, or at 0 with no cursor; for
                    // categories A, B, C, cursor A and B marked TRUE, B is skipped and C returned.
                    int index = currentCategory == null ? 0 : axis.indexOf(currentCategory) + 1;
                    while (newNode == null && index < axis.getCategories().size())
                    {
                        currentCategory = axis.getCategory(index);
                        // The cursor moves even over skipped categories, so it always holds the
                        // last category examined.
                        if (currentCategory.get(cCategoryFoundKey) == Boolean.TRUE)
                        {
                            index++;
                        }
                        else
                        {
                            newNode = currentCategory;
                            // A chosen category is marked TRUE only if it already holds a non-null
                            // value; a category with no value stays unmarked.
                            if (currentCategory.get(cCategoryFoundKey) != null)
                                currentCategory.set(cCategoryFoundKey, Boolean.TRUE);
                        }
                    }
                }
            }
        }
        else
        {
            if (current == null && axis != null)
            {
                // Backward search starts at the last category or just before the cursor, and
                // mirrors the forward case.
                int index = currentCategory == null ? axis.getCategories().size() - 1 : axis.indexOf(currentCategory) - 1;
                while (newNode == null && index >= 0)
                {
                    currentCategory = axis.getCategory(index);
                    if (currentCategory.get(cCategoryFoundKey) == Boolean.TRUE)
                    {
                        index--;
                    }
                    else
                    {
                        newNode = currentCategory;
                        if (currentCategory.get(cCategoryFoundKey) != null)
                            currentCategory.set(cCategoryFoundKey, Boolean.TRUE);
                    }
                }
            }
        }

        return newNode;
    }

    public boolean visitNode(QNode node, boolean visitNames, boolean visitNotes, FindLocation context, String findString, XFindOptions options)
    {
        // Names are skipped after a note match, so the next search continues in the note instead
        // of matching the name again.
        if (visitNames && !onNote)
        {
            String name = node.getName();
            // A negative result means no match.
            context.setOffset(FindUtilities.match(name, findString, context.getOffset() + 1, options));
            if (context.getOffset() >= 0)
            {
                context.setContextString(name);
                context.setContextObject(node);
                return true;
            }
        }

        if (visitNotes)
        {
            String note = node.get(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note));
            if (note != null)
            {
                context.setOffset(FindUtilities.match(note, findString, context.getOffset() + 1, options));
                if (context.getOffset() >= 0)
                {
                    onNote = true;
                    context.setContextString(note);
                    context.setContextObject(node);
                    return true;
                }
            }
        }

        // Nothing matched in this node, so a later visit searches its name again.
        onNote = false;
        return false;
    }

    public IFindLocation replace(IFindLocation current, int length, String replaceString, XFindOptions options, boolean changeSelection)
    {
        FindLocation ssContext = (FindLocation) current;
        QInternalNode node = (QInternalNode) ssContext.getContextObject();
        String newString;
        if (onNote)
        {
            String note = node.get(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note));
            // Replaces only when the text still equals the matched text; otherwise the location is
            // returned unchanged.
            if (ObjectUtilities.equals(note, ssContext.getContextString()))
            {
                newString = FindUtilities.replace(note, replaceString, ssContext.getOffset(), length);
                node.set(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note), newString);
            }
            else
            {
                return ssContext;
            }
        }
        else
        {
            // Names are replaced only when the node's category belongs to at least one matrix.
            if (node.getCategory() != null && node.getCategory().getMatrices().size() != 0)
            {
                if (ObjectUtilities.equals(node.getName(), ssContext.getContextString()))
                {
                    newString = FindUtilities.replace(node.getName(), replaceString, ssContext.getOffset(), length);
                    node.setName(newString);
                }
                else
                {
                    return ssContext;
                }
            }
            else
            {
                return ssContext;
            }
        }
        ssContext.setContextString(newString);
        // The offset moves to the inserted text's last character, as the next search starts one
        // past it. For example, a match at 4 replaced with "abc" gives 6, and the search resumes at 7.
        ssContext.setOffset(ssContext.getOffset() + replaceString.length() - 1);
        return ssContext;
    }

    public boolean canReplace(IFindLocation current, int length, String replaceString, XFindOptions options)
    {
        FindLocation ssContext = (FindLocation) current;
        QInternalNode node = (QInternalNode) ssContext.getContextObject();
        if (onNote)
        {
            // Note edits need the matrix's notes permission; name edits are checked against the
            // name that would result.
            return QMatrix.cCanEditNotesDescriptors.checkPermission(matrix, null);
        }
        else
        {
            String newString = FindUtilities.replace(node.getName(), replaceString, ssContext.getOffset(), length);
            return node.canSetName(newString);
        }
    }
}
