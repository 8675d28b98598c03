/*
 * Holds a per-thread choice of how ranges expand, which is ExpandAbove when none is set.
 * performWithExpansionPolicy sets a policy for one operation and then restores the previous one,
 * so calls can nest.
 */
package com.sytalin.engine.iapi;

import com.dornelix.general.core.api.operation.IOperation;

public enum RangeExpansionPolicy {

    ExpandBelow,

    ExpandAbove;

    public static RangeExpansionPolicy getCurrentExpansionPolicy() {
        RangeExpansionPolicy policy = threadPolicy.get();
        if (policy == null)
            return ExpandAbove;
        return policy;
    }

    public static <T> T performWithExpansionPolicy(RangeExpansionPolicy policy, IOperation<T> operation) {
        RangeExpansionPolicy old = threadPolicy.get();
        threadPolicy.set(policy);
        try {
            return operation.perform();
        } finally {
            // Runs even when the operation throws.
            threadPolicy.set(old);
        }
    }

    private static ThreadLocal<RangeExpansionPolicy> threadPolicy = new ThreadLocal<RangeExpansionPolicy>();

}
