package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.QRowAxis;

import java.awt.Point;
import java.awt.Rectangle;

public class RowHeaderComponent extends MatrixGridHeaderComponent {

    //  Constructors and Copiers

    ///	<SUMMARY>
    ///	Creates a row header component for a spreadsheet.
    ///	</SUMMARY>

    public RowHeaderComponent(MatrixGridComponent<?> spreadsheet) {
	super(spreadsheet, false);
    }
    
    //  Methods
    
    ///	<SUMMARY>
    ///	Returns the spreadsheet's row axis.
    ///	</SUMMARY>

    protected QRowAxis getRowAxis() {
	return (QRowAxis)axis;
    }

	public Rectangle getConstrainedDragRect(Point point) {
			// In Sort mode the superclass constraint is skipped, and the drag may cover the whole
			// header in its own coordinates.
			if (getRowAxis().getMode() != QRowAxis.Mode.Sort)
		return super.getConstrainedDragRect(point);
		else
		return new Rectangle(0, 0, getWidth(), getHeight());
	}
}
