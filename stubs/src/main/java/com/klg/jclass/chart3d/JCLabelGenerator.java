// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

/** Makes the text of axis value labels. */
public interface JCLabelGenerator
{
	/** Sets the label's text from its value. */
	void makeLabel( JCValueLabel valueLabel );
}
