package com.sytalin.engine.internal.solver.nonlinear;

/**
 * Marquardt-style fitter that drives one residual toward zero while a nested pass pulls the extra
 * constraint values toward zero. paramFit holds the accepted point and params holds the trial
 * point.
 */
public abstract class NonLinearSolver {
    protected static final double LAMDA_START = 1e-3, // Use this value when start iterations
            LAMDA_INCREASE_FACTOR = 10, // Increase Lamda if Chi^2 increased
            LAMDA_DECREASE_FACTOR = 0.1, // Decrease Lamda if Chi^2 decreased
            INTERSECT_EPSILON = 1e-12;
    protected static final String
            IDS_SINGULARITY_ERROR = "Matrix singularity error",
            IDS_NO_FIT = "No fit",
            IDS_FIT_STOPPED = "Fit was stopped",
            IDS_ALL_PARAMETERS_ARE_LOCKED = "All parameters are locked or can not be adjusted",
            IDS_CONVERGENCE = "Convergence at the defined limit",
            IDS_ITERATIONS_LIMIT = "Number of iterations reached defined limit",
            IDS_SET_FORMULA = "New fit model was selected",
            IDS_FIT_RESET = "Fitting was Reset",
            IDS_FIT_STARTED = "Fitting was started",
            IDS_FAILED_TO_SATISFY_CONSTRAINTS = "Failed to satisfy constraints";

    protected boolean bNeedFreshFit; // Need fresh fit parameter
    protected String statusText;
    protected boolean bFitCompleted; // Show the fit has completed
    protected double residual, // Current residual for the model
            currentResidual;

    protected double[] constraints, // Current values for additional constraints
            derivatives, // dChi^2/dp values
            delta, paramFit, params;

    protected double[][] constraintDerivatives; // dC/dp values for additional constraints

    protected ConstraintType[] paramConstraint;

    protected double[] paramLowerLimit, paramUpperLimit;

    protected boolean[] paramAtLowerLimit, paramAtUpperLimit; // Parameter locked if it is at the lower/upper boundary
    protected double chiSquare; // Current Chi Square value
    protected int iterations; // Number of iterations
    protected double lamda;

    // Initialization of memory
    protected void initialise(int parametersSize, int constraintCount) {
        paramFit = DoubleVector.resize(paramFit, parametersSize);
        params = DoubleVector.resize(params, parametersSize);
        paramConstraint = ConstraintVector.resize(paramConstraint, parametersSize);
        paramLowerLimit = DoubleVector.resize(paramLowerLimit, parametersSize);
        paramUpperLimit = DoubleVector.resize(paramUpperLimit, parametersSize);
        paramAtLowerLimit = BooleanVector.resize(paramAtLowerLimit, parametersSize);
        paramAtUpperLimit = BooleanVector.resize(paramAtUpperLimit, parametersSize);
        // Every call resets all parameters to unbounded, so range limits must be loaded after
        // this.
        ConstraintVector.set(paramConstraint, ConstraintType.NoLimits);
        DoubleVector.set(paramLowerLimit, -Double.MAX_VALUE);
        DoubleVector.set(paramUpperLimit, Double.MAX_VALUE);
        derivatives = DoubleVector.resize(derivatives, parametersSize);
        delta = DoubleVector.resize(delta, parametersSize);
        constraints = DoubleVector.resize(constraints, constraintCount);
        // Rows are indexed by parameter and columns by constraint; subtractConstraints and
        // getConstraintDelta rely on this layout.
        constraintDerivatives = DoubleMatrix.resize(constraintDerivatives, parametersSize, constraintCount);
    }

    // Calculate the "DELTA" parameters for the next iteration
    //
    // 'dP' - is equal to -dChi^2/dP / Alfa,
    //
    // where 'Alfa' is a normalizing factor.
    //
    // Best way to calculate  is:
    //
    // Alfa = max( dChi^2/dPn^2 ) * (1+Lamda)
    //
    // where 'd2Chi^2/dPn^2'  - is the second derivative for parameter n
    //
    // If second derivative can not be calculated then use:
    //
    //  Alfa = (dChi^2/dP)^2 * (1+Lamda)
    //
    // Generally a bit faster to calculate and a bit more robust
    protected boolean getDelta(final boolean[] paramLocked) {
        DoubleVector.set(delta, derivatives);
        // Locked entries are zeroed before the norm is taken, so they neither move nor dilute the
        // step for the others.
        for (int index = 0; index < paramLocked.length; index++) {
            if (paramLocked[index]) delta[index] = 0;
        }
        double module = DoubleVector.scalarProduct(delta, delta);
        // A flat gradient gives no step (rather than 0/0), so the point counts as not moving.
        if (module == 0) return true;
        // With residual r = 2, gradient (1, 1) and lamda 1e-3, module is 2 and delta becomes about
        // (-0.999, -0.999): the one-residual Newton step shrunk by 1+lamda.
        DoubleVector.scale(delta, -1 * (residual / module) / (1 + lamda));
        return true;
    }

    protected boolean getConstraintDelta(final boolean[] paramLocked) {
        // Builds the damped normal equations (J^T J with the diagonal times 1+lamda) x = -J^T c
        // for constraint values c, where row p of constraintDerivatives is dC/dp. Only the upper
        // triangle is computed and then mirrored. gaussJ is told which parameters are locked and
        // never pivots on them.
        double[][] alpha = new double[paramLocked.length][paramLocked.length];
        double[] beta = new double[paramLocked.length];
        for (int row = 0; row < paramLocked.length; row++)
            if (!paramLocked[row]) {
                beta[row] = -1 * DoubleVector.scalarProduct(constraints, constraintDerivatives[row]);
                for (int col = row; col < paramLocked.length; col++) {
                    alpha[row][col] = DoubleVector.scalarProduct(constraintDerivatives[row], constraintDerivatives[col]);
                    if (row == col)
                        alpha[col][row] *= 1 + lamda;
                    else
                        alpha[col][row] = alpha[row][col];
                }
            }
        // A failed solve makes the caller raise lamda and retry.
        if (!gaussJ(alpha, beta, paramLocked, null)) return false;
        DoubleVector.set(delta, beta);
        return true;
    }

    // This function subtracts all given constraints from derivatives
    // Note: 'derivatives' should be already normalised
    protected void subtractConstraints(double[][] constraints, double[] derivatives) {
        double[] constraintNormal;
        double normal, product, gradient;
        // Each constraint column is removed from the gradient in turn, so a step along the result
        // leaves that constraint unchanged to first order. With several constraints, the result is
        // orthogonal to every column only when the columns are mutually orthogonal.
        for (int column = 0; column < constraints[0].length; column++) {
            constraintNormal = DoubleMatrix.cloneColumn(constraints, column);
            normal = DoubleVector.scalarProduct(constraintNormal, constraintNormal);
            product = DoubleVector.scalarProduct(derivatives, constraintNormal);
            gradient = DoubleVector.scalarProduct(derivatives, derivatives);
            // A constraint whose gradient length is below 1e-8 of the objective gradient's length
            // (1e-16 squared) is treated as having no direction and is skipped.
            if (normal < gradient * 1e-16) continue;
            double[] projection = DoubleVector.clone(constraintNormal);
            DoubleVector.scale(projection, -1 * product / normal);
            DoubleVector.offset(derivatives, projection);
        }
    }

    // Reset results - Parameters,values,warnings etc.
    public void resetOutputResults() {
        resetOutputResults(true);
    }

    public void resetOutputResults(boolean bResetParameters) {
        bFitCompleted = false;
        bNeedFreshFit = true;
        chiSquare = 0;
        iterations = 0;
        // Same start value as LAMDA_START.
        lamda = 1e-3;
        // With false, paramFit and the limit flags are kept; startFit passes false and reloads
        // paramFit from the model itself.
        if (bResetParameters) {
            DoubleVector.set(paramFit, params);
            BooleanVector.set(paramAtLowerLimit, false);
            BooleanVector.set(paramAtUpperLimit, false);
        }
        residual = 0;
        currentResidual = 0;
        DoubleVector.set(derivatives, 0);
    }

    protected abstract double loadResidualAndConstraints();

    protected abstract void getDerivatives(double[] params, double[] derivatives, double[][] constraints);

    protected abstract boolean isAbort();

    // Start Marquardt's fit.
    // return values:
    //  Success: "true" it works
    //  Error: "false" if ERROR
    public boolean startFit(int iterationsLimit, double convergenceLimit) {
        statusText = IDS_NO_FIT;
        resetOutputResults(false);
        // The residual is read before the parameters; a non-finite start fails with the status
        // still "No fit".
        residual = loadResidualAndConstraints();
        currentResidual = residual;
        if (!Double.isFinite(residual)) return false;
        if (!loadParameters()) return false;
        statusText = IDS_FIT_STARTED;
        if (!iterateUpToTheLimit(iterationsLimit, convergenceLimit)) return false;
        // currentResidual comes from the last loadResidualAndConstraints, taken at the best point
        // after the loop.
        chiSquare = calculateChiSquared();
        // Iteration leaves the best point applied to the model, so paramFit is read back from it.
        if (!loadParameters()) return false;
        bFitCompleted = true;
        bNeedFreshFit = false;
        return true;
    }

    protected double calculateChiSquared() {
        return currentResidual * currentResidual;
    }

    protected double calculateConstraintsChiSquared() {
        return DoubleVector.scalarProduct(constraints, constraints);
    }

    protected boolean iterateUpToTheLimit(final int iterationsLimit, final double convergenceLimit) {
        // The outer run minimises the squared residual. Before it starts and after every trial
        // step, the nested run reduces the sum of squared constraint values. The nested run gets
        // no iterator of its own, so the nesting stops there.
        return iterateUpToTheLimit(
                iterationsLimit, convergenceLimit,
                () -> calculateChiSquared(),
                p -> getDelta(p),
                () -> iterateUpToTheLimit(
                        iterationsLimit, convergenceLimit,
                        () -> calculateConstraintsChiSquared(),
                        p -> getConstraintDelta(p),
                        null));
    }

    protected boolean iterateUpToTheLimit(
            final int iterationsLimit, final double convergenceLimit,
            final ChiCalculator chiCalculator, final StepCalculator stepCalculator,
            final ConstraintIterator constraintIterator) {
        final int paramCount = paramFit.length;
        boolean success;
        int iteration;
        boolean converged = false;
        // Saved because the nested constraint run shares this field; restoring it on normal exit
        // keeps the outer damping unaffected.
        final double startLamda = lamda;

        if (constraintIterator == null) {
            // A nested run with no constraints has nothing to satisfy.
            if (constraints.length == 0) return true;
            // Each nested pass damps from the start value: inheriting a damping the outer run has
            // raised makes its first steps so small that it reports convergence short of the
            // constraints.
            lamda = LAMDA_START;
        } else {
            if (!constraintIterator.iterate()) {
                statusText = IDS_FAILED_TO_SATISFY_CONSTRAINTS;
                return false;
            }
        }

        double chiSquare = chiCalculator.chiSquared();
        double bestChiSquare = chiSquare;

        // The clone only supplies an array of the right size; its contents are replaced from the
        // model on the next line.
        double[] bestParams = DoubleVector.clone(paramFit);
        if (bestParams == null) return false;
        if (!loadParameters(bestParams)) return false;

        getDerivatives(bestParams, derivatives, constraintDerivatives);

        final boolean[] paramLockedCache = new boolean[paramCount];
        // Working copies that applyConstraints edits for each trial; they are copied to the fields
        // only when a step is accepted.
        final boolean[] paramAtLowerLimit = BooleanVector.clone(this.paramAtLowerLimit);
        if (paramAtLowerLimit == null) return false;
        final boolean[] paramAtUpperLimit = BooleanVector.clone(this.paramAtUpperLimit);
        if (paramAtUpperLimit == null) return false;


        for (iteration = 0; iteration < iterationsLimit; iteration++) {
            // User can abort fit
            if (isAbort()) {
                statusText = IDS_FIT_STOPPED;
                return false;
            }
            // A failed step still uses up an iteration.
            if (!calculateMarquardtStep(paramLockedCache, stepCalculator)) {
                // Can not calculate MARQUARDT parameters
                // Try to increase Lamda and continue fit
                lamda *= LAMDA_INCREASE_FACTOR;
                continue;
            }
            // Let's correct MARQUARDT parameters if there are constraints
            boolean newPoint = applyConstraints(
                    bestParams, delta, params,
                    paramLockedCache, paramConstraint,
                    paramLowerLimit, paramUpperLimit,
                    paramAtLowerLimit, paramAtUpperLimit);
            // Reached when every parameter is locked, every step is negligible against its value,
            // or a range has its lower limit above its upper limit.
            if (!newPoint) {
                // By some reason all parameters are locked
                // CLAUSE_1: All parameters are locked or can not be adjusted
                statusText = IDS_ALL_PARAMETERS_ARE_LOCKED;
                break;
            }

            if (!applyParameters(params)) return false;

            if (constraintIterator != null) {
                // The nested run overwrites residual, derivatives and constraintDerivatives
                // through getDerivatives, so they are saved here and restored afterwards. The
                // working limit flags go through the fields because the nested run reads and
                // updates those.
                double localResidual = residual;
                double[] localDerivatives = DoubleVector.clone(derivatives);
                double[][] localConstraintDerivatives = DoubleMatrix.clone(constraintDerivatives);
                // Refreshes constraints at the trial point so the nested run starts from current
                // values.
                currentResidual = loadResidualAndConstraints();
                // The accepted point's flags are kept aside and put back, so a rejected trial
                // leaves no limit flags behind to lock parameters on the next step.
                final boolean[] acceptedAtLowerLimit = BooleanVector.clone(this.paramAtLowerLimit);
                final boolean[] acceptedAtUpperLimit = BooleanVector.clone(this.paramAtUpperLimit);
                BooleanVector.set(this.paramAtLowerLimit, paramAtLowerLimit);
                BooleanVector.set(this.paramAtUpperLimit, paramAtUpperLimit);
                if (!constraintIterator.iterate()) {
                    statusText = IDS_FAILED_TO_SATISFY_CONSTRAINTS;
                    return false;
                }
                BooleanVector.set(paramAtLowerLimit, this.paramAtLowerLimit);
                BooleanVector.set(paramAtUpperLimit, this.paramAtUpperLimit);
                BooleanVector.set(this.paramAtLowerLimit, acceptedAtLowerLimit);
                BooleanVector.set(this.paramAtUpperLimit, acceptedAtUpperLimit);
                residual = localResidual;
                DoubleVector.set(derivatives, localDerivatives);
                DoubleMatrix.set(constraintDerivatives, localConstraintDerivatives);
            }

            BooleanVector.set(paramLockedCache, false);
            // The model now holds the trial point, as moved by the nested run if there is one.
            currentResidual = loadResidualAndConstraints();
            // Calculate Chi^2
            success = Double.isFinite(currentResidual);
            chiSquare = chiCalculator.chiSquared();
            // A step is kept only if it is finite and strictly smaller in magnitude; an equal
            // value counts as a failure and raises lamda.
            if (!(success && Math.abs(bestChiSquare) > Math.abs(chiSquare))) {
                // The fit moved in the wrong direction
                // Use bigger lamda to see if we go back to the right way
                lamda *= LAMDA_INCREASE_FACTOR;
                continue;
            }
            // We get better Chi^2, move the parameters to the new better point
            boolean convergence = Math.abs(bestChiSquare - chiSquare) < Math.abs(convergenceLimit * bestChiSquare);
            bestChiSquare = chiSquare;
            residual = currentResidual;
            BooleanVector.set(this.paramAtLowerLimit, paramAtLowerLimit);
            BooleanVector.set(this.paramAtUpperLimit, paramAtUpperLimit);
            // The accepted point is read back from the model rather than taken from params, since
            // the nested run may have moved it.
            if (!loadParameters(bestParams)) return false;
            // We need to calculate derivatives once again
            // to get data for the next iteration
            getDerivatives(bestParams, derivatives, constraintDerivatives);
            if (convergence) {
                // Chi^2 change is so small that we can assume convergence
                // CLAUSE_2 Convergence at the defined limit
                iteration++;
                converged = true;
                statusText = IDS_CONVERGENCE;
                break;
            }
            // Damping is lowered only after an accepted, unconverged step.
            lamda *= LAMDA_DECREASE_FACTOR;
        }
        lamda = startLamda;
        // The last trial may have been rejected, so the best point is written back and the
        // residual and constraints are re-read there.
        if (!applyParameters(bestParams)) return false;
        residual = loadResidualAndConstraints();
        currentResidual = residual;
        if (!Double.isFinite(residual)) return false;
        iterations = iteration;
        if (!converged && iterations >= iterationsLimit) {
            // CLAUSE_3 Number of iterations reached defined limit
            statusText = IDS_ITERATIONS_LIMIT;
        }
        return true;
    }

    protected boolean loadParameters() {
        return loadParameters(paramFit);
    }

    protected abstract boolean loadParameters(double[] params);

    protected boolean applyParameters() {
        return applyParameters(paramFit);
    }

    protected abstract boolean applyParameters(double[] params);

    //You can use paramLockedCache instead of creating a new one on each Marquardt step
    protected boolean calculateMarquardtStep(boolean[] paramLockedCache, StepCalculator stepCalculator) {
        BooleanVector.set(paramLockedCache, false);
        if (!stepCalculator.calculate(paramLockedCache)) return false;
        boolean bConstrained;
        // Each pass locks any parameter sitting at a limit whose step points further out, then
        // recomputes the step. A pass either locks one more parameter or ends the loop, so at most
        // paramCount extra passes run.
        do {
            bConstrained = false;
            int count = paramLockedCache.length;
            for (int index = 0; index < count; index++) {
                if (paramLockedCache[index]) continue;
                if (paramAtLowerLimit[index] && delta[index] < 0) {
                    bConstrained = true;
                    paramLockedCache[index] = true;
                }
                if (paramAtUpperLimit[index] && delta[index] > 0) {
                    bConstrained = true;
                    paramLockedCache[index] = true;
                }
            }
            if (bConstrained) stepCalculator.calculate(paramLockedCache);
        } while (bConstrained);
        return true;
    }

    // This function applies constraints to 'DELTA' parameters and creates new parameters set for next iteration.
    // It can change:
    // - delta vector
    // - paramAtLowerLimit/paramAtUpperLimit arrays
    // - params array
    protected static boolean applyConstraints(
            final double[] bestParams, final double[] delta, final double[] params, final boolean[] paramLocked,
            final ConstraintType[] paramConstraint, final double[] paramLowerLimit, final double[] paramUpperLimit,
            final boolean[] paramAtLowerLimit, final boolean[] paramAtUpperLimit) {
        boolean newPoint = false;
        double value, lowerLimit, upperLimit, scale;
        ConstraintType constraintType;
        DoubleVector.set(params, bestParams);
        // The trial starts at bestParams; limit flags survive only for locked parameters and are
        // set again below for any limit that is hit.
        BooleanVector.setAnd(paramAtLowerLimit, paramLocked);
        BooleanVector.setAnd(paramAtUpperLimit, paramLocked);

        for (int index = 0; index < delta.length; index++) {
            // A step under 1e-15 of the value would vanish in double precision, so it is dropped
            // and does not count as moving.
            if (paramLocked[index] || delta[index] == 0 || Math.abs(bestParams[index]) > 1E15 * Math.abs(delta[index])) {
                delta[index] = 0;
                continue;
            }
            value = bestParams[index] + delta[index];
            newPoint = true;
            constraintType = paramConstraint[index];
            if (constraintType == ConstraintType.NoLimits) continue;
            lowerLimit = paramLowerLimit[index];
            upperLimit = paramUpperLimit[index];
            if (constraintType == ConstraintType.RangeConstraint && lowerLimit > upperLimit)
                return false;
            if (constraintType != ConstraintType.UpperLimitConstraint && value < lowerLimit) {
                // We have the intersection with the lower limit
                // We move a parameter to that lower limit
                scale = (lowerLimit - bestParams[index]) / delta[index];
                DoubleVector.scale(delta, scale);
                BooleanVector.setAnd(paramAtLowerLimit, paramLocked);
                BooleanVector.setAnd(paramAtUpperLimit, paramLocked);
                paramAtLowerLimit[index] = true;
            }
            if (constraintType == ConstraintType.LowerLimitConstraint || !(value > upperLimit)) continue;
            // We have the intersection with the upper limit
            // We move a parameter to that upper limit
            scale = (upperLimit - bestParams[index]) / delta[index];
            DoubleVector.scale(delta, scale);
            BooleanVector.setAnd(paramAtLowerLimit, paramLocked);
            BooleanVector.setAnd(paramAtUpperLimit, paramLocked);
            paramAtUpperLimit[index] = true;
        }
        DoubleVector.offset(params, delta);
        return newPoint;
    }


    // This is a well known Gauss-Jordan algorithm to solve linear vector equation A*x= B
    // This algorithm solves given equation and returns in matrix 'alpha' inverted matrix
    // Parameter 'beta' will contain result vector
    // If 'paramLocked' given then the function takes it into account and does not calculate locked parameters
    // Important: All arrays must be of a correct size - 'N' rows and 'N' columns
    protected boolean gaussJ(double[][] alpha, double[] beta, boolean[] paramLocked, boolean[] paramValid) {
        if (alpha == null) return false;
        if (beta == null) return false;
        if (alpha.length != beta.length) return false;
        if (alpha.length != 0 && alpha[0].length != beta.length) return false;
        int m, n, size = beta.length;
        double[] temp;
        boolean[] ignoreColumns = new boolean[size];
        boolean[] ignoreRows = new boolean[size];
        if (paramLocked != null) {
            BooleanVector.set(ignoreRows, paramLocked);
            BooleanVector.set(ignoreColumns, paramLocked);
        }
        if (paramValid != null) {
            BooleanVector.set(paramValid, false);
        }
        double gain;
        // The holder lets findBigElement return the pivot index. It is used as both row and
        // column, so pivots are always on the diagonal.
        ObjectReference<Integer> index = new ObjectReference<>(0);
        while (DoubleMatrix.findBigElement(alpha, index, ignoreRows, ignoreColumns)) {
            n = index.getObject();
            if (paramValid != null) paramValid[n] = true;
            ignoreColumns[n] = true;
            ignoreRows[n] = true;
            // Setting the pivot to 1 before scaling its row leaves 1/pivot there, so after all
            // steps alpha holds the inverse in place.
            gain = 1 / alpha[n][n];
            alpha[n][n] = 1;
            DoubleMatrix.scaleRow(alpha, n, gain);
            beta[n] *= gain;
            for (m = 0; m < size; m++) {
                if (m == n) continue;
                // A fresh copy is needed for each row because it is scaled by that row's factor.
                temp = DoubleMatrix.cloneRow(alpha, n);
                gain = alpha[m][n];
                DoubleVector.scale(temp, gain);
                // Set to 0 so the subtraction leaves the inverse's entry for this column.
                alpha[m][n] = 0;
                DoubleMatrix.subtractFromRow(alpha, m, temp);
                beta[m] -= beta[n] * gain;
            }
        }
        // Any index never pivoted, whether locked or singular, gets a zero result and a unit
        // diagonal, and the status becomes the singularity text. The solve still reports success.
        for (n = 0; n < ignoreColumns.length; n++) {
            if (!ignoreColumns[n]) {
                statusText = IDS_SINGULARITY_ERROR;
                alpha[n][n] = 1.0;
                beta[n] = 0.0;
            }
        }
        return true;
    }

    public interface ChiCalculator {
        /**
         * The value the run minimises.
         */
        double chiSquared();
    }

    public interface StepCalculator {
        /**
         * Fills delta for the parameters not marked in paramLocked; false means no step could be
         * computed.
         */
        boolean calculate(boolean[] paramLocked);
    }

    public interface ConstraintIterator {
        /**
         * Runs the nested constraint pass; false ends the outer run with the constraint status.
         */
        boolean iterate();
    }
}
