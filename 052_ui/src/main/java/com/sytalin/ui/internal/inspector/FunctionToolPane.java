/*
 * A tool pane that hosts a FunctionSelectionPanel bound to the current model's local function
 * registry, together with an Insert button, and inserts the chosen function into a formula through
 * the frame's QHasFormulae interface. setup must run first: it stores the frame as the context,
 * builds the panel and the button and subscribes to context changes. A double click in the panel
 * and the Insert button both end in selectAndInsert, which acts only when a function is chosen and
 * the context says it can insert.
 */
package com.sytalin.ui.internal.inspector;

import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.AbstractToolPane;
import com.sytalin.ui.iapi.spreadsheet.QHasFormulae;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.iapi.widgets.ButtonPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;

public class FunctionToolPane extends AbstractToolPane {

	private FunctionSelectionPanel functionPane;
	// context is set in the setup method
	private IActionContext context;
	/**
	 * A copy of the panel's selection, refreshed on each update and set by the panel's action.
	 */
	protected IFunction currentSelectedFunction = null;

	public FunctionToolPane() {
		setLayout(new BorderLayout());
	}

	@Override
	public JComponent getContentPane() {
		// The pane is its own content; setup adds the children to it.
		return this;
	}

	@Override
	public void setup(QModelDocumentFrame frame) {
		this.context = frame;
		add(createContentPane(frame), "Center"); //$NON-NLS-1$
		add(createButtons(), "South"); //$NON-NLS-1$

		// Each context change re-reads the panel's selection and refreshes the actions through
		// update.
		context.addListener(new IActionContext.Listener() {
			public void contextChanged(IActionContext context) {
				update();
			}
		});
		validate();
	}

	protected JComponent createContentPane(QModelDocumentFrame frame) {
		// the function pane uses the registry of the current model
		functionPane = new FunctionSelectionPanel(((QInternalModel) frame
				.getModel()).getLocalFunctionRegistry(),
				(AbstractInspectorAction) wire(new AbstractSimpleInspectorAction<IFunction>() {

					public IFunction getValue() {
						return currentSelectedFunction;
					}

					// Called when the panel fires its action on a double click, so storing the
					// value is followed straight away by insertion.
					public void setValue(IFunction value) {
						currentSelectedFunction = value;
						selectAndInsert();
					}

				}), FunctionToolPane.this);
		return functionPane;
	}

	protected JComponent createButtons() {
		AbstractInspectorAction[] actions = new AbstractInspectorAction[1];
		actions[0] = new InsertAction();
		addAction(actions[0]);
		return new ButtonPanel.HorizontalButtonPanel(actions, 10);
	}

	protected void selectAndInsert() {
		// Does nothing with no selection or when the context lacks QHasFormulae or refuses
		// insertion.
		if (currentSelectedFunction != null) {
			QHasFormulae formula = context.getInterface(QHasFormulae.class);
			if (formula!=null && formula.canInsertFunction()) {
				formula.doInsertFunctionIntoFormula(currentSelectedFunction);
			}
		}
	}

	@Override
	public void update() {
		// functionPane is only set in setup, so this method needs setup to have run.
		currentSelectedFunction = functionPane.getValue();
		super.update();
	}

	protected class InsertAction extends AbstractInspectorAction<Void> {

		public InsertAction() {}

		protected void init() {
			setName(Messages.getString("FunctionToolPane_insertAction"));
		}
		
		protected void performAction(ActionEvent e) {
			FunctionToolPane.this.selectAndInsert();
		}

		@Override
		protected void updateAction() {
			super.updateAction();
			QHasFormulae formula = FunctionToolPane.this.context.getInterface(QHasFormulae.class);
			// The button is enabled only when the context offers QHasFormulae and it can insert;
			// whether a function is selected is not checked here.
			setEnabled(formula != null && formula.canInsertFunction());
		}

	}

}
