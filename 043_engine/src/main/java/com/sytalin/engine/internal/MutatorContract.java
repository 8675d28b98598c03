/*
 * Singleton that runs work under the mutator lock through a replaceable Enforcer. The default
 * enforcer throws a RuntimeException when called on a CalculationThread. Otherwise it runs the
 * runnable at once on the caller's thread and ignores the model. setMutatorContractEnforcer swaps
 * the enforcer in and returns the previous one.
 */
package com.sytalin.engine.internal;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QMutatorContract;
import com.sytalin.engine.internal.model.CalculationThread;

public class MutatorContract implements QMutatorContract {
	private static final MutatorContract cInstance = new MutatorContract();

	public static MutatorContract instance() {
		return cInstance;
	}

	private MutatorContract() {
	}

	private Enforcer enforcer = new Enforcer() {
		@Override
		public void invokeLaterWithMutatorLock(QModel model, Runnable runnable) {
			if (Thread.currentThread() instanceof CalculationThread)
				// calculation threads may not take the mutator lock
				throw new RuntimeException("Cannot acquire mutator thread lock.");
			runnable.run();
		}

	};

	@Override
	public Enforcer setMutatorContractEnforcer(Enforcer enforcer) {
		// Handing back the previous enforcer lets the caller put it back later.
		Enforcer old = this.enforcer;
		this.enforcer = enforcer;
		return old;
	}

	/**
	 * The behaviour depends on whichever enforcer is installed at the moment of the call.
	 */
	@Override
	public void invokeLaterWithMutatorLock(QModel model, Runnable runnable) {
		enforcer.invokeLaterWithMutatorLock(model, runnable);
	}


}
