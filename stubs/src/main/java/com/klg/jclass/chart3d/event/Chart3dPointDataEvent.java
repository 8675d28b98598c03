// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d.event;

import com.klg.jclass.chart3d.JCData3dPointIndex;

import java.util.EventObject;

/** A change of point data: its kind, and the point changed. */
public class Chart3dPointDataEvent extends EventObject
{
	private final int type;
	private final JCData3dPointIndex index;

	public Chart3dPointDataEvent( final Object source, final int type, final JCData3dPointIndex index )
	{
		super( source );
		this.type = type;
		this.index = index;
	}
}
