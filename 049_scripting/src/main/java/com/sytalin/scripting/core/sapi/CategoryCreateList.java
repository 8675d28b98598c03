/*
 * List of categories that scripts can fill in two ways: by adding existing categories or by
 * creating new ones. The two create overloads differ only in how the new category gets its first
 * children.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

import java.util.Collection;

@SuppressWarnings( "unused" )
public interface CategoryCreateList extends SNamedCreateList<Category>, SNamedAddList<Category>
{
    @ScriptVisible(
            doc = "Creates a category with name 'categoryName' containing 'itemCount' items, then adds it to the list.",
            args = "categoryName itemCount"
    )
    Category create( Object categoryName, int itemCount );

    /**
     * Unlike the count overload, each element of 'items' becomes a child.
     */
    @ScriptVisible(
            doc = "Creates a category with name 'categoryName' and adds the elements in 'items' as its children, then adds it to the list.",
            args = "categoryName items"
    )
    Category create( Object categoryName, Collection<Object> items );
}
