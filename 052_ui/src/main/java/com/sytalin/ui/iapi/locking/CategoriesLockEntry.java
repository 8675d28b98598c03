/*
 * Category list whose children are plain LockEntry objects, each taking the wrapped category's own
 * model as context and this entry's grant factory.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalCategory;
import com.dornelix.general.core.api.role.IParentGrantFactory;

public class CategoriesLockEntry extends AbstractCategoriesLockEntry
{
    @Override
    public LockEntry<QInternalCategory> createNewChildNode(QInternalCategory category, IParentGrantFactory<QModel> factory)
    {
        return new LockEntry<QInternalCategory>(category.getModel(),category, factory);
    }
}
