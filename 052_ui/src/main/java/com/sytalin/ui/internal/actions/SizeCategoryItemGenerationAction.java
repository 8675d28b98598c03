/*
 * Opens a non-modal dialog where the user edits an expression that becomes the category's size
 * item generator. performAction takes the projection category and the model frame from the context
 * and hands both to showSizeSetupDialog. The editor is prefilled from an existing
 * QCategorySizeItemGenerator, if there is one, and each edit refreshes the panel that the OK
 * action is wired to. OK with a valid expression starts an operation that builds a QExpression
 * over the model's dummy table and installs a new generator as the category's structure advisor.
 * Both OK and Cancel dispose the dialog.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.range.QProjectionCategory;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.constraint.QCategorySizeItemGenerator;
import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.sytalin.ui.api.spreadsheet.QExpressionWidget;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class SizeCategoryItemGenerationAction extends AbstractContextAction {

	@Override
	public void performAction(IActionContext context, XActionEvent event) {
		// isEnabled returns true only when this lookup yields a category, and showSizeSetupDialog
		// dereferences it without a check.
		QProjectionCategory category= context.getInterface(QProjectionCategory.class);
		QModelDocumentFrame parent= QActionUtils.cInstance.getModelFrame(context);
		showSizeSetupDialog(parent, category);
	}

	@Override
	protected boolean isEnabled(IActionContext context) {
		QProjectionCategory category= context.getInterface(QProjectionCategory.class);
		// Enabling depends on the underlying category's canSetName, not on a separate check for
		// changing its structure advisor.
		if (category != null && category.getCategory().canSetName()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean runInTransaction() {
		// The action itself only builds and shows the dialog; the model change happens later,
		// inside the operation that OK starts.
		return false;
	}

	@Override
	public boolean runSynchronously() {
		return true;
	}

	public void showSizeSetupDialog(final QModelDocumentFrame parent, final QProjectionCategory category) {
		final QExpressionWidget tool= QExpressionWidget.cFactory.create(parent, category.getProjection().getMatrix());
		final UpdatablePanel pane= new UpdatablePanel(new BorderLayout());
		// Used only to seed the editor text from the current advisor.
		QCategorySizeItemGenerator oldGenerator;
		// Any advisor of another type leaves the editor as the factory created it.
		if (category.getCategory().getCategoryStructureAdvisor() instanceof QCategorySizeItemGenerator) {
			oldGenerator = (QCategorySizeItemGenerator) category.getCategory().getCategoryStructureAdvisor();
			tool.setString(oldGenerator.getExpression().getExpressionString());
		}
		// Each expression change calls pane.update, which refreshes the actions wired to the
		// panel, such as OK.
		tool.addListener(new QExpressionWidget.UpdateListener() {
			@Override
			public void expressionUpdated(QExpressionWidget sender) {
				pane.update();
			}
		});
		// The last argument false makes the dialog non-modal, so setVisible returns at once and
		// this method ends before the user answers.
		final JDialog dialog= new JDialog(parent.getFrame(), Messages.getString("SizeCategoryItemGenerationAction_DialogTitle"), false);
		// The outer 2-pixel empty border keeps a margin around the black line drawn at the
		// editor's edge.
		Border border = new CompoundBorder(
				new EmptyBorder(2, 2, 2, 2),
				LineBorder.createBlackLineBorder());
		JComponent component = tool.getComponent();
		component.setBorder(border);
		pane.add(component,BorderLayout.CENTER);
		JLabel label= new JLabel(Messages.getString("SizeCategoryItemGenerationAction_Directions"));
		pane.add(label,BorderLayout.NORTH);
		JPanel buttons = new JPanel(new MigLayout());
		JButton ok= new JButton();
		// Wiring the OK action to the pane ties its enabled state to pane.update, through
		// updateAction and tool.isError.
		ok.setAction((Action) pane.wire(new AbstractSimpleAction(Messages.getString("SizeCategoryItemGenerationAction_OK")) {
			@Override
			protected void perform() {
				// An invalid expression skips the model change, but the dialog is still disposed
				// below.
				if (!tool.isError()) {
					// The change runs through AsyncUtilities with a progress message, parented on
					// the frame and the model frame.
					AsyncUtilities.runOperation(parent.getFrame(), 
							Messages.getString("SizeCategoryItemGenerationAction_OperationMsg"), parent, new VoidOperation() {
						@Override
						public void execute() {
							QTerm term= tool.getTerm();
							// The edited term is wrapped in a QExpression bound to the model's
							// dummy table, with null as the middle argument; the cast requires the
							// model to be a QInternalModel.
							QExpression expression= QExpression.cFactory.create(((QInternalModel)category.getCategory().getModel()).getDummyTable(), null, term);
							// A new generator replaces whatever advisor was set, including an
							// earlier size generator.
							category.getCategory().setCategoryStructureAdvisor(QCategorySizeItemGenerator.cFactory.create(expression));
						}
					});
				}
				// The dialog is disposed right after the operation starts, without waiting for it
				// to finish.
				dialog.dispose();
			}
			@Override
			protected void updateAction() {
				setEnabled(!tool.isError());
			}
		}));
		// MigLayout's "tag ok" and "tag cancel" let the layout place the buttons by platform
		// convention.
		buttons.add(ok,"tag ok"); //$NON-NLS-1$
		JButton cancel= new JButton();
		cancel.setAction(new AbstractSimpleAction(Messages.getString("SizeCategoryItemGenerationAction_Cancel")) { //$NON-NLS-1$
			@Override
			protected void perform() {
				dialog.dispose();
			}
		});
		buttons.add(cancel,"tag cancel"); //$NON-NLS-1$
		pane.add(buttons,BorderLayout.SOUTH);
		
		// Setting OK's enabled state for the prefilled expression before the dialog is shown.
		pane.update();
		dialog.setContentPane(pane);
		dialog.pack();
		dialog.setLocationRelativeTo(parent.getFrame());
		dialog.setVisible(true);
	}

}
