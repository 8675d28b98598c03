// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.util.swing;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicHTML;

/** Measures text that may be HTML. */
public class TextRenderer
{
	/** Whether text (possibly null) starts with an html tag. */
	public static boolean isHTML( final String text )
	{
		return BasicHTML.isHTMLString( text );
	}

	/** The size that html takes when shown in a label. */
	public Dimension calcHTMLTextSize( final String html )
	{
		return new JLabel( html ).getPreferredSize();
	}
}
