package com.sytalin.engine.internal.formula;

import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.Group;
import com.sytalin.engine.internal.matrix.Matrix;

/**
 * An Expression or a Reference depending on context.
 * 
 */
interface ExpressionComponent {

	// //////////////////////////////////////////////////////////////////////////
	// Validation methods
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Should return true if the removal of the given matrix would invalidate
	 * this expression.
	 * 
	 * @param table
	 * @return Whether validation would fail.
	 */
	public boolean matrixRemovalWillInvalidate(Matrix table);

	/**
	 * Gets called before a matrix removal happens. The matrix is still complete
	 * and valid when this method gets called.
	 * 
	 * @param table
	 */
	public void matrixWillRemove(Matrix table);

	/**
	 * Gets called after a matrix removal. The matrix is invalid by then.
	 * 
	 * @param table
	 */
	public void matrixDidRemove(Matrix table);

	/**
	 * Should return true if the addition of the given category would
	 * invalidate this expression.
	 * 
	 * @param table
	 * @param category
	 * @param position
	 * @return Whether validation would fail.
	 */
	public boolean categoryAdditionWillInvalidate(Matrix table, Category category,
			int	position);

	/**
	 * Gets called for all relevant expressions that did invalidate their
	 * parents. The category and matrix are still in a valid state here.
	 * 
	 * @param table
	 * @param category
	 * @param position
	 */
	public void categoryWillAdd(Matrix table, Category category, int	position);

	/**
	 * Gets called for all relevant expressions that did invalidate their
	 * parents before a category addition. The category and matrix are invalid
	 * by the time this method gets called.
	 * 
	 * @param table
	 * @param category
	 * @param position
	 */
	public void categoryDidAdd(Matrix table, Category category, int	position);

	/**
	 * Gets called for all relevant expressions that are in no detected cycles.
	 * 
	 * @param table
	 * @param category
	 * @param position
	 */
	public void scheduleRecalcForCategoryAddition(Matrix table,
			Category category, int position);

	/**
	 * Should return true if the removal of the given category would invalidate
	 * this expression because the category is used by the expression.
	 * 
	 * @param table
	 * @param category
	 * @param position
	 * @return Whether validation would fail.
	 */
	public boolean categoryRemovalWillInvalidate(Matrix table,
			Category category, int position);

	/**
	 * Gets called for all relevant expressions that did invalidate their
	 * parents before a category removal. The category and matrix are still in a
	 * valid state here.
	 * 
	 * @param table
	 * @param category
	 * @param position
	 */
	public void categoryWillRemove(Matrix table, Category category, int position);

	/**
	 * Gets called for all relevant expressions that did invalidate their
	 * parents before a category removal. The category and matrix are invalid by
	 * the time this method gets called.
	 * 
	 * @param table
	 * @param category
	 * @param position
	 */
	public void categoryDidRemove(Matrix table, Category category, int position);

	/**
	 * Gets called for all relevant expressions that are in no detected cycles.
	 * 
	 * @param table
	 * @param category
	 * @param position
	 */
	public void scheduleRecalcForCategoryRemoval(Matrix table, Category category,
			int position);

	/**
	 * Should return true if the addition of the given items would invalidate
	 * this expression because either the category doesn't exists, or because it
	 * doesn't have that many items yet.
	 * 
	 * @param table
	 * @param category
	 * @param position
	 * @param count
	 * @return Whether validation would fail.
	 */
	public boolean itemAdditionWillInvalidate(Matrix table, Category category,
			int	position, int count);

	/**
	 * Gets called for all relevant expressions that did invalidate their
	 * parents before an item addition. The category and matrix are still in a
	 * valid state here.
	 * 
	 * @param table
	 * @param category
	 * @param position
	 * @param count
	 */
	public void itemsWillAdd(Matrix table, Category category, int	position,
			int count);

	/**
	 * Gets called for all relevant expressions that did invalidate their
	 * parents before an item addition. The category and matrix are invalid by
	 * the time this method gets called.
	 * 
	 * @param table
	 * @param category
	 * @param position
	 * @param count
	 */
	public void itemsDidAdd(Matrix table, Category category, int	position,
			int count);

	/**
	 * Gets called for all relevant expressions that are in no detected cycles.
	 * 
	 * @param table
	 * @param category
	 * @param position
	 * @param count
	 */
	public void scheduleRecalcForItemAddition(Matrix table, Category category,
			int position, int count);

	/**
	 * Should return true if the removal of the given item would invalidate this
	 * expression by removing it.
	 * 
	 * @param table
	 * @param category
	 * @param position
	 * @param count
	 * @return Whether validation would fail.
	 */
	public boolean itemRemovalWillInvalidate(Matrix table, Category category,
			int position, int count);

	/**
	 * Gets called for all relevant expressions that did invalidate their
	 * parents before an item removal. The category and matrix are still in a
	 * valid state here.
	 * 
	 * @param table
	 * @param category
	 * @param position
	 * @param count
	 */
	public void itemsWillRemove(Matrix table, Category category,
			int position, int count);

	/**
	 * Gets called for all relevant expressions that did invalidate their
	 * parents before an item removal. The category and matrix are invalid by
	 * the time this method gets called.
	 * 
	 * @param table
	 * @param category
	 * @param position
	 * @param count
	 */
	public void itemsDidRemove(Matrix table, Category category,
			int position, int count);

	/**
	 * Gets called for all relevant expressions that are in no detected cycles.
	 * 
	 * @param table
	 * @param category
	 * @param position
	 * @param count
	 */
	public void scheduleRecalcForItemRemoval(Matrix table, Category category,
			int position, int count);

	/**
	 * Should return true if the moving of items inside the given category would
	 * invalidate this expression by removing one or more of the source items or
	 * overwriting one or more of the target items.
	 * 
	 * @param table
	 * @param from
	 * @param to
	 * @param category
	 * @param count
	 * @return Whether validation would fail.
	 */
	public boolean itemMoveWillInvalidate(Matrix table,
			int
			from,
			int
			to,
			int
			category,
			int count);

	/**
	 * Gets called if the move of some items is not invalidating. The category
	 * and matrix are still in a valid state.
	 * 
	 * @param table
	 * @param from
	 * @param to
	 * @param category
	 * @param count
	 */
	public void itemsWillMove(Matrix table,
			int
			from,
			int
			to,
			int
			category,
			int count);

	/**
	 * Gets called if the move of some items is not invalidating. The category
	 * and matrix are invalid by now.
	 * 
	 * @param table
	 * @param from
	 * @param to
	 * @param category
	 * @param count
	 */
	public void itemsDidMove(Matrix table,
			int
			from,
			int
			to,
			int
			category,
			int count);

	/**
	 * Gets called for all relevant expressions that are in no detected cycles.
	 * 
	 * @param table
	 * @param from
	 * @param to
	 * @param category
	 * @param count
	 */
	public void scheduleRecalcForItemMove(Matrix table,
			int
			from,
			int
			to,
			int
			category,
			int count);

	/**
	 * Returns if removing may invalidate.
	 * 
	 * @param table
	 * @param group
	 * @return Whether validation would fail.
	 */
	public boolean groupRemovalWillInvalidate(Matrix table, Group group);

	/**
	 * Gets called before a group removal happens. The group is still complete
	 * and valid when this method gets called.
	 * 
	 * @param table
	 * @param group
	 */
	public void groupWillRemove(Matrix table, Group group);

	/**
	 * The group has been removed.
	 * 
	 * @param table
	 * @param category
	 */
	public void groupDidRemove(Matrix table, Category category);

	/**
	 * A group has been added.
	 */
	public void groupDidAdd(Matrix table, Group group);

}
