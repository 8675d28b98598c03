/*
 * Cell editors for spreadsheet table cells and axis nodes whose input constraint has type "Date".
 * They paint a date icon at the right edge, and a left mouse press on that icon opens a date
 * picker in place of the text editor. The shared base measures the icon's hit strip and reserves
 * its width. An inner Runnable, scheduled later on the component, seeds the picker from the
 * current value or the constraint's bounds, limits selectable dates through the constraint, and
 * writes the chosen date back through the edit target. getEditorComponent must set parent, locale
 * and constraint before a runner is created, because the runner captures the constraint when it is
 * built.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QListConstraint;
import com.sytalin.engine.api.constraint.QNumberConstraint;
import com.sytalin.engine.iapi.ConditionalExpression;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.render.api.grid.QCellContext;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.api.grid.QTableCellContext;
import com.sytalin.ui.api.grid.render.ICellEditor;
import com.sytalin.ui.api.grid.render.QEditContext;
import com.sytalin.ui.internal.grid.AbstractCellComponent;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.api.numberformat.TimeZoneProvider;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.value.XDateTime;
import com.dornelix.general.core.api.value.XTypedValue;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.core.iapi.numberformat.DateFormatParser;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.core.iapi.numberformat.NumberFormatManager;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.value.DateTime;
import com.dornelix.general.core.iapi.value.TypedValue;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.swing.XSwingUtilities;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.editors.SubxPlainTextCell;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;
import com.dornelix.general.ui.iapi.widgets.DatePicker;
import com.dornelix.general.ui.iapi.widgets.Images;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.util.Locale;
import java.util.function.Predicate;

import javax.swing.Icon;

abstract public class ConstrainedDateCellEditor<C extends QCellContext> extends SytalinCellEditor<C> {

	/**
	 * Used for painting, hit testing and bound reduction, so its width alone defines the clickable
	 * strip at the cell's right edge.
	 */
	protected Icon dateIcon = Images.instance().getIcon("datepicker.png");
	/**
	 * Set on each getEditorComponent call from the model's locale, or the system default when
	 * there is no projection; the node runner formats written dates with it.
	 */
	protected Locale locale;

	protected ConstrainedDateCellEditor() {
	}

	// note - this currently doesn't do lists
	public boolean isEditable() {
		// A null constraint also counts as editable, since instanceof yields false for null.
		return !(constraint instanceof QListConstraint);
	}

	@Override
	protected SubxPlainTextCell.Editor createEditorComponent(boolean breakLines) {
		return new SubxPlainTextCell.Editor(getSpreadsheet(), false);
	}

	public ICellEditor<C> copy() {
		return null;
	}

	/**
	 * Hit strip is the rightmost icon-wide slice of the cell, with the mouse point converted into
	 * parent coordinates first. Example: cell x=100, width=80, icon width 16 gives a strip from
	 * x=164 to x=180.
	 */
	protected boolean dateButtonHit(MouseEvent event, Object cell) {
		Rectangle cellBounds = parent.getCellBounds(cell, true);
		Point mousePoint = SubxSwingUtilities.convertPoint(event.getComponent(), event.getPoint(), parent);
		cellBounds.x = cellBounds.x + cellBounds.width - dateIcon.getIconWidth();
		cellBounds.width = dateIcon.getIconWidth();
		return cellBounds.contains(mousePoint);
	}

	/**
	 * Keeps edited text clear of the icon: with a 16-pixel icon, an 80-wide Date cell shrinks to
	 * 64, while other constraint types leave the bounds unchanged.
	 */
	public void constrainBounds(Rectangle bounds) {

		int right = 0;
		if ("Date".equals(constraint.getType())) right += dateIcon.getIconWidth();

		bounds.width -= right;
	}

	protected abstract class DatePickerRunner implements Runnable {
		Point location;
		/**
		 * Captured at construction because the outer field is reassigned on every paint; the
		 * runner keeps the constraint that was active when the click happened.
		 */
		final QInputCellConstraint constraint = ConstrainedDateCellEditor.this.constraint;

		protected DatePickerRunner(Point location) {
			this.location = location;
		}

		public void run() {
			// Only Date constraints restrict the picker; for other types a null filter is passed.
			Predicate<XDateTime> filter = "Date".equals(constraint.getType()) ?
					date -> (validateDate(date) == null) : null;

			DatePicker.showDatePicker(parent, getInitialValue(), location, this::handleDone, filter);
		}

		/**
		 * Only OK writes a value, but every result ends the edit, and the cancel flag is true only
		 * for Cancel.
		 */
		protected void handleDone(DialogState state) {
			if (state.result == ReturnState.State.OK) {
				setValue((XDateTime) state.value);
			}

			parent.didEndEdit(state.result == ReturnState.State.Cancel);
		}

		protected String validateDate(XDateTime date) {
			// validate returns null for a valid value, as the filter's null test relies on. If the
			// date form fails, the date is retried as a serial day number and that second result
			// is returned, so a date passes if either form validates.
			String text = constraint.validate(QValueFactory.cInstance.createDateValue(date));

			if (text != null) text = constraint.validate(QValueFactory.cInstance.createNumberValue(SubxDateTime.getDate(date.getLocalDate())));

			return text;
		}

		abstract protected XDateTime getValue();

		abstract protected void setValue(XDateTime date);

		/**
		 * Falls back, in order, to today if the expression accepts it, then its minimum, then its
		 * maximum, then the inverted expression's maximum; otherwise the result stays null. The
		 * cast assumes a Date constraint is a QNumberConstraint.
		 */
		protected XDateTime getInitialValue() {
			XDateTime val = getValue();
			if (val == null) {
				if ("Date".equals(constraint.getType())) {
					ConditionalExpression expr = (ConditionalExpression) ((QNumberConstraint) constraint).getValidationExpression();
					if (expr != null) {
						// Today is taken in the current time zone, so the check matches what the
						// picker would offer as today.
						XDateTime today = XDateTime.createDate(LocalDate.now(), TimeZoneProvider.getCurrentTimeZone());
						if (expr.evaluate(QInternalValueFactory.cInstance.createDateValue(today))) {
							val = today;
						} else if (expr.hasMinimum()) {
							int min = expr.getMinimumInt();
							// Bounds are integer day numbers, turned into a date-time here.
							val = DateTime.createDateTimeFrom(min);
						} else if (expr.hasMaximum()) {
							int max = expr.getMaximumInt();
							val = DateTime.createDateTimeFrom(max);
						} else {
							// Reached only when the expression has neither bound itself; the
							// inverse's maximum is the sole other seed tried.
							ConditionalExpression inv = expr.invert();
							if (inv.hasMaximum()) {
								val = DateTime.createDateTimeFrom(inv.getMaximumInt());
							}
						}
					}
				}
			}
			return val;
		}
	}

	public static class DCCellEditor extends ConstrainedDateCellEditor<QTableCellContext> {

		protected QNumberConstraint getValueConstraint(QTableCellContext context) {
			return QInputCellConstraintList.Util.getConstraint(context.getValueConstraints(), QNumberConstraint.class);
		}

		protected String getOperationName(QTableCellContext context) {
			return Messages.getString("ListConstraintCellEditor1");
		}

		protected boolean useLineBreaks() {
			return false;
		}

		public IEditor getEditorComponent(InputEvent event, QTableCellContext context, QEditContext editContext) {
			// Must be set first: dateButtonHit and the runner's picker and didEndEdit calls all
			// use parent.
			parent = (AbstractCellComponent) ObjectUtilities.cast(editContext.getComponent());

			if (context.getProjection() != null) {
				locale = ((QInternalModel) context.getProjection().getMatrix().getModel()).getLocale();
			} else {
				locale = LocaleResolver.unassessedSystemDefault();
			}

			constraint = getValueConstraint(context);

			// A null or non-Date constraint gets no editor and the method returns null.
			if (constraint != null && "Date".equals(constraint.getType())) {
				if (event instanceof MouseEvent) {
					MouseEvent mouse = (MouseEvent) event;
					// Only a left-button press reaches the picker or the text editor; releases,
					// drags and other buttons fall through to return null.
					if (mouse.getID() == MouseEvent.MOUSE_PRESSED && mouse.getButton() == MouseEvent.BUTTON1) {

						// Is the mouse hitting the button? if so show the picker
						RowColumn cell = new RowColumn(context.getRow(), context.getColumn());
						if (dateButtonHit(mouse, cell)) {
							// Consumed so the press is not handled again as an ordinary click on
							// the cell.
							mouse.consume();
							// Stored for the runner's setValue, which writes through this edit
							// context.
							this.target = editContext;

							// Mouse has hit the drop-down button within the cell.  Display the drop-down.
							// Otherwise don't display it.
							Point location = new Point(editContext.getTargetBounds().x,
									editContext.getTargetBounds().y + editContext.getTargetBounds().height);
							// Picker anchors just below the target's bottom-left corner, converted
							// to screen coordinates.
							SubxSwingUtilities.convertPointToScreen(location, editContext.getComponent());

							// Deferred so the picker opens after the current mouse event finishes
							// dispatching.
							XSwingUtilities.invokeLater(parent, new CellDatePickerRunner(location, cell, context.getProjection()));

						} else {
							return super.getEditorComponent(mouse, context, editContext);
						}
					}
				} else {
					return super.getEditorComponent(event, context, editContext);
				}
			}

			return null;
		}

		public void paintContents(Graphics graphics, Rectangle bounds, QTableCellContext context, QRenderContext<QTableCellContext> renderContext) {
			constraint = getValueConstraint(context);

			if (constraint != null && "Date".equals(constraint.getType())) {
				QCell cell = context.getCell();
				// Read-only date cells are still painted through super, but without the icon or
				// width reduction.
				if (cell != null && cell.canSetValue()) {
					int iconWidth = dateIcon.getIconWidth();
					int iconHeight = dateIcon.getIconHeight();
					dateIcon.paintIcon(
							parent,
							graphics,
							bounds.x + bounds.width - iconWidth,
							bounds.y + Math.max((bounds.height - iconHeight) / 2, 0));
					// Narrowed so super paints the text to the left of the icon.
					bounds.width -= iconWidth;
				}
				super.paintContents(graphics, bounds, context, renderContext);
			} else {
				renderContext.paintContents(graphics, bounds, context);
			}
		}

		public ICellEditor<QTableCellContext> copy() {
			return new DCCellEditor();
		}

		private class CellDatePickerRunner extends DatePickerRunner {
			RowColumn targetCell;
			QFullProjection projection;

			CellDatePickerRunner(Point location, RowColumn cell, QFullProjection proj) {
				super(location);
				targetCell = cell;
				projection = proj;
			}

			protected XDateTime getValue() {

				XDateTime value = null;
				// Without a projection there is no cell to read, so getInitialValue falls back to
				// the constraint's bounds.
				if (projection == null) return value;
				QCell cell = projection.getCellAt(targetCell.row, targetCell.column);
				// Numeric cells are read as serial day numbers and turned into a date in the
				// current time zone; other types give null.
				if (cell.getValue().isDate()) {
					value = cell.getValue().getDateValue();
				} else if (cell.getValue().isNumber()) {
					value = XDateTime.createDate(SubxDateTime.getLocalDate(cell.getValue().getNumberValue()), TimeZoneProvider.getCurrentTimeZone());
				}
				return value;
			}

			protected void setValue(XDateTime date) {
				if (date != null) {
					target.performOperation(Messages.getString("DateConstraintCellEditor4"), new VoidOperation() {
						public void execute() {

							// Write the value to the editor's model
							target.setCurrentEditingValue(QValueFactory.cInstance.createDateValue(date));
						}
					});
				}
			}
		}

	}

	public static class DCNodeEditor extends ConstrainedDateCellEditor<QNodeContext> {

		protected QInputCellConstraint getValueConstraint(QNodeContext context) {
			return getInputValueConstraint(context);
		}

		protected String getOperationName(QNodeContext context) {
			return Messages.getString("ListConstraintCellEditor0");
		}

		protected boolean useLineBreaks() {
			return false;
		}

		public IEditor getEditorComponent(InputEvent event, QNodeContext context, QEditContext editContext) {
			parent = (AbstractCellComponent) ObjectUtilities.cast(editContext.getComponent());

			if (context.getProjection() != null) {
				locale = ((QInternalModel) context.getProjection().getMatrix().getModel()).getLocale();
			} else {
				locale = LocaleResolver.unassessedSystemDefault();
			}

			// Without an axis node nothing is edited and null is returned.
			QAxisNode<?> stack = context.getAxisNode();
			if (stack != null) {

				if (context.getProjection() != null) {
					// The constraint is only looked up when a projection exists; otherwise no date
					// handling happens.
					constraint = context.getValueConstraint();
				} else {
					constraint = null;
				}

				if (constraint != null && "Date".equals(constraint.getType())) {
					if (event instanceof MouseEvent) {
						MouseEvent mouse = (MouseEvent) event;
						if (mouse.getID() == MouseEvent.MOUSE_PRESSED && mouse.getButton() == MouseEvent.BUTTON1) {

							// Is the mouse hitting the button? if so show the picker
							if (dateButtonHit(mouse, stack)) {
								mouse.consume();
								this.target = editContext;

								// Mouse has hit the drop-down button within the cell.  Display the drop-down.
								// Otherwise don't display it.
								Point location = new Point(editContext.getTargetBounds().x,
										editContext.getTargetBounds().y + editContext.getTargetBounds().height);
								SubxSwingUtilities.convertPointToScreen(location, editContext.getComponent());

								// Deferred so the picker opens after the current mouse event
								// finishes dispatching.
								XSwingUtilities.invokeLater(parent, new NodeDatePickerRunner(location, stack));

							} else {
								return super.getEditorComponent(mouse, context, editContext);
							}
						}
					} else {
						return super.getEditorComponent(event, context, editContext);
					}
				}
			}
			return null;
		}

		public void paintContents(Graphics graphics, Rectangle bounds, QNodeContext context, QRenderContext<QNodeContext> renderContext) {
			QAxisNode<?> stack = context.getAxisNode();
			// A null axis node paints nothing at all, not even the default contents.
			if (stack != null) {

				if (context.getProjection() != null) {
					constraint = context.getValueConstraint();
				} else {
					constraint = null;
				}

				// Unlike table cells, nodes get the icon without any check that their value can be
				// set.
				if (constraint != null && "Date".equals(constraint.getType())) {
					int iconWidth = dateIcon.getIconWidth();
					int iconHeight = dateIcon.getIconHeight();
					dateIcon.paintIcon(
							parent,
							graphics,
							bounds.x + bounds.width - iconWidth,
							bounds.y + Math.max((bounds.height - iconHeight) / 2, 0));
					bounds.width -= iconWidth;
					super.paintContents(graphics, bounds, context, renderContext);
				} else {
					renderContext.paintContents(graphics, bounds, context);
				}
			}
		}

		public ICellEditor<QNodeContext> copy() {
			return new DCNodeEditor();
		}

		private class NodeDatePickerRunner extends DatePickerRunner {
			QInternalNode targetNode;

			public NodeDatePickerRunner(Point location, QAxisNode<?> stack) {
				super(location);
				// The node reference is resolved and cast once, when the runner is built.
				targetNode = (QInternalNode) stack.getNode();
			}

			protected XDateTime getValue() {
				XDateTime value = null;
				String string = targetNode.getName();
				// The node's name is parsed as text; anything that does not parse as a Date-typed
				// value yields null, leaving the constraint's bounds to seed the picker.
				InputParser.NumberFormatPair val = new DateFormatParser().parseDate(string);
				if (val != null && val.getValue().getType() == XTypedValue.Type.Date) value = val.getValue().getDateValue();
				return value;
			}

			protected void setValue(XDateTime date) {

				if (date != null) {
					target.performOperation(Messages.getString("DateConstraintCellEditor4"), new VoidOperation() {
						public void execute() {

							// Write the value to the editor's model
							XStandardNumberFormat format = NumberFormatManager.getInstance().getDefaultDateFormat(locale);
							target.setCurrentEditingValue(format.format(new TypedValue.DateValue(date)));
						}
					});
				}

			}
		}
	}
}
