/*
 * Provides the single-matrix slicer through one factory instance, whose create builds a
 * ProjectionCategorySlicer and binds it to the matrix. Returning the CategorySlicer-typed result
 * compiles only because CategorySlicer is itself a QSingleMatrixCategorySlicer.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.internal.view.spreadsheet.CategorySlicer;
import com.sytalin.core.internal.view.spreadsheet.ProjectionCategorySlicer;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QSingleMatrixCategorySlicer extends QInternalCategorySlicer
{

	public final static Factory cFactory = new Factory();

	static class Factory extends GenericFactory<QSingleMatrixCategorySlicer>
	{
		private Factory()
		{
			super("single", ProjectionCategorySlicer.class);
		}

		public QSingleMatrixCategorySlicer create(QInternalMatrix matrix)
		{
			CategorySlicer result = new ProjectionCategorySlicer();
			result.setAssociatedMatrix(matrix);
			return result;

		}
	}

	void syncWithProjection(QInternalProjection projection);

}
