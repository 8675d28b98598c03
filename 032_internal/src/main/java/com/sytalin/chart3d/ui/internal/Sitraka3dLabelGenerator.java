package com.sytalin.chart3d.ui.internal;

import com.klg.jclass.chart3d.JCLabelGenerator;
import com.klg.jclass.chart3d.JCValueLabel;
import com.dornelix.general.core.api.numberformat.INumberFormat;

/**
 * This class is used to give number labels a user-defined
 * format.
 */
public class Sitraka3dLabelGenerator implements JCLabelGenerator
{
	INumberFormat numberFormat;

	public Sitraka3dLabelGenerator(INumberFormat numberFormat)
	{
		this.numberFormat = numberFormat;
	}

	/**
	 * Set the label of a <B>ValueLabel</B> to the string representation of its value.
	 *
	 * @param valueLabel ValueLabel whose value is to be converted to a string
	 * @see JCValueLabel
	 */
	public void makeLabel(JCValueLabel valueLabel)
	{
		// Every axis value label is formatted through numberFormat, so it must be non-null before
		// the chart asks for labels.
		valueLabel.setLabel(numberFormat.format(valueLabel.getValue()));
	}
}
