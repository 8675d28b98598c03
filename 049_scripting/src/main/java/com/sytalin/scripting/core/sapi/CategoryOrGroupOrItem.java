/*
 * Root contract for categories, groups and items, joining naming, styling, values and deletion.
 * Utilities maps a script object back to its engine QNode.
 */
package com.sytalin.scripting.core.sapi;

import com.sytalin.engine.api.QNode;
import com.sytalin.scripting.core.sapi.impl.CategoryOrGroupImpl;
import com.sytalin.scripting.core.sapi.impl.ItemImpl;
import com.dornelix.scripting.core.api.ScriptVisible;

@ConcreteTypes( { Category.class, Group.class, Item.class } )
public interface CategoryOrGroupOrItem extends Named, HasFont, HasBackground, HasForeground, HasAlignment, HasValues
{
    @ScriptVisible( doc = "The category to which this object belongs." )
    Category getCategory();

    // Scripts can check this before calling delete.
    @ScriptVisible( doc = "True if this object can be deleted." )
    boolean canDelete();

    @ScriptVisible( doc = "Deletes this object and its children, if any." )
    void delete();

    public static class Utilities
    {
        /**
         * Relies on each CategoryOrGroup being a CategoryOrGroupImpl and on every other argument
         * being an ItemImpl; any other implementation throws ClassCastException. A null argument
         * takes the else branch, and the getInternalItem call on it throws NullPointerException.
         */
        public static QNode getNode( CategoryOrGroupOrItem scriptNode )
        {
            // The container test comes first, so anything that is not a category or group is
            // treated as an item.
            if ( scriptNode instanceof CategoryOrGroup )
                return ((CategoryOrGroupImpl) scriptNode).getWrapped();
            else
                return ((ItemImpl) scriptNode).getInternalItem();
        }
    }
}
