/*
 * Links a spreadsheet axis to its projection. Items are hidden or shown through one CategoryFilter
 * in the projection's filter list, which is created when the first item is hidden and removed once
 * no item is hidden. Coordinates are also mapped onto the axis, both as per-category range tests
 * and as a single mixed-radix offset.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.iapi.view.QInternalFormatSource;
import com.sytalin.core.iapi.view.spreadsheet.AbstractCategoryAxis;
import com.sytalin.core.iapi.view.spreadsheet.QInternalCategoryAxis;
import com.sytalin.core.internal.view.filter.CategoryFilter;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.XCloneContext;

/**
 * The base class of the axes used for spreadsheet projections. Items of its categories are hidden
 * through the projection's CategoryFilter, one of the filters that Clear Filters clears.
 */
public abstract class ProjectionAxisAbstract extends AbstractCategoryAxis implements QInternalCategoryAxis
{
	/**
	 * The getModel method and the filter methods dereference this without a null check. Only
	 * getMatrix tolerates it being null.
	 */
	protected AbstractProjection view;

	public ProjectionAxisAbstract(AbstractProjection view)
	{
		this.view = view;
	}

	protected void initialize(AbstractProjection projection)
	{
		this.view = projection;
	}

	@Override
	public AbstractProjection getProjection()
	{
		return view;
	}

	@Override
	public QInternalMatrix getMatrix()
	{
		return view != null ? view.getMatrix() : null;
	}

	@Override
	public ProjectionAxisAbstract clone()
	{
        // The begin and end calls bracket the copy, and end sits in finally so it runs even if
        // cloning throws. The copy then takes its view as mapped by the same context.
        XCloneContext.cInstance.begin();
        
		try {
			ProjectionAxisAbstract rval = (ProjectionAxisAbstract) XCloneContext.cInstance.clone(this, (ProjectionAxisAbstract) super.clone());
						
			rval.view = (AbstractProjection) XCloneContext.cInstance.getCloned(view, false);
						
			return rval;
		}
		finally {
			XCloneContext.cInstance.end();
		}    	
	}

	@Override
	public QInternalFormatSource getFormatSource()
	{
		return QInternalCategoryAxis.super.getFormatSource();
	}

	/**
	 * The projection's filter of hidden items, or null while no item is hidden.
	 */
	private CategoryFilter getItemFilter()
	{
		for (ISpreadsheetFilter filter : view.getFilters())
			if (filter instanceof CategoryFilter)
				return (CategoryFilter) filter;
		return null;
	}

	public boolean canFilterCategory(QCategory category)
	{
		// A category can be filtered only if it is on this axis and the projection currently
		// allows filtering.
		return hasCategory(category) && view.canFilter();
	}

	public boolean isFiltered(QNode node)
	{
		CategoryFilter filter = getItemFilter();
		return filter != null && filter.isFiltered(node);
	}

	public void filterOut(QNode node)
	{
		// Nodes whose category cannot be filtered are ignored without notice.
		if (!canFilterCategory(node.getCategory()))
			return;
		CategoryFilter filter = getItemFilter();
		if (filter == null)
			view.addFilter(filter = new CategoryFilter());
		filter.filterOut(node);
		view.filterSetChanged();
	}

	/**
	 * The filter leaves the projection once it hides no item.
	 */
	public void filterIn(QNode node)
	{
		CategoryFilter filter = getItemFilter();
		if (filter == null)
			return;
		filter.filterIn(node);
		if (filter.hasHiddenNodes())
			view.filterSetChanged();
		else
			view.removeFilter(filter);
	}

	public boolean hasFilter(QCategory category)
	{
		// Returns true if any item of the category is hidden. A category with no items gives
		// false.
		return category.getItems().stream().anyMatch(this::isFiltered);
	}

	public void clearCategoryFilter(QCategory category)
	{
		filterIn(category);
	}

	void addCategory(QInternalCategory category)
	{
		addCategory(category, categories().size());
	}

	protected void clearCaches()
	{

	}

	public abstract QAxisNode<? extends QNode> getFirstAxisNode(QNode node);

	public abstract String getAxisHint();

	@Override
	public QInternalModel getModel()
	{
		return view.getModel();
	}
	
	/**
	 * For each category, compares the coordinate along that category's matrix axis with the range
	 * bounds, both inclusive. Other dimensions are not checked, and an axis with no categories
	 * contains every point.
	 */
	public boolean containsOnAxis(XRange range, XCoordinate p)
	{
		int nCats = categories().size();
		
		for (int i = nCats - 1; i >= 0; i--)
		{
			int axis = getMatrix().getAxisOf(getCategory(i));
			int offset = p.getDimensionValue(axis);
			
			if (offset < range.getMin(axis) || offset > range.getMax(axis))
				return false;
		}
		
		return true;
	}

	/**
	 * The first category is the most significant. For item counts 3 and 4 and values 2 and 1, the
	 * steps are 0*3+2 = 2, then 2*4+1 = 9.
	 */
	public int getCanonicalOffsetForCoordinate(XCoordinate coordinate)
	{
		int rval = 0;
		int nCats = categories().size();
		
		for (int c = 0; c < nCats; c++)
		{
			QInternalCategory category = categories().get(c);
			
			rval *= category.getItemCount();
			rval += coordinate.getDimensionValue(getMatrix().getAxisOf(category));
		}
		
		return rval;
	}
}
