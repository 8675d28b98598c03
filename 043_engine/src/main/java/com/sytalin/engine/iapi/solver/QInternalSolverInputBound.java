/*
 * Describes bounds on solver input cells, in one of two kinds: a fixed number or an expression
 * evaluated in a matrix. `Registry` maps the keys "simple" and "expression" to generic factories
 * for those two classes. `FactoryImpl` builds a `SimpleBound` from a double, and an
 * `ExpressionBound` from a cell, a range or text. The default methods make a bound valid,
 * referencing no cell and doing nothing on deactivation, unless an implementation overrides them.
 */
package com.sytalin.engine.iapi.solver;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.solver.QSolverInputBound;
import com.sytalin.engine.internal.solver.ExpressionBound;
import com.sytalin.engine.internal.solver.SimpleBound;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.factory.AbstractFactoryRegistry;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.ArrayList;
import java.util.List;

public interface QInternalSolverInputBound extends QSolverInputBound {
    static class Registry extends AbstractFactoryRegistry<QInternalSolverInputBound> {

        private static final String SIMPLE = "simple";
        private static final String EXPRESSION = "expression";

        public Registry() {
            register(SIMPLE, new GenericFactory(SIMPLE, SimpleBound.class));
            register(EXPRESSION, new GenericFactory(EXPRESSION, ExpressionBound.class));
        }

        public Class<QInternalSolverInputBound> getProducedType() {
            return QInternalSolverInputBound.class;
        }
    }

    /**
     * One shared registry instance, built once when the interface is initialised.
     */
    IFactoryRegistry<QInternalSolverInputBound> REGISTRY = new Registry();


    static class FactoryImpl implements QSolverInputBound.Factory {


        @Override
        public QInternalSolverInputBound create(double bound) {
            return new SimpleBound(bound);
        }

        @Override
        public QInternalSolverInputBound create(QCell cell) {
            // A cell bound becomes expression text made from the cell's name, parsed in the cell's
            // own matrix.
            return create(cell.getCellName(), cell.getMatrix());
        }

        @Override
        public QInternalSolverInputBound create(QNodeRange boundingRange) {
            // A range is likewise turned into text with `toString(false)` and parsed as an
            // expression in its matrix.
            return create(boundingRange.toString(false), boundingRange.getMatrix());
        }

        @Override
        public QInternalSolverInputBound create(String text, QMatrix context) {
            return new ExpressionBound(text, context);
        }

    }

    static final FactoryImpl INTERNAL_FACTORY = new FactoryImpl();


    @Override
    String getUserString();

    @Override
    default boolean isValid() {
        return true;
    }

    @Override
    default List<String> whyNotValid() {
        return new ArrayList<>();
    }

    default boolean referencesCell(QCell cell) {
        return false;
    }

    /**
     * Gives the bound's numeric value at, or within, the given coordinate.
     */
    double getBoundValue(XCoordinate atOrWithin);

    QInternalSolverInputBound copy();

    default void deactivate() {}
}
