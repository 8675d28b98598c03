package com.sytalin.core.iapi.view;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.numberformat.NumberFormatTypes;
import com.sytalin.core.api.view.QDocumentView;
import com.dornelix.general.core.api.SubxPublicCloneable;

public interface QInternalDocumentView extends QDocumentView, SubxPublicCloneable {

	/**
	 * Tells the converter, for each number cell of this view's full projections, whether its
	 * format shows it as a date. Views without projections have nothing to report.
	 */
	public default void checkForDateConversions(final QModelDateConverter converter) {
		if (!(this instanceof IHasProjections)) {
			return;
		}
		for (final QProjection projection : ((IHasProjections) this).getProjections()) {
			if (projection instanceof QInternalFullProjection) {
				final QInternalFullProjection full = (QInternalFullProjection) projection;
				final QInternalMatrix matrix = full.getMatrix();
				for (final XCoordinate c : matrix.getFullRange()) {
					if (QInternalValueFactory.cInstance.createValue(matrix.getCell(c)).isNumber()) {
						final INumberFormat format = full.getCellFormatFor(c).getNumberFormat();
						converter.reportNumberFormattedAsDate(matrix, c,
								format != null && format.getType() == NumberFormatTypes.cDateTime);
					}
				}
			}
		}
	}

	public void setModelDocument(QModelDocument document);
	
	public String getDescription();
	
	public boolean canExport(int exportFormat);

	/**
	 * Returns a new view, not a copy; clone() is the copy.
	 */
	public QInternalDocumentView createNewView();
	
	// We have to override this and use the covariant return to get the whole chain of cloning subclasses correct
	public QInternalDocumentView clone();

	/**
	 * Implementations call super first, as AbstractModelDocumentView does, then add their own
	 * grant checks.
	 */
	public void ensureGrants();
}
