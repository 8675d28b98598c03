/*
 * Holds one named node of a matrix inside a formula coordinate, together with an optional base
 * (THIS, NEXT, PREV, FIRST or LAST), a signed offset and a soft flag. From these it builds text,
 * validation messages and index bounds. setNode must run first: it resolves the name and stores
 * the matrix, and nearly every other method dereferences node or table. The base splits references
 * into recurrence ones (THIS, NEXT, PREV), whose index follows a base taken from the left-hand
 * side, and array ones (FIRST, LAST, or no base with a nonzero offset), which pick a fixed item.
 * fill writes the resulting index into one end of a range buffer, and the contribute methods
 * report recurrence offsets and per-axis reference kinds to the enclosing range.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.QuotingStyle;
import com.sytalin.engine.internal.category.CategoryNode;
import com.sytalin.engine.internal.category.CategoryParent;
import com.sytalin.engine.internal.category.Group;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.Printf;

public class NodeReference {

    private Matrix table;
    private CategoryNode node;
    /**
     * Passed to getMinimalName so the printed name keeps at least this many levels;
     * groupWillRemove lowers it by one.
     */
    private int minimumNameLevels;
    private RefType type = RefType.cNone;
    /**
     * Signed item offset whose meaning depends on type; see getTotalOffset and
     * getTotalArrayOffset.
     */
    private int offset = 0;
    /**
     * A soft reference still prints with '~', but it registers no recurrence offset and skips the
     * size check in validate.
     */
    private boolean soft;

    /**
     * Offset base; label is the keyword printed inside the brackets by toString, and it is empty
     * for cNone.
     */
    public enum RefType {
        cNone(""),
        cThis("THIS"),
        cNext("NEXT"),
        cPrev("PREV"),
        cFirst("FIRST"),
        cLast("LAST"),
        ;
        String label;
        RefType(String label) {
            this.label = label;
        }
        public String getLabel() {
            return this.label;
        }
    }

    /**
     * Only a node with children may take a base other than cNone, and node must already be set by
     * setNode.
     */
    public void setOffsetBase(RefType type) throws InternalParseException {
        if (type != RefType.cNone && !node.hasChildren()) {
            throw new InternalParseException(Messages.getString("NodeReference0")); //$NON-NLS-1$
        }
        this.type = type;
    }

    public void setSoft(boolean soft) {
        this.soft = soft;
    }

    public RefType getType() {
        return this.type;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return this.offset;
    }

    CategoryNode getNode() {
        return this.node;
    }

    /**
     * The name is rejected if it matches more than one node or none, and the throw comes before
     * any field changes, so a failed call leaves the earlier node and table in place.
     */
    public void setNode(Matrix table, String elementName, int numMinimumLevels) throws InternalParseException {
        if (table.namesMultipleNodes(elementName)) {
            throw new InternalParseException(Printf.format(Messages.getString("NodeReference1"), //$NON-NLS-1$
                    new Object[] { elementName, table.getName() } ));
        }
        this.node = table.getNodeNamed(elementName);
        if (this.node == null) {
            throw new InternalParseException(Printf.format(Messages.getString("NodeReference3"), //$NON-NLS-1$
                    new Object[] { elementName, table.getName() } ));
        }
        this.table = table;
        this.minimumNameLevels = numMinimumLevels;
    }

    public String getName() {
        return this.node.getMinimalName(table, QuotingStyle.Quoted, minimumNameLevels);
    }

    public String toString() {
        return toString(true);
    }

    /**
     * Example: NEXT with offset -2 and soft set prints as name[~NEXT-2], and no base with offset 3
     * prints name[3]. With neither a base nor an offset, or with includeOffsets false, only the
     * name is printed, even when soft is set.
     */
    public String toString(boolean includeOffsets) {
        StringBuffer buff = new StringBuffer();
        buff.append(getName());
        if (includeOffsets && (type != RefType.cNone || offset != 0)) {
            buff.append('[');
            if (soft) {
                buff.append('~');
            }
            if (type != RefType.cNone) {
                buff.append(type.getLabel());
                if (offset != 0) {
                    if (offset < 0) {
                        buff.append('-');
                    } else {
                        buff.append('+');
                    }
                    buff.append(Math.abs(offset));
                }
            } else if (offset != 0) {
                buff.append(offset);
            }
            buff.append(']');
        }
        return buff.toString();
    }


    ////////////////////////////////////////////////////////////////////////////
    //                                  Listener/Forwarder methods
    ////////////////////////////////////////////////////////////////////////////

    void registerWithNode(IListener listener) {
        // Listens to the node and to each ancestor up to the root, so a change anywhere on that
        // path reaches the listener; unregisterWithNode walks the same path.
        node.addListener(listener);
        CategoryParent p = node.getParent();
        while (p != null) {
            p.addListener(listener);
            p = p.getParent();
        }
    }

    void unregisterWithNode(IListener listener) {
        node.removeListener(listener);
        CategoryParent p = node.getParent();
        while (p != null) {
            p.removeListener(listener);
            p = p.getParent();
        }
    }

    public boolean isRecurrence() {
        return (type == RefType.cThis || type == RefType.cPrev
                || type == RefType.cNext);
    }

    /**
     * An unbased reference with a nonzero offset counts as an array access, while one with offset
     * 0 is neither a recurrence nor an array.
     */
    public boolean isArray() {
        return (type == RefType.cLast || type == RefType.cFirst
                || (type == RefType.cNone && offset != 0));
    }
    void fill(AbstractFormulaRange range, XRange.Mutable buffer, FormulaNodeCoordinate.End highLow) {
        // Sets the min (Low) or max (High) of the node's axis in buffer, and returns without
        // change when the node's category is not an axis of the table.
        final int axis = this.table.getAxisOf(node.getCategory());
        if (axis < 0) return;
        int theIndex;
        if (isArray()) {
            // With 10 items before the node and 4 in it, FIRST gives 10, LAST gives 13, LAST-1
            // gives 12 and an unbased [2] gives 9+2 = 11, so unbased offsets count items from 1.
            int lastIndex = this.node.getItemCountBefore();
            final int itemCount = this.node.getItemCount();
            if (this.type == RefType.cLast) {
                lastIndex += itemCount - 1;
            } else if (this.type == RefType.cNone) {
                lastIndex--;
            }
            theIndex = lastIndex + this.offset;
        } else if (isRecurrence() && range instanceof AbstractRHSRange) {
            AbstractRHSRange rtRange = (AbstractRHSRange) range;
            if (rtRange.getContext() == null || !rtRange.active) {
                // Without an active context, start from the node's first or last item.
                theIndex = (highLow == FormulaNodeCoordinate.End.Low ? node.getFirstItem() : node.getLastItem()).getItemIndex();
                theIndex += getTotalOffset();
            } else {
                // The range's axis numbers are translated before the left-hand side is asked for
                // its recurrence base.
                int mapAxis = rtRange.mapAxisToLHSAxis(axis);
                // Start from the recurrence base of the LHS range along the mapped axis.
                theIndex = rtRange.getContext().getLHSRange().getRecurrenceBase(mapAxis, highLow);
                theIndex += getTotalOffset();
            }
            // Clip to min/max.
            if (highLow == FormulaNodeCoordinate.End.Low) {
                // Only the requested end is clipped, so a Low index past the last item, or a High
                // index before the first item, is kept as it is.
                theIndex = Math.max(theIndex, node.getFirstItem().getItemIndex());
            } else {
                theIndex = Math.min(theIndex, node.getLastItem().getItemIndex());
            }
        } else {
            // Plain references, and recurrences outside a right-hand-side range, cover the node's
            // whole span.
            theIndex = (highLow == FormulaNodeCoordinate.End.Low ? node.getFirstItem() : node.getLastItem()).getItemIndex();
        }
        if (highLow == FormulaNodeCoordinate.End.High) {
            buffer.setMax(axis, theIndex);
        } else {
            buffer.setMin(axis, theIndex);
        }
    }

    /**
     * This is the shift from the base item: THIS+2 gives 2, NEXT gives 1 and PREV with offset -1
     * gives -2. Non-recurrence types return Integer.MIN_VALUE as a marker, which
     * contributeToRecurrence checks for.
     */
    public int getTotalOffset() {
        switch (type) {
        case cThis:
            return offset;
        case cNext:
            return offset + 1;
        case cPrev:
            return offset - 1;
        case cFirst:
        case cLast:
        case cNone:
        default:
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Gives a 1-based position, counted from the start for FIRST and for unbased references and
     * from the end for LAST: FIRST+1 gives 2 and LAST-1 gives 2. Recurrence types return the
     * Integer.MIN_VALUE marker.
     */
    public int getTotalArrayOffset() {
        switch (type) {
        case cNone:
            return offset;
        case cFirst:
            return 1 + offset;
        case cLast:
            return 1 - offset;
        case cThis:
        case cNext:
        case cPrev:
        default:
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Returns the message for the first failed check, or null when the reference is valid. With 4
     * items a hard NEXT+2 has a shift of 3 and passes, while NEXT+3 reaches 4 and fails; an array
     * position must lie between 1 and the item count.
     */
    public String validate() {
        if (isRecurrence() && !isSoftRecurrence()) {
            if (Math.abs(getTotalOffset()) >= node.getItemCount()) {
                return Printf.format(Messages.getString("NodeReference_RecurrenceOffsetTooLargeError"), //$NON-NLS-1$
                        new Object [] { toString() });
            }
        }
        if (isArray()) {
            if (getTotalArrayOffset() <= 0 || getTotalArrayOffset() > node.getItemCount()) {
                return Printf.format(Messages.getString("NodeReference_ArrayOffsetError"), //$NON-NLS-1$
                        new Object [] { toString() });
            }
        }
        return null;
    }

    protected void contributeToRecurrence(RangeEval range) throws TermException {
        // Soft references and non-recurrence types, which carry the MIN_VALUE marker, register
        // nothing.
        int recurrenceOffset = getTotalOffset();
        final int axis = this.table.getAxisOf(node.getCategory());
        if (!soft && recurrenceOffset != Integer.MIN_VALUE) {
            range.registerRecurrenceOffset(axis, recurrenceOffset);
        }
    }

    protected void contributeToTypes(AbstractFormulaRange.ReferenceType[] referenceTypes) {
        // Records this reference's kind on its axis unless the array is null or the axis is
        // missing. A recurrence kind already on the axis is never overwritten, while Array and
        // Regular are replaced by later references.
        final int axis = this.table.getAxisOf(node.getCategory());
        if (referenceTypes == null || axis < 0) {
            return;
        }
        if (referenceTypes[axis] == AbstractFormulaRange.ReferenceType.Recurrence ||
            referenceTypes[axis] == AbstractFormulaRange.ReferenceType.SoftRecurrence) {
            return;
        }
        AbstractFormulaRange.ReferenceType type;
        if (isRecurrence()) {
            if (soft) {
                type = AbstractFormulaRange.ReferenceType.SoftRecurrence;
            } else {
                type = AbstractFormulaRange.ReferenceType.Recurrence;
            }
        } else if (isArray()) {
            type = AbstractFormulaRange.ReferenceType.Array;
        } else {
            type = AbstractFormulaRange.ReferenceType.Regular;
        }
        referenceTypes[axis] = type;
    }


    public void groupDidAdd(IListener listener, Group target) {
        // The listener is added to target only when target is an ancestor of the node, matching
        // what registerWithNode would have done had the group existed then.
        CategoryParent parent = this.node.getParent();
        while (parent != null) {
            if (parent == target) {
                target.addListener(listener);
                break;
            }
            parent = parent.getParent();
        }
    }


    public void groupWillRemove(IListener listener, Group target) {
        // The walk starts at the node itself, so target may be the node or any ancestor. On a
        // match the listener is dropped and one fewer name level is required.
        CategoryNode node = this.node;
        while (node != null) {
            if (node == target) {
                target.removeListener(listener);
                this.minimumNameLevels--;
                break;
            }
            node = node.getParent();
        }
    }
    public boolean isSoftRecurrence() {
        return soft;
    }

}
