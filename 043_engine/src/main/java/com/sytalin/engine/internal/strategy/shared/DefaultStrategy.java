/*
 * Wraps one shared strategy instance, created once in the static initializer, and forwards memory
 * estimates, configuration and calculator creation to it. Its own title and description are built
 * from localized messages that embed the wrapped strategy's title.
 */
package com.sytalin.engine.internal.strategy.shared;

import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.calculation.ICalculationStrategy;
import com.sytalin.engine.internal.calculation.ICalculator;
import com.sytalin.engine.internal.strategy.multithreaded.MultiThreadedStrategy;
import com.dornelix.general.core.iapi.Printf;

import java.util.Map;

/**
 * Strategy wrapper which delegates to the default calculation strategy
 */
public class DefaultStrategy implements ICalculationStrategy
{
	public static String cDefaultStrategyName;
	/**
	 * Static and shared: configuration set through any DefaultStrategy changes this one instance
	 * for all of them.
	 */
	public static ICalculationStrategy cDefaultStrategy;

	static
	{
		cDefaultStrategyName = "com.sytalin.engine.DefaultStrategy";

		cDefaultStrategy = new MultiThreadedStrategy();
	}

	public String getTitle()
	{
		return Printf.format(Messages.getString("DefaultStrategy_StrategyName"), new Object[] { cDefaultStrategy.getTitle() }); //$NON-NLS-1$
	}

	public String getDescription()
	{
		return Printf.format(Messages.getString("DefaultStrategy_StrategyDescription"), new Object[] { cDefaultStrategy.getTitle() }); //$NON-NLS-1$
	}

	public long getMemoryImpact(QInternalModel model)
	{
		return cDefaultStrategy.getMemoryImpact(model);
	}

	public void setConfiguration(Map<String, Object> config)
	{
		cDefaultStrategy.setConfiguration(config);
	}

	public ICalculator create()
	{
		return cDefaultStrategy.create();
	}
}
