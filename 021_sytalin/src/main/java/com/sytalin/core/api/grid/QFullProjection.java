/*
 * Describes a projection that maps a matrix onto a grid addressed by (row, col) pairs, which yield
 * coordinates, cells, formatted values, formats and node coordinates. Ranges can be built from
 * engine node ranges, single nodes, axis nodes, raw XRanges or cell bounds. Listeners receive
 * format change events; in the adapter, the three-argument cellRangeFormatChanged forwards to the
 * five-argument form with null old and new values. Instances come from the factory held in
 * cFactory.
 */
package com.sytalin.core.api.grid;

import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.api.grid.format.QSingleCellFormat;
import com.sytalin.core.api.grid.range.QFullProjectionCellRange;
import com.sytalin.core.api.grid.range.QFullProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.QValue;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;

import java.io.Writer;

/**
 * A projection of a matrix onto rows and columns of cells.
 */
public interface QFullProjection extends QHasFullProjectionProperties, QProjection
{

    /**
     * Redeclares the inherited getter without its checked MultipleValueException, so callers
     * holding a QFullProjection need not catch it.
     */
    boolean isShowingInputCells();

    /**
     * Covariant override, so a clone is typed as a full projection with no cast needed.
     */
    QFullProjection clone();

    XCoordinate getCoordinateAt(int row, int col);

    QCell getCellAt(int row, int col);

    QFullProjectionNodeRange createNodeRange(QNodeRange range);

    QFullProjectionNodeRange createNodeRange(QNode start, QNode end);

    QFullProjectionNodeRange createNodeRange(QNode node);

    QFullProjectionNodeRange createNodeRange(QAxisNode<? extends QNode> node);

    QFullProjectionNodeRange createNodeRange(XRange range);

    QFullProjectionCellRange createCellRange(int startRow, int startCol, int endRow, int endCol);

    QFullProjectionCellRange createCellRange(int row, int col);

    String getFormattedValueAt(int row, int col, boolean showZeros);

    /**
     * Declares the checked ValidationException, so callers must handle text that the projection
     * does not accept for that cell.
     */
    void setFormattedValueAt(String value, int row, int col, boolean replaceLastUndoItem) throws ValidationException;

    /**
     * Paired with setCellValue below, which declares no exception of its own for a cell that
     * cannot be set.
     */
    boolean canSetCellValue(int aRow, int aCol);

    void setCellValue(QValue value, int aRow, int aCol);

    boolean isCellCalculated(int row, int col);

    QNodeCoordinate getNodeCoordinate(int row, int col);

    QSingleCellFormat getCellFormatAt(int row, int col);

    QSingleCellFormat getCellFormat(QCell cell);

    void writeTableHTML(Writer w);

    QFullProjectionNodeRange getNodeRange(String node);

    boolean canClearCellFormats();

    void clearCellFormats();


    interface Listener extends QProjection.Listener
    {
        void conditionalFormatChanged(QFullProjection fp, XRange range);

        <V> void cellRangeFormatChanged(QFullProjection fp, XRange range, XProperty<? super QHasCellFormatProperties, V> property);
    /**
     * This form also carries the old and new values; the adapter routes the three-argument form
     * here with both as null.
     */
    public <V> void cellRangeFormatChanged(QFullProjection fp, XRange range, XProperty<? super QHasCellFormatProperties, V> property, V oldValue, V newValue);

        void numberFormatChanged(QFullProjection fp, XRange range);
    }
    class ListenerAdapter extends QProjection.ListenerAdapter implements QFullProjection.Listener
    {
        public void conditionalFormatChanged(QFullProjection fp, XRange range)
        {
        }

        /**
         * Because of this forwarding, a subclass that overrides only the five-argument method
         * handles both forms, and sees null old and new values from three-argument callers.
         */
        public <V> void cellRangeFormatChanged(QFullProjection fp, XRange range, XProperty<? super QHasCellFormatProperties, V> property) { cellRangeFormatChanged(fp, range, property, null, null); }
        public <V> void cellRangeFormatChanged(QFullProjection fp, XRange range, XProperty<? super QHasCellFormatProperties, V> property, V oldValue, V newValue) { }

        public void numberFormatChanged(QFullProjection fp, XRange range)
        {
        }
    }

    interface Factory extends IFactory<QFullProjection>
    {

        QFullProjection create();


        QFullProjection create(QMatrix od);

    }
    /**
     * Shared factory instance, taken from the internal implementation class
     * QInternalFullProjection.
     */
    Factory cFactory = QInternalFullProjection.cFactory;
}
