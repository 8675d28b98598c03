package com.sytalin.datalink.core.api;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.permission.SytalinEngineGrants;
import com.dornelix.general.core.api.role.GrantFactory;
import com.dornelix.general.core.api.role.IGrantFactory;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.api.role.ParentGrantFactory;

public class DataLinkGrants {
	
	/**
	 * This is the grant tree: cDataLink sits under SytalinEngineGrants.cStructure, and the manage
	 * and update grants below are its children.
	 */
	public static final IParentGrantFactory<QModel> cDataLink = new ParentGrantFactory<QModel>(SytalinEngineGrants.cStructure, "datalink", Messages.getString("DataLinkGrants_1")); //$NON-NLS-1$

	public static final IParentGrantFactory<QModel> cManageDataLinks = new ParentGrantFactory<QModel>(cDataLink, "manage-datalink", Messages.getString("DataLinkGrants_3")); //$NON-NLS-1$

	/**
	 * Unlike the other two, this grant is keyed by a matrix as well as by the model.
	 */
	public static final IGrantFactory<QModel, QMatrix> cUpdateDataLinks = new GrantFactory<QModel, QMatrix>(cDataLink, "update-datalink", Messages.getString("DataLinkGrants_5")); //$NON-NLS-1$
}
