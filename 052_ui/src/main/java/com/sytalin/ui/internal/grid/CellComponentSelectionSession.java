package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.iapi.math.GeometryFunctions;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.Timer;

/**
 * One mouse-drag selection. It listens to the target view only while the button is down and
 * removes itself on release. A Swing timer extends the selection while the pointer is outside the
 * visible area.
 */
public class CellComponentSelectionSession<T> extends MouseAdapter {
    /**
     * 16 ms between autoscroll ticks is about 60 ticks per second.
     */
    final int cAutoscrollInterval = 16; // time between invocations in msec
        
    AbstractCellComponent<T> targetView;
    Rectangle constrainRect;
    Point lastMouseLocation;
    int modifiers;
    boolean dragWithinView = true;
    Timer timer;
	private List<QProjection> verticalLinkedProjections;
	private List<QProjection> horizontalLinkedProjections;
    
    /**
     * Constructor for CellComponentSelectionSession
     * @param cellView
     * @param startEvent
     */
    CellComponentSelectionSession(AbstractCellComponent<T> cellView, MouseEvent startEvent) {
        this.targetView = cellView;
        // this is really for the case of being dragged over view boundaries
        this.constrainRect = cellView.getConstrainedDragRect(mouseLocation(startEvent, this.targetView));
        // With no constraint rect the selection is cleared, and no listeners or timer are set up,
        // so the session does nothing more.
        if (constrainRect == null) {
            targetView.spreadsheet.clearSelection();
            return;
        }
        
        // mouseReleased sets this back to false.
        targetView.spreadsheet.setManualSelectionScroll(true);
        targetView.spreadsheet.setInDragSelection(true);
        
        Rectangle cellRect = selectCell(mouseLocation(startEvent, this.targetView), 
                startEvent.isShiftDown() || startEvent.isAltDown(), startEvent.getModifiers());
        // A null rect means no cell was selected, so the drag is not tracked.
        if (cellRect == null) {
            targetView.spreadsheet.setManualSelectionScroll(false);
            targetView.spreadsheet.setInDragSelection(false);
            return;
        }
        targetView.addMouseListener(this);
        targetView.addMouseMotionListener(this);
        // scroll the visible area to include starting cell
        targetView.scrollRectToVisible(cellRect);
        // The first autoscroll tick reads this location and these modifiers.
        recordMouseLocation(startEvent);
        timer = new Timer(cAutoscrollInterval, new ActionListener() {
           public void actionPerformed(ActionEvent e) {
                autoscroll();
            }
        });
        timer.start();
    }
    
    /**
     * The point is converted with a null target, away from the view's own coordinates. autoscroll
     * converts it back on each tick, so the cell it hits can change as the view scrolls.
     */
    protected void recordMouseLocation(MouseEvent e) {
        // store the location of this mouse event
        lastMouseLocation = SubxSwingUtilities.convertPoint(targetView, 
                e.getX(), e.getY(), null);
        modifiers = e.getModifiers();
    }
    
    /**
     * Runs on every timer tick. It does nothing while the drag is inside the visible rect or has
     * moved into a linked spreadsheet.
     */
    public void autoscroll() {
        if (!dragWithinView) {
            // scroll the selection if moving mouse outside the constraint window
            
            //re-transform mouse location
            Point newLocation = SubxSwingUtilities.convertPoint(null, 
                    lastMouseLocation.x, lastMouseLocation.y, targetView);
            
            // Clamped so the scroll target stays inside the constraint rect. selectCell clamps
            // again on its own.
            Point constrainedLocation = 
                GeometryFunctions.constrainPointToRect(newLocation, constrainRect);
            
            selectCell(constrainedLocation, true, modifiers);
            targetView.scrollRectToVisible(
        			new Rectangle(constrainedLocation.x, constrainedLocation.y, 
        					1, 1));
        }
    }
    
    /**
     * Reverses the constructor's setup. Listeners and timer are stopped before the scroll mode is
     * restored and the action context is told.
     */
    public void mouseReleased(MouseEvent e) { 
        targetView.removeMouseListener(this);
        targetView.removeMouseMotionListener(this);
        if (timer != null) {
            timer.stop();
        }
        targetView.spreadsheet.setManualSelectionScroll(false);
        targetView.spreadsheet.setInDragSelection(false);
        targetView.spreadsheet.actionContextChanged();
        // The final range reaches the window's selection trackers (the format painter's, say).
        Optional.ofNullable(ModelFrame.getModelFrameFor(targetView))
                .ifPresent(frame -> frame.fireActionContextChanged(IActionContext.ContextChangeType.SELECTION_CHANGE));
    }
        
    /**
     * Inside the visible rect the cell is selected directly. Outside it, a linked spreadsheet gets
     * the first try, and otherwise the timer autoscrolls.
     */
    public void mouseDragged(MouseEvent e) {
        Rectangle visibleRect = targetView.getVisibleRect();
        if (visibleRect.contains(e.getX(), e.getY())) {
            dragWithinView = true;
            selectCell(mouseLocation(e, targetView), true, e.getModifiers());
        }
        else {
            // depending on where the selection has been dragged
            // we could be in currently in a rect for another projection in the same matrix
            // check if that is the case and extend the selection into the adjacent spreadsheet
            // but if not, extend the selection within the spreadsheet by autoscrolling
            dragWithinView = dragAdjacentSpreadsheets(e);
            if (!dragWithinView){
                // The location is stored only when autoscroll will use it.
                recordMouseLocation(e);
            }
        }
    }
    
    /**
     * Check the linked projections and see if one of them has this cell next
     * to the current cell. If so, select this cell, within the row projection
     * and extend the selection to include this cell
     * @param e
     * returns true if it's extending the selection into another spreadsheet, false otherwise
     */
    private boolean dragAdjacentSpreadsheets(MouseEvent e) {
        // only supported from the grid body
        if (!(targetView instanceof MatrixGridBodyComponent)) return false;
        
	    // Projections are compared by identity to skip this view's own projection.
	    QProjection targetProjection = targetView.getView();
        
    	// A size of one means only this projection shares the axis. Horizontal links are checked
    	// first, and the first hit ends the search.
    	if (getHorizontalLinkedProjections().size() > 1) {
            // get the MatrixGridBodyComponent of each of the linked projections and see if the mouse pos is inside one of the other components
            // if so, extend the selection into that component
            for (QProjection projection: getHorizontalLinkedProjections()) {
                if (projection!=targetProjection){
            		MatrixGridComponent<?> comp = (MatrixGridComponent<?>) targetView.getSpreadsheet().getSpreadsheetCoordinator().getSpreadsheetComponentFor(projection);
            		Point convertedPoint = SubxSwingUtilities.convertPoint(e.getComponent(), e.getPoint(), comp);
            		Component c = comp.findComponentAt(convertedPoint);
        
            		if (c != null){
            			if (c instanceof MatrixGridBodyComponent){
                            //could be extending further
            				Point p = SubxSwingUtilities.convertPoint(comp, convertedPoint, c);
            				((MatrixGridBodyComponent)c).selectCell(p, true);
            				// Returning true keeps autoscroll off in this view.
            				return true;
            			}
            		}         
                }
            }
    	}
    	
    	// else try the vertical projections - the mouse cursor is under a spreadsheet in a vertical matrix
    	if (getVerticalLinkedProjections().size() > 1){ 
    		// This loop has no braces, so its body is just the if. The return false below runs
    		// after the loop.
    		for (QProjection projection: getVerticalLinkedProjections()) 
                if (projection!=targetProjection){
                    MatrixGridComponent<?> comp = (MatrixGridComponent<?>) targetView.getSpreadsheet().getSpreadsheetCoordinator().getSpreadsheetComponentFor(projection);
                    Point convertedPoint = SubxSwingUtilities.convertPoint(e.getComponent(), e.getPoint(), comp);
                    Component c = comp.findComponentAt(convertedPoint);
                    if (c != null){
                        if (c instanceof MatrixGridBodyComponent){
                            //could be extending further
                            Point p = SubxSwingUtilities.convertPoint(comp, convertedPoint, c);
                            ((MatrixGridBodyComponent)c).selectCell(p, true);
                            return true;
                        }
                    }            
                }
    		
    		// nothing was selected within the non-target spreadsheet 
	   		return false;
    	}
    	
    	return false;
    }
    
    public void mouseMoved(MouseEvent e) {
    }

    /**
     * Converts from the event's source, which need not be the target component.
     */
    protected Point mouseLocation(MouseEvent mouseEvent, Component target) {
        return SubxSwingUtilities.convertPoint((Component)mouseEvent.getSource(), 
                mouseEvent.getX(), mouseEvent.getY(), target);
    }
    
    /**
     * Every selection is clamped to the constraint rect. Returns the selected cell's rect, or
     * null.
     */
    protected Rectangle selectCell(Point mouseLocation, boolean addToSelection, int modifiers) {
        return targetView.selectCell(
                GeometryFunctions.constrainPointToRect(mouseLocation, constrainRect),
                addToSelection, modifiers);
    }

    /**
     * @return a list of projections linked to the current axis
     */
	public List<QProjection> getVerticalLinkedProjections() {
		// The projection list is copied once and cached for the whole session, so later changes to
		// the synchronizer are not seen.
		if (verticalLinkedProjections == null){
			verticalLinkedProjections = new ArrayList<QProjection>();
			verticalLinkedProjections.addAll(targetView.getView().getColumnAxis().getSynchronizer().getProjections());
		}
		return verticalLinkedProjections;
	}

    /**
     * @return a list of projections linked to the current axis
     */
	public List<QProjection> getHorizontalLinkedProjections() {
		// Built from the row axis synchronizer, copied once and cached like the vertical list.
		if (horizontalLinkedProjections == null){
			horizontalLinkedProjections = new ArrayList<QProjection>();
			horizontalLinkedProjections.addAll(targetView.getView().getRowAxis().getSynchronizer().getProjections());
		}
		return horizontalLinkedProjections;
	}
}
