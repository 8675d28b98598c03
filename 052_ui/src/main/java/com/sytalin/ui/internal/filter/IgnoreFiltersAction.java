/*
 * Boolean action for the ignore-filters flag of the QInternalProjection found in the action
 * context. It is enabled only when the frame and its model document exist, the document is not
 * ignoring all filters, and the projection allows setting the flag. With no projection in the
 * context, getValue returns false and setValue does nothing.
 */
package com.sytalin.ui.internal.filter;

import com.sytalin.core.api.grid.QHasProjectionProperties;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Optional;

public class IgnoreFiltersAction extends AbstractContextInspectorAction<Boolean> {
	protected Optional<QInternalProjection> getTarget(IActionContext targetContext) {
		return Optional.ofNullable(targetContext.getInterface(QInternalProjection.class));
	}

	protected boolean isEnabled(IActionContext targetContext) {
		QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(targetContext);
		// While ignore-all-filters is on in the document, this per-projection toggle stays
		// disabled, because the document-wide setting takes over.
		return frame != null && frame.getModelDocument() != null && !frame.getModelDocument().isIgnoreAllFilters()
				&& getTarget(targetContext).filter(QHasProjectionProperties::canSetIgnoreFilters).isPresent();
	}

	@Override
	public Boolean getValue(IActionContext context) {
		return getTarget(context).map(QInternalProjection::isIgnoreFilters).orElse(false);
	}

	@Override
	public void setValue(IActionContext context, Boolean value) {
		// Only the context's projection is changed. Nothing else is notified from here.
		getTarget(context).ifPresent(proj -> proj.setIgnoreFilters(value));
	}
}
