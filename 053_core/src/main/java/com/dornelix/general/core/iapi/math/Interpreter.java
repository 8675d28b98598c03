/*
 * Static numerical approximations for the normal, gamma and beta distributions and the gamma
 * function. `gauss` evaluates one of several coefficient tables with `taylor` depending on the
 * argument's size, using `phi` in the far tail; the normal distribution methods add 0.5 to its
 * result. `getBetaDist` combines a continued fraction with `getLogGamma`. `getGammaDist` uses
 * `getGamma` for the density and a series for the cumulative value. The coefficient arrays are
 * only read, never written.
 */
package com.dornelix.general.core.iapi.math;

public class Interpreter {

    /**
     * Returns a value between -0.5 and 0.5, so adding 0.5 gives the cumulative probability.
     */
    public static double gauss(double x) {
        // Integral of the standard normal density from 0 to x, by piecewise polynomial approximation
        double result = 0;
        double ax = Math.abs(x);
        // The integer part of |x| picks the table: 0.5 gives 0, so the first branch; 2.5 gives 2,
        // so `t2` at 0.5; 7 falls to the asymptotic branch.
        int nLower = (int)Math.floor(ax);
        if (nLower == 0) // [0, 1)
            result = taylor(t0, 11, ax * ax) * ax;
        else if (nLower >= 1 && nLower <= 2) // [1, 3)
            result = taylor(t2, 23, ax - 2);
        else if (nLower >= 3 && nLower <= 4) // [3, 5)
            result = taylor(t4, 20, ax - 4);
        else
            result = 0.5 + phi(ax) * taylor(asympt, 4, 1 / (ax * ax)) / ax;

        // The integral is odd in x, so gauss(-0.5) is -gauss(0.5).
        if (x < 0) result = -result;
        return result;
    }

    /**
     * Inverse of the standard normal cumulative probability by a rational approximation in t; x
     * must lie strictly between 0 and 1 for the logarithm.
     */
    public static double gaussinv(double x) {
        final double c0 = 2.515517;
        final double c1 = 0.802853;
        final double c2 = 0.010328;
        final double d1 = 1.432788;
        final double d2 = 0.189269;
        final double d3 = 0.001308;

        double t, q, z;
        if (x < 0.5) // use symmetry to forget about z < 0
            q = x;
        else
            q = 1.0 - x;

        // Equals sqrt(-2 ln q), taken on the tail probability q, which is at most 0.5.
        t = Math.sqrt(-Math.log(q * q));
        z = t - (c0 + t * (c1 + t * c2)) / (1 + t * (d1 + t * (d2 + t * d3)));

        // Below 0.5 the answer lies left of zero, so the tail value is negated.
        if (x < 0.5) z *= -1;

        return z;
    }

    static double phi(double x) {
        return 0.3989422804014327 * Math.exp(-x * x / 2);
    }

    // Evaluates the polynomial with coefficients pPolynom[0..nMax] at x
    static double taylor(double[] pPolynom, int nMax, double x) {
        // Horner's scheme over `nMax`+1 coefficients: for {a, b, c} with `nMax` 2, the steps are
        // c, then b+c·x, then a+(b+c·x)·x.
        double result = pPolynom[nMax];
        for (int i = nMax - 1; i >= 0; i--)
            result = pPolynom[i] + result * x;
        return result;
    }

    /**
     * Used with `ax` squared and multiplied by `ax`, so on [0, 1) only odd powers appear; each
     * table holds exactly its `nMax`+1 entries (12, 24, 21 and 5).
     */
    static double[] t0 = { 0.3989422804014327, -0.06649038006690546, 0.00997355701003582, -0.00118732821548045,
            0.00011543468761616, -9.4446562595e-06, 6.6596935163e-07, -4.122667415e-08, 2.27352982e-09, 1.1301172e-10,
            5.11243e-12, -2.1218e-13 };
    static double[] t2 = { 0.4772498680518208, 0.05399096651318805, -0.05399096651318805, 0.02699548325659403,
            -0.00449924720943234, -0.00224962360471617, 0.0013497741628297, -0.0001178374269137, -0.00011515930357476,
            3.704737285544e-05, 2.82690796889e-06, -3.54513195524e-06, 3.7669563126e-07, 1.9202407921e-07,
            -5.22690859e-08, -4.91799345e-09, 3.66377919e-09, -1.5981997e-10, -1.7381238e-10, 2.624031e-11, 5.60919e-12,
            -1.72127e-12, -8.634e-14, 7.894e-14 };
    static double[] t4 = { 0.4999683287581669, 0.00013383022576489, -0.00026766045152977, 0.00033457556441221,
            -0.00028996548915725, 0.00018178605666397, -8.252863922168e-05, 2.551802519049e-05, -3.91665839292e-06,
            -7.4018205222e-07, 6.4422023359e-07, -1.737015534e-07, 9.09595465e-09, 9.44943118e-09, -3.29957075e-09,
            2.9492075e-10, 1.1874477e-10, -4.420396e-11, 3.61422e-12, 1.43638e-12, -4.5848e-13 };
    /**
     * Coefficients of a series in 1/x², scaled by phi(ax)/ax and added to 0.5; since the first
     * coefficient is -1, the tail term is subtracted.
     */
    static double[] asympt = { -1, 1, -3, 15, -105 };

    //**************************************************************************
    // Normal distribution functions
    //**************************************************************************

    static public double getNormalDist(double x, double mean, double stdDev, boolean cumulative) {
        // Standardises x; the density form divides by `stdDev` to rescale the standard density.
        if (cumulative)
            return 0.5 + gauss((x - mean) / stdDev);
        else
            return phi((x - mean) / stdDev) / stdDev;
    }

    /**
     * For z = 0, `gauss` returns 0, so this gives 0.5.
     */
    static public double getStandardNormalDist(double z) {
        return 0.5 + gauss(z);
    }

    static double[] c = new double[] { 76.18009173, -86.50532033, 24.01409822, -1.231739516, 0.00120858003,
            -0.00000536382 };

    /**
     * For x of at least 1, x is shifted down by 1 and the series computes Gamma of the original x.
     * Below 1, it computes Gamma(2-x) and then reflects.
     */
    static public double getGamma(double x) {
        boolean bReflect;
        if (x >= 1) {
            x -= 1;
            bReflect = false;
        } else {
            x = 1 - x;
            bReflect = true;
        }
        double s = 1.0;
        double anum = x;
        for (int i = 0; i < 6; ++i) {
            anum = anum + 1.0;
            s += c[i] / anum;
        }

        s *= Math.sqrt(2 * Math.PI);
        double h = x + 5.5;
        double G = s;
        G = Math.pow(h, x + 0.5) * G;
        G = G / Math.exp(h);

        // With x now 1-x0 and G approximating Gamma(x+1), the expression reduces to Gamma(x0); for
        // example, 0.5 maps to 0.5 and Gamma(1.5) becomes Gamma(0.5).
        if (bReflect) {
            G = (Math.PI * x / (G * Math.sin(Math.PI * x)));
        }
        return G;
    }

    static public double getLogGamma(double x) {
        boolean bReflect;
        if (x >= 1) {
            x -= 1;
            bReflect = false;
        } else {
            x = 1 - x;
            bReflect = true;
        }
        double s = 1.0;
        double anum = x;
        for (int i = 0; i < 6; ++i) {
            anum = anum + 1.0;
            s += c[i] / anum;
        }

        s *= Math.sqrt(2 * Math.PI);
        double h = x + 5.5;

        // The same approximation as `getGamma`, kept in logarithms so large arguments do not
        // overflow.
        double G = (x + 0.5) * Math.log(h) + Math.log(s) - h;

        if (bReflect) {
            // Log form of the reflection in `getGamma`.
            G = Math.log(Math.PI * x) - G - Math.log(Math.sin(Math.PI * x));
        }
        return G;
    }

    /**
     * Computes the cumulative distribution function for the beta distribution.
     *
     * @param x     The value for which the CDF should be calculated.
     * @param alpha 'alpha' parameter of the beta distribution
     * @param beta  'beta' parameter of the beta distribution
     * @return The cumulative distribution value.
     */
    static public double getBetaDist(double x, double alpha, double beta) {

        // The odd names are used as they stand; `nProbCodMaxAbbruch` is both the tiny-argument
        // cutoff and the relative stopping tolerance.
        double fResult, A, B, ndx, t2, nProbCodMaxAbbruch = 1E-10, nNewAbbruch, nA1, nA2, nB1, nB2, nD2m, nD2m1;
        boolean bSer, bNichtBerechnen;
        int j;

        // --- SPECIAL CASES ---

        if (beta == 1.0) {
            // With beta 1 the CDF is x^alpha, and with alpha 1 it is 1-(1-x)^beta, so no iteration
            // is needed.
            fResult = Math.pow(x, alpha);
            return fResult;
        }

        if (alpha == 1.0) {
            fResult = 1.0 - Math.pow(1.0 - x, beta);
            return fResult;
        }

        // --- CALCULATION ---

        ndx = x;

        // Past (alpha+1)/(alpha+beta+1) the parameters swap and x becomes 1-x, and the result is
        // subtracted from 1 at the end; for alpha 2, beta 3 and x 0.7, the threshold is 0.5, so it
        // works with A 3, B 2 and 0.3.
        if (ndx < ((alpha + 1) / (alpha + beta + 1))) {
            bSer = true;
            A = alpha;
            B = beta;
        } else {
            bSer = false;
            A = beta;
            B = alpha;
            ndx = 1.0 - ndx;
        }

        // A reduced argument below 1E-10 gives 0, which becomes 1 when the parameters were
        // swapped.
        if (ndx < nProbCodMaxAbbruch)
            fResult = 0.0;
        else {
            nA1 = 1;
            nB1 = 1;
            nB2 = 1 - (A + B) * ndx / (A + 1);

            // A zero first denominator would make `t2` infinite, so the start value is set to 1
            // instead.
            if (nB2 == 0) {
                nA2 = 0;
                t2 = 1;
                fResult = 1;
            } else {
                nA2 = 1;
                t2 = 1 / nB2;
                fResult = nA2 * t2;
            }
            bNichtBerechnen = false;

            // Continued fraction

            for (j = 1; j <= 100 && !bNichtBerechnen; j++) {

                nD2m = j * (B - j) * ndx / ((A + 2 * j - 1) * (A + 2 * j));
                nD2m1 = -(A + j) * (A + B + j) * ndx / ((A + 2 * j) * (A + 2 * j + 1));

                nA1 = (nA2 + nD2m * nA1) * t2;
                nB1 = (nB2 + nD2m * nB1) * t2;
                nA2 = nA1 + nD2m1 * nA2 * t2;
                nB2 = nB1 + nD2m1 * nB2 * t2;
                if (nB2 != 0) {
                    t2 = 1 / nB2;
                    nNewAbbruch = nA2 * t2;
                    // Stops once the relative change drops below 1E-10, or after 100 terms; a zero
                    // denominator skips the update for that term.
                    if ((Math.abs(fResult - nNewAbbruch) / fResult) < nProbCodMaxAbbruch) {
                        bNichtBerechnen = true;
                    } else {
                        fResult = nNewAbbruch;
                    }
                }

            }

            /* --- BETA CALCULATION --- */

            if (B < nProbCodMaxAbbruch) {
                // For B below 1E-10, the very large beta value makes the prefactor almost 0.
                nB1 = 1.0E30;
            } else {
                nB1 = getLogGamma(A) + getLogGamma(B) - getLogGamma(A + B);

                // Only call exp in safe area. If outside -> get log()
                // of pieces and exp them in a more secure sequence
                if (nB1 < -300 || B > 300) {
                    // Splits exp(nB1) into two factors and divides by each in turn, so neither
                    // underflows; this path returns early and applies the swap correction itself.
                    double B1 = nB1 / 2;
                    double A1 = Math.exp(B1);
                    double A2 = Math.exp(nB1 - B1);
                    double f = Math.pow(ndx, A) / A1 * Math.pow(1.0 - ndx, B) / A / A2;
                    fResult = fResult * f;
                    if (!bSer) fResult = 1.0 - fResult;
                    return fResult;
                } else {
                    nB1 = Math.exp(nB1);
                }
            }
            // Multiplies the continued fraction by x^A·(1-x)^B/(A·Beta(A,B)).
            fResult *= Math.pow(ndx, A) * Math.pow(1.0 - ndx, B) / (A * nB1);
        }
        if (!bSer) fResult = 1.0 - fResult;
        return fResult;
    }

    static public double getGammaDist(double x, double alpha, double beta, boolean cumulative) {
        // Arguments are validated before either form is computed.
        if (x < 0 || alpha <= 0 || beta <= 0)
            throw new RuntimeException("Illegal argument to getGammaDist");
        if (!cumulative) {
            double G = getGamma(alpha);
            double bpa = Math.pow(beta, alpha);
            double ex = Math.exp(x / beta);
            double xpa = Math.pow(x, alpha - 1);

            // A value above `MAX_VALUE` here can only be infinity, so overflow in any factor, or
            // an unusable Gamma, yields NaN.
            if (xpa > java.lang.Double.MAX_VALUE || ex > java.lang.Double.MAX_VALUE || bpa > java.lang.Double.MAX_VALUE
                    || (G == 0) || java.lang.Double.isNaN(G))
                return Double.NaN;

            // Density x^(α-1)e^(-x/β)/(β^α Gamma(α)); x = 0 returns 0 for alpha above 1 and 1/β for alpha = 1.
            return x == 0 && alpha > 1 ? 0 : xpa / ex / bpa / G;
        } else
            return getGammaDist(x, alpha, beta);
    }

    static public double getGammaDist(double x, double alpha, double beta) {
        // The cumulative value at 0 is 0, which also keeps `Math.log(p6)` finite below.
        if (x == 0) return 0;
        // Works on the standardised value x/beta with shape alpha.
        x /= beta;
        double gamma = alpha;
        final double stirlerror = 0.9189385332046728;
        double[] d = { 8.3333333333333328e-2, -2.7777777777777779e-3, 7.9365079365079365e-4, -5.9523809523809529e-4,
                8.4175084175084171e-4, -1.9175269175269176e-3, 6.4102564102564103e-3, -2.9550653594771242e-2,
                1.7964437236883057e-1, -1.3924322169059011 };
        double value = 0;
        double integrator;
        /***Begin declarations***/
        final int maxIterations = 10000;
        double product = 1, p1 = gamma, p6 = x, p3, p2, p4, p5, logStirling, b, p7, p8;

        // First, multiply the argument term until it is greater than or
        //  equal to 10.
        while (p1 < 10) {
            // Raises the argument to 10 or more, keeping the product; for alpha 2.5, `product` =
            // 2.5·3.5·…·9.5 and `p1` is 10.5.
            product = product * p1;
            p1 = p1 + 1;
        }

        // Then compute the logarithm of the Gamma function using
        //  Stirling's approximation.
        p2 = p1 * p1;
        p3 = p1 * p2;
        p4 = p2 * p2;
        p5 = p2 * p3;
        logStirling = (p1 - 0.5) * Math.log(p1) - p1 + stirlerror;
        // Correction terms in the odd powers 1/p1, 1/p1³, up to 1/p1¹⁷, using the first nine
        // entries of `d`.
        b = d[0] / p1 + d[1] / p3 + d[2] / p5 + d[3] / (p2 * p5)
                + d[4] / (p4 * p5) + d[5] / (p1 * p5 * p5) + d[6] / (p3 * p5 * p5) + d[7] / (p5 * p5 * p5)
                + d[8] / (p2 * p5 * p5 * p5);
        // Initialize constants
        p7 = 1 / gamma;
        p8 = 1 / gamma;
        // The series starts at 1/alpha, and each step multiplies the last term by x/(alpha+m).
        integrator = p7;
        // Bounds used to stop summing the series early
        double cutoffuncertain = p6 - gamma;
        double cutoffcertain = p6 * 1E10;

        for (int i = 1; i <= maxIterations; i++) {
            int m = i;

            // Compute gamma multiplier
            double value1 = p6 * p8 / (gamma + m);
            p8 = value1;

            // Compute next increment of accumulator
            integrator += value1;

            p7 += value1;

            // Summing stops once m exceeds x-alpha, plus 1E10·x times the term's share of the sum.
            double uncertainty = cutoffuncertain + cutoffcertain * value1 / p7;

            //Return if cutoff condition is reached
            if (m > uncertainty) {
                // Gamma(p1) equals Gamma(alpha)·product, so the exponent together with `product`
                // divides the x^alpha·e^-x scaled sum by Gamma(alpha).
                value = Math.exp(gamma * Math.log(p6) - p6 - logStirling - b) * integrator * product;
                break;
            }
            // If the cutoff is not reached within 10000 terms, the result is taken as 1.
            if (i == maxIterations) {
                value = 1;
                break;
            }
        }
        return value;
    }
}
