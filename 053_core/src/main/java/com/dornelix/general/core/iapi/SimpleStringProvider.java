/*
 * Holds one string that is both its source and its display text, and tells listeners when it
 * changes.
 */
package com.dornelix.general.core.iapi;

import com.dornelix.general.core.api.IStringProvider;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

/**
 * A string provider that shows its source text as it is.
 */
public class SimpleStringProvider extends AbstractNotifier implements IStringProvider
{
	private String source;

	public SimpleStringProvider()
	{
		this( "" );
	}

	public SimpleStringProvider( final String source )
	{
		this.source = source;
	}

	public String getSourceString()
	{
		return source;
	}

	public void setSourceString( final String source )
	{
		// An equal value changes nothing, so listeners hear only real changes.
		if( ObjectUtilities.equals( this.source, source ) )
			return;
		this.source = source;
		// Listeners are told after the field is set, so they read the new display string.
		for( final IStringProvider.Listener listener : getListenerArray( IStringProvider.Listener.class ) )
			listener.displayStringChanged( this );
	}

	public String getDisplayString()
	{
		return source;
	}
}
