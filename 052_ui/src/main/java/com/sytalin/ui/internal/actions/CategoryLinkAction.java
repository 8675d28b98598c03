/*
 * For a projection category that is not already linked, offers the replacement categories the
 * target proposes and swaps in the one the user picks. performAction stores the context, target,
 * category and candidates on fields, and the inner dialog reads these fields, so a dialog depends
 * on the call that created it. With no candidates, the action shows a warning naming the category.
 * Otherwise an OK/Cancel dialog lists the candidates sorted in a combo box, and OK runs
 * doReplaceCategory as a named operation through the context. updateAction hides the action when
 * the category is missing or already linked, and enables it only when the target allows
 * replacement.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.iapi.CategoryComparator;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.ui.iapi.widgets.CategoryComboBox;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.dialogs.OKCancelDialog;
import com.dornelix.general.ui.iapi.swing.SubxWrappingLabel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * Swaps out an existing in-place category subtree for a different linked one
 * 
 */
public class CategoryLinkAction extends AbstractTypedContextAction<QInternalProjectionCategory>
{
    public CategoryLinkAction()
    {
        super( QInternalProjectionCategory.class );
    }

    /**
     * No transaction is opened for the action as a whole; the replacement itself runs later
     * through context.perform from the dialog's OK handler.
     */
    public boolean runInTransaction()
    {
        return false;
    }

    public boolean runSynchronously()
    {
        return true;
    }

    /**
     * These fields carry state from performAction into LinkCategoryDialog, which reads them
     * through the enclosing instance; each run overwrites them.
     */
    private IActionContext context;
    private QInternalProjectionCategory target;
    private QCategory category;
    private Collection<QInternalCategory> candidates;

    @Override
    protected void performAction( QInternalProjectionCategory target, IActionContext context, XActionEvent event )
    {
        this.context = context;
        this.target = target;
        category = target.getCategory();
        // A target without a category does nothing: it shows no message and no dialog.
        if ( category != null )
        {
            candidates = target.getCategoryReplacementCandidates();
            // Null and empty candidate collections both lead to the warning, whose text is
            // formatted with the category's name.
            if ( candidates == null || candidates.size() == 0 )
            {
	            SubxWrappingLabel message = new SubxWrappingLabel( Printf.format( Messages.getString("CategoryLinkAction_CannotLinkNotificationMessage"), category.getName() ), 200 ); 
                JOptionPane.showMessageDialog( (Component) context.getInterface( JFrame.class ), message, Messages.getString("CategoryLinkAction_CannotLinkNotificationTitle"),
                        JOptionPane.WARNING_MESSAGE );
            }
            else
            {
                LinkCategoryDialog dialog = new LinkCategoryDialog();
                dialog.run();
            }
        }
    }

    @Override
    public void updateAction( QInternalProjectionCategory target, IActionContext context, XAction action )
    {
        if ( target != null )
        {
            action.setEnabled( target.canReplaceCategory() );
            QCategory category = target.getCategory();
            // Visibility and enablement are separate here: a linked category hides the action,
            // while canReplaceCategory only controls whether it can be used.
            action.setVisible( category != null && !category.isLinked() );
        }
        else
        {
            action.setEnabled( false );
            action.setVisible( false );
        }
    }

    private class LinkCategoryDialog extends OKCancelDialog
    {
        /**
         * selectedCategory starts null and is set only when the combo reports a choice, so OK
         * without a choice replaces nothing.
         */
        private QCategory selectedCategory;

        public void run()
        {
            super.run( (java.awt.Component) context.getInterface( javax.swing.JFrame.class ) );
        }

        public LinkCategoryDialog()
        {
            super( Messages.getString("CategoryLinkAction_LinkCategoryTitle") );
        }

        @Override
        protected JComponent createBody()
        {
            JPanel panel = new JPanel( new MigLayout( MigLayoutConstants.extendZeroInsetConstraints( "wrap 1" ) ) );
            JTextArea messageLabel = UIUtilities.createNonInteractiveTextArea( panel, Printf.format(
            		Messages.getString("CategoryLinkAction_SelectLinkCategoryMessage"), target.getCategory().getName() ) );
            	
            panel.add( messageLabel, "pushx, growx" );
            // Copying the candidates into a new list lets the sort run without changing the
            // collection the target returned.
            List<QCategory> currentOptions = new ArrayList<QCategory>( candidates );
            QuickSort.sort( currentOptions, new CategoryComparator( true ) );
            CategoryComboBox categoryCombo = new CategoryComboBox( new AbstractWidgetAction<QCategory>()
            {
                @Override
                public Collection< ? extends QCategory> getCurrentOptions()
                {
                    // The sorted list is captured when the body is built, so the options do not
                    // change while the dialog is open.
                    return currentOptions;
                }

                @Override
                protected void updateAction()
                {
                    super.updateAction();
                    // Writing selectedCategory back into the widget on each refresh keeps the
                    // user's choice shown; before any choice it shows null.
                    setCurrentValue( selectedCategory );
                }

                protected void performAction( IWidget<QCategory> widget )
                {
                    // Each change in the combo only records the choice; nothing is replaced until
                    // OK.
                    selectedCategory = widget.getValue();
                }
            } );
            panel.add( categoryCombo, "width :225:225, pushx, growx" );
            return panel;
        }

        @Override
        public void configureDialog( JDialog dialog )
        {
            super.configureDialog( dialog );
            dialog.pack();
            dialog.setResizable( false );
            dialog.pack();
        }

        @Override
        public void performOKAction()
        {
            // The base OK handling runs first, and the replacement follows only if a category was
            // chosen.
            super.performOKAction();
            if ( selectedCategory != null )
            {
                context.perform( Messages.getString("CategoryLinkAction_LinkCategoryTitle"), new VoidOperation()
                {
                    public void execute()
                    {
                        // The cast holds because the combo offers only entries from candidates,
                        // which are QInternalCategory instances; the swap runs inside an operation
                        // named with the dialog's title.
                        target.doReplaceCategory( (QInternalCategory) selectedCategory );
                    }
                } );
            }
        }
    }
}
