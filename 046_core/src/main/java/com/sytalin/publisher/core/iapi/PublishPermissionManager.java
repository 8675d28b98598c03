/*
 * Checks the publish permission. When that permission is asked for, it builds the publish grant
 * for the model passed as sender and asks the current session to hold it. Every other permission
 * passes with no check.
 */
package com.sytalin.publisher.core.iapi;

import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.permission.IPermissionManager;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.iapi.role.CurrentSession;

public class PublishPermissionManager implements IPermissionManager {
	
	@SuppressWarnings({
		"unchecked", "rawtypes", "synthetic-access"
	})
	public <T,C>void assertPermission(XPermission<T,C> aPermission,	T aSender,C aContext) throws PermissionException{
		// This is an identity comparison, so only the exact cPublishPermission instance leads to a
		// grant check.
		if (aPermission == Publisher.cPublishPermission) {
			QModel model = Publisher.cPublishPermission.castSender(aSender);
			final XGrant<?,?> grant = GrantFactories.cPublishGrant.create(model);
			CurrentSession.assertGrant(grant);			
		}
	}	

}
