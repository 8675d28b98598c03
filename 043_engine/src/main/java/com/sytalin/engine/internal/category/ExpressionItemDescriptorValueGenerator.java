/*
 * Keeps one named descriptor on each item of a category set to the string result of an expression.
 * The expression is evaluated at each item's position along the category's axis in the
 * expression's matrix. wire attaches listeners to the expression, its matrix and the category's
 * model, and can fill every item at once; unwire detaches them. Expression changes, item additions
 * and the end of a calculation run all lead to update, which evaluates item by item, or writes
 * "#EXPR" when no expression is held. Updates requested during a model calculation run are held
 * back and replayed as one full refresh when the run ends.
 */
package com.sytalin.engine.internal.category;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalExpression;
import com.sytalin.engine.internal.formula.Expression;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.change.ListenerChange;
import com.dornelix.general.core.iapi.role.CurrentSession;

/**
 * Generates descriptor values for items in a category based
 * on an expression. It takes one dimension specific coordinate,
 * then gets a string value from the expression and sets
 * it as the descriptor value.
 */
public class ExpressionItemDescriptorValueGenerator {

    private Expression expression;
    private Category category;
    private String descriptor;
    /**
     * Kept so the expression can be parsed again against another matrix after its current matrix
     * is removed.
     */
    private String expressionString;

    public ExpressionItemDescriptorValueGenerator(QCategory cat, String descriptor, QExpression expr) {
        this.category = (Category) cat;
        this.descriptor = descriptor;
        expressionString = expr.getExpressionString();
        // Parses against the category's first matrix, so the category must already belong to at
        // least one matrix.
        Matrix matrix = category.getMatrices().get(0);
        expression = matrix.parseExpression(null, expressionString, true, ((QInternalExpression) expr).isForceTables());
    }

    public void wire(boolean populate) {
        if (expression != null) {
            new ListenerChange(expression, expressionListener, true).post();
            new ListenerChange(expression.getMatrix(), matrixListener, true).post();
        }
        if (category.getModel() != null)
            new ListenerChange(category.getModel(), calcListener, true).post();
        // With populate false, descriptor values stay unchanged until the next change event
        // arrives.
        if (populate)
            updateAllValues();
    }

    public void unwire() {
        if (expression != null) {
            new ListenerChange(expression, expressionListener, false).post();
            new ListenerChange(expression.getMatrix(), matrixListener, false).post();
        }
        if (category.getModel() != null)
            new ListenerChange(category.getModel(), calcListener, false).post();
    }

    /**
     * Order matters: listeners are detached while the field still points at the expression, and
     * only then is the field posted as null. That null is what didRemoveFromMatrix checks before
     * it rebuilds.
     */
    protected void willRemoveFromMatrix(QMatrix matrix) {
        if (expression != null && matrix == expression.getMatrix()) {
            new ListenerChange(expression, expressionListener, false).post();
            new ListenerChange(expression.getMatrix(), matrixListener, false).post();
            expression.willReparse();
            new ValueChange<Expression>(expression, null) {
    			@Override protected void set(Expression value) { expression = value; }
    		}.post();
        }
    }

    protected void didRemoveFromMatrix(QMatrix matrix) {
        // Rebuilds only after willRemoveFromMatrix has cleared the expression. If no matrix
        // remains, the field stays null and later updates write "#EXPR".
        if (expression == null && category.getMatrices().size() > 0) {
            Matrix newMatrix = category.getMatrices().get(0);
            Expression newExpression = newMatrix.parseExpression(expressionString);
            new ValueChange<Expression>(expression, newExpression) {
    			@Override protected void set(Expression value) { expression = value; }
    		}.post();
            new ListenerChange(expression, expressionListener, true).post();
            new ListenerChange(expression.getMatrix(), matrixListener, true).post();
            updateAllValues();
        }
    }

    public Expression getExpression() {
        return expression;
    }

    public QCategory getCategory() {
        return category;
    }

    private QMatrix.StructureListener matrixListener = new QMatrix.StructureListenerAdapter() {

        // A removal can reach this code through both this listener and the model listener. A
        // second call does nothing: willRemoveFromMatrix skips once the expression is null, and
        // didRemoveFromMatrix skips once it is set again.
        public void categoryDidRemove(QMatrix sender, QCategory category, int axis) {
            if (category == getCategory()) {
                didRemoveFromMatrix(sender);
            }
        }

        public void categoryWillRemove(QMatrix sender, QCategory category, int axis) {
            if (category == getCategory()) {
                willRemoveFromMatrix(sender);
            }
        }

        // Only the new items are evaluated; offset is the first new index and count is how many
        // were added.
        public void itemsDidAdd(QMatrix sender, QCategory category, int offset, int count) {
            if (category == getCategory()) {
                update(offset, count);
            }
        }

    };

    private QExpression.Listener expressionListener = new QExpression.Listener() {

        public void expressionWillInvalidate(QExpression sender) {
        }

        // The range bounds are inclusive on the category's axis. For example, min 3 and max 5 give
        // update(3, 3), which covers items 3, 4 and 5.
        public void expressionValueChanged(QExpression sender, XRange range) {
            int axis = expression.getMatrix().getAxisOf(category);
            int from = range.getMin(axis);
            int to = range.getMax(axis);
            update(from, to - from + 1);
        }

        public void expressionDidRevalidate(QExpression sender) {
            updateAllValues();
        }

        public void expressionDidInvalidate(QExpression sender) {
            updateAllValues();
        }

        public void expressionChanged(QExpression sender) {
            updateAllValues();
        }

    };

    /**
     * Both flags are read and written only while holding this object's monitor: in
     * calculationRunWillStart, calculationRunEnd and update.
     */
    private transient boolean calculating = false;
    private transient boolean needsUpdate = false;

    private class ModelListener extends QModel.CalculationThreadListenerAdapter implements QModel.Listener {
    	@Override public void calculationRunEnded(QModel sender) {
    		calculationRunEnd();
    	}

    	/**
    	 * matrixDidRemove has no such check, because didRemoveFromMatrix guards itself with its
    	 * null test.
    	 */
    	@Override public void matrixWillRemove(QModel sender, QMatrix table) {
    		if (getCategory().getMatrices().contains(table)) {
    			willRemoveFromMatrix(table);
    		}
    	}

    	@Override public void matrixDidRemove(QModel sender, QMatrix table) {
    		didRemoveFromMatrix(table);
    	}

    	@Override public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) { }
    	@Override public void matrixDidAdd(QModel sender, QMatrix table) { }
    	@Override public void matrixWillAdd(QModel sender, QMatrix table) { }
    	@Override public void autoCalculationChanged(QModel sender, boolean autoCalculate) { }
    	@Override public void calculationWillRecalcAll(QModel sender) { }
    	@Override public void calculationRunWillStart(QModel sender) {
    		synchronized (ExpressionItemDescriptorValueGenerator.this) {
    			calculating = true;
    		}
    	}
    	@Override public void calculationTurnedOn(QModel sender) { }
    	@Override public void calculationTurnedOff(QModel sender) { }
    	@Override public void calculationNeeded(QModel sender) { }
    }

    /**
     * Held in a field so that unwire can remove the same listener instance that wire added.
     */
    private IListener calcListener = new ModelListener();

    /**
     * However many partial updates were held back during the run, one full refresh replaces them
     * all.
     */
    protected synchronized void calculationRunEnd() {
        calculating = false;
        if (needsUpdate) {
            needsUpdate = false;
            updateAllValues();
        }
    }

    protected void updateAllValues() {
        update(0, category.getItemCount());
    }

    /**
     * Covers items index through index + count - 1. Updates are held back only when the category
     * has a model; without a model they run at once.
     */
    protected synchronized void update(int index, int count) {
        if (category.getModel() != null && calculating) {
            needsUpdate = true;
        } else {
            CurrentSession.performInsecurely( new VoidOperation() {
                public void execute() {
                    if (expression != null) {
                        Matrix targetTable = expression.getMatrix();
                        XCoordinate.Mutable coord = XCoordinate.cFactory.createMutable(targetTable.getArity());
                        // Every other dimension stays at Integer.MIN_VALUE. Only the category's
                        // axis is set, once for each item.
                        coord.setAllDimensions(Integer.MIN_VALUE);

                        int axis = targetTable.getAxisOf(category);
                        for (int ct = index; ct < index + count; ct++) {
                            Item item = category.getItemAt(ct);
                            coord.setDimensionValue(axis, ct);
                            evaluateSlice(coord, item);
                        }
                    } else {
                        for (int ct = index; ct < index + count; ct++) {
                            Item item = category.getItemAt(ct);
                            // When no expression is held, for example after its matrix was removed
                            // and none remained, each item in the range gets the placeholder
                            // "#EXPR".
                            item.setDescriptorValue(descriptor, "#EXPR");
                        }
                    }
                }
            });
        }
    }

    private void evaluateSlice(XCoordinate coord, Item item) {
        String value = expression.evaluate(coord).getStringRepresentation();
        // Writes only when the string differs, so unchanged values do not trigger the category
        // notification sent by Item.setDescriptorValue.
        if (!value.equals(item.getDescriptorValue(descriptor)))
            item.setDescriptorValue(descriptor, value);
    }

}
