/*
 * Offers swath calculation as a selectable strategy. The title and description come from message
 * keys, configuration is ignored, and the memory impact is reported as zero.
 */
package com.sytalin.engine.internal.strategy.swath;

import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.calculation.ICalculationStrategy;
import com.sytalin.engine.internal.calculation.ICalculator;

import java.util.Map;

public class SwathStrategy implements ICalculationStrategy {

    public static String cSwathStrategyName = "com.sytalin.engine.SwathStrategy";

    public SwathStrategy() {
    }

    @Override
    public void setConfiguration(Map<String,Object>properties) {
    }
    
    @Override
    public String getTitle() {
        return Messages.getString("SwathStrategy_StrategyName");
    }
    
    @Override
    public String getDescription() {
        return Messages.getString("SwathStrategy_Description");
    }
    
    @Override
    public ICalculator create() {
        // Each call returns a new calculator, so calculators share no swath list or state.
        return new SwathCalculator();
    }

    @Override
    public long getMemoryImpact(QInternalModel model) {
        return 0;
    }
}
