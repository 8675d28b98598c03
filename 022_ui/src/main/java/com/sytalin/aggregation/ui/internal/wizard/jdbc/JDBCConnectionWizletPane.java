/*
 * Implements the first JDBC wizard step, which shows a connection setup panel bound to the
 * wizlet's SQL data source. The URL field is wired through an action named "SetUrl" to the
 * actionDoSetUrl and actionUpdateSetUrl handlers. Advancing requires a non-empty URL and then a
 * connection test that returns a connection. After that the wizard moves to the single
 * table-selection pane created with this pane.
 */
package com.sytalin.aggregation.ui.internal.wizard.jdbc;

import com.sytalin.aggregation.core.api.sql.XSQLAggregatedDataSource;
import com.dornelix.general.data.ui.iapi.jdbc.JDBCConnectionSetupPanel;
import com.dornelix.general.ui.api.async.AbstractAsyncCallback;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.awt.BorderLayout;
import java.sql.Connection;

public class JDBCConnectionWizletPane extends WizardPane {

    /**
     * Created together with this pane, and the same instance is returned every time.
     */
    protected WizardPane nextPane = new JDBCTableSelectPane();

    JDBCConnectionSetupPanel connectionPane;

    /**
     * Create the pane.
     */
    public JDBCConnectionWizletPane() {

        setLayout(new BorderLayout());
        SimpleWidgetAction<String> urlAction = new SimpleWidgetAction<String>("SetUrl", this);
        // getSource can be null here if no wizard context is attached yet; _update later installs
        // the current source.
        connectionPane = new JDBCConnectionSetupPanel(getSource(), urlAction);
        add(connectionPane, BorderLayout.CENTER);

    }

    /**
     * @see com.dornelix.general.ui.api.wizard.WizardPane#getWizardContext()
     */
    @Override
    public AggregatedJDBCDataSourceWizlet getWizardContext() {
        return (AggregatedJDBCDataSourceWizlet) super.getWizardContext();
    }

    /**
     * Return the source data object for this panel. Could be null.
     */
    public XSQLAggregatedDataSource getSource() {
        return getWizardContext() != null ? getWizardContext().getDataSource() : null;
    }

    public WizardPane getNextPane() {
        return nextPane;
    }

    @Override
    protected void _update() {
        super._update();
        // This is a reference comparison, so the setup panel is re-pointed only when the wizlet
        // now holds a different source object, such as one taken over in advanceToFirst.
        if (connectionPane.getSource() != getSource()) {
            connectionPane.setSource(getSource());
        }
        connectionPane.update();
    }

    @Override
    public boolean canAdvance() {
        // A null URL or an empty string "" keeps the step from advancing.
        if (super.canAdvance() && getSource().getUrl() != null && getSource().getUrl().length() > 0) {
            return true;
        }
        return false;
    }

    // Handlers
    public void actionDoSetUrl(IWidget<String> widget) {
        // Writes the edited URL straight into the data source.
        getSource().setUrl(widget.getValue());
    }

    public void actionUpdateSetUrl(SimpleWidgetAction<String> action) {
        // Refreshes the field from the source, so URL changes made elsewhere show up.
        action.setCurrentValue(getSource().getUrl());
    }

    /**
     * Test to make sure the connection is valid.
     */
    @Override
    public void transition(final boolean next, final XWizard.Transition transition) {
        // Moving forward waits for an asynchronous connection test that uses authentication info
        // gathered through the wizlet. A null connection vetoes the move, and only a real
        // connection hands on to the normal transition. Moving back skips the test.
        if (next) {
            connectionPane.testConnection(new AbstractAsyncCallback<Connection>() {
                @Override
                public void success(Connection value) {
                    if (value == null) {
                        transition.veto();
                    } else {
                        // The qualified super call is needed to reach the pane's inherited
                        // transition from inside the anonymous callback.
                        JDBCConnectionWizletPane.super.transition(next, transition);
                    }
                }
            }, getWizardContext().createAuthInfoContext());
        } else {
            super.transition(next, transition);
        }
    }

}
