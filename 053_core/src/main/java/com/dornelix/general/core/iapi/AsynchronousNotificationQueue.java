package com.dornelix.general.core.iapi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The program's queue of notifications. Queued notifications are handed in a batch to the
 * dispatcher (a background thread until the user interface sets one for its event thread); while
 * the queue is paused they wait.
 */
public final class AsynchronousNotificationQueue implements IAsyncNotificationQueue
{
	/**
	 * Runs a batch of notifications on the thread it stands for.
	 */
	public interface Dispatcher
	{
		public void dispatchAsynchronously( Runnable runner );
	}

	private static final AsynchronousNotificationQueue sInstance = new AsynchronousNotificationQueue();

	public static AsynchronousNotificationQueue instance()
	{
		return sInstance;
	}

	private final List<Runnable> queue = new ArrayList<Runnable>();
	private Dispatcher dispatcher;
	private int pauses;
	private boolean scheduled;
	/** The thread delivering notifications, and how deep (a notification may flush again). */
	private Thread deliverer;
	private int depth;

	private AsynchronousNotificationQueue()
	{
		final ExecutorService executor = Executors.newSingleThreadExecutor( runnable ->
		{
			final Thread thread = new Thread( runnable, "notifications" );
			thread.setDaemon( true );
			return thread;
		} );
		dispatcher = executor::execute;
	}

	public synchronized void setDispatcher( final Dispatcher dispatcher )
	{
		this.dispatcher = dispatcher;
	}

	public synchronized void queue( final Runnable notification )
	{
		queue.add( notification );
		schedule();
	}

	/**
	 * Holds the notifications until the matching resume().
	 */
	public synchronized void pause()
	{
		pauses++;
	}

	public synchronized void resume()
	{
		if( pauses > 0 )
			pauses--;
		schedule();
	}

	/**
	 * Delivers the waiting notifications now, on this thread, unless the queue is paused. One
	 * thread delivers at a time, so notifications keep their order: while another thread delivers,
	 * this waits for it, so that everything queued before the call has been delivered on return.
	 * A notification that fails is reported and the rest still run.
	 */
	public void flush()
	{
		deliver( true );
	}

	/**
	 * @param wait whether to wait for a delivery on another thread (else leave the queue to it)
	 */
	private void deliver( final boolean wait )
	{
		final List<Runnable> batch;
		synchronized( this )
		{
			while( deliverer != null && deliverer != Thread.currentThread() )
			{
				if( !wait )
					return;
				try
				{
					wait();
				}
				catch( final InterruptedException e )
				{
					Thread.currentThread().interrupt();
					return;
				}
			}
			if( pauses > 0 )
				return;
			batch = new ArrayList<Runnable>( queue );
			queue.clear();
			deliverer = Thread.currentThread();
			depth++;
		}
		try
		{
			for( final Runnable notification : batch )
			{
				try
				{
					notification.run();
				}
				catch( final RuntimeException e )
				{
					SoftException.raise( AsynchronousNotificationQueue.class, "Notification failed: {0}", e.getMessage(), e );
				}
			}
		}
		finally
		{
			synchronized( this )
			{
				if( --depth == 0 )
				{
					deliverer = null;
					notifyAll();
					// notifications queued meanwhile, left by a dispatch that found this delivering
					schedule();
				}
			}
		}
	}

	private void schedule()
	{
		if( pauses == 0 && !scheduled && !queue.isEmpty() )
		{
			scheduled = true;
			dispatcher.dispatchAsynchronously( () ->
			{
				synchronized( this )
				{
					scheduled = false;
				}
				deliver( false );
			} );
		}
	}
}
