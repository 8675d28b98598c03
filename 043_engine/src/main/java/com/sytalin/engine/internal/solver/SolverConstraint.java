/*
 * Wraps one solver constraint, a comparison between two terms, and turns it into two forms: a
 * calculator that yields how far each location misses the bound, and a list of commons-math linear
 * constraints. Building from an expression picks the calculator. If either side is a range term,
 * the range calculator is used and the operator is flipped when the range is on the right.
 * Otherwise a single-value calculator is used. When an expression is loaded from XML inside a
 * model, it is reparsed on the model's dummy table, and its calculator is built only once the
 * model activates. Equality and hashing use the user string alone.
 */
package com.sytalin.engine.internal.solver;

import com.google.common.collect.Streams;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.api.formula.QExpressionRange;
import com.sytalin.engine.api.formula.term.QFunctionTerm;
import com.sytalin.engine.api.formula.term.QRangeTerm;
import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.engine.api.solver.NonlinearException;
import com.sytalin.engine.api.solver.QSolverConstraint;
import com.sytalin.engine.iapi.QInternalExpression;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.formula.QInternalTerm;
import com.sytalin.engine.iapi.solver.QInternalSolverConstraint;
import com.sytalin.engine.internal.formula.Expression;
import com.sytalin.engine.internal.formula.FunctionTerm;
import com.sytalin.engine.internal.formula.RangeTerm;
import com.sytalin.engine.internal.formula.Term;
import com.sytalin.engine.internal.formula.TermVisitor;
import com.sytalin.engine.internal.functions.ComparatorFunction;
import com.sytalin.engine.internal.matrix.MatrixRange;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.Stream;

import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.Relationship;

public class SolverConstraint implements QInternalSolverConstraint, QInternalSolverConstraint.Immutable {

    /**
     * Shared factory instance that builds constraints from a user string or from an already parsed
     * expression.
     */
    public static final QInternalSolverConstraint.Factory BASE_FACTORY = new FactoryImpl();

    public static class FactoryImpl extends GenericFactory<QSolverConstraint> implements QInternalSolverConstraint.Factory {
        public FactoryImpl() {
            super("QInternalSolverConstraint", SolverConstraint.class); //$NON-NLS-1$
        }

        @Override
        public SolverConstraint create(String userString, QModel model) {
            return new SolverConstraint(userString, model);
        }

        @Override
        public SolverConstraint create(QExpression expression) {
            return new SolverConstraint(expression);
        }
    }

    /**
     * Strict and non-strict comparisons share one constant here (see the static block), so
     * strictness is not kept in either the fitness or the linear form.
     */
    private enum Operator {
        LESS_THAN, GREATER_THAN, EQUAL_TO;

        /**
         * Gives the operator for the same comparison with its sides swapped: a < b becomes b > a,
         * and equality stays equality.
         */
        public Operator invert() {
            switch (this) {
                case EQUAL_TO:
                    return EQUAL_TO;
                case GREATER_THAN:
                    return LESS_THAN;
                case LESS_THAN:
                    return GREATER_THAN;
            }
            return null;
        }
    }

    /**
     * Keyed by the comparator function's concrete class and filled once in the static block; a
     * class missing from it yields a null operator.
     */
    private static final Map<Class<? extends IFunction>, Operator> OPERATOR_LOOKUP = new HashMap<>();

    /**
     * Holds the right-hand term and the operator; subclasses supply the left-hand side and decide
     * how many values one evaluation yields.
     */
    private abstract static class ConstraintCalculator {
        protected QInternalTerm rhs;
        protected Operator op;

        protected ConstraintCalculator(Operator op, QInternalTerm rhs) {
            this.op = op;
            this.rhs = rhs;
        }

        /**
         * The caches are cleared after evaluating so that the next call sees changed input cells
         * instead of stale values.
         */
        public DoubleStream calculate() {
            DoubleStream result = _calculate();
            clearCaches(rhs);
            return result;
        }

        /**
         * Every term of the tree keeps its last values, so all of them are cleared, not only the
         * root: the inputs change between evaluations.
         */
        protected static void clearCaches(QInternalTerm term) {
            ((Term) term).visit(new TermVisitor() {
                public void visit(Term leaf) { leaf.clearCache(); }
                public void visitBeforeChildren(FunctionTerm function) { function.clearCache(); }
                public void visitAfterChildren(FunctionTerm function) {}
                public void visitAfterChild(FunctionTerm function) {}
            });
        }

        protected abstract DoubleStream _calculate();

        public abstract int getSize();

        public boolean referencesCell(QCell cell) {
            return rhs.referencesCell(cell);
        }

        /**
         * Returns the signed violation, which is zero when satisfied. With GREATER_THAN, lhs 3 and
         * rhs 5 give diff -2 and result -2, while lhs 7 gives diff 2 and result 0. LESS_THAN with
         * lhs 7 and rhs 5 gives 2. EQUAL_TO returns the raw diff of either sign.
         */
        protected double calculate(double lhs, double rhs) {
            double diff = lhs - rhs;
            switch (op) {
                case EQUAL_TO:
                    return diff;
                case GREATER_THAN:
                    return Math.min(0, diff);
                case LESS_THAN:
                    return Math.max(0, diff);
            }
            return 0;
        }

        public abstract ConstraintCalculator copy();

    }

    /**
     * Compares two single terms at one coordinate, built once from the matrix arity and reused for
     * every evaluation.
     */
    private static class ValueConstraintCalculator extends ConstraintCalculator {
        public QInternalTerm lhs;
        private XCoordinate slice;

        public ValueConstraintCalculator(QInternalTerm lhs, QInternalTerm rhs, Operator op, int arity) {
            super(op, rhs);
            this.lhs = lhs;
            this.slice = XCoordinate.cFactory.createMutable(arity);
        }

        @Override
        protected DoubleStream _calculate() {
            // Only the first value of each side's result at the slice is used, read as a number.
            final DoubleStream result = DoubleStream.of(calculate(lhs.evaluateSlice(slice).getSafeFirstValue().getNumberValue(),
                    rhs.evaluateSlice(slice).getSafeFirstValue().getNumberValue()));
            // The lhs is a term with caches too, cleared like the rhs.
            clearCaches(lhs);
            return result;
        }

        @Override
        public int getSize() {
            return 1;
        }

        @Override
        public ValueConstraintCalculator copy() {
            // The copy refers to the same lhs and rhs term objects but gets a new slice of the
            // same arity.
            return new ValueConstraintCalculator(lhs, rhs, op, slice.getArity());
        }
    }

    /**
     * Compares every cell of a range on the lhs against the rhs evaluated at that cell's own
     * coordinate.
     */
    private static class RangeConstraintCalculator extends ConstraintCalculator {
        protected QExpressionRange lhs;

        public RangeConstraintCalculator(QExpressionRange lhs, QInternalTerm rhs, Operator op) {
            // The rhs is turned back into text and parsed again on the range's matrix, so it can
            // be evaluated at each coordinate of that matrix.
            super(op, (QInternalTerm) ((QInternalMatrix) lhs.getMatrix()).parseListExpression(rhs.generateTermString()).getExpressionTerm());
            this.lhs = lhs;
        }

        @Override
        protected DoubleStream _calculate() {
            // Walks all coordinate ranges in order and yields one violation per cell; the lhs
            // value is read straight from the cell rather than through a term.
            return lhs.getCoordinateRanges().stream().flatMap(XRange::stream).mapToDouble(this::calculateForLocation);
        }

        private double calculateForLocation(XCoordinate coord) {
            return calculate(((QInternalMatrix) lhs.getMatrix()).getCell(coord).getNumberValue(),
                    rhs.evaluateSlice(coord).getSafeFirstValue().getNumberValue());
        }

        @Override
        public boolean referencesCell(QCell cell) {
            // A cell counts if the rhs references it, or if it sits in the range's own matrix
            // inside any of the coordinate ranges.
            return super.referencesCell(cell) || (lhs.getMatrix() == cell.getMatrix() && lhs.getCoordinateRanges().stream().anyMatch(r -> r.contains(cell.getLocation())));
        }

        @Override
        public int getSize() {
            // Sums the range volumes; ranges of 3x2 and 1x4 give 6 + 4 = 10 values. The long sum
            // is narrowed to int.
            return (int) lhs.getCoordinateRanges().stream().mapToLong(XRange::getVolume).sum();
        }

        @Override
        public RangeConstraintCalculator copy() {
            // The already reparsed rhs is passed in and is parsed once more on the range's matrix
            // by the constructor.
            return new RangeConstraintCalculator(lhs, rhs, op);
        }
    }

    static {
        // With >= and > both on GREATER_THAN, the fitness treats equality as satisfied (min(0, 0)
        // = 0), and the linear form uses GEQ.
        OPERATOR_LOOKUP.put(ComparatorFunction.EqualTo.class, Operator.EQUAL_TO);
        OPERATOR_LOOKUP.put(ComparatorFunction.GreaterThan.class, Operator.GREATER_THAN);
        OPERATOR_LOOKUP.put(ComparatorFunction.GreaterThanOrEqualTo.class, Operator.GREATER_THAN);
        OPERATOR_LOOKUP.put(ComparatorFunction.LessThan.class, Operator.LESS_THAN);
        OPERATOR_LOOKUP.put(ComparatorFunction.LessThanOrEqualTo.class, Operator.LESS_THAN);
    }

    private QInternalExpression expression;
    /**
     * Stays empty when the expression is null, has an error, is not a comparison, or could not be
     * turned into a calculator.
     */
    private Optional<ConstraintCalculator> fitnessCalculator = Optional.empty();

    public SolverConstraint() {

    }

    /**
     * Construct a SolverConstraint from a user string
     *
     * @param userString the user string
     * @param model      the model
     */
    public SolverConstraint(String userString, QModel model) {
        this(parseExpression(userString, model));
    }

    /**
     * Construct a SolverConstraint from an expression
     *
     * @param expression the expression
     */
    public SolverConstraint(QExpression expression) {
        this.expression = (QInternalExpression) expression;
        this.fitnessCalculator = parseExpressionAsFitnessCalculator(this.expression);
    }

    /**
     * A null string is treated as empty. The model must be a Model, because parsing goes through
     * its dummy table.
     */
    public static QInternalExpression parseExpression(String userString, QModel model) {
        if (userString == null) {
            userString = ""; //$NON-NLS-1$
        }
        return ((Model) model).getDummyTable().parseListExpression(userString);
    }

    /**
     * Any exception during construction is swallowed and gives an empty result, for example a
     * comparison with fewer than two arguments or a term of an unexpected type. With a range on
     * the right, 5 < A1:A3 is handled as A1:A3 > 5.
     */
    public static Optional<ConstraintCalculator> parseExpressionAsFitnessCalculator(QExpression expression) {
        if (expression == null || expression.getError() != null) {
            return Optional.empty();
        }
        try {
            QTerm rootTerm = expression.getExpressionTerm();
            if (rootTerm instanceof QFunctionTerm) {
                QFunctionTerm operatorTerm = (QFunctionTerm) rootTerm;
                if (operatorTerm.getFunction() instanceof ComparatorFunction) {
                    List<QTerm> arguments = operatorTerm.getArgumentTerms();
                    Operator op = OPERATOR_LOOKUP.get(operatorTerm.getFunction().getClass());
                    if (arguments.get(0) instanceof QRangeTerm) {
                        return Optional.of(new RangeConstraintCalculator(((QRangeTerm) arguments.get(0)).getRange(), (QInternalTerm) arguments.get(1), op));
                    } else if (arguments.get(1) instanceof QRangeTerm) {
                        return Optional.of(new RangeConstraintCalculator(((QRangeTerm) arguments.get(1)).getRange(), (QInternalTerm) arguments.get(0), op.invert()));
                    }
                    // Neither side is a range, so the sides are compared as single values at a
                    // slice sized by the expression's matrix arity.
                    return Optional.of(new ValueConstraintCalculator((QInternalTerm) arguments.get(0), (QInternalTerm) arguments.get(1), op, expression.getMatrix().getArity()));
                }
            }
        } catch (Exception e) {
        }
        return Optional.empty();
    }

    /**
     * Throws RuntimeException for a null or inactive expression, and NonlinearException when the
     * root is not a comparator function. Without a range, each side linearizes to a list, and
     * Streams.zip pairs them element by element, stopping at the shorter list.
     */
    public static List<LinearConstraint> parseConstraintAsLinear(QExpression expression, List<MatrixRange> inputs) throws NonlinearException {
        if (expression == null || !expression.isActive()) {
            throw new RuntimeException("Inactive expression");
        }
        QTerm rootTerm = expression.getExpressionTerm();
        if (rootTerm instanceof QFunctionTerm) {
            QFunctionTerm operatorTerm = (QFunctionTerm) rootTerm;
            if (operatorTerm.getFunction() instanceof ComparatorFunction) {
                List<QTerm> arguments = operatorTerm.getArgumentTerms();
                Operator op = OPERATOR_LOOKUP.get(operatorTerm.getFunction().getClass());
                if (arguments.get(0) instanceof QRangeTerm) {
                    return linearizeAcrossRange((RangeTerm) arguments.get(0), (Term) arguments.get(1), op, inputs);
                } else if (arguments.get(1) instanceof QRangeTerm) {
                    return linearizeAcrossRange((RangeTerm) arguments.get(1), (Term) arguments.get(0), op.invert(), inputs);
                } else {
                    XCoordinate slice = XCoordinate.cFactory.createMutable(expression.getMatrix().getArity());
                    List<LinearFunction> lhs = ((Term) arguments.get(0)).linearize(slice, inputs);
                    List<LinearFunction> rhs = ((Term) arguments.get(1)).linearize(slice, inputs);
                    return Streams.zip(lhs.stream(), rhs.stream(), (x, y) -> createConstraint(x, op, y)).filter(Objects::nonNull).collect(Collectors.toList());
                }
            }
        }
        throw new NonlinearException("constraint does not appear to be linear");
    }

    /**
     * Both sides are reparsed on the range's matrix so they can be linearized at each cell's
     * coordinate. Each cell gives one constraint from the first linear function of each side.
     */
    private static List<LinearConstraint> linearizeAcrossRange(RangeTerm lhs, Term rhs, Operator op, List<MatrixRange> inputs) throws NonlinearException {
        Term reparsedLHS = ((Term) lhs.getRange().getMatrix().parseListExpression(lhs.generateTermString()).getExpressionTerm());
        Term reparsedRHS = ((Term) lhs.getRange().getMatrix().parseListExpression(rhs.generateTermString()).getExpressionTerm());
        return lhs.getRange().getCoordinateRanges().stream().flatMap(XRange::stream).map(slice ->
                createConstraint(reparsedLHS.linearize(slice, inputs).get(0), op, reparsedRHS.linearize(slice, inputs).get(0)))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Returns null when both sides are constant, and callers drop that null. With a constant rhs,
     * 2x + 3 <= 7 becomes [2] LEQ 7 - 3 = 4. With a constant lhs, 10 < x + 1 becomes [1] GEQ 10 -
     * 1 = 9 through the inverted operator. Otherwise both functions go to the two-sided
     * constructor.
     */
    private static LinearConstraint createConstraint(LinearFunction lhs, Operator op, LinearFunction rhs) {
        try {
            if (rhs.isConstant()) {
                if (lhs.isConstant()) {
                    return null;
                } else {
                    return new LinearConstraint(lhs.getCoefficients(), convert(op), rhs.getConstantTerm() - lhs.getConstantTerm());
                }
            } else if (lhs.isConstant()) {
                return new LinearConstraint(rhs.getCoefficients(), convert(op.invert()), lhs.getConstantTerm() - rhs.getConstantTerm());
            }
            return new LinearConstraint(lhs.getCoefficients(), lhs.getConstantTerm(), convert(op), rhs.getCoefficients(), rhs.getConstantTerm());
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * LESS_THAN falls to the default branch.
     */
    private static Relationship convert(Operator op) {
        switch (op) {
            case EQUAL_TO:
                return Relationship.EQ;
            case GREATER_THAN:
                return Relationship.GEQ;
            default:
                return Relationship.LEQ;
        }
    }


    @Override
    public QExpression getExpression() {
        return expression;
    }

    @Override
    public String getUserString() {
        // A null expression gives the empty string, which hashCode and equals rely on.
        return expression == null ? "" : expression.getExpressionString(); //$NON-NLS-1$
    }

    @Override
    public boolean isValid() {
        // An empty user string counts as valid, as if there were no constraint. Any other string
        // needs an active expression and a built calculator, so a loaded constraint stays invalid
        // until its model activates.
        return expression != null && (getUserString().isEmpty() || (expression.isActive() && fitnessCalculator.isPresent()));
    }

    @Override
    public List<String> whyNotValid() {
        List<String> explanation = new ArrayList<>();
        // Returns an empty list when valid, and prefers the expression's error text over its
        // string when both exist.
        if (!isValid()) {
            if (expression == null) {
                explanation.add(Messages.getString("SolverConstraint_EmptyConstraintError")); //$NON-NLS-1$
            } else {
                explanation.add(MessageFormat.format(Messages.getString("SolverConstraint_InvalidConstraint"), //$NON-NLS-1$
                        expression.getError() == null ? expression.getExpressionString() : expression.getError()));
            }
        }
        return explanation;
    }

    @Override
    public int getSize() {
        // No calculator means no fitness values, so the size is 0.
        return fitnessCalculator.map(ConstraintCalculator::getSize).orElse(0);
    }

    @Override
    public DoubleStream calculateCurrentFitness() {
        String errorMessage = "Cannot calculate constraint"; //$NON-NLS-1$
        // Callers should check isValid first, since a missing calculator throws here.
        return fitnessCalculator.map(ConstraintCalculator::calculate).orElseThrow(() -> new RuntimeException(errorMessage));
    }

    @Override
    public boolean referencesCell(QCell cell) {
        return isValid() && fitnessCalculator.filter(calc -> calc.referencesCell(cell)).isPresent();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the user string, matching equals, so two constraints with the same text
        // collide even on different expressions.
        result = prime * result + getUserString().hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SolverConstraint other = (SolverConstraint) obj;
        return Objects.equals(this.getUserString(), other.getUserString());
    }

    @Override
    public List<LinearConstraint> linearize(List<MatrixRange> inputs) throws NonlinearException {
        return parseConstraintAsLinear(expression, inputs);
    }

    @Override
    public String toString() {
        // Prints the expression followed by [valid] or [invalid].
        return "\"" + expression + "\"[" + (isValid() ? "" : "in") + "valid]"; //$NON-NLS-1$
    }

    public SolverConstraint copy() {
        // The no-arg constructor leaves the expression null and the calculator empty, so both are assigned here.
        SolverConstraint copy = new SolverConstraint();
        copy.expression = expression == null ? null : expression.duplicate();
        // The calculator copy still refers to the terms or range reached from the original
        // expression, not to the duplicated one.
        copy.fitnessCalculator = fitnessCalculator.map(ConstraintCalculator::copy);
        return copy;
    }

    /**
     * The only tag this object reads or writes; it holds the expression object.
     */
    private static final XMLTag EXPRESSION_TAG = XMLTagFactory.createObjectTag("expression", QExpression.cFactory, false); //$NON-NLS-1$

    public List<XMLTag> getXMLTags() {
        return Stream.of(EXPRESSION_TAG).collect(Collectors.toList());
    }

    public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
        // Tags are compared by identity with the constant, so only that instance is accepted.
        if (tag == EXPRESSION_TAG) {
            return expression;
        }
        throw new InvalidTagException(this, tag);
    }

    public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
        if (tag == EXPRESSION_TAG) {
            // The model is looked up on the XML context by key; it is null when loading outside a
            // model.
            QModel model = (QModel) XMLContext.getCurrentContext().peek("com.sytalin.engine.internal.Model"); //$NON-NLS-1$
            // The expression comes back on a dummy matrix of its own, outside the model; it is
            // parsed again on the model's dummy matrix, whose errors the model reparses once active.
            expression = model == null ? (QInternalExpression) value : parseExpression(((QExpression) value).getExpressionString(), model);
            ((Expression) expression).setDesiredType(FunctionParameterType.cValueList);
            addActivationListener(model);
        } else {
            throw new InvalidTagException(this, tag);
        }
    }

    /**
     * With no model, the calculator is built at once. Otherwise the build waits for the model's
     * activation. The listener reparses the expression, builds the calculator and then removes
     * itself, so it runs only once.
     */
    protected void addActivationListener(QModel model) {
        if (model == null) {
            fitnessCalculator = parseExpressionAsFitnessCalculator(expression);
        } else {
            model.addListener(new ILifecycleObject.ListenerAdapter() {
                public void objectDidActivate(ILifecycleObject sender) {
                    expression.reparse();
                    fitnessCalculator = parseExpressionAsFitnessCalculator(expression);
                    model.removeListener(this);
                }
            });
        }
    }

}
