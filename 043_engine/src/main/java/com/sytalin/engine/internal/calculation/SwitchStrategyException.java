package com.sytalin.engine.internal.calculation;

import com.sytalin.engine.iapi.calculation.CalculationInterruptedException;

/**
 * Interrupts a calculation so that the carried calculator can take over.
 */
public class SwitchStrategyException extends CalculationInterruptedException {
    protected ICalculator   calculator;

    /**
     * Carries the calculator that the interrupted calculation hands over to; it may be null.
     */
    public SwitchStrategyException(ICalculator calculator) {
        this.calculator = calculator;
    }
    public ICalculator getNewCalculator() {
        return calculator;
    }
}
