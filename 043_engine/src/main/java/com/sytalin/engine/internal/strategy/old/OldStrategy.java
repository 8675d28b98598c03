/*
 * Describes the old calculation strategy to the engine: a localized title and description through
 * Messages, and a memory estimate of 8 per cell counted by getCellCount(true), so 1,000 cells give
 * 8,000. Each create call returns a new OldCalculator, and any configuration passed in is ignored.
 */
package com.sytalin.engine.internal.strategy.old;

import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.calculation.ICalculationStrategy;
import com.sytalin.engine.internal.calculation.ICalculator;

import java.util.Map;

public class OldStrategy implements ICalculationStrategy
{
    public static final String cOldStrategyName = "com.sytalin.engine.OldStrategy";
    
    
    @Override
    public String getTitle()
    {
        return Messages.getString("OldStrategy_StrategyName");
    }

    @Override
    public String getDescription()
    {
        return Messages.getString("OldStrategy_Description");
    }

    @Override
    public long getMemoryImpact(QInternalModel model)
    {
        return model.getCellCount(true) * 8;
    }

    @Override
    public ICalculator create()
    {
        return new OldCalculator();
    }

    @Override
    public void setConfiguration(Map<String, Object> config)
    {
    }
}
