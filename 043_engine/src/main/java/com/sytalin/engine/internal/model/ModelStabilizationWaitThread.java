package com.sytalin.engine.internal.model;

import com.sytalin.engine.internal.category.CategoryItemGeneratorManager;
import com.dornelix.general.core.api.featuretoggles.FeatureToggleRegistry;
import com.dornelix.general.core.api.featuretoggles.SystemPropertyFeatureToggleService;
import com.dornelix.general.core.iapi.IAsyncNotificationQueue;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;

/**
 * Repeats calculate-then-check passes until the model stops changing or the timeout fires. After
 * that, the stabilization runner or the timeout runner runs, never both.
 */
public class ModelStabilizationWaitThread extends Thread {

    private static final String RESPECT_AUTO_CALC = "sytalin.engine.modelStabilizationRespectsAutoCalc";

    static{
        // Registered as on. With the toggle off, shouldCalculate is always true.
        SystemPropertyFeatureToggleService.register(RESPECT_AUTO_CALC, true);
    }


    private Model model;

    private Runnable afterStabilizationRunner;
    private Runnable onTimeoutRunner;

    private Timer timer;

    private volatile boolean timedOut = false;

    private boolean finished = false;

    private volatile boolean pendingChanges = false;

    private Object lock = new Object();

    private static Logger logger = StaticLoggerFactory.getLogger(ModelStabilizationWaitThread.class);

    private final boolean calculate;

    /**
     * Waits for the model to stabilize: when the model stops being changed by category item generators. If the model
     * times out the onTimeoutRunner is run
     * 
     * @param model Model to wait for
     * @param afterStabilization runner that is run after model has stabilized
     * @param onTimeout runner that is run in the case of timeout (can be null)
     * @param timeout the timeout to wait for stabilization in millliseconds (if timeout parameter <= 0 there is no
     *            timeout)
     * @param calculate if true, calculate even if auto calculation is off (only when the
     *            sytalin.engine.modelStabilizationRespectsAutoCalc toggle is on; otherwise it always calculates)
     */
    ModelStabilizationWaitThread(Model model, Runnable afterStabilization, Runnable onTimeout, long timeout, boolean calculate) {
        this.setName("Model Stabilization Wait Thread");

        this.model = model;
        this.calculate = calculate;
        this.afterStabilizationRunner = afterStabilization;
        this.onTimeoutRunner = onTimeout;
        checkCategoryItemGenerators();

        if (timeout > 0) {
            // if there's a timeout then set up a timer to fire after timeout milliseconds
            timer = new Timer(false); // don't run as a daemon thread
            TimerTask timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    timedOut();
                }
            };
            timer.schedule(timeoutTask, timeout);
        }
    }

    /**
     * Skips calculation only when the toggle is on, no calculation was requested and auto
     * calculation is off.
     */
    protected boolean shouldCalculate() {
        return !FeatureToggleRegistry.isFeatureToggleOn(RESPECT_AUTO_CALC)
            || calculate
            || model.isAutoCalculationOn();
    }

    /**
     * Runs on the timer thread. Locking on this means either the timeout is set before run's final
     * block reads it, or the final block has already finished.
     */
    protected void timedOut() {
        synchronized (this) {
            if (finished) {
                return;
            }
            timer.cancel();
            timedOut = true;
            model.setStabilizationTimedOut(timedOut);
        }
    }

    @Override
    public void run() {

        // Forces at least one pass even when the constructor's check found no pending changes.
        pendingChanges = true;

        // stop on timeout, or model stabilization
        while (!timedOut && modelStillChanging()) {

            if (shouldCalculate()) {
                //calculate and wait for it to finish
                logger.debug("Model Stabilization entering calculation wait.");
                model.doCalculationRun();
                model.waitForCalculationToComplete();

                logger.debug("Model Stabilization calculation complete; checking category item generators.");
            }

            //check the pending changes after the calculate. this allow for the update event framework to kick off
            //category item generators based on the calculation.
            IAsyncNotificationQueue.getAsyncNotificationQueue().queue(this::checkCategoryItemGenerators);


            //wait a change for category item generator's event framework to kick in, before doing another calculation run
            synchronized (lock) {
                try {
                    // Waits at most 10 ms. The notifyAll from the queued check can wake it
                    // earlier. Any wakeup only leads back to the loop condition, which reads the
                    // latest flags.
                    lock.wait(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        synchronized(this) {
            finished = true;
            // Also records false on normal completion, clearing any earlier timeout flag on the
            // model.
            model.setStabilizationTimedOut(timedOut);
            if (!timedOut) {
                logger.debug("Model Stabilization Wait finished.");

                // don't need the timer anymore
                if (timer != null) {
                    timer.cancel();
                }

                // we finished normally - run the provided runner
                afterStabilizationRunner.run();
            } else {
                logger.warn("Model Stabilization Wait timed out.");

                // if an on timeout runner was provided, run it
                if (onTimeoutRunner != null) {
                    onTimeoutRunner.run();
                }
            }
        }
    }

    private void checkCategoryItemGenerators() {
        CategoryItemGeneratorManager manager = CategoryItemGeneratorManager.getManager(model);
        // With the manager shut down, pendingChanges is left as is and modelStillChanging returns
        // false, which ends the loop.
        if (manager.isShutDown()) {
            return;
        }
        boolean pending;
        synchronized (manager) {
            pending = manager.areTherePendingChanges();
        }
        logger.debug("Checked Pending changes: " + pending);

        // Guarded by lock so the waiting loop wakes as soon as the new value is stored.
        synchronized (lock) {
            pendingChanges = pending;
            lock.notifyAll();
        }
    }


    protected boolean modelStillChanging() {
        CategoryItemGeneratorManager manager = CategoryItemGeneratorManager.getManager(model);
        if (manager.isShutDown()) {
            return false;
        }
        synchronized (manager) {
            // The model counts as changing while it needs calculation (only when calculation is
            // allowed), has undelivered notifications, or the last check or the manager reports
            // pending generator changes.
            return (shouldCalculate() && model.getNeedsCalculation())
                    || model.hasPendingNotifications()
                    || pendingChanges
                    || manager.areTherePendingChanges();
        }
    }

}
