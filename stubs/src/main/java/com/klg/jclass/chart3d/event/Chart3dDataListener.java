// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d.event;

import java.util.EventObject;

/** Told when chart data changes. */
public interface Chart3dDataListener
{
	void chart3dDataChange( EventObject event );
}
