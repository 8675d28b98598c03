/*
 * Extends the URL configuration pane so that, once a model is attached, an incoming connection URL
 * is resolved against that model before a driver and URL specification are chosen. Without a
 * model, setValue falls back to the inherited behaviour. setModel has to be called before setValue
 * for the model path to run.
 */
package com.sytalin.datalink.ui.iapi.source.jdbc;

import com.sytalin.datalink.core.iapi.source.jdbc.ConnectionUtilities;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.jdbc.core.api.ConnectionInfo;
import com.dornelix.jdbc.ui.iapi.URLConfigurationPane;
import com.dornelix.jdbc.ui.iapi.XURLSpecification;

/** Subclass to push model up to URLConfigurationPane from within ConnectionPane wizard.
 */

public class ConnectionConfigurationPane extends URLConfigurationPane {


    /**
     * Stays null until setModel is called, and while it is null setValue uses the superclass path.
     */
    protected QInternalModel model;


    public ConnectionConfigurationPane() {
    }
    public ConnectionConfigurationPane(AbstractInspectorAction<String> myAction) {
        super(myAction);
    }

    /** This method parses the current connection information before showing the pane.
      */
    public void setValue(String connectUrl) {
        ConnectionInfo connectInfo = connectUrl == null ? null : new ConnectionInfo(connectUrl);
        if (model == null) {
            super.setValue(connectUrl);
        }
        else {
            // settingProperty is inherited; while it is set, no parsing and no update take place.
            if (!settingProperty) {
                check:
                {
                    // URLs of five characters or fewer are not parsed, but update still runs.
                    if (connectInfo != null && (connectInfo.getUrl().length() > 5)) {
                        String url = connectInfo.getUrl();

                        // use model to resolve the connection's account if we can
                        ConnectionUtilities.resolveConnection(connectInfo,model);
                        setDriver(connectInfo.getDriver());
                        if (specifications != null) {
                            // The current specification is kept if it still parses the URL.
                            // Otherwise the first listed one that parses it is chosen, and break
                            // check leaves the block so no later one is tried.
                            if ((specification == null) || (!specification.parse(url,properties))) {
                                for (XURLSpecification element : specifications) {
                                    if (element.parse(url,properties)) {
                                        setSpecification(element,url);
                                        break check;
                                    }
                                }
                            }

                        }
                    }
                }

                update();
            }
        }
    }

    public QModel getModel() {
        return model;
    }

    /**
     * The cast means a QModel that is not a QInternalModel throws ClassCastException. Passing null
     * brings back the superclass path in setValue.
     */
    public void setModel(QModel model) {
        this.model = (QInternalModel) model;
    }
}
