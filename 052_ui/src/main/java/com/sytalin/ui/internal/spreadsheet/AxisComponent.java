/*
 * Lays out one axis of a standalone spreadsheet as a row or column of category tiles, and handles
 * the keys, selection and drag-and-drop on them. Selection is read from and written to the owning
 * sheet's matrix grid, so the tiles and the grid share one selection. A drop is first checked by
 * canCopy or canMoveOrLink and then carried out by copyCategory or moveOrLinkCategory. Each of
 * those wraps the model change in a named operation run through the sheet, then posts a
 * cache-populate change for the projection.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.ui.iapi.axis.QCategoryAxisComponent;
import com.sytalin.ui.iapi.axis.QCategoryTile;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileComponent;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileContainer;
import com.sytalin.ui.iapi.spreadsheet.slicer.FilterTrayComponent;
import com.sytalin.ui.internal.general.SytalinView;
import com.sytalin.ui.internal.grid.ForceCachePopulateChange;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * AxisComponent is a JComponent containing category components and provides a container for categories of a
 * spreadsheet axis.
 */
public class AxisComponent extends AbstractCategoryTileContainer<QCategoryAxis> implements FormulaEditClickable {

	/**
	 * Owning spreadsheet. It supplies the selection, projection, format source, action context and
	 * operation runner that the methods below delegate to.
	 */
	protected StandAloneSpreadsheetComponent sheet;

	public AxisComponent(StandAloneSpreadsheetComponent sheet, boolean vertical) {
		super(vertical);
		this.sheet = sheet;
		setSelectionSource(sheet);

		// The input map refers to actions by name, and these two names resolve through this action
		// map. Both are registry actions bound to the sheet, so without these entries the Enter,
		// Backspace and Delete bindings would find no action here.
		ActionMap amap = getActionMap();
		amap.put("EditDelete", ActionRegistry.instance()
			.getAction("EditDelete", sheet));
		amap.put("ViewInsertCategory", ActionRegistry.instance()
			.getAction("ViewInsertCategory", sheet));

	}

	@Override
	protected void setupInputMap(InputMap imap) {
		// Adds to the inherited bindings: Enter and Shift+Enter insert a category, and Backspace
		// and Delete remove one. Each binding fires on key press, because onKeyRelease is false.
		super.setupInputMap(imap);
		imap
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
				"ViewInsertCategory");
		imap
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK, false),
				"ViewInsertCategory");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0, false),
			"EditDelete");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false),
			"EditDelete");
	}

	@Override
	protected QInternalCategory selectedCategory() {
		// A category is returned only when the grid selection is a whole-category selection. A
		// cell or node selection, an empty selection or no selection at all yields null.
		QInternalProjectionRange selection = sheet.getMatrixGrid()
			.getSpreadsheetSelection();
		if (selection != null) {
			if (selection instanceof QInternalProjectionCategory) {
				return ((QInternalProjectionCategory) selection).getCategory();
			} else if (!selection.isEmptySelection()) {
				return null;
			}
		}
		return null;
	}

	@Override
	public QCategoryAxis getAxis() {
		return axis;
	}

	@Override
	public int indexOf(QCategoryTile categoryTileComponent) {
		// Matches tiles by identity against the child components, so the result is the tile's
		// position in layout order. A tile that is not a child of this axis gives -1.
		Component[] components = getComponents();
		for (int ct = 0; ct < components.length; ct++) {
			if (components[ct] == categoryTileComponent) {
				return ct;
			}
		}
		return -1;
	}

	@Override
	public AbstractCategoryTileComponent createTileForCategory(
		QCategory category, boolean ghost) {
		// The category must be a QInternalCategory; the cast fails for any other implementation.
		return new CategoryTileComponent(sheet, this,
			(QInternalCategory) category, ghost);
	}

	@Override
	protected void repaintSelection() {
		// Only some tiles are repainted: those whose category is the selection target, plus, for a
		// node-range selection, those for which the range holds a sub-range. Every other tile
		// keeps its current painting.
		QInternalProjectionRange selection = sheet.getMatrixGrid()
			.getSpreadsheetSelection();
		for (Component component : getComponents()) {
			QCategory category = getCategoryForComponent(component);
			if (selection.isTargetCategory((QInternalCategory) category)
				|| ((selection instanceof QInternalProjectionNodeRange) && ((QInternalProjectionNodeRange) selection)
					.getRangeFor(category) != null)) {
				repaintComponent(component);
			}
		}
	}

	protected void repaintComponent(Component component) {
		AbstractCategoryTileComponent cc = (AbstractCategoryTileComponent) component;
		cc.revalidateAndRepaint();
	}

	public QProjection getProjection() {
		return getAxis().getProjection();
	}

	@Override
	public boolean canLink(QCategory category) {
		// Linking is possible only for a category that this axis's matrix does not hold yet and
		// that the matrix reports it can add.
		QMatrix matrix = getAxis().getProjection().getMatrix();
		return !matrix.getCategories().contains(category) && matrix.canAddCategory(category);
	}

	@Override
	public boolean canCopy(QCategoryTile.CategoryTransferable categoryTransferable,
		DropAction operation, Point dropLocation) {
		QCategory newCategory = categoryTransferable.getCategory();
		QMatrix matrix = getAxis().getProjection().getMatrix();
		// A copy needs three things: the inherited checks pass, the projection can place the
		// category on this axis, and the matrix has no category with the same name.
		return super.canCopy(categoryTransferable, operation, dropLocation) && getProjection().canMoveCategory(
			newCategory, getAxis())
			&& matrix.getCategoryNamed(newCategory.getName()) == null;
	}

	@Override
	public boolean canMoveOrLink(QCategoryTile.CategoryTransferable categoryTransferable,
		DropAction operation, Point dropLocation) {
		QCategoryTile sourceTile = categoryTransferable.getOriginalTile();
		// The projection check and the inherited checks come first. After that, a tile from inside
		// this same sheet, or from a filter tray in the same SytalinView, is always accepted. A
		// tile from anywhere else is accepted only if its category can be linked into this matrix.
		if (getProjection().canMoveCategory(
			categoryTransferable.getCategory(), getAxis())
			&& super.canMoveOrLink(categoryTransferable, operation,
				dropLocation)) {
			QCategoryAxisComponent<?> sourceTileParent = sourceTile.getAxis();
			if (SwingUtilities.getAncestorOfClass(
				StandAloneSpreadsheetComponent.class,
				sourceTileParent.getComponent()) == sheet) {
				return true;
			} else if (sourceTileParent instanceof FilterTrayComponent
				&& SwingUtilities.getAncestorOfClass(SytalinView.class,
					sourceTileParent.getComponent()) == SwingUtilities.getAncestorOfClass(
					SytalinView.class, this)) {
				return true;
			} else {
				return canLink(sourceTile.getCategory());
			}
		}
		return false;
	}

	protected StandAloneSpreadsheetComponent getSpreadsheet() {
		return sheet;
	}

	@Override
	protected boolean copyCategory(final QCategory category,
		QCategoryAxisComponent<?> originalAxis, final int newIndex) {
		// The category is cloned, the clone is added to the matrix, and then the clone is moved to
		// newIndex on this axis. All of this runs as one named operation. The method returns true
		// whatever the outcome.
		sheet.perform(Messages.getString("AxisComponent_CopyCategoryOperation"),
			new VoidOperation() {

				public void execute() {
					QCategory newCategory = category.clone();
					getAxis().getProjection()
						.getMatrix()
						.addCategory(newCategory);
					getAxis().getProjection()
						.moveCategory(newCategory, getAxis(), newIndex);
					new ForceCachePopulateChange(getAxis().getProjection()).post();
				}
			});
		return true;

	}

	@Override
	protected boolean moveOrLinkCategory(final QCategory category,
		final QCategoryAxisComponent<?> originalAxis, final int newIndex,
		DropAction dropAction) {
		// If the category cannot be linked (it is already in the matrix or the matrix refuses it),
		// it is moved. Otherwise it is linked, using the source axis's format source. Example:
		// dropping a category that sits at index 2 back at index 2 runs no operation; the tiles
		// are only rebuilt.
		if (!canLink(category)) {
			if (getAxis().getCategories().indexOf(category) != newIndex) {
				sheet.perform(Messages.getString("AxisComponent_MoveCategoryOperation"),
					new VoidOperation() {

						public void execute() {
							getAxis().getProjection()
								.moveCategory(category, getAxis(), newIndex);
							new ForceCachePopulateChange(getAxis().getProjection()).post();
						}
					});
			} else {
				rebuildTiles(true);
			}
		} else {
			sheet.perform(Messages.getString("AxisComponent_LinkCategoryOperation"),
				new VoidOperation() {

					public void execute() {
						getAxis().getProjection()
							.linkCategory(
								category,
								getAxis(),
								newIndex,
								originalAxis.getFormatSource());
						new ForceCachePopulateChange(getAxis().getProjection()).post();
					}
				});
		}
		return true;
	}

	@Override
	public boolean isSelectedCategory(QCategory category) {
		// Asks the grid selection whether this category is its target, so tile highlighting
		// follows the grid.
		return sheet.getMatrixGrid()
			.getSpreadsheetSelection()
			.isTargetCategory((QInternalCategory) category);
	}

	@Override
	public void selectCategory(QCategory category) {
		sheet.selectCategory((QInternalCategory) category);
	}

	/**
	 * Always false on this axis, whatever node is passed.
	 */
	public boolean isSelectedNode(QAxisNode<?> stack) {
		return false;
	}

	public void selectNode(QAxisNode<?> nodeStack, boolean addToSelection,
		boolean selected) {
		sheet.selectNode(nodeStack, addToSelection, selected);
	}

	@Override
	public QFormatSource getFormatSource() {
		// Returns null while the sheet has no projection.
		if (sheet.getProjection() != null) {
			return sheet.getProjection().getFormatSource();
		}
		return null;
	}

	@Override
	public IActionContext getActionContext() {
		return sheet;
	}

	/**
	 * Runs the operation through the sheet under the given name and returns its result, so edits
	 * made from tiles are handled like the sheet's own.
	 */
	public <I> I perform(String string, IOperation<I> operation) {
		return sheet.perform(string, operation);
	}

}
