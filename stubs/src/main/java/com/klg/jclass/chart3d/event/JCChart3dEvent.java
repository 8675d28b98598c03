// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d.event;

import java.util.EventObject;

/** A change the user made to a chart's view. */
public class JCChart3dEvent extends EventObject
{
	public JCChart3dEvent( final Object source )
	{
		super( source );
	}
}
