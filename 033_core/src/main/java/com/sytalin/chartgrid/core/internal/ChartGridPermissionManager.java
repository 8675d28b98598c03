/*
 * Blocks, in the Academic edition only, putting a category on the row or column axis of a chart
 * grid. Every other permission, edition, sender type or axis passes without an exception.
 */
package com.sytalin.chartgrid.core.internal;

import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QHasCategories;
import com.dornelix.general.core.api.permission.IPermissionManager;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.permission.XPermission;

public class ChartGridPermissionManager implements IPermissionManager
{

	public <T, C> void assertPermission(XPermission<T, C> permission, T sender, C context)
			throws PermissionException
	{
		if (permission == QHasCategories.cCanPutCategoryOnAxis)
		{
			QModelDocumentApplication app = ((QModelDocumentApplication) QModelDocumentApplication.cFactory
					.getInstance());
			if (app.getEdition() == QModelDocumentApplication.Edition.Academic && sender instanceof QCategoryAxis)
			{
				QCategoryAxis axis = (QCategoryAxis) sender;
				ChartGrid grid = axis.getProjection().get(ChartGrid.cChartProperty);
				// An axis whose projection has no chart property set is not part of a chart grid,
				// so the check ends here.
				if (grid == null)
					return;
				if (axis == grid.getRowAxis() || axis == grid.getColumnAxis())
					throw new PermissionException(Messages.getString("ChartGridPermissionManager_CategoriesOnAxis"));
			}
		}
	}
}
