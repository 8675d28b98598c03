package com.sytalin.engine.internal.strategy.multithreaded;

import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.calculation.ICalculationStrategy;
import com.sytalin.engine.internal.calculation.ICalculator;

import java.util.Map;

/**
 * 
 * Wrapper class for the multi threaded calculation implementation
 * 
 * @see ICalculationStrategy
 * 
 */

public class MultiThreadedStrategy implements ICalculationStrategy {
	
	/**
	 * Name of configuration option
	 */
	public static String cMultiThreadedStrategyName = "com.sytalin.engine.MultiThreadedStrategy";

	/**
	 * Return a name for this object (to be shown in some UI possibility);
	 * 
	 * @see com.sytalin.engine.iapi.calculation.ICalculationStrategy#getTitle()
	 */
	@Override
	public String getTitle() {
		return Messages.getString("MultiThreadedStrategy_StrategyName");
	}

	/**
	 * Return a decription for this object (to be shown in some UI possibility);
	 * 
	 * @see com.sytalin.engine.iapi.calculation.ICalculationStrategy#getDescription()
	 */
	@Override
	public String getDescription() {
		return Messages.getString("MultiThreadedStrategy_Description");
	}

	/**
	 * Return the mmeory used by this strategy
	 * 
	 * @see com.sytalin.engine.iapi.calculation.ICalculationStrategy#getMemoryImpact(QInternalModel)
	 * @return number of bytes used
	 */
	@Override
	public long getMemoryImpact(QInternalModel model) {
		// Always 0; the dependency trees exist only during a calculation and are dropped in
		// teardown.
		return 0;
	}

	/**
	 * Set up any thing
	 * 
	 * @see com.sytalin.engine.iapi.calculation.ICalculationStrategy#setConfiguration(java.util.Map)
	 */
	@Override
	public void setConfiguration(Map<String, Object> config) {

	}

	/**
	 * Return a new implementation of {@link ICalculator}
	 * 
	 * @see com.sytalin.engine.iapi.calculation.ICalculationStrategy#create()
	 */
	@Override
	public ICalculator create() {
		// A new calculator per call, since each keeps its roots, node counts and pending exception
		// in fields.
		return new MultiThreadedCalculator();
	}

}
