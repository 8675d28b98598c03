// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d.j2d;

import com.klg.jclass.chart3d.JCChart3d;

/** The chart drawn through Java 2D. */
public class JCChart3dJava2d extends JCChart3d
{
}
