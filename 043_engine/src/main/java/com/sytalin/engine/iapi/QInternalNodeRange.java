/*
 * Extends the public node range with access to its matrix and a validity check. Its factory can
 * build a range from two node coordinates, from two XCoordinates within a matrix, from a name,
 * from an XRange, or from lists of row and column nodes.
 */
package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.internal.coordinate.NodeRange;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.role.IGrantTargetImplies;

import java.util.List;

public interface QInternalNodeRange extends QNodeRange, IGrantTargetImplies {

    QInternalMatrix getMatrix();

    /**
     * Whether the range still stands for cells of its matrix.
     */
    boolean isValid();

    public interface Factory extends QNodeRange.Factory {

        public QInternalNodeRange create(QNodeCoordinate firstCoordinate, QNodeCoordinate lastCoordinate);

        public QInternalNodeRange create(QMatrix matrix, XCoordinate firstCoordinate, XCoordinate lastCoordinate);

        public QInternalNodeRange create(QMatrix matrix, String ofName);

        public QInternalNodeRange create(QMatrix aMatrix, XRange range);

        public QInternalNodeRange create(QMatrix table, List<? extends QNode> rowNode, List<? extends QNode> colNode);
    }

    /**
     * The factory is the one held by NodeRange, so every range created through this interface
     * comes from that implementation.
     */
    public static final Factory cFactory = NodeRange.cFactory;
}
