/*
 * Lock entry for one category whose setup adds no children, so it sits as a leaf; its context
 * model is the category's own model.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalCategory;
import com.dornelix.general.core.api.role.IParentGrantFactory;

public class CategoryForNodesLockEntry extends LockEntry<QInternalCategory>
{
    protected QInternalCategory category;

    public CategoryForNodesLockEntry(QInternalCategory category, IParentGrantFactory<QModel> factory)
    {
        super(category.getModel(), category, factory);
    }

    @Override
    public void setup()
    {

    }
}
