// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d.event;

import com.klg.jclass.chart3d.JCData3dGridIndex;

import java.util.EventObject;

/** A change of grid data: its kind, and the cell changed (null for many). */
public class Chart3dGridDataEvent extends EventObject
{
	private final int type;
	private final JCData3dGridIndex index;

	public Chart3dGridDataEvent( final Object source, final int type, final JCData3dGridIndex index )
	{
		super( source );
		this.type = type;
		this.index = index;
	}
}
