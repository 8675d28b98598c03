package com.sytalin.engine.internal.model;

/**
 * A {@link Thread} subclass used as the calculation thread;
 * 
 */

public class CalculationThread extends Thread {

	/**
	 * @param target
	 * @param id
	 *            the number appended to the thread name
	 */
	public CalculationThread(Runnable target, int id) {
		// The id keeps each calculation thread's name distinct; for example, id 3 gives
		// "Calculation Thread #3".
		super(target, "Calculation Thread #" + id);
	}

	public CalculationThread(Runnable target, String name) {
		super(target, name);
	}

	public CalculationThread(ThreadGroup group, Runnable target, String name,
			long stackSize) {
		super(group, target, name, stackSize);
	}

}
