/*
 * Toggles boolean-constrained spreadsheet cells between 1 and 0 in response to input events. A
 * mouse press on the check icon, a double click or the space key toggles the cell at once, and no
 * editor widget is ever returned. getEditorComponent and handleMousePressed store the constraint
 * and edit context in fields before calling toggleState, because setCellValue and setCellValues
 * run their writes through target.performOperation under an undo name. A list popup offering the
 * constraint's true and false texts writes its choice the same way and ends the edit through
 * target.didEndEdit.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.range.QProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.engine.api.IValueSetter;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QBooleanConstraint;
import com.sytalin.engine.api.constraint.QBooleanConstraint.DisplayType;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.render.api.grid.QTableCellContext;
import com.sytalin.ui.api.grid.render.ICellEditor;
import com.sytalin.ui.api.grid.render.QEditContext;
import com.sytalin.ui.internal.grid.AbstractCellComponent;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.swing.XSwingUtilities;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;
import com.dornelix.general.ui.iapi.widgets.ListPopup;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class BooleanCellEditor extends com.sytalin.render.internal.spreadsheet.SytalinBooleanRenderer
		implements ICellEditor<QTableCellContext>, IEditor, TypeAheadComponent.SelectionHandler {
	
	/**
	 * Reset on every event; null when the cell has no QBooleanConstraint, and then no toggle
	 * happens.
	 */
	private QBooleanConstraint constraint;
	/**
	 * Set before any write because every write goes through it; stopEditing sets it back to null.
	 */
	private QEditContext target;
	private AbstractCellComponent<Object> parent;
	private TypeAheadComponent currentEditingComponent;
	/**
	 * Non-null only while a popup is open or waiting to show; the popup's status listener clears
	 * it.
	 */
	private ListPopup<String> popup;

	/**
	 * A mouse event only counts on MOUSE_PRESSED; any key event is consumed, but only space
	 * toggles. Only the space path passes the selection, so a multi-cell range is toggled from the
	 * keyboard alone.
	 */
	public IEditor getEditorComponent(InputEvent event, QTableCellContext cellContext, QEditContext context) {
		constraint = getBooleanConstraint(cellContext);
		if( constraint!=null ) {
			target = context;
			parent = ObjectUtilities.cast(context.getComponent());
			if (event instanceof MouseEvent && event.getID() == MouseEvent.MOUSE_PRESSED) {
				MouseEvent me = (MouseEvent)event;
				// isIconHit changes this rectangle in place.
				Rectangle hitRect = context.getTargetBounds();
				if(isIconHit(hitRect, me, 
						constraint.getDisplayType() == DisplayType.CHECKBOX) ||
							me.getClickCount() == 2) {
					toggleState(cellContext.getCell(), null);
					event.consume();
				}
			} else if (event instanceof KeyEvent) {
				if (((KeyEvent)event).getKeyCode() == KeyEvent.VK_SPACE) {
					toggleState(cellContext.getCell(), cellContext.getSelection());
				}
				event.consume();
			}
		}
		return null;
	}
	
	protected boolean shouldRenderCellIndicatorFlag(DisplayType type) {
		return false;
	}

	// Shrinks hitRect to the icon area: centered when middle is set, otherwise right-aligned.
	protected boolean isIconHit(Rectangle hitRect, MouseEvent me, boolean middle) {
		if(middle) {
			// With x=100, width=40 and iconWidth=12 the box becomes x=113 and width=14, so the
			// icon is centred with a one-pixel margin on each side. The right-aligned case gives
			// x=127 and width=14.
			hitRect.x = hitRect.x+ (hitRect.width-iconWidth)/2 -1;
			hitRect.width = iconWidth+2;
			hitRect.y = hitRect.y + (hitRect.height-iconHeight)/2 -1;
			hitRect.height = iconHeight+2;
		}
		else {
			hitRect.x = hitRect.x+ (hitRect.width-iconWidth) -1;
			hitRect.width = iconWidth+2;
		}
		
		return hitRect.contains(me.getPoint());
	}
	
	private void toggleState(QCell target, QProjectionRange selection) {
		// Writes 1 when the cell is empty or getBooleanValue reads it as false, otherwise 0. All
		// cells in a range receive this value, which is taken from the clicked cell alone.
		double newValue = (target.isEmpty() || !getBooleanValue(target.getValue())) ? 1 : 0;
		QInternalFullProjectionCellRange projectionRange = 
		selection instanceof QInternalFullProjectionCellRange ? (QInternalFullProjectionCellRange)selection : null;
		// A multi-cell projection range updates every cell in it, and a single-cell range or a
		// null selection updates just the target. A non-null selection of any other type writes
		// nothing.
		if(projectionRange != null && !projectionRange.isSingleCell())
			setCellValues(projectionRange, newValue);
		else if(projectionRange != null || 	selection == null)
			setCellValue(target, newValue);
	}
	
	private void setCellValue(QCell cell, double val) {
		target.performOperation(Messages.getString("BooleanCellEditor.UndoName"), (VoidOperation) () -> 
			cell.setNumberValue(val)
		);
	}
	
	private void setCellValues(QInternalFullProjectionCellRange selection, double newValue) {
		target.performOperation(Messages.getString("BooleanCellEditor_MultipleUndoName"), (VoidOperation) () -> 
			setBooleanCells(selection, newValue)
		);
	}
	
	/**
	 * Walks the bounding box from upper-left to lower-right and skips collapsed rows and columns.
	 * It writes only cells whose input constraint list contains a QBooleanConstraint, so other
	 * cells in the box keep their values.
	 */
	protected static void setBooleanCells(QInternalFullProjectionCellRange selection, double newValue) {
		List<XRange> ranges = selection.getContiguousCoordinateRanges();
		QInternalFullProjection projection = selection.getProjection();
		int startRow = selection.getUpperLeft().row;     
		int startCol = selection.getUpperLeft().column;
		int endRow = selection.getLowerRight().row;   
		int endCol = selection.getLowerRight().column;
		QValue value = QValue.cFactory.createNumberValue(newValue);
		projection.getMatrix().setValues(ranges, (IValueSetter.QContext context) -> {
			QInternalMatrix matrix = projection.getMatrix();
			// One mutable coordinate is refilled by getCoordinateAt for each cell instead of
			// creating a new one per cell.
			XCoordinate.Mutable coordinate = XCoordinate.cFactory.createMutable(matrix.getArity());
			for (int row = startRow; row <= endRow; row++) {
				if (projection.getRowAxis().isOffsetCollapsed(row))
					continue;
				for (int column = startCol; column <= endCol; column++) {
					if (projection.getColumnAxis().isOffsetCollapsed(column))
						continue;
					projection.getCoordinateAt(row, column, coordinate);
					QInputCellConstraintList cellValueConstraint = matrix.getCellValueConstraint(coordinate);
					QBooleanConstraint booleanConstraint =
							QInputCellConstraintList.Util.getConstraint(cellValueConstraint, QBooleanConstraint.class);
					if (booleanConstraint != null)
						context.setValue(coordinate, value);
				}
			}
		});
	}
	
	
	protected void toggleListPopup(QCell cell) {
		// A second call while the popup is visible hides it, so the same call opens and closes it.
		if (popup != null && popup.isVisible()) {
			popup.hidePopup(true);
			popup = null;
		} else {
			Rectangle cellRect = target.getTargetBounds();
			final AbstractInspectorAction<String> listAction = new AbstractInspectorAction<String>() {
				public Collection<String> getCurrentOptions() {
					return BooleanCellEditor.this.getValues();
				}

				protected void performAction(ActionEvent e) {
				}
			};
			ListPopup.PopupStatusListener popupListener = (canceled) ->  {
				try {
					if (!canceled) {
						String value = popup != null ? popup.getValue() : null;
						// Blank text becomes null. setValue then writes 0, because null never
						// equals the true text.
						if (value != null && value.trim().length() == 0)
							value = null;
						setValue(cell, value);
					}
				} finally {
					popup = null;
					target.didEndEdit(canceled);
				}
			};
			AbstractCellComponent<?> comp = (AbstractCellComponent<?>) target.getComponent();
	        Point location = SubxSwingUtilities.convertPoint(comp, cellRect.x, cellRect.y + cellRect.height, comp.getSpreadsheet());
			popup = new ListPopup<String>(comp.getSpreadsheet(), listAction, popupListener);
			popup.setMinimumWidth(target.getTargetBounds().width);
			// The popup starts with the current editing value's text pre-selected.
			String inputString = target.getCurrentEditingValue().toString();
			popup.setValue(inputString);
			// Showing is deferred, and the null check skips it if the popup was closed first.
			XSwingUtilities.invokeLater(parent, () -> {
				if (popup != null)
					popup.showPopup(location.x, location.y);
			});
		}

	}

    public void moveSelection(Direction direction) {
        // Deferred through invokeLater, so the parent is checked when the move runs, not when it
        // is requested.
        XSwingUtilities.invokeLater(parent, () -> {
			if (parent != null)
				parent.getSpreadsheet().getSelectionHandler().moveSelectionByOne(direction, false);
		});
    }

    public void stopEditing() {
		stopEditing(false);
	}

    public void cancelEditing() {
		stopEditing(true);
	}

    /**
     * didEndEdit is reported only when both fields are set, but both are cleared in every case.
     */
    private void stopEditing(boolean canceled) {
		if (currentEditingComponent != null && target != null)
			target.didEndEdit(canceled);
		currentEditingComponent = null;
		target = null;
	}

    private List<String> getValues() {
		return Arrays.asList(constraint.getTrueText(), constraint.getFalseText());
	}

    private void setValue(QCell cell, String value) {
		// Any text other than the exact true text, including null, becomes 0.
		boolean bool = constraint.getTrueText().equals(value);
		double val = bool ? 1 : 0;
		setCellValue(cell, val);
	}


	@Override
	public boolean handleMousePressed(MouseEvent pressedEvent,
			QTableCellContext cellContext, QEditContext context, Rectangle cellBounds) {
		
		boolean retValue = false;
		constraint = getBooleanConstraint(cellContext);

		// Toggles only when the cell accepts a value and the press falls inside the icon box. The
		// caller gets true only in that case.
		if(
				constraint != null && 
					cellContext.getCell().canSetValue() &&
						isIconHit(cellBounds, pressedEvent, 
								  constraint.getDisplayType() == DisplayType.CHECKBOX)) {	
				// Needed because setCellValue writes through target. The parent field is not set
				// here.
				target = context;
				toggleState(cellContext.getCell(), null);
				retValue = true;
		}
		return retValue;
	}

	@SuppressWarnings("unchecked") 
	@Override
	public ICellEditor<QTableCellContext> copy() {
		return new BooleanCellEditor();
	}
}
