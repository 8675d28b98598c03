/*
 * Lists the parameter and return kinds a function can declare; kinds built with true are optional,
 * and the no-argument constructor makes the rest required.
 */
package com.sytalin.engine.api.formula;

public enum FunctionParameterType {
  cSortedMappedValueList, cSortedValueList, cOrderedValueList, cValueList, cValue, cAny, cRepeat(true), cOptionalSortedMappedValueList(true), cOptionalSortedValueList(true), cOptionalOrderedValueList(true), cOptionalValueList(true), cOptionalValue(true), cOptionalAny(true),
  /**
   * A list that keeps an index from each value to its positions, for repeated lookups.
   */
  cIndexedValueList;

  protected boolean optional;

  FunctionParameterType() {
    this(false);
  }

  FunctionParameterType(boolean aOptional) {
    optional = aOptional;
  }

  /**
   * Only the five required list kinds return true, so cValue, cAny, cRepeat and every optional
   * kind are treated as non-lists.
   */
  public boolean isListType() {
    return (this == cSortedMappedValueList) || (this == cSortedValueList) || (this == cValueList) || (this == cOrderedValueList) || (this == cIndexedValueList);
  }

  /**
   * cOrderedValueList and cIndexedValueList are lists but not searchable; only the two sorted
   * kinds qualify.
   */
  public boolean isSearchableListType() {
    return (this == cSortedMappedValueList) || (this == cSortedValueList);
  }

  public boolean isOptional() {
    return optional;
  }
}
