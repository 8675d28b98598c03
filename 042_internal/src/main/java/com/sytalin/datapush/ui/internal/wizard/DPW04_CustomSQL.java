/*
 * Shows two SQL editors in a vertical split, the upper bound to the config's pre-push SQL and the
 * lower to its post-push SQL through inspector actions. SQLTextArea adds SQL highlighting and
 * parenthesis matching and sizes itself to fill its scroll pane without being squeezed by it.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.iapi.editors.ParenMatcher;
import com.dornelix.general.ui.iapi.widgets.RichTextArea;
import com.dornelix.jdbc.ui.iapi.sql.SQLHighlighter;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import net.miginfocom.swing.MigLayout;

/**
 * Instructions at top
 * <p>
 * PreSQL PostSQL
 */
public class DPW04_CustomSQL extends DataPushWizardPane
{

	DPW04_CustomSQL()
	{
		// Constructing this pane also builds DPW05_Options for the superclass.
		super(new DPW05_Options());
		setLayout(new MigLayout("insets 0 0 5 0")); //$NON-NLS-1$
		String helpMessage = Messages.getString("DPW04_CustomSQL_Instructions"); //$NON-NLS-1$
		add(getHelpArea(helpMessage), "wmin 20,growx,growy,wrap"); //$NON-NLS-1$

		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

		JPanel panel = new JPanel(new MigLayout("insets 0", "[fill]", "[]5[fill]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		panel.add(new JLabel(Messages.getString("DPW04_CustomSQL_PrePushLineLabel")), "gapy 5,gapx 2,pushx,growx,wrap"); //$NON-NLS-1$ //$NON-NLS-2$
		AbstractSimpleInspectorAction<String> action = wire (new AbstractSimpleInspectorAction<String>()
		{

			@Override
			public String getValue()
			{
				return getConfig().getPreSql();
			}

			@Override
			public void setValue(String value)
			{
				getConfig().setPreSql(value);
			}
		});
		panel.add(new JScrollPane(new SQLTextArea(action)), "pushx,growx,pushy,growy"); //$NON-NLS-1$
		splitter.setTopComponent(panel);

		panel = new JPanel(new MigLayout("insets 0", "[fill]", "[]5[fill]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		panel.add(new JLabel(Messages.getString("DPW04_CustomSQL_PostPushLineLabel")), "gapy 5,gapx 2,pushx,growx,wrap"); //$NON-NLS-1$ //$NON-NLS-2$
		action = wire(new AbstractSimpleInspectorAction<String>()
		{

			@Override
			public String getValue()
			{
				return getConfig().getPostSql();
			}

			@Override
			public void setValue(String value)
			{
				// Only the post-push value passes through ObjectUtilities.getStringValue; the
				// pre-push setter stores the value as received.
				getConfig().setPostSql(ObjectUtilities.getStringValue(value));
			}
		});
		panel.add(new JScrollPane(new SQLTextArea(action)), "pushx,growx,pushy,growy"); //$NON-NLS-1$
		splitter.setBottomComponent(panel);

		add(splitter, "pushx,growx,pushy,growy"); //$NON-NLS-1$
		// A weight of .5 shares any gained or lost height equally between the two editors.
		splitter.setResizeWeight(.5);
	}

	private class SQLTextArea extends RichTextArea
	{
		public SQLTextArea(AbstractInspectorAction<String> action)
		{
			super(action, true);
			SQLHighlighter.setup(this);
			// TODO: Do we really need the paren matcher here... it's nice but?
			new ParenMatcher(this);
		}

		@Override
		public Dimension getPreferredSize()
		{
			// Grows the preferred size to at least the parent's current size, so short SQL still
			// fills the visible area; for example, text wanting 200x40 inside a 400x300 parent
			// reports 400x300.
			Dimension d = super.getPreferredSize();
			if (getParent() != null)
			{
				Dimension p = getParent().getSize();
				d.width = Math.max(d.width, p.width);
				d.height = Math.max(d.height, p.height);
			}
			return(d);
		}

		@Override
		public boolean getScrollableTracksViewportWidth()
		{
			// Not tracking the viewport width keeps long SQL lines at their own width, so the
			// scroll pane can scroll sideways instead of squeezing them.
			return(false);
		}
	}
}
