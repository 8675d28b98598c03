/*
 * Lets the user choose the value constraint of a target. A list of constraint types on the left
 * selects a card on the right, and each card is a panel that edits one kind of constraint list.
 * All card panels read and write the inner pane's single constraint field through actions from
 * createConstraintAction. The constructor builds the components and then loads the target's
 * current constraints, and the card is chosen from the first element of that list. On OK, the
 * visible card's value is read again and written to the target in an operation run through
 * AsyncUtilities. A null value blocks OK.
 */
package com.sytalin.ui.internal.inspector;

import com.sytalin.core.api.grid.format.QHasConstrainedValues;
import com.sytalin.core.api.grid.range.QFullProjectionRange;
import com.sytalin.engine.api.constraint.QCategoryConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QListConstraint;
import com.sytalin.engine.api.constraint.QNoConstraint;
import com.sytalin.engine.api.constraint.QNotEmptyConstraint;
import com.sytalin.engine.api.constraint.QNumberConstraint;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractValueAction;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.SingleListWidget;
import com.dornelix.general.ui.iapi.widgets.TextArea;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class ConstraintPane extends DialogContentPane {
	
	/**
	 * Holds the type list and the card panel. The type field names the visible card, and
	 * constraint holds the list being edited; updateValue refreshes constraint from the visible
	 * card's panel.
	 */
	static class InnerConstraintPane extends PanelWidget<QInputCellConstraintList> {
		protected NumberConstraintPanel decimalPanel;
		protected NumberConstraintPanel integerPanel;
		protected ListConstraintPanel listPanel;
		protected CategoryConstraintPanel categoryPanel;
		protected DateConstraintPanel datePanel;
		protected NotEmptyConstraintPanel notEmptyPanel;
		
		protected CardLayout groups;
		protected JPanel cardPanel;
		
		/**
		 * Starts as the first entry of sTypes, the any-value type, until setValue or the type list
		 * picks another.
		 */
		protected String type = sTypes.get(0);
		
		private SingleListWidget<String> constraintTypeList;

		/**
		 * Shared by every card panel through createConstraintAction. getValue also returns this
		 * field, after updateValue has refreshed it.
		 */
		QInputCellConstraintList constraint;

		private QModelDocumentFrame modelFrame;
		private QFullProjectionRange projectionRange;
		
		public InnerConstraintPane(AbstractInspectorAction<QInputCellConstraintList> action1, QModelDocumentFrame frame, QFullProjectionRange projectionRange) {
			super(action1);
			this.projectionRange = projectionRange;
			this.modelFrame = frame;
			setLayout(new MigLayout("insets 0, gapy 6"));
			
			// The list panel on the left----------------

			AbstractWidgetAction<String> constraintTypeListAction = new AbstractWidgetAction<String>() {
				protected void performAction(IWidget<String> widget) {
					String newType = widget.getValue();
					// Re-selecting the current type does nothing. A new type flips the card and at
					// once re-reads the constraint from that card's panel.
					if (!newType.equals(type)) {
						type = newType;
						groups.show(cardPanel, type);
						updateValue();
					}
				}

				@Override
				protected void updateAction() {
					super.updateAction();
					setCurrentValue(type);
					setCurrentOptions(sTypes);
				}

			};
			addAction(constraintTypeListAction);
			constraintTypeList = new SingleListWidget<String>(constraintTypeListAction,
					false);
			constraintTypeList.setName("ValueTypeList");

			add(new Label(Messages.getString("ConstraintPane7")), "spanx 2, wrap");
			add(new JScrollPane(constraintTypeList), "aligny top, width 75::");

			// -------------------------------------------------------------
			// The card-layout panel on the right

			cardPanel = new JPanel();
			groups = new CardLayout();
			cardPanel.setLayout(groups);

			notEmptyPanel = createNotEmptyPanel();
			// Each card is registered under the same name string that sTypes and updateValue use,
			// so groups.show(cardPanel, type) can find it by type.
			cardPanel.add(notEmptyPanel, QNotEmptyConstraint.cName);
			
			decimalPanel = createDecimalPanel();
			cardPanel.add(decimalPanel, QNumberConstraint.cDecimalName);

			integerPanel = createIntegerPanel();
			cardPanel.add(integerPanel, QNumberConstraint.cIntegerName);

			datePanel = createDatePanel();
			cardPanel.add(datePanel, QNumberConstraint.cDateName);

			listPanel = createListPanel();
			cardPanel.add(listPanel, QListConstraint.cListName);

			categoryPanel = createCategoryPanel();
			cardPanel.add(categoryPanel, QCategoryConstraint.cCategoryName);

			JComponent anyPanel = createMessagePanel(Messages.getString("ConstraintPane10") + "\n\n\n");
			cardPanel.add(anyPanel, QNoConstraint.cAnyValueName);
			
			JComponent multiPanel = createMessagePanel(Messages.getString("ConstraintPane11"));
			// The Multiple card has no entry in sTypes. Only setValue(null) can show it, and the
			// type list cannot select it again.
			cardPanel.add(multiPanel, "Multiple");
			// -------------------------------------------------------

			add(cardPanel, "pushy, pushx, growx 100, growy, wrap");

		}
		
		@Override
		public QInputCellConstraintList getValue() {
			updateValue();
			return constraint;
		}
		
		@Override
		public void setValue(QInputCellConstraintList value) {
			constraint = value;
			
			if(constraint == null) {
				// A null list arrives from setTypeForConstraint after a MultipleValueException.
				// The Multiple card shows the message for that case.
				type = "Multiple";
			} else {
				// The card is chosen from the first element only, and the first matching branch
				// wins. If no branch matches, type keeps its previous value.
				QInputCellConstraint firstConstraint = constraint.get(0);
				if (firstConstraint instanceof QNoConstraint) {
					type = QNoConstraint.cAnyValueName;
				} else if (firstConstraint instanceof QNotEmptyConstraint) {
					type = QNotEmptyConstraint.cName;
				} else if (firstConstraint.getType() == "Date") {
					type = QNumberConstraint.cDateName;
				} else if (firstConstraint instanceof QCategoryConstraint) {
					type = QCategoryConstraint.cCategoryName;
				} else if (firstConstraint instanceof QListConstraint) {
					type = QListConstraint.cListName;
				} else if (firstConstraint.getType() == "Decimal") {
					type = QNumberConstraint.cDecimalName;
				} else if (firstConstraint.getType() == "Integer") {
					type = QNumberConstraint.cIntegerName;
				}
			} 
			update();
		}
		
		@Override
		public void update() {
			super.update();
			groups.show(cardPanel, type);
		}
		
		/**
		 * No branch covers Multiple, so on that card constraint keeps its previous value. After
		 * setValue(null) that value is null, so getValue returns null and the dialog refuses OK.
		 */
		protected void updateValue() {
			// The any-value card has no editing panel. Each call builds a new list holding a
			// single no-constraint.
			if(type == QNoConstraint.cAnyValueName) {
				constraint = QInputCellConstraintList.cFactory.create(
						(QInputCellConstraint)QNoConstraint.cFactory.create());
			} else if (type == QNotEmptyConstraint.cName) {
				constraint = notEmptyPanel.getValue();
			} else if (type == QNumberConstraint.cDateName) {
				constraint = datePanel.getValue();
			} else if (type == QListConstraint.cListName) {
				constraint = listPanel.getValue();
			} else if (type == QCategoryConstraint.cCategoryName) {
				constraint = categoryPanel.getValue();
			} else if (type == QNumberConstraint.cDecimalName) {
				constraint = decimalPanel.getValue();
			} else if (type == QNumberConstraint.cIntegerName) {
				constraint = integerPanel.getValue();
			}
		}
		
		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			constraintTypeList.setEnabled(enabled);
		}

		/**
		 * Each factory below registers its own constraint action before it creates the panel.
		 * Every card panel therefore writes back into the one shared constraint field.
		 */
		private NumberConstraintPanel createDecimalPanel() {
			AbstractValueAction action = createConstraintAction();
			addAction(action);
			String message = Messages.getString("ConstraintPane33");
			return new NumberConstraintPanel(message, action, QNumberConstraint.cDecimalName);
		}

		private NotEmptyConstraintPanel createNotEmptyPanel() {
			AbstractValueAction action = createConstraintAction();
			addAction(action);
			String message = Messages.getString("ConstraintPane_NotEmpty");
			return new NotEmptyConstraintPanel(message, action);
		}

		private NumberConstraintPanel createIntegerPanel() {
			AbstractValueAction action = createConstraintAction();
			addAction(action);
			String message = Messages.getString("ConstraintPane35");
			return new NumberConstraintPanel(message, action, QNumberConstraint.cIntegerName);
		}

		private DateConstraintPanel createDatePanel() {
			AbstractValueAction action = createConstraintAction();
			addAction(action);
			String message = Messages.getString("ConstraintPane37");
			return new DateConstraintPanel(message, action);
		}

		private ListConstraintPanel createListPanel() {
			AbstractValueAction action = createConstraintAction();
			addAction(action);
			String message = Messages.getString("ConstraintPane39");
			return new ListConstraintPanel(message, action, this.modelFrame, this.projectionRange);
		}

		private CategoryConstraintPanel createCategoryPanel() {
			AbstractValueAction action = createConstraintAction();
			addAction(action);
			String message = Messages.getString("ConstraintPane42");
			return new CategoryConstraintPanel(message, action, this.modelFrame);
		}

		/**
		 * The action's value is this pane's constraint field itself. A panel that sets a value
		 * through it replaces the list that the other panels and getValue also see.
		 */
		private AbstractValueAction<QInputCellConstraintList> createConstraintAction() {
			return new AbstractValueAction<QInputCellConstraintList>(this) {
				@Override
				protected QInputCellConstraintList getValue() {
					return constraint;
				}
	
				@Override
				protected void setValue(QInputCellConstraintList value) {
					constraint = value;
				}
	
			};
		}
	
		private JComponent createMessagePanel(String message) {
			JPanel panel = new JPanel(new MigLayout("ins 0 2 2 2"));
			TextArea textArea = new TextArea(message, false);
			textArea.setBackground(getBackground());
			textArea.setSize(new Dimension(200, 200));
			panel.add(textArea, "growx, pushx");
			return panel;
		}
		
	}

	/**
	 * Label shared by not-empty check boxes; CategoryConstraintPanel uses it too.
	 */
	public static String cNotEmptyCheckBoxLabel = Messages.getString("ConstraintPane_NotEmptyCheckBoxLabel");

	/**
	 * This order sets the order of the type list, and the first entry is the initial type. Each
	 * name must match a card registered in InnerConstraintPane, or groups.show finds nothing for
	 * it.
	 */
	protected static final List<String> sTypes = Arrays.asList(
			  QNoConstraint.cAnyValueName, 
			  QNotEmptyConstraint.cName,
			  QNumberConstraint.cDateName, 
			  QListConstraint.cListName,
			  QCategoryConstraint.cCategoryName,
			  QNumberConstraint.cDecimalName,
			  QNumberConstraint.cIntegerName);

	private QModelDocumentFrame modelFrame;

	private QFullProjectionRange projectionRange;

	/**
	 * Its constraints are loaded in the constructor and replaced by performOKAction.
	 */
	QHasConstrainedValues.Mutable target;

	JPanel contents;	
	InnerConstraintPane pane;

	public ConstraintPane(SubxDialog dialog, QHasConstrainedValues.Mutable target, QFullProjectionRange projectionRange, QModelDocumentFrame modelFrame) {
		super(dialog);
		this.target = target;
		this.projectionRange = projectionRange;
		this.modelFrame = modelFrame;
		// initComponents must run first, because setTypeForConstraint writes into the pane that
		// initComponents creates.
		initComponents();
		setTypeForConstraint(target);
	}

	protected void initComponents() {
		
		contents = new JPanel(new MigLayout("insets dialog, gapy 6"));

		// The inner pane gets a null action. Its value is read here through getConstraint, which
		// calls pane.getValue.
		pane = new InnerConstraintPane(null, modelFrame, projectionRange);
		pane.addUpdatable(this);
		
		contents.add(pane, "wrap");
		
		AbstractSubxAction[] actionArr = { createOKAction(), createCancelAction() };
		contents.add(
				new MigButtonPanel.HorizontalButtonPanel(actionArr, 0, false,"ok, cancel, help2"),
				"alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");

		add(contents);
		update();
		
		dialog.setResizable(false);
	}
	
	@Override
	public MigButtonPanel createButtonPanel() {
		// The OK and Cancel buttons are already placed inside contents by initComponents.
		return null;
	}

	private void setTypeForConstraint(QHasConstrainedValues target) {
		// check to set the constraint type
		try {
			// A MultipleValueException from the target is shown as the Multiple card, with a null
			// constraint list.
			QInputCellConstraintList constraints = target.getValueConstraints();
			pane.setValue(constraints);
		} catch(MultipleValueException e) {
			pane.setValue(null);
		}
		update();
	}
	

	protected QInputCellConstraintList getConstraint() {
		return pane.getValue();
	}

	public boolean actionCanOK() {
		// Each call runs updateValue on the visible card, so the answer follows the current
		// widgets. Null means there is no usable constraint, for example a category card with no
		// category chosen.
		if (getConstraint() == null) {
			return false;
		}
		return true;
	}

	@Override
	public void performOKAction() {
		if (getConstraint() == null) {
			JOptionPane.showMessageDialog(dialog, Messages.getString("ConstraintPane40"),
					Messages.getString("ConstraintPane41"), JOptionPane.WARNING_MESSAGE);
		} else {
			// The operation calls getConstraint again when it executes, so the value written is
			// the one read at that moment.
			VoidOperation operation = new VoidOperation() {
				public void execute() {
					target.setValueConstraints(getConstraint());
				}
			};
			AsyncUtilities.runOperation(this, Messages.getString("ConstraintPane0"),
					this.modelFrame, (IOperation) operation);
			// The superclass OK handling runs after the operation has been passed to
			// AsyncUtilities.runOperation.
			super.performOKAction();
		}
	}

	/**
	 * Scans the list in order and returns the first element that AdaptableUtilities.getInterface
	 * yields as clazz, or null if none does. value must not be null, because value.size() is
	 * called on it.
	 */
	public @SuppressWarnings("unchecked") static <T> T getConstraint(QInputCellConstraintList value, Class<T> clazz) {
		for (int ct = 0; ct < value.size(); ct++) {
			T obj = (T)AdaptableUtilities.getInterface(value.get(ct), clazz);
			if (obj != null) {
				return obj;
			}
		}
		return null;
	}

	/**
	 * True when any element of the list adapts to QNotEmptyConstraint, wherever that element sits
	 * in the list.
	 */
	public static boolean hasNotEmptyConstraint(QInputCellConstraintList value) {
		if (getConstraint(value, QNotEmptyConstraint.class) != null) {
			return true;
		}		
		return false;
	}
}
