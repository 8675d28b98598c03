/*
 * Declares a category as a projection range. It gives access to the category, creates categories
 * from it, and inserts summary or plain items. It also replaces the category with one from a set
 * of candidates. Instances come from the CategorySelection factory.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.range.QProjectionCategory;
import com.sytalin.core.internal.view.spreadsheet.CategorySelection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.SummaryType;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.property.IPropertyObject;

import java.util.Collection;
import java.util.List;

public interface QInternalProjectionCategory extends QInternalProjectionRange, QProjectionCategory, IPropertyObject
	{
	/**
	 * Aliases CategorySelection.cFactory, so both names refer to one instance.
	 */
	static Factory cFactory = CategorySelection.cFactory;

	public interface Factory extends IFactory<QInternalProjectionCategory>
		{
		QInternalProjectionCategory create(QProjection in_parent, QCategory in_forCategory);
		}

	QInternalCategory getCategory();
	QInternalProjectionCategory createCategory();
	QInternalProjectionCategory createCategory(boolean in_fullCategory);

	boolean canInsertSummaryItem();
	QInternalItem insertSummaryItem(SummaryType in_type);
	/**
	 * Inserts the given number of items before or after, as the flag says, and returns the new
	 * items.
	 */
	List<? extends QInternalItem> insertItems(boolean in_before, int in_numberOfItems);


	/**
	 * Replacement is offered as a query, a collection of candidates and the replacing call.
	 */
	boolean canReplaceCategory();
	Collection<QInternalCategory> getCategoryReplacementCandidates();
	void doReplaceCategory(QInternalCategory in_category);
	boolean canCreateCategory();
	boolean canInsertItem();

	}
