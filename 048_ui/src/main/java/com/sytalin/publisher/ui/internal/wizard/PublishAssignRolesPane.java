/*
 * A wizard pane that shows an instruction text, a coloured message label and a locking widget, and
 * keeps the label's text in step with the role picked in the widget. updateLabel runs when the
 * widget notifies its updatables and when the widget's lock tree model reports changed nodes. The
 * tree listener is attached in addNotify and detached in removeNotify, so it is registered only
 * while the pane is displayed. The widget is set up once from the wizard context's model frame,
 * the first time a context arrives while the pane has a wizard. Finishing is refused while the
 * context reports the model as locked.
 */
package com.sytalin.publisher.ui.internal.wizard;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.publisher.core.iapi.PublisherUtil;
import com.sytalin.publisher.ui.internal.locking.QloudLockingWidgetRenderer;
import com.sytalin.ui.iapi.locking.LockingWidget;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.ui.api.wizard.IWizardContext;
import com.dornelix.general.ui.api.wizard.WizardPane;

import javax.swing.JLabel;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import net.miginfocom.swing.MigLayout;

/**
 * A pane which is used to assign roles to locks for a model to be published in the Wizard.
 */
public class PublishAssignRolesPane extends AbstractPublisherWizardPane
{
	/**
	 * The label text is wrapped in html and div tags so JLabel renders it as HTML, which lets the
	 * br and b tags added in updateLabel take effect.
	 */
	private static final String HTML_START = "<html><div>"; //$NON-NLS-1$
	private static final String HTML_END = "</div></html>"; //$NON-NLS-1$

	// initialize the next pane in the wizard
	private PublishPane nextPane = new PublishPane();

	private LockingWidget lockingWidget;
	private JLabel messageLabel;

	/**
	 * Guards lockingWidget.setup so that it runs at most once, however often setWizardContext is
	 * called.
	 */
	private boolean needsSetup = true;

	public PublishAssignRolesPane()
	{
		setLayout(new MigLayout("insets dialog, gapy 6")); //$NON-NLS-1$
		String message = Messages.getString("PublishAssignRolesPane_ConfigureRolesInstruction"); //$NON-NLS-1$
		add(getInstructionArea(message), "spanx,growx,growy,wrap"); //$NON-NLS-1$

		messageLabel = new JLabel();
		messageLabel.setForeground(QloudLockingWidgetRenderer.QLOUD_COLOR);
		add(messageLabel, "pushx,growx,h 30!,wrap"); //$NON-NLS-1$
		lockingWidget = new LockingWidget();

		// updateLabel is registered as a callback, so the message is rebuilt whenever the widget
		// reports an update.
		lockingWidget.addUpdatable(this::updateLabel);
		add(lockingWidget, "h 100:280:,growx,growy,wrap"); //$NON-NLS-1$
	}

	/**
	 * Shows the interactive message when the selected role can interact with the model document,
	 * otherwise the view-only message. The bold warning is added only when the selected role is
	 * interactive and no role in the document is view-only: with two roles that can both interact,
	 * the interactive message and the warning are shown.
	 */
	protected void updateLabel()
	{
		XRole role = lockingWidget.getRole();
		boolean interact = PublisherUtil.canInteract(role, getWizardContext().getModelDocument());
		StringBuilder sb = new StringBuilder();
		sb.append(HTML_START);
		if( interact )
		{
			sb.append(Messages.getString("PublishAssignRolesPane_InteractiveRoleMsg")); //$NON-NLS-1$
			if (!hasViewOnlyRole())
				sb.append("<br><b>").append(Messages.getString("PublishAssignRolesPane_WarningMsg")).append("</b>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		else
		{
			sb.append(Messages.getString("PublishAssignRolesPane_ViewOnlyRoleMsg")); //$NON-NLS-1$
		}
		sb.append(HTML_END);
		messageLabel.setText(sb.toString());
	}

	/**
	 * Returns true at the first role that cannot interact, and false when every role can interact
	 * or the document has no roles.
	 */
	private boolean hasViewOnlyRole()
	{
		QModelDocument doc = getWizardContext().getModelDocument();
		for (XRole role : doc.getRoles())
		{
			if (!PublisherUtil.canInteract(role, doc))
				return true;
		}
		return false;
	}

	@Override
	public void setWizardContext(IWizardContext context)
	{
		super.setWizardContext(context);
		// needsSetup is cleared only when a wizard is present, so a context set before the pane
		// joins a wizard leaves setup for a later call.
		if (needsSetup && getWizard() != null)
		{
			needsSetup = false;
			lockingWidget.setup(getWizardContext().getModelFrame());
		}
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		// Pairing this add with the remove in removeNotify keeps a single registration across
		// repeated show and hide cycles.
		lockingWidget.getLockTree().getModel().addTreeModelListener(treeListener);
	}

	@Override
	public void removeNotify()
	{
		super.removeNotify();
		lockingWidget.getLockTree().getModel().removeTreeModelListener(treeListener);
	}

	private TreeModelListener treeListener = new TreeModelListener()
	{
		@Override
		public void treeStructureChanged(TreeModelEvent e)
		{}

		@Override
		public void treeNodesRemoved(TreeModelEvent e)
		{}

		@Override
		public void treeNodesInserted(TreeModelEvent e)
		{}

		// Only changes to existing nodes refresh the label; structure changes, inserts and
		// removals are ignored.
		@Override
		public void treeNodesChanged(TreeModelEvent e)
		{
			updateLabel();
		}
	};

	@Override
	public WizardPane getNextPane()
	{
		return nextPane;
	}

	@Override
	public boolean canFinish()
	{
		return super.canFinish() && !getWizardContext().isModelLocked();
	}
}
