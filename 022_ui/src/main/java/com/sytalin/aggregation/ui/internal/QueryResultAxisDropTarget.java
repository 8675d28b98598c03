/*
 * Handles dragging a single aggregation field onto a category tile container and turning the drop
 * into a new quantized category. On DragEnter it checks that the matrix can take a category and
 * this field, then inserts a placeholder ghost tile at the pointer; later drag events move the
 * ghost, and dragExit or acceptDrop remove it. acceptDrop defers the real work with invokeLater;
 * drop asks the user to configure a quantizer and then runs an asynchronous task that performs an
 * operation through the target's action context. That operation creates the quantized category,
 * gives it a name unused in the matrix and drops it at the computed index. setTarget has to be
 * called before any drag event, since every handler uses target.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;
import com.sytalin.aggregation.ui.api.FieldList;
import com.sytalin.aggregation.ui.api.IAggregatorSetupPanel;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileComponent;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileContainer;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;
import com.dornelix.general.ui.api.dnd.XDropContext;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.SwingUtilities;

public class QueryResultAxisDropTarget implements
IDropTargetHandler<AbstractCategoryTileContainer<?>> {
	private AbstractCategoryTileContainer<?> target;
	/**
	 * Non-null only from an accepted DragEnter until the next dragExit or acceptDrop.
	 */
	private AbstractCategoryTileComponent ghost;

	public QueryResultAxisDropTarget() {
	}

	@Override
	public boolean acceptDrop(XDropContext dropContext) {
		// Without a ghost there is nothing to clean up and the drop is reported as accepted
		// without doing anything.
		if (ghost != null) {
			try {
				final Point location = dropContext.getLocation();
				final QInternalCategory category = ghost.getCategory();
				// The index is taken while the ghost is still in the container, before the finally
				// block removes it.
				final int index = target.calculateCategoryDropIndex(location, category);

				final FieldList field;

				try {
					field =
						(FieldList) dropContext.getTransferable().getTransferData(
							DataSourcePane.cAggregationFieldFlavor);
				} catch (Exception e) {
					return false;
				}

				// Only a single dragged field is handled; any other count rejects the drop.
				if ( field.size() != 1)
				{
					return false;
				}

				//Run the drop after the drag & drop handling has returned.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						drop(category, field.get(0), index);
					}
				});

				return true;

			} finally {
				// Runs on every path out of the try, including rejections, so the ghost never
				// stays in the container after a drop.
				target.repaint(ghost.getBounds());
				target.remove(ghost);
				ghost = null;
			}
		}
		return true;
	}

	protected void drop(QInternalCategory category, final IAggregationField field, final int index) {
		final QuantizedField quantizedField =
			configureQuantizer(field);

		// A null result means the quantizer setup was cancelled, and nothing is created.
		if (quantizedField != null) {
			AsyncUtilities.run(target, Printf.format(Messages.getString("QueryResultAxisDropTarget_ProgressMessage"), new Object[] {category.getName()}), //$NON-NLS-1$
				new AbstractVoidAsyncTask() {
					@Override
					protected void execute() throws Exception {
						// The category is created, renamed and dropped inside one operation passed
						// to the target's action context with a localized undo name.
						target.getActionContext().perform(
								Messages.getString("QueryResultAxisDropTarget_UndoName"), //$NON-NLS-1$
								new VoidOperation() {
									@Override
									public void execute() {
										QQuantizedCategory quantized =
											QQuantizedCategory.cFactory.create(quantizedField);
										legalizeName(((QCategoryAxis)target.getAxis()).getMatrix(), quantized.getCategory());
										target.drop(quantized.getCategory(), DropAction.Move, target, index);
									}
								});
					}

					@Override
					public void exception(Exception t) throws Exception {
						// Exceptions from the task are rethrown rather than swallowed.
						throw t;
					}

					@Override
					public boolean isCancelable() {
						// Whether the task can be cancelled follows the dragged field's data
						// source.
						return quantizedField.getField().getSource().isCancelable();
					}
				});
		}
	}


	/**
	 * If any node already uses the category's name, appends " n" with n counting from 1 until the
	 * name is unused; e.g. with "Region" and "Region 1" taken, the category becomes "Region 2".
	 * The matrix must be a QInternalMatrix for the cast to succeed.
	 */
	public static void legalizeName(QMatrix matrix, QNode category)
	{
		QInternalMatrix imatrix = (QInternalMatrix)matrix;
		if (imatrix.nodesNamed(category.getName()).size() > 0)
		{
			String name = category.getName();
			int ct = 1;
			String proposedName = Printf.format("{0} {1}", name, ct++); //$NON-NLS-1$
			while (imatrix.nodesNamed(proposedName).size() > 0)
			{
				proposedName = Printf.format("{0} {1}", name, ct++); //$NON-NLS-1$
			}
			category.setName(proposedName);
		}
	}

	/**
	 * Overridable hook; starts from no existing quantizer, so the field's default factory decides
	 * the initial choice.
	 */
	protected QuantizedField configureQuantizer(IAggregationField f) {
		return IAggregatorSetupPanel.Utilities.setupQuantizer(target, f, null, true);
	}

	@Override
	public void dragExit(XDropContext dropContext) {
		if (ghost != null) {
			target.repaint(ghost.getBounds());
			target.remove(ghost);
			ghost = null;
		}
	}

	@Override
	public boolean updateDrag(XDropContext dropContext) {
		Point location = dropContext.getLocation();
		Transferable t = dropContext.getTransferable();
		if (t.isDataFlavorSupported(getPreferredDataFlavor()))
			switch (dropContext.getDragEvent()) {
			case DragEnter:
				// Checks run before the ghost is created, so a rejected DragEnter leaves the
				// container untouched.
				if (!((QCategoryAxis)target.getAxis()).getMatrix().canAddCategory())
					return false;

				final FieldList field;

				try {
					field =
						(FieldList) t.getTransferData(DataSourcePane.cAggregationFieldFlavor);
				} catch (Exception e) {
					return false;
				}

				final QAggregationMatrix agMatrix =
						((QCategoryAxis)target.getAxis()).getMatrix().getInterface(QAggregationMatrix.class);

				if ( field.size() != 1 || agMatrix == null || !agMatrix.canAddField(field.get(0)))
				{
					return false;
				}

				QInternalCategory category = QInternalCategory.cFactory.create(field.get(0).getLabel());
				ghost = target.createTileForCategory(category, true);
				int index = target.calculateCategoryDropIndex(location, category);
				target.add(ghost, index);
				target.revalidate();
				target.repaint();
				// Marks the pending drop as a copy of the dragged field.
				dropContext.setDropAction(DropAction.Copy);
				return true;

			case DragOver:
			case DropActionChange:
				if (ghost != null) {
					index = target.calculateCategoryDropIndex(location, ghost.getCategory());
					// The ghost is re-added only when it has moved to another parent or its drop
					// index changed, avoiding relayout on every pointer move.
					if (target != ghost.getParent() ||
						index !=
							target.getIndexForCategory(ghost.getCategory())) {
						ghost.getParent().repaint();
						ghost.getParent().remove(ghost);
						target.add(ghost, index);
						target.revalidate();
						target.repaint();
					}
					return true;
				}
				// Drag updates arriving without a ghost, e.g. after a rejected DragEnter, fall
				// through to false.
				break;
			default:
				break;
			}
		return false;
	}

	@Override
	public DataFlavor getPreferredDataFlavor() {
		return DataSourcePane.cAggregationFieldFlavor;
	}

	@Override
	public void setTarget(AbstractCategoryTileContainer<?> target) {
		this.target = target;
	}

	@Override
	public boolean supportsFlavor(DataFlavor flavor) {
		return DataSourcePane.cAggregationFieldFlavor.match(flavor);
	}
}
