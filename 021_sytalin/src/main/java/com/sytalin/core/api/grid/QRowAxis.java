package com.sytalin.core.api.grid;

import com.dornelix.general.core.api.notification.IListener;

/**
 * QRowAxis
 * <P>
 * This interface declaration contains declarations for the Row axis of a QProjection
 */
public interface QRowAxis extends QProjectionRowColumnAxis {

    /**
     * The Mode of a row axis.
     * @see #setMode(Mode)
     * @see #getMode()
     */
    public enum Mode {
        /**
         * Normal mode.
         */
        Normal(Messages.getString("QRowAxis_NormalLabel")), //$NON-NLS-1$
        /**
         * Outline mode.
         */
        Outline(Messages.getString("QRowAxis_OutlineLabel")), //$NON-NLS-1$
        /**
         * Sort mode.
         */
        Sort(Messages.getString("QRowAxis_SortLabel")); //$NON-NLS-1$

        /**
         * Resolved through Messages once, when the enum is first initialized, so the label keeps
         * the text it was given at that point.
         */
        String label;

        /**
         * Each constant's label comes from its own message key in the declarations above.
         */
        Mode(final String label) {
            this.label = label;
        }

        /**
         * Returns the translated label, not the constant name. Code that stores or parses a mode
         * has to use name() and valueOf(), because valueOf(toString()) fails once the label
         * differs from the name.
         */
        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Listener for mode changes of a row axis.
     */
    public interface Listener extends IListener {
        /**
         * Called when a row axis mode changes.
         * @param axis the QRowAxis affected.
         */
        public void modeChanged(final QRowAxis axis);
    }

    /**
     * Returns the Mode of this row axis.
     * @return the Mode of this row axis.
     * @see #setMode(Mode)
     * @see #hasSort()
     * @see #canClearSort()
     * @see #clearSort()
     * @see #canSort(QItemContext, boolean)
     * @see #sort(QItemContext, boolean)
     * @see #isSortAscending()
     * @see #isSortedOnContext(QItemContext)
     */
    public Mode getMode();

    /**
     * Sets the Mode of this row axis.
     *
     * @param mode the Mode of this row axis.
     * @see #getMode()
     * @see #hasSort()
     * @see #canClearSort()
     * @see #clearSort()
     * @see #canSort(QItemContext, boolean)
     * @see #sort(QItemContext, boolean)
     * @see #isSortAscending()
     * @see #isSortedOnContext(QItemContext)
     */
    public void setMode(final Mode mode);

    /**
     * Returns true whether this row axis is sorted.
     * @return true whether this row axis is sorted.
     * @see #canClearSort()
     * @see #clearSort()
     * @see #canSort(QItemContext, boolean)
     * @see #sort(QItemContext, boolean)
     * @see #isSortAscending()
     * @see #isSortedOnContext(QItemContext)
     */
    public boolean hasSort();

    /**
     * Returns true if the sort on this axis can be cleared.
     * @see #hasSort()
     * @see #clearSort()
     * @see #canSort(QItemContext, boolean)
     * @see #sort(QItemContext, boolean)
     * @see #isSortAscending()
     * @see #isSortedOnContext(QItemContext)
     */
    public boolean canClearSort();

    /**
     * Clears the sort on the row axis.
     * @see #hasSort()
     * @see #canClearSort()
     * @see #canSort(QItemContext, boolean)
     * @see #sort(QItemContext, boolean)
     * @see #isSortAscending()
     * @see #isSortedOnContext(QItemContext)
     */
    public void clearSort();

    /**
     * Returns true if the sort can currently be performed on the given QItemContext.
     * @return true if the sort can be performed.
     * @see #canClearSort()
     * @see #clearSort()
     * @see #sort(QItemContext, boolean)
     * @see #isSortAscending()
     * @see #isSortedOnContext(QItemContext)
     */
    public boolean canSort(final QItemContext context, final boolean ascending);

    /**
     * Sorts the row axis.
     *
     * @param primaryContext the QItemContext to sort in the context of.
     * @param ascending true if the axis should be sorted in ascending order and false if descending.
     * @see #hasSort()
     * @see #canClearSort()
     * @see #clearSort()
     * @see #canSort(QItemContext, boolean)
     * @see #isSortAscending()
     * @see #isSortedOnContext(QItemContext)
     */
    public void sort(final QItemContext primaryContext, final boolean ascending);

    /**
     * Returns whether sorting was performed in ascending or descending order on this axis.
     * @return true if the row axis is sorted in ascending order and false if it is sorted in descending order.
     * @see #hasSort()
     * @see #canClearSort()
     * @see #clearSort()
     * @see #canSort(QItemContext, boolean)
     * @see #sort(QItemContext, boolean)
     */    
    public boolean isSortAscending();

    /**
     * Returns true iff the row axis is sorted on the given context.    
     * @return true iff the row axis is sorted on the given context
     * @see #hasSort()
     * @see #canClearSort()
     * @see #clearSort()
     * @see #canSort(QItemContext, boolean)
     * @see #sort(QItemContext, boolean)
     * @see #isSortAscending()
     */
    public boolean isSortedOnContext(final QItemContext activation);
}
