package com.sytalin.engine.iapi.calculation;

/**
 * Exception to indicate that a calculation was interrupted.
 */

public class CalculationInterruptedException extends RuntimeException {
}
