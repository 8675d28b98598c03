/*
 * Buckets an Integer or Double expression into bins of width bucket, numbering each value
 * floor((value - start) / bucket) in generated Java source. _getExpressionJava yields that raw bin
 * number, while generateGrouping yields a compact slot where 0 holds nulls and the bin of the
 * target's minimum lands at 1. getMin, getMax and getCardinality all derive from the target's min
 * and max, which keeps the reported range aligned with the slots. The result is always typed
 * Integer, so a Bin can itself be binned again.
 */
package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.column.XDoubleColumn;
import com.dornelix.columnstore.api.column.XIntColumn;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.scalar.XBin;
import com.dornelix.columnstore.internal.GroupingGenerator;
import com.dornelix.columnstore.internal.QualifierGenerator;
import com.dornelix.columnstore.internal.query.Expression;

public class Bin extends ScalarExpression implements XBin{

  Expression target;
  double start;
  double bucket;
  
  public Bin(XExpression target, double start, double bucket) {
    this.target = (Expression)target;
    this.start = start;
    this.bucket = bucket;
    // Only numeric targets pass, since every generated function below takes an int or a double.
    if (target.getType() != ColumnType.Integer && target.getType() != ColumnType.Double) {
      throw new IllegalArgumentException("Invalid type for binning: " + target.getType());
    }
    
  }

  @Override
  public double getBucket() {
    return bucket;
  }

  @Override
  public double getStart() {
    return start;
  }

  @Override
  public XExpression getTarget() {
    return target;
  }


  @Override
  public void generateGrouping(GroupingGenerator generator, String v, boolean summarize) {
    // One below the lowest bin, so the lowest bin maps to slot 1 and slot 0 stays free for null;
    // with start 0, bucket 10 and a target min of 5 this is -1, and value 5 goes to slot 0 - (-1)
    // = 1.
    int minBucket = minBucket() - 1;
    String function;
    switch(target.getType()) {
      case Integer:
        // 2147483647 is Integer.MAX_VALUE, the int null marker that Conversion also reads as null;
        // it goes to slot 0.
        function = generator.defineFunction("int", 
            "(int v){ return v == 2147483647 ? 0 : " +
            "((int)java.lang.Math.floor((v - "+start+") / "+bucket+") - "+minBucket+");}");
        break;
      case Double:
        function = generator.defineFunction("int", 
            "(double v){ return v == "+XDoubleColumn.class.getName()+".cNullMarker ? 0 : " +
            "((int)java.lang.Math.floor((v - "+start+") / "+bucket+") - "+minBucket+");}");

        break;
      default:
        throw new IllegalArgumentException("Invalid type for binning: " + target.getType());
    }
    // Inverts the slot mapping: slot 0 becomes the int null marker and any other slot v becomes
    // bin v + minBucket.
    String mappingReturnValue = "("+v+" == 0 ? "+XIntColumn.class.getName()+".cNullMarker : "+
                                         v + " + "+ minBucket + ")";

    // call this function when fetching the key.
    generator.appendGroupingStatement(this, function+"("+target.getExpressionJava(generator, false)+")", 
        mappingReturnValue, summarize, true);
    
  }
  
  /**
   * The casts require the target's getMin to return a boxed Integer or Double matching its type.
   */
  private int minBucket() {
    int minBucket;
    switch(target.getType()) {
      case Integer:
        minBucket = (int)Math.floor(((Integer)target.getMin() - start) / bucket);
        break;
      case Double:
        minBucket = (int)Math.floor(((Double)target.getMin() - start) / bucket);

        break;
      default:
        throw new IllegalArgumentException("Invalid type for binning: " + target.getType());
    }
    return minBucket;
  }

  @Override
  public String _getExpressionJava(QualifierGenerator generator, boolean aggregationAllowed) {
    String f;
    switch (target.getType()) {
      case Integer:
        // Here the bin is not shifted, and a null input yields the int null marker instead of slot
        // 0.
        f = generator.defineFunction("int", 
            "(int v){ return v == 2147483647 ? 2147483647 : " +
            "((int)java.lang.Math.floor((v - "+start+") / "+bucket+"));}");
        break;
      case Double:
        f = generator.defineFunction("int", 
            "(double v){ return v == "+XDoubleColumn.class.getName()+".cNullMarker ? 2147483647 : " +
            "((int)java.lang.Math.floor((v - "+start+") / "+bucket+"));}");
        break;
      default:
        throw new IllegalArgumentException("Invalid type for binning: " + target.getType());
    }
    return f + "("+target.getExpressionJava(generator, aggregationAllowed)+")";
  }

  /**
   * Counts the bins from the target's min to its max, plus the null slot; with the example above
   * and a max of 37, bins 0 to 3 give 5, matching slots 0 to 4.
   */
  @Override
  public int getCardinality() {
    int minBucket, maxBucket;
    switch(target.getType()) {
      case Integer:
        minBucket = (int)Math.floor(((Integer)target.getMin() - start) / bucket);
        maxBucket = (int)Math.floor(((Integer)target.getMax() - start) / bucket);
        break;
      case Double:
        minBucket = (int)Math.floor(((Double)target.getMin() - start) / bucket);
        maxBucket = (int)Math.floor(((Double)target.getMax() - start) / bucket);

        break;
      default:
        throw new IllegalArgumentException("Invalid type for binning: " + target.getType());
    }
    return maxBucket - minBucket + 2;
  }
  public String toString() {
    return "("+target.toString() + " - " + start + ") / " + bucket;
  }

  @Override
  public ColumnType getType() {
    return ColumnType.Integer;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    long temp;
    // Doubles compare by bit pattern here and in equals, so 0.0 and -0.0 differ while NaN equals
    // itself.
    temp = Double.doubleToLongBits(bucket);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(start);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    result = prime * result + ((target == null) ? 0 : target.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    Bin other = (Bin) obj;
    if (Double.doubleToLongBits(bucket) != Double.doubleToLongBits(other.bucket))
      return false;
    if (Double.doubleToLongBits(start) != Double.doubleToLongBits(other.start))
      return false;
    if (target == null) {
      if (other.target != null)
        return false;
    } else if (!target.equals(other.target))
      return false;
    return true;
  }

  @Override
  public Object getMax() {
    // minBucket + (maxBucket - minBucket + 2) - 2 reduces to the bin of the target's maximum.
    return (Object)(minBucket() + getCardinality() - 2);
  }

  @Override
  public Object getMin() {
    return (Object) minBucket();
  }

@Override
public boolean hasAggregation() {
	return target.hasAggregation();
}

}
