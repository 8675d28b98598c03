// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d.event;

/** Data that tells listeners of its changes. */
public interface Chart3dDataManager
{
	void addChart3dDataListener( Chart3dDataListener listener );

	void removeChart3dDataListener( Chart3dDataListener listener );
}
