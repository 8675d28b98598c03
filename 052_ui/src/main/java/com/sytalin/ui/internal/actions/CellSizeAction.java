/*
 * One class serves two configured actions. The "is-width" parameter picks the column-width variant
 * when it is "true" and the row-height variant otherwise. Every check and call then branches on
 * that flag against the QMatrixViewSelection taken from the context. The action is visible only
 * when the selection lies along the matching axis.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.api.grid.QMatrixViewSelection;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Map;

/**
 * Sets the width of the selected column or the height of the selected row
 */
public class CellSizeAction extends AbstractContextAction
{
    @Override
    public void setup( XAction theAction, Map<String, Object> theParameters ) throws ConfigurationException
    {
        super.setup( theAction, theParameters );
        // Once setup runs, any value other than the string "true", including a missing parameter,
        // gives the row-height variant in place of the field's initial true.
        width = "true".equals( theParameters.get( "is-width" ) );
    }

    protected boolean isEnabled( IActionContext context )
    {
        QMatrixViewSelection selection = getTarget( context );
        if ( selection != null )
        {
            // Enabled only when the selection allows the matching resize; with no selection the
            // action stays disabled.
            return width ? selection.canSetColumnWidth() : selection.canSetRowHeight();
        }
        return false;
    }

    @Override
    public void update( XAction action, IActionContext context )
    {
        QMatrixViewSelection selection = getTarget( context );
        super.update( action, context );
        // With no selection, visibility is left as super.update set it.
        if ( selection != null )
        {
            action.setVisible( width ? selection.isColumnAxisSelection() : selection.isRowAxisSelection() );         
        }
    }
    
    public void performAction( IActionContext context, XActionEvent event )
    {
        QMatrixViewSelection selection = getTarget( context );
        if ( width )
            selection.doSetColumnWidth();
        else
            selection.doSetRowHeight();
    }

    public boolean runSynchronously()
    {
        return true;
    }

    /**
     * Runs outside a transaction: the action only opens the dialog, and the resize runs as an
     * operation of its own.
     */
    public boolean runInTransaction()
    {
        return false;
    }

    /**
     * Looks up the selection on each call, so it can be null when the context offers no matrix
     * selection.
     */
    public QMatrixViewSelection getTarget( IActionContext context )
    {
        return context.getInterface( QMatrixViewSelection.class );
    }
    
    private boolean width = true;
}
