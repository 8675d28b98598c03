/*
 * Represents a linear function of the solver's input variables, built while formulas are
 * linearized and handed to the simplex solver as an objective. Constants carry a zero-length
 * coefficient array, so they combine with a function of any length. Variables get one coefficient
 * slot per input cell, in the order the input ranges iterate them. Arithmetic always returns a new
 * function; a product of two non-constants or a division by a non-constant throws
 * NonlinearException, which marks the model as not linear.
 */
package com.sytalin.engine.internal.solver;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.solver.NonlinearException;
import com.sytalin.engine.internal.matrix.MatrixRange;
import com.dornelix.general.core.api.region.XCoordinate;

import java.util.List;
import java.util.function.BinaryOperator;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;

// Represents a linear function of the form c_1 * x_1 + ... + c_n * x_n + c_0
public class LinearFunction
{
	/**
	 * Shared instances returned by sum and product for empty lists; both have no coefficients.
	 */
	public static final LinearFunction ZERO = new LinearFunction(0);
	public static final LinearFunction ONE = new LinearFunction(1.0);
	
	public static LinearFunction sum(List<LinearFunction> terms)
	{
		return terms.stream().reduce(LinearFunction::plus).orElse(ZERO);
	}
	
	public static LinearFunction product(List<LinearFunction> terms)
	{
		return terms.stream().reduce(LinearFunction::times).orElse(ONE);
	}
	
	/**
	 * The constant of a value: its number, 0 for an empty value; text and errors are no numbers.
	 */
	public static LinearFunction constant(QValue value)
	{
		if (value.isString() || value.isError())
			throw new NonlinearException(value.getStringRepresentation());
		return new LinearFunction(value.getNumberValue());
	}

	/**
	 * The variable of the input cell at the location of the matrix, the inputs' cells numbered in
	 * the order their ranges iterate them in their matrices; null when the cell is no input.
	 */
	public static LinearFunction variable(List<MatrixRange> inputs, QMatrix matrix, XCoordinate location)
	{
		// The total cell count across all input ranges is the length of every variable's
		// coefficient array.
		int count = inputs.stream().mapToInt(input -> (int) input.getRange().getVolume()).sum();
		int index = 0;
		for (MatrixRange input : inputs)
		{
			// Ranges that do not hold the location are skipped whole by the increment below.
			// Example: ranges of volume 4 and 2, location the second cell of the second range:
			// index reaches 4, rises to 5 while walking past the first cell, and coefficients[5]
			// of a length-6 array is set to 1.
			if (input.getMatrix() == matrix && input.getRange().contains(location))
			{
				for (XCoordinate coordinate : input.getRange().iterator(matrix.getIterationOrder()))
				{
					if (coordinate.equals(location))
					{
						LinearFunction variable = new LinearFunction(count);
						variable.coefficients[index] = 1;
						return variable;
					}
					index++;
				}
			}
			index += (int) input.getRange().getVolume();
		}
		// A location outside every input range is not a variable; the caller gets null.
		return null;
	}

	/**
	 * Applies the operation to the pairs of two lists, a single function standing for a list of
	 * its own value, as the binary functions pair their arguments.
	 */
	public static List<LinearFunction> pairwise(List<List<LinearFunction>> arguments, BinaryOperator<LinearFunction> operation)
	{
		List<LinearFunction> first = arguments.get(0);
		List<LinearFunction> second = arguments.get(1);
		// Sizes must match unless one side has a single element, which is reused for every pair.
		// Sizes 3 and 1 give three results; 3 and 2 throw "#MISMATCH".
		if (first.size() != second.size() && first.size() != 1 && second.size() != 1)
			throw new NonlinearException("#MISMATCH"); //$NON-NLS-1$
		// An empty side with a single-element side gives an empty result.
		int size = (first.isEmpty() || second.isEmpty()) ? 0 : Math.max(first.size(), second.size());
		return IntStream.range(0, size)
				.mapToObj(i -> operation.apply(first.get(first.size() == 1 ? 0 : i), second.get(second.size() == 1 ? 0 : i)))
				.collect(Collectors.toList());
	}

	private double[] coefficients;
	private double constantTerm;
	
	public LinearFunction(int numVars)
	{
		coefficients = new double[numVars];
	}

	/**
	 * Keeps the given array itself as the coefficients.
	 */
	public LinearFunction(double[] coefficients)
	{
		this.coefficients = coefficients;
	}
	
	public LinearFunction(double constantTerm)
	{
		this(0);
		this.constantTerm = constantTerm;
	}
	
	public double[] getCoefficients()
	{
		return coefficients;
	}
	
	public double getConstantTerm()
	{
		return constantTerm;
	}
	
	public void setConstantTerm(double val)
	{
		constantTerm = val;
	}
	
	public boolean isConstant()
	{
		// True for an empty array too, which is how the zero-length constants count as constant.
		return DoubleStream.of(coefficients).allMatch(x -> x == 0);
	}
	
	public double evaluate(double[] variableValues)
	{
		// A constant returns before the length check, so it can be evaluated with any number of
		// values.
		if (isConstant()) return constantTerm;
			
		if (coefficients.length != variableValues.length)
			throw new RuntimeException("Incorrect number of arguments for function");
		
		double r = constantTerm;
		
		for (int i = 0; i < coefficients.length; ++i)
			r += coefficients[i] * variableValues[i];
		
		return r;
	}
	
	public LinearFunction plus(LinearFunction other)
	{
		if (!isConstant() && !other.isConstant() && coefficients.length != other.coefficients.length)
			throw new RuntimeException("Cannot add two linear functions with different number of variables");
		
		// Swaps the operands so the result takes the length of the non-constant side; a constant
		// side contributes only its constant term. Example: (2·x_0 + 1) plus 3 gives coefficients
		// [2] and constant 4.
		if (isConstant() && !other.isConstant()) return other.plus(this);
		
		LinearFunction sum = new LinearFunction(coefficients.length);
		
		for (int i = 0; i < coefficients.length; ++i)
			sum.getCoefficients()[i] = coefficients[i] + (other.isConstant() ? 0 : other.coefficients[i]);
		
		sum.constantTerm = constantTerm + other.constantTerm;
		
		return sum;
	}
	
	public LinearFunction subtract(LinearFunction other)
	{
		return plus(other.negate());
	}
	
	public LinearFunction times(LinearFunction other)
	{
		if (!isConstant() && !other.isConstant())
			throw new NonlinearException(Messages.getString("LinearFunction_NonlinearProductErrorMessage")); //$NON-NLS-1$
		
		// Same swap as in plus, so the non-constant side is scaled by the constant's term.
		// Example: (2·x_0 + 1) times 3 gives [6] and 3.
		if (isConstant() && !other.isConstant()) return other.times(this);
		
		LinearFunction product = new LinearFunction(coefficients.length);
		
		for (int i = 0; i < coefficients.length; ++i)
			product.getCoefficients()[i] = coefficients[i] * other.constantTerm;
		
		product.constantTerm = constantTerm * other.constantTerm;
		
		return product;
	}
	
	public LinearFunction divide(LinearFunction other)
	{
		// It only makes sense to divide by constants
		if (!other.isConstant())
			throw new NonlinearException(Messages.getString("LinearFunction_NonconstantDivisorErrorMessage")); //$NON-NLS-1$
		
		LinearFunction quotient = new LinearFunction(coefficients.length);
		
		for (int i = 0; i < coefficients.length; ++i)
			quotient.getCoefficients()[i] = coefficients[i] / other.constantTerm;
		
		// Division follows Java double arithmetic, so a constant zero divisor yields infinities or
		// NaN rather than throwing.
		quotient.constantTerm = constantTerm / other.constantTerm;
		
		return quotient;
	}
	
	public LinearFunction negate()
	{
		LinearFunction negation = new LinearFunction(coefficients.length);
		
		for (int i = 0; i < coefficients.length; ++i)
			negation.getCoefficients()[i] = -coefficients[i];
		
		negation.constantTerm = -constantTerm;
		
		return negation;
	}
	
	@Override
	public String toString()
	{
		String constant = Double.toString(constantTerm);
		
		if (isConstant())
			return constant;
		
		// A one-element array acts as a counter the lambda can change, numbering the terms x_0,
		// x_1, and so on.
		int[] i = new int[] { 0 };
		
		String[] vals = Stream.concat(
				DoubleStream.of(coefficients).mapToObj(x -> (x != 1.0 ? x + " * " : "") + "x_" + i[0]++),
				Stream.of(constant)
		).toArray(String[]::new);
		
		// Drop zero terms only, so coefficients such as 0.5 are kept
		return Stream.of(vals).filter(x -> !x.equals("0.0") && !x.startsWith("0.0 ")).collect(Collectors.joining(" + "));
	}
	
	public LinearObjectiveFunction createObjectiveFunction()
	{
		// Passes the internal coefficient array and constant term to commons-math as the goal.
		return new LinearObjectiveFunction(coefficients, constantTerm);
	}
}
