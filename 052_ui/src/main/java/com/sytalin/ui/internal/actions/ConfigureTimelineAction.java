/*
 * Opens the timeline configuration dialog for the matrix of the current projection. It then
 * realizes the returned configuration inside an async operation. A callback places each category
 * added to a matrix after its parent category or, failing that, after the selected category. The
 * action is enabled only when the matrix allows timeline configuration and already has a timeline
 * configuration.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.time.TimelineConfiguration;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.internal.dialogs.ConfigureTimelineDialog;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.async.AsyncUtilities;

import java.awt.Component;

public class ConfigureTimelineAction extends ViewInsertCategoryAction
  {
  @Override
  protected void performAction( QMatrixGridComponent<?> target, IActionContext context, XActionEvent xActionEvent )
    {
    Component modelFrame = SytalinActionUtils.instance.getComponent( context );
    final QInternalProjection projection = context.getInterface( QInternalProjection.class );
    final QInternalProjectionCategory categorySelection = context.getInterface( QInternalProjectionCategory.class );
    final QInternalModelDocument doc = (QInternalModelDocument)projection.getOwner().getModelDocument();
    // The dialog returns the configuration, and realize is called on it later in the operation
    // with the matrix and the placement callback.
    final TimelineConfiguration config = ConfigureTimelineDialog.showConfigureTimelineDialog( modelFrame, projection.getMatrix() );
    AsyncUtilities.runOperation( modelFrame, getTransactionName(), context, new VoidOperation() {
      @Override
      public void execute()
        {
        config.realize( projection.getMatrix(), createCategoryResponder(doc, categorySelection ) );
        }
      } );
    }

  /**
   * With a parent category, the new category goes right after it. Without one, it goes after the
   * selected category only when that category lies on an axis of this matrix, meaning getAxisOf is
   * not -1. Otherwise the category keeps its default position.
   */
  protected TimelineConfiguration.CategoryAddResponderCallback createCategoryResponder( final QModelDocument doc,
      final QInternalProjectionCategory categorySelection )
    {
    return new TimelineConfiguration.CategoryAddResponderCallback() {

      public void categoryAddedToMatrix( QInternalMatrix matrix, QInternalCategory category )
        {
        QInternalProjection projection = (QInternalProjection)doc.getModelingMatrixViewFor( matrix ).getProjection();
        QCategory after = category.getParentCategory();
        if ( after == null && categorySelection != null && matrix.getAxisOf( categorySelection.getCategory() ) != -1 )
          {
          after = categorySelection.getCategory();
          }
        if ( after != null )
          {
          projection.moveCategoryAfterCategory( category, after );
          }
        }
      };
    }

  /**
   * Needs a projection whose matrix both permits timeline configuration and already has a timeline
   * configuration; without a projection the action is off.
   */
  @Override
  protected boolean isEnabled( QMatrixGridComponent<?> target )
    {
    if ( target.getProjection() != null )
      {
      return ((QInternalMatrix)target.getProjection().getMatrix()).canConfigureTimeline() && 
          ((QInternalProjection)target.getProjection()).getMatrix().getTimelineConfiguration() != null;
      }
    return false;
    }
  
  protected String getTransactionName()
    {
    return Messages.getString( "ConfigureTimelineAction_TransactionName" );
    }

  /**
   * Runs synchronously without its own transaction. The model change is made in the operation
   * named by getTransactionName.
   */
  public boolean runSynchronously()
    {
    return true;
    }

  public boolean runInTransaction()
    {
    return false;
    }
  }
