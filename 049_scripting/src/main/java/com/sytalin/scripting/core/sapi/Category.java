/*
 * Adds to the shared container contract of categories and groups two views of the category's item
 * descriptors and a bulk replace that rebuilds the category's contents from a list of names.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

import java.util.List;
import java.util.Set;

public interface Category extends CategoryOrGroup
{
    /**
     * Typed as a List, while the visible variant below is a Set, so only this accessor is declared
     * with a fixed order.
     */
    @ScriptVisible( doc = "The list of item descriptors in this category, whether visible or not." )
    List<String> getItemDescriptors();

    @ScriptVisible( doc = "The set of all visible item descriptors in this category." )
    Set<String> getVisibleItemDescriptors();

    /**
     * Callers must pass at least one name, since a category cannot be left empty; matrix data tied
     * to the old items is cleared.
     */
    @ScriptVisible(
            doc = "Remove all the groups and items along this category (clearing any data in any matrices that " +
                  "reference it) and replace them with new items named as per 'names'.<br><br>If 'names' contains " +
                  "duplicates, numbers will be appended to differentiate the names.<br><br>A category must have at " +
                  "least one item, so 'names' must not be 'null' or empty.",
            args = "names"
    )
    void replace( List<String> names );
}
