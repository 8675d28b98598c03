package com.dornelix.general.ui.api.actions.context;

import com.dornelix.general.ui.api.swing.XSwingUtilities;
import com.dornelix.general.ui.iapi.progress.InvokeLaterRunner;

import java.awt.Component;
import java.util.HashSet;

/**
 * Class that provides some helper methods to handle context changes on objects implementing <tt>IActionContext</tt>.
 * Implementations of <tt>IActionContext</tt> can include an instance of a change support to implement their own change
 * notifications.
 */
public class ContextChangeSupport {
	
	/** HashSet of events currently queued */
	protected HashSet<ContextChangeRunner> queued = new HashSet<ContextChangeRunner>();
	
	/** The source that this helper is acting on */
	protected ContextChangeSource source;

	/**
	 * Basic constructor for a context change support, specifying the source it's acting on.
	 * 
	 * @param source the source
	 */
	public ContextChangeSupport(ContextChangeSource source) {
		this.source = source;
	}

	/**
	 * Post a context change event to the Swing event thread (or return if the same event is already queued to happen). 
	 * 
	 * @param type the type of change event
	 */
	public synchronized void postContextChange(IActionContext.ContextChangeType type) {
		// Runners compare equal by change type alone, so this new instance works as a lookup key
		// for a pending event of the same type.
		ContextChangeRunner runner = new ContextChangeRunner(type);
		// While a runner of one type is pending, later posts of that type are dropped and the
		// pending runner stands for all of them.
		if (!queued.contains(runner)) {
			queued.add(runner);
			// Component sources are posted with the component itself. Other sources go through
			// XSwingUtilities with no component, so only the posting thread's session is used.
			if (source instanceof Component)
				InvokeLaterRunner.invokeLater((Component)source, runner);
			else
				XSwingUtilities.invokeLater(runner);
		}
	}

	/**
	 * A source of context change events.
	 */
	public interface ContextChangeSource extends IActionContext {
		
		/**
		 * Fires the <tt>actionContextChanged</tt> event.
		 * 
		 * @param type the type of change
		 */
		public void fireActionContextChanged(ContextChangeType type);
		
		/**
		 * Notify the context support of a change to this source's context; this is separate from the <tt>actionContextChanged</tt> message 
		 * which is always fired, but for which the actual timing is not specified.  Implementations <b>must</b> implement this by invoking 
		 * the <tt>fireActionContextChanged</tt> method.
		 * 
		 * @param type the type of change
		 */
		public void notifyContextChanged(ContextChangeType type);
		
	}
	
	/**
	 * Simple runnable that invokes the <tt>notifyContextChanged</tt> method on the source.
	 */
	private class ContextChangeRunner implements Runnable {

		/** The type of 'change event' encapsulated in this runner */
		IActionContext.ContextChangeType type;
		
		/**
		 * Basic constructor for the type of changed event.
		 * 
		 * @param type the event type
		 */
		public ContextChangeRunner(IActionContext.ContextChangeType type) {
			this.type = type;
		}
		
		/**
		 * Remove this event from the queue, then notify the source.
		 */
		public void run() {
			// The runner is removed before notifying, under the same lock as postContextChange. A
			// change posted during the notification therefore queues a new runner instead of being
			// dropped.
			synchronized(ContextChangeSupport.this) {
				queued.remove(this);
			}
			source.notifyContextChanged(type);
		}

		/**
		 * Hashcode; enables that this <tt>ContextChangeRunner</tt> will return the same hashcode when 
		 * checking to see if an event of the same <tt>ContextChangeType</tt> has been posted.
		 * 
		 * @return the hashcode
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The hash depends only on type, matching equals; a null type hashes to 31*1+0 = 31.
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			return result;
		}

		/**
		 * Equals; enables that this <tt>ContextChangeRunner</tt> will be 'equal' when checing to see 
		 * if an event of the same <tt>ContextChangeType</tt> has been posted.
		 * 
		 * @param obj the other object
		 * @return whether or not they have the same context type
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ContextChangeRunner other = (ContextChangeRunner)obj;
			// Only the type is compared, so two runners of the same type are interchangeable in
			// the queued set.
			if (type != other.type)
				return false;
			return true;
		}
	}
}
