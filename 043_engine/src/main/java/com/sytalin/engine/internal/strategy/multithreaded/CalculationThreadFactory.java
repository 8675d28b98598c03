/*
 * Supplies each new pool thread as a CalculationThread named with a running counter.
 */
package com.sytalin.engine.internal.strategy.multithreaded;

import com.sytalin.engine.internal.model.CalculationThread;

import java.util.concurrent.ThreadFactory;

/**
 * 
 * @see CalculationThread
 * @see ThreadFactory
 * 
 */

public class CalculationThreadFactory implements ThreadFactory {

	private volatile int threadNumber = 0;

	@Override
	public Thread newThread(Runnable r) {
		// Post-increment: the first thread gets suffix 0, the second 1.
		return new CalculationThread(r, "Calculation-child-thread "
				+ threadNumber++);
	}

}
