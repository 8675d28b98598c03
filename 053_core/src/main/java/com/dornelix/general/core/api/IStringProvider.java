package com.dornelix.general.core.api;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

/**
 * A text kept as typed (the source) and shown as worked out from it (the display string).
 */
public interface IStringProvider extends INotifier
{
	public interface Listener extends IListener
	{
		public void displayStringChanged( IStringProvider sender );
	}

	public static class ListenerAdapter implements Listener
	{
		public void displayStringChanged( final IStringProvider sender )
		{
		}
	}

	public String getSourceString();

	public void setSourceString( String source );

	public String getDisplayString();
}
