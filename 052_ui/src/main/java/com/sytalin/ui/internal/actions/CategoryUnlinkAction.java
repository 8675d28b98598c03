/*
 * Shown only when the projection category is linked, and enabled when the target allows
 * replacement. Performing it asks the target's projection to unlink that category, so it covers
 * the case that the link action hides.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.engine.iapi.QInternalCategory;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;

/**
 * Unlinks a linked category from its projection
 * 
 */
public class CategoryUnlinkAction extends AbstractTypedContextAction<QInternalProjectionCategory>
{
    public CategoryUnlinkAction()
    {
        super( QInternalProjectionCategory.class );
    }

    @Override
    protected void performAction( QInternalProjectionCategory target, IActionContext context, XActionEvent event )
    {
        QInternalCategory category = target.getCategory();
        if ( category != null )
        {
            // The unlink goes through the projection rather than the target, and a null category
            // is ignored.
            target.getProjection().unlinkCategory( category );
        }
    }

    @Override
    public void updateAction( QInternalProjectionCategory target, IActionContext context, XAction action )
    {
        if ( target != null )
        {
            action.setEnabled( target.canReplaceCategory() );
            QInternalCategory category = target.getCategory();
            // A target with no category, or with an unlinked one, hides the action; with no target
            // at all the action is both hidden and disabled.
            action.setVisible( category != null && category.isLinked() );
        }
        else
        {
            action.setVisible( false );
            action.setEnabled( false );
        }
    }
}
