package com.sytalin.engine.internal.strategy.multithreaded;

import com.sytalin.engine.iapi.calculation.CalculationInterruptedException;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.strategy.shared.AbstractCalculator;
import com.sytalin.engine.internal.strategy.shared.AbstractTableState;
import com.sytalin.engine.internal.strategy.shared.Constants;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;
import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 
 * This is an implementation of {@link ICalculator} which can perform mutli
 * threaded calculations based on the results held on a {@link DependencyNode}
 * structure
 * 
 * 
 */

public class MultiThreadedCalculator extends AbstractCalculator {

	/**
	 * Normal nodes hang from root and late nodes from lateCalcRoot. The late tree runs only after
	 * the normal tree completes.
	 */
	protected RootDependencyNode root;
	protected RootDependencyNode lateCalcRoot;

	protected RuntimeException exception;

	/**
	 * On a machine with fewer than 3 processors, calculate with the single-threaded swath
	 * strategy instead; off unless the system property is set.
	 */
	public static final boolean SWITCH_TO_SINGLE_THREAD = AccessController.doPrivileged(
			Priv.getBooleanSystemProperty("com.sytalin.engine.MultiThreadedCalculator.SwitchToSingleThread"));

	/**
	 * Gather work waiting to run, last pushed first: the tasks a gather pushes run before those
	 * pushed earlier, as a recursion would run them.
	 */
	private final Deque<Runnable> pendingTasks = new ArrayDeque<Runnable>();

	public void pushTask(Runnable task) {
		pendingTasks.push(task);
	}

	/**
	 * Runs the pending tasks, and those they push, until none is left.
	 */
	public void executePendingTasks() {
		while (!pendingTasks.isEmpty()) {
			pendingTasks.pop().run();
		}
	}

	/**
	 * Return a new instance of {@link MultiThreadedMatrixState} derived from
	 * {@link AbstractTableState}
	 * 
	 * @return a new instance
	 */
	@Override
	protected AbstractTableState createTableState() {
		return new QueuedMultiThreadedMatrixState();
	}

	/**
	 * shortcut to get a table state for a given table
	 * 
	 * @param table
	 *            the table
	 * @return the table state
	 */
	protected MultiThreadedMatrixState getTableState(Matrix table) {
		return ((MultiThreadedMatrixState) table.getCalculatorState());
	}

	/**
	 * Number format
	 */
	protected final static DecimalFormat cFormat = new DecimalFormat("#,###.##");

	/**
	 * Perform the calucalation
	 * 
	 * @see com.sytalin.engine.internal.strategy.shared.AbstractCalculator#calculate()
	 */
	@Override
	public void calculate() {

		try {

			long start = 0;
			long end = 0;

			// Must run before gather, which relies on each table's base and its freshly built
			// range trees.
			setup();

			if (Constants.cTiming)
				start = System.nanoTime();
			gather();
			if (Constants.cTiming) {
				end = System.nanoTime();
				System.out.println("GATHER: " + cFormat.format(end - start));
			}

			if (Constants.cTiming)
				start = System.nanoTime();
			calc();
			if (Constants.cTiming) {
				end = System.nanoTime();
				System.out.println("CALC: " + cFormat.format(end - start));
			}

			clean();

		} finally {
			// In finally so table state is released also when gather throws
			// SwitchStrategyException or calculation is cancelled.
			teardown();
		}

	}

	/**
	 * Set up
	 */
	protected void setup() {

		// reset
		exception = null;
		// create 2 roots
		root = new RootDependencyNode(false);
		lateCalcRoot = new RootDependencyNode(true);

		int base = 0;
		// set up every table state and assign its base
		for (Matrix table : model.getMatrices(true)) {

			MultiThreadedMatrixState state = getTableState(table);

			// ensure state is setup
			state.setup();

			base = state.setBase(base);
		}

	}

	/**
	 * Perform any gather operations in the system
	 */
	protected void gather() {

		// iterate the late nodes
		for (Matrix table : model.getMatrices(true)) {
			MultiThreadedMatrixState state = getTableState(table);
			state.gatherLateCalculators(lateCalcRoot);
		}

		if (this.allDirty) {
			// iterate
			for (Matrix table : model.getMatrices(true)) {
				MultiThreadedMatrixState state = getTableState(table);
				state.gatherAll(root);
			}

		} else {
			// iterate
			for (Matrix table : model.getMatrices(true)) {
				MultiThreadedMatrixState state = getTableState(table);
				state.gatherDirtyRegions(root);
			}

		}

	}

	/**
	 * Perform the calculation section calculates the tree
	 */
	protected void calc() {

		// call calc.
		calc(root);
		// calc blocks until its latch reaches zero, so late nodes always see the normal results.
		calc(lateCalcRoot);

	}

	protected void calc(RootDependencyNode calcRoot) {

		// One count per gathered node plus one for the root. For example, 5 nodes give a latch of
		// 6, and each node counts down once when done.
		CountDownLatch latch = new CountDownLatch(calcRoot.getTotalNodeCount());

		ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors
				.newFixedThreadPool(4);
		// Tasks submitted after shutdownNow are dropped silently instead of throwing from inside a
		// worker.
		threadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
		threadPool.setThreadFactory(new CalculationThreadFactory());

		// calc the tree
		calcRoot.calc(latch, threadPool, this);

		try {
			// wait for the latch which will be decremanted when each node has
			// been visite
			while (latch.getCount() > 0 && exception == null) {
				try {
					// check for cancel
					model.calculationYield();

					// block for latch
					latch.await(500, TimeUnit.MILLISECONDS);
				} catch (CalculationInterruptedException cie) {
					// Workers are stopped and awaited before rethrowing, so no thread is still
					// writing results after cancellation.
					threadPool.shutdownNow();
					waitForCalcThreads(threadPool);
					throw cie;
				} catch (InterruptedException e) {
					// continuing will check for cancel
				}
			}
		} finally {
			// ensure that the task queue will die
			if (exception != null) {
				threadPool.shutdownNow();
				waitForCalcThreads(threadPool);
				// A worker's exception is rethrown on the calling thread, only after the pool has
				// fully terminated.
				throw exception;
			} else if (!threadPool.isShutdown()) {
				// shutdown nicely
				threadPool.shutdown();
				waitForCalcThreads(threadPool);
			}
		}

	}

	/**
	 * Loops until every pool thread has ended, ignoring interrupts.
	 */
	private void waitForCalcThreads(ThreadPoolExecutor threadPool) {
		// keep waiting until every pool thread has terminated
		while (!threadPool.isTerminated()) {
			try {
				threadPool.awaitTermination(1000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException ee) {
				// ignore we'll keep spinning til all threads are toast.
			}
		}
	}

	/**
	 * Called from pool threads; if several fail, the last one reported is kept.
	 */
	public void exception(RuntimeException e) {
		this.exception = e;
	}

	/**
	 * All work is done. Clean up any resources / setup.
	 */
	protected void teardown() {
		// clear the exception and any gather work a switch of strategy left
		exception = null;
		pendingTasks.clear();
		// alert all of the associated tables
		if (model != null) {
			for (Matrix table : model.getMatrices(true)) {
				MultiThreadedMatrixState state = getTableState(table);
				state.teardown();
			}
		}

		lateCalcRoot = null;
		root = null;

	}

	public boolean isAllDirty() {
		return this.allDirty;
	}

}
