/*
 * Unlinks a matrix's timeline configuration as an asynchronous operation started from a grid.
 * getCategoryReplacer and unlink are static so that other actions, such as RemoveTimelineAction,
 * can reuse them. The replacer forwards each category swap the configuration reports to the
 * projection. The action is enabled only when the timeline is linked and the matrix can add
 * categories.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.time.TimelineConfiguration;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;

import java.awt.Component;

public class UnlinkTimelineAction
    extends AbstractTypedContextAction<QMatrixGridComponent<?>>
{
  /**
   * A class literal cannot carry the <?> argument, so castClass supplies the typed Class for the
   * superclass.
   */
  private static final Class<QMatrixGridComponent<?>> clazz = ObjectUtilities.castClass(
      QMatrixGridComponent.class);

  public UnlinkTimelineAction()
  {
    super(clazz);
  }
  
  public static TimelineConfiguration.CategoryReplacerCallback getCategoryReplacer(QInternalProjection projection)
  {
    // The callback is bound to one projection: a call for any other matrix throws, so callers must
    // pass the projection whose matrix the configuration is changing.
    return (matrix, oldCategory, newCategory) ->
    {
      // Can the timeline auto update matrices?
      if (matrix != projection.getMatrix())
      {
        throw new RuntimeException("Matrix should be the same"); //$NON-NLS-1$
      }
      projection.replaceCategory(oldCategory, newCategory, null);
    };
  }
  
  public static void unlink(Component parent, IActionContext context, TimelineConfiguration config, QInternalProjection projection)
  {
    // The operation name comes from the message bundle, and config.unlink runs inside the
    // operation that runOperation starts.
    AsyncUtilities.runOperation(parent,
        Messages.getString("UnlinkTimelineAction_OperationName"), context, //$NON-NLS-1$
        (VoidOperation) () ->
        {
          config.unlink(projection.getMatrix(),
              getCategoryReplacer(projection));
        });
  }

  @Override
  protected boolean isEnabled(QMatrixGridComponent<?> target)
  {
    if (target.getProjection() != null)
    {
      QInternalMatrix matrix = (QInternalMatrix) target.getProjection()
          .getMatrix();
      TimelineConfiguration config = matrix.getTimelineConfiguration();
      // Requires a linked configuration and a matrix that can add categories; a missing projection
      // or configuration disables the action.
      return config != null && config.isLinked()
          && matrix.canAddCategory();
    }
    return false;
  }

  @Override
  protected void performAction(QMatrixGridComponent<?> target,
      IActionContext context, XActionEvent event)
  {
    QInternalProjection projection = (QInternalProjection) target
        .getProjection();
    // Reads the configuration again from the projection's matrix at the moment the action runs.
    TimelineConfiguration config = projection.getMatrix()
        .getTimelineConfiguration();

    unlink(target.getComponent(), context, config, projection);    
  }

  @Override
  public boolean runInTransaction()
  {
    return false;
  }

  @Override
  public boolean runSynchronously()
  {
    return true;
  }

}
