/*
 * A Swing spreadsheet view of a projection that puts the matrix grid in the centre, column-axis
 * tiles on the east, row-axis tiles on the south and a filter tray on the north. wireToViewLayer
 * unwires any earlier projection, stores the new one, registers the projection listener and primes
 * an empty selection. It then wires each axis, the grid and the renderer, installs the drop target
 * and runs sheetChanged. Projection events lead back to sheetChanged, which drops an invalid
 * selection, shows or hides the category tiles and revalidates. Selection changes go through
 * setCurrentSelection, which notifies listeners before and after the change and refreshes the
 * action context. Drag and drop is handed to handlers from the drop-target registry, while the
 * inner filter manager turns filter-tray edits into named operations run through perform.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.QProjectionPageAxis;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionEmptyRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.iapi.axis.IFilterTrayManager;
import com.sytalin.ui.iapi.axis.QCategoryAxisComponent;
import com.sytalin.ui.iapi.axis.QCategoryTile;
import com.sytalin.ui.iapi.axis.QFilterTrayComponent;
import com.sytalin.ui.iapi.component.AbstractActionComponent;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileComponent;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileContainer;
import com.sytalin.ui.iapi.spreadsheet.ICellHighlighter;
import com.sytalin.ui.iapi.spreadsheet.QInternalSpreadsheetComponent;
import com.sytalin.ui.iapi.spreadsheet.QSpreadsheetComponent;
import com.sytalin.ui.iapi.spreadsheet.slicer.FilterTrayComponent;
import com.sytalin.ui.internal.clipboard.ClipboardSpreadsheetComponent;
import com.sytalin.ui.internal.general.SytalinView;
import com.sytalin.ui.internal.grid.AbstractCellComponent;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.sytalin.ui.internal.grid.SpanningMatrixGridUISelection;
import com.sytalin.ui.internal.print.SpreadsheetPageCalculator;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;
import com.dornelix.general.ui.api.selection.IHasSelection;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.dnd2.DelegatingDropTarget;
import com.dornelix.general.ui.iapi.dnd2.DropTargetHandlerRegistry;
import com.dornelix.general.ui.iapi.dnd2.IDropTarget;
import com.dornelix.general.ui.iapi.dnd2.SubxDragSupport;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class StandAloneSpreadsheetComponent extends AbstractActionComponent implements QInternalSpreadsheetComponent, IDropTarget, FormulaEditClickable, IHasProjection, IActionContextParent {

	/**
	 * Null until wireToViewLayer runs and again after unwireFromViewLayer; canAccept and
	 * setSelectedZAxisItem read it without a null check, so they need a wired component.
	 */
	protected QInternalFullProjection projection;
	
	protected AxisComponent columnAxis;
	protected AxisComponent rowAxis;
	protected FilterTrayComponent<QProjectionPageAxis> filterAxis;
	protected MatrixGridComponent<QFullProjection> grid;
	protected SpreadsheetGridUIRenderer renderer;
	protected SpreadsheetPageCalculator pageBreaks;
	
	/**
	 * Holds the last selection that was a MatrixGridUISelection; a later selection of any other
	 * type leaves this field unchanged.
	 */
	protected MatrixGridUISelection actionableSpreadsheetSelection;
	
	/**
	 * Pixel margin in getNearestAxis that widens the drop regions of the column axis and filter
	 * tray beyond their own bounds.
	 */
	private static final int cCrosswiseDropSensitivity = 50;


	/**
	 * Answers the filter tray's questions and performs its edits against this spreadsheet's
	 * projection and matrix, so the tray needs no direct link to the model.
	 */
	protected class FilterManager implements IFilterTrayManager<QProjectionPageAxis> {
		
		/**
		 * True only when the projection allows the move onto the page axis, the matrix does not
		 * yet hold the category, and the matrix accepts adding it; moveOrLinkCategory uses this to
		 * choose between linking and moving.
		 */
		public boolean canLink(QCategory category, QFilterTrayComponent<QProjectionPageAxis> filterAxis) {
			if (getProjection().canMoveCategory(category, filterAxis.getAxis())) {
				if (!getProjection().getMatrix().getCategories().contains(category)) {
					if (getProjection().getMatrix().canAddCategory(category)) {
						return true;
					}
				}
			}
			return false;
		}
		
		/**
		 * Has the first two checks of canLink but not canAddCategory, so a copy can be legal even
		 * where a link is refused.
		 */
		public boolean isLegalCopy(QCategory transferCategory, QFilterTrayComponent<QProjectionPageAxis> filterAxis) {
			if (getProjection().canMoveCategory(transferCategory, filterAxis.getAxis())) {
				if (!getProjection().getMatrix().getCategories().contains(transferCategory)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * A drag counts as a move when the source tile sits inside this spreadsheet, or is a
		 * filter tray under the same SytalinView ancestor; if neither has such an ancestor, both
		 * lookups return null and that test also passes.
		 */
		public boolean isLegalMove(QCategoryTile.CategoryTransferable categoryTransfer, QFilterTrayComponent<QProjectionPageAxis> filterAxis) {
			QCategoryTile sourceTile = categoryTransfer.getOriginalTile();
			QCategoryAxisComponent<?> sourceTileParent = sourceTile.getAxis(); // might have come from a totally different window, so getParent would lie to you.
			if (getProjection().canMoveCategory(categoryTransfer.getCategory(), filterAxis.getAxis())) {
				// if the source is a child of the spreadsheet, this is a move
				if (SwingUtilities.getAncestorOfClass(StandAloneSpreadsheetComponent.class, sourceTileParent.getComponent()) == StandAloneSpreadsheetComponent.this) {
					return true;
				}
				// a filter tray within the same view is treated as a move as well
				else if (sourceTileParent instanceof FilterTrayComponent) {
					if (SwingUtilities.getAncestorOfClass(SytalinView.class, sourceTileParent.getComponent()) == SwingUtilities.getAncestorOfClass(SytalinView.class, StandAloneSpreadsheetComponent.this)) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Clones first, so the matrix gets a distinct category object; the clone is added to the
		 * matrix and then placed on the filter axis at newIndex, both inside one named operation.
		 * It always returns true.
		 */
		public boolean copyCategory(final QCategory category, final QCategoryAxisComponent<?> originalAxis, final int newIndex, final QFilterTrayComponent<QProjectionPageAxis> filterAxis) {
			final QCategory newCategory = category.clone();
			perform(Messages.getString("AxisComponent_CopyCategoryOperation"), new VoidOperation() { //$NON-NLS-1$
				public void execute() {
					getProjection().getMatrix().addCategory(newCategory);
					getProjection().moveCategory(newCategory, filterAxis.getAxis(), newIndex);
				}
			});
			return true;
		}
		
		/**
		 * If canLink holds, the category is not in this matrix yet, so it is linked with the
		 * origin axis's format source; otherwise it is already present and is only moved. Dropping
		 * a category back on its own slot, for example index 2 onto 2, returns false and performs
		 * nothing; a category not on the axis gives indexOf -1, which never matches.
		 */
		public boolean moveOrLinkCategory(final QCategory newCategory, final QCategoryAxisComponent<?> originalAxis, final int newIndex, final QFilterTrayComponent<QProjectionPageAxis> filterAxis) {
			if (canLink(newCategory, filterAxis)) {
				perform(Messages.getString("AxisComponent_LinkCategoryOperation"), new VoidOperation() { //$NON-NLS-1$
					public void execute() {
						getProjection().linkCategory(newCategory, filterAxis.getAxis(), newIndex, originalAxis.getFormatSource());
					}
				});
			} else {
				if (filterAxis.getAxis().getCategories().indexOf(newCategory) == newIndex) {
					return false;
				}
				perform(Messages.getString("AxisComponent_MoveCategoryOperation"), new VoidOperation() { //$NON-NLS-1$
					public void execute() {
						getProjection().moveCategory(newCategory, filterAxis.getAxis(), newIndex);
					}
				});
			}
			return true;
		}

		/**
		 * Reports a selection only while this spreadsheet is the current context, so tiles in an
		 * inactive spreadsheet never appear selected.
		 */
		public boolean isSelectedCategory(QCategory category) {
			if (isCurrentContext() && grid.getSpreadsheetSelection().isTargetCategory((QInternalCategory) category)) {
				return true;
			}
			return false;
		}

		public void selectCategory(QCategory category) {
			getMatrixGrid().selectCategory(category);
		}

		public boolean isSelectedNode(QAxisNode<?> stack) {
			if (isCurrentContext() && grid.getSpreadsheetSelection().isTargetNode(stack)) {
				return true;
			}
			return false;
			
		}

		/**
		 * The null guard keeps a missing node from reaching the selection query.
		 */
		public boolean isConstrainingNode(QAxisNode<?> stack) {
			if (stack != null && isCurrentContext() && grid.getSpreadsheetSelection().isConstrainingNode(stack)) {
				return true;
			}
			return false;
		}

		public void selectNode(QAxisNode<?> nodeStack, boolean addToSelection, boolean selected) {
			getMatrixGrid().selectNode((QAxisNode<? extends QNode>) nodeStack, addToSelection, selected);
		}

		/**
		 * Derives the category from the kind of grid selection: a whole-category selection gives
		 * its category, a node range gives its target category, and any other selection gives
		 * null.
		 */
		public QInternalCategory getSelectedCategory() {
			// if its a node from the selected row/column, grab the category from the selection
			if (getMatrixGrid().getSpreadsheetSelection() instanceof QInternalProjectionCategory) {
				return ((QInternalProjectionCategory) getMatrixGrid().getSpreadsheetSelection()).getCategory();
			} else if(getMatrixGrid().getSpreadsheetSelection() instanceof QInternalProjectionNodeRange) {
				return ((QInternalProjectionNodeRange) getMatrixGrid().getSpreadsheetSelection()).getTargetCategory();
			} else {
				return null;
			}
		}
		
		public boolean canInsertCategory() {
			return getProjection().getMatrix().canAddCategory();
		}
		
		
		public boolean canRemoveCategory(QCategory selectedCategory) {
			return getProjection().getMatrix().canRemoveCategory(selectedCategory);
		}

		
		/**
		 * The new category is created on the filter axis relative to selectedCategory and selected
		 * within the same operation.
		 */
		public void insertCategory(final QCategory selectedCategory) {
			perform(Messages.getString("StandAloneSpreadsheetComponent_AddCategoryOperation"), new VoidOperation() {
				public void execute() {
					selectCategory(getProjection().createCategory((QInternalCategory) selectedCategory, filterAxis.getAxis(), false));
				}
			});
			
		}

		/**
		 * The grid selection is cleared in the same operation as the removal, since it may have
		 * referred to the removed category.
		 */
		public void removeCategory(final QCategory selectedCategory) {
			perform(Messages.getString("StandAloneSpreadsheetComponent_DeleteCategoryOperation"), new VoidOperation() { //$NON-NLS-1$

				public void execute() {
					getProjection().getMatrix().removeCategory(selectedCategory);
					clearSelection();
				}
			});
		}

		public IActionContext getActionContext() {
			return StandAloneSpreadsheetComponent.this;
		}

		public void clearSelection() {
			getMatrixGrid().clearSelection();
		}

		/**
		 * Only this spreadsheet's single matrix can be sliced here: a one-element list when the
		 * matrix holds the category, otherwise a new empty list.
		 */
		@SuppressWarnings("unchecked")
		public List<QInternalMatrix> getTablesSlicedOn(QCategory category) {
			if(getProjection().getMatrix().getCategories().contains(category)) {
				return CollectionUtilities.singletonList(getProjection().getMatrix());
			}
			return CollectionUtilities.createArrayList();
		}

	}
	
	/**
	 * Field initializers run before the constructor body, so this manager already exists when the
	 * constructor hands it to the filter tray.
	 */
	protected FilterManager filterManager = new FilterManager();
	/**
	 * The current selection; primed with an empty range on wiring and set to null on unwiring.
	 */
	protected ISelection selection;
	
	// drop handling
	protected DelegatingDropTarget<QSpreadsheetComponent> dropTarget;
	
	

	/**
	 * Black at alpha 180 of 255, so the border line stays partly transparent.
	 */
	public static final Color cShadowBorderLineColor = new Color(0, 0, 0, 180);
	public static final Color cHighlightBorderLineColor = cShadowBorderLineColor;
	public static final Color cViewportBackground = Color.white;

	public static final boolean cSmoothScrolling = true;
	public static final int cScrollRectMargin = 5;
	
	/**
	 * The renderer must exist before the grid, which takes it in its constructor; the grid uses
	 * this component as both its context parent and its selection manager.
	 */
	public StandAloneSpreadsheetComponent() {
		setName("SpreadsheetComponent");
		setLayout(new BorderLayout());
		
		renderer = new SpreadsheetGridUIRenderer();
		
		grid = new MatrixGridComponent<QFullProjection>(renderer);
		grid.setContextParent(this);
		grid.setSelectionManager(this);
		add(grid, BorderLayout.CENTER);

		columnAxis = new AxisComponent(this, true);
		columnAxis.setName("ColumnAxis");
		add(columnAxis, BorderLayout.EAST);
		
		rowAxis = new AxisComponent(this, false);
		rowAxis.setBorder(new EmptyBorder(3, 0, 0, 0));
		rowAxis.setName("RowAxis");
		add(rowAxis, BorderLayout.SOUTH);
		
		filterAxis = new FilterTrayComponent<QProjectionPageAxis>(filterManager);
		filterAxis.setSelectionSource(this);
		filterAxis.setName("PageAxis");
		add(filterAxis, BorderLayout.NORTH);
		
		dropTarget = new DelegatingDropTarget<QSpreadsheetComponent>();
		// Handlers are fetched from the registry once, here, so only those registered at
		// construction time take part in drops.
		List<IDropTargetHandler<? super QSpreadsheetComponent>> targets = DropTargetHandlerRegistry.instance().getHandlers(this, QSpreadsheetComponent.class);
		for (IDropTargetHandler<? super QSpreadsheetComponent> handler : targets) {
			dropTarget.addDropTargetHandler(handler);
		}
		
		// Clicks that reach the spreadsheet itself rather than a child that handles the mouse
		// clear the grid selection.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				clearSelection();
			}
		});

	}

	
	/**
	 * Guarded by a null check on filterAxis.
	 */
	public void forcePageAxisInvisible(boolean invisible) {
		if (filterAxis != null) {
			filterAxis.forceInvisible(invisible);
		}
	}
	
	public QInternalFullProjection getProjection() {
		return projection;
	}
	
	

	public boolean isShowSelectionOnly() { return grid.isShowSelectionOnly(); }
	
	protected void removeRowHeader() {
		grid.removeRowHeader();
	}
	protected void restoreRowHeader() {
		grid.restoreRowHeader();
	}
	
	protected void removeColumnHeader() {
		grid.removeColumnHeader();
	}
	protected void restoreColumnHeader() {
		grid.restoreColumnHeader();
	}
	

	/**
	 * Normal key handling runs first; only keys left unconsumed that KeyboardUtilities says should
	 * begin an edit are forwarded to the cell view.
	 */
	@Override 
	protected void processKeyEvent(KeyEvent e) {
		super.processKeyEvent(e);
		if (!e.isConsumed() && KeyboardUtilities.shouldBeginEdit(e)) {
			handleInputEvent(e);
		}	
	}
	
	/**
	 * Forwards the event to the cell view found for the selection; when none is found, the event
	 * is dropped.
	 */
	protected void handleInputEvent(InputEvent event) {
		AbstractCellComponent<?> view = findViewForSelection();
		if (view != null) {
			view.handleInputEvent(event);
		}
	}

	private AbstractCellComponent<?> findViewForSelection() {
		return null;
	}
	
	
	
	// listeners
	
	// not static, must keep reference
	// note that we only listen to the rowAxis, because we only respond to the grid layout.
	private final QRowAxis.Listener modeListener = new QRowAxis.Listener() {
		// Any mode change on the row axis refreshes the action context, so actions that depend on
		// the grid layout are re-evaluated.
		public void modeChanged(QRowAxis sender) {
			actionContextChanged(); // don't care if it's us or our children.
		}
	};

	
	/**
	 * Registered directly on the projection and removed again in unwireFromViewLayer; format
	 * changes only refresh the action context, while property and layout changes run sheetChanged.
	 */
	private final QFullProjection.Listener projectionListener = new QFullProjection.ListenerAdapter() {
		@Override
		public <V> void cellRangeFormatChanged(QFullProjection sender, XRange range, XProperty<? super QHasCellFormatProperties, V> property) {
			actionContextChanged(); 
		}

		@Override
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
			sheetChanged();
		}


		@Override
		public void sheetLayoutChanged(QProjection sender) {
			sheetChanged();
		}
		
	};
	
	/**
	 * Tiles count as showing when no projection is wired or it does not hide them. An invalid grid
	 * selection is cleared before anything is redrawn, and the final revalidate and repaint are
	 * posted as an insignificant after-change.
	 */
	private void sheetChanged() {
		boolean categoryTilesShowing = projection == null || !projection.isHideCategoryTiles();
		if (grid.getMatrixGridUISelection() != null && !grid.getMatrixGridUISelection().getIsValid()) {
			clearSelection();
		}
		// A change is posted only when the visibility actually differs, and all three axes are
		// toggled together in it.
		if (columnAxis.isVisible() != categoryTilesShowing) {
			new BooleanValueChange(columnAxis.isVisible(), categoryTilesShowing) {
				@Override
				protected void set(boolean value) {
					columnAxis.setVisible(value);
					rowAxis.setVisible(value);
					filterAxis.setVisible(value);
				}
			}.post();
		}
		// Axes are refreshed only while tiles are showing, since hidden axes need no layout.
		if (categoryTilesShowing) { 
			columnAxis.revalidateAndRepaint(true);
			rowAxis.revalidateAndRepaint(true);
			filterAxis.revalidateAndRepaint(true);
		}
		
		new InsignificantAfterChange() {
			@Override
			public void after() {
				revalidate();
				repaint();
			}
		}.post();
	}
	
	
	// DropTarget Handlers
	
	public boolean canAccept(QCategoryTile target) {
		// Asks the matrix whether the tile's category can be linked; this needs a wired
		// projection.
		return projection.getMatrix().canLinkCategory((QInternalCategory) target.getCategory());
	}
	
	
	/**
	 * Each part is unwired, so the call also works on a component that was never wired. The mode
	 * listener is removed while rowAxis still reports its axis, before that axis is unwired.
	 */
	public void unwireFromViewLayer() {
		SubxDragSupport.teardownDropTarget(this);
		columnAxis.unwireFromViewLayer();
		if (rowAxis.getAxis() != null) {
			rowAxis.getAxis().removeListener(WeakReferenceListener.create(modeListener));
		}
		rowAxis.unwireFromViewLayer();
		filterAxis.unwireFromViewLayer();
		grid.unwire();
		renderer.unwire();
		if (projection != null) {
			projection.removeListener(projectionListener);
		}
		projection = null;
		selection = null;
	}
	
	/**
	 * Always unwires first, so rewiring to a new projection leaves no listeners on the old one;
	 * the argument must be a QInternalFullProjection or the cast fails.
	 */
	public void wireToViewLayer(QFullProjection p) {
		unwireFromViewLayer();
		_wireToViewLayer((QInternalFullProjection) p);
	}


	/**
	 * Order matters: the projection and selection are set before the axes and grid are wired, and
	 * sheetChanged runs last so tile visibility matches the new projection's hide flag.
	 */
	protected void _wireToViewLayer(QInternalFullProjection p) {
		projection = p;

		projection.addListener(projectionListener);
		
		// need to prime the selection
		selection = new MatrixGridUISelection(grid, QInternalProjectionEmptyRange.cFactory.createEmpty(p));
		
		columnAxis.wireToViewLayer(p.getColumnAxis());
		rowAxis.wireToViewLayer(p.getRowAxis());
		
		// listen for mode changes on the row axis
		rowAxis.getAxis().addListener(WeakReferenceListener.create(modeListener));
		
		filterAxis.wireToViewLayer(p.getPageAxis());
		
		grid.wire(p);
		renderer.wire(p);
		
		// after wiring the grid, before sheetChanged
		SubxDragSupport.setupDropTarget(this, this);
	
		sheetChanged();
	}
	

	
	
	
	/**
	 * The highlighter lives in the renderer; this component only passes it through.
	 */
	public void setExternalHighlighter(ICellHighlighter newHighlighter) {
		renderer.setHighlighter(newHighlighter);
	}
	
	public ICellHighlighter getExternalHighlighter() {
		return renderer.getHighlighter();
	}
	
	
	public void clearSelection() {
		grid.clearSelection();
	}
	
	// override because we include the axes to get the minimum size
	@Override 
	public Dimension getMinimumSize() {
		return calculateMinimumSize();
	}

	/**
	 * Fixed padding of 53 by 58, then the filter tray height (or 4 if hidden), the larger of
	 * column-header height and shown column-axis height, and the row-axis height (or 4). Width
	 * adds the larger of row-header width and shown row-axis width, plus the column-axis width (or
	 * 4). Example: tray 30, header 20, hidden column axis, row axis 25 by 200, row header 60 wide
	 * gives height 58+30+20+25=133 and width 53+200+4=257.
	 */
	private Dimension calculateMinimumSize() {
		int width = 53; // just padding
		int height = 58; // just padding

		// filter axis is at the top, unless we're hiding it
		height += filterAxis.isShowing() ? filterAxis.getPreferredSize().height : 4; // have this here for padding (vs. header) consistency
		height += Math.max(grid.getColumnHeader().getPreferredSize().height, columnAxis.isShowing() ? columnAxis.getPreferredSize().height : 0);
		
		height += rowAxis.isShowing() ? rowAxis.getPreferredSize().height : 4; // have this here for padding (vs. header) outside consistency

		width += Math.max(grid.getRowHeader().getPreferredSize().width, rowAxis.isShowing() ? rowAxis.getPreferredSize().width : 0);
		width += columnAxis.isShowing() ? columnAxis.getPreferredSize().width : 4; // have this here for padding (vs. header) consistency
		
		
		return new Dimension(width, height);
	}
	
	
	/**
	 * Acts only when the flag is Boolean.TRUE; it hides the tiles again and clears the flag, so a
	 * second call does nothing.
	 */
	protected void turnOffTemporarilyShowCategoryTiles() {
		if (getProjection().get(AbstractCategoryTileContainer.cTemporarilyShowCategoryTiles) == Boolean.TRUE) {
			getProjection().setHideCategoryTiles(true);
			getProjection().set(AbstractCategoryTileContainer.cTemporarilyShowCategoryTiles, null);
		}
	}
	
	/**
	 * The show, hide and close hooks need no work in this component.
	 */
	public void didShow() {
	}

	public void didHide() {
	}
	
	public void didClose() {
	}
	
	/**
	 * Always false, so this component never asks to end an edit.
	 */
	public boolean wantsToEndEdit() {
		return false;
	}
	
	public void doAutoSize(QInternalProjectionNodeRange selection, boolean primary) {
		grid.doAutoSize(selection, primary);
	}
	
	public void selectCategory(QInternalCategory category) {
		grid.selectCategory(category);
	}
	
	public void selectCell(RowColumn offsets, boolean addToSelection) {
		grid.selectCell(offsets, addToSelection);
		
	}
	
	public void selectNode(QAxisNode<?> nodeStack, boolean addToSelection, boolean selected) {
		grid.selectNode((QAxisNode<? extends QNode>) nodeStack, addToSelection, selected);
	}
	
	public JComponent getComponent() {
		return this;
	}
	
	public MatrixGridComponent<QFullProjection> getMatrixGrid() { return grid; }
	
	/**
	 * Compares by reference, so setting the same object again sends no notifications. Will-change
	 * listeners receive the old selection and did-change listeners the new one, and the action
	 * context is refreshed last.
	 */
	public void setCurrentSelection(ISelection selection) {
		if (this.selection != selection) {

			for (IHasSelection.Listener listener : notifier.getListenerArray(IHasSelection.Listener.class)) {
				listener.selectionWillChange(this, this.selection);
			}
			this.selection = selection;
			
			// only grid selections become the actionable spreadsheet selection
			if (selection instanceof MatrixGridUISelection) {
				this.actionableSpreadsheetSelection = (MatrixGridUISelection) selection;
			}

			for (IHasSelection.Listener listener : notifier.getListenerArray(IHasSelection.Listener.class)) {
				listener.selectionDidChange(this, this.selection);
			}
			
			actionContextChanged();

		}
	}

	public ISelection getSelection() {
		return selection;
	}

	/**
	 * Sets the page-axis item on the projection, then replaces the selection with the node for the
	 * first instance of that item on the page axis.
	 */
	public void setSelectedZAxisItem(QInternalCategory category, QInternalItem item, boolean notify) {
		projection.setZAxisItem(category, item);
		selectNode(QInternalAxisNode.cFactory.createFirstInstance(projection.getPageAxis(), item), false, true);
	}
	
	
	
	/**
	 * Adaptations of this component win; the selection is asked only when it is non-null and this
	 * component has nothing.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getInterface(Class<T> clazz) {
		// first look for something in me, then look for something in the selection
		T value = AdaptableUtilities.defaultGetInterface(this, clazz);
		if (value == null && getSelection() != null) {
			value = getSelection().getInterface(clazz);
		}
		return value;
	}
	
	
	/**
	 * Unions the selection's interfaces, the selection's concrete class and this component's own
	 * interfaces.
	 */
	public Set<Class<?>> getAllInterfaces() {
		Set<Class<?>> set = CollectionUtilities.createHashSet();
		if (getSelection() != null) {
			set.addAll(getSelection().getAllInterfaces());
			set.add(getSelection().getClass());
		}
		set.addAll(AdaptableUtilities.defaultGetAllInterfaces(this));
		return set;
	}
	
	/**
	 * The clipboard version shares the live grid but gets its own renderer copy.
	 */
	public ClipboardSpreadsheetComponent<QFullProjection> createClipboardEquivalent(boolean alwaysIncludeHeaders) {
		return new ClipboardSpreadsheetComponent<QFullProjection>(grid, renderer.createCopy(), alwaysIncludeHeaders);
	}

	
	/**
	 * Uses the component's default locale instead of one stored on the projection.
	 */
	public Locale getSpreadsheetLocale() {
		return getDefaultLocale();
	}
	
	protected Point getLocalPoint(Component c, Point p) {
		return SubxSwingUtilities.convertPoint(c, p, this);
	}

	/**
	 * When no handler accepts the drag, rejectDrag restores the dragged tile; dragOver and
	 * dropActionChanged follow the same pattern.
	 */
	public DropAction dragEnter(Transferable transferable, Component c, Point p0, DropAction action) {
		DropAction retAction = dropTarget.dragEnter(transferable, c, p0, action);
		if (retAction == DropAction.None) {
			rejectDrag(transferable);
		}
		return retAction;
	}

	public void dragExit(Component c) {
		dropTarget.dragExit(c);
	}

	public DropAction dragOver(Transferable transferable, Component c, Point p0, DropAction action) {
		DropAction retAction = dropTarget.dragOver(transferable, c, p0, action);
		if (retAction == DropAction.None) {
			rejectDrag(transferable);
		}
		return retAction;
	}

	/**
	 * A drop passes straight to the handlers, with no rejection step.
	 */
	public boolean drop(Transferable transferable, Component c, Point p0, DropAction action) {
		return dropTarget.drop(transferable, c, p0, action);
	}
	
	
	public boolean dropActionChanged(Transferable transferable, Component c, Point p0, DropAction action) {
		boolean success = dropTarget.dropActionChanged(transferable, c, p0, action);
		if (!success) {
			rejectDrag(transferable);
		}
		return success;
	}
	
	
	/**
	 * Only category-tile transfers have anything to restore; for any other transferable,
	 * getTransferData or the cast throws and the exception is ignored.
	 */
	private void rejectDrag(Transferable transferable) {
		// let the dragged category tile become visible again, and hide temporarily shown category tiles
		try {
			QCategoryTile.CategoryTransferable ct = (QCategoryTile.CategoryTransferable) transferable.getTransferData(AbstractCategoryTileComponent.cCategoryTileFlavor);
			ct.getOriginalTile().getComponent().setVisible(true);
			turnOffTemporarilyShowCategoryTiles();
		} catch (Exception e) {
			// ignore
		}
	}
	
	
	/**
	 * Grid cells are resolved by the grid; categories are searched on the row, column and filter
	 * axes in that order, and give bounds only when the tile component is valid. Found bounds are
	 * clipped to the owner's visible area and converted to this component's coordinates; otherwise
	 * the result is null.
	 */
	public Rectangle getCellBounds(Object cell) { 
		Rectangle bounds = null;
		JComponent comp = null;
		if (cell instanceof RowColumn || cell instanceof QAxisNode || cell instanceof QItemDescriptor) {
			bounds = grid.getCellBounds(cell);
			comp = grid;
		} else if (cell instanceof QInternalCategory) {
			QInternalCategory category = (QInternalCategory) cell;
			if(rowAxis.getTileForCategory(category) != null) {
				comp = rowAxis;
				Component c = rowAxis.getTileForCategory(category).getComponent();
				if(c.isValid()) {
					bounds = c.getBounds();
				}
			} else if(columnAxis.getTileForCategory(category) != null) {
				comp = columnAxis;
				Component c = columnAxis.getTileForCategory(category).getComponent();
				if(c.isValid()) {
					bounds = c.getBounds();
				}
			} else if(filterAxis.getTileForCategory(category) != null) {
				comp = filterAxis;
				Component c = filterAxis.getTileForCategory(category).getComponent();
				if(c.isValid()) {
					bounds = c.getBounds();
				}
			} 

			
		}
		if(bounds != null) {
			bounds = constrainBounds(comp, bounds);
			Point p = SubxSwingUtilities.convertPoint(comp, bounds.getLocation(), this);
			bounds.setLocation(p);
		}
		return bounds;
	}


	// Takes the required bounds and constrains them to 
	//   the visible region of the component.  If they don't intersect at all, 
	//   it assumes the desired size is 0x0 and it constrains the location to 
	//   be on the closest side of the rectangle.
	private Rectangle constrainBounds(JComponent comp,  Rectangle bounds) {
		Rectangle visibleRect = comp.getVisibleRect();
		if(!visibleRect.contains(bounds)) {
			if(visibleRect.intersects(bounds)) {
				bounds = visibleRect.intersection(bounds);
			} else {
				bounds.x = Math.max(visibleRect.x, Math.min(visibleRect.x + visibleRect.width, bounds.x));
				bounds.y = Math.max(visibleRect.y, Math.min(visibleRect.y + visibleRect.height, bounds.y));
				bounds.width = 0;
				bounds.height = 0;
			}
		}
		return bounds;
	}
	

	/**
	 * A category counts as visible when its tile component's own visible flag is set, whatever its
	 * ancestors or scroll position; categories without a tile and other object types give false.
	 */
	public boolean isCellVisible(Object o) {
		if(o instanceof RowColumn || o instanceof QAxisNode || o instanceof QItemDescriptor) {
			return grid.isCellVisible(o);
		} else if(o instanceof QInternalCategory) {
			QInternalCategory category = (QInternalCategory) o;
			QCategoryTile tile = getTileComponentForCategory(category);
			Component c = tile != null ? tile.getComponent() : null;
			if(c != null) { return c.isVisible(); }
		}
		return false;
	}
	
	
	
	
	/**
	 * The point is in this component's coordinates; findComponentAt returns the deepest component,
	 * so only an exact hit on the grid body, a grid header or a tile component maps to a cell, and
	 * anything else gives null.
	 */
	public Object getCellAtLocation(Point point) {
		Component comp = findComponentAt(point);
		if(comp == grid.getBody()) {
			point = SubxSwingUtilities.convertPoint(this, point, grid.getBody());
			return grid.getBody().getCellAt(point);
		} else if(comp == grid.getRowHeader()) {
			point = SubxSwingUtilities.convertPoint(this, point, grid.getRowHeader());
			return grid.getRowHeader().getCellAt(point);
		} else if(comp == grid.getColumnHeader()) {
			point = SubxSwingUtilities.convertPoint(this, point, grid.getColumnHeader());
			return grid.getColumnHeader().getCellAt(point);
		} else if(comp instanceof QCategoryTile) {
			return ((QCategoryTile) comp).getCategory();
		}
		return null;
	}
	


	/**
	 * True whenever this spreadsheet is its parent's current context, whatever the selection
	 * holds.
	 */
	public boolean hasSelection() {
		return parentContext.isCurrentContext(this);
	}



	/**
	 * Searches the row, column and filter axes in that order, the same order as getCellBounds, and
	 * returns null when no axis has a tile.
	 */
	public QCategoryAxisComponent<?> getAxisComponent(QInternalCategory category) {
		QCategoryAxisComponent<?> comp = null;
		if(rowAxis.getTileForCategory(category) != null) {
			comp = rowAxis;
		} else if(columnAxis.getTileForCategory(category) != null) {
			comp = columnAxis;
		} else if(filterAxis.getTileForCategory(category) != null) {
			comp = filterAxis;
		}
		return comp;
	}
	
	/**
	 * Re-sends a will-change or did-change notification with the unchanged selection, so listeners
	 * react when this spreadsheet gains or loses the current context.
	 */
	private void fakeSelectionNotifications(boolean will) {
		if(will) {
			for (IHasSelection.Listener listener : notifier.getListenerArray(IHasSelection.Listener.class)) {
				listener.selectionWillChange(this, selection);
			}
		} else {
			for (IHasSelection.Listener listener : notifier.getListenerArray(IHasSelection.Listener.class)) {
				listener.selectionDidChange(this, selection);
			}
		}
	}
	
	/**
	 * A spanning selection is painted in several spreadsheets, so each one is repainted.
	 */
	private void repaintSelection(SpanningMatrixGridUISelection spreadsheetSelection) {
		for(QMatrixGridComponent<?> comp : spreadsheetSelection.getSpreadsheets()) {
			comp.getComponent().repaint();
		}

	}
	
	// child context
	public void childContextChanged(IActionContextChild child) {
		// Any child change is reported as a change of this component's own action context.
		actionContextChanged();
	}
	
	// child context
	public boolean isCurrentContext(IActionContextChild child) {
		// Only the grid counts as a current child, and only when there is no parent context or
		// this spreadsheet is the parent's current one.
		if (child == grid && (parentContext == null || parentContext.isCurrentContext(this))) {
			return true;
		}
		
		return false;
	}

	
	/**
	 * The grid is told first, then spanning selections are repainted, then did-change listeners
	 * are notified; willLoseCurrent mirrors this with will-change.
	 */
	public void didGainCurrent(IActionContextParent parent) {
		grid.didGainCurrent(this);
		if (selection instanceof SpanningMatrixGridUISelection) {
			repaintSelection((SpanningMatrixGridUISelection) selection);
		}

		fakeSelectionNotifications(false);
	}

	public void willLoseCurrent(IActionContextParent parent) {
		grid.willLoseCurrent(this);
		if (selection instanceof SpanningMatrixGridUISelection) {
			repaintSelection((SpanningMatrixGridUISelection) selection);
		}
		fakeSelectionNotifications(true);
	}
    
    /**
     * Used by the filter manager; requires parentContext to be set.
     */
    public boolean isCurrentContext() {
    	return parentContext.isCurrentContext(StandAloneSpreadsheetComponent.this);
    }
	
	
	public IFilterTrayManager<QProjectionPageAxis> getFilterTrayManager() {
		return filterManager;
	}

	
	/**
	 * Searches the column axis first, then the row axis and the filter tray, which differs from
	 * the order used by getAxisComponent.
	 */
	public QCategoryTile getTileComponentForCategory(QInternalCategory category) { 
		QCategoryTile tile = columnAxis.getTileForCategory(category);
		if(tile == null) { tile = rowAxis.getTileForCategory(category); }
		if(tile == null) { tile = filterAxis.getTileForCategory(category); }
		return tile;
	}


    
    public AxisComponent getColumnAxis() {
		return columnAxis;
	}
    
    public AxisComponent getRowAxis() {
    	return rowAxis;
    }
    
    public FilterTrayComponent<QProjectionPageAxis> getFilterAxis() {
    	return filterAxis;
    }


	/**
	 * With an 800 by 600 component, a row axis 30 high and a column axis 100 wide, the
	 * intersection is 650,520 and the slope is 80/150. The point 700,560 lies below the line value
	 * of about 546.7 at x=700, so it maps to the row axis; 700,530 maps to the column axis and
	 * 700,300 also to the column axis. A point such as 100,20 maps to the filter tray when y is
	 * under its height plus 50 and x is left of the grid's right edge.
	 */
	public QCategoryAxisComponent<?> getNearestAxis(Point p) {
		// first check to make sure it's within my dimensions
		int y = p.y;
		int x = p.x;
		if (x >= 0 && x< getWidth() && y >= 0 && y < getHeight()){
			// Minimum sizes of 20 and 40 keep the regions usable while an axis has no tiles and is
			// nearly zero in size.
			int rowHeight = Math.max(getRowAxis().getHeight(), 20); 
			int columnWidth = Math.max(getColumnAxis().getWidth(), 40);
			Point lowerRight = new Point(getWidth(), getHeight());
			// find the intersection point
			Point intersection = new Point(lowerRight.x - columnWidth - cCrosswiseDropSensitivity, lowerRight.y - rowHeight - cCrosswiseDropSensitivity);
			// below the intersection point: above the line between the lowerRight and the intersection point it's the column axis, otherwise the row axis
			double m = (double)( lowerRight.y - intersection.y ) / (double)(lowerRight.x - intersection.x);
			if (y > intersection.y) {
				// Left of the intersection, or below the diagonal from the intersection to the
				// lower-right corner, belongs to the row axis.
				if (x < intersection.x || y > (m * (x - intersection.x) + intersection.y)) {
					return getRowAxis();
				}
				else {
					return getColumnAxis();
				}
			// if it's less than the intersection point in Y, and beyond the intersection point in X, it's the column
			} else if (x > intersection.x && y < intersection.y) {
				return getColumnAxis();
			} else if (y < filterAxis.getHeight() + cCrosswiseDropSensitivity && x < grid.getX() + grid.getWidth()) {
				return filterAxis;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	
	
}
