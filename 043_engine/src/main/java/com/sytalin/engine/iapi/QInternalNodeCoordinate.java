package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.engine.internal.coordinate.NodeCoordinate;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QInternalNodeCoordinate extends QNodeCoordinate {

    public QInternalMatrix getMatrix();

    /**
     * Takes a public QCell and returns the internal cell view.
     */
    public QInternalCell getCell(QCell cell);

    public QInternalItem getItemForCategory(QCategory category);

    /**
     * Whether the coordinate names an item of every category of its matrix, so it stands for one
     * cell.
     */
    public boolean isFullyConstrained();

    /**
     * Instances are created from the NodeCoordinate class.
     */
    public static final IFactory<QInternalNodeCoordinate> cFactory = GenericFactory.create(NodeCoordinate.class);

}
