// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.util.legend;

import java.awt.Dimension;
import java.awt.Image;

/** One legend line: its text (or HTML) and symbol, their sizes, and what it stands for. */
public class JCLegendItem
{
	public Object contents;
	public Dimension textDim;
	public Image symbol;
	public Dimension symbolDim;
	public Object itemInfo;
}
