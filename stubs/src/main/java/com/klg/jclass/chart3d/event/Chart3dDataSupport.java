// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d.event;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/** Keeps data listeners and passes events on to them. */
public class Chart3dDataSupport
{
	private final List<Chart3dDataListener> listeners = new ArrayList<>();

	public void addChart3dDataListener( final Chart3dDataListener listener )
	{
		listeners.add( listener );
	}

	public void removeChart3dDataListener( final Chart3dDataListener listener )
	{
		listeners.remove( listener );
	}

	/** event is a Chart3dGridDataEvent or a Chart3dPointDataEvent. */
	public void fireChart3dDataEvent( final EventObject event )
	{
		for ( Chart3dDataListener listener : new ArrayList<>( listeners ) )
			listener.chart3dDataChange( event );
	}
}
