/*
 * Base for Boolean-typed expressions: it fixes their range at false to true with cardinality 3. It
 * groups on the generated expression itself and passes the slot value back unchanged.
 */
package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.internal.GroupingGenerator;

public abstract class BooleanExpression extends ScalarExpression {

  @Override
  public int getCardinality() {
    return 3;
  }

  @Override
  public Object getMax() {
    return (Object)Boolean.TRUE;
  }

  @Override
  public Object getMin() {
    return (Object)Boolean.FALSE;
  }
  
  public final ColumnType getType() {
    return ColumnType.Boolean;
  }

  @Override
  public void generateGrouping(GroupingGenerator generator, String v, boolean summarize) {
    generator.appendGroupingStatement(this, getExpressionJava(generator, false), v, summarize, true);
  }
  
  

}
