/*
 * Declares the engine-side view of a matrix range, which exposes its owning matrix and matching
 * node range. Its nested factory builds MatrixRange instances either from a single cell coordinate
 * or from a whole XRange, and callers reach it through the shared cFactory constant.
 */
package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QMatrixRange;
import com.sytalin.engine.internal.matrix.MatrixRange;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QInternalMatrixRange extends QMatrixRange {

    QInternalMatrix getMatrix();

    QInternalNodeRange getNodeRange();

    class Factory extends GenericFactory<QMatrixRange> {

        protected Factory() {
            super(MatrixRange.class);
        }

        /**
         * Creates a QMatrixRange comprising the cell specified by the XCoordinate.
         */
        public QInternalMatrixRange create(QInternalMatrix parentMatrix, XCoordinate reference) {
            return new MatrixRange(parentMatrix, reference);
        }

        /**
         * Creates a QMatrixRange from the XRange.
         */
        public QInternalMatrixRange create(QInternalMatrix parentMatrix, XRange xrange) {
            return new MatrixRange(parentMatrix, xrange);
        }
    }

    /**
     * Shared factory instance; the constructor is protected, so other code gets the factory here
     * rather than building its own.
     */
    Factory cFactory = new Factory();
}
