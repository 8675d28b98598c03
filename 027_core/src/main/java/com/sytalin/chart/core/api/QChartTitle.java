package com.sytalin.chart.core.api;

import com.sytalin.chart.core.internal.ChartTitle;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

/**
 * The QChartTitle interface.
 */
public interface QChartTitle extends QTitle, QHasExpressionTitle.Single, QHasTitlePosition.Single
{
	/**
	 * The QChartTitle factory.
	 */
	public static final IFactory<QChartTitle> cFactory = GenericFactory.create("QChartTitle", ChartTitle.class); //$NON-NLS-1$
}
