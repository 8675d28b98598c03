/*
 * Defines the grant factory for publishing, built on SytalinCoreGrants.cPresentation with the key
 * "publish" and a localized label; it creates one grant per model.
 */
package com.sytalin.publisher.core.iapi;

import com.sytalin.core.api.SytalinCoreGrants;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.api.role.ParentGrantFactory;

public class GrantFactories {
	
	public static final IParentGrantFactory<QModel>cPublishGrant = new ParentGrantFactory<QModel>(SytalinCoreGrants.cPresentation, "publish", Messages.getString("GrantFactories_PublishGrant"));

}
