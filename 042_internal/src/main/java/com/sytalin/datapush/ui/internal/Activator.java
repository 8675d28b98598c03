package com.sytalin.datapush.ui.internal;

import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.iapi.Globals;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.iapi.Printf;

public class Activator extends IPlugin.Adapter implements IPluginReferencable {
  /**
   * The constructor.
   */
  public Activator() {
    // The instance is recorded on construction, before start() runs, so instance() returns it even
    // when start() later rejects the edition; until construction it returns null.
    sInstance = this;
  }

  /**
   * Singleton instance
   * 
   * @return Singleton instance
   */
  public static Activator instance() {
    return sInstance;
  }

  /**
   * @see com.dornelix.framework.IPlugin.Adapter#start()
   */
  @Override
  public void start() throws Exception {
    // Only the ProfessionalPlus edition starts the plugin; any other edition throws, so neither
    // super.start() nor the listener registration happens.
    if (((QModelDocumentApplication) QModelDocumentApplication.cFactory.getInstance()).getEdition() == QModelDocumentApplication.Edition.ProfessionalPlus) {
      super.start();
      // force the DataPushListener to be created. We don't need to do anything with the instance right now.
      DataPushListener.instance();
    } else {
      // The message is formatted with the application name as its single argument.
      throw new Exception(Printf.format(Messages.getString("Activator_StadardEditionWarning"), new Object[]{ //$NON-NLS-1$
          Globals.cApplicationName
      }));
    }
  }

  private static Activator sInstance;

  public String getId() {
    return "com.sytalin.datapush.ui"; //$NON-NLS-1$
  }
}
