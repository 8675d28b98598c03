package com.sytalin.engine.api.calculation;

/**
 * Calculation strategies a caller may ask a model for, by the key of their registration
 * (com.sytalin.engine.calculationStrategy).
 */
public enum CalculationStrategy
{
	/**
	 * Calculates formula range by range (the swath strategy), the one whose calculator can gather
	 * the formulae depending on some input ranges, as the solver needs.
	 */
	RANGE( "com.sytalin.engine.SwathStrategy" );

	private final String key;

	private CalculationStrategy( final String key )
	{
		this.key = key;
	}

	/**
	 * The key QInternalModel.setCalculationStrategy takes.
	 */
	public String getKey()
	{
		return key;
	}
}
