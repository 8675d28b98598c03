// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

import java.awt.Graphics;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point4d;

/** The projection of a chart area from data space to pixels. */
public class Transform
{
	/** Applies m to p in place, then divides by w so that p.x and p.y are pixels. */
	public static void transformPoint( final Matrix4d m, final Point4d p )
	{
		m.transform( p );
		if ( p.w != 0 )
			p.scale( 1 / p.w );
	}

	/** Works out the projection for drawing on gc; this stand-in projects nothing. */
	public void computeTransformations( final Graphics gc )
	{
	}
}
