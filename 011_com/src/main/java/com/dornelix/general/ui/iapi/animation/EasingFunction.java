/*
 * Maps animation progress t, normally 0 to 1, to eased progress through a stored function. Many
 * constants derive from base curves: reverse turns an in curve into an out curve, and reflect
 * joins both halves into an in-out curve.
 */
package com.dornelix.general.ui.iapi.animation;

import java.util.function.DoubleUnaryOperator;

public enum EasingFunction
{
	LINEAR_INTERPOLATION(t -> t),
	
	SMOOTHSTEP(t -> (t * t * (3 - 2 * t))),
	
	QUADRATIC_IN(power(2)),
	QUADRATIC_OUT(reverse(power(2))),
	QUADRATIC_IN_OUT(reflect(power(2))), 
	
	CUBIC_IN(power(3)),
	CUBIC_OUT(reverse(power(3))),
	CUBIC_IN_OUT(reflect(power(3))), 
	
	QUARTIC_IN(power(4)),
	QUARTIC_OUT(reverse(power(4))),
	QUARTIC_IN_OUT(reflect(power(4))), 
	
	STRONG_IN(power(5)),
	STRONG_OUT(reverse(power(5))),
	STRONG_IN_OUT(reflect(power(5))), 
	
	
	SIN_IN(t -> (1 - Math.cos(t * (Math.PI / 2)))),
	SIN_OUT(t -> (Math.sin(t * (Math.PI / 2)))),
	SIN_IN_OUT(t -> ((1 - Math.cos(Math.PI * t)) / 2)),
	
	EXP_IN(exp(2, 10)), 
	EXP_OUT(reverse(exp(2, 10))), 
	EXP_IN_OUT(reflect(exp(2, 10))), 
	
	
	CIRC_IN(circ()), 
	CIRC_OUT(reverse(circ())), 
	CIRC_IN_OUT(reflect(circ())),
	
	/**
	 * Dips below 0 for small t and ends at 1 when t=1, since 2.70158-1.70158=1.
	 */
	BACK_IN(t -> t * t * (2.70158 * t - 1.70158)),
	BACK_OUT(reverse(back())),
	BACK_IN_OUT(reflect(back())),
	
	BOUNCE_IN(reverse(bounce())), 
	BOUNCE_OUT(bounce()), 
	BOUNCE_IN_OUT(reflect(reverse(bounce()))), 
	
	
	ELASTIC_OUT(t -> Math.pow(2, -10 * t) * Math.sin((t - 0.075) * 2 * Math.PI / 0.3) + 1)
	
	;
	
	DoubleUnaryOperator func;

	private EasingFunction(DoubleUnaryOperator func)
	{
		this.func = func;
	}

	public double ease(double t)
	{
		return func.applyAsDouble(t);
	}
	
	private static DoubleUnaryOperator power(int pow)
	{
		return t -> Math.pow(t, pow);
	}
	
	private static DoubleUnaryOperator exp(int base, int multiplier)
	{
		// At t=1 this gives 1, but t=0 gives 2^-10, about 0.001, not exactly 0.
		return t -> Math.pow(base, multiplier * (t - 1));
	}
	
	private static DoubleUnaryOperator circ()
	{
		return t -> 1 - Math.sqrt(1 - t * t);
	}
	
	private static DoubleUnaryOperator back()
	{
		return t -> t * t * (2.70158 * t - 1.70158);
	}
	
	private static DoubleUnaryOperator bounce()
	{
		// Four parabolas sharing the factor 7.5625; at t=1 the last branch gives
		// 7.5625*(0.125/2.75)^2+0.984375 = 1.
		return t -> {
			if (t < 1 / 2.75)
			{
				return 7.5625 * t * t;
			}
			else if (t < 2 / 2.75)
			{
				return 7.5625 * (t -= 1.5 / 2.75) * t + 0.75;
			}
			else if (t < 2.5 / 2.75)
			{
				return 7.5625 * (t -= 2.25 / 2.75) * t + 0.9375;
			}
			else
			{
				return 7.5625 * (t -= 2.625 / 2.75) * t + 0.984375;
			}
		};
	}
	
	private static DoubleUnaryOperator reverse(DoubleUnaryOperator op)
	{
		// Computes f(t)=1-op(1-t); power(2) at t=0.25 gives 1-0.5625=0.4375.
		return t -> 1 - op.applyAsDouble(1 - t);
	}
	
	private static DoubleUnaryOperator reflect(DoubleUnaryOperator op) 
	{
		// With power(2), t=0.25 gives 0.5*0.25=0.125 and t=0.75 gives 0.5*(2-0.25)=0.875, both
		// halves meeting at 0.5 in the middle.
		return t -> 0.5 * (t < 0.5
				? op.applyAsDouble(2 * t)
				: (2 - op.applyAsDouble(2 - 2 * t)));
	}
}
