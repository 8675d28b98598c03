/*
 * Builds the connection step of the JDBC wizard: a setup panel that edits this pane's source
 * through the SetUrl action, with the SQL pane as the next step. Advancing is allowed only once
 * the source has connection information. Moving forward first tests the connection asynchronously
 * with an auth-info context from the wizard; a null connection vetoes the move, otherwise the
 * default transition runs. Moving back skips the test.
 */
package com.dornelix.general.data.ui.internal.jdbc;

import com.dornelix.general.data.ui.iapi.jdbc.JDBCConnectionSetupPanel;
import com.dornelix.general.data.ui.iapi.jdbc.JDBCWizletPane;
import com.dornelix.general.ui.api.async.AbstractAsyncCallback;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.jdbc.ui.iapi.URLConfigurationPane;

import java.awt.BorderLayout;
import java.sql.Connection;

public class JW1_Connection extends JDBCWizletPane {

	protected JDBCConnectionSetupPanel connectionPane;

	public JW1_Connection() {
		// The same SQL pane instance is used each time the wizard moves forward from here.
		setNextPane(new JW2_SQL());
		setLayout(new BorderLayout());

		SimpleWidgetAction<String> urlAction = new SimpleWidgetAction<String>("SetUrl", this);
		// The same action goes to both the setup panel and the URL pane it wraps, so both read and
		// write the URL through it.
		connectionPane = new JDBCConnectionSetupPanel(getSource(), urlAction, createUrlConfigurationPanel(urlAction));
		add(connectionPane, BorderLayout.CENTER);
	}

	/**
	 * The pane that edits the connection URL; subclasses return their own kind.
	 */
	protected URLConfigurationPane createUrlConfigurationPanel(AbstractWidgetAction<String> urlAction) {
		return new URLConfigurationPane(urlAction);
	}

	@Override
	public void willTransitionTo(boolean fromNext) {
		// The pane can be shown again with a different source, so the panel is rebound before the
		// update that entering runs reaches it.
		if (connectionPane.getSource() != getSource())
			connectionPane.setSource(getSource());
		super.willTransitionTo(fromNext);
	}

	@Override
	protected void _update() {
		super._update();
		connectionPane.update();
	}

	@Override
	public boolean canAdvance() {
		if (super.canAdvance() && getSource().hasConnectionInformation())
			return true;
		return false;
	}

	public void actionDoSetUrl(IWidget<String> widget) {
		getSource().setUrl(widget.getValue());
	}

	public void actionUpdateSetUrl(SimpleWidgetAction<String> action) {
		action.setCurrentValue(getSource().getUrl());
	}

	@Override
	public void transition(final boolean next, final XWizard.Transition transition) {
		if (next) {
			connectionPane.testConnection(new AbstractAsyncCallback<Connection>(){
				@Override
				public void success(Connection value) {
					// A null connection counts as a failed test and vetoes the move; the default
					// transition runs only after a successful test.
					if (value== null)
						transition.veto();
					else
						JW1_Connection.super.transition(next, transition);
				}}, getWizardContext().createAuthInfoContext());
		} else
			super.transition(next, transition);
	}
}
