/*
 * Declares the matrix-view canvas object, whose factory builds it from a full projection and is
 * taken from the internal implementation class.
 */
package com.sytalin.canvas.core.api;

import com.sytalin.canvas.core.iapi.QInternalMatrixViewCanvasObject;
import com.sytalin.core.api.grid.QFullProjection;
import com.dornelix.general.core.api.factory.IFactory;

/**
 * Interface that represents a view on a Sytalin matrix.
 * 
 */
public interface QMatrixViewCanvasObject extends QMatrixCanvasObject {
	public interface Factory extends IFactory<QMatrixViewCanvasObject> {
		QMatrixViewCanvasObject create(QFullProjection inProjection);
	}

	Factory cFactory = QInternalMatrixViewCanvasObject.cFactory;

	/**
	 * Narrows the inherited projection type to QFullProjection.
	 */
	QFullProjection getProjection();
}
