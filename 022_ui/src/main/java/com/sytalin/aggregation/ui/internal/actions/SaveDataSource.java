/*
 * Saves the context's data source into the user-scope data source library. If a user-scope source
 * with the same label already exists, the user must confirm in a dialog before the source is
 * added; otherwise it is added at once. isEnabled requires a frame, a modifiable data source and a
 * user scope that can change.
 */
package com.sytalin.aggregation.ui.internal.actions;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.XAggregatedDataSourceLibrary;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.core.api.plugin.ConfigurationScope;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import javax.swing.JOptionPane;

public class SaveDataSource extends AbstractContextAction
{
   @Override
   public void performAction(IActionContext context, XActionEvent event)
   {
      QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
      IAggregatedDataSource dataSource = context.getInterface(IAggregatedDataSource.class);
      
      // Because of short-circuit evaluation, the confirm dialog only appears when a user-scope
      // source with this label exists, and its message inserts that label. Any answer other than
      // the confirming one leaves the library unchanged.
      if ((XAggregatedDataSourceLibrary.cInstance.getDataSource(ConfigurationScope.UserScope, dataSource.getLabel()) == null) ||
          (JOptionPane.showConfirmDialog(frame.getFrame(), Printf.format(Messages.getString("SaveDataSource_Message"), dataSource.getLabel()), 
                                         Messages.getString("SaveDataSource_DialogTitle"), 
                                         JOptionPane.OK_CANCEL_OPTION) == JOptionPane.YES_OPTION))
      {
         XAggregatedDataSourceLibrary.cInstance.addSource(ConfigurationScope.UserScope, dataSource);
      }
   }

   @Override
   protected boolean isEnabled(IActionContext context)
   {
      QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
      IAggregatedDataSource dataSource = context.getInterface(IAggregatedDataSource.class);
      // All four conditions must hold, so a data source whose canModify is false is never offered
      // for saving.
      if (frame != null && dataSource != null && dataSource.canModify() && XAggregatedDataSourceLibrary.cInstance.canChange(ConfigurationScope.UserScope))
      {
         return true;
      }
      return false;
   }

}
