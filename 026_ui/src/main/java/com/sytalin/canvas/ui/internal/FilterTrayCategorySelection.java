/*
 * Selection of a whole category in the filter tray. It adapts to the interfaces of the category's
 * format, looking there before its own, and uses the "Category" context menu. Expand-all clears
 * the collapsed flag on the node format of every item in the category and is always enabled.
 */
package com.sytalin.canvas.ui.internal;

import com.sytalin.core.api.actionable.QCanExpandAll;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.format.QCategoryFormat;
import com.sytalin.core.iapi.view.spreadsheet.NodeContext;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;

import java.awt.Component;
import java.util.Set;

public class FilterTrayCategorySelection extends AbstractFilterTraySelection implements QCanExpandAll {

	protected QCategory category;
	
	public FilterTrayCategorySelection(SytalinCanvasComponent view, QCategory category) {
		super(view);
		this.category = category;
	}

	@Override
	public boolean isEmpty() {
		// Never empty, because it always refers to its category.
		return false;
	}

	@Override
	public void makeCurrent() {
		owner.getCanvasUI().setCurrentSelection(this);
	}
	
	protected QCategoryFormat getCategoryFormat() {
		if (getFormatSource() != null)
			return getFormatSource().getCategoryFormat(category);
		else
			return null;
	}
	
	@Override
	public Set<Class<?>> getAllInterfaces() {
		Set<Class<?>> set = super.getAllInterfaces();
		set.addAll(AdaptableUtilities.getAllInterfaces(getCategoryFormat()));
		return set;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getInterface(Class<T> clazz) {
		// The category format is looked up first, so interfaces it provides take precedence over
		// the selection's own.
		T value = AdaptableUtilities.getInterface(getCategoryFormat(), clazz);
		if (value != null)
			return value;
		else 
			return super.getInterface(clazz);
	}

	public QCategory getCategory() {
		return category;
	}

	@Override
	public Component getComponent() {
		return owner.getFilterTrayComponent().getComponent();
	}

	@Override
	public String getContextMenuType() {
		return "Category"; //$NON-NLS-1$
	}

	@Override
	public MenuConfiguration getDefaultConfiguration() {
		return MenuManager.instance().getConfiguration("Category"); //$NON-NLS-1$
	}
	
	@Override
	public boolean canExpandAllNodes() {
		return true;
	}

	@Override
	public void expandAllNodes() {
		// One empty context is used for every item, so no items from other categories constrain
		// the formats. The lookups use the filter tray component's format source, not the slicer's
		// source from getFormatSource.
		NodeContext context = new NodeContext();
		for (int ct=0; ct<category.getItemCount(); ct++) {
			QItem item = category.getItemAt(ct);
			owner.getFilterTrayComponent().getFormatSource().getNodeFormat(item, (QItemContext)context).setCollapsed(false);
		}
	}

	@Override
	public String getDescription() {
		return category.getName();
	}

}
