package com.sytalin.engine.internal.solver.nonlinear;

/**
 * The <b>ConstraintType</b> enumeration contains the four possible types of constraints:
 * <ul>
 * <li>1. NoLimits - Represents a constraint with no ceilings defined.
 * <li>2. LowerLimitConstraint - Represents a constraint with specified lower bound.
 * <li>3. UpperLimitConstraint - Represents a constraint with specified upper bound.
 * <li>4. RangeConstraint - Represents a constraint with both specified lower and upper bound.
 * </ul>
 */
public enum ConstraintType {
    
    /**
     * Ordinals follow declaration order, so reordering these constants changes any index taken
     * from ordinal() or values().
     */
    NoLimits,
    LowerLimitConstraint,
    UpperLimitConstraint,
    RangeConstraint,
}
