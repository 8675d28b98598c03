package com.sytalin.core.api.grid;

import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.iapi.view.spreadsheet.QInternalPartialProjection;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.factory.IFactory;

import java.util.List;

/**
 * A projection that has axes besides the projected ones.
 */
public interface QPartialProjection extends QProjection
{

    /**
     * Add an extra axis to this projection that is not projected.
     */
    void addNonProjectedAxis(QCategoryAxis axis);

    /**
     * Axes added through addNonProjectedAxis, kept apart from the projected ones.
     */
    List<? extends QCategoryAxis> getNonProjectedAxes();

    QPartialProjection clone();

    interface Factory extends IFactory<QPartialProjection>
    {

        QPartialProjection create();

        QPartialProjection create(QMatrix matrix);

        /**
         * Same as create(matrix) but also sets the format source.
         */
        QPartialProjection create(QMatrix matrix, QFormatSource formatSource);
    }
    /**
     * Default factory, supplied by the internal partial projection implementation.
     */
    Factory cFactory = QInternalPartialProjection.cFactory;
}
