/*
 * Implements first and last over a list. The shared evaluate reads the optional second argument as
 * a flag for skipping empty entries and delegates the search to the subclass's find. A result is
 * added only when find returns a value, so an empty list, or an all-empty list when skipping,
 * leaves the result list empty.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;

public abstract class FirstLast extends Function {

	
	
	static final FunctionParameterType [] argTypes = {
		FunctionParameterType.cValueList,
		FunctionParameterType.cOptionalValue
	};
	
	static final String [] argumentDescriptions = {
		Messages.getString("FirstLast0"), //$NON-NLS-1$
		Messages.getString("FirstLast1") //$NON-NLS-1$
	};

	
	public String[] getArgumentNames() {
		return argumentDescriptions;
	}

	public QValueList evaluate(QValueList[] argumentValues, QValueList resultValueList) {
				
		// The optional second argument is read through getSafeFirstValue, and its boolean decides
		// whether empty entries are skipped.
		QValue v = find(argumentValues[0], argumentValues[1].getSafeFirstValue().getBooleanValue());
		
		if(v!=null) {
			resultValueList.addValue(v);
		}
		
		return resultValueList;
	}
	
	protected abstract QValue find(QValueList valueList, boolean ignoreEmpty);

	public FunctionParameterType[] getArgumentTypes() {
		return argTypes;
	}

	public FunctionParameterType getReturnType() {
		return FunctionParameterType.cValue;
	}

	public String getSampleMatrix() {
		return "Range"; //$NON-NLS-1$
	}

	public static class First extends FirstLast {
		
		public static String cDescription = Messages.getString("TextFunctions77"); //$NON-NLS-1$
		
		public static final String cName="first"; //$NON-NLS-1$

		public String getName() {
			return cName;
		}

		
		public String getDescription() {
			return cDescription;
		}

		/**
		 * With skipping on, [empty, 3, 4] gives 3. With skipping off it gives the empty value at
		 * index 0. Null means nothing was found.
		 */
		protected QValue find(QValueList valueList, boolean ignoreEmpty) {
			
			if(ignoreEmpty) {
				int end = valueList.size();
				for(int ct=0; ct<end; ct++) {
					QValue v = valueList.getValue(ct);
					if(!v.isEmpty()) {
						return v;
					}
				}
				
				return null;
				
			}
			
			if(valueList.size()>0) {
				return valueList.getValue(0);
			}
			
			return null;
		}
		
	}

	public static class Last extends FirstLast {
		
		public static String cDescription = Messages.getString("TextFunctions88"); //$NON-NLS-1$
		
		public static final String cName="last"; //$NON-NLS-1$

		public String getName() {
			return cName;
		}
		
		public String getDescription() {
			return cDescription;
		}

		/**
		 * This mirrors First but scans from the end. With skipping on, [1, 2, empty] gives 2; with
		 * skipping off it gives the trailing empty value.
		 */
		protected QValue find(QValueList valueList, boolean ignoreEmpty) {
			
			if(ignoreEmpty) {
			
				for(int ct=valueList.size()-1; ct>= 0; ct--) {
					QValue v = valueList.getValue(ct);
					if(!v.isEmpty()) {
						return v;
					}
				}
				
				return null;
				
			}
			
			if(valueList.size()>0) {
				return valueList.getValue(valueList.size()-1);
			}
			
			return null;
		}
	}

}
