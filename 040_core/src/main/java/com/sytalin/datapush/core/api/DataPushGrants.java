/*
 * Declares the permission grants for data push: a parent grant under the engine's structure grant,
 * with a configure grant and a push grant beneath it.
 */
package com.sytalin.datapush.core.api;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.permission.SytalinEngineGrants;
import com.dornelix.general.core.api.role.GrantFactory;
import com.dornelix.general.core.api.role.IGrantFactory;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.api.role.ParentGrantFactory;

public class DataPushGrants
{

	// ///////////////////////////////////////////////////////////////////
	//
	// Constants
	//
	// ///////////////////////////////////////////////////////////////////

	public static final IParentGrantFactory<QModel> cDataPush =
		new ParentGrantFactory<QModel>(
			SytalinEngineGrants.cStructure,
			"push-data", Messages.getString("DataPushGrants_1"));

	public static final IParentGrantFactory<QModel> cDataPushConfig =
		new ParentGrantFactory<QModel>(
				cDataPush,
				"configure-datapush", Messages.getString("DataPushGrants_ConfigureGrant"));

	/**
	 * Unlike the configure grant, this one takes QMatrix as its second type parameter.
	 */
	public static final IGrantFactory<QModel,QMatrix> cDataPushPush =
		new GrantFactory<QModel,QMatrix>(
				cDataPush,
				"push", Messages.getString("DataPushGrants_PushGrant"));

}
