/*
 * Records adding or removing a listener on a notifier as a reversible step: redo performs the
 * chosen direction and undo the opposite. isSignificant returns false, so this step alone never
 * makes a transaction worth keeping on the undo stack.
 */
package com.dornelix.general.core.iapi.change;

import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

/**
 * Adds a listener to a notifier (or removes it), undone by the opposite. It is insignificant.
 */
public class ListenerChange<T extends IListener> extends Change
{
	/**
	 * The change is typed as IListener, so any listener can be passed without naming its type.
	 */
	public static void post( final INotifier notifier, final IListener listener, final boolean add )
	{
		new ListenerChange<IListener>( notifier, listener, add ).post();
	}

	private final INotifier notifier;
	private final T listener;
	private final boolean add;

	public ListenerChange( final INotifier notifier, final T listener )
	{
		this( notifier, listener, true );
	}

	public ListenerChange( final INotifier notifier, final T listener, final boolean add )
	{
		this.notifier = notifier;
		this.listener = listener;
		this.add = add;
	}

	@Override
	public void redo()
	{
		if (add)
			notifier.addListener( listener );
		else
			notifier.removeListener( listener );
	}

	@Override
	public void undo()
	{
		if (add)
			notifier.removeListener( listener );
		else
			notifier.addListener( listener );
	}

	@Override
	public boolean isSignificant()
	{
		return false;
	}
}
