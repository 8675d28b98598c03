/*
 * Base for functions whose expression recalculates on model events. register stores the expression
 * context and adds a listener to the owning model, and unregister removes it. By default the
 * listener fires at the start of each calculation run, and the OnModelOpen variant fires only on a
 * full recalculation.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QExpressionContext;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.internal.formula.ExpressionContext;
import com.sytalin.engine.internal.formula.Function;

/**
 * Automatically recalculates when requested by model.
 *
 */
public abstract class AutoRecalcFunction extends Function
{

    protected ExpressionContext formula;
    protected QModel.Listener listener = new QModel.ListenerAdapter() {
        public void calculationRunWillStart(QModel sender)
        {
            formula.recalculate();
        }
    };

    public void register(QExpressionContext formula)
    {
        super.register(formula);
        // The listener reads this field when it fires, so it must stay set for as long as the
        // listener is attached to the model.
        this.formula = (ExpressionContext) formula;
        if (formula.getMatrix().getModel() != null)
            formula.getMatrix().getModel().addListener(listener);
    }

    public void unregister(QExpressionContext formula)
    {
        if (formula.getMatrix().getModel() != null)
            formula.getMatrix().getModel().removeListener(listener);
        this.formula = null;
        super.unregister(formula);
    }

    /**
     * Recalculates only when the whole model is recalculated, as when it is opened, instead of on
     * every calculation run.
     */
    public abstract static class OnModelOpen extends AutoRecalcFunction
    {
        public OnModelOpen()
        {
            // The constructor replaces the listener before any register call, so the model
            // receives this full-recalculation listener instead of the per-run one.
            listener = new QModel.ListenerAdapter() {
                public void calculationWillRecalcAll(QModel sender)
                {
                    formula.recalculate();
                }
            };
        }
    }

}
