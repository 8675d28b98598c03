/*
 * Page-setup pane for a matrix view: it starts from the view's spreadsheet page format, and commit
 * hands the working format back to that same view.
 */
package com.sytalin.ui.iapi.print.setup;

import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalMatrixView;

public class SpreadsheetInnerPane extends MatrixGridInnerPane
{
    protected static final String cItemsComponent = "Items";

    QInternalMatrixView spreadsheetView;

    public SpreadsheetInnerPane(QMatrixView view)
    {
        // The cast throws ClassCastException unless view is a QInternalMatrixView.
        super(((QInternalMatrixView)view).getSpreadsheetPageFormat());
        spreadsheetView = (QInternalMatrixView) view;
    }

    @Override
    public void commit()
    {
        spreadsheetView.setSpreadsheetPageFormat(getWorkingFormat());
    }

}
