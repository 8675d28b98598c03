/*
 * Adapts any IFunction to the engine's Function base class by forwarding each overridden query and
 * action to the wrapped instance. Code that only handles Function instances, such as
 * FunctionTerm's calls to register with a term, isShortcutEmpties, isSummaryFunction and
 * linearize, can then accept an external implementation. Those Function-only calls reach the
 * inherited Function versions, and the overridden ones reach the wrapped function. Equality and
 * hashing depend only on the wrapped instance, so two wrappers around equal functions compare
 * equal.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.QExpressionContext;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.api.formula.QFunctionContext;
import com.sytalin.engine.iapi.formula.QFunction;

/**
 * This class extends {@link Function} and delegates to a wrapped {@link IFunction}
 * implementation.
 */
public class FunctionWrapper extends Function
{
    /**
     * The implementation which this instance wraps
     */
    IFunction wrapped;
    
    /**
     * Construction always requires a real implementation
     * @param wrapped the implementation to delegate to
     */
    public FunctionWrapper(IFunction wrapped)
    {
        // Only the reference is stored, so any state the wrapped function keeps is shared with
        // other holders of that same instance.
        this.wrapped = wrapped;
    }

    /**
     * @see com.sytalin.engine.internal.formula.Function#evaluate(com.sytalin.engine.api.formula.QFunctionContext, com.sytalin.engine.api.QValueList)
     */
    public QValueList evaluate(QFunctionContext context, QValueList resultBuffer)
    {
        // The result buffer is handed through unchanged and the wrapped function's return value is
        // returned as is; FunctionTerm casts that value to ValueList.
        return wrapped.evaluate(context, resultBuffer);
    }

    /**
     * OVERRIDDEN: @see com.sytalin.engine.internal.formula.Function#copyFunction()
     */
    public Function copyFunction()
    {
        // The wrapped function is copied first and then re-wrapped, so the copy is again a
        // Function and holds whatever wrapped.copyFunction returns rather than the original
        // instance.
        return new FunctionWrapper(wrapped.copyFunction());

    }

    /**
     * OVERRIDDEN: @see com.sytalin.engine.internal.formula.Function#getArgumentDocs()
     */
    public String[] getArgumentDocs()
    {
        return wrapped.getArgumentDocs();

    }

    /**
     * OVERRIDDEN: @see com.sytalin.engine.internal.formula.Function#getArgumentNames()
     */
    public String[] getArgumentNames()
    {
        return wrapped.getArgumentNames();
    }

    /**
     * OVERRIDDEN: @see com.sytalin.engine.internal.formula.Function#getPropagateFlags()
     */
    public boolean getPropagateFlags()
    {
        return wrapped.getPropagateFlags();
    }

    /**
     * OVERRIDDEN: @see com.sytalin.engine.internal.formula.Function#isInfix()
     */
    public boolean isInfix()
    {
        return wrapped.isInfix();
    }

    /**
     * OVERRIDDEN: @see com.sytalin.engine.internal.formula.Function#register(com.sytalin.engine.api.QExpressionContext)
     */
    public void register(QExpressionContext formula)
    {
        wrapped.register(formula);
    }

    /**
     * OVERRIDDEN: @see com.sytalin.engine.internal.formula.Function#unregister(com.sytalin.engine.api.QExpressionContext)
     */
    public void unregister(QExpressionContext formula)
    {
        wrapped.unregister(formula);

    }

    /**
     * OVERRIDDEN: @see com.sytalin.engine.internal.formula.Function#getArgumentTypes()
     */
    public FunctionParameterType[] getArgumentTypes()
    {
        return wrapped.getArgumentTypes();
    }

    /**
     * OVERRIDDEN: @see com.sytalin.engine.internal.formula.Function#getDescription()
     */
    public String getDescription()
    {
        return wrapped.getDescription();
    }

    /**
     * OVERRIDDEN: @see com.sytalin.engine.internal.formula.Function#getName()
     */
    public String getName()
    {
        return wrapped.getName();
    }

    /**
     * OVERRIDDEN: @see com.sytalin.engine.internal.formula.Function#getReturnType()
     */
    public FunctionParameterType getReturnType()
    {
        return wrapped.getReturnType();
    }

    /**
     * OVERRIDDEN: @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Hashes only the wrapped field, to agree with equals; a null wrapped gives 31 * 1 + 0 =
        // 31.
        result = prime * result + ((wrapped == null) ? 0 : wrapped.hashCode());
        return result;
    }

    /**
     * OVERRIDDEN: @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so an instance of a subclass never equals a plain wrapper, even
        // around the same function.
        if (getClass() != obj.getClass())
            return false;
        FunctionWrapper other = (FunctionWrapper) obj;
        // A null wrapped equals only another null wrapped; otherwise equality is left to the
        // wrapped function's own equals.
        if (wrapped == null) {
            if (other.wrapped != null)
                return false;
        } else if (!wrapped.equals(other.wrapped))
            return false;
        return true;
    }

    /**
     * @see com.sytalin.engine.internal.formula.Function#canCacheResults()
     */
    public boolean canCacheResults()
    {
        // Only a QFunction carries a caching flag of its own, so that flag is passed through.
        if (wrapped instanceof QFunction) {
            return ((QFunction) wrapped).canCacheResults();
        }
        
        // A plain IFunction has no such flag and is treated as cacheable.
        return true;
    }

    /**
     * @see com.sytalin.engine.internal.formula.Function#isSingleThreadOnly()
     */
    @Override
    public boolean isSingleThreadOnly() {
        // Any thread restriction comes entirely from the wrapped function.
        return this.wrapped.isSingleThreadOnly();
    }

}
