package com.sytalin.chart.core.api;

import com.sytalin.core.api.SytalinCoreGrants;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.role.GrantFactory;
import com.dornelix.general.core.api.role.IGrantFactory;

/**
 * ChartGrants contains grant factories relevant to chart definitions.
 */
public class ChartGrants
{
	/**
	 * The grant factory controlling access to all IHasChart members.
	 */
	public static final IGrantFactory<QModel, IHasChart> cCharts = (IGrantFactory) new GrantFactory(
			SytalinCoreGrants.cPresentation,
			"charts", //$NON-NLS-1$
			Messages.getString("ChartGrants_1")); //$NON-NLS-1$
}
