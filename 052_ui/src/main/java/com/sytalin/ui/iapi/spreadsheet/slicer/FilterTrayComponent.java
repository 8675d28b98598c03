/*
 * Swing container that shows one tile per category of a category slicer and hands every selection,
 * edit and drop decision to an IFilterTrayManager. A slicer is attached directly or through
 * wireToViewLayer. Attaching moves the listeners onto the new slicer and its format source, marks
 * the tiles stale and schedules rebuildTiles on the event thread, which replaces all children with
 * tiles from createTileForCategory. Later slicer and format events only revalidate and repaint.
 * Enter inserts a category, Backspace or Delete removes one, and arrowUp/arrowDown move the
 * selected category's item past collapsed items.
 */
package com.sytalin.ui.iapi.spreadsheet.slicer;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QSlicedCategoryAxis;
import com.sytalin.core.api.grid.format.QCategoryFormat;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.iapi.view.QInternalFormatSource;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.ui.iapi.axis.IFilterTrayManager;
import com.sytalin.ui.iapi.axis.QCategoryAxisComponent;
import com.sytalin.ui.iapi.axis.QCategoryTile;
import com.sytalin.ui.iapi.axis.QFilterTrayComponent;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileComponent;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileContainer;
import com.sytalin.ui.iapi.spreadsheet.AxisLayout;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.dnd.DropAction;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class FilterTrayComponent<T extends QSlicedCategoryAxis> extends AbstractCategoryTileContainer<T> implements QFilterTrayComponent<T>
{
    /**
     * Slicer whose categories become tiles, or null when nothing is attached; change it only
     * through setSlicer so the listeners move with it.
     */
    protected QCategorySlicer categorySlicer;
    /**
     * Most methods here dereference the manager without a null check, so it must be set before
     * keys, drops or selection queries reach the tray.
     */
    protected IFilterTrayManager<T> manager;

    public FilterTrayComponent(IFilterTrayManager<T> manager)
    {
        // Starts with no slicer; setSlicer or wireToViewLayer supplies one later, and the rebuild
        // scheduled meanwhile leaves the tray empty.
        this(null, manager);
    }

    public FilterTrayComponent(QCategorySlicer slicer, IFilterTrayManager<T> newManager)
    {
        super(false);
        // Focus traversal with Tab cycles among the tray's own children instead of leaving the
        // tray.
        setFocusCycleRoot(true);
        setFilterTrayManager(newManager);
        setSlicer(slicer);
        setBorder(new EmptyBorder(2, 2, 1, 1));
        setMinimumSize(new Dimension(60, 5));
        // These action names are the ones bound in setupInputMap; each handler reads the selected
        // category when the key fires and asks the manager for permission before acting.
        ActionMap amap = getActionMap();
        amap.put("EditDelete", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (manager.canRemoveCategory(selectedCategory()))
                    manager.removeCategory(selectedCategory());
            }
        });
        amap.put("ViewInsertCategory", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (manager.canInsertCategory())
                    manager.insertCategory(selectedCategory());
            }
        });
    }

    protected void paintComponent(Graphics g)
    {
        // Fills the whole bounds with the background colour only when opaque, then lets the
        // superclass paint on top.
        if (isOpaque())
        {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        super.paintComponent(g);
    }

    public void setFilterTrayManager(IFilterTrayManager<T> filterTrayManager)
    {
        this.manager = filterTrayManager;
    }

    public IFilterTrayManager<T> getFilterTrayManager()
    {
        return manager;
    }

    @SuppressWarnings("unchecked")
    public void wireToViewLayer(T viewAxis)
    {
        // The slicer comes from the axis before the superclass wiring runs, so the tray already
        // listens to the axis's slicer when that wiring completes.
        setSlicer(viewAxis.getCategorySlicer());
        super.wireToViewLayer(viewAxis);
    }

    protected void setupInputMap(InputMap imap)
    {
        super.setupInputMap(imap);
        // The false argument binds on key press; plain and Shift+Enter share one action, as do
        // Backspace and Delete.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "ViewInsertCategory");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK, false), "ViewInsertCategory");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0, false), "EditDelete");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), "EditDelete");
    }

    /**
     * Added, about-to-be-removed, removed and node-changed events pass true to
     * revalidateAndRepaint; general changes, slice changes and about-to-be-added events pass
     * false.
     */
    private final QCategorySlicer.Listener listener = new QCategorySlicer.ListenerAdapter()
    {
        @Override
        public void didChange(QHasCategories axis)
        {
            FilterTrayComponent.this.revalidateAndRepaint(false);
        }

        @Override
        public void didAddCategory(QHasCategories axis, QCategory category, int offset)
        {
            FilterTrayComponent.this.revalidateAndRepaint(true);
        }

        @Override
        public void willRemoveCategory(QHasCategories axis, QCategory category, int offset)
        {
            FilterTrayComponent.this.revalidateAndRepaint(true);
        }

        @Override
        public void didRemoveCategory(QHasCategories sender, QCategory category, int index)
        {
            FilterTrayComponent.this.revalidateAndRepaint(true);
        }

        @Override
        public void slicerSliceChanged(QCategorySlicer sender, QCategory category, QItem item)
        {
            FilterTrayComponent.this.revalidateAndRepaint(false);
        }

        @Override
        public void willAddCategory(QHasCategories sender, QCategory category, int index)
        {
            FilterTrayComponent.this.revalidateAndRepaint(false);
        }

        @Override
        public void categoryNodesDidChange(QCategorySlicer sender, QCategory category)
        {
            FilterTrayComponent.this.revalidateAndRepaint(true);
        }
    };

    /**
     * Both listeners come off the old slicer before going onto the new one, so a replaced slicer
     * no longer triggers repaints; null only detaches. The rebuild is deferred with invokeLater
     * and guarded by tilesAreStale, so several calls in one event-thread turn rebuild once, from
     * whichever slicer is current when the first queued task runs.
     */
    public void setSlicer(QCategorySlicer slicer)
    {
        if (categorySlicer != null)
        {
            categorySlicer.getFormatSource().removeListener(formatListener);
            categorySlicer.removeListener(listener);
        }
        categorySlicer = slicer;
        if (categorySlicer != null)
        {
            categorySlicer.getFormatSource().addListener(formatListener);
            categorySlicer.addListener(listener);
        }
        tilesAreStale = true;
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                rebuildTiles();
            }
        });
    }

    public QCategorySlicer getCategorySlicer()
    {
        return categorySlicer;
    }

    /**
     * Superclass unwiring runs first; setSlicer(null) then detaches the listeners and schedules a
     * rebuild that empties the tray.
     */
    public void unwireFromViewLayer()
    {
        super.unwireFromViewLayer();
        setSlicer(null);
    }

    /**
     * Does nothing unless the tiles are marked stale. Otherwise it unwires and removes every
     * child, then adds components for each slicer category in slicer order, and finally clears the
     * stale flag so later queued rebuilds do nothing.
     */
    protected void rebuildTiles()
    {
        if (tilesAreStale)
        {
            unwireTiles();
            removeAll();
            if (categorySlicer != null)
            {
                for (QCategory cat : categorySlicer.getCategories())
                    addComponentsForCategory(cat);
            }
            tilesAreStale = false;
        }
    }

    public AbstractCategoryTileComponent createTileForCategory(QCategory category, boolean ghost)
    {
        // Every tile is a PagerCategoryTileComponent, so the category must be a QInternalCategory
        // or the cast throws.
        return new PagerCategoryTileComponent(this, (QInternalCategory)category, ghost);
    }

    @Override public Dimension getPreferredSize()
    {
        // A hidden tray, including one hidden by forceInvisible, reports zero size so the layout
        // gives it no room. Otherwise each dimension is raised to the minimum: with the
        // constructor's 60x5 minimum, a preferred 20x30 becomes 60x30.
        if (!isVisible())
            return new Dimension();
        Dimension size = super.getPreferredSize();
        Dimension minSize = getMinimumSize();
        size.width = Math.max(minSize.width, size.width);
        size.height = Math.max(minSize.height, size.height);
        return size;
    }

    public void setLayoutOrientation(boolean isVertical)
    {
        // Only a real change swaps in a new AxisLayout and forces a relayout; passing the current
        // orientation does nothing.
        if (vertical != isVertical)
        {
            vertical = isVertical;
            setLayout(new AxisLayout(vertical));
            revalidateAndRepaint(true);
        }
    }

    public boolean canLink(QCategory category)
    {
        return manager.canLink(category, this);
    }

    public boolean canCopy( QCategoryTile.CategoryTransferable categoryTransferable, DropAction operation, Point dropLocation)
    {
        // The superclass check must pass first; only then does the manager decide whether this
        // category may be copied into the tray.
        if (super.canCopy(categoryTransferable, operation, dropLocation))
            return manager.isLegalCopy(categoryTransferable.getCategory(), this);
        return false;
    }

    public boolean canMoveOrLink(QCategoryTile.CategoryTransferable categoryTransferable, DropAction operation, Point dropLocation)
    {
        QCategory category =  categoryTransferable.getCategory();
        // A drop passes when the superclass allows it and the manager allows either a move or a
        // link.
        if (super.canMoveOrLink(categoryTransferable, operation, dropLocation))
            return manager.isLegalMove(categoryTransferable, this) || manager.canLink(category, this);
        return false;
    }

    protected boolean copyCategory(QCategory category, QCategoryAxisComponent<?> originalAxis, int newIndex)
    {
        return focus(manager.copyCategory(category, originalAxis, newIndex, this));
    }

    protected boolean moveOrLinkCategory(QCategory category, QCategoryAxisComponent<?> originalAxis, int newIndex, DropAction dropAction)
    {
        // When the manager refuses, the tiles are rebuilt with rebuildTiles(true); the tray takes
        // focus only when the drop succeeded.
        boolean didIt = manager.moveOrLinkCategory(category, originalAxis, newIndex, this);
        if (!didIt)
            rebuildTiles(true);
        return focus(didIt);
    }

    private boolean focus(boolean doit)
    {
        // Requests focus only when doit is true and returns the flag unchanged so callers can
        // return the outcome directly.
        if (doit)
            requestFocus();
        return doit;
    }

    protected void repaintSelection()
    {
        // Each child's buffer is invalidated before repainting so every tile redraws its selection
        // state.
        for (Component component : getComponents())
            repaintComponent(component);
    }

	private void repaintComponent(Component component) {
		((AbstractCategoryTileComponent)component).invalidateBuffer();
        component.repaint();
	}

    public boolean isSelectedCategory(QCategory category)
    {
        return manager.isSelectedCategory(category);
    }

    public void selectCategory(QCategory category)
    {
        manager.selectCategory(category);
    }

    protected QCategory selectedCategory()
    {
        return manager.getSelectedCategory();
    }

    public QNodeFormatMutable getNodeFormat(QItem item, QItemContext context)
    {
        // Returns null while no slicer is attached; otherwise asks the slicer's format source,
        // passing 1.0.
        if (getFormatSource() != null)
            return getFormatSource().getNodeFormat(item, context, 1.0);
        return null;
    }

    public boolean isSelectedNode(QAxisNode<?> stack)
    {
        return manager.isSelectedNode((QAxisNode<? extends QNode>)stack);
    }

    public boolean isConstrainingNode(QAxisNode<?> stack)
    {
        return manager.isConstrainingNode((QAxisNode<? extends QNode>)stack);
    }

    public void selectNode(QAxisNode<?> stack, boolean add, boolean selected)
    {
        // A null node is ignored instead of reaching the manager.
        if (stack != null)
            manager.selectNode((QAxisNode<? extends QNode>)stack, add, selected);
    }

    public void clearSelection()
    {
        manager.clearSelection();
    }

    public QInternalFormatSource getFormatSource()
    {
        // The slicer's format source is cast to QInternalFormatSource; with no slicer the result
        // is null.
        return categorySlicer != null ? (QInternalFormatSource)categorySlicer.getFormatSource() : null;
    }

    /**
     * Registered and removed together with the slicer listener in setSlicer; every format event
     * revalidates and repaints with false.
     */
    private QFormatSource.Listener formatListener = new QFormatSource.Listener()
            {
                public void categoryFormatChanged(QFormatSource sender, QCategoryFormat format)
                {
                    FilterTrayComponent.this.revalidateAndRepaint(false);
                }

                public void categoryLevelFormatChanged(QFormatSource sender, QCategoryFormat format)
                {
                    FilterTrayComponent.this.revalidateAndRepaint(false);
                }

                public <V> void nodeFormatChanged(QFormatSource sender, QNode node, QItemContext context, XProperty<? super QHasNodeFormat, V> property, V oldValue, V newValue)
                {
                    FilterTrayComponent.this.revalidateAndRepaint(false);
                }

                public void descriptorsChanged(QFormatSource sender, QCategoryFormat format)
                {
                    FilterTrayComponent.this.revalidateAndRepaint(false);
                }
            };

    /**
     * When true, isVisible reports false whatever Swing's own visibility is, which also makes
     * getPreferredSize return zero.
     */
    private boolean forceInvisible = false;

    public void forceInvisible(boolean invisible)
    {
        // Only records the flag; no revalidation or repaint happens here.
        forceInvisible = invisible;
    }

    public boolean isVisible()
    {
        if (!forceInvisible && super.isVisible())
            return true;
        return false;
    }

    public IActionContext getActionContext()
    {
        return manager.getActionContext();
    }

	public List<? extends QMatrix> getLinkedTablesFor(QCategory category)
	{
        return manager.getTablesSlicedOn(category);
	}
	
	public <I> I perform(String msg, IOperation<I> operation)
	{
        // Runs the operation through the manager's action context under the given message and
        // returns its result.
        return manager.getActionContext().perform(msg, operation);
	}

	public void arrowDown() 
	{
		changeSelectedItem(true);
	}

	private void changeSelectedItem(boolean forward) 
	{
		// Walks from the selected item one step at a time and selects the first item that is not
		// collapsed. Nothing changes when no category or item is selected or when the walk reaches
		// either end. With items 0 to 4, item 2 selected and item 3 collapsed, moving forward
		// skips 3 and selects 4.
		QCategory category = selectedCategory();
		if (category != null) {
			QItem item = categorySlicer.getSelectedItem(category);
			if (item != null) {		
				// The bounds check keeps the index between 0 and getItemCount() - 1, so stepping
				// back from item 0 never reads index -1.
				for (int index = item.getItemIndex() + (forward ? 1 : -1); index >= 0 && index < category.getItemCount(); index += forward ? 1 : -1) {
					QItem newItem = category.getItemAt(index);
					if (!categorySlicer.isItemCollapsed(newItem)) {
						categorySlicer.setSelectedItem(newItem, false);
						return;
					}
				}
			}
		}
	}

	public void arrowUp() 
	{
		changeSelectedItem(false);
	}
}
