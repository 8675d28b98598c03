// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

import java.awt.Color;

/** An axis's grid lines and the cube planes (bits 1, 2, 4) they are drawn on. */
public class JCGridLines
{
	private JCLineStyle lineStyle = new JCLineStyle( 1, Color.gray, 1 );
	private int planeMask;

	public JCLineStyle getLineStyle()
	{
		return lineStyle;
	}

	public void setLineStyle( final JCLineStyle lineStyle )
	{
		this.lineStyle = lineStyle;
	}

	public void setPlaneMask( final int planeMask )
	{
		this.planeMask = planeMask;
	}
}
