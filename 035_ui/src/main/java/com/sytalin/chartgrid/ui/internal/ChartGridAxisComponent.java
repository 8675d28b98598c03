/*
 * Swing container that shows the category tiles of one chart grid axis and edits the categories
 * placed on it. Keyboard shortcuts map to the delete and insert-category actions from the action
 * registry, drop checks consult the grid's projection before the superclass rules, and copy, move
 * and link each run as a named operation through the parent component. Selection is read from and
 * written to the parent's matrix grid selection. The chart grid field is null until wire is
 * called, so the drop checks, format source and category operations need wire first.
 */
package com.sytalin.chartgrid.ui.internal;

import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.ui.iapi.axis.QCategoryAxisComponent;
import com.sytalin.ui.iapi.axis.QCategoryTile;
import com.sytalin.ui.iapi.grid.QMatrixGridUISelection;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileComponent;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileContainer;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

public class ChartGridAxisComponent
    extends AbstractCategoryTileContainer<QCategoryAxis>
{
    /**
     * Assigned only in wire, where the public grid is cast to its internal type.
     */
    protected QInternalChartGrid chartGrid;
    /**
     * Acts as the action context and runs every operation performed here.
     */
    protected ChartGridComponent parent;
    
    public ChartGridAxisComponent(ChartGridComponent grid, boolean vertical)
    {
        super(vertical);
        this.parent = grid;
        
        // Handle delete and category insertion
        ActionMap amap = getActionMap();
        // Actions are resolved with the grid component as their context; the keys match the names
        // bound in setupInputMap.
        amap.put("EditDelete", ActionRegistry.instance().getAction("EditDelete", grid));
        
        amap.put("ViewInsertCategory", ActionRegistry.instance().getAction("ViewInsertCategory", grid));
    }
    
    @Override
    protected void setupInputMap(InputMap imap)
    {
        super.setupInputMap(imap);
        
        // Plain and Shift Enter both insert a category, Backspace and Delete both delete; the
        // false argument binds on key press, not release.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "ViewInsertCategory");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK, false), "ViewInsertCategory");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0, false), "EditDelete");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), "EditDelete");
    }
    
    @Override
    protected void processComponentKeyEvent(KeyEvent e)
    {
        super.processComponentKeyEvent(e);
    }
    
    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
    {
        return super.processKeyBinding(ks, e, condition, pressed);
    }
    
    /**
     * A grid that is not a QInternalChartGrid fails the cast with ClassCastException before any
     * view wiring happens.
     */
    public void wire(QChartGrid grid, QCategoryAxis viewAxis)
    {
        chartGrid = (QInternalChartGrid) grid;
        
        wireToViewLayer(viewAxis);
    }
    
    public QInternalChartGrid getChartGrid()
    {
        return chartGrid;
    }
    
    /**
     * The cast means only internal categories can be tested; the matrix decides whether a link is
     * possible.
     */
    public boolean canLink(QCategory dropCandidate)
    {
        return 
            chartGrid.getMatrix().canLinkCategory((QInternalCategory) dropCandidate);
    }
    
    /**
     * The projection must allow placing the category on this axis; its check runs first, so the
     * superclass copy check is skipped when it fails.
     */
    @Override
    public boolean canCopy(QCategoryTile.CategoryTransferable categoryTransferable, DropAction operation, Point dropLocation)
    {
        if (chartGrid.getProjection().canMoveCategory(categoryTransferable.getCategory(), getAxis())
            && super.canCopy(categoryTransferable, operation, dropLocation))
        {
            return true;
        }
        
        return false;
    }
    /**
     * Same projection gate as canCopy, applied before the superclass move-or-link check.
     */
    @SuppressWarnings("unchecked") //$NON-NLS-1$
    @Override
    public boolean canMoveOrLink(QCategoryTile.CategoryTransferable categoryTransferable, DropAction operation, Point dropLocation)
    {
        if (chartGrid.getProjection().canMoveCategory(categoryTransferable.getCategory(), getAxis())
            && super.canMoveOrLink(categoryTransferable, operation, dropLocation))
        {
            return true;
        }
            
        return false;
    }
    
    public AbstractCategoryTileComponent createTileForCategory(QCategory category, boolean ghost)
    {
        return new ChartGridCategoryTile(this, (QInternalCategory) category, ghost);
    }
    
    public QFormatSource getFormatSource()
    {
        return chartGrid.getFormatSource();
    }
    
    /**
     * Gets the current action context.
     * 
     * @return  The action context 
     */
    public IActionContext getActionContext()
    {
        return parent;
    }

    
    /**
     * Compares by identity rather than equals, so an equal but distinct category object counts as
     * unselected.
     */
    protected boolean isSelectedCategory(QCategory category)
    {
        if (selectedCategory() == category)
        {
            return true;
        }
        return false;
    }
    
    public <T> T perform(String name, IOperation<T> operation)
    {
        return parent.perform(name, operation);
    }
    
    /**
     * Replaces the matrix grid's whole selection with one that wraps the category as a projection
     * category of this grid.
     */
    protected void selectCategory(QCategory category)
    {
        parent.getMatrixGrid()
            .setCurrentSelection(QMatrixGridUISelection.cFactory.create(parent.getMatrixGrid(), 
                QInternalProjectionCategory.cFactory.create(chartGrid.getProjection(), category)));
    }
    
    /**
     * Returns null when there is no selection source, the selection is not a matrix grid
     * selection, or the selected range is not a whole category.
     */
    protected QCategory selectedCategory()
    {
        if (getSelectionSource() != null)
        {
            ISelection uiSelection = getSelectionSource().getSelection();

            if (uiSelection instanceof QMatrixGridUISelection)
            {
                QInternalProjectionRange selection = 
                    ((QMatrixGridUISelection) uiSelection).getSelectedProjectionRange();

                if (selection instanceof QInternalProjectionCategory)
                    return ((QInternalProjectionCategory) selection).getCategory();
            }
        }

        return null;
    }
    
    /**
     * The clone, not the dropped category, is added to the matrix and then moved onto this axis at
     * the drop index, leaving the source unchanged; success is reported once the operation is
     * handed to perform.
     */
    protected boolean  copyCategory(final QCategory category, QCategoryAxisComponent<?> originalAxis, final int index)
    {
        perform
        (
            Messages.getString("ChartGridAxisComponent_Copy"), //$NON-NLS-1$
            new VoidOperation()
            {
                public void execute()
                {
                    QCategory newCategory = category.clone();
                    getAxis().getMatrix().addCategory(newCategory);
                    
                    chartGrid.getProjection().moveCategory(newCategory, getAxis(), index);
                    
                }
            }
        );
        
        return true;
    }
    
    /**
     * Linking takes priority: when the matrix can link the category, it is linked at the index
     * with the source axis's format source. Otherwise it is moved unless it already sits at the
     * drop index; for example, dropping a category at index 2 back onto index 2 performs no
     * operation and only rebuilds the tiles.
     */
    protected boolean moveOrLinkCategory(final QCategory category, final QCategoryAxisComponent<?> originalAxis, final int index, DropAction dropAction)
    {
        if (!canLink(category))
        {
            if (getAxis().getCategories().indexOf(category) != index)
            {
                perform
                (
                    Messages.getString("ChartGridAxisComponent_Move"), //$NON-NLS-1$
                    new VoidOperation()
                    {
                        public void execute()
                        {
                            // Make sure that we put it in the document
                            if (!chartGrid.getMatrix().getCategories().contains(category))
                            {
                                chartGrid.getMatrix().addCategory(category);
                            }

                            chartGrid.getProjection().moveCategory(category, axis, index);
                        }
                    }
                );
                
            }
            else
            {
                // No model change occurs here, so the tiles are rebuilt directly from the current
                // axis state.
                rebuildTiles(true);
            }
        }
        else
        {
            perform
            (
                Messages.getString("ChartGridAxisComponent_Link"), //$NON-NLS-1$
                new VoidOperation()
                {
                    public void execute()
                    {   
                        chartGrid.getProjection().linkCategory(category, axis, index, originalAxis.getFormatSource());
                    }
                }
            );
        }
        
        return true;
    }
}
