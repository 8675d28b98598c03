package com.dornelix.general.core.iapi.clipboard;

import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.IListener;

/**
 * The clipboard of objects inside the application. It holds one typed value at a time, along
 * with what the owner put on the system clipboard; when the owner loses the system clipboard the
 * value goes too.
 */
public class ApplicationClipboard extends AbstractNotifier
{
	public interface Listener extends IListener
	{
		void applicationClipboardContents( ApplicationClipboard sender );
	}

	/**
	 * The type of a value on the application clipboard.
	 */
	public static final class Type<T>
	{
		public static <T> Type<T> create( final String name )
		{
			return new Type<T>( name );
		}

		private final String name;

		private Type( final String name )
		{
			this.name = name;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	private static final ApplicationClipboard cInstance = new ApplicationClipboard();

	public static ApplicationClipboard instance()
	{
		return cInstance;
	}

	private Type<?> type;
	private Object value;
	private ApplicationClipboardOwner owner;

	private ApplicationClipboard()
	{
	}

	/**
	 * Puts the value on the clipboard in place of what was there.
	 * @param owner what copied it, or null if the value does not go with the system clipboard
	 */
	public <T> void post( final Type<T> newType, final T newValue, final ApplicationClipboardOwner newOwner )
	{
		synchronized (this)
		{
			type = newType;
			value = newValue;
			owner = newOwner;
		}
		fireChanged();
	}

	/**
	 * @return the value if it is of that type, else null
	 */
	@SuppressWarnings( "unchecked" )
	public synchronized <T> T get( final Type<T> wanted )
	{
		return wanted == type ? (T) value : null;
	}

	public synchronized boolean isTypeAvailable( final Type<?> wanted )
	{
		return wanted == type && value != null;
	}

	/**
	 * Called by an owner that lost the system clipboard; what it posted goes.
	 */
	public void lostOwnership( final ApplicationClipboardOwner lost )
	{
		synchronized (this)
		{
			if (lost == null || lost != owner)
				return;
			type = null;
			value = null;
			owner = null;
		}
		fireChanged();
	}

	private void fireChanged()
	{
		for (Listener listener : getListenerArray( Listener.class ))
			listener.applicationClipboardContents( this );
	}
}
