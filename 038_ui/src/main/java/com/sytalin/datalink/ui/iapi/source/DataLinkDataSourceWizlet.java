package com.sytalin.datalink.ui.iapi.source;

import com.sytalin.datalink.core.iapi.INeedsModel;
import com.sytalin.datalink.ui.iapi.DataLinkWizard;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.ui.api.DataSourceWizlet;
import com.dornelix.general.ui.api.wizard.XWizard;

public class DataLinkDataSourceWizlet extends DataSourceWizlet {

  public DataLinkDataSourceWizlet(XWizard wizard) {
    super(wizard);
  }

  public DataLinkDataSourceWizlet(XWizard wizard, ITwoDimensionalDataSource source) {
    super(wizard, source);
  }

  public void setSource(ITwoDimensionalDataSource newSource) {
    // A source that implements INeedsModel gets the wizard's model before the superclass stores
    // it, so the model is already set when super.setSource runs.
    if (newSource instanceof INeedsModel) {
      ((INeedsModel)newSource).setModel((QInternalModel) getWizard().getModelFrame().getModel());
    }
    super.setSource(newSource);
  }

  @Override
  public DataLinkWizard getWizard() {
    return (DataLinkWizard)super.getWizard();
  }
}
