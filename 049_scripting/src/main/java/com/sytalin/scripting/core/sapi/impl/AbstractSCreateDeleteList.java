/*
 * Builds all three removal operations on one abstract removeRange(from, to) with an exclusive end.
 * Lookups use the get, indexOf and getSize methods of the base list.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.scripting.core.sapi.SCreateDeleteList;

public abstract class AbstractSCreateDeleteList<T> extends AbstractSCreateList<T> implements SCreateDeleteList<T> {
  @Override
  public T remove(int index) {
    // The element is read first, because after removal that index holds the next element.
    T obj = get(index);
    removeRange(index, index + 1);
    return obj;
  }

  @Override
  public boolean remove(T object) {
    int index = indexOf(object);
    // A negative indexOf result means the object is absent, so nothing is removed.
    if (index < 0) {
      return false;
    } else {
      removeRange(index, index + 1);
      return true;
    }
  }

  @Override
  public void clear() {
    // Covers the whole list as the range [0, size). On an empty list this is removeRange(0, 0).
    removeRange(0, getSize());
  }

  /**
   * End is exclusive: removeRange(2, 3) removes only index 2.
   */
  protected abstract void removeRange(int fromIndex, int toIndex);
}
