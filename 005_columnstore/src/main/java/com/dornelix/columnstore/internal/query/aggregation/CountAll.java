/*
 * Counts rows by defining an int counter that the generated code increments on each update
 * statement and adds to when copying state from another instance, o.
 */
package com.dornelix.columnstore.internal.query.aggregation;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.internal.QualifierGenerator;

public class CountAll extends Aggregation{
	
	public String generate(QualifierGenerator qg) {
		String varName = qg.defineCalculationVariable(int.class, null);
		qg.appendUpdateStatement(new StringBuilder(varName).append("++;").toString());
		qg.appendCopyStateFromStatement(new StringBuilder(varName).append(" += o.").append(varName).append(";").toString());
		return varName;
	}

	@Override
	public ColumnType getType() {
		return ColumnType.Integer;
	}

	@Override
	public int hashCode(){
		return 31;
	}
	
	public boolean equals(Object rhs){
		// Any two CountAll instances are equal, which matches the constant hashCode.
		if (rhs != null && getClass() == rhs.getClass()){
			return true;
		}
		return false;
	}
	
	@Override
	public String toString(){
		return "Count";
	}

}
