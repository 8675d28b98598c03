/*
 * Converts spreadsheet cells that hold typed numbers shown with a date-time number format into
 * date values, then reports how many were converted. Subclasses choose the cells: RangeAction
 * walks the selected projection range and MatrixAction walks every cell of the projection's
 * matrix. Each pauses model calculation around its loop. Both send every cell through convertCell,
 * which counts conversions in the shared conversionCount field; performAction resets that field
 * before the subclass work and reads it afterwards. The action is visible only for models that use
 * date objects.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionRange;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.value.XTypedValue;
import com.dornelix.general.core.iapi.value.DateTime;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.api.swing.XSwingUtilities;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

public abstract class ConvertDateAction extends AbstractContextAction {

	/**
	 * Number of cells converted in the current run; convertCell increments it and the outer
	 * performAction reads it once the subclass's performAction returns.
	 */
	protected int conversionCount;

	public ConvertDateAction() {
		conversionCount = 0;
	}

	@Override
	public void performAction(IActionContext context, XActionEvent event) {
		// Reset first because the same action instance runs many times; without it the message
		// would include counts from earlier runs.
		conversionCount = 0;
		performAction(context);
		// No message appears when nothing qualified; for example, a range holding only text cells
		// leaves the count at 0.
		if (conversionCount > 0) {
			final Component component = QActionUtils.cInstance.getComponent(context);
			// The dialog is queued rather than shown inline, and the lambda reads the field when
			// it runs.
			XSwingUtilities.invokeLater(component,
				() -> SOptionPane.showMessageDialog(component,
					MessageFormat.format(Messages.getString("ConvertDateAction.CompletionMsg"), //$NON-NLS-1$
						conversionCount)));
		}
	}

	protected abstract void performAction(IActionContext context);

	/**
	 * Converts one cell in place, building the DateTime from its current number, and counts it;
	 * cells that fail isDateFormattedNumber are left untouched.
	 */
	protected void convertCell(QInternalFullProjection projection, QInternalCell cell) {
		if (isDateFormattedNumber(projection, cell)) {
			conversionCount++;
			cell.setDateValue(DateTime.createDateTimeFrom(cell.getNumberValue()));
		}
	}

	/**
	 * True only for a non-calculated cell whose value type is Number and whose cell format is an
	 * XStandardNumberFormat with a date-time pattern; any other format implementation yields
	 * false. For example, an entered 45000 with a date pattern qualifies, while the same value
	 * produced by a formula does not.
	 */
	protected boolean isDateFormattedNumber(QInternalFullProjection projection, QInternalCell cell) {
		if (cell.getType() != XTypedValue.Type.Number || cell.isCalculated()) {
			return false;
		}

		INumberFormat.Single format = projection.getCellFormat(cell).getNumberFormat();
		if (format instanceof XStandardNumberFormat) {
			XStandardNumberFormat nf = (XStandardNumberFormat) format;
			return nf.hasDateTimePattern();
		}
		return false;
	}

	/**
	 * Controls visibility, separately from enablement: the action is hidden when the context has
	 * no model frame or its model does not use date objects.
	 */
	@Override
	public void update(XAction action, IActionContext context) {
		super.update(action, context);
		QModelDocumentFrame modelFrame = QActionUtils.cInstance.getModelFrame(context);
		action.setVisible(modelFrame != null && ((QInternalModel) modelFrame.getModel()).useDateObject());
	}

	public static class RangeAction extends ConvertDateAction {

		@Override
		public void performAction(IActionContext context) {
			QInternalFullProjectionRange range = context.getInterface(QInternalFullProjectionRange.class);
			if (range != null && range.canSetValue()) {
				convertCellsInRange(range);
			}
		}

		public void convertCellsInRange(QInternalFullProjectionRange range) {
			QInternalFullProjection projection = range.getProjection();

			// Calculation is stopped for the whole batch and restarted once, after every cell in
			// the range has been visited.
			projection.getMatrix().getModel().stopCalculation();
			range.getCellIterator().stream().forEach(cell -> convertCell(projection, cell));
			projection.getMatrix().getModel().startCalculation();
		}

		@Override
		protected boolean isEnabled(IActionContext context) {
			QInternalFullProjectionRange range = context.getInterface(QInternalFullProjectionRange.class);
			// Checked in order: a range must exist, its model must use date objects, the range
			// must accept values, and at least one cell must qualify.
			return range != null && range.getProjection().getMatrix().getModel().useDateObject() && range.canSetValue()
				&& hasDateFormattedNumbers(range);
		}

		/**
		 * anyMatch stops at the first qualifying cell, so the whole range is walked only when no
		 * cell qualifies.
		 */
		private boolean hasDateFormattedNumbers(QInternalFullProjectionRange range) {
			return range.getCellIterator().stream()
				.anyMatch(c -> isDateFormattedNumber(range.getProjection(), c));
		}
	}

	public static class MatrixAction extends ConvertDateAction {

		@Override
		public void performAction(IActionContext context) {
			QInternalFullProjection projection = context.getInterface(QInternalFullProjection.class);
			if (projection != null) {
				convertCellsInProjection(projection);
			}
		}

		public void convertCellsInProjection(QInternalFullProjection projection) {
			QInternalMatrix matrix = projection.getMatrix();

			matrix.getModel().stopCalculation();
			matrix.getCellIterator().stream().forEach(cell -> convertCell(projection, cell));
			matrix.getModel().startCalculation();
		}

		/**
		 * Checks only that the model uses date objects and that the matrix's full range accepts
		 * values, without looking for qualifying cells; a run may therefore convert zero cells, in
		 * which case no message is shown.
		 */
		@Override
		protected boolean isEnabled(IActionContext context) {
			QInternalFullProjection projection = context.getInterface(QInternalFullProjection.class);
			if (projection != null) {
				List<XRange> ranges = Collections.singletonList(projection.getMatrix().getFullRange());
				return projection.getMatrix().getModel().useDateObject() && projection.getMatrix().canSetValues(ranges);
			}
			return false;
		}
	}
}
