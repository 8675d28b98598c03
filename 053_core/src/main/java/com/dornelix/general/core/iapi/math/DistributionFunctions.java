/*
 * Evaluates beta, gamma, normal, chi-squared, F and t distribution values by delegating to
 * Interpreter, and inverts them numerically. Each inverse is an Estimator.FunctionProvider: fn
 * gives the distribution value at x, evaluate picks a starting bracket, and minDomain and
 * maxDomain bound how far Estimator may widen that bracket. evaluate passes these to
 * Estimator.iterateInverse, which widens until the target is straddled and then bisects. Some
 * wrappers turn any exception into NaN, while the others let exceptions reach the caller.
 */
package com.dornelix.general.core.iapi.math;

public class DistributionFunctions {

    /**
     * Accuracy passed to every inverse search in this class.
     */
    private final static double sConvergenceAccuracy = 1.0e-8;

    public static double evaluateBetaDistribution (double alpha, double beta, double x) {
        try {
            // Any exception from Interpreter becomes NaN, so callers must test the result for NaN
            // rather than catch.
            return Interpreter.getBetaDist(x, alpha, beta);
        }
        catch (Exception err) {
            return Double.NaN;
        }
    }

    /*
     * The Beta inverse is a linear transform of the function:
     *    f2 (z) = 1/(b-a) f1 ((z-a)/(b-a))
     */
    public static double evaluateInverseBetaDistribution (double alpha, double beta, double A, double B, double probability) {
        // A NonConvergenceException from the search reaches the caller; only the per-point beta
        // evaluations fall back to NaN.
        return (new InverseBetaDistribution(alpha, beta, A, B)).evaluate(probability);
    }

    public static class InverseBetaDistribution implements Estimator.FunctionProvider {
        double alpha;
        double beta;
        double A;
        double B;

        public InverseBetaDistribution(double alpha, double beta, double A, double B) {
            this.alpha = alpha;
            this.beta = beta;
            this.A = A;
            this.B = B;
        }

        public double evaluate(double p) {
            // Solves on the unit interval first and then maps linearly: x = 0.25 with A = 10 and B
            // = 20 gives 12.5.
            double x = Estimator.iterateInverse(this, 0.0, 1.0, p, sConvergenceAccuracy);
            return (B-A)*x + A;

        }

        public double fn(double x) {
            return evaluateBetaDistribution(alpha, beta, x);
        }

        public double maxDomain() { return 1.0; }

        public double minDomain() { return 0.0; }

    }

    public static double getGamma (double x) {
        return Interpreter.getGamma(x);
    }

    public static double getLogGamma (double x) {
        return Interpreter.getLogGamma(x);
    }

    public static double evaluateGammaDistribution (double alpha, double beta, double x, boolean cumulative) {
        try {
            return Interpreter.getGammaDist(x, alpha, beta, cumulative);
        }
        catch (Exception err) {
            return Double.NaN;
        }
    }

    public static double evaluateInverseGammaDistribution (double alpha, double beta, double probablity) {
        try {
            // The try also turns a NonConvergenceException from the search into NaN.
            return (new InverseGammaDistribution(alpha, beta)).evaluate(probablity);
        }
        catch (Exception err) {
            return Double.NaN;
        }
    }

    public static class InverseGammaDistribution implements Estimator.FunctionProvider {
        double alpha;
        double beta;

        public InverseGammaDistribution(double alpha, double beta) {
            this.alpha = alpha;
            this.beta = beta;
        }

        public double evaluate(double probability) {
            // The starting bracket comes from alpha*beta, with 2 as a floor: alpha 3 and beta 2
            // give [3, 6], while alpha 0.5 and beta 1 give [1, 2].
            double high = Math.max(alpha * beta, 2.0);
            double low = high / 2.0;
            // Zero probability returns 0 at once, because the bracket never starts below 1.
            if (probability == 0.0) return 0.0;
            return Estimator.iterateInverse(this, low, high, probability, sConvergenceAccuracy);

        }

        public double fn(double x) {
            return evaluateGammaDistribution(alpha, beta, x, true);
        }

        public double maxDomain() { return 5.0e6; }

        public double minDomain() { return 0.0; }

    }

    public static double evaluateNormalDistribution (double mean, double stdDev, double x, boolean cumulative) {
        try {
            return Interpreter.getNormalDist(x, mean, stdDev, cumulative);
        }
        catch (Exception err) {
            return Double.NaN;
        }
    }

    public static double evaluateStandardNormalDistribution (double d) {
        return Interpreter.getStandardNormalDist(d);
    }

    public static double evaluateInverseNormalDistribution (double mean, double stdDev, double probability) {
        return (new InverseNormalDistribution(mean, stdDev)).evaluate(probability);
    }

    public static class InverseNormalDistribution implements Estimator.FunctionProvider {

        private double mean;
        private double stdDev;

        public InverseNormalDistribution(double mean, double stdDev) {
            this.mean = mean;
            this.stdDev = stdDev;
        }

        public double evaluate(double probability) {
            double high, low;
            // Exactly 0.5 returns the mean without searching. Other probabilities bracket one side
            // of the mean: with mean 10 and sd 2, p 0.9 gives [10, 14] and p 0.1 gives [6, 10].
            if (probability == 0.5) return mean;    // special case
            if (probability < 0.5) {
                high = mean;
                low = mean - 2 * stdDev;
            }
            else {
                low = mean;
                high = mean + 2 * stdDev;
            }
            return Estimator.iterateInverse(this, low, high, probability, sConvergenceAccuracy);

        }

        public double fn(double x) {
            return evaluateNormalDistribution(mean, stdDev, x, true);
        }

        /**
         * These bounds span the whole double range, so widening is effectively unclamped.
         */
        public double maxDomain() { return Double.MAX_VALUE; }

        public double minDomain() { return -Double.MAX_VALUE; }

    }

    /**
     * Example: x = 4 and degrees = 6 evaluate the gamma value at 2 with alpha 3 and return 1 minus
     * it.
     */
    public static double chiSquaredFunction(double x, double degrees) {
        // chi squared == 1 - gamma distribution with alpha = degrees/2 and beta = 1.0
        double gammax = Interpreter.getGammaDist(x/2.0, degrees/2, 1.0);
        return (1.0 - gammax);
    }

    public static double evaluateInverseChi (double degrees, double probability) {
        return (new InverseChiDistribution(degrees)).evaluate(probability);
    }

    public static class InverseChiDistribution implements Estimator.FunctionProvider {

        private double degrees;

        public InverseChiDistribution(double degrees) {
            this.degrees = degrees;
        }

        public double evaluate(double probability) {
            // The starting bracket is [degrees/2, degrees], so 10 degrees gives [5, 10], and
            // widening stays within [0, 5e8].
            return Estimator.iterateInverse(this, degrees/2.0, degrees, probability, sConvergenceAccuracy);

        }

        public double fn(double x) {
            return DistributionFunctions.chiSquaredFunction(x, this.degrees);
        }

        public double maxDomain() { return 5e8; }

        public double minDomain() { return 0.0; }

    }

    /*
     * The fDistribution function is the cumulative leg of an F Distribution pdf.
     * It's computed here by using the relationship to an incomplete beta function.
     */
    public static double fDistribution(double x, double deg1, double deg2) {

        // Degrees are truncated to whole numbers, so 4.7 becomes 4. Example: d1 4, d2 10 and x 2.5
        // give k = 10/(10+10) = 0.5, then the beta value at 0.5 with parameters 5 and 2.
        long d1 = (long)deg1;
        long d2 = (long)deg2;
        double k = d2 / (d2 + d1 * x);
        return Interpreter.getBetaDist(k, d2/2.0, d1/2.0);

    }

    public static double evaluateInverseFDistribution (double v1, double v2, double probability) {
        return (new InverseFDistribution(v1, v2)).evaluate(probability);
    }

    public static class InverseFDistribution implements Estimator.FunctionProvider {

        private double degrees1;
        private double degrees2;

        public InverseFDistribution(double degrees1, double degrees2) {
            this.degrees1 = degrees1;
            this.degrees2 = degrees2;
        }

        public double evaluate(double probability) {
            // The bracket runs from degrees1/2 to the larger degree count, so (4, 10) gives [2,
            // 10].
            return Estimator.iterateInverse(this, this.degrees1/2.0, Math.max(this.degrees1, this.degrees2), probability, sConvergenceAccuracy);

        }

        public double fn(double x) {
            return fDistribution(x, this.degrees1, this.degrees2);
        }

        public double maxDomain() { return 5e8; }

        public double minDomain() { return 0.0; }

    }

    /*
     * The tDistribution function is the probability leg of a two-tailed t distribution. The one-tail versions
     * are 1/2 of these results.
     */
    public static double tDistributionFunction(double t, double degrees, int tails) {

        // Only t squared is used, so t and -t give the same value. Example: degrees 4 and t 2 give
        // 4/(4+4) = 0.5.
        double betadist = Interpreter.getBetaDist(degrees/(degrees + (t*t)), degrees/2.0, 0.5);
        return (tails/2.0 * betadist);

    }

    public static double tDistributionFunction(double t, int degrees, int tails) {
        // Widens the int degrees so that both overloads compute identically.
        return tDistributionFunction(t, (double)degrees, tails);
    }

    public static double evaluateInverseTDistribution (int degrees, double probability) {
        return (new InverseTDistribution(degrees)).evaluate(probability);
    }

    public static class InverseTDistribution implements Estimator.FunctionProvider {

        private int degrees;

        public InverseTDistribution(int degrees) {
            this.degrees = degrees;
        }

        public double evaluate(double probability) {
            // Floating division keeps the half degree: 5 degrees gives [2.5, 5].
            return Estimator.iterateInverse(this, degrees/2.0, degrees, probability, sConvergenceAccuracy);

        }

        public double fn(double x) {
            // Inverts the tails = 2 form.
            return DistributionFunctions.tDistributionFunction(x, this.degrees, 2);
        }

        public double maxDomain() { return 5e6; }

        public double minDomain() { return 0.0; }

    }

}
