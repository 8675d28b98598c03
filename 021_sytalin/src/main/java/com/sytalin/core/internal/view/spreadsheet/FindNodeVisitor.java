/*
 * Searches the nodes of a category axis for text in node names and notes, one match per call, and
 * replaces matched text. findNext walks the nodes depth-first through getNextNode and tests each
 * one with visitNode. When a node tree runs out, getNextNode moves to the next or previous
 * category of the axis. State is kept between calls: currentCategory marks how far the walk over
 * categories has gone, and onNote records whether the last match was in a note. onNote decides
 * where visitNode resumes and which text replace and canReplace act on, and those two expect the
 * location returned by the latest findNext.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.iapi.general.QFindable;
import com.sytalin.core.iapi.view.spreadsheet.QFindNodeVisitor;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QInternalParentNode;
import com.dornelix.general.core.api.actionable.IHasNotes;
import com.dornelix.general.core.api.find.FindLocation;
import com.dornelix.general.core.api.find.FindUtilities;
import com.dornelix.general.core.api.find.FindVisitor;
import com.dornelix.general.core.api.find.IFindLocation;
import com.dornelix.general.core.api.find.XFindOptions;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.Stack;

public class FindNodeVisitor extends FindVisitor implements QFindNodeVisitor {

    QCategoryAxis axis;
    /**
     * Category the walk is currently in; it persists across findNext calls, and getNextNode starts
     * its scan of the axis just after this one, or just before it when going backwards.
     */
    QCategory currentCategory;
    Stack<QNode> nodeStack = new Stack<QNode>();
    /**
     * True when the last match was in a note. visitNode then skips the name and keeps searching
     * the note, and replace and canReplace edit the note rather than the name.
     */
    boolean onNote;
    /**
     * When true, each category is itself returned as a node before its children; when false,
     * getNextNode goes straight to a category's first or last child.
     */
    boolean includeCategories;
    
    public FindNodeVisitor(QCategoryAxis axis, String name) {
        // Includes categories as search nodes by default.
        this(axis, name, true);
    }
    
    public FindNodeVisitor(QCategoryAxis axis, String name, boolean includeCategories) {
        super(name);
        this.axis = axis;
        this.includeCategories = includeCategories;
    }
    
    public IFindLocation findNext(IFindLocation startContext, String findString, XFindOptions options, boolean includeSelected) {
        boolean checkName = options.getTypes().contains(QFindable.cNameType);
        boolean checkNote = options.getTypes().contains(QFindable.cCommentType);
        // Returns null at once when neither names nor notes are requested, or when the axis has no
        // categories to search.
        if ((!checkName && !checkNote) || (axis != null && axis.getCategories().size() == 0))
            return null;
                
        FindLocation context;
        if (startContext instanceof FindLocation)
            context = (FindLocation)startContext;
        else
            context = new FindLocation();
        
        // A location from an earlier call resumes at its node, so that node is searched again past
        // the previous match; a fresh location starts from the first node, or the last one when
        // searching backwards.
        QNode node = (QNode)context.getContextObject();
        if (node == null)
            node = getNextNode(null, options.isForwards());
            
        while (node != null) {
            context.setContextObject(node);
            nodeStack.clear();
            nodeStack.push(node);
            // visitNode searches from the stored offset plus one, so repeated calls step through
            // several matches in one node before moving on. A failed match stores its negative
            // result as the offset, and that offset is the starting point for the next node.
            if (visitNode(node, checkName, checkNote, context, findString, options)) {
                return context;
            }
            node = getNextNode(node, options.isForwards());
        }
        return null;
    }

    /**
     * Returns the node after the given one in a depth-first walk, or the node before it when going
     * backwards, or null when nothing is left. A null node means the walk starts from the axis
     * categories.
     */
    private QNode getNextNode(QNode node, boolean forward) {
        QNode nextNode = null;
        if (forward) {
            if (node instanceof QParentNode)
                nextNode = ((QParentNode)node).getFirstChild();
            if (nextNode == null) {
                if (node != null) {
                    nextNode = node.getNextSibling();
                    // Climbs toward the root until some ancestor has a next sibling. Reaching a
                    // node with no parent leaves node null, which hands over to the category scan
                    // below.
                    while (nextNode == null && node != null) {
                        node = node.getParent();
                        if (node != null)
                            nextNode = node.getNextSibling();
                    }
                }
                if (node == null && axis != null) {
                    // Resumes after the current category: with currentCategory at index 2 the scan
                    // starts at 3, and with none set it starts at 0.
                    int ix = currentCategory == null ? 0 : axis.indexOf(currentCategory) + 1;
                    while (nextNode == null && ix < axis.getCategories().size()) {
                        currentCategory = axis.getCategory(ix);
                        // A category whose found key is TRUE is skipped. When categories are
                        // included, a category whose key holds any other non-null value is
                        // returned and marked TRUE, so later scans pass it by; a category with a
                        // null key is never marked. A category with no first child leaves nextNode
                        // null, and the loop tries the next index.
                        if (currentCategory.get(cCategoryFoundKey) == Boolean.TRUE)
                            ix++;
                        else if (includeCategories) {
                            nextNode = currentCategory;
                            if (currentCategory.get(cCategoryFoundKey) != null)
                                currentCategory.set(cCategoryFoundKey, Boolean.TRUE);
                        }
                        else {
                            nextNode = currentCategory.getFirstChild();
                            ix++;
                        }
                    }
                }
            }
        } else {
            // Backwards, the walk takes the last child first, then previous siblings, climbing to
            // parents when a level runs out.
            if (node instanceof QInternalParentNode)
                nextNode = ((QInternalParentNode)node).getLastChild();
            if (nextNode == null) {
                if (node != null) {
                    nextNode = node.getPreviousSibling();
                    while (nextNode == null && node != null) {
                        node = node.getParent();
                        if (node != null)
                            nextNode = node.getPreviousSibling();
                    }
                }
                if (node == null && axis != null) {
                    // With currentCategory at index 2 the backward scan starts at 1; with none set
                    // it starts at the last index, size minus one.
                    int ix = currentCategory == null ? axis.getCategories().size() - 1 : axis.indexOf(currentCategory) - 1;
                    while (nextNode == null && ix >= 0) {
                        currentCategory = axis.getCategory(ix);
                        if (currentCategory.get(cCategoryFoundKey) == Boolean.TRUE)
                            ix--;
                        else if (includeCategories) {
                            nextNode = currentCategory;
                            if (currentCategory.get(cCategoryFoundKey) != null)
                                currentCategory.set(cCategoryFoundKey, Boolean.TRUE);
                        }
                        else {
                            nextNode = currentCategory.getLastChild();
                            ix--;
                        }
                    }
                }
            }
        }
        return nextNode;
    }

    /**
     * Tests one node and, on a match, fills the context with the matched text, node and offset and
     * returns true. The name is searched first unless the previous match was in this node's note;
     * the note is searched only if it exists. When neither holds another match, it clears onNote
     * and returns false.
     */
    public boolean visitNode(QNode node, boolean checkName, boolean checkNote, FindLocation context, String findString, XFindOptions options) {
        if (checkName && !onNote) {
            String name = node.getName();
            context.setOffset(FindUtilities.match(name, findString, context.getOffset() + 1, options));
            if (context.getOffset() >= 0) {
                context.setContextString(name);
                context.setContextObject(node);
                return true;
            }
        }
        if (checkNote) {
            // Notes are read as an anonymous property derived from IHasNotes.note; replace writes
            // the same key.
            String note = node.get(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note));
            if (note != null) {
                context.setOffset(FindUtilities.match(note, findString, context.getOffset() + 1, options));
                if (context.getOffset() >= 0) {
                    onNote = true;
                    context.setContextString(note);
                    context.setContextObject(node);
                    return true;
                }
            }
        }
        onNote = false;
        return false;
    }
    
    // Replaces text in the node's name, or in its note when the last match was on a note.
    public IFindLocation replace(IFindLocation context, int charsToReplace, String replacement, XFindOptions options, boolean includeSelected) {
        FindLocation ssContext = (FindLocation)context;
        QInternalNode node = (QInternalNode)ssContext.getContextObject();
        String changedValue;
        if (onNote) {
            String note = node.get(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note));
            // If the note has changed since the match, nothing is replaced and the location is
            // returned as it is.
            if (!ObjectUtilities.equals(note, ssContext.getContextString()))
                return ssContext;
            changedValue = FindUtilities.replace(note, replacement, ssContext.getOffset(), charsToReplace);
            node.set(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note), changedValue);
        }
        else {
            // A name is replaced only when the node's category has at least one matrix and the
            // name still equals the matched text; otherwise the location comes back unchanged.
            if (node.getCategory() == null || node.getCategory().getMatrices().size() == 0
                || !ObjectUtilities.equals(node.getName(), ssContext.getContextString()))
                return ssContext;
            changedValue = FindUtilities.replace(node.getName(), replacement, ssContext.getOffset(), charsToReplace);
            node.setName(changedValue);
        }
        ssContext.setContextString(changedValue);
        // Moves the offset to the inserted text's last character, as the next search starts one
        // past it; a match at 3 replaced by "abc" leaves offset 5, and the search resumes at 6.
        ssContext.setOffset(ssContext.getOffset() + replacement.length() - 1);
        return ssContext;
    }
    
    /**
     * Note edits depend on the notes permission of the axis's matrix. Name edits are tested by
     * building the name the replacement would produce and asking the node whether it accepts it.
     */
    public boolean canReplace(IFindLocation context, int charsToReplace, String replacement, XFindOptions options) {
        FindLocation ssContext = (FindLocation)context;
        QInternalNode node = (QInternalNode)ssContext.getContextObject();
        if (onNote)
            return QMatrix.cCanEditNotesDescriptors.checkPermission(axis.getProjection().getMatrix(), null);
        String changedValue = FindUtilities.replace(node.getName(), replacement, ssContext.getOffset(), charsToReplace);
        return node.canSetName(changedValue);
    }
}
