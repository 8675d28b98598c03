package com.sytalin.engine.iapi.time;

import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.time.TimelineConfiguration.TimeUnit;
import com.sytalin.engine.internal.formula.AbstractFormulaRange;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.Month;
import com.dornelix.general.core.api.region.XRange;

/**
 * A time range restricts the set of time covered by a
 * Formula that restrict time along any axis.
 *
 */
public class TimeRange {
   /**
    * The month that starts this time range.
    */
   private int minMonthAD;
   /**
    * The month that ends this time range, inclusive.
    */
   private int maxMonthAD;

   /**
    * The exception thrown if the time ranges of two
    * matrices do not overlap.
    *
    */
   public class DisjointTimeRangesException extends RuntimeException {
      public DisjointTimeRangesException() {
         super(Messages.getString("TimeRange_NoOverlap")); //$NON-NLS-1$
      }
   }

   /**
    * Constructs a new TimeRange based on the time configuration of a matrix.
    * @param matrix The matrix whose time configuration is used.
    */
   public TimeRange(QInternalMatrix matrix) {
      TimelineConfiguration config = matrix.getTimelineConfiguration();
      if (config == null) throw new RuntimeException("Matrix " + matrix + " has no time."); //$NON-NLS-1$ //$NON-NLS-2$
      minMonthAD = startMonthAD(config);
      // The end is inclusive: a 12-month timeline starting at month 24240 ends at 24251.
      maxMonthAD = minMonthAD + totalMonths(config) - 1;
   }

   /**
    * Returns the number of months between the beginning of AD time and the time config.
    * @param config The config to calculate the number for.
    * @return The number of months between the beginning of AD time and <code>config</code>
    */
   public static final int startMonthAD(TimelineConfiguration config) {
      // Months are counted as 12 per year plus the offset: year 2020 with offset 3 gives 24243.
      return 12 * config.getStartYear() + config.getNumericMonthOffset();
   }

   /**
    * Calculates the number of months covered by a time configuration.
    *
    * This number is calculated as follows (in order):
    * <ul>
    *   <li>if a time unit before the other configuration is included as a category,
    *       the first such unit's (non-summary) item count multiplied by number of
    *       months in that time unit;</li>
    *   <li>otherwise, the number of other items (half months, weeks) converted to months.</li>
    * </ul>
    *
    * @param config The configuration to calculate duration for.
    * @return The number of months covered by <code>config</code>
    */
   private static final int totalMonths(TimelineConfiguration config) {
      // Configurations are scanned in order, and the first one included as a category decides the
      // length. Scanning stops at Other.
      for (TimeCategoryConfiguration<?> tcc : config.getConfigurations()) {
         if (tcc.getTimeUnit() == TimeUnit.Other) break;
         // For example, a quarter category with 8 non-summary items covers 3 * 8 = 24 months.
         if (tcc.isIncludedAsCategory()) return tcc.getTimeUnit().months() * TimeCategoryConfiguration.getNonSummaryItemCount(tcc.getCache());
      }
      switch (config.getOtherConfiguration().getType()) {
         case HalfMonths:
            // Two half months make a month, and integer division drops an odd one: 5 half months
            // give 2 months.
            return TimeCategoryConfiguration.getNonSummaryItemCount(config.getOtherConfiguration().getCache()) / 2;
         case Weeks:
            // Weeks are counted as four per month: 10 weeks give 2 months.
            return TimeCategoryConfiguration.getNonSummaryItemCount(config.getOtherConfiguration().getCache()) / 4;
         default:
            return 0;
      }
   }

   /**
    * Restricts this time range to only overlap with another time range.
    * @param other The time range to overlap.
    */
   private void restrictTo(TimeRange other) {
      // shortcut: is there no potential overlap?
      if (other.minMonthAD > maxMonthAD || other.maxMonthAD < minMonthAD) throw new DisjointTimeRangesException();
      minMonthAD = Math.max(minMonthAD, other.minMonthAD);
      // An empty result is kept as max = min - 1, which restrict() tests as min > max.
      maxMonthAD = Math.max(minMonthAD - 1, Math.min(maxMonthAD, other.maxMonthAD));
   }

   /**
    * Restricts this time range to only overlap with the time of a matrix.
    * @param matrix The matrix to overlap.
    */
   public void restrictTo(QInternalMatrix matrix) {
      // A matrix without a valid, start-dated timeline leaves this range unchanged.
      if (matrix.getTimelineConfiguration() != null && matrix.getTimelineConfiguration().isValid()
            && matrix.getTimelineConfiguration().isUsingStartDate())
         restrictTo(new TimeRange(matrix));
   }

   /**
    * Restricts a buffer range to the time represented in this range.
    * @param formulaRange The formula range deciding along which axes time is restricted.
    * @param buffer A scratch range to use.
    * @param matrix The matrix in whose time to restrict over.
    */
   public void restrict(AbstractFormulaRange formulaRange, XRange.Mutable buffer, QInternalMatrix matrix) {
      TimelineConfiguration config = matrix.getTimelineConfiguration();
      // An empty range selects no items on the inmost axis. The range 0..-1 is empty.
      if (minMonthAD > maxMonthAD && formulaRange.shouldRestrictTimeAlong(((Matrix) matrix).getVirtualizer().getInmostAxis())) { // total overlap of no items
         buffer.setRange(((Matrix) matrix).getVirtualizer().getInmostAxis(), 0, -1);
         return;
      }
      // Absolute month numbers become offsets from this matrix's own start.
      int minMonth = minMonthAD - startMonthAD(config);
      int maxMonth = maxMonthAD - startMonthAD(config);

      for (final TimeCategoryConfiguration<?> tcc : config.getConfigurations()) {
         if (tcc.getTimeUnit() == TimeUnit.Other || !tcc.isIncludedAsCategory()) continue;

         int axis = matrix.getAxisOf(tcc.getCache());
         final int months = tcc.getTimeUnit().months();

         // Offsets divide into whole units of this category. For example, months 14..25 in years
         // give items 1..2. The remainders 2..1 are then used by the next, finer unit.
         if (formulaRange.shouldRestrictTimeAlong(axis)) setNonSummaryRange(buffer, matrix, axis, minMonth / months, maxMonth / months);

         minMonth %= months;
         maxMonth %= months;

         addSummaryItems(matrix, buffer, axis);
      }
   }

   /**
    * Sets the min and max of the non-summary items in a category,
    * skipping over summary items that precede them.
    * @param buffer The buffer to set.
    * @param matrix The matrix holding the category.
    * @param axis The axis of the category.
    * @param from The (non-summary) index to start at.
    * @param to The (non-summary) index to end at.
    */
   protected void setNonSummaryRange(XRange.Mutable buffer, QInternalMatrix matrix, int axis, int from, int to) {
      QInternalCategory cat = matrix.getCategoryAt(axis);
      // Summary items at or before the start shift both indices. Those between start and end shift
      // only the end. For example, items [S, a, b] with range 0..1 become 1..2. The loop stops
      // once the end runs past the last item.
      for (int i = 0; i <= to && to < cat.getItemCount(); i++)
         if (cat.getItemAt(i).isSummaryItem()) {
            to++;
            if (i <= from) from++;
         }
      buffer.setRange(axis, from, to);
   }

   /**
    * Extends the range to the end of the category if a summary item follows it.
    */
   private void addSummaryItems(QInternalMatrix matrix, XRange.Mutable buffer, int axis) {
      QInternalCategory cat = matrix.getCategoryAt(axis);
      int max = buffer.getMax(axis);
      // A trailing summary item pulls the range out to the last item of the category.
      if (max < cat.getItemCount() - 1 && cat.getItemAt(max + 1).isSummaryItem()) buffer.setMax(axis, cat.getItemCount() - 1);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String toString() {
      // Month 24243 prints as Month.values()[3] and year 2020.
      return "Time Range from " + Month.values()[minMonthAD % 12] + ", " + minMonthAD / 12 //$NON-NLS-1$ //$NON-NLS-2$
         + " to " + Month.values()[maxMonthAD % 12] + ", " + maxMonthAD / 12; //$NON-NLS-1$//$NON-NLS-2$
   }
}
