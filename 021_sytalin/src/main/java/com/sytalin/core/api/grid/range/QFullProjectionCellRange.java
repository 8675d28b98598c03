/*
 * Cell-rectangle range that also takes full-projection values, constraints and cell formats.
 */
package com.sytalin.core.api.grid.range;

public interface QFullProjectionCellRange extends QProjectionCellRange, QFullProjectionRange
{
    QFullProjectionCellRange createViaSelection(int col, int row, boolean extend);
}
