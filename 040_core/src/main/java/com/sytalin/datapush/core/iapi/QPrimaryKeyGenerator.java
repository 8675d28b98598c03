/*
 * Supplies successive primary-key values of type T, one for each nextKey call.
 */
package com.sytalin.datapush.core.iapi;

public interface QPrimaryKeyGenerator<T>
{
  public T nextKey();
}
