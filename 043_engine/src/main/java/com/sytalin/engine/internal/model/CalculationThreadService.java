package com.sytalin.engine.internal.model;

import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Owns one calculation thread per model. Runs submitted here execute one at a time, in submission
 * order.
 */
public class CalculationThreadService {

    // counter must be static so that each threads have different names!
    static int sCalculationThreadNumber = 0;

    private static Logger logger = StaticLoggerFactory.getLogger(CalculationThreadService.class);

    /**
     * Each new thread takes the next value of the shared static counter for its name.
     */
    protected static ThreadFactory calculationThreadFactory = r -> new CalculationThread(
            r, nextCalculationThreadNumber()
    );

    private static synchronized int nextCalculationThreadNumber() {
        return sCalculationThreadNumber++;
    }

    private ExecutorService calculationService;

    private Future<?> currentCalculation;

    private Model model;

    private boolean isShutdown;

    CalculationThreadService(Model model) {
        this.model = model;
        this.calculationService = Executors.newSingleThreadScheduledExecutor(calculationThreadFactory);
        this.isShutdown = false;
    }

    /**
     * Performs calculation run
     */
    public synchronized void doCalculationRun() {
        logger.debug("Starting calculation run");
        if (!isShutdown) {
            try {
                // Replaces the tracked Future, so an earlier run still queued is no longer waited
                // on or reported by isCalculating.
                this.currentCalculation = calculationService.submit(new CalculationRunnable(model));
            } catch (RejectedExecutionException e) {
                logger.error("Calculation run was rejected by calculation service", e);
            }
        }
    }

    /**
     * @return true if currently calculating
     */
    public synchronized boolean isCalculating() {
        return currentCalculation != null && !currentCalculation.isDone();
    }

    /**
     * Pauses current thread until end of current calculation run. If the model isn't calculating or the thread service
     * has been shutdown, do not wait
     */
    public void waitForCalculationToComplete() {
        logger.debug("Starting wait for calculation");

        try {
            if (isCalculating() && !isShutdown) {
                // Blocks with no timeout. A failure inside the task comes back as a
                // RuntimeException carrying the original cause.
                currentCalculation.get();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller still sees the interruption after this
            // returns.
            Thread.currentThread().interrupt();
        } catch (CancellationException e) {
            // Task is canceled, calculation run isn't executing
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }

        logger.debug("Leaving wait for calculation");
    }

    /**
     * Try to shutdown the calculation thread service, if it is still calculating then it keeps calculating until it
     * stops on it's own.
     */
    public void shutdown() {
        // Queued and running tasks are allowed to finish. The wait is capped at 20 seconds and
        // returns whether or not they did.
        calculationService.shutdown();
        // From here on doCalculationRun submits nothing and waitForCalculationToComplete returns
        // at once.
        isShutdown = true;

        try {
            calculationService.awaitTermination(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * @return if shutdown was called on the executor service
     */
    public boolean isShutdown() {
        return isShutdown;
    }
}
