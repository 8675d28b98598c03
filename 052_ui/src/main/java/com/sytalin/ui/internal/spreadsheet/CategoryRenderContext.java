/*
 * Gives category cell renderers the category together with its ghost and linked flags, its
 * properties and the matrices it is linked to. The display string is set to the category name
 * once, at construction. getLinkedMatrices returns an empty list until setLinkedTableExceptions
 * has been called.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.render.internal.spreadsheet.AbstractCellContext;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.ui.iapi.spreadsheet.render.QInternalCategoryContext;
import com.dornelix.general.core.api.collection.Filter;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Collections;
import java.util.List;

/**
 * Provides the context our category cell renderers need to render properly. Keeps track of
 * information such as if the category is a ghost or linked
 */

public class CategoryRenderContext extends AbstractCellContext implements
		QInternalCategoryContext {

	QInternalCategory category;
	private List<? extends QMatrix> linkedTables;
	/**
	 * Public so that callers set the ghost and linked state directly; the getters below just
	 * return these flags.
	 */
	public boolean ghosted = false;
	public boolean linked = false;

	public CategoryRenderContext(QInternalCategory category) {
		super();
		this.category = category;
		stringValue = category.getName();
	}

	@Override
	public QInternalCategory getCategory() {
		return category;
	}

	@Override
	public boolean isGhost() {
		return ghosted;
	}

	@Override
	public boolean isLinked() {
		return linked;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(XAnonymousProperty<T> id) {
		// Property lookups go straight to the category.
		return category.get(id);
	}
	
	@Override
	public void setLinkedTableExceptions(final List<? extends QMatrix> tables){
		// Keeps the category's matrices that are not in tables. Example: with matrices A, B and C
		// and tables holding B, the linked list is A and C.
		linkedTables = CollectionUtilities.filteredList(category.getMatrices(), new Filter<QMatrix>(){
			@Override
			public boolean accept(QMatrix object) {
				return !tables.contains(object);
			}
		});
	}
	
	@Override
	public List<? extends QMatrix> getLinkedMatrices(){
		// linkedTables stays null until setLinkedTableExceptions runs, so callers get an empty
		// list rather than null.
		if (linkedTables != null){
			return linkedTables;
		}
		return Collections.emptyList();
	}
}
