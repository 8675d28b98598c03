/*
 * Shared line styles and colors for drawing the grid. Interior lines are solid and descriptor
 * lines dotted, both 1 pixel in gray level 210. The exterior outline is gray but black while
 * printing, and blank descriptor areas use a near-white outline.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.iapi.print.SytalinPrintContext;
import com.sytalin.core.internal.view.spreadsheet.SpreadsheetLineStyle;
import com.dornelix.general.core.api.style.XLineStyle.LinePattern;

import java.awt.Color;

public class GridStyleConstants {

	public static final int cInteriorLineGray = 210;
	public static final QSpreadsheetLineStyle cInteriorLineStyle 
		= new SpreadsheetLineStyle(new Color(cInteriorLineGray, cInteriorLineGray, cInteriorLineGray), 1, 
				LinePattern.cSolid, false, 0);
	public static final QSpreadsheetLineStyle cDescriptorLineStyle 
		= new SpreadsheetLineStyle(new Color(cInteriorLineGray, cInteriorLineGray, cInteriorLineGray), 1, 
				LinePattern.cDotted, false, 0);

	// Subclass for color override
	public static final QSpreadsheetLineStyle cExteriorLineStyle 
		= new SpreadsheetLineStyle(Color.gray, 1, 
				LinePattern.cSolid, false, 0) {
		// The print context is checked on every call, so this one shared instance switches color
		// on its own; pattern and thickness stay unchanged.
		@Override
		public Color getColor() {
			if(SytalinPrintContext.isPrinting())
				return Color.black;
			else
				return super.getColor();
		}
	};
	
	
	public static final Color cBlankOutlineColor = new Color(240,240,240);
	
	public static final QSpreadsheetLineStyle cNoDescriptorLineStyle 
		= new SpreadsheetLineStyle(cBlankOutlineColor, 1, LinePattern.cSolid, false, 0);
}
