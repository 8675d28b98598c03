// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

/** How a series is drawn. */
public class JCChart3dStyle
{
	private JCSymbolStyle symbolStyle;
	private JCLineStyle lineStyle;

	public void setSymbolStyle( final JCSymbolStyle symbolStyle )
	{
		this.symbolStyle = symbolStyle;
	}

	public void setLineStyle( final JCLineStyle lineStyle )
	{
		this.lineStyle = lineStyle;
	}
}
