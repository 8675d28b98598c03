/*
 * Provides the multiple-matrix slicer through one factory instance, cFactory, whose create builds
 * a MultipleMatrixCategorySlicer and binds it to the given matrix before returning it, so callers
 * get a slicer already tied to its matrix.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.internal.view.spreadsheet.MultipleMatrixCategorySlicer;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QMultipleMatrixCategorySlicer extends QInternalCategorySlicer
{

	public final static Factory cFactory = new Factory();

	static class Factory extends GenericFactory<QMultipleMatrixCategorySlicer>
	{
		private Factory()
		{
			super("single", MultipleMatrixCategorySlicer.class);
		}

		public QMultipleMatrixCategorySlicer create(QInternalMatrix matrix)
		{
			MultipleMatrixCategorySlicer result = new MultipleMatrixCategorySlicer();
			result.setAssociatedMatrix(matrix);
			return result;

		}
	}

}
