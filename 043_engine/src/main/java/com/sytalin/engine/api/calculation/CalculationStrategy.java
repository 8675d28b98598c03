package com.sytalin.engine.api.calculation;

/**
 * Calculation strategies a caller may ask a model for. RANGE is the one the solver needs.
 */
public enum CalculationStrategy
{
	RANGE
}
