/*
 * Configures the quarter level of a timeline, which has four items per year and can appear either
 * as its own category or as groups inside the month configuration. isIncludedAsCategory decides
 * which of the two applies. setIfMatch and realize branch on that choice: they either check labels
 * against the month group names or have the month configuration build quarter groups before the
 * base realization runs. All instances share one static list of label choices.
 */
package com.sytalin.engine.iapi.time;

import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalGroup;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.time.TimelineConfiguration.CategoryAddResponderCallback;
import com.sytalin.engine.iapi.time.TimelineConfiguration.TimeUnit;

import java.util.ArrayList;
import java.util.List;

public class QuarterCategoryConfiguration extends TimeCategoryConfiguration<QuarterCategoryConfiguration> {
   /**
    * Shared by every instance and filled once in the static block; getLabelGeneratorOptions
    * returns this list itself, so the order of the additions below is the order callers see.
    */
   private static final List<LabelGenerator<QuarterCategoryConfiguration>> options = new ArrayList<>();

   static {
      addWithZeroOption(options, new SimpleLabelGenerator<>(Messages.getString("QuarterCategoryConfiguration_LabelGenerator1"))); //$NON-NLS-1$
      addWithZeroOption(options, new SimpleLabelGenerator<>(Messages.getString("QuarterCategoryConfiguration_LabelGenerator2"))); //$NON-NLS-1$
      addWithZeroOption(options, new SimpleLabelGenerator<>(Messages.getString("QuarterCategoryConfiguration_LabelGenerator3"))); //$NON-NLS-1$

      options.add(new ListBasedLabelGenerator(numericOrdinalEndings, Messages.getString("QuarterCategoryConfiguration_LabelGenerator4"))); //$NON-NLS-1$
      options.add(new ListBasedLabelGenerator(ordinals, Messages.getString("QuarterCategoryConfiguration_LabelGenerator5"))); //$NON-NLS-1$

      options.add(new ListBasedLabelGenerator(numericOrdinalEndings, "{0}{1}")); //$NON-NLS-1$
      options.add(new ListBasedLabelGenerator(ordinals, "{1}")); //$NON-NLS-1$

      addWithZeroOption(options, new IdentityLabelGenerator<>());
   }

   public QuarterCategoryConfiguration() {}

   public QuarterCategoryConfiguration(TimelineConfiguration parent) {
      super(parent);

      // Only this constructor sets four items; the no-argument constructor leaves numberOfItems as
      // the superclass leaves it.
      numberOfItems = 4;
   }

   @Override
   public List<LabelGenerator<QuarterCategoryConfiguration>> getLabelGeneratorOptions() {
      return options;
   }

   @Override
   public int getCalculatedNumberOfItems(TimeCategoryConfiguration<?> parentConfig) {
      return 4;
   }

   @Override
   public TimeUnit<QuarterCategoryConfiguration> getTimeUnit() {
      return TimeUnit.Quarter;
   }

   @Override
   protected boolean setIfMatch(LabelGenerator<QuarterCategoryConfiguration> generator) {
      // When quarters are grouped inside months instead, a generator matches only if each of the
      // first getNumberOfItems() month groups has exactly the name the generator gives that index;
      // for example, group 0 must equal getLabel(0, this).
      if (isIncludedAsCategory()) return super.setIfMatch(generator);

      List<QInternalGroup> months = getParent().getMonthConfiguration().getGroups();

      for (int i = 0; i < getNumberOfItems(); i++) {
         if (!months.get(i).getName().equals(generator.getLabel(i, asT()))) {
            return false;
         }
      }

      setLabelGenerator(generator);
      return true;
   }

   @Override
   public boolean isIncludedAsCategory() {
      // Quarters shown as month groups do not count as a separate category, even when included.
      return isIncluded() && !getParent().getMonthConfiguration().isIncludingQuartersAsGroups();
   }

   @Override
   protected int getExpectedItemCountForConversion() {
      // Four quarters per converted category are expected only when years are also included;
      // otherwise this returns -1.
      return getParent().getYearConfiguration().isIncluded() ? 4 : -1;
   }

   @Override
   public QInternalCategory realize(List<? extends QInternalMatrix> matrices, final QuarterCategoryConfiguration extant, QInternalCategory parent, CategoryAddResponderCallback creator) {
      MonthCategoryConfiguration extantMonthConfig = extant == null ? null : extant.getParent().getMonthConfiguration();
      MonthCategoryConfiguration monthConfig = getParent().getMonthConfiguration();

      // The extant configuration had quarters as a category and this one moves them into month
      // groups, so the month configuration builds those groups before the base realization runs.
      if (extant != null && extant.isIncluded() && !extantMonthConfig.isIncludingQuartersAsGroups() && monthConfig.isIncludingQuartersAsGroups()) {
         monthConfig.realizeQuartersAsGroups(matrices, extantMonthConfig, parent, creator);
      }
      return super.realize(matrices, extant, parent, creator);
   }
}
