package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.AbstractCloneable;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * RangeList represents a list of format ranges associated with the matrix (only the matrix really needs to know about these even
 * though they are stored here...). It is updated as category items move around in the matrix (ie, either get added to or
 * removed from).
 */

public class RangeList<R extends AbstractHasRange<R>> extends AbstractCloneable implements SubxPublicCloneable {

    /**
     * The anonymous listener is bound to the RangeList instance that calls this method. clone()
     * therefore calls it again, so that events reach the copy and not the original.
     */
    private void initListeners() {
        listener = new QMatrix.StructureListenerAdapter() {

            @Override
            public void categoryDidAdd(QMatrix sender, QCategory cat, int axis) {
                RangeList.this.addCategory(cat);
            }

            @Override
            public void categoryWillRemove(QMatrix sender, QCategory cat, int axis) {
                RangeList.this.removeCategory(axis);
            }

            @Override
            public void willReplaceCategory(QMatrix mtx, QCategory in1, QCategory in2) {
                RangeList.this.replaceCategory(true);
            }

            @Override
            public void didReplaceCategory(QMatrix mtx, QCategory in1, QCategory in2) {
                RangeList.this.replaceCategory(false);
            }

            //
            // Expand ranges as items are added to categories in the matrix.
            //
            @Override
            public void itemsDidAdd(QMatrix sender, QCategory category, int posn, int numItems) {
                RangeList.this.addItems(category, posn, numItems);
            }

            //
            // Shrink ranges as items are removed from categories in the matrix.
            //
            @Override
            public void itemsWillRemove(QMatrix sender, QCategory category, int posn, int numItems) {
                RangeList.this.removeItems(category, posn, numItems);
            }

            //
            // Move ranges as items are moved in the matrix.
            //
            @Override
            public void itemsDidMove(QMatrix sender, QCategory category, int formPosn, int toPosn, int numItems) {
                RangeList.this.moveItems(category, formPosn, toPosn, numItems);
            }

        };
    }

    /**
     * This set holds a single null element. removeAll(nullSet) drops every range that a dimension
     * removal or shrink has replaced with null.
     */
    private final Set<R> nullSet = CollectionUtilities.createHashSet();
    public QMatrix.StructureListener listener;
    protected ChangeList<R> masterFormatList;
    protected QInternalMatrix matrix;
    /**
     * While this flag is true, category add and remove events are ignored. A category replace then
     * keeps each range's dimensions as they are instead of dropping and re-adding one.
     */
    private transient boolean inPlaceCategoryReplace;

    public RangeList() {
        this(null);
    }
    
    public RangeList(QMatrix m) {
        nullSet.add(null);
        inPlaceCategoryReplace = false;
        initListeners();
        masterFormatList = ChangeList.create();
        setMatrix(m);
    }
    
    public int getRangeCount() {
        return masterFormatList.size();
    }

    @Override
    public RangeList<R> clone() {
        XCloneContext.cInstance.begin();
        try {
            RangeList<R> clone = (RangeList<R>) XCloneContext.cInstance.clone(this, super.clone());
            // super.clone() copies the original's listener, which would keep calling back into the
            // original, so the copy builds its own.
            clone.initListeners();
            clone.masterFormatList = this.masterFormatList.deepClone();
            clone.setMatrix((QMatrix) XCloneContext.cInstance.getCloned(matrix, false));
            return clone;
        }
        finally {
            XCloneContext.cInstance.end();
        }
    }

    public void setMatrix(QMatrix m) {
        if (matrix != null)
            matrix.removeListener(listener);

        matrix = (QInternalMatrix) m;
        if (matrix != null)
            matrix.addListener(listener);

        if (m != null && !masterFormatList.isEmpty() && masterFormatList.get(0).getArity() != m.getFullRange().getArity()) {
            // if the arity is different the categories have changed somehow
            clearAll();
        }
    }

    public void addCategory(QCategory c) {
        if (inPlaceCategoryReplace)
            return;
        int axis = matrix.getAxisOf(c);
        for (int i = 0; i < masterFormatList.size(); i++) {
            // The new dimension spans every item of the added category. For example, a category
            // with 5 items gives 0..4 on that axis.
            this.setRange(i, masterFormatList.get(i).addDimension(axis, 0, c.getItemCount() - 1));
        }
    }

    private void addItems(QCategory c, int pos, int count) {
        int axis = matrix.getAxisOf(c);
        for (int i = 0; i < masterFormatList.size(); i++) {
            this.setRange(i, masterFormatList.get(i).expandRange(axis, pos, count, c.getItemCount()));
        }
    }

    private void removeCategory(int axis) {
        if (inPlaceCategoryReplace)
            return;
        for (int i = 0; i < masterFormatList.size(); i++) {
            this.setRange(i, masterFormatList.get(i).createByRemovingDimension(axis));
        }
        // Ranges that became null are kept in place during the loop so the indices stay stable.
        // They are removed only once the loop has finished.
        masterFormatList.removeAll(nullSet);
    }

    private void removeItems(QCategory c, int pos, int count) {
        int axis = matrix.getAxisOf(c);
        for (int i = 0; i < masterFormatList.size(); i++) {
            this.setRange(i, masterFormatList.get(i).shrinkRange(axis, pos, count));
        }
        // A shrink that removes all of a range's items leaves null, which is dropped here.
        masterFormatList.removeAll(nullSet);
    }

    private void replaceCategory(boolean onOff) {
        // The flag is changed by posting a change marked not significant, rather than by setting
        // the field directly.
        new BooleanValueChange(inPlaceCategoryReplace, onOff) {

            protected void set(boolean b) {
                RangeList.this.inPlaceCategoryReplace = b;
            }

            public boolean isSignificant() {
                return false;
            }
        }.post();
    }

    /**
     * The new range goes last, so it takes precedence in getRange(XCoordinate). cleanUp then
     * merges it into its predecessor or drops earlier ranges it fully contains.
     */
    public void addRange(R c) {
        masterFormatList.add(c);
        cleanUp();
    }

    public void removeRange(int i) {
        masterFormatList.remove(i);
    }

    public void setRange(int i, R r) {
        // this is called a lot and in certain situations the range has
        // become the same as the one it should replace. No need to replace
        // it and generate updates and such...
        if (masterFormatList.get(i) != r)
            masterFormatList.set(i, r);
    }

    public R getRange(int i) {
        return masterFormatList.get(i);
    }

    public R getRange(XCoordinate loc) {
        // The search runs from the end, so a later range wins over an earlier overlapping one. The
        // method returns null when no range contains the location.
        for (int ct = masterFormatList.size() - 1; ct >= 0; ct--) {
            if (masterFormatList.get(ct).getRange().contains(loc)) {
                return masterFormatList.get(ct);
            }
        }
        return null;
    }

    public void clearAll() {
        masterFormatList.clear();
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Move Stuff
    //
    ////////////////////////////////////////////////////////////////////////////

    public void moveItems(QCategory c, int from, int to, int items) {
        int axis = matrix.getAxisOf(c);
        // r is the full matrix range narrowed to the moved block on the axis. For example, from=3
        // and items=2 give 3..4.
        XRange.Mutable r = matrix.getFullRange();
        r.setRange(axis, from, from + items - 1);

        // Copies of the moved parts are collected here and added after the loop. Adding them
        // during the loop would change the list being walked.
        List<R> toAdd = CollectionUtilities.createArrayList();

        for (int i = 0; i < masterFormatList.size(); i++) {
            R cfr = masterFormatList.get(i);
            // The entry at index 0 is never shrunk or expanded; only its moved part is copied. For
            // the other entries, removeRange(i--) keeps i on the next entry after a removal.
            if (i > 0) {
                R modified = shrink(cfr, axis, from, items);
                if (modified == null)
                    removeRange(i--);
                else
                    this.setRange(i, expand(modified, axis, to, items));
            }

            // The intersection uses cfr as it was before the shrink. For example, with from=3 and
            // to=7, a part at 3..4 is offset by 4 to 7..8.
            XRange.Mutable newRange = cfr.getRange().intersectionRange(r);
            if (newRange != null) {
                newRange.offset(axis, to - from);
                toAdd.add(cfr.createRange(newRange));
            }
        }
        for (R cfr : toAdd) {
            addRange(cfr);
        }
    }

    /**
     * For example, take range 5..9 and items=2. With to=3 it becomes 7..11, with to=6 it becomes
     * 5..11, and with to=10 it stays unchanged.
     */
    private R expand(R cfr, int axis, int to, int items) {
        int min = cfr.getMin(axis);
        int max = cfr.getMax(axis);
        if (to > max)
            return cfr;

        XRange.Mutable newRange = cfr.getRange().mutableCopy();
        if (to <= min) {
            newRange.offset(axis, items);
        } else {
            newRange.setMax(axis, max + items);
        }
        return cfr.createRange(newRange);
    }

    /**
     * For example, take range 5..9. Moving 2 items from 2 gives 3..7, 3 items from 4 gives 4..8, 5
     * items from 7 gives 5..6, and 2 items from 6 gives 5..7. Moving 6 items from 4 returns null.
     */
    private R shrink(R cfr, int axis, int from, int items) {
        int max = cfr.getMax(axis);
        if (from > max)
            return cfr;
        int min = cfr.getMin(axis);
        int topMove = from + items - 1;

        XRange.Mutable newRange = cfr.getRange().mutableCopy();

        /*
         * We're trying to make the region
         * in which the item (e.g. cfr) lives contract while staying consistent
         * with the movement of the category items. In particular, if the
         * movement of the items encompasses the entire cfr range, we delete the
         * cfr. We make no changes if the movement of the items happens after the
         * cfr range. However, we just offset the cfr range if the movement only
         * affects the part before the cfr range. Similarly, if the movement
         * overlaps partially with the cfr range, we subtract the length of the
         * overlap from the end of the range.
         */

        if (from <= min && topMove >= max) {
            return null;
        } else if (from < min) {
            if (topMove < min) {
                newRange.offset(axis, -items);
            } else {
                newRange.offset(axis, (from - min));
            }
        } else {
            if (topMove > max) {
                newRange.setMax(axis, from - 1);
            } else {
                newRange.setMax(axis, max - items);
            }
        }
        // An offset can push the minimum below zero, so it is clamped to the first item.
        if (newRange.getMin(axis) < 0) {
            newRange.setMin(axis, 0);
        }
        return cfr.createRange(newRange);
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Cleanup
    //
    //////////////////////////////////////////////////////////////////////////

    protected void postReadCleanup() {
        // This pass needs the matrix to be set. It drops ranges that fail ensureValid against the
        // full matrix range.
        if (!masterFormatList.isEmpty()) {
            XRange size = matrix.getFullRange();
            Iterator<R> iter = masterFormatList.iterator();
            while (iter.hasNext()) {
                R cfr = iter.next();
                if (!cfr.ensureValid(size)) {
                    iter.remove();
                }
            }
        }
        boolean changed = true;
        // Adjacent pairs are merged repeatedly until a full pass finds nothing to merge. The
        // merged range takes the lower index, so the order is kept.
        while (changed) {
            changed = false;
            // The pass walks downward, so removing l2 does not shift the pairs still to be
            // visited.
            for (int l2 = masterFormatList.size() - 2; l2 >= 0; l2--) {
                R above = masterFormatList.get(l2 + 1);
                R below = masterFormatList.get(l2);
                if (above.canMerge(below)) {
                    removeRange(l2);
                    setRange(l2, above.merge(below));
                    changed = true;
                }
            }
        }
    }

    protected void cleanUp() {
        cleanUp(masterFormatList.size() - 1);
    }

    /**
     * l must be a valid index. If the entry before l can merge with it, the merge replaces l-1.
     * Otherwise every earlier range wholly inside l is removed, since getRange would never reach
     * it.
     */
    protected void cleanUp(int l) {
        R above = masterFormatList.get(l);
        if ((l > 0) && masterFormatList.get(l - 1).canMerge(above)) {
            setRange(l - 1, masterFormatList.get(l - 1).merge(above));
            masterFormatList.remove(l);
        } else {
            for (int i = l - 1; i >= 0; i--) {
                R below = masterFormatList.get(i);
                if (above.getRange().contains(below.getRange())) {
                    masterFormatList.remove(i);
                }
            }
        }
    }
}
