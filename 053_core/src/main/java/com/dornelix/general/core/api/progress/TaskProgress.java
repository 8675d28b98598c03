package com.dornelix.general.core.api.progress;

import java.util.ArrayDeque;

/**
 * Reports the progress of nested tasks to the thread's progress manager. A task splits the step
 * it runs in into its own steps: beginTask(2) inside the second of four steps covers 25% to 50%
 * of the whole, and each of its steps 12.5%. increment moves to the next step, update(fraction)
 * reports a point within the current one.
 */
public final class TaskProgress
{
	private static final class Task
	{
		final double start;
		final double width;
		final int steps;
		int done;

		Task( final double start, final double width, final int steps )
		{
			this.start = start;
			this.width = width;
			this.steps = Math.max( steps, 1 );
		}

		double stepWidth()
		{
			return width / steps;
		}

		double at( final double fraction )
		{
			return start + Math.min( done + fraction, steps ) * stepWidth();
		}
	}

	/** The tasks open on one thread, for one manager. */
	private static final class State
	{
		final IProgressManager manager;
		final ArrayDeque<Task> tasks = new ArrayDeque<Task>();
		int suppressed;

		State( final IProgressManager manager )
		{
			this.manager = manager;
		}
	}

	private static final ThreadLocal<State> cState = new ThreadLocal<State>();

	private TaskProgress()
	{
	}

	/** The thread's state, started afresh whenever the thread's manager has changed. */
	private static State state()
	{
		final IProgressManager manager = ThreadProgressManager.getCurrent();
		State state = cState.get();
		if( state == null || state.manager != manager )
		{
			state = new State( manager );
			cState.set( state );
		}
		return state;
	}

	public static void beginTask( final int steps )
	{
		final State state = state();
		final Task parent = state.tasks.peek();
		final Task task = parent == null ? new Task( 0, 1, steps ) : new Task( parent.at( 0 ), parent.stepWidth(), steps );
		state.tasks.push( task );
		state.manager.update( task.start );
	}

	public static void beginTask( final String name )
	{
		beginTask( name, 1 );
	}

	public static void beginTask( final String name, final int steps )
	{
		beginTask( steps );
		update( name );
	}

	/** Ends the innermost task; the step it ran in is not advanced. */
	public static void endTask()
	{
		final State state = state();
		if( !state.tasks.isEmpty() )
			state.tasks.pop();
	}

	/** Moves the innermost task to its next step. */
	public static void increment()
	{
		final State state = state();
		final Task task = state.tasks.peek();
		if( task == null )
			return;
		if( task.done < task.steps )
			task.done++;
		state.manager.update( task.at( 0 ) );
	}

	/**
	 * Reports the fraction done of the current step; a negative fraction means unknown.
	 */
	public static void update( final double fraction )
	{
		final State state = state();
		final Task task = state.tasks.peek();
		if( fraction < 0 || task == null )
			state.manager.update( fraction < 0 ? -1.0 : Math.min( fraction, 1.0 ) );
		else
			state.manager.update( task.at( Math.min( fraction, 1.0 ) ) );
	}

	/** Shows text, unless a suppression is on. */
	public static void update( final String text )
	{
		final State state = state();
		if( state.suppressed == 0 )
			state.manager.update( text );
		else
			state.manager.checkCanceled();
	}

	public static void update( final String text, final double fraction )
	{
		update( text );
		update( fraction );
	}

	/**
	 * Shows text and keeps it until the matching endSuppress: texts reported meanwhile are not
	 * shown.
	 */
	public static void beginSuppress( final String text )
	{
		final State state = state();
		if( state.suppressed == 0 )
			state.manager.update( text );
		state.suppressed++;
	}

	public static void endSuppress()
	{
		final State state = state();
		if( state.suppressed > 0 )
			state.suppressed--;
	}

	public static void checkCanceled()
	{
		state().manager.checkCanceled();
	}

	public static void startCanCancel()
	{
		state().manager.startCanCancel();
	}

	public static void endCanCancel()
	{
		state().manager.endCanCancel();
	}
}
