package com.dornelix.general.core.api.permission;

/**
 * Decides permissions: each registered manager may refuse one by throwing.
 */
public interface IPermissionManager
{
	<S, C> void assertPermission( XPermission<S,C> permission, S sender, C context ) throws PermissionException;
}
