/*
 * Adds sizing constants to a mutable single node format; the default width and height are read
 * from FormatUtilities once, when the interface is initialized.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.format.QHasNodeFormat;

public interface QNodeFormatMutable extends QHasNodeFormat.SingleMutable
{
	public static final int cDefaultPrimaryWidth = FormatUtilities.getDefaultWidth();
	public static final int cMinimumPrimaryWidth = 10; // TODO: magic number

	public static final int cDefaultPrimaryHeight = FormatUtilities.getDefaultHeight();
	public static final int cMinimumPrimaryHeight = 10; // TODO: magic number
}
