/*
 * Implements spreadsheet-style probability and random-number formula functions: permutations,
 * combinations, a discrete probability sum over a value or range, and three random generators.
 * Permutation and Combination get two evaluated arguments through the op hook of BinaryFunction,
 * and RandBetween through mathOp of BinaryMathFunction. Prob and the two no-argument generators
 * implement evaluate directly, appending one value to the supplied result list and returning that
 * list. Bad input yields "#NUM!" or "#VALUE!" error values instead of exceptions. The random
 * functions report that results cannot be cached, and the Mersenne Twister generator is held one
 * per thread.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Cell;
import com.dornelix.general.core.iapi.math.MersenneTwisterFast;
import com.dornelix.general.core.iapi.math.SubxMath;

public abstract class Probability extends Function {
	/**
	 * Prob inherits this single-value return type, while Random and MersenneTwisterRandom declare
	 * their own because they extend AutoRecalcFunction instead.
	 */
	public FunctionParameterType getReturnType() {
		return FunctionParameterType.cValue;
	}

	public static class Permutation extends BinaryFunction {
        public static String cDescription = Messages.getString("Probability0"); //$NON-NLS-1$

		public final static String cName = "permut"; //$NON-NLS-1$

		protected QValue op(QValue arg1, QValue arg2) {
			QValue result;
			
			if (arg1.isNumber() && arg2.isNumber()) {
				// The sign checks run on the raw values before flooring, so n must exceed zero but
				// r may be zero.
				if ((arg1.getNumberValue() > 0) && (arg2.getNumberValue() >= 0)) {
					double      n = Math.floor(arg1.getNumberValue());
					double      r = Math.floor(arg2.getNumberValue());
					
					// r is also capped by the factorial limit from SubxMath, in addition to
					// needing r not greater than n.
					if ((n < r) || (r > SubxMath.maxFactorialArgument())) {
						result = ValueFactory.instance().createErrorValue("#NUM!"); //$NON-NLS-1$
					}
					else {
						double	product = 1;
						// Multiplies the r factors from n-r+1 up to n, which gives n!/(n-r)!; for
						// n=5, r=2 the loop computes 4*5=20, and r=0 leaves the product at 1.
						for (int k = 0; k < r; k++) {
							product *= n - r + 1 + k;
							// Once the product overflows to infinity it compares as at least
							// MAX_VALUE, so the loop stops early with "#NUM!".
							if (product >= Double.MAX_VALUE) {
								result = ValueFactory.instance().createErrorValue("#NUM!"); //$NON-NLS-1$
								return result;
							}
						}
						result = ValueFactory.instance().createValue(product);
					}
				}
				else {
					result = ValueFactory.instance().createErrorValue("#NUM!"); //$NON-NLS-1$
				}
			}
			else {
				result = ValueFactory.instance().createErrorValue("#VALUE!"); //$NON-NLS-1$
			}
			
			return result;
		}

		public String getName() {
			return cName;
		}
		
		public String getDescription() {
			return cDescription;
		}

		public String[] getArgumentNames() {
			return FunctionConstants.permutArgDescription;
		}
		public String getSampleMatrix() {
		    return "Probability"; //$NON-NLS-1$
		}
	}

	public static class Combination extends BinaryFunction {
        public static String cDescription = Messages.getString("Probability3"); //$NON-NLS-1$

		public final static String cName = "combin"; //$NON-NLS-1$

		protected QValue op(QValue arg1, QValue arg2) {
			QValue result;
			
			if (arg1.isNumber() && arg2.isNumber()) {
				double      n = Math.floor(arg1.getNumberValue());
				double      r = Math.floor(arg2.getNumberValue());
				
				// Unlike Permutation, the sign checks here use the floored values, so n=0 is
				// accepted and -0.5 floors to -1 and is rejected.
				if ((r < 0) || (n < 0) || (n < r)) {
					result = ValueFactory.instance().createErrorValue("#NUM!"); //$NON-NLS-1$
				}
				else {
				    double num = SubxMath.combin(n, r);
				    // An infinite result from SubxMath.combin is reported as "#NUM!" rather than
				    // returned.
				    if (num >= Double.MAX_VALUE)
						result = ValueFactory.instance().createErrorValue("#NUM!"); //$NON-NLS-1$
					else
						result = ValueFactory.instance().createValue(num);
				}
			}
			else {
				result = ValueFactory.instance().createErrorValue("#VALUE!"); //$NON-NLS-1$
			}
			
			return result;
		}

		public String getName() {
			return cName;
		}
		
		public String getDescription() {
			return cDescription;
		}

		public String[] getArgumentNames() {
			return FunctionConstants.combinArgDescription;
		}
		public String getSampleMatrix() {
		    return "Probability"; //$NON-NLS-1$
		}
	}

    public static class Prob extends Probability {
        public static String cDescription = Messages.getString("Probability6"); //$NON-NLS-1$


        /**
         * Arguments are the outcome values, their probabilities, a lower bound and an optional
         * upper bound.
         */
        static final FunctionParameterType[] cTypes = 
            { FunctionParameterType.cValueList,
        	  FunctionParameterType.cValueList,
              FunctionParameterType.cValue,
              FunctionParameterType.cOptionalValue
            };

        public final static String cName = "prob"; //$NON-NLS-1$

        public FunctionParameterType[] getArgumentTypes() {
            return cTypes;
        }

        public QValueList evaluate(QValueList[] argumentValues, QValueList result) {
            QValue  value;

            // A non-null error from the arguments becomes the single result value.
            value = errorInArguments(argumentValues);
            if (value != null) {
                result.addValue(ValueFactory.instance().createValue(value));
                return result;
            }

        	QValueList  numList = argumentValues[0];
        	QValueList  probList = argumentValues[1];        	
        	QValue		lowerBound = argumentValues[2].getFirstValue();
        	QValue		upperBound = null;
        	// The upper bound counts only when the fourth argument holds a non-empty first value;
        	// otherwise an exact match against the lower bound is used.
        	if (   (argumentValues[3].size() > 0) 
			    && !argumentValues[3].getFirstValue().isEmpty()) {
        		upperBound = argumentValues[3].getFirstValue();
        	}

            // Mismatched list sizes or invalid probabilities give "#NUM!" before any summing.
            if (!checkArguments(numList, probList)) {
                result.addValue(ValueFactory.instance().createErrorValue("#NUM!"));
                return result;
            }
            
            double 	prob = 0;
            double 	num = lowerBound.getNumberValue();
            
            Cell scratch = new Cell();
            for (int i = 0; i < numList.size(); i++) {
            	if (upperBound != null) {
            		// The range test is inclusive at both ends; with values {1,2,3} and
            		// probabilities {0.2,0.3,0.5}, bounds 2 and 3 sum to 0.8, while lower bound 2
            		// alone matches only 2 and gives 0.3.
            		if (   numList.getValue(i, scratch).getNumberValue() >= num
						&& numList.getValue(i, scratch).getNumberValue() <= upperBound.getNumberValue())
            		prob += probList.getValue(i, scratch).getNumberValue();
            	}
            	else {
            		if (   numList.getValue(i, scratch).getNumberValue() == num)
            		prob += probList.getValue(i, scratch).getNumberValue();
            	}
            }            
        	
            result.addValue(ValueFactory.instance().createValue(prob));
            return result;
        }

        public String getName() {
            return cName;
        }

        public String getDescription() {
            return cDescription;
        }

        public String[] getArgumentNames() {
            return FunctionConstants.probArgDescription;
        }
        public String getSampleMatrix() {
            return "Probability"; //$NON-NLS-1$
        }

        /**
         * Only pairs where both the value and its probability are numbers are checked and
         * totalled; other pairs are skipped. Each probability must lie in 0..1 and the total must
         * be within 0.0001 of 1, so 0.33, 0.33, 0.33 totalling 0.99 fails.
         */
        boolean checkArguments(QValueList numList, QValueList probList) {
        	double	total = 0;
            Cell scratch = new Cell();
            if (numList.size() != probList.size())
            	return false;

            for (int i = 0; i < numList.size(); i++) {
            	if (   numList.getValue(i, scratch).isNumber()
                    && probList.getValue(i, scratch).isNumber()) {

    	            double prob = probList.getValue(i, scratch).getNumberValue();
					if (prob < 0 || prob > 1)
						return false;
					total += prob;
            	}
			}
            
			if (Math.abs(total - 1) > 0.0001)
				return false;
			
            return true;
        }

    }

	public static class Random extends AutoRecalcFunction {
        public static String cDescription = Messages.getString("Probability9"); //$NON-NLS-1$

		static final FunctionParameterType[] cTypes = new FunctionParameterType[] { };

		public final static String cName = "rand"; //$NON-NLS-1$

		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		public QValueList evaluate(QValueList[] argumentValues, QValueList result) {
	    	// Math.random returns a double in the range 0 inclusive to 1 exclusive, drawn anew on
	    	// every evaluation.
	    	result.addValue(ValueFactory.instance().createValue(Math.random())); 
			return result;
		}

		public String getName() {
			return cName;
		}
		
		public String getDescription() {
			return cDescription;
		}

		public String[] getArgumentNames() {
			return FunctionConstants.randArgDescription;
		}

		public FunctionParameterType getReturnType() {
			return FunctionParameterType.cValue;
		}
		public String getSampleMatrix() {
		    return "Basic1"; //$NON-NLS-1$
		}

   	    /**
   	     * Returning false marks the result as not cacheable, since each evaluation yields a
   	     * different number.
   	     */
   	    public boolean canCacheResults() {
   	    	return false;
	    }
	}

    public static class RandBetween extends MathFunctions.BinaryMathFunction {
        public static String cDescription = Messages.getString("Probability_RandBetweenDescription"); //$NON-NLS-1$

		public final static String cName = "randbetween"; //$NON-NLS-1$

		protected QValue mathOp(QValue arg1, QValue arg2) {
			QValue result;
			// Both bounds are rounded to the nearest long before use.
			long a = Math.round(arg1.getNumberValue());
			long b = Math.round(arg2.getNumberValue());
			
			// floor(random*(b-a+1)) lies in 0..b-a, so adding a gives an integer in a..b
			// inclusive; for a=1, b=6 a draw of 0.999 gives floor(5.994)=5, plus 1 is 6.
			double randLong = Math.floor(Math.random() * (b - a + 1)) + a;
			
    		result = ValueFactory.instance().createValue(randLong);
    				
    		return result;
		}

		public String getName() {
			return cName;
		}
		
		public String getDescription() {
			return cDescription;
		}

		public String[] getArgumentNames() {
	        String[] names = {Messages.getString("Probability_RandBetweenLowerBound"), //$NON-NLS-1$
								Messages.getString("Probability_RandBetweenUpperBound")}; //$NON-NLS-1$
			return names;
		}

   	    public boolean canCacheResults() {
   	    	return false;
	    }
	}

    public static class MersenneTwisterRandom extends AutoRecalcFunction {
    	/**
    	 * Each thread gets its own generator, created lazily on its first get, so threads never
    	 * share generator state.
    	 */
    	private static final ThreadLocal<MersenneTwisterFast> sTwister = new ThreadLocal<MersenneTwisterFast>() {
    		@Override
    		public MersenneTwisterFast initialValue() {
    			return new MersenneTwisterFast();
    		}
    	};

    	public static String cDescription = Messages.getString("Probability10"); //$NON-NLS-1$

		static final FunctionParameterType[] cTypes = new FunctionParameterType[] { };

		public final static String cName = "randmt"; //$NON-NLS-1$

		public FunctionParameterType[] getArgumentTypes() {
			return cTypes;
		}

		public QValueList evaluate(QValueList[] argumentValues, QValueList result) {
	    	// nextDouble is called on the calling thread's generator, giving one new value per
	    	// evaluation.
	    	result.addValue(ValueFactory.instance().createValue(sTwister.get().nextDouble())); 
			return result;
		}

		public String getName() {
			return cName;
		}
		
		public String getDescription() {
			return cDescription;
		}

		public String[] getArgumentNames() {
			return FunctionConstants.randArgDescription;
		}

		public FunctionParameterType getReturnType() {
			return FunctionParameterType.cValue;
		}
		public String getSampleMatrix() {
		    return "Basic1"; //$NON-NLS-1$
		}

   	    /**
   	     * Not cacheable for the same reason as Random: every evaluation draws a fresh value.
   	     */
   	    public boolean canCacheResults() {
   	    	return false;
	    }
	}
}
