/*
 * Declares the internal level format, which is XML-serializable and has an owner, along with the
 * size defaults and floors that level formats share.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.format.QLevelFormat;
import com.dornelix.general.core.api.xml.IXMLable;

public interface QInternalLevelFormat extends IXMLable, QLevelFormat 
	{
	/**
	 * Default width and height are read from FormatUtilities once, when the interface initializes.
	 * Minimum width and height are 10, and indent defaults to 10 with a floor of 4.
	 */
	static final int cDefaultWidth = FormatUtilities.getDefaultWidth();
	static final int cMinimumWidth = 10;
	static final int cDefaultHeight= FormatUtilities.getDefaultHeight();
	static final int cMinimumHeight = 10;
	static final int cDefaultIndent = 10;
	static final int cMinimumIndent = 4;
	
	void setOwner(QInternalHasSecondarySizeInfo in_hasRowColInfo);
	QInternalLevelFormat clone();
	/**
	 * Formats that do not track hand-set widths (item descriptors) ignore this.
	 */
	default void setManualSecondaryWidth(final boolean in_manual)
	{
	}
	}
