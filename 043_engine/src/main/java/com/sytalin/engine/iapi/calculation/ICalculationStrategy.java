package com.sytalin.engine.iapi.calculation;

import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.internal.calculation.ICalculator;
import com.dornelix.general.core.api.plugin.IPluginReferencable;

import java.util.Map;

/**
 * A pluggable extension in the Calculation Engine that allows multiple strategies for calculating range aggregates
 * and summaries over iterated categories. Strategies are registered with the core in a Calculation Strategy Manager
 * and added to the engine via the plugin extension.
 */
public interface ICalculationStrategy extends IPluginReferencable {
    /**
     * Returns the user-friendly, translated title of this interface
     * 
     * @return the user-friendly, translated title of this interface
     */
    public String getTitle();
    /**
     * Returns the user-friendly, translated description of this strategy interface
     * 
     * @return the user-friendly, translated description of this strategy interface
     */
    public String getDescription();
    /**
     * Returns the amount of memory in bytes that this strategy will take up for calculations on the model snapshot supplied.
     * @param qm the model snapshot
     * @return the amount of memory in bytes that this strategy will take up for calculations on the model snapshot supplied
     */
    public long getMemoryImpact(QInternalModel qm);
    /**
     * Sets the configuration as provided in the extension XML.
     * 
     * @param configuration the configuration values from the extension
     */
    public void setConfiguration(Map<String, Object> configuration);
    /**
     * Create an instance of the calculator that implements this strategy.
     * 
     */
    public ICalculator create();
}
