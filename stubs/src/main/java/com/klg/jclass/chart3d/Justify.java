// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

/** How a label sits against its anchor; only passed along here. */
public class Justify
{
}
