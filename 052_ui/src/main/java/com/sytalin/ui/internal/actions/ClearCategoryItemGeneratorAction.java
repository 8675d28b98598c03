/*
 * Removes the category structure advisor from the category behind the context's projection
 * category. The action is enabled only while such an advisor is set. Both methods look up the same
 * context interface and cast its category to QInternalCategory.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.range.QProjectionCategory;
import com.sytalin.engine.iapi.QInternalCategory;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class ClearCategoryItemGeneratorAction extends AbstractContextAction
{

    @Override
    protected boolean isEnabled( IActionContext context )
    {
        QProjectionCategory projCat = context.getInterface( QProjectionCategory.class );
        if ( projCat != null )
        {
            QInternalCategory category =  (QInternalCategory) projCat.getCategory();
            if ( category.getCategoryStructureAdvisor() != null )
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void performAction( IActionContext context, XActionEvent event )
    {
        QProjectionCategory projCat = context.getInterface( QProjectionCategory.class );
        QInternalCategory category =  (QInternalCategory) projCat.getCategory();
        // Setting the advisor to null clears it, after which isEnabled returns false for the same
        // category.
        category.setCategoryStructureAdvisor( null );
    }

}
