/*
 * When aggregation is allowed, code generation first asks the generator for a grouping reference
 * to this expression and emits that reference if one exists. Otherwise, or when aggregation is not
 * allowed, it delegates to the subclass's _getExpressionJava. Because the entry method is final,
 * no subclass can skip that lookup.
 */
package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.internal.QualifierGenerator;
import com.dornelix.columnstore.internal.query.Expression;

/**
 * A ScalarExpression represents any scalar operation, as opposed to a simple
 * column or constant reference.
 */
public abstract class ScalarExpression extends Expression {

    public final String getExpressionJava(QualifierGenerator generator,
                                          boolean aggregationAllowed) {
        if (aggregationAllowed) {
            String groupingReference = generator.getGroupingReference(this);
            if (groupingReference != null)
                return groupingReference;
        }
        return _getExpressionJava(generator,aggregationAllowed);
    }

    protected abstract String _getExpressionJava(QualifierGenerator generator,
                                                 boolean aggregationAllowed);
   
}
