/*
 * Finds the x at which a FunctionProvider's fn reaches a target. It first widens an interval until
 * target - fn(x) changes sign between its ends, then bisects that interval. The four-argument
 * iterateInverse clamps widening at 0 and ends with a linear-interpolation step. iterateInverseB
 * clamps at the provider's minDomain and returns the midpoint. The five-argument overload builds a
 * nested estimator that clamps at both domain bounds, takes a caller accuracy, and walks outward
 * after 400 widening rounds without a sign change. Failure to converge raises
 * NonConvergenceException.
 */
package com.dornelix.general.core.iapi.math;

public class Estimator {

    /**
     * Floor for interval width or residual gap in stopping tests. The cap below limits bisection
     * steps and outward steps, and the accuracy serves accuracyCheck and the four-argument
     * searches.
     */
    private final static double cMinPrecision = 1e-15;
    private final static int cMaxIterations = 100;
    private final static double cAccuracy = 1e-07;

	public static boolean accuracyCheck(double trial, double target, boolean relative) {

		// Relative mode divides by target, so a zero target always yields false, because the
		// quotient is infinite or NaN. Example: trial 1.00000005 with target 1 passes in either
		// mode.
		if (relative)
			return (Math.abs((trial-target)/target) < cAccuracy);
		else
			return (Math.abs(trial-target) < cAccuracy);
		
	}
	
	/*
	 * This algorithm attempts to 'safely' converge to a solution for a function expressed in terms of x = some desired target value.
	 */

    public static double iterateInverse(FunctionProvider fp, double _low, double _high, double target) {

        double low = _low;
        double high = _high;
        // Residuals are target minus fn, so opposite signs at the ends mean the target is
        // straddled.
        double f0 = target-fp.fn(low);
		double f1 = target-fp.fn(high);
		double xs;

		/*
		 * We need an x1 and x2
		 * such that field = function(x1 -/+ accuracy, x2 +/- accuracy) evaluates to opposite sides of a middle (initial) field value.
		 */
		
		for (int i = 0; i < 1000; ++i) {

			if (f0 * f1 <= 0)
				break;
			
			// Widens toward the end with the smaller residual, moving to the adjacent span twice
			// as wide. Example: low 1 and high 2 become [-1, 1], and low is then clamped to 0,
			// giving [0, 1].
			if (Math.abs(f0) <= Math.abs(f1)) {
				xs = low;
				low = low + (2*(low-high));
                if (low < 0) {
					low = 0;
				}
				 high = xs;
				 // The old low becomes the new high, so its residual is reused and only the new
				 // end is evaluated.
				 f1 = f0;
				 f0 = target-fp.fn(low);
			} else {
				xs = high;
				high = high + (2*(high-low));
				low = xs;
				f0 = f1;
				f1 = target-fp.fn(high);
			}
		}

		// An end that hits the target exactly is returned without bisecting.
		if (f0 == 0.0) {
			return low;
		} else if (f1 == 0.0) {
			return high;
		}
		
		/*
		 * OK, so the range has now been identified so that the implicit F(x) = the desired value.
		 * Now we can iterate within that range in an attempt to 'converge' down to it.
		 */

		double low0 = low;
		// Remembers the bracket so that an interpolated point outside it can be rejected.
		double high1 = high;
		double fs = f0;

		boolean done = false;
		for (int i = 0; i < cMaxIterations; i++) {

            xs = (low + high)/2.0;
            // Stops when the end residuals differ by at most 1e-15 or the interval is no wider
            // than 1e-7.
            done = (Math.abs(f1-f0) <= cMinPrecision) || (Math.abs(low-high) <= cAccuracy);

			if (!done) {

                fs = target-fp.fn(xs);
				// Keeps the half whose ends still differ in sign.
				if ((f0 * fs) <= 0)  {
					high = xs;
					f1 = fs;
				} else {
					low = xs;
					f0 = fs;
				}
				
			} else {            // we're 'done' --

                if (!DoubleMath.approximatelyEqual(low, high)) {

                    // The line through both ends crosses zero at high - f1/slope. That point
                    // replaces the midpoint only if it lies inside the bracket and its residual is
                    // smaller than the last evaluated midpoint's. Example: low 0, high 1, f0 0.2
                    // and f1 -0.3 give slope -0.5 and regx 1 - 0.6 = 0.4.
                    double regxs = (f1-f0)/(high-low);
                    if (regxs == 0.0) {
                        return xs;
                    }
                    else {
                        double regx = high - (f1/regxs);
                        if (regx < low0 || regx > high1)
                            return xs;
                        else {
                            double regfs = target - fp.fn(regx);
                            if (Math.abs(regfs) < Math.abs(fs))
                                return regx;
                            else
                                return xs;
                        }
                    }
                }
                else {
                    return xs;
                }
			}
				
		}
		
		// Reached only when 100 bisection steps pass without either stop condition.
		throw new NonConvergenceException("Estimator failed to converge to " + cAccuracy + " within " + cMaxIterations + " iterations.");

    }

    /*
     * This algorithm attempts to 'safely' converge to a solution for a function expressed in terms of x = some desired target value.
     * This function will attempt to respect the FunctionProvider's declared lower bound for possible iterate values.
     */

    public static double iterateInverseB(FunctionProvider fp, double _low, double _high, double target) {

        double low = _low;
        double high = _high;
        double f0 = target-fp.fn(low);
        double f1 = target-fp.fn(high);
        double xs;

        /*
         * We need an x1 and x2
         * such that field = function(x1 -/+ accuracy, x2 +/- accuracy) evaluates to opposite sides of a middle (initial) field value.
         */

        for (int i = 0; i < 1000; ++i) {

            if (f0 * f1 <= 0)
                break;

            if (Math.abs(f0) <= Math.abs(f1)) {
                xs = low;
                low = low + (2*(low-high));
                // Downward widening stops at minDomain rather than 0, while upward widening has no
                // bound.
                if (low < fp.minDomain()) {
                    low = fp.minDomain();
                }
                high = xs;
                f1 = f0;
                f0 = target-fp.fn(low);
            } else {
                xs = high;
                high = high + (2*(high-low));
                low = xs;
                f0 = f1;
                f1 = target-fp.fn(high);
            }
        }

        /*
         * OK, so the range has now been identified so that the implicit F(x) = the desired value.
         * Now we can iterate within that range in an attempt to 'converge' down to it.
         */

        double fs = f0;

        boolean done = false;
        for (int i = 0; i < cMaxIterations; i++) {

            xs = (low + high)/2.0;
            // Stops when the end residuals differ by at most 1e-7 or the width is at most 1e-15,
            // and returns the midpoint with no exact-hit or interpolation step.
            done = ((Math.abs(f1-f0) <= cAccuracy) || (Math.abs(low-high) <= cMinPrecision));
            if (done) {
                return xs;
            }
            else {
                fs = target-fp.fn(xs);
                if ((f0 * fs) <= 0)  {
                    high = xs;
                    f1 = fs;
                } else {
                    low = xs;
                    f0 = fs;
                }
            }
        }

        throw new NonConvergenceException("Estimator failed to converge to " + cAccuracy + " within " + cMaxIterations + " iterations.");

    }

    /**
     * iterateInverseB reads only minDomain; the nested estimator reads both bounds.
     */
    public interface FunctionProvider {
    	double fn(double x);
    	double minDomain();
    	double maxDomain();

    }

	/**
	 * Each call builds a fresh estimator, so calls share no state.
	 */
	public static double iterateInverse(FunctionProvider fp, double low, double high, double target, double accuracy) {
        return new BriansEstimator(fp, target, accuracy).iterateInverse(low, high);
    }

	public static class BriansEstimator {
    	private FunctionProvider fp;
    	private double target;
    	private double accuracy;

		public BriansEstimator(FunctionProvider fp, double target, double accuracy) {
			this.fp = fp;
			this.accuracy = accuracy;
			this.target = target;
		}

        public double iterateInverse(double low, double high) {

            double f0 = target - fp.fn(low);
            double f1 = target - fp.fn(high);
            int i = 0;

            // Widening stops once the ends straddle the target, after 400 rounds, or when low is
            // no longer below high.
            for (i=0; i < 400 && (f0 * f1 > 0) && low < high; i++) {

                if (Math.abs(f0) < Math.abs(f1)) {
                    double prev = low;
                    low += 2 * (low - high);
                    if (low < fp.minDomain() ) {
                        low = fp.minDomain();
                    }
                    // Clamping can leave low where it was, and the loop then stops. Example: low
                    // 0, high 1 and minDomain 0 compute -2, clamp back to 0 and break.
                    if (DoubleMath.approximatelyEqual(prev, low)) break;
                    high = prev;
                    f1 = f0;
                    f0 = target - fp.fn(low);
                }
                else if (Math.abs(f0) > Math.abs(f1)) {
                    double prev = high;
                    high += 2 * (high - low);
                    if (high > fp.maxDomain() ) {
                        high = fp.maxDomain();
                    }
                    if (DoubleMath.approximatelyEqual(prev, high)) break;
                    low = prev;
                    f0 = f1;
                    f1 = target - fp.fn(high);
                }
                else {
                    // Equal residuals widen both ends, and high uses the already moved low: [1, 2]
                    // becomes low -1 and high 2 + 2*3 = 8 before clamping.
                    low = low + (2*(low-high));
                    if (low < fp.minDomain()) {
                        low = fp.minDomain();
                    }
                    high = high + (2*(high-low));
                    if (high > fp.maxDomain()) {
                        high = fp.maxDomain();
                    }
                    f0 = target - fp.fn(low);
                    f1 = target - fp.fn(high);
                }
            }

            // Only a loop that runs all 400 rounds without a sign change goes to the outward walk.
            // An early break or a found bracket goes to bisection.
            if (i==400 && f0 * f1 > 0) {
                return asymptoticIteration(low, high);
            }
            else {
                return iterateConverge(low, high);
            }

        }

        /**
         * Moves the end with the smaller residual outward by the current width, with ties moving
         * high, so [2, 3] gives high 4 and then 6. Returns that end once its residual is within
         * accuracy or it reaches its domain bound, and throws when the step count runs out.
         */
        private double asymptoticIteration(double low, double high) {

            double f0 = target - fp.fn(low);
            double f1 = target - fp.fn(high);

            int ct = cMaxIterations;

            if (Math.abs(f0) < Math.abs(f1)) {

                while (ct > 0 && Math.abs(f0) > accuracy && low > fp.minDomain()) {
                    ct -= 1;
                    low -= (high - low);
                    if (low < fp.minDomain()) {
                        low = fp.minDomain();
                    }
                    f0 = target - fp.fn(low);
                }

                if (ct > 0) return low;
            }
            else {
                while (ct > 0 && Math.abs(f1) > accuracy && high < fp.maxDomain()) {
                    ct -= 1;
                    high += (high - low);
                    if (high > fp.maxDomain()) {
                        high = fp.maxDomain();
                    }
                    f1 = target - fp.fn(high);
                }

                if (ct > 0) return high;
            }

            throw new NonConvergenceException("Failed to converge after " + cMaxIterations + " iterations");
        }

        private double iterateConverge(double low, double high) {

            double xs = 0.0, fs;
            double f0 = target - fp.fn(low);
            double f1 = target - fp.fn(high);

            if (f0 == 0.0) {
                return low;
            } else if (f1 == 0.0) {
                return high;
            }
            fs = f0;
            boolean done = false;
            for (int i = 0; i < cMaxIterations && !done; i++) {
                xs = (low + high) /2;
                fs = target - fp.fn(xs);
                if ((f0 * fs) <= 0)  {
                    high = xs;
                    f1 = fs;
                } else {
                    low = xs;
                    f0 = fs;
                }
                // Stops early when convergenceCheck accepts the residual gap or the width falls
                // below 1e-15.
                done = convergenceCheck(f1-f0) || ((high-low) < cMinPrecision);
            }

            // The final midpoint is accepted if its residual is within accuracy or the interval
            // has collapsed; otherwise the search throws.
            if (Math.abs(fs) < accuracy || (high-low) < cMinPrecision) {
                return xs;
            }

            throw new NonConvergenceException("Estimator failed to converge to " + accuracy + " within " + cMaxIterations + " iterations.");
        }

        private boolean convergenceCheck(double diff) {
            // Requires the residual gap to be below half the accuracy and, for a non-zero target,
            // below accuracy relative to the target. Example: accuracy 1e-8 with target 0.95 needs
            // a gap under 5e-9.
            return Math.abs(diff) < (accuracy/2.0) && (target == 0 || Math.abs(diff/target) < accuracy);
        }

    }

}
