/*
 * Print-setup pane for a view's data projection. It starts from the view's data projection page
 * format, handed to the superclass, and commit() writes the superclass's edited working format
 * back to the view.
 */
package com.sytalin.chartgrid.ui.internal.print;

import com.sytalin.chartgrid.core.iapi.QInternalChartGridView;
import com.sytalin.ui.iapi.print.setup.MatrixGridInnerPane;

public class DataMatrixInnerPane extends MatrixGridInnerPane {
    QInternalChartGridView matrixView;

    public DataMatrixInnerPane(QInternalChartGridView  matrixView) {
        super(matrixView.getDataProjectionPageFormat());
        this.matrixView = matrixView;
    }

    public void commit() {
        // copy the data from the ui to the page format object
        matrixView.setDataProjectionPageFormat(getWorkingFormat());
    }
}
