/*
 * Applies a template by replacing an existing grid's chart definition; creation requests throw
 * IllegalArgumentException.
 */
package com.sytalin.chartgrid.ui.iapi.charttemplate;

import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;

public class DefaultChartTemplateApplier implements ITemplateApplier
{
	@Override
	public void apply(QInternalChartGrid grid, QChartDefinition definition, boolean create)
	{
		if(create)
		{
			throw new IllegalArgumentException("DefaultChartTemplateApplier cannot create new charts");
		}
		
		grid.setChartDefinition(definition);
	}

}
