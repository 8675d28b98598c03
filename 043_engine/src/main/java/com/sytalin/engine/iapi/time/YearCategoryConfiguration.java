/*
 * Configures the year level of a timeline, whose items are labelled by one of three remembered
 * label generators: a numbered one held by the base class, a range one and a fiscal one.
 * getLabelGenerator chooses among them from the parent's start-date and fiscal-year flags, and
 * setLabelGenerator stores a new generator in each slot its type fits. The nested generators print
 * calendar or fiscal years from the parent's start year and, during conversion, read the start
 * year back out of the first item's name. Item names are regenerated after item counts change or
 * nodes move, and the two extra slots are saved as XML tags.
 */
package com.sytalin.engine.iapi.time;

import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.time.TimelineConfiguration.ConversionConfiguration;
import com.sytalin.engine.iapi.time.TimelineConfiguration.TimeUnit;
import com.dornelix.general.core.api.Month;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YearCategoryConfiguration extends TimeCategoryConfiguration<YearCategoryConfiguration> {

   /**
    * Labels each year with its number, four digits or, when truncate is set, the last two; it is
    * legal only when the parent uses a start date.
    */
   public static class RangedYearLabelGenerator extends SimpleLabelGenerator<YearCategoryConfiguration> {
      protected boolean truncate;

      public RangedYearLabelGenerator() {}

      public RangedYearLabelGenerator(String format, boolean truncate) {
         // Turns the plain {0} into a zero-padded number pattern, so "''{0}" with truncate becomes
         // "''{0,number,00}"; validateForConversion reverses exactly this replacement, so the two
         // must stay in step.
         super(format.replace("{0}", getFormattingString(truncate))); //$NON-NLS-1$
         this.truncate = truncate;
      }

      private static String getFormattingString(boolean truncate) {
         return "{0,number,00" + (truncate ? "" : "00") + "}"; //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
      }

      private String getFormattedYearPattern() {
         return "(\\d{" + (truncate ? 2 : 4) + "})"; //$NON-NLS-2$ //$NON-NLS-1$
      }

      @Override
      public String getLabel(int index, YearCategoryConfiguration configuration) {
         TimelineConfiguration parent = configuration.getParent();
         // Worked example: start year 1999 and index 2 give 2001; with truncate, 2001 % 100 = 1,
         // which the 00 pattern prints as 01.
         int year = index + configuration.getParent().getStartYear();
         // With a fiscal year that does not start in January, each label shows the following year,
         // so index 0 with start year 1999 reads 2000.
         if (parent.isUsingFiscalYear() && parent.getStartMonth() != Month.January) {
            year++;
         }
         if (truncate) return MessageFormat.format(format, year % 100);
         return MessageFormat.format(format, year);
      }

      @Override
      public boolean isLegalGeneratorForConfiguration(YearCategoryConfiguration configuration) {
         return configuration.getParent().isUsingStartDate();
      }

      @Override
      public boolean validateForConversion(QInternalCategory category, YearCategoryConfiguration configuration) {
         String firstItemName = category.getFirstItem().getName();

         // Builds a regex in which the format's literal text is quoted between \Q and \E and only
         // the year is a capture group. The number subformat is swapped back to {0} and filled
         // with \E(\d{2})\Q or \E(\d{4})\Q, and the next line wraps the whole in \Q...\E. For
         // example, "''{0}" yields \Q'\E(\d{2})\Q\E, which matches '13.
         String literal = MessageFormat.format(format.replace(getFormattingString(truncate), "{0}"), "\\E" + getFormattedYearPattern() + "\\Q"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         Pattern pattern = Pattern.compile("\\Q" + literal + "\\E"); //$NON-NLS-1$ //$NON-NLS-2$
         Matcher matcher = pattern.matcher(firstItemName);

         if (!matcher.matches()) return false;
         // The captured digits become the start year directly; a truncated label such as 13 sets
         // start year 13.
         int startYear = Integer.parseInt(matcher.group(1));
         if (!truncate && startYear == 0) return false;
         // The parent's start-date flag and start year are set before the base validation runs,
         // and they stay set even if that validation returns false.
         configuration.getParent().setUseStartDate(true);
         configuration.getParent().setStartYear(startYear);

         return super.validateForConversion(category, configuration);
      }

      @Override
      public int hashCode() {
         final int prime = 31;
         int result = super.hashCode();
         // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
         result = prime * result + (truncate ? 1231 : 1237);
         return result;
      }

      @Override
      public boolean equals(Object obj) {
         if (this == obj) return true;
         // The exact class check keeps a range generator from equalling a fiscal one that has the
         // same format and truncate flag.
         if (super.equals(obj) && getClass() == obj.getClass()) return truncate == ((RangedYearLabelGenerator) obj).truncate;
         return false;
      }

      private static final XMLTag sTruncateTag = new XMLBooleanTag("truncate"); //$NON-NLS-1$

      @Override
      public List<XMLTag> getXMLTags() {
         List<XMLTag> list = super.getXMLTags();
         list.add(sTruncateTag);
         return list;
      }

      @Override
      public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
         if (tag == sTruncateTag) return truncate;
         return super.getXMLTagValue(tag);
      }

      @Override
      public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
         // Restores truncate from XML; every other tag goes to the superclass.
         if (tag == sTruncateTag) truncate = (Boolean) value;
         else super.setXMLTagValue(tag, value);
      }
   }

   /**
    * A ranged generator that is legal only when the parent uses both a start date and a fiscal
    * year; a successful conversion with it also turns fiscal-year use on.
    */
   public static class FiscalYearLabelGenerator extends RangedYearLabelGenerator {
      public FiscalYearLabelGenerator() {}

      public FiscalYearLabelGenerator(String format, boolean truncate) {
         super(format, truncate);
      }

      @Override
      public boolean isLegalGeneratorForConfiguration(YearCategoryConfiguration configuration) {
         return super.isLegalGeneratorForConfiguration(configuration) && configuration.getParent().isUsingFiscalYear();
      }

      @Override
      public boolean validateForConversion(QInternalCategory category, YearCategoryConfiguration configuration) {
         if (super.validateForConversion(category, configuration)) {
            configuration.getParent().setUseFiscalYear(true);
            return true;
         }
         return false;
      }
   }

   /**
    * Shared list of every label choice, filled once in the static block; the three defaults below
    * are added to it, so they are the same instances a new configuration starts with.
    */
   private static final List<LabelGenerator<YearCategoryConfiguration>> options = new ArrayList<>();
   private static final LabelGenerator<YearCategoryConfiguration> defaultRangedLabelGenerator = new RangedYearLabelGenerator("{0}", false); //$NON-NLS-1$
   private static final LabelGenerator<YearCategoryConfiguration> defaultFiscalYearLabelGenerator = new FiscalYearLabelGenerator(Messages.getString("YearCategoryConfiguration_FiscalYearLabelGenerator1"), true); //$NON-NLS-1$
   private static final LabelGenerator<YearCategoryConfiguration> defaultNumberedLabelGenerator = new SimpleLabelGenerator<>(Messages.getString("YearCategoryConfiguration_NumberedYearLabelGenerator1")); //$NON-NLS-1$

   static {
      options.add(defaultRangedLabelGenerator);
      options.add(new RangedYearLabelGenerator("{0}", true)); //$NON-NLS-1$
      options.add(new RangedYearLabelGenerator("''{0}", true)); //$NON-NLS-1$

      options.add(defaultFiscalYearLabelGenerator);

      options.add(new FiscalYearLabelGenerator(Messages.getString("YearCategoryConfiguration_FiscalYearLabelGenerator1"), false)); //$NON-NLS-1$
      options.add(new FiscalYearLabelGenerator(Messages.getString("YearCategoryConfiguration_FiscalYearLabelGenerator2"), true)); //$NON-NLS-1$
      options.add(new FiscalYearLabelGenerator(Messages.getString("YearCategoryConfiguration_FiscalYearLabelGenerator2"), false)); //$NON-NLS-1$
      options.add(new FiscalYearLabelGenerator(Messages.getString("YearCategoryConfiguration_FiscalYearLabelGenerator3"), true)); //$NON-NLS-1$
      options.add(new FiscalYearLabelGenerator(Messages.getString("YearCategoryConfiguration_FiscalYearLabelGenerator4"), true)); //$NON-NLS-1$
      options.add(new FiscalYearLabelGenerator(Messages.getString("YearCategoryConfiguration_FiscalYearLabelGenerator4"), false)); //$NON-NLS-1$
      options.add(new FiscalYearLabelGenerator(Messages.getString("YearCategoryConfiguration_FiscalYearLabelGenerator5"), true)); //$NON-NLS-1$

      addWithZeroOption(options, defaultNumberedLabelGenerator);
      addWithZeroOption(options, new SimpleLabelGenerator<>(Messages.getString("YearCategoryConfiguration_NumberedYearLabelGenerator2"))); //$NON-NLS-1$
      addWithZeroOption(options, new SimpleLabelGenerator<>(Messages.getString("YearCategoryConfiguration_NumberedYearLabelGenerator3"))); //$NON-NLS-1$
      options.add(new ListBasedLabelGenerator(numericOrdinalEndings, "{0}{1}")); //$NON-NLS-1$
      options.add(new ListBasedLabelGenerator(numericOrdinalEndings, Messages.getString("YearCategoryConfiguration_NumberedYearLabelGenerator4"))); //$NON-NLS-1$
      addWithZeroOption(options, new IdentityLabelGenerator<>());
   }

   /**
    * The range and fiscal slots are kept apart from the base class's numbered generator, so that
    * switching the parent's start-date or fiscal flags brings back the last choice stored for that
    * mode.
    */
   private LabelGenerator<YearCategoryConfiguration> rangeLabelGenerator;
   private LabelGenerator<YearCategoryConfiguration> fiscalYearLabelGenerator;

   public YearCategoryConfiguration() {}

   public YearCategoryConfiguration(TimelineConfiguration parent) {
      super(parent);
      rangeLabelGenerator = defaultRangedLabelGenerator;
      fiscalYearLabelGenerator = defaultFiscalYearLabelGenerator;
      // Calls the base setter directly so that only the numbered slot is set here; the override
      // would also overwrite the two slots just assigned.
      super.setLabelGenerator(defaultNumberedLabelGenerator);
      setIncluded(true);
   }

   @Override
   public List<LabelGenerator<YearCategoryConfiguration>> getLabelGeneratorOptions() {
      return options;
   }

   @Override
   protected void resetLabelGenerator() {}

   @Override
   public void setLabelGenerator(final LabelGenerator<YearCategoryConfiguration> generator) {
      // A generator goes into each slot its type fits. A FiscalYearLabelGenerator goes only into
      // the fiscal slot, because it is also a RangedYearLabelGenerator. A plain
      // RangedYearLabelGenerator goes into the fiscal and range slots, and any other generator
      // goes into all three. Each change is posted as a ValueChange that holds the old value, the
      // new value and a setter.
      new ValueChange<>(fiscalYearLabelGenerator, generator, value -> fiscalYearLabelGenerator = value).post();
      if (!(generator instanceof FiscalYearLabelGenerator)) new ValueChange<>(rangeLabelGenerator, generator, value -> rangeLabelGenerator = value).post();
      if (!(generator instanceof RangedYearLabelGenerator)) super.setLabelGenerator(generator);
   }

   @Override
   public LabelGenerator<YearCategoryConfiguration> getLabelGenerator() {
      // A start date with a fiscal year picks the fiscal slot, a start date alone picks the range
      // slot, and no start date picks the base numbered generator.
      return getParent().isUsingStartDate() ? getParent().isUsingFiscalYear() ? fiscalYearLabelGenerator : rangeLabelGenerator : super.getLabelGenerator();
   }

   @Override
   public TimeUnit<YearCategoryConfiguration> getTimeUnit() {
      return TimeUnit.Year;
   }

   @Override
   public boolean validateForConversion(QInternalCategory cat, ConversionConfiguration conversionConfig) {
      // Start-date use is cleared first, so it is on afterward only if something during validation
      // turns it back on, as RangedYearLabelGenerator.validateForConversion does when the first
      // item matches.
      getParent().setUseStartDate(false);
      return super.validateForConversion(cat, conversionConfig);
   }

   @Override
   public int getCalculatedNumberOfItems(TimeCategoryConfiguration<?> parentConfig) {
      return 1;
   }

   @Override
   protected boolean needsNameReset(YearCategoryConfiguration extant) {
      // Ranged labels depend on the start year, on the fiscal flag and, in fiscal mode, on whether
      // the start month is January, since that adds one to every year; a change to any of these
      // means the names must be regenerated. For example, a fiscal timeline whose start moves from
      // January to April turns label 1999 into 2000.
      if (getParent().isUsingStartDate() && getLabelGenerator() instanceof RangedYearLabelGenerator) {
         if (getParent().getStartYear() != extant.getParent().getStartYear()) return true;
         if (getParent().isUsingFiscalYear() ^ extant.getParent().isUsingFiscalYear()) return true;
         if (getParent().isUsingFiscalYear()) {
            if ((getParent().getStartMonth() == Month.January) ^ (extant.getParent().getStartMonth() == Month.January)) return true;
         }
      }
      return super.needsNameReset(extant);
   }

   @Override
   public boolean canRenameNode(QNode node) {
      // Renaming is allowed only while the parent is modifying, or for the category node itself,
      // or for a summary item.
      return getParent().isModifying() || node.equals(getCache()) || node.isSummaryItem();
   }

   @Override
   protected void updateStart(int delta) {
      // Shifts the start year by delta only when a start date is used; for example, delta -1 turns
      // start year 1999 into 1998.
      if (getParent().isUsingStartDate()) {
         getParent().setStartYear(getParent().getStartYear() + delta);
      }
   }

   @Override
   protected void updateItemCount() {
      super.updateItemCount();
      // Names are regenerated after the count changes, because each label is derived from the
      // item's index.
      setNames();
   }

   @Override
   protected void categoryNodesDidMove(QParentNode fromParent, int fromIndex, QParentNode toParent, int toIndex, int count) {
      // Moved nodes change index, so every label is regenerated.
      setNames();
   }

   /**
    * Object tags resolved through LabelGenerator.cRegistry, used to save and restore the range and
    * fiscal slots.
    */
   private final static XMLTag sRangeLabelGeneratorTag = XMLObjectTag.createObjectTag("range-label-generator", LabelGenerator.cRegistry), sFiscalYearLabelGeneratorTag = XMLObjectTag.createObjectTag("fiscal-year-label-generator", LabelGenerator.cRegistry); //$NON-NLS-1$ //$NON-NLS-2$

   @Override
   public List<XMLTag> getXMLTags() {
      List<XMLTag> list = super.getXMLTags();
      list.add(sRangeLabelGeneratorTag);
      list.add(sFiscalYearLabelGeneratorTag);
      return list;
   }

   @Override
   public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
      if (tag == sRangeLabelGeneratorTag) return rangeLabelGenerator;
      if (tag == sFiscalYearLabelGeneratorTag) return fiscalYearLabelGenerator;
      return super.getXMLTagValue(tag);
   }

   @Override
   public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
      // Values read from XML are cast and stored straight into the slots without posting a
      // ValueChange, unlike setLabelGenerator.
      if (tag == sRangeLabelGeneratorTag) rangeLabelGenerator = ObjectUtilities.cast(value);
      else if (tag == sFiscalYearLabelGeneratorTag) fiscalYearLabelGenerator = ObjectUtilities.cast(value);
      else super.setXMLTagValue(tag, value);
   }
}
