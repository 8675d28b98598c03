package com.sytalin.ui.iapi.spreadsheet;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.engine.api.QCategory;
import com.sytalin.ui.iapi.axis.QCategoryAxisComponent;
import com.sytalin.ui.iapi.axis.QCategoryTile;
import com.sytalin.ui.internal.spreadsheet.StandAloneSpreadsheetComponent;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;
import com.dornelix.general.ui.api.selection.IHasSelection;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.api.selection.ISelectionManager;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.dnd2.DelegatingDropTarget;
import com.dornelix.general.ui.iapi.dnd2.DropTargetHandlerRegistry;
import com.dornelix.general.ui.iapi.dnd2.IDropTarget;
import com.dornelix.general.ui.iapi.dnd2.SubxDragSupport;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Swing container that holds one tile component per category of its axis. Children are treated as
 * AbstractCategoryTileComponent throughout, so only such tiles should be added. Tiles are rebuilt
 * lazily whenever tilesAreStale is set.
 */
public abstract class AbstractCategoryTileContainer<T extends QCategoryAxis> extends JComponent implements
        QCategoryAxisComponent<T>, IDropTarget {
    protected T axis;
    protected ISelectionManager selectionSource;
    protected boolean vertical;
    
    /**
     * <code>true</code> if our tile set has been invalidated, and needs to be updated in
     * our {@link #validate()} or {@link #getPreferredSize()} methods.
     */
    protected boolean tilesAreStale = true;

	private final String cUpArrowAction = "UpArrow";
	private final String cDownArrowAction = "DownArrow";
	private final String cLeftArrowAction = "LeftArrow";
	private final String cRightArrowAction = "RightArrow";
	protected final String cBeginTileEditingAction = "BeginTileEditing";

	protected DelegatingDropTarget<AbstractCategoryTileContainer<T>> dropTarget;


    public AbstractCategoryTileContainer(boolean vertical) {
        // Must be assigned before createLayout runs, because the layout is built from this
        // orientation.
        this.vertical = vertical;
		setLayout(createLayout());
		
		// The new maps take the inherited maps as parents, so lookups not bound here still reach
		// the default bindings. The setup methods run during construction, so subclass overrides
		// cannot rely on their own fields being initialized yet.
		InputMap imap = new InputMap();
		imap.setParent(getInputMap());
		setupInputMap(imap);
		setInputMap(WHEN_FOCUSED, imap);

		ActionMap amap = new ActionMap();
		amap.setParent(getActionMap());
		setupActionMap(amap);
		setActionMap(amap);
		
        // Only drags carrying the category tile flavor are handled, by the registered handlers in
        // the order the registry returns them.
        dropTarget = new DelegatingDropTarget<AbstractCategoryTileContainer<T>>(AbstractCategoryTileComponent.cCategoryTileFlavor);
		List<IDropTargetHandler<? super AbstractCategoryTileContainer<?>>> targets
			= ObjectUtilities.cast(DropTargetHandlerRegistry.instance().<AbstractCategoryTileContainer<?>>getHandlers(this, ObjectUtilities.<AbstractCategoryTileContainer<?>>castClass(AbstractCategoryTileContainer.class)));
		for (IDropTargetHandler<? super AbstractCategoryTileContainer<?>> dropTargetHandler : targets) {
			dropTarget.addDropTargetHandler(dropTargetHandler);
		}
    }
    
    @Override
    public void doLayout() {
        // Layout is skipped until an axis is wired, so children keep their current bounds before
        // that.
        if (getAxis() != null) {
            super.doLayout();
        }
    }
	/**
	 * Sets up the input map for the input processing of
	 * this component
	 * @param imap
	 */
	protected void setupInputMap(InputMap imap) {
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), cUpArrowAction);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), cDownArrowAction);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false), cLeftArrowAction);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, false), cRightArrowAction);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, false), cBeginTileEditingAction);
	}

	/**
	 * Sets up the action map for the actions when
	 * input is evaluated for this component
	 * @param amap
	 */
	protected void setupActionMap(ActionMap amap) {
	    amap.put(cBeginTileEditingAction, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A synthetic F2 KEY_PRESSED event lets edit() treat the binding like a direct key
                // press, with the action's timestamp.
                editSelectedCategory(new KeyEvent(AbstractCategoryTileContainer.this, KeyEvent.KEY_PRESSED, e.getWhen(), 0, KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED));
            }
        });
		amap.put(cUpArrowAction, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				arrowUp();
			}
		});
		amap.put(cDownArrowAction, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				arrowDown();
			}
		});
		amap.put(cLeftArrowAction, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				arrowLeft();
			}
		});
		amap.put(cRightArrowAction, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				arrowRight();
			}
		});
	}
	
	@Override
	protected void processKeyEvent(KeyEvent e) {
	    // Key bindings run first. Only events they leave unconsumed can start editing, and '=' is
	    // never used to start one here.
	    super.processKeyEvent(e);
	    
	    if (!e.isConsumed()) {
	        if (KeyboardUtilities.shouldBeginEdit(e)) {
	            char c = e.getKeyChar();
	            if (c == '=') {
	                return;
	            }
	            this.editSelectedCategory(e);
	        }
	    }
	}
	/**
     * Edit the selected category, if a category is selected and has a tile.
     * Otherwise do nothing.
     * 
     * @param event
     */
    public void editSelectedCategory(KeyEvent event) {
        QCategory category = this.selectedCategory();
        
        if (category != null) {
            QCategoryTile tile = getTileForCategory(category);
            if (tile != null) {
                ((AbstractCategoryTileComponent)tile).edit(event);
            }
        }
    }

    /**
	 * Creates the right layout manager for the given orientation
	 */
	protected LayoutManager createLayout() {
		return new AxisLayout(vertical);
	}

	/**
	 * Select the provided category
	 * @param selection
	 */
	protected abstract void selectCategory(QCategory selection);
	
	/**
	 * Find the selected category
	 * @return the category or null
	 */
	protected abstract QCategory selectedCategory();

	/**
	 * Test for category selection
	 * @param ob
	 * @return boolean
	 */
	protected abstract boolean isSelectedCategory(QCategory ob);

	
	/**
	 * Select the previous category - depends on the horizontal/vertical orientation
	 */
	protected void arrowLeftUp() {
		QCategory selected = selectedCategory();
		if (selected != null) {
			// Nothing happens at index 0 or when the selection has no non-ghost tile (index -1).
			// The previous index counts all children, including hidden ones.
			int index = getIndexForCategory(selected);
			if (index > 0) {
				selectCategory(getCategoryAt(index - 1));
			}
		}
	}
	/**
	 * Select the next category - depends on the horizontal/vertical orientation
	 */
	protected void arrowRightDown() {
		QCategory selected = selectedCategory();
		if (selected != null) {
			int index = getIndexForCategory(selected);
			// If the selected category has no non-ghost tile, index is -1, so the first child's
			// category gets selected.
			if (index < getComponentCount() - 1) {
				selectCategory(getCategoryAt(index + 1));
			}
		}
	}
	/**
	 * Select the previous category
	 */
	public void arrowUp() {
		// Up and down do nothing in a horizontal container, and left and right do nothing in a
		// vertical one.
		if (vertical) {
			arrowLeftUp();
		}
	}
	/**
	 * Select the next category
	 */
	public void arrowDown() {
		if (vertical) {
			arrowRightDown();
		}
	}
	/**
	 * Select the previous category
	 */
	public void arrowLeft() {
		if (! vertical) {
			arrowLeftUp();
		}
	}
	/**
	 * Select the next category
	 */
	public void arrowRight() {
		if (! vertical) {
			arrowRightDown();
		}
	}
	/**
	 * Find out the index of this category tile component in this axis
	 */
	@Override
	public int indexOf(QCategoryTile categoryTileComponent) {
		Component[] components = getComponents();
		for (int ct = 0; ct < components.length; ct++) {
			// This compares by identity and returns -1 when the tile is not a child.
			if (components[ct] == categoryTileComponent) {
				return ct;
			}
		}
		return -1;
	}

	/**
	 * Get the category at the given index
	 * @param index
	 * @return the category
	 */
	public QCategory getCategoryAt(int index) {
		Component[] components = getComponents();
		// The index is a child index with no bounds check, and the child must be a tile component.
		return ((AbstractCategoryTileComponent) components[index]).getCategory();
	}
	/**
	 * Get the category for the given component
	 * @param component guaranteed to be an {@link AbstractCategoryTileComponent}
	 * @return the category for this component
	 */
	protected QCategory getCategoryForComponent(Component component) {
		return ((AbstractCategoryTileComponent) component).getCategory();
	}

	/**
	 * Get the axis index for the provided category
	 * @param category
	 * @return the index or -1 if not found
	 */
	@Override
	public int getIndexForCategory(QCategory category) {
		Component[] components = getComponents();
		for (int ct = 0; ct < components.length; ct++) {
		    Component comp = components[ct];
		    if (comp instanceof QCategoryTile) {
		        QCategoryTile tile = (QCategoryTile) comp;
		        // Categories are compared by identity, and ghost tiles are never matched.
		        if (tile.getCategory() == category && !tile.isGhost()) {
		            return ct;
		        }
		    }
		}
		return -1;
	}

	/**
	 * Get the category tile for the provided category
	 * @param category
	 * @return the {@link QCategoryTile} or null if none exists
	 */
	@Override
	public QCategoryTile getTileForCategory(QCategory category) {
		int index = getIndexForCategory(category);
		if (index >= 0) {
			return (QCategoryTile) getComponent(index);
		} else {
    		return null;
		}
	}
	/**
	 * Creates a non-compact tile, see {@link #createTileForCategory(QCategory, boolean)}
	 * @param category
	 * @return a category tile
	 */
	protected AbstractCategoryTileComponent createTileForCategory(QCategory category) {
	    return createTileForCategory(category, false);
	}
	
	/**
	 * @param category
	 * @param compact Whether to return a compact tile
	 * @return a category tile
	 */
	@Override
	public abstract AbstractCategoryTileComponent createTileForCategory(QCategory category, boolean compact);
	
	/**
	 * Add the components for this category to this axis
	 * @param category
	 */
    protected void addComponentsForCategory(QCategory category, int insertIndex) {
		// Revalidates and repaints after every single insert, including each step of a full
		// rebuild.
		add(createTileForCategory(category), insertIndex);
		revalidate();
		repaint();
	}

	/**
	 * Add the components for this category to this axis
	 * at the end of the axis
	 * @param category
	 */
	protected void addComponentsForCategory(QCategory category) {
	    addComponentsForCategory(category, getComponentCount());
	}

	/**
	 * Remove the components for this category from this axis
	 * @param category
	 */
	public void removeComponentForCategory(QCategory category) {
	    QCategoryTile c = getTileForCategory(category);
		if (c != null) {
			remove(c.getComponent());
		}
	}
	/**
	 * @return the extent of the categories in the axis
	 */
	public int getCategoryExtent() {
		if (getComponentCount() == 0) {
			return 0;
		}
		// This is the far edge of the last child, even if that child is hidden. For example, a
		// last tile at y=40 with height 20 gives 60 when vertical.
		Component lastCategory = getComponent(getComponentCount() - 1);
		if (vertical) {
			return lastCategory.getHeight() + lastCategory.getY();
		} else {
			return lastCategory.getWidth() + lastCategory.getX();
		}
	}
	/**
	 * This is weird, because a target and a component can be identical,
	 * and we have to take that into account
	 * @param cursorLocation
	 * @param draggedCategory
	 * @return the category drop result
	 */
	@Override
	public int calculateCategoryDropIndex(Point cursorLocation, QCategory draggedCategory) {
	    int index = 0;
	    if (vertical) {
	        index = calculateVerticalCategoryDropIndex(cursorLocation, draggedCategory);
	    } else {
	        index = calculateHorizontalCategoryDropIndex(cursorLocation, draggedCategory);
	    }
	    return index;
	}
	
	/**
	 * Counts the visible tiles that lie before the cursor. Non-dragged tiles end the scan once
	 * their center is past the cursor.
	 */
	protected int calculateVerticalCategoryDropIndex(Point cursorLocation, QCategory draggedCategory) {
		Component[] components = getComponents();
		int dropIndex = 0;
		int categoryCount = axis.getCategories().size();
		for (int tileIndex = 0; tileIndex < components.length; tileIndex++) {
            if (! (components[tileIndex] instanceof QCategoryTile) || !components[tileIndex].isVisible()) {
                continue;
            }
            AbstractCategoryTileComponent axisTile = (AbstractCategoryTileComponent) components[tileIndex];
			int axisYCenter = axisTile.getY() + axisTile.getHeight() / 2;
			if (axisTile.getCategory() != draggedCategory) {
				if (axisYCenter > cursorLocation.y) {
					break;
				}
			} else {
                // in this case we are dragging this category, and we need to 
                // figure out if it will actually be dropped above or below
                // this point
                Component nextTile = null;
                int nextTileIndex = tileIndex + 1;
                while (nextTile == null && nextTileIndex < components.length) {
                    if (!components[nextTileIndex].isVisible()) {
                        nextTileIndex++;
                    } else {
                        nextTile = components[nextTileIndex];
                    }
                }
                if (axisTile.getY() <= cursorLocation.y && (nextTile == null || cursorLocation.y <= axisTile.getY() + axisTile.getHeight() + nextTile.getHeight() / 2)) {
                    break;
                }
			}
			dropIndex++;
		}
		// There can be more children than categories, so the result is capped to a valid insert
		// position, 0..categoryCount.
		if (dropIndex > categoryCount) {
			dropIndex = categoryCount;
		}
		return dropIndex;
	}
	
	/**
	 * Mirrors the vertical calculation, using x and width instead of y and height.
	 */
	protected int calculateHorizontalCategoryDropIndex(Point cursorLocation, QCategory draggedCategory) {
		Component[] components = getComponents();
		int dropIndex = 0;
		int categoryCount = axis.getCategories().size();
		for (int tileIndex = 0; tileIndex < components.length; tileIndex++) {
		    if (! (components[tileIndex] instanceof QCategoryTile) || !components[tileIndex].isVisible()) {
	            continue;
	        }
		    
            AbstractCategoryTileComponent axisTile = (AbstractCategoryTileComponent) components[tileIndex];
			int axisXCenter = axisTile.getX() + axisTile.getWidth() / 2;
			if (axisTile.getCategory() != draggedCategory) {
			    if (axisXCenter > cursorLocation.x) {
			        break;
			    }
			} else {
			    // in this case we are dragging this category, and we need to 
			    // figure out if it will actually be dropped before or after
			    // this point
			    Component nextTile = null;
			    int nextTileIndex = tileIndex + 1;
			    while (nextTile == null && nextTileIndex < components.length) {
			        if (!components[nextTileIndex].isVisible()) {
			            nextTileIndex++;
			        } else {
			            nextTile = components[nextTileIndex];
			        }
			    }
			    if (axisTile.getX() <= cursorLocation.x && (nextTile == null || cursorLocation.x <= axisTile.getX() + axisTile.getWidth() + nextTile.getWidth() / 2)) {
			        break;
			    }
			}
			dropIndex++;
		}
		if (dropIndex > categoryCount) {
			dropIndex = categoryCount;
		}
		return dropIndex;
	}

	/**
	 * Both the will-change and did-change events repaint the selected tiles. That way tiles
	 * leaving the selection and tiles entering it are both redrawn.
	 */
	private final IHasSelection.Listener selectionListener = new IHasSelection.ListenerAdapter() {
		@Override
		public void selectionDidChange(IHasSelection sender, ISelection current) {
			repaintSelection();
		}
		@Override
		public void selectionWillChange(IHasSelection sender, ISelection current) {
			repaintSelection();
		}
	};

	/**
	 * Only the did-add and did-remove events mark tiles stale. The other events just refresh
	 * visibility and layout.
	 */
	private final QHasCategories.Listener axisListener = new QHasCategories.ListenerAdapter() {
        
        public void didChange(QHasCategories axis) {
            revalidateAndRepaint(false);
        }

        public void didAddCategory(QHasCategories axis, QCategory category, int offset) {
            revalidateAndRepaint(true);
        }

        public void didRemoveCategory(QHasCategories axis, QCategory category, int offset) {
            revalidateAndRepaint(true);
        }

        public void willAddCategory(QHasCategories axis, QCategory category, int offset) {
            revalidateAndRepaint(false);
        }

        public void willRemoveCategory(QHasCategories axis, QCategory category, int offset) {
            revalidateAndRepaint(false);
        }
	};

	/**
	 * Update the selected components
	 */
	protected void repaintSelection() {
		Component[] components = getComponents();
		for (Component component : components) {
			// Every child is cast to a tile component here.
			QCategory category = getCategoryForComponent(component);
			if (isSelectedCategory(category)) {
				((AbstractCategoryTileComponent) component).revalidateAndRepaint();
			}
		}
	}
	/**
	 * Sync up our {@link AbstractCategoryTileComponent}s with the state
	 * of our model if necessary
	 */
	protected void rebuildTiles() {
	    rebuildTiles(false);
	}
	/**
	 * force rebuilds even when the tiles are not stale. The rebuild runs immediately on the event
	 * dispatch thread, otherwise later on it.
	 */
	protected void rebuildTiles(final boolean force) {
	    Runnable runner = new Runnable() {
            @Override
            public void run() {
                if (tilesAreStale || force) {
                    // Tiles are unwired before removal so the discarded tiles stop reacting to the
                    // model.
                    unwireTiles();
                    removeAll();
                    if (axis != null) {
                        // Iterates over a copy so changes to the axis during the rebuild cannot
                        // disturb the loop.
                        for (QCategory category: new ArrayList<QCategory>(axis.getCategories())) {
                            addComponentsForCategory(category);
                        }
                    }
                    // The flag is cleared only after a rebuild actually ran.
                    tilesAreStale = false;
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runner.run();
        } else {
            SwingUtilities.invokeLater(runner);
        }
    }

    @Override
    public void validate() {
        if (getAxis() != null) {
            // Tiles are rebuilt before layout so validation sizes the current set.
            if (tilesAreStale) {
                rebuildTiles();
            }
            super.validate();
        }
    }
    
    @Override
    public Dimension getPreferredSize() {
        if (getAxis() != null) {
            if (tilesAreStale) {
                rebuildTiles();
            }
            return super.getPreferredSize();
        }
        // Takes no space while no axis is wired.
        return new Dimension(0, 0);
    }
	/**
	 * Tell all the child components to unwire themselves
	 */
	protected void unwireTiles() {
		int end = getComponentCount();
		for (int ct = 0; ct < end; ct++) {
			((AbstractCategoryTileComponent) getComponent(ct)).unwire();
		}
	}
	public void unwireFromViewLayer() {
	    // This keeps selectionSource but drops its listener; wireToViewLayer adds the listener
	    // back. The tile children themselves stay in place.
	    SubxDragSupport.teardownDropTarget(this);
		unwireTiles();
		if (axis != null) {
			axis.removeListener(axisListener);
		}
		axis = null;
		if (selectionSource != null) {
			selectionSource.removeListener(selectionListener);
		}
	}

	/**
	 * viewAxis must be non-null. Listeners are added on every call and are removed by
	 * unwireFromViewLayer.
	 */
	public void wireToViewLayer(T viewAxis) {
		axis = viewAxis;
		axis.addListener(axisListener);
		if (selectionSource != null) {
			selectionSource.addListener(selectionListener);
		}
        SubxDragSupport.setupDropTarget(this, this);

		rebuildTiles(true);
	}
	/**
	 * Moves the selection listener to the new source, and null is accepted.
	 */
	public void setSelectionSource(ISelectionManager source) {
		if (selectionSource != null) {
			selectionSource.removeListener(selectionListener);
		}
		selectionSource = source;
		if (selectionSource != null) {
			selectionSource.addListener(selectionListener);
		}
	}

	@Override
	public ISelectionManager getSelectionSource() {
		return selectionSource;
	}

	/**
	 * @return Returns the axis. Can be null
	 */
	@Override
	public T getAxis() {
		return axis;
	}
    /**
     * By default never asks to end editing
     */
    public boolean wantsToEndEdit() {
        return false;
    }
    
    /**
     * @return Whether this container has vertically or horizontally oriented tiles
     */
    public boolean isVertical() {
        return vertical;
    }
    
    /**
     * Re-validate and repaint the tile container, and optionally invalidate the tiles
     * @param needsLayout
     */
    public final void revalidateAndRepaint(boolean needsLayout) {
        // The stale-flag change is posted before the refresh change, so a refresh that runs after
        // it rebuilds the tiles.
        if (needsLayout) {
            new NotifyChange(){
                @Override
                protected void change() {
                    tilesAreStale = true;
                }
            }.post();
        }
        new NotifyChange(){
            @Override
            public void change() {
                _revalidateAndRepaint();
            }
        }.post();
    }
	protected void _revalidateAndRepaint() {
        // Snapshots the categories now, since the visibility pass may run later on the event
        // dispatch thread. With no axis, visibility is left unchanged.
        List<QCategory> categories = null;
        if (axis != null) {
            categories = new ArrayList<QCategory>(axis.getCategories());
        }
        updateVisible(categories);
        revalidate();
		repaint();
	}
	private void updateVisible(final List<QCategory> categories) {
	    if (categories != null) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                                for (int ct = 0; ct < getComponentCount(); ct++) {
                                    AbstractCategoryTileComponent comp = (AbstractCategoryTileComponent) getComponent(ct);
                                    // Tiles whose category is no longer on the axis are hidden,
                                    // not removed, until the next rebuild.
                                    comp.setVisible(categories.contains(comp.getCategory()));
                                    comp.invalidateBuffer();
                                }
                    }
                };
                if (SwingUtilities.isEventDispatchThread()) {
                    r.run();
                } else {
                    SwingUtilities.invokeLater(r);
                }
	    }
	}
	/**
	 * This base version only rebuilds both containers and reports false. originalAxis must be an
	 * AbstractCategoryTileContainer.
	 */
	protected boolean moveOrLinkCategory(QCategory category, QCategoryAxisComponent<?> originalAxis, int index, final DropAction dropAction) {
	    ((AbstractCategoryTileContainer)originalAxis).rebuildTiles(true);
	    rebuildTiles(true);
	    return false;
	}

	protected boolean copyCategory(QCategory category, QCategoryAxisComponent<?> originalAxis, int index) {
	    ((AbstractCategoryTileContainer)originalAxis).rebuildTiles(true);
	    rebuildTiles(true);
	    return false;
	}
	
	
    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public abstract QFormatSource getFormatSource();

	@Override
	public IActionContext getActionContext() {
	    return IActionContext.cNullContext;
	}
	
    public boolean canMoveOrLink(QCategoryTile.CategoryTransferable categoryTransferable, DropAction operation, Point dropLocation) {
    	QCategory category = categoryTransferable.getCategory();
		// Only categories from the same model are accepted here, and an axis must be wired.
		if (category.getModel() == getAxis().getMatrix().getModel()) {
			return true; // other rules apply 
		}
    	return false;
    }

    public boolean canCopy(QCategoryTile.CategoryTransferable categoryTransferable, DropAction operation, Point dropLocation) {
        return getAxis().getMatrix().canAddCategory(categoryTransferable.getCategory());
    }
    
    public abstract boolean canLink(QCategory category);

	public boolean drop(QCategoryTile.CategoryTransferable categoryTransferable, DropAction operation, Point dropLocation, int index) {
		QCategoryTile tile = categoryTransferable.getOriginalTile();
		// Takes the category and source axis from the original tile, not from the transferable.
		return drop(tile.getCategory(), operation, tile.getAxis(), index);
	}

	@Override
	public boolean drop(final QCategory category, DropAction operation, QCategoryAxisComponent<?> originalAxis, final int index) {
		boolean dropped = false;
		
		// Every action other than Copy is handled as a move or link.
		if (operation != DropAction.Copy) {
			dropped = moveOrLinkCategory(category, originalAxis, index, operation);
		} else {
			dropped = copyCategory(category, originalAxis, index);
		}
		
		// Focus and selection are deferred to a later event. They happen even when nothing was
		// dropped.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				requestFocus();
				selectCategory(category);
			}
		});
		return dropped;
	}
	/**
	 * Default is false, and it is stored on the projection while a drag temporarily reveals hidden
	 * tiles.
	 */
	public static final XAnonymousProperty<Boolean> cTemporarilyShowCategoryTiles = XAnonymousProperty.cFactory.get("temp-show-cat-tiles", Boolean.class, false, false);

	/**
     * @return true iff we have projection set that is supposed to have category tiles hidden, but for
     * which they are temporarily shown b/c of a category tile dragging in progress. 
	 */
    protected boolean isTemporarilyShowCategoryTiles() {
        // Compares by identity with Boolean.TRUE and requires a wired axis.
        if (getAxis().getProjection() != null && getAxis().getProjection().get(cTemporarilyShowCategoryTiles) == Boolean.TRUE) {
            return true;
        }
        return false;
    }
    protected void setTemporarilyShowCategoryTiles(boolean flag) {
        // Showing clears the projection's hide flag and records that the reveal is temporary.
        // Hiding reverses both.
        if (getAxis().getProjection() != null) {
            getAxis().getProjection().setHideCategoryTiles(!flag);
            getAxis().getProjection().set(cTemporarilyShowCategoryTiles, flag);
        }
    }
	@Override
	public DropAction dragEnter(Transferable transferable, Component component, Point location, DropAction action) {
		DropAction result = dropTarget.dragEnter(transferable, component, location, action);
		// temporarily show hidden category tiles while a category tile is dragged over us
        if (result != DropAction.None && getAxis().getProjection() != null && getAxis().getProjection().isHideCategoryTiles() && 
                transferable.isDataFlavorSupported(AbstractCategoryTileComponent.cCategoryTileFlavor)) {
            setTemporarilyShowCategoryTiles(true);
        }
		return result;
	}

	@Override
	public void dragExit(Component component) {
		dropTarget.dragExit(component);
		// if we're coming out of a stand-alone spreadsheet component into this component, we
		// don't want to hide category tiles yet
		
		if (!(component instanceof StandAloneSpreadsheetComponent)) {
	        // Hiding is restored only if this container was the one that revealed the tiles.
	        if (isTemporarilyShowCategoryTiles()) {
	            setTemporarilyShowCategoryTiles(false);
	        }
		}
	}

	@Override
	public DropAction dragOver(Transferable transferable, Component component, Point location, DropAction action) {
		return dropTarget.dragOver(transferable, component, location, action);
	}

	@Override
	public boolean drop(Transferable transferable, Component component, Point location, DropAction action) {
		boolean success = dropTarget.drop(transferable, component, location, action);
        // Hiding is restored after the drop, whether it succeeded or not.
        if (isTemporarilyShowCategoryTiles()) {
            setTemporarilyShowCategoryTiles(false);
        }
        return success;
	}

	@Override
	public boolean dropActionChanged(Transferable transferable, Component component, Point location, DropAction action) {
		return dropTarget.dropActionChanged(transferable, component, location, action);
	}
}
