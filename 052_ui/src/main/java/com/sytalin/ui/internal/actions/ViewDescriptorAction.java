/*
 * Toggles visibility of a named item descriptor for the category behind the grid selection.
 * getSelection reads the range from MatrixGridUISelection, and getCategory maps a category range,
 * a node range or an item descriptor selection to its category, or returns null. The action is
 * enabled when a category is found and the projection passes cCanFormatProjection. setValue
 * changes visibility, posts a ForceCachePopulateChange for the grid's projection, and then
 * restores the selection, or clears it when the hidden descriptor was the selected one.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QItemDescriptorSelection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.ui.internal.grid.ForceCachePopulateChange;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Collection;
import java.util.Map;

public class ViewDescriptorAction extends AbstractContextInspectorAction<Boolean> {
	
	String descriptor; 
	/**
	 * Configuration must use this key text exactly as written.
	 */
	public static final String cDescriptorNameKey= "desciptor-name"; //$NON-NLS-1$
	
	@Override
	public void setup(XAction action, Map<String, Object> settings) throws ConfigurationException {
		super.setup(action, settings);
		// A direct cast, so a non-String value throws ClassCastException, and a missing key leaves
		// descriptor null.
		descriptor= (String) settings.get(cDescriptorNameKey);
	}
	
	protected QInternalProjectionRange getSelection(IActionContext context) {
		MatrixGridUISelection selection= context.getInterface(MatrixGridUISelection.class);
		if (selection==null) {
			return null;
		}
		return selection.getSelectedProjectionRange();
	}
	
	protected QCategory getCategory(QInternalProjectionRange selection) {
		// The first matching type wins if a range implements more than one of these interfaces.
		if (selection instanceof QInternalProjectionCategory) {
			return ((QInternalProjectionCategory) selection).getCategory();
		}
		if (selection instanceof QInternalProjectionNodeRange) {
			return ((QInternalProjectionNodeRange) selection).getTargetCategory();
		}
		if (selection instanceof QItemDescriptorSelection) {
			// For a descriptor selection, the category is reached through the target descriptor's
			// item.
			return ((QItemDescriptorSelection) selection).getTargetItemDescriptor().getItem().getCategory();
		}
		return null;
	}

	public Collection<Boolean> getPossibleValues(IActionContext context) {
		return CollectionUtilities.cBooleans;
	}

	@Override
	protected boolean isEnabled(IActionContext context) {
		QInternalProjectionRange selection= getSelection(context);
		QCategory category= getCategory(selection);
		// A non-null category means selection is non-null too, since every instanceof test fails
		// on null, so selection.getProjection below is safe to reach.
		if (category!=null) {
			return (QInternalFullProjection.cCanFormatProjection.checkPermission(selection.getProjection(), null));
		}
		return false;
	}

	@Override
	public Boolean getValue(IActionContext context) {
		QInternalProjectionRange selection= getSelection(context);
		QCategory category= getCategory(selection);
		if (category != null) {
			// The check is per category and descriptor name; a null descriptor name is passed
			// through as is.
			return selection.getProjection().isItemDescriptorVisible(category, descriptor);
		}
		return false;
	}

	@Override
	public void setValue(IActionContext context, Boolean value) {
		// The grid component comes from the same context and is used only inside the category
		// branch.
		MatrixGridComponent<?> spreadsheet= (MatrixGridComponent<?>) context.getInterface(MatrixGridComponent.class);
		QInternalProjectionRange selection= getSelection(context);
		QCategory category= getCategory(selection);
		boolean needsClearing= false;
		if (category != null) {
			// Unboxing: a null value throws NullPointerException.
			if (!value) {
				selection.getProjection().setItemDescriptorVisible(category, descriptor, false);
				// When the hidden descriptor is the one currently selected, the selection is
				// cleared instead of being restored.
				if ((selection instanceof QItemDescriptorSelection) && ((QItemDescriptorSelection) selection).getTargetItemDescriptor().getDescriptor().equals(descriptor)) {
					needsClearing= true;
				}
			} else {
				selection.getProjection().setItemDescriptorVisible(category, descriptor, true);
			}
			// Posted after every visibility change, whether showing or hiding, and before the
			// selection is updated.
			new ForceCachePopulateChange(((MatrixGridComponent<?>) spreadsheet).getProjection()).post();
			if (needsClearing) {
				spreadsheet.clearSelection();
			} else {
				// The same range is applied again with true, so the grid keeps its selection after
				// the change.
				spreadsheet.setSelection(selection, true);
			}
		}
	}

}
