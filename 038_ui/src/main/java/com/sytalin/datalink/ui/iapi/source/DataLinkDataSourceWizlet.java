package com.sytalin.datalink.ui.iapi.source;

import com.sytalin.datalink.core.api.QSavedDataLink;
import com.sytalin.datalink.core.iapi.INeedsModel;
import com.sytalin.datalink.ui.iapi.DataLinkWizard;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.ui.api.DataSourceWizlet;
import com.dornelix.general.ui.api.wizard.XWizard;

import java.util.Optional;

public class DataLinkDataSourceWizlet extends DataSourceWizlet {

  public DataLinkDataSourceWizlet(XWizard wizard) {
    super(wizard);
    // The data link's own first pane, which also offers the saved links.
    setInitialPane(new DataLinkSourceSelectionPane());
  }

  public DataLinkDataSourceWizlet(XWizard wizard, ITwoDimensionalDataSource source) {
    super(wizard, source);
    setInitialPane(new DataLinkSourceSelectionPane());
  }

  public void setSource(ITwoDimensionalDataSource newSource) {
    // A source that implements INeedsModel gets the wizard's model before the superclass stores
    // it, so the model is already set when super.setSource runs.
    if (newSource instanceof INeedsModel) {
      ((INeedsModel)newSource).setModel((QInternalModel) getModel());
    }
    super.setSource(newSource);
  }

  @Override
  public DataLinkWizard getWizard() {
    return (DataLinkWizard)super.getWizard();
  }

  /**
   * The model the link is made in.
   */
  public QModel getModel() {
    return getWizard().getModelFrame().getModel();
  }

  public QSavedDataLink getSavedDataLink() {
    return getWizard().getSavedDataLink();
  }

  /**
   * Loads a saved link (null forgets it): its source, made for the model, becomes this step's
   * source, and the wizard takes its sink.
   */
  public void setSavedDataLink(QSavedDataLink link) throws TwoDimensionalDataSourceException {
    if (link != null) {
      ITwoDimensionalDataSource source = link.getSource(getModel());
      setSource(source);
    }
    Optional<String> problem = getWizard().setSavedDataLink(link);
    if (problem.isPresent()) {
      throw new TwoDimensionalDataSourceException(problem.get());
    }
  }

  public void updateTitle(String detail, boolean show) {
    getWizard().updateTitle(detail, show);
  }
}
