/*
 * Wraps one clipboard, made on the first call to instance(), and passes its flavor-change events
 * on to listeners registered through AbstractNotifier. The read methods turn the
 * IllegalStateException that a busy clipboard throws into null, false or an empty array; getData
 * lets it through.
 */
package com.dornelix.general.core.iapi.clipboard;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.IListener;

/**
 * The system clipboard, telling listeners when its flavors change. Without a display a clipboard
 * of this program stands in.
 */
public class SystemClipboard extends AbstractNotifier
{
	public interface Listener extends IListener
	{
		void clipboardChanged( SystemClipboard sender );
	}

	public static class ListenerAdapter implements Listener
	{
		public void clipboardChanged( final SystemClipboard sender )
		{
		}
	}

	private static SystemClipboard cInstance;

	/**
	 * Synchronized so that two threads making the first call cannot each build a clipboard and
	 * register a listener.
	 */
	public static synchronized SystemClipboard instance()
	{
		if (cInstance == null)
			cInstance = new SystemClipboard();
		return cInstance;
	}

	private final Clipboard clipboard;

	private SystemClipboard()
	{
		// Headless, Toolkit.getSystemClipboard would throw HeadlessException, so a private
		// clipboard named local is used instead.
		clipboard = GraphicsEnvironment.isHeadless() ? new Clipboard( "local" ) : Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.addFlavorListener( e -> fireChanged() );
	}

	public Clipboard getSystemClipboard()
	{
		return clipboard;
	}

	public Transferable getContents()
	{
		try
		{
			return clipboard.getContents( null );
		}
		catch (IllegalStateException e)
		{
			// Null can also mean the clipboard was busy at that moment, not only that it is empty.
			return null;
		}
	}

	public Object getData( final DataFlavor flavor ) throws UnsupportedFlavorException, IOException
	{
		return clipboard.getData( flavor );
	}

	public boolean isDataFlavorAvailable( final DataFlavor flavor )
	{
		try
		{
			return clipboard.isDataFlavorAvailable( flavor );
		}
		catch (IllegalStateException e)
		{
			return false;
		}
	}

	public DataFlavor[] getAvailableDataFlavors()
	{
		try
		{
			return clipboard.getAvailableDataFlavors();
		}
		catch (IllegalStateException e)
		{
			return new DataFlavor[0];
		}
	}

	private void fireChanged()
	{
		for (Listener listener : getListenerArray( Listener.class ))
			listener.clipboardChanged( this );
	}
}
