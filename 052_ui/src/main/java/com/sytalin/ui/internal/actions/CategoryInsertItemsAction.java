/*
 * Asks the user for a number of items, inserts that many plain items into the category target, and
 * then selects the new items in the grid. performAction does all the work itself: it opens the
 * dialog, reads the count and cancel flag the dialog left on its fields, and calls insertItems
 * directly, so performInsertAction returns an empty list. The dialog keeps its count in items and
 * clamps it to 0 through 999 whenever the text field reports a value. It enables OK only for a
 * positive count.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.actionable.QCanCreateItems;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.IntegerTextField;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class CategoryInsertItemsAction extends AbstractCategoryAction
{
    public boolean runSynchronously()
    {
        return true;
    }

    public void performAction( IActionContext context, XActionEvent event )
    {
        // The dialog's owner is the JFrame that encloses the context's component.
        InsertItemsDialog dialog = new InsertItemsDialog( (JFrame) SwingUtilities.getAncestorOfClass( JFrame.class, context.getInterface( Component.class ) ) );
        // The dialog's fields are read as soon as setVisible returns, so the dialog must block
        // until OK or Cancel has closed it.
        dialog.setVisible( true );
        // Unless OK ran, cancelled keeps its initial true and nothing is inserted; a count of 0
        // also inserts nothing.
        if ( !dialog.cancelled && dialog.items > 0 )
        {
            List<? extends QItem> newItems = getTarget(context).insertItems( false, dialog.items );
            QMatrixGridComponent<?> grid = (QMatrixGridComponent<?>) context.getInterface( QMatrixGridComponent.class );
            if ( grid != null && newItems.size() > 0 )
            {
                // With one new item only this call runs. With three, this call replaces the
                // selection with item one, and the next call brings in item three.
                grid.selectNode( newItems.get( 0 ), false, true ); // Clear any existing selection
                if ( newItems.size() > 1 )
                    grid.selectNode( newItems.get( newItems.size() - 1 ), true, true ); // Include last node
            }
        }
    }
    
    /**
     * performAction does the insertion itself, so this insert hook adds nothing.
     */
    @Override
    public List<? extends QInternalNode> performInsertAction( QCanCreateItems target, XActionEvent event )
    {
        return Collections.emptyList();
    }

    @Override
    protected boolean isEnabled( QCanCreateItems target )
    {
        return target.canInsertItem();
    }

    public static class InsertItemsDialog extends SubxDialog
    {
        /**
         * items starts at 1, so the field opens showing 1 and OK starts enabled.
         */
        Integer items = 1;
        /**
         * Only actionDoOK clears this flag, so any other way of closing counts as cancel.
         */
        boolean cancelled = true;
        SimpleWidgetAction<Integer> setCountAction;
        SimpleWidgetAction<Void> okAction;
        IntegerTextField countWidget;
                
        InsertItemsDialog( JFrame frame )
        {
            super( frame, Messages.getString("CategoryInsertItemsAction0"), true );
            JPanel panel = new JPanel();
            MigLayout layout = new MigLayout( "insets dialog, gapy 6" );
            panel.setLayout(layout);
            panel.add( new Label( Messages.getString("CategoryInsertItemsAction1") ) );
            setCountAction = new SimpleWidgetAction<Integer>("SetCount", this );
            countWidget = new IntegerTextField( null, setCountAction, 4, false );
            countWidget.setColumns( 3 );
            countWidget.setHorizontalAlignment( SwingConstants.RIGHT );
            panel.add( countWidget, "wrap" );
            okAction = new SimpleWidgetAction<Void>(Messages.getString("CategoryInsertItemsAction5"), "OK", this );
            SimpleWidgetAction<Void> cancelAction = new SimpleWidgetAction<Void>(Messages.getString("CategoryInsertItemsAction8"), "Cancel", this );
            MigButtonPanel buttonPanel = new MigButtonPanel.HorizontalButtonPanel(new SimpleWidgetAction[] { okAction, cancelAction }, 0, false, "ok, cancel" );
            panel.add( buttonPanel, "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10" );

            // The first button, OK in the order given to the panel, is made the default so Enter
            // confirms.
            getRootPane().setDefaultButton( buttonPanel.getButtons()[0] );
            
            setContentPane( panel );
            
            // update pushes items into the field and sets OK's enabled state before the first
            // layout.
            update();
            
            pack();
            setResizable( false );
            pack();
            centerToOwner();
            
            // Selecting the text lets typing replace the default count.
            countWidget.selectAll();

        }
        
        public void update()
        {
            setCountAction.update();
            okAction.update();
        }
        
        /**
         * Writes the stored count back to the widget, so after clamping the field shows the
         * corrected number.
         */
        public void actionUpdateSetCount( SimpleWidgetAction<Integer> action )
        {
            action.setCurrentValue( items );
        }
        
        /**
         * Example: typing 1500 stores 999, while typing -4 or a null value stores 0, which then
         * disables OK through actionCanOK.
         */
        public void actionDoSetCount( IWidget<Integer> widget )
        {
            items = widget.getValue();
            if ( items == null )
                items = 0;
            else if ( items < 0 )
                items = 0;
            
        	if ( items > 999 ) {
        		items = 999;
        	}
		
            setCountAction.update();
            okAction.update();
        }
        
        public boolean actionCanOK()
        {
            // Given the clamping in actionDoSetCount, OK is enabled only for counts from 1 to 999.
            return items != null && items > 0;
        }
        
        public void actionDoOK()
        {
            cancelled = false;
            // Re-reading the field on OK takes whatever it holds now, clamped the same way,
            // instead of relying on the last reported value.
            actionDoSetCount( countWidget );
            dispose();
        }
        
        public void actionDoCancel()
        {
            cancelled = true;
            dispose();
        }
    }
}
