/*
 * Defines the infix comparison operators as subclasses of one base that evaluates two values and
 * returns a true or false value. The base op treats an empty operand as zero and calls compare on
 * the first operand. Each subclass's isTrue then decides which compare results count as a match.
 * Equality and inequality override op with their own handling of empties. The remaining subclasses
 * differ only in isTrue and the symbol that getName returns.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.value.ValueFactory;

public abstract class ComparatorFunction extends BinaryFunction
{
	public static String cDescription = Messages.getString("Comparator0");
    public static QValue cZero = ValueFactory.instance().createValue(0.0);

	@Override
	public String getDescription()
	{
		return cDescription;
	}
	
	/**
	 * Example for <: an empty first operand and 3 become 0 compared with 3; if compare reports -1,
	 * isTrue returns true and cTrue is produced.
	 */
	protected QValue op(QValue arg1, QValue arg2) {		
		if (arg1.isEmpty()) {
			arg1 = cZero;
		}
		if (arg2.isEmpty()) {
			arg2 = cZero;
		}
		if (isTrue(arg1.compare(arg2))) {
			return ValueFactory.cTrue;
		} else {
			return ValueFactory.cFalse;
		}
	}
    
    @Override
	public boolean isInfix()
	{
		return true;
	}
			
	/**
	 * Receives the result of arg1.compare(arg2); LessThan and GreaterThan match only exactly -1
	 * and exactly 1, while the or-equal forms match anything except the opposite extreme.
	 */
	protected abstract boolean isTrue(int ct);
    
    public static class EqualTo extends ComparatorFunction
    {
        @Override
		protected QValue op(QValue arg1, QValue arg2) 
        {       
        	// An empty operand equals another empty or a number equal to zero and nothing else, so
        	// empty compared with text gives false instead of comparing zero with the text.
        	if (arg1.isEmpty()) {
			    return (arg2.isEmpty() || (arg2.isNumber() && arg2.getNumberValue() == 0))? ValueFactory.cTrue : ValueFactory.cFalse;
		    } else if (arg2.isEmpty()) {
			    return (arg1.isNumber() && arg1.getNumberValue() == 0)? ValueFactory.cTrue : ValueFactory.cFalse;
		    } else {
		    	return (arg1.compare(arg2) == 0) ? ValueFactory.cTrueValue : ValueFactory.cFalse;
        	}
        }
        
            @Override
		protected boolean isTrue(int ct) {return ct == 0;}

		@Override
		public String getName() {return "=";}
    }
    
    public static class NotEqualTo extends ComparatorFunction
    {

		protected QValue op(QValue arg1, QValue arg2) {		
		
			// Mirrors EqualTo.op with the results of each branch swapped, so empty is not unequal
			// to empty or to a numeric zero.
			if (arg1.isEmpty()) {
			    return (arg2.isEmpty() || (arg2.isNumber() && arg2.getNumberValue() == 0))? ValueFactory.cFalse : ValueFactory.cTrue;
		    } else if (arg2.isEmpty()) {
			    return (arg1.isNumber() && arg1.getNumberValue() == 0)? ValueFactory.cFalse : ValueFactory.cTrue;
		    } else {
			    return (arg1.compare(arg2) == 0)? ValueFactory.cFalse : ValueFactory.cTrue;
		    }
		}

		@Override
		protected boolean isTrue(int ct) {return ct != 0;}
		
		@Override
		public String getName() {return "<>";}
	}
    
    /**
     * Same behavior as <>, exposed under the alternative symbol !=.
     */
    public static class NotEqualTo2 extends NotEqualTo
    {
    	@Override
    	public String getName() {return "!=";}
    }
    
    public static class LessThan extends ComparatorFunction
    {
        @Override
		protected boolean isTrue(int ct) {return ct == -1;}
		@Override
		public String getName() {return "<";}
        
    }
    
    public static class LessThanOrEqualTo extends ComparatorFunction
    {
        /**
         * Any compare result other than 1 matches, so both an equal and a smaller first operand
         * give true.
         */
        @Override
		protected boolean isTrue(int ct) {return ct != 1;}
		@Override
		public String getName() {return "<=";}
        
    }

    public static class GreaterThanOrEqualTo extends ComparatorFunction
    {
        @Override
		protected boolean isTrue(int ct) {return ct != -1;}
		@Override
		public String getName() {return ">=";}
        
    }

    public static class GreaterThan extends ComparatorFunction
    {
        @Override
		protected boolean isTrue(int ct) {return ct == 1;}
		@Override
		public String getName() {return ">";}
		
    }
}
