package com.sytalin.ui.iapi.axis;

import com.sytalin.core.api.grid.QProjection;

import java.awt.Component;
import java.awt.Point;

/**
 * An interface for the parent component of axis components used to
 * build up a spreadsheet or chart.
 * 
 *
 */
public interface QHasAxisComponents {

    /**
     * The row, column and filter axes are the three axis components making up the view.
     */
    QCategoryAxisComponent<?> getRowAxis();
    QCategoryAxisComponent<?> getColumnAxis();
    QCategoryAxisComponent<?> getFilterAxis();
    Component getComponent();

    QProjection getProjection();
    /**
     * Returns whichever of the axes lies nearest to p.
     */
    QCategoryAxisComponent<?> getNearestAxis(Point p);
}
