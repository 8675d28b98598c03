/*
 * Enforces a whitelist of permissions for the viewer application. A single shared instance starts
 * with eight permissions covering opening the browser and nodes, copying, scaling, category axis
 * changes and hiding or showing views, and assertPermission rejects anything outside that set.
 * grantPermission and revokePermission change the same shared set, so their effect holds for every
 * later check made through getInstance.
 */
package com.sytalin.core.iapi.permissions;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.QHasProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.dornelix.general.core.api.permission.IPermissionManager;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Set;

public class ViewerPermissionManager implements IPermissionManager
{
  private static ViewerPermissionManager sInstance = new ViewerPermissionManager();

  public static ViewerPermissionManager getInstance()
  {
    return sInstance;
  }

  /**
   * This is a hash set, so membership depends on XPermission equality and hashing.
   */
  private Set<XPermission<?, ?>> allowedPermissions;

  private ViewerPermissionManager()
  {
    allowedPermissions = CollectionUtilities.createHashSet();
    initialize();
  }

  private void initialize()
  {
    allowedPermissions.add(QModelDocument.cCanOpenBrowser);
    allowedPermissions.add(QInternalProjectionRange.cCanCopy);
    allowedPermissions.add(QInternalFullProjection.cCanSetScale);
    allowedPermissions.add(QHasCategories.cCanRemoveCategoryFromAxis);
    allowedPermissions.add(QHasCategories.cCanPutCategoryOnAxis);
    allowedPermissions.add(QModelDocumentNode.cCanOpenNode);
    allowedPermissions.add(QHasProjection.cCanCopyView);
    allowedPermissions.add(QDocumentView.cCanHideShowView);
  }

  /**
   * Only the permission itself is checked; sender and context are ignored, so a listed permission
   * passes for any object.
   */
  public <T, C> void assertPermission(XPermission<T, C> permission, T sender, C context) throws PermissionException
  {
    if (!allowedPermissions.contains(permission))
      throw new PermissionException("Not allowed in Sytalin Viewer Application");
  }

  public void grantPermission(XPermission<?, ?> permission)
  {
    allowedPermissions.add(permission);
  }

  /**
   * Revoking a permission that is not in the set has no effect. Revoking a default one makes later
   * asserts for it throw.
   */
  public void revokePermission(XPermission<?, ?> permission)
  {
    allowedPermissions.remove(permission);
  }
}
