/*
 * Adds removal to the script-visible creatable list: by position, by first matching element, or
 * all at once. Removing by position shifts later elements down one index. Removing an element that
 * is absent returns false and leaves the list unchanged.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface SCreateDeleteList<X> extends SCreateList<X> {
  @ScriptVisible(
        args = "index",
        doc =
                "Removes the <X> at the specified position in this list. Shifts any subsequent elements to the left (subtracts one from their indices)."
    )
    X remove(int index);

  @ScriptVisible(
        args = "object",
        doc =
                "Removes the first occurrence of the specified <X> from this list, if it is present. If the list does not contain the element, it is unchanged."
    )
    boolean remove(X object);

  /**
   * Once this returns, the list size is zero.
   */
  @ScriptVisible(doc = "Removes every <X> from this list. After this operation, the list will be empty.")
    void clear();
}
