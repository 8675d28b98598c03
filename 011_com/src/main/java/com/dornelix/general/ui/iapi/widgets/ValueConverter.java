/*
 * Converts an arbitrary object into a value of type V.
 */
package com.dornelix.general.ui.iapi.widgets;

public interface ValueConverter<V>
{
  V convert(Object val);
}
