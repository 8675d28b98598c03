package com.sytalin.chart.core.api;

import com.sytalin.chart.core.internal.AxisTitle;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

/**
 * The QAxisTitle interface.
 */
public interface QAxisTitle extends QTitle, QHasExpressionTitle.Single
{
	/**
	 * The factory for QAxisTitle.
	 */
	public static final IFactory<QAxisTitle> cFactory = GenericFactory.create("QTitle", AxisTitle.class); //$NON-NLS-1$
}
