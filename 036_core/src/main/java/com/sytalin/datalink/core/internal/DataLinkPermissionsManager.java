/*
 * Enforces data-link rules on engine permission checks. For a model sender, the update-links and
 * manage-links permissions become data-link grants that the current session must hold. For matrix
 * permissions on categories that adapt to a primary key category, a PermissionException refuses
 * item creation and deletion when the category is read-only, grouping and ungrouping always, and
 * renaming some key items. Any other permission or sender returns without effect. The branches
 * only pick a grant, and the single session check runs at the end.
 */
package com.sytalin.datalink.core.internal;

import com.sytalin.datalink.core.api.DataLinkGrants;
import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.permission.CategoryNodePermissionContext;
import com.sytalin.engine.api.permission.IntRange;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.permission.IPermissionManager;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.iapi.role.CurrentSession;

public class DataLinkPermissionsManager implements IPermissionManager
{
    public DataLinkPermissionsManager()
    {
    }
    
	public <T, C> void assertPermission(XPermission<T,C> aPermission, T aSender, C aContext) throws PermissionException
	{
		// Stays null in every branch that decides by throwing, so the final session check runs
		// only for the two model permissions.
		XGrant<?,?> grant = null;
		if (aSender instanceof QInternalModel)
		{
			if (aPermission == QInternalModel.cCanUpdateLinks)
			{
				// The context is cast to QMatrix, so callers asking for the update permission must
				// pass the linked matrix as context; any other type fails with ClassCastException.
				grant = DataLinkGrants.cUpdateDataLinks.create((QModel) aSender, (QMatrix) aContext);
			}
			else if (aPermission == QInternalModel.cCanManageLinks)
			{
				grant = DataLinkGrants.cManageDataLinks.create((QModel) aSender);
			}
		}
		else if (aPermission == QInternalMatrix.cCanCreateChildItems)
		{
			CategoryNodePermissionContext<IntRange> node = QInternalMatrix.cCanCreateChildItems.castContext(aContext);
			QPrimaryKeyCategory cat = node.getCategoryNode().getCategory().getInterface(QPrimaryKeyCategory.class);
			// Item creation is blocked only for key categories marked read-only; a null adapter
			// result or a writable key category lets it through.
			if (cat != null && !cat.canChangeItems())
			{
				throw new PermissionException("Cannot add or remove items from a Primary Key Category");
			}
		}
		else if (aPermission == QInternalMatrix.cCanDeleteChildNodes)
		{
			CategoryNodePermissionContext<IntRange> node = QInternalMatrix.cCanDeleteChildNodes.castContext(aContext);
			QPrimaryKeyCategory cat = node.getCategoryNode().getCategory().getInterface(QPrimaryKeyCategory.class);
			if (cat != null && !cat.canChangeItems())
			{
				throw new PermissionException("Cannot add or remove items from a Primary Key Category");
			}
		}
		else if (aPermission == QInternalMatrix.cCanGroupChildNodes ||
				 aPermission == QInternalMatrix.cCanUngroupGroup)
		{
			// Both group permissions share this branch, so the context is cast directly instead of
			// through castContext.
			CategoryNodePermissionContext<?> node = (CategoryNodePermissionContext<?>) aContext;
			QPrimaryKeyCategory cat = node.getCategoryNode().getCategory().getInterface(QPrimaryKeyCategory.class);
			// Unlike creation and deletion, grouping is refused for any key category, even a
			// writable one.
			if (cat != null)
			{
				throw new PermissionException("Cannot add or remove groups from a Primary Key Category");
			}
		}
		else if (aPermission == QInternalMatrix.cCanSetNodeName)
		{
			CategoryNodePermissionContext<String> node = QInternalMatrix.cCanSetNodeName.castContext(aContext);
			QNode nodeImpl = node.getCategoryNode();
			// Only items carrying a primary key value are checked; other nodes may be renamed
			// freely.
			if (nodeImpl.get(DataTableKeys.cPrimaryKeyProperty) != null && nodeImpl instanceof QItem)
			{
			    // A key item may still be renamed when its category defines a key label property;
			    // refusal happens only without one.
			    if (nodeImpl.getCategory().get(DataTableKeys.cPrimaryKeyLabelProperty) == null &&
			        nodeImpl.get(DataTableKeys.cPrimaryKeyProperty) != null)
			    {
			        throw new PermissionException("Cannot edit items that are primary keys");
			    }
			}
		}
		if (grant != null)
		{
			CurrentSession.assertGrant(grant);
		}
	}
}
