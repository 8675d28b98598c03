package com.sytalin.engine.internal.value;

/**
 * Wrapper class used to provide access to a ValueList in a Legacy manner.
 * "Aliases dates as numbers."
 */
public class LegacyDateValueList extends BackedValueList {

   public LegacyDateValueList(ValueList wrapped) {
      // Covers the whole wrapped list, so an empty list is rejected by the bounds check.
      super(wrapped, 0, wrapped.size());
   }

   @Override
   public Value get(int index) {
      // Dates come back as new number values on every read.
      return wrap(super.get(index));
   }

   /**
    * @param value The value to be wrapped (dates for legacy only)
    * @return The wrapped value (changed to a number for legacy dates)
    */
   protected Value wrap(Value value) {
      return value.isDate() ?
            ValueFactory.instance().createNumberValue(value.getNumberValue()) :
            value;
   }

   @Override
   public ValueList duplicate() {
      return new LegacyDateValueList(super.source);
   }
}
