/*
 * Holds the filters of one projection and decides whether a slice is collapsed by asking them in
 * order. addFilter, activate and the list swap in _setFilters activate filters with the projection
 * as their context, and the removal paths deactivate them; the active flag gates evaluation. clear
 * and restore swap the whole list through a posted ValueChange that keeps the outgoing list as
 * backup, while add and remove drop that backup. Category and item events are forwarded to filters
 * that listen for them, and filters that report themselves invalid are removed through a posted
 * change.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.iapi.view.filter.ISpreadsheetFilterContextListener;
import com.sytalin.core.internal.view.filter.EvaluationFilter;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.change.ChangeList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A FilterSet is the group of Filters that can
 * be applied to a Projection or SubProjection in a model.
 */
public class FilterSet {
    // Projection/SubProjection for the FilterSet
    AbstractProjection projection;

    // Filters active in this set
    ChangeList<ISpreadsheetFilter> filters;
    // Previous active filters
    ChangeList<ISpreadsheetFilter> backup;

    // Whether the filterset should pay attention to its filters
    private transient boolean active;

    FilterSet(AbstractProjection projection) {
        this(projection,null);
    }

    /**
     * A null list gives an empty set. The set starts inactive and nothing is activated here, so
     * isSliceCollapsed returns false until activate is called.
     */
    FilterSet(AbstractProjection proj, List<ISpreadsheetFilter> filters) {
        this.active = false;
        this.projection = proj;
        if (filters != null) {
            this.filters = ChangeList.createCopy(filters);
        }
        else {
            this.filters = ChangeList.create();
        }

    }

    /**
     * Adds a Filter to this FilterSet
     * The filter's results will be included in determining whether the
     * row/column is hidden
     *
     * @param newFilter
     *            New Filter will be added to FilterSet
     */
    public void addFilter(ISpreadsheetFilter newFilter) {
        // Any single add or remove drops the backup, so canRestore reports false until the next
        // clear or restore.
        backup = null;
        filters.add(newFilter);
        // The filter is activated at once, even while the set itself is inactive.
        newFilter.activate(projection);
        filterSetChanged();
    }

    /**
     * Removes a Filter from this FilterSet
     * @param oldFilter
     *            Filter will be removed from FilterSet
     */
    public void removeFilter(ISpreadsheetFilter oldFilter) {
        backup = null;
        filters.remove(oldFilter);
        oldFilter.deactivate(projection);
        filterSetChanged();
    }

    public boolean hasFilters() {
        if (filters.size() > 0) {
            return true;
        }
        return false;
    }

    public boolean hasFilter(Filter filter) {
        return filters.contains(filter);
    }

    public List<ISpreadsheetFilter> getFilters() {
        return Collections.unmodifiableList(filters);
    }

    /**
     * Filters combine as OR: the first filter that collapses the slice ends the loop. An empty or
     * inactive set never collapses anything.
     */
    protected boolean isSliceCollapsed(XCoordinate slice) {
        if (filters.size() == 0 || !active)
            return false;

        // While filters are ignored only the program's own filters still apply.
        boolean ignoreUserFilters = projection.isIgnoringFilters();
        boolean isCollapsed = false;
        for (int filterIndex = 0, n = filters.size(); filterIndex < n
                && !isCollapsed; filterIndex++) {
            ISpreadsheetFilter filter = filters.get(filterIndex);
            // The && short-circuits, so while filters are ignored a user filter counts as false
            // and its isCollapsed is never called.
            isCollapsed = !(ignoreUserFilters && filter.isUserFilter()) && filter.isCollapsed(slice, projection.getMatrix());
        }
        return isCollapsed;
    }

    /**
     * A backup that exists but is empty is not offered for restoring.
     */
    public boolean canRestore() {
        if (backup != null && backup.size() > 0) {
            return true;
        }
        return false;
    }

    public void restore() {
        _setFilters(backup);
    }

    public void clear() {
        ChangeList<ISpreadsheetFilter> noFilters = ChangeList.create();
        _setFilters(noFilters);
    }

    protected void _setFilters(ChangeList<ISpreadsheetFilter> newFilters) {
        new ValueChange<ChangeList<ISpreadsheetFilter>>(filters, newFilters) {
            // set receives the list to install: it deactivates every current filter, keeps the
            // current list as backup, installs the received list and activates each filter in it.
            // Two restores in a row therefore swap the same two lists back and forth.
            protected void set(ChangeList<ISpreadsheetFilter> f) {
                for (ISpreadsheetFilter filter : filters) {
                    filter.deactivate(projection);
                }
                backup = filters;
                filters = f;
                for (ISpreadsheetFilter filter : filters) {
                    filter.activate(projection);
                }
            }
        }.post();
        filterSetChanged();
    }

    protected void filterSetChanged() {
        projection.filterSetChanged();
    }

    /**
     * Only EvaluationFilter instances are compared; the first whose constraint equals the given
     * coordinate wins, and null means none matched.
     */
    public ISpreadsheetFilter getFilter(XCoordinate constraint) {
        for (int i = 0, n = filters.size(); i < n; i++) {
            ISpreadsheetFilter filter = filters.get(i);
            if (filter instanceof EvaluationFilter
                    && ((EvaluationFilter)filter).getConstraint().equals(constraint))
                return filter;
        }
        return null;
    }

    /**
     * Filters are activated before the flag is set, the reverse of deactivate, which clears the
     * flag first.
     */
    public void activate() {
        Iterator<ISpreadsheetFilter> iter = filters.iterator();
        while (iter.hasNext()) {
            iter.next().activate(projection);
        }
        active = true;
    }

    public void deactivate() {
        active = false;
        Iterator<ISpreadsheetFilter> iter = filters.iterator();
        while (iter.hasNext()) {
            iter.next().deactivate(projection);
        }
    }

    /**
     * The list removal happens directly; deactivation is left to the posted change's redo, and its
     * undo reactivates the filter.
     */
    public void filterInvalidated(final ISpreadsheetFilter filter) {
        filters.remove(filter);
        new Change() {
            public void redo() {
                filter.deactivate(projection);
            }

            public void undo() {
                filter.activate(projection);
            }
        }.post();
    }
    /**
     * An empty list posts no change and sends no notification. Otherwise all are removed together,
     * one change deactivates them on redo and reactivates them on undo, and the projection is told
     * once.
     */
    protected void removeInvalidatedFilters(final List<ISpreadsheetFilter> invalidFilters) {
        if (invalidFilters.size() > 0) {
            filters.removeAll(invalidFilters);
            new Change() {
                public void redo() {
                    Iterator<ISpreadsheetFilter> iter = invalidFilters.iterator();
                    while (iter.hasNext()) {
                        iter.next().deactivate(projection);
                    }
                }

                public void undo() {
                    Iterator<ISpreadsheetFilter> iter = invalidFilters.iterator();
                    while (iter.hasNext()) {
                        iter.next().activate(projection);
                    }
                }
            }.post();
            filterSetChanged();
        }
    }

    /**
     * Only filters implementing the context listener interface hear about category changes; others
     * are left alone.
     */
    protected void categoryDidAdd(int axis) {
        QInternalMatrix table = projection.getMatrix();
        for (ISpreadsheetFilter filter : filters) {
            if (filter instanceof ISpreadsheetFilterContextListener) {
                ((ISpreadsheetFilterContextListener)filter).categoryDidAdd(axis,
                        table);
            }
        }
    }
    /**
     * Filters invalidated by the removal are collected during the loop and removed only after it
     * ends, so the list being iterated does not change mid-loop.
     */
    protected void categoryWillRemove(int axis) {
        ArrayList<ISpreadsheetFilter> invalidFilters = new ArrayList<ISpreadsheetFilter>();
        QInternalMatrix table = projection.getMatrix();
        for (ISpreadsheetFilter filter : filters) {
            if (filter instanceof ISpreadsheetFilterContextListener) {
                if (((ISpreadsheetFilterContextListener)filter).categoryWillRemove(
                        axis, table))
                    invalidFilters.add(filter);
            }
        }
        removeInvalidatedFilters(invalidFilters);
    }
    protected void itemsDidAdd(QInternalCategory category, int start,
            int n) {
        QInternalMatrix table = projection.getMatrix();
        for (ISpreadsheetFilter filter : filters) {
            if (filter instanceof ISpreadsheetFilterContextListener) {
                ((ISpreadsheetFilterContextListener)filter).itemsDidAdd(category,
                        start, n, table);
            }
        }
    }
    /**
     * Same collect-then-remove pattern as categoryWillRemove, for a run of n items starting at
     * start in the category.
     */
    protected void itemsWillRemove(QInternalCategory category, int start,
            int n) {
        ArrayList<ISpreadsheetFilter> invalidFilters = new ArrayList<ISpreadsheetFilter>();
        QInternalMatrix table = projection.getMatrix();
        for (ISpreadsheetFilter filter : filters) {
            if (filter instanceof ISpreadsheetFilterContextListener) {
                if (((ISpreadsheetFilterContextListener)filter).itemsWillRemove(
                        category, start, n, table))
                    invalidFilters.add(filter);
            }
        }
        removeInvalidatedFilters(invalidFilters);
    }
    /**
     * No result is read from itemsDidMove, so moves never remove a filter here.
     */
    protected void itemsDidMove(int axis, int start, int n, int offset) {
        for (ISpreadsheetFilter filter : filters) {
            if (filter instanceof ISpreadsheetFilterContextListener) {
                ((ISpreadsheetFilterContextListener)filter).itemsDidMove(axis, start,
                        n, offset);
            }
        }
    }

    /**
     * Each filter's duplicate goes into the new set, and a filter whose duplicate returns null is
     * dropped. The copy starts inactive with no backup, and its filters stay unactivated until
     * activate is called on it.
     */
    public FilterSet duplicate(AbstractProjection newProjection) {
        ArrayList<ISpreadsheetFilter> newFilters = new ArrayList<ISpreadsheetFilter>(filters.size());
        Iterator<ISpreadsheetFilter> iter = filters.iterator();
        while (iter.hasNext()) {
            ISpreadsheetFilter copy = iter.next().duplicate();
            if (copy != null)
                newFilters.add(copy);
        }
        return new FilterSet(newProjection, newFilters);
    }
}
