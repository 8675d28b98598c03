/*
 * Implements spreadsheet-style regression functions over two parallel value lists: the linear
 * slope, intercept and forecast, Pearson correlation and its square, the standard error of the
 * estimate, and an exponential fit y = A·e^(B·x). Each nested Function subclass first checks its
 * arguments through errorInArguments, then takes the lists out of the argument array and hands
 * them to a static helper, adding one value to the result list. The helpers pair the lists index
 * by index and count only positions where both values are numbers, so text or blank entries drop
 * pairs instead of failing. Errors are returned as error values (#N/A, #DIV/0!, #NUM!, #VALUE!),
 * not thrown, and chained callers such as Forecast and PearsonSquared stop at the first one.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Cell;

/**
 * Base for the functions below: each returns a single value and takes two value lists, unless a
 * subclass overrides getArgumentTypes.
 */
public abstract class Regression extends Function {
	public FunctionParameterType getReturnType()
	{
		return FunctionParameterType.cValue;
	}
	
	/**
	 * Default signature, used unchanged by Intercept, Pearson, PearsonSquared, Slope and
	 * StandardError.
	 */
	static final FunctionParameterType[] cArgTypes = 
		new FunctionParameterType[] { FunctionParameterType.cValueList, FunctionParameterType.cValueList };
	
	public FunctionParameterType[] getArgumentTypes()
	{
		return cArgTypes;
	}

	/**
	 * Predicts y at a target x from the least-squares line through the known pairs.
	 */
	public static class Forecast extends Regression
	{
		public static String cDescription = Messages.getString("Regression0"); //$NON-NLS-1$
		/**
		 * Argument order is the target x, then the known y values, then the known x values.
		 */
		static final FunctionParameterType[] cTypes = 
			new FunctionParameterType[] { FunctionParameterType.cValue, FunctionParameterType.cValueList, FunctionParameterType.cValueList };
		
		public static final String cName = "forecast"; //$NON-NLS-1$

		public FunctionParameterType[] getArgumentTypes()
		{
			return cTypes;
		}
		
		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			// A non-null value from errorInArguments is wrapped and returned as the only result,
			// before any list is read.
			QValue value = errorInArguments(argumentValues); 
			if(value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
		
			QValue xValue = argumentValues[0].getFirstValue();
			QValueList yValues = argumentValues[1];
			QValueList xValues = argumentValues[2];
			
			// A non-numeric target x yields #VALUE! before any fitting is done.
			if(!xValue.isNumber())
			{
				result.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
				return result;
			}

			// The helpers take (xList, yList), the reverse of the function's argument order, so
			// the lists are swapped here.
			QValue slope = slope(xValues, yValues);
			if(slope.isError())
			{
				result.addValue(slope);
				return result;
			}
			
			// The slope already computed is passed in, so the line is not fitted a second time.
			QValue intercept = intercept(xValues, yValues, slope);
			if(intercept.isError())
			{
				result.addValue(intercept);
				return result;
			}
			
			// Example: xs {1,2,3} and ys {2,4,7} give slope 2.5 and intercept about -0.667, so a
			// target x of 4 forecasts about 9.333.
			double y = intercept.getNumberValue() + slope.getNumberValue() * xValue.getNumberValue();
			
			result.addValue(ValueFactory.instance().createValue(y));
			
			return result;
		}

		public String getName() 
		{
			return cName;
		}

		public String getDescription()
		{
			return cDescription;
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.forecastArgDescription;
		}	
		
		public String getSampleMatrix()
		{
			return "Regression"; //$NON-NLS-1$
		}	
	}
	
	/**
	 * Arguments are the known y values, then the known x values. The result comes from the
	 * two-argument intercept helper, which fits the slope itself.
	 */
	public static class Intercept extends Regression
	{
		public static String cDescription = Messages.getString("Regression3"); //$NON-NLS-1$
		
		public static final String cName = "intercept"; //$NON-NLS-1$

		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues); 
			if(value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
		
			QValueList yValues = argumentValues[0];
			QValueList xValues = argumentValues[1];
			
			result.addValue(intercept(xValues, yValues));
			
			return result;
		}

		public String getName() 
		{
			return cName;
		}

		public String getDescription()
		{
			return cDescription;
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.interceptArgDescription;
		}	
		public String getSampleMatrix()
		{
			return "Regression"; //$NON-NLS-1$
		}		
	}
	
	/**
	 * A slope error such as #N/A or #DIV/0! is returned unchanged, so the intercept is only
	 * computed from a numeric slope.
	 */
	public static QValue intercept(QValueList xList, QValueList yList)
	{
		QValue slope = slope(xList, yList);
		if(slope.isError()) return slope;
		
		return intercept(xList, yList, slope);
	}

	/**
	 * Counts only indices where both values are numbers, the same rule slope uses, so when the
	 * slope came from slope() on these lists the means cover the same pairs. Example: xs {1,2,3},
	 * ys {2,4,7} and slope 2.5 give means 2 and 13/3, so the intercept is 13/3 − 5 ≈ -0.667.
	 */
	public static QValue intercept(QValueList xList, QValueList yList, QValue slope)
	{
		double xMean = 0, yMean = 0;
		
		Cell scratchX = new Cell();
		Cell scratchY = new Cell();
		
		int end = xList.size();
		int count = 0;
		
		for(int i = 0; i < end; i++)
		{
			if(xList.getValue(i, scratchX).isNumber() && yList.getValue(i, scratchY).isNumber())
			{
				xMean += xList.getValue(i, scratchX).getNumberValue();
				yMean += yList.getValue(i, scratchY).getNumberValue();
				
				count++;
			}
		}
		
		// With no numeric pairs there are no means to take, so #DIV/0! is returned instead of
		// dividing by zero.
		if(count == 0) return ValueFactory.instance().createErrorValue("#DIV/0!"); //$NON-NLS-1$
		
		xMean /= (double)count;
		yMean /= (double)count;
		
		// the regression line passes through the point of means
		double intercept = yMean - slope.getNumberValue() * xMean;
		
		return ValueFactory.instance().createValue(intercept);
		
	}
	
	// These functions yield a regression line y = a * e^(b * x)
 	public static class ExpForecast extends Regression
	{
		public static String cDescription = Messages.getString("Regression_ExpForecastDescription"); //$NON-NLS-1$
		/**
		 * Arguments are the target x, the known y values, the known x values, then an optional
		 * flag that chooses the fitting mode.
		 */
		static final FunctionParameterType[] cTypes = 
			new FunctionParameterType[] { FunctionParameterType.cValue, FunctionParameterType.cValueList, 
										  FunctionParameterType.cValueList, FunctionParameterType.cOptionalValue };
		
		public static final String cName = "expforecast"; //$NON-NLS-1$

		public FunctionParameterType[] getArgumentTypes()
		{
			return cTypes;
		}
		
		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues); 
			if(value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
		
			QValue xValue = argumentValues[0].getSafeFirstValue();
			QValueList yList = argumentValues[1];
			QValueList xList = argumentValues[2];
			// A true flag selects simple mode, which fits ln y by ordinary least squares; false
			// selects the fit weighted by y.
			boolean simple = argumentValues[3].getSafeFirstValue().getBooleanValue();
			
			if(!xValue.isNumber())
			{
				result.addValue(ValueFactory.instance().createErrorValue("#VALUE!")); //$NON-NLS-1$
				return result;
			}
			
			// A new ExpIntermediates is built for each call, and calc must run before isError,
			// getA or getB are read.
			ExpIntermediates calc = new ExpIntermediates(simple);
			calc.calc(xList, yList);
			
			if(calc.isError())
			{
				result.addValue(calc.getError());
			}
			else
			{
				// Evaluates A·e^(B·x). For the fit A = 1, B = 1 and a target x of 2, this gives e²
				// ≈ 7.389.
				result.addValue(ValueFactory.instance().createValue(calc.getA() * Math.exp(calc.getB() * xValue.getNumberValue())));
			}
			
			return result;
		}

		public String getName() 
		{
			return cName;
		}

		public String getDescription()
		{
			return cDescription;
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.expForecastArgDescription;
		}	
		
		
	}
	
	/**
	 * Returns the fitted coefficient A of y = A·e^(B·x). Arguments are the known ys, the known xs
	 * and the optional mode flag.
	 */
	public static class ExpA extends Regression
	{
		public static String cDescription = Messages.getString("Regression_ExpADescription"); //$NON-NLS-1$
		static final FunctionParameterType[] cTypes = 
			new FunctionParameterType[] { FunctionParameterType.cValueList, FunctionParameterType.cValueList, 
										  FunctionParameterType.cOptionalValue };
		
		public static final String cName = "expa"; //$NON-NLS-1$

		public FunctionParameterType[] getArgumentTypes()
		{
			return cTypes;
		}		
		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues); 
			if(value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
		
			QValueList yValues = argumentValues[0];
			QValueList xValues = argumentValues[1];
			
			boolean simple = argumentValues[2].getSafeFirstValue().getBooleanValue();
			
			result.addValue(expA(xValues, yValues, simple));
			
			return result;
		}

		public String getName() 
		{
			return cName;
		}

		public String getDescription()
		{
			return cDescription;
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.expRegressionArgDescription;
		}		
	}

	/**
	 * Returns the fitted exponent B of y = A·e^(B·x), taking the same arguments as ExpA.
	 */
	public static class ExpB extends Regression
	{
		public static String cDescription = Messages.getString("Regression_ExpBDescription"); //$NON-NLS-1$
		static final FunctionParameterType[] cTypes = 
			new FunctionParameterType[] { FunctionParameterType.cValueList, FunctionParameterType.cValueList, 
										  FunctionParameterType.cOptionalValue };
		
		public static final String cName = "expb"; //$NON-NLS-1$

		public FunctionParameterType[] getArgumentTypes()
		{
			return cTypes;
		}		

		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues); 
			if(value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
		
			QValueList yValues = argumentValues[0];
			QValueList xValues = argumentValues[1];
			
			boolean simple = argumentValues[2].getSafeFirstValue().getBooleanValue();
			
			result.addValue(expB(xValues, yValues, simple));
			
			return result;
		}

		public String getName() 
		{
			return cName;
		}

		public String getDescription()
		{
			return cDescription;
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.expRegressionArgDescription;
		}		
	}
	
	/**
	 * Accumulates sums over the counted pairs and solves for A and B. The two modes fill different
	 * sums. After calc, either error is set or A and B hold the fit.
	 */
	private static class ExpIntermediates
	{
		/**
		 * Stays null unless calc meets a problem; isError reports whether it is set.
		 */
		private QValue error = null;
		private boolean simple;
		/**
		 * Sums over counted pairs: x, y and lny are Σx, Σy and Σln y; x2 is Σx², xlny is Σx·ln y,
		 * x2y is Σx²y, ylny is Σy·ln y, xy is Σxy and xylny is Σxy·ln y. Simple mode uses count,
		 * x, lny, x2 and xlny. Weighted mode uses y, x2y, ylny, xy and xylny.
		 */
		private double x, y, lny, x2, xlny, x2y, ylny, xy, xylny, denom, A, B;
		
		public ExpIntermediates(boolean simple)
		{
			this.simple = simple;
		}
		
		public void calc(QValueList xList, QValueList yList)
		{
			// Lists of different lengths are rejected with #N/A before any pair is read.
			if(xList.size() != yList.size())
			{
				error = ValueFactory.instance().createErrorValue("#N/A"); //$NON-NLS-1$
				return;
			}

			// Sums and coefficients are zeroed at the start of each calc.
			denom = A = B = 0.0;
			xylny = xy = ylny = x2y = xlny = x2 = lny = y = x = 0;
			
			Cell scratchX = new Cell();
			Cell scratchY = new Cell();
			
			int end = xList.size();
			int count = 0;
			
			for(int i = 0; i < end; i++)
			{
				if(xList.getValue(i, scratchX).isNumber() && yList.getValue(i, scratchY).isNumber())
				{
					double xi = xList.getValue(i, scratchX).getNumberValue();
					double yi = yList.getValue(i, scratchY).getNumberValue();
					// The logarithm is undefined for zero or negative y, so any counted pair with
					// y ≤ 0 stops the fit with #NUM!.
					if(yi <= 0.0)
					{
						error = ValueFactory.instance().createErrorValue("#NUM!"); //$NON-NLS-1$
						return;
					}
					double lnyi = Math.log(yi);
										
					x += xi;
					y += yi;
					if(simple)
					{
						lny += lnyi;
						x2 += xi * xi;
						xlny += xi * lnyi;
					}
					else
					{
						x2y += xi * xi * yi;
						ylny += yi * lnyi;
						xy += xi * yi;
						xylny += xi * yi * lnyi;
					}
					
					count++;
				}
			}
			
			// If no index holds two numbers, there is nothing to fit, and #N/A is returned.
			if(count == 0)
			{
				error = ValueFactory.instance().createErrorValue("#N/A"); //$NON-NLS-1$
				return;
			}
						
			// Simple mode uses nΣx² − (Σx)², which is zero when all counted x values are equal.
			// Weighted mode uses Σy·Σx²y − (Σxy)², the same form with each point weighted by its
			// y.
			denom = simple ? count * x2 - x * x : y * x2y - xy * xy;  
			
			// A zero determinant leaves no unique fit, reported as #DIV/0!.
			if(denom == 0.0)
			{
				error = ValueFactory.instance().createErrorValue("#DIV/0!"); //$NON-NLS-1$
				return;
			}			
			
			if(simple)
			{
				// Ordinary least squares on ln y = ln A + B·x, exponentiating the intercept to get
				// A. Example: xs {0,1} and ys {1,e} give count 2, Σx 1, Σx² 1, Σln y 1, Σx·ln y 1
				// and denom 1, so A = e⁰ = 1 and B = 1.
				A = Math.exp((lny * x2 - x * xlny) / denom);
				B = (count * xlny - x * lny) / denom;
			}
			else
			{
				// The same normal equations with weight y on each point. For xs {0,1} and ys
				// {1,e}: Σy = 1+e, Σx²y = e, Σxy = e, Σy·ln y = e, Σxy·ln y = e and denom = e.
				// This gives A = 1 and B = 1, matching simple mode because those points lie
				// exactly on y = e^x.
				A = Math.exp((x2y * ylny - xy * xylny) / denom);
				B = (y * xylny - xy * ylny) / denom;
			}
		}
		
		public boolean isError()
		{
			if(error != null) return true;
			
			else return false;
		}
		
		public QValue getError()
		{
			return error;
		}
		
		public double getA()
		{
			return A;
		}
		public double getB()
		{
			return B;
		}
		
	}
	
	/**
	 * Runs a full fit and returns A, or the fit's error value unchanged.
	 */
	public static QValue expA(QValueList xList, QValueList yList, boolean simple)
	{
		ExpIntermediates calc = new ExpIntermediates(simple);
		calc.calc(xList, yList);
		
		if(calc.isError()) return calc.getError();
		
		return ValueFactory.instance().createValue(calc.getA());
	}
	
	/**
	 * Runs a full fit and returns B, or the fit's error value unchanged.
	 */
	public static QValue expB(QValueList xList, QValueList yList, boolean simple)
	{
		ExpIntermediates calc = new ExpIntermediates(simple);
		calc.calc(xList, yList);

		if(calc.isError()) return calc.getError();
		
		return ValueFactory.instance().createValue(calc.getB());
	}
	
	/**
	 * Unlike the other two-list functions, the arguments are taken in x, y order. The formula is
	 * symmetric in x and y, so the order does not change r.
	 */
	public static class Pearson extends Regression
	{
		public static String cDescription = Messages.getString("Regression6"); //$NON-NLS-1$
		
		public static final String cName = "pearson"; //$NON-NLS-1$

		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues); 
			if(value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
		
			QValueList xValues = argumentValues[0];
			QValueList yValues = argumentValues[1];
			
			result.addValue(pearsonProduct(xValues, yValues));
			
			return result;
		}

		public String getName() 
		{
			return cName;
		}

		public String getDescription()
		{
			return cDescription;
		}

		public String[] getArgumentNames()
		{
			return FunctionConstants.pearsonArgDescription;
		}
		
		public String getSampleMatrix()
		{
			return "Regression"; //$NON-NLS-1$
		}		
	}
		   
	/**
	 * Computes r = (nΣxy − ΣxΣy) / sqrt((nΣx² − (Σx)²)(nΣy² − (Σy)²)) over the indices where both
	 * values are numbers. Lists of different lengths give #N/A.
	 */
	public static QValue pearsonProduct(QValueList xList, QValueList yList)
	{
		if(xList.size() != yList.size())
			return ValueFactory.instance().createErrorValue("#N/A"); //$NON-NLS-1$
		
		double sumX = 0.0, sumY = 0.0, sumXY = 0.0, sumX2 = 0.0, sumY2 = 0.0;
		int n = 0;
		
		Cell xs = new Cell();
		Cell ys = new Cell();
		
		for(int ct = 0; ct < xList.size(); ct++)
		{
			QValue xValue = xList.getValue(ct, xs);
			QValue yValue = yList.getValue(ct, ys);
			
			if(xValue.isNumber() && yValue.isNumber())
			{
				sumX += xValue.getNumberValue();
				sumY += yValue.getNumberValue();
				sumXY += xValue.getNumberValue() * yValue.getNumberValue();
				sumX2 += xValue.getNumberValue() * xValue.getNumberValue();
				sumY2 += yValue.getNumberValue() * yValue.getNumberValue();
				n++;
			}	
		}
		
		if(n == 0) return ValueFactory.instance().createErrorValue("#N/A"); //$NON-NLS-1$
		
		double denom = Math.sqrt((n * sumX2 - sumX * sumX) * (n * sumY2 - sumY * sumY));
		
		// The denominator is zero when the counted x values or the counted y values are all equal.
		if(denom == 0.0) return ValueFactory.instance().createErrorValue("#DIV/0!"); //$NON-NLS-1$
		
		// Example: xs {1,2,3} and ys {2,4,7} give n 3, Σx 6, Σy 13, Σxy 31, Σx² 14 and Σy² 69.
		// Then denom = sqrt(6·38) ≈ 15.100 and r = 15/15.100 ≈ 0.9934.
		double r = (n * sumXY - sumX * sumY) / denom;
		
		return ValueFactory.instance().createValue(r);
	}
	
	/**
	 * Returns the square of the Pearson r, passing any error from pearsonProduct through
	 * unchanged.
	 */
	public static class PearsonSquared extends Regression
	{
		public static String cDescription = Messages.getString("Regression9"); //$NON-NLS-1$
		
		public static final String cName = "rsq"; //$NON-NLS-1$

		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues); 
			if(value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
		
			QValueList yValues = argumentValues[0];
			QValueList xValues = argumentValues[1];
			
			QValue rValue = pearsonProduct(xValues, yValues);
			
			if(rValue.isError())
			{
				result.addValue(rValue);
				return result;
			}
			
			// With the data above, 0.9934² ≈ 0.9868.
			rValue = ValueFactory.instance().createValue(Math.pow(rValue.getNumberValue(), 2.0));
			
			result.addValue(rValue);
			
			return result;
		}

		public String getName() 
		{
			return cName;
		}

		public String getDescription()
		{
			return cDescription;
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.rsqArgDescription;
		}	
		
		public String getSampleMatrix()
		{
			return "Regression"; //$NON-NLS-1$
		}		
	}
	
	/**
	 * Arguments are the known y values, then the known x values; the result is the least-squares
	 * slope.
	 */
	public static class Slope extends Regression
	{
		public static String cDescription = Messages.getString("Regression12"); //$NON-NLS-1$
		public static final String cName = "slope"; //$NON-NLS-1$

		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues); 
			if(value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
		
			QValueList yValues = argumentValues[0];
			QValueList xValues = argumentValues[1];
			
			result.addValue(slope(xValues, yValues));
			
			return result;
		}

		public String getName() 
		{
			return cName;
		}

		public String getDescription()
		{
			return cDescription;
		}
		
		public String[] getArgumentNames()
		{
			return FunctionConstants.slopeArgDescription;
		}	
		
		public String getSampleMatrix()
		{
			return "Regression"; //$NON-NLS-1$
		}		
	}
	
	/**
	 * Computes slope = (nΣxy − ΣxΣy) / (nΣx² − (Σx)²) over the indices where both values are
	 * numbers. Lists of different lengths, or lists with no numeric pairs, give #N/A.
	 */
	public static QValue slope(QValueList xList, QValueList yList)
	{
		if(xList.size() != yList.size())
			return ValueFactory.instance().createErrorValue("#N/A"); //$NON-NLS-1$
		
		double sumX = 0.0, sumY = 0.0, sumXY = 0.0, sumX2 = 0.0;
		Cell scratchX = new Cell();
		Cell scratchY = new Cell();
		
		int n = 0;
		
		for(int ct = 0; ct < xList.size(); ct++)
		{
			QValue xValue = xList.getValue(ct, scratchX);
			QValue yValue = yList.getValue(ct, scratchY);
			if(xValue.isNumber() && yValue.isNumber())
			{
				sumX += xValue.getNumberValue();
				sumY += yValue.getNumberValue();
				sumXY += xValue.getNumberValue() * yValue.getNumberValue();
				sumX2 += xValue.getNumberValue() * xValue.getNumberValue();
				n++;
			}	
		}
		
		if(n == 0) return ValueFactory.instance().createErrorValue("#N/A"); //$NON-NLS-1$
		
		// Zero when all counted x values are equal, since a vertical set of points has no slope.
		double denom = n * sumX2 - sumX * sumX;
		
		if(denom == 0.0) return ValueFactory.instance().createErrorValue("#DIV/0!"); //$NON-NLS-1$
		
		// Example: xs {1,2,3} and ys {2,4,7} give n 3, Σx 6, Σy 13, Σxy 31 and Σx² 14, so denom is
		// 6 and the slope is (93 − 78)/6 = 2.5.
		double slope = (n * sumXY - sumX * sumY) / denom;
		
		return ValueFactory.instance().createValue(slope);
	}
	
	/**
	 * Arguments are the known y values, then the known x values. The result is the standard error
	 * of the predicted y.
	 */
	public static class StandardError extends Regression
	{
		public static String cDescription = Messages.getString("Regression15"); //$NON-NLS-1$
		public static final String cName = "steyx"; //$NON-NLS-1$

		public QValueList evaluate(QValueList[] argumentValues, QValueList result)
		{
			QValue value = errorInArguments(argumentValues);
			if(value != null)
			{
				result.addValue(ValueFactory.instance().createValue(value));
				return result;
			}
		
			QValueList yValues = argumentValues[0];
			QValueList xValues = argumentValues[1];
			
			result.addValue(standardError(xValues, yValues));
			
			return result;
		}

		public String getName() 
		{
			return cName;
		}

		public String getDescription()
		{
			return cDescription;
		}
		public String[] getArgumentNames()
		{
			return FunctionConstants.steyxArgDescription;
		}	
		
		public String getSampleMatrix()
		{
			return "Regression"; //$NON-NLS-1$
		}		
	}
		   
	/**
	 * Computes sqrt(SSE/(n − 2)) from running sums, without fitting the line explicitly. Lists of
	 * different lengths give #N/A.
	 */
	public static QValue standardError(QValueList xList, QValueList yList)
	{
		if(xList.size() != yList.size())
			return ValueFactory.instance().createErrorValue("#N/A"); //$NON-NLS-1$
		
		double sumX = 0.0, sumY = 0.0, sumXY = 0.0, sumX2 = 0.0, sumY2 = 0.0;
		int n = 0;
		
		Cell xs = new Cell();
		Cell ys = new Cell();
		
		for(int ct = 0; ct < xList.size(); ct++)
		{
			QValue xValue = xList.getValue(ct, xs);
			QValue yValue = yList.getValue(ct, ys);
			
			if(xValue.isNumber() && yValue.isNumber())
			{
				sumX += xValue.getNumberValue();
				sumY += yValue.getNumberValue();
				sumXY += xValue.getNumberValue() * yValue.getNumberValue();
				sumX2 += xValue.getNumberValue() * xValue.getNumberValue();
				sumY2 += yValue.getNumberValue() * yValue.getNumberValue();
				n++;
			}	
		}
		
		// The n − 2 degrees of freedom need at least three counted pairs; fewer gives #DIV/0!.
		if(n < 3) return ValueFactory.instance().createErrorValue("#DIV/0!"); //$NON-NLS-1$
		
		double denom = (n * sumX2 - sumX * sumX);
		
		if(denom == 0.0) return ValueFactory.instance().createErrorValue("#DIV/0!"); //$NON-NLS-1$
		
		// The bracket equals n·SSE: nΣy² − (Σy)² minus the explained part (nΣxy − ΣxΣy)²/denom.
		// Dividing it by n(n − 2) gives SSE/(n − 2). Example: for xs {1,2,3} and ys {2,4,7}, the
		// bracket is 207 − 169 − 225/6 = 0.5, and 0.5/3 ≈ 0.1667, so s ≈ 0.408.
		double r = 1.0 / ((double) n * (n - 2)) * (n * sumY2 - sumY * sumY - (n * sumXY - sumX * sumY) * (n * sumXY - sumX * sumY) / denom);
		
		double s = Math.sqrt(r);
		
		return ValueFactory.instance().createValue(s);
	}
		 
}
