/*
 * Category list whose children are CategoryForNodesLockEntry objects, each built with this entry's
 * grant factory.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.engine.iapi.QInternalCategory;
import com.dornelix.general.core.api.role.IParentGrantFactory;

public class CategoriesForNodesLockEntry extends AbstractCategoriesLockEntry
{
    @Override
    public CategoryForNodesLockEntry createNewChildNode(QInternalCategory category, IParentGrantFactory factory)
    {
        return new CategoryForNodesLockEntry(category, factory);
    }
}
