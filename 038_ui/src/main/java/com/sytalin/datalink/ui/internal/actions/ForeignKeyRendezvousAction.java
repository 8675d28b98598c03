package com.sytalin.datalink.ui.internal.actions;

import com.sytalin.datalink.core.api.QForeignKeyItem;
import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datalink.core.iapi.sink.datatable.DataSinkUtilities;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.datalink.ui.internal.sink.datatable.PrimaryKeyComboBox;
import com.sytalin.engine.api.IValueSetter;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QNoConstraint;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * Action that associates a foreign key with a primary key in the model.
 */
public class ForeignKeyRendezvousAction extends AbstractContextAction
{
	/**
	 *  {@inheritDoc}
	 */
	public void performAction(IActionContext p_context, XActionEvent event)
	{
		final QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(p_context);
		final QForeignKeyItem foreignKey = this.getForeignKey(p_context);

		// Both a model frame and a foreign key in the context are required; otherwise the action
		// does nothing.
		if(frame != null && foreignKey != null)
		{
			final SubxDialog dialog = new SubxDialog(frame.getFrame(), Messages.getString("ForeignKeyRendezvousAction_DialogTitle"), true);
			PrimaryKeyChooser chooser = new PrimaryKeyChooser(frame.getModel(), foreignKey);
			dialog.setContentPane(chooser);
			dialog.pack();
			dialog.centerToOwner();
			dialog.setResizable(false);
			// The result is read right after this call returns, so this relies on setVisible
			// blocking until the chooser is dismissed.
			dialog.setVisible(true);

			if(dialog.getDialogState().result == ReturnState.State.OK)
			{
				// The value is null when the blank first option was chosen, which removes the
				// association.
				final QPrimaryKeyCategory primaryKeyCategory = (QPrimaryKeyCategory)dialog.getDialogState().value;
				AsyncUtilities.runOperation(frame.getFrame(), Messages.getString("ForeignKeyRendezvousAction_OperationName"), frame, new VoidOperation()
				{
					/**
					 * Executes {@link ForeignKeyRendezvousAction#setForeignKeyAssociation(QForeignKeyItem, QPrimaryKeyCategory)} for the given pair
					 * of foreign/primary keys.
					 */
					public void execute()
					{
						setForeignKeyAssociation(foreignKey, primaryKeyCategory);
					}
				});
			}
		}
	}
	
	/**
	 * Set up the relationship between the given foreign key and the given primary key. You
	 * may also pass <code>null</code> for the primary key, which will remove the relationship between the
	 * two.
	 * 
	 * @param p_foreignKey The foreign key, cannot be <code>null</code>.
	 * @param p_primaryKeyCategory The primary key, may be <code>null</code> to not be associated with any primary key.
	 */
	private void setForeignKeyAssociation(QForeignKeyItem p_foreignKey, QPrimaryKeyCategory p_primaryKeyCategory)
	{
		final QCategory category = p_foreignKey.getItem().getCategory();
		// Only the first matrix of the category gets the constraint and relabelling; get(0) throws
		// if the category has no matrices.
		final QMatrix matrix = category.getMatrices().get(0);
		
		// Calculation is stopped and a batch update opened before any change; the finally block
		// closes them in reverse order even when a step throws.
		matrix.getModel().stopCalculation();
		matrix.beginBatchUpdate(false);

		try
		{
			p_foreignKey.setForeignKeyCategory(p_primaryKeyCategory);
			
			// The range keeps every other axis at full extent and narrows the category's axis to
			// the one foreign-key item, e.g. item index 3 gives 3..3.
			XRange.Mutable range = matrix.getFullRange();
			range.setRange(matrix.getAxisOf(category), p_foreignKey.getItem().getItemIndex(), p_foreignKey.getItem().getItemIndex());

			if(p_primaryKeyCategory != null)
			{
				QInputCellConstraintList constraintList = DataSinkUtilities.createForeignKeyConstraint(p_primaryKeyCategory.getCategory());
				matrix.setCellValueConstraint(constraintList, range);
				
				// Cell values are rewritten only when the primary key has a label column;
				// otherwise only the constraint changes.
				if(p_primaryKeyCategory.getPrimaryLabelColumnName() != null)
				{
					// Maps each key property value to its item; items without a key are skipped,
					// and a later item with the same key replaces an earlier one.
					final Map<String, QItem> items = CollectionUtilities.<String, QItem>createHashMap();
					for(QItem item : p_primaryKeyCategory.getCategory().getItems())
					{
						String key = item.get(DataTableKeys.cPrimaryKeyProperty);
						if(key != null)
						{
							items.put(key, item);
						}
					}

					matrix.setValues(new IValueSetter()
					{
						/**
						 * {@inheritDoc}
						 */
						public void setValues(IValueSetter.QContext p_context)
						{
							for(XCoordinate coord : range)
							{
								QValue value = matrix.getCell(coord).getValue();
								// Empty cells and strings with no matching key are left as they
								// are.
								if(!value.isEmpty())
								{
									String key = value.getStringRepresentation();
									QItem item = items.get(key);
									if(item != null)
									{
										// The matching item's name replaces the raw key string in
										// the cell.
										value = QInternalValueFactory.cInstance.createByParsing(item.getName(), null, null);	
										p_context.setValue(coord, value);
									}
								}
							}
						}
					});
				}
			}
			else
			{
				// With no primary key, the range's constraint is replaced by an unconstrained list
				// so any input is accepted again.
				QInputCellConstraintList constraintList = QInputCellConstraintList.cFactory.create((QInputCellConstraint)QNoConstraint.cFactory.create());
				matrix.setCellValueConstraint(constraintList, range);
			}
		}
		finally
		{
			matrix.endBatchUpdate(false);
			matrix.getModel().startCalculation();
		}
	}

	/**
	 *  {@inheritDoc}
	 */
	protected boolean isEnabled(IActionContext p_context)
	{
		QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(p_context);
		QForeignKeyItem foreignKey = this.getForeignKey(p_context);
		
		// Enabled only when the foreign key reports that its category can be set.
		if(frame != null && foreignKey != null && foreignKey.canSetForeignKeyCategory())
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Return the {@link QForeignKeyItem} associated with the given context. This
	 * may be <code>null</code>.
	 * 
	 * @param p_context The context from which to retrieve the item.
	 * @return The {@link QForeignKeyItem}, or <code>null</code> if none was found.
	 */
	protected QForeignKeyItem getForeignKey(IActionContext p_context)
	{
		return p_context.getInterface(QForeignKeyItem.class);
	}
	
	/**
	 * This action does not run in a transaction.
	 * 
	 * @return <code>false</code>.
	 */
	public boolean runInTransaction()
	{
		return false;
	}
	
	/**
	 * This action runs synchronously.
	 * 
	 * @return <code>true</code>
	 */
	public boolean runSynchronously()
	{
		return true;
	}
	
	static class PrimaryKeyChooser extends DialogContentPane
	{
		QForeignKeyItem item;
		QPrimaryKeyCategory currentValue;

		/**
		 * Create a new instance with the given model and foreign key. This will default the initially
		 * selected primary key to be the one that the {@link QForeignKeyItem} is currently associated
		 * with.
		 * 
		 * @param p_model The model, not <code>null</code>.
		 * @param p_item The foreign key item to be associated.
		 */
		PrimaryKeyChooser(final QModel p_model, QForeignKeyItem p_item)
		{
			this.item = p_item;
			
	    	List<QPrimaryKeyCategory> primaryKeys = DataSinkUtilities.getPrimaryKeys(p_model);
	    	final List<? extends QMatrix> matrices = p_item.getItem().getCategory().getMatrices();

	    	for(Iterator<QPrimaryKeyCategory> iterator = primaryKeys.iterator(); iterator.hasNext();)
	    	{
	    		QPrimaryKeyCategory pk = iterator.next();
	    		// Keeps single-column keys of other matrices; keys of matrices sharing this
	    		// category and multi-column keys are removed in place, so the returned list must
	    		// be modifiable.
	    		if(!matrices.contains(pk.getTargetMatrix()) && pk.getPrimaryKeyColumnNames().size() == 1)
	    		{
	    			// keep single column primary keys of other matrices, remove all the rest
	    			continue;
	    		}
	    		
	    		iterator.remove();
	    	}
	    	// add a null item so that we can set a null value on the combo box
	    	primaryKeys.add(0, null);
	    	
	    	// start with the current association
	    	currentValue = p_item.getForeignKeyCategory();
			
			setLayout(new MigLayout("insets dialog, gapy 6"));

			AbstractSimpleInspectorAction<QPrimaryKeyCategory> action = new AbstractSimpleInspectorAction<QPrimaryKeyCategory>()
			{
				/**
				 * Get the remembered value
				 */
				public QPrimaryKeyCategory getValue()
				{
					return PrimaryKeyChooser.this.currentValue;
				}
				
				/**
				 * Set the value to the field of this pane.
				 */
				public void setValue(QPrimaryKeyCategory p_value)
				{
					PrimaryKeyChooser.this.currentValue = p_value;
				}
			
				/**
				 * Return all the eligible primary keys as options.
				 * 
				 * @return all the eligible primary keys.
				 */
				public Collection< ? extends QPrimaryKeyCategory> getOptions()
				{
					// The list starts with the null entry added above, which lets the combo box
					// show and select no association.
					return primaryKeys;
				}
			};
			PrimaryKeyComboBox comboBox = new PrimaryKeyComboBox(action);

			this.add(new JLabel(Messages.getString("ForeignKeyRendezvousAction_Instructions")), "wrap");
			this.add(comboBox, "growx, width 100:150:,wrap");
			this.add(createOKCancelButtons(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");

			update();
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void performOKAction()
		{
			// The chosen key travels back through the dialog state, where performAction reads it
			// after the dialog closes.
			dialog.setDialogState(new DialogState(ReturnState.State.OK, currentValue));
			dismiss();
		}
	}
}
