/*
 * Declares the internal partial projection, which can take non-projected axes. Its factory builds
 * PartialProjection instances for a matrix, with or without a format source.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QPartialProjection;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.internal.view.spreadsheet.PartialProjection;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QInternalPartialProjection extends QInternalProjection, QPartialProjection
	{
	static Factory cFactory = new Factory();

	public static class Factory extends GenericFactory<QPartialProjection> implements QPartialProjection.Factory
		{
		/**
		 * The constructor is private, so cFactory holds the only instance.
		 */
		private Factory()
			{
			super(PartialProjection.class);
			}

		public QInternalPartialProjection create(QMatrix in_forMatrix)
			{
			// The matrix must be a QInternalMatrix; other implementations fail with
			// ClassCastException.
			return new PartialProjection((QInternalMatrix) in_forMatrix);
			}

		public QInternalPartialProjection create(QMatrix in_forMatrix, QFormatSource in_formatSource)
			{
			return new PartialProjection((QInternalMatrix) in_forMatrix, in_formatSource);
			}
		}

	public void addNonProjectedAxis(QCategoryAxis in_categoryAxis);
	QInternalPartialProjection clone();
	QInternalPartialProjection createCopy();
	}
