/*
 * Internal contract for views that show a projection of a matrix. It gathers the document-view,
 * projection, page-format, category-slicer, matrix-reference, brokering and grant-validation roles
 * in one type. On top of those it adds access to the underlying matrix and full projection,
 * row-axis mode switching, activation and deactivation, a copy delegate, cloning, and a finder
 * step over a cell range.
 */
package com.sytalin.core.iapi.view;

import com.sytalin.core.api.grid.QHasCategorySlicer;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.IReferencesMatrices;
import com.sytalin.core.iapi.QHasProjection;
import com.sytalin.core.iapi.print.IPageFormatSource;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.find.IFindable;
import com.dornelix.general.core.iapi.clipboard.CopyDelegate;
import com.dornelix.general.core.iapi.role.IGrantTargetValidator;
import com.dornelix.general.core.iapi.wrap.ObjectBroker;

import java.awt.datatransfer.DataFlavor;

public interface QInternalProjectedView extends QInternalDocumentView, QProjectedView, IHasProjection, IPageFormatSource, QHasProjection, QHasCategorySlicer, IReferencesMatrices, ObjectBroker.BrokeredType, IGrantTargetValidator {
   /**
    * Clipboard flavor for passing a view within the same JVM: the MIME type is the local-object
    * type with its class parameter set to QProjectedView, and the null presentable name lets
    * DataFlavor use the MIME type.
    */
   DataFlavor cViewFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + QProjectedView.class.getName(), null);
   String cCellType = Messages.getString("QProjectedView10");

   QInternalMatrix getMatrix();

   void setCopyDelegate(CopyDelegate delegate);

   IFindable getNextFinder(IFindable current, QInternalFullProjectionCellRange cellRange);

   QRowAxis.Mode getMode();

   /**
    * The check that goes with doSetMode for the same mode value.
    */
   boolean canSetMode(QRowAxis.Mode mode);

   void doSetMode(QRowAxis.Mode mode);

   QInternalFullProjection getProjection();

   void activate();

   void deactivate();

   /**
    * Narrows clone to return this interface type.
    */
   QInternalProjectedView clone();

   boolean isViewForProjection(QProjection projection);
}
