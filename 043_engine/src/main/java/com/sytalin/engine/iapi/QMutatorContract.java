package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.internal.MutatorContract;

/**
 * Runs mutators later under the model's mutator lock.
 */
public interface QMutatorContract {

    void invokeLaterWithMutatorLock(QModel model, Runnable mutator);

    /**
     * Same signature as the contract method. It is installed through setMutatorContractEnforcer.
     */
    public interface Enforcer {

        default void invokeLaterWithMutatorLock(QModel model, Runnable mutator) {
            invokeEnforcingMutatorContract(model, mutator);
        }

        /**
         * The same, for enforcers written this way; an enforcer implements one of the two.
         *
         * @return whether the mutator was run or scheduled
         */
        default boolean invokeEnforcingMutatorContract(QModel model, Runnable mutator) {
            invokeLaterWithMutatorLock(model, mutator);
            return true;
        }

    }

    /**
     * Shared contract obtained from MutatorContract.
     */
    public static final QMutatorContract cInstance = MutatorContract.instance();

    public Enforcer setMutatorContractEnforcer(Enforcer enforcer);

}
