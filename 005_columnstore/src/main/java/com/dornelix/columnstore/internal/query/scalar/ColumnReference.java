/*
 * Refers to one stored column and renders its value as generated Java through the generator's
 * variable for that column. Min, max and cardinality come from the column's data. Mapped columns
 * are grouped on their map offset and translated back through the map, while other columns group
 * on their raw value.
 */
package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.XColumnDefinition;
import com.dornelix.columnstore.api.column.XColumn;
import com.dornelix.columnstore.api.column.XDateColumn;
import com.dornelix.columnstore.api.column.XDoubleColumn;
import com.dornelix.columnstore.api.column.XIntColumn;
import com.dornelix.columnstore.api.query.scalar.XColumnReference;
import com.dornelix.columnstore.internal.GroupingGenerator;
import com.dornelix.columnstore.internal.QualifierGenerator;

public class ColumnReference extends ScalarExpression implements XColumnReference {

  
  XColumnDefinition column;
  
  public ColumnReference(XColumnDefinition column) {
    this.column = column;
  }

  @Override
  public ColumnType getType() {
    return column.getType();
  }

  // XColumnReference (API) implementation
  @Override
  public XColumnDefinition getColumn() {
    return column;
  }

  @Override
  public void generateGrouping(GroupingGenerator generator, String v, boolean summarize) {
    // addColumn supplies the generated variable name for the column, and both branches build on
    // it.
    String c = generator.addColumn(column);
    // A Mapped column groups on its offset into the map, so slot v is turned back into a value by
    // indexing getMap(). Other columns group on the typed value getter and keep v as it is,
    // passing false as the last flag where the mapped branch passes true.
    if (column.getData() instanceof XColumn.Mapped) {
      generator.appendGroupingStatement(this,
          c+".getMapOffset()",
          c + ".getMap()["+v+"]",
          summarize,
          true);
    } else {
      generator.appendGroupingStatement(this, 
          c+"."+column.getType().getValueGetter()+"()",
          v,
          summarize,
          false);
    }
  }

  @Override
  public String _getExpressionJava(QualifierGenerator generator, boolean aggregationAllowed) {
    return generator.addColumn(column)+"."+column.getType().getValueGetter()+"()";
  }
  /**
   * Unlike _getExpressionJava, reads through the generic get() instead of the type's value getter.
   */
  public String getColumnGetterJava(QualifierGenerator generator) {
    return generator.addColumn(column)+".get()";
  }
  
  @Override 
  public String toString() {
    return column.getName();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((column == null) ? 0 : column.hashCode());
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
    ColumnReference other = (ColumnReference) obj;
    if (column == null) {
      if (other.column != null)
        return false;
    } else if (!column.equals(other.column))
      return false;
    return true;
  }

  @Override
  public int getCardinality() {
    // Only Mapped data reports a size; any other column yields 0.
    if (column.getData() instanceof XColumn.Mapped) {
      return ((XColumn.Mapped)column.getData()).getMapSize();
    }
    return 0;
  }

  @Override
  public Object getMax() {
    // The results are autoboxed, so Bin's casts to Integer or Double hold for int and double
    // columns; any column kind other than these three gives null.
    XColumn col = column.getData();
    if (col instanceof XDoubleColumn) {
      return ((XDoubleColumn)col).getMaxDouble();
    } else if (col instanceof XIntColumn) {
      return ((XIntColumn)col).getMaxInt();
    } else if (col instanceof XDateColumn) {
      return ((XDateColumn)col).getMaxDate();
    }
    return null;
  }

  @Override
  public Object getMin() {
    XColumn col = column.getData();
    if (col instanceof XDoubleColumn) {
      return ((XDoubleColumn)col).getMinDouble();
    } else if (col instanceof XIntColumn) {
      return ((XIntColumn)col).getMinInt();
    } else if (col instanceof XDateColumn) {
      return ((XDateColumn)col).getMinDate();
    }
    return null;
  }
  
@Override
public boolean hasAggregation() {
	return false;
}

}
