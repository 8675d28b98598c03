// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d.event;

import com.klg.jclass.chart3d.JCChart3d;

/** Told of a chart's changes and paints. */
public interface JCChart3dListener
{
	void changeChart( JCChart3dEvent event );

	void paintChart( JCChart3d chart );
}
