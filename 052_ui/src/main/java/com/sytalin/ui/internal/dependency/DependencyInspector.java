/*
 * Shows the dependency graph of the cell selected in the frame's matrix grid, or a centred message
 * when no full-projection cell range is selected. setup must run first: it stores the frame,
 * registers a listener that calls update on every context change, builds the panels in init, then
 * fills them once. init stacks the DependencyPane and the message label as two cards of one
 * CardLayout panel, and update switches between those cards and retargets the pane.
 */
package com.sytalin.ui.internal.dependency;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.AbstractToolPane;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DependencyInspector extends AbstractToolPane
{
    protected ModelFrame modelFrame;
    protected DependencyPane pane;
    protected CardLayout layout;
    private String label;
    /**
     * Registered on the frame in setup, so each change of the frame's action context, such as a
     * new grid selection, runs update again.
     */
    private IActionContext.Listener listener = new IActionContext.Listener()
    {
        public void contextChanged(IActionContext context)
        {
            DependencyInspector.this.update();
        }
    };
    
    public DependencyInspector()
    {
        setName( "dependency-inspector" );
        setLayout( new BorderLayout() );
        label = Messages.getString( "DependencyInspector0" );
    }
    
    public void setup( QModelDocumentFrame frame )
    {
        // The frame is cast to ModelFrame, so only that implementation can be passed; init must
        // come before update, which uses the layout and pane init creates.
        modelFrame = (ModelFrame)frame;
        modelFrame.addListener( listener );
        init();
        update();
    }
    
    public boolean canShow( QModelDocumentFrame frame )
    {
        if( super.canShow( frame ) )
        {
            if( QModelDocument.cCanOpenDependencyInspector.checkPermission( frame.getModelDocument(), null ) )
            {
                return true;
            }
        }
        return false;
    }
    
    protected void init()
    {
        setFocusable( false );
        JPanel content = new JPanel();
        content.setName( "Content" );
        layout = new CardLayout();
        content.setLayout( layout );
        pane = new DependencyPane( modelFrame );
        pane.setName( "Inspector" );
        content.add( pane, "Inspector" );
        JLabel invalid = new JLabel( Messages.getString( "DependencyInspector1" ) );
        invalid.setName( "InvalidLabel" );
        invalid.setHorizontalAlignment( JLabel.CENTER );
        content.add( invalid, "Invalid" );
        add( content, BorderLayout.CENTER );
    }
    
    /**
     * While showing, a selection whose range is a full projection cell range retargets the pane,
     * and anything else shows the Invalid card and clears the pane. While hidden, the pane is
     * never retargeted but is still cleared on an invalid selection, so it holds no target from an
     * earlier selection.
     */
    public void update()
    {
        MatrixGridUISelection selection = modelFrame.getInterface( MatrixGridUISelection.class );
        if( isShowing() )
        {
            super.update();
            if( selection != null && selection.getSelectedProjectionRange() instanceof QInternalFullProjectionCellRange )
            {
                // The pane's parent is the content panel that owns the CardLayout, so it is the
                // container show needs.
                layout.show( pane.getParent(), "Inspector" );
                QInternalFullProjectionCellRange range = (QInternalFullProjectionCellRange)selection.getSelectedProjectionRange();
                // Only the range's start cell is inspected, even for a multi-cell selection; its
                // row and column are mapped through the projection to a matrix coordinate.
                RowColumn coord = range.getStartCell();
                pane.setTarget( range.getProjection().getMatrix(), range.getProjection().getCoordinateAt( coord.row, coord.column ) );
                pane.repaint();
            }
            else
            {
                layout.show( pane.getParent(), "Invalid" );
                pane.clear();
            }
        }
        else
        {
            if( selection == null || !( selection.getSelectedProjectionRange() instanceof QInternalFullProjectionCellRange ) )
            {
                layout.show( pane.getParent(), "Invalid" );
                pane.clear();
            }
        }
    }
    
    public void setVisible( boolean flag )
    {
        // The target is dropped on every visibility change, showing or hiding; the next update
        // while showing sets it again.
        pane.setTarget( null );
        super.setVisible( flag );
    }
    
    public String getLabel()
    {
        return label;
    }

}
