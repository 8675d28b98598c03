/*
 * Abstract Swing component that draws grid cells of some cell type T and manages in-place editing
 * of them, with subclasses supplying cell lookup, selection, values and content painting. Painting
 * goes from paintComponent or printComponent to the subclass's paintOrPrint, which is expected to
 * call paintCell; paintCell draws each cell's right and bottom borders and then fills a blank cell
 * or hands off to paintCellContents. Mouse presses and editing input pass through
 * handleInputEvent, which either forwards to an open editor or asks the subclass for a new one
 * that editTargetCell adds as a child component. Nothing is listened to until wireToViewLayer
 * hooks the mouse, the projection and the spreadsheet's selection; unwireFromViewLayer undoes it.
 * Filter and multi-column sort popups act on the spreadsheet's current node-range selection.
 */
package com.sytalin.ui.internal.grid;

import com.sytalin.ui.iapi.spreadsheet.MatrixCursorRegistry;
import com.sytalin.ui.iapi.spreadsheet.QBodyOrHeaderComponent;
import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.iapi.view.spreadsheet.GridStyleConstants;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.ui.api.grid.render.QEditContext;
import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.general.UIDefaults;
import com.sytalin.ui.internal.spreadsheet.FilterPopupPane;
import com.sytalin.ui.internal.spreadsheet.MultipleColumnSortPane;
import com.dornelix.document.core.iapi.UserDelegateMessageType;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.math.GeometryFunctions;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.selection.IHasSelection;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.swing.NotifyingViewport;
import com.dornelix.general.ui.iapi.swing.SubxScrollableToolTip;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;
import com.dornelix.general.ui.iapi.swing.SubxToolTipManager;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;

import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * T is the subclass's cell handle; the base class only passes T values back to the abstract hooks
 * and never looks inside them.
 */
public abstract class AbstractCellComponent<T>
    extends JComponent
    implements NotifyingViewport.Client, MouseListener, MouseMotionListener, QEditContext, QBodyOrHeaderComponent
{
    // DATA MEMBERS
    //
    protected MatrixGridComponent<?> spreadsheet;

    /**
     * Borderless text field in the shared cell font, built once by the constructor.
     */
    protected JTextField drawer;
    /**
     * Cell under edit: set by handleInputEvent or editTargetCell and cleared by didEndEdit; the
     * editing-value and property accessors do nothing while it is null.
     */
    protected T currentEditingCell;
    /**
     * Non-null only while an editor is open; it is always cast to Component, so every IEditor
     * returned by getEditor must also be an AWT Component.
     */
    protected IEditor currentEditor;
    /**
     * Reused buffer handed to getConstrainedRectangle; the default implementation ignores it.
     */
    protected Rectangle scratch = new Rectangle();
    protected boolean cancelEditing = false;

    /**
     * Padding added on top of the natural preferred, minimum and maximum sizes; only forceSize and
     * clearExtraSize change it.
     */
    protected Dimension extraSize    = new Dimension( 0, 0 );
    /**
     * Last rectangle reported by the viewport; null until the first visibleRectChanged call.
     */
    protected Rectangle visible      = null;

    protected static final Font sCellFont =
        new Font( UIDefaults.getDefaultFontName(), Font.PLAIN, 11 );

    // INITIALIZATION
    //
    protected AbstractCellComponent( MatrixGridComponent<?> s )
    {
        spreadsheet = s;
        setOpaque( false );
        drawer = createTextField();
    }

    // ACCESS
    //
    public QInternalProjection getView()
    {
        return (QInternalProjection)spreadsheet.getProjection();
    }

    /**
     * Pads the component so it is at least width by height without shrinking it below its natural
     * size. Example: natural preferred size 100x40 with no padding, forceSize(150, 30) gives extra
     * width 50 and extra height -10 clamped to 0, so the size becomes 150x40. The natural size is
     * recovered by subtracting the current padding first, so repeating the same call leaves the
     * padding unchanged.
     */
    public void forceSize( int width, int height )
    {
        Dimension currentPreferred = getPreferredSize();

        int realWidth = currentPreferred.width - extraSize.width;
        int newExtraWidth = width - realWidth;
        if( newExtraWidth < 0 )
            newExtraWidth = 0;
        extraSize.width = newExtraWidth;

        int realHeight = currentPreferred.height - extraSize.height;
        int newExtraHeight = height - realHeight;
        if( newExtraHeight < 0 )
            newExtraHeight = 0;
        extraSize.height = newExtraHeight;

        // Applies the new padding at once rather than waiting for a layout pass.
        setSize( getPreferredSize() );
    }

    public void clearExtraSize()
    {
        extraSize.setSize( 0, 0 );
        setSize( getPreferredSize() );
    }

    public Dimension getPreferredSize()
    {
        // Copies the superclass result so adding the padding never alters a Dimension the
        // superclass may keep.
        Dimension size = new Dimension( super.getPreferredSize() );

        size.setSize( size.width + extraSize.width,
                      size.height + extraSize.height );

        return size;
    }

    public Dimension getMinimumSize()
    {
        Dimension size = new Dimension( super.getMinimumSize() );

        size.setSize( size.width + extraSize.width,
                      size.height + extraSize.height );

        return size;
    }

    public Dimension getMaximumSize()
    {
        Dimension size = new Dimension( super.getMaximumSize() );

        size.setSize( size.width + extraSize.width,
                      size.height + extraSize.height );

        return size;
    }

    // OPERATIONS
    //
    protected abstract boolean hasSelection();

    /**
     * Plain selection with no modifier keys.
     */
    protected Rectangle selectCell( Point point, boolean autoScroll )
    {
        return selectCell( point, autoScroll, 0 );
    }

    protected abstract Rectangle selectCell(
        Point point, boolean autoScroll, int modifiers );

    protected abstract T getCellAt( Point point );

    /**
     * Subclasses return false for read-only targets; editTargetCell then beeps instead of opening
     * an editor, and paintTargetBox draws no box.
     */
    protected boolean isTargetCellEditable()
    {
        return true;
    }

    protected abstract void repaintSelection();

    protected abstract boolean isSelectedCell( T cell );

    protected abstract boolean isHighlitCell( T cell );

    protected abstract T getTargetCell();

    protected abstract boolean shouldPaintCell( T cell );

    protected abstract void setCellValue( T cell, Object value );

    protected abstract Object getCellValue( T cell );

    protected abstract String getCellName( T cell );

    protected abstract <V> void setProperty( T cell, XAnonymousProperty <V> key, V value );

    public abstract Rectangle getCellBounds( T cell, boolean border );

    public abstract int getHeaderAxis();

    /**
     * Without a target cell this returns an empty rectangle at the origin, never null.
     */
    public Rectangle getTargetBounds()
    {
        if( getTargetCell() != null )
            return getCellBounds( getTargetCell(), true );
        else
            return new Rectangle();
    }

    /**
     * By default a page change is handled like any other sheet change.
     */
    public void pageChanged()
    {
        sheetChanged();
    }

    public void sheetChanged()
    {
        // Only marks the layout invalid; a repaint happens only when the container is revalidated
        // or painted.
        invalidate();
    }

    /**
     * Hook for subclasses; ProjectionListener calls it for node name, format and property changes.
     */
    public void nodeChanged( QInternalNode node )
    {
    }

    protected boolean isTargetCell( T contents )
    {
        return isSelectedCell( contents );
    }

    /**
     * The default returns the very rectangle it was given, so callers must not assume they hold a
     * copy.
     */
    protected Rectangle getConstrainedRectangle( Rectangle rect, Rectangle scratch )
    {
        return rect;
    }

    /**
     * Only the interior line style gets a phase: the parity of y for a bottom line, of x for a
     * right line; e.g. x=7, y=4 gives 0 for a bottom line and 1 for a right line. Since Java's %
     * keeps the sign of the left operand, a negative coordinate yields -1.
     */
    protected int linePhase( QSpreadsheetLineStyle borderLine, int x ,int y, boolean bottom )
    {
        if( ObjectUtilities.equals( borderLine, GridStyleConstants.cInteriorLineStyle ) )
            return bottom ? y % 2 : x % 2;

        return 0;
    }

    protected void paintLine( Graphics2D g, QSpreadsheetLineStyle borderLine,
            int x, int y, boolean bottom, int size )
    {
        int linePhase = linePhase( borderLine, x, y, bottom );

        paintLine( g, borderLine, x, y, bottom, size, linePhase, false, null );
    }

    protected void paintLine( Graphics2D g, QSpreadsheetLineStyle borderLine,
            int x, int y, boolean bottom, int size, int linePhase, boolean crossover, QSpreadsheetLineStyle oldLine )
    {
        // Default interior and exterior lines are skipped completely when the projection turns off
        // default lines, crossover or not.
        if( !( (QProjection)spreadsheet.getProjection() ).isDrawDefaultLines() &&
            ( ObjectUtilities.equals( borderLine, GridStyleConstants.cInteriorLineStyle ) ||
              ObjectUtilities.equals( borderLine, GridStyleConstants.cExteriorLineStyle ) ) )
            return;

        // When the crossing line is doubled the line is drawn in two pieces so the gap between the
        // crossing line's strokes stays open. Example: size 20, crossing thickness 1 and spacing 2
        // gives a 17-pixel piece, then a 1-pixel piece at offset 19, leaving offsets 17 and 18
        // empty. oldLine must be non-null whenever crossover is true.
        if( crossover )
        {
            int length1 = size - oldLine.thickness() - oldLine.getDoubleSpacing();

            borderLine.paintLine( g, x, y, bottom, length1, linePhase );

            int x2      = bottom ? x + size - oldLine.thickness() : x;
            int y2      = bottom ? y : y + size - oldLine.thickness();

            int length2 = oldLine.thickness();

            borderLine.paintLine( g, x2, y2, bottom, length2, linePhase );
        }
        else
            borderLine.paintLine( g, x, y, bottom, size, linePhase );
    }

    protected void paintCell(
        Graphics2D          g,
        int x, int y, int w, int h,
        int outdent,
        T                cell,
        QFormat.Single                   cellFormat,
        QSpreadsheetLineStyle rightBorderLine,
        QSpreadsheetLineStyle bottomBorderLine,
        boolean             forPrinting )
    {
        paintCell( g, new Rectangle( x, y, w, h ), outdent, cell, cellFormat,
                rightBorderLine, bottomBorderLine, forPrinting );
    }

    protected void paintCell(
        Graphics2D          g,
        Rectangle           bounds,
        int                 outdent,
        T                   cell,
        QFormat.Single      cellFormat,
        QSpreadsheetLineStyle rightBorderLine,
        QSpreadsheetLineStyle bottomBorderLine,
        boolean             forPrinting )
    {
        // The border lines take up the bottom and right edge of the bounds, so the cell interior
        // is the bounds minus their total thickness.
        int bHeight = bottomBorderLine.totalThickness( );
        int bWidth = rightBorderLine.totalThickness( );

        int x = bounds.x;
        int y = bounds.y;

        int w = bounds.width  - bWidth;
        int h = bounds.height - bHeight;

        int x2     = bounds.x + w;
        int y2     = bounds.y + h;

        // Decides the paint order at the shared corner: the border painted second covers the
        // pixels where the two lines meet.
        boolean borderRightLast =
            ColorUtilities.colorIsDarker(
                rightBorderLine.getColor( ),
                bottomBorderLine.getColor( ) );

        int rightBorderX      = x2;
        int rightBorderY      = bounds.y;
        // The right border runs the full bounds height, through the bottom border's rows.
        int rightBorderLength = bounds.height;

        // The bottom border starts outdent pixels to the left of the cell and is lengthened to
        // match, so it also reaches under whatever sits in that space.
        int bottomBorderX      = x  - outdent;
        int bottomBorderY      = y2;
        int bottomBorderLength = bounds.width + outdent;

        // Compute border phase information so that the dashes of
        // interior lines of adjacent cells line up.
        int rightBorderPhase  = linePhase( rightBorderLine, rightBorderX , rightBorderY, false );
        int bottomBorderPhase = linePhase( bottomBorderLine, bottomBorderX, bottomBorderY, true );

        // Each border is split around the other one only when the other one is a doubled line.
        boolean rightBorderCrossover  = bottomBorderLine.isDoubled( );
        boolean bottomBorderCrossover = rightBorderLine.isDoubled( );

        // Draw the right and bottom border lines.
        if( borderRightLast )
        {
            paintLine( g, bottomBorderLine, bottomBorderX, bottomBorderY, true, bottomBorderLength, bottomBorderPhase, bottomBorderCrossover, rightBorderLine );
            paintLine( g, rightBorderLine, rightBorderX, rightBorderY, false, rightBorderLength, rightBorderPhase, rightBorderCrossover, bottomBorderLine );
        }

        else
        {
            paintLine( g, rightBorderLine, rightBorderX, rightBorderY, false, rightBorderLength, rightBorderPhase, rightBorderCrossover, bottomBorderLine );
            paintLine( g, bottomBorderLine, bottomBorderX, bottomBorderY, true, bottomBorderLength, bottomBorderPhase, bottomBorderCrossover, rightBorderLine );
        }

        // grab the rect to be painted
        Rectangle cellRect = getConstrainedRectangle( new Rectangle( x, y, w, h ), scratch );

        // call subclasses
        if( cell == null || !shouldPaintCell( cell ) )
        {
            g.setColor( GridStyleConstants.cBlankOutlineColor );
            g.fillRect( cellRect.x, cellRect.y, cellRect.width, cellRect.height );
            return;
        }

        paintCellContents( g, cell, cellRect, cellFormat, forPrinting );
    }

    protected abstract void paintCellContents( Graphics2D g, T cell,
        Rectangle cellRect, QFormat.Single cellFormat, boolean forPrinting );

    private JTextField createTextField( )
    {
        JTextField drawer = new JTextField();
        drawer.setFont( sCellFont );
        drawer.setBorder( null );

        return drawer;
    }

    /**
     * The reference is cleared only after the editor's stopEditing returns, so a didEndEdit
     * callback made during that call still finds the editor and removes its component.
     */
    public void stopEditing()
    {
        if( currentEditor != null )
        {
            currentEditor.stopEditing();
            currentEditor = null;
        }
    }

    public void endEditingWithReturn()
    {
        // Return commits by moving the selection one cell down; Shift+Return below moves it one
        // cell up.
        spreadsheet.getSelectionHandler().moveSelectionByOne( Direction.cDown, false );
    }

    public void endEditingWithShiftReturn()
    {
        spreadsheet.getSelectionHandler().moveSelectionByOne( Direction.cUp, false );
    }

    public void setCurrentEditingValue( Object value )
    {
        if( currentEditingCell != null )
            setCellValue( currentEditingCell, value );
    }

    public String getCurrentEditingName()
    {
        if( currentEditingCell != null )
            return getCellName( currentEditingCell );

        return null;
    }

    public Object getCurrentEditingValue()
    {
        if( currentEditingCell != null )
            return getCellValue( currentEditingCell );

        return null;
    }

    public <V> void setProperty( XAnonymousProperty<V> property, V value )
    {
        if( currentEditingCell != null )
            setProperty( currentEditingCell, property, value );
    }

    /**
     * Routes input for editing: with an editor open the event is forwarded to it and reported as
     * handled. Otherwise the target cell is recorded before getEditor is called so the subclass
     * can reach it through the editing accessors, and an editor is opened if one is returned.
     */
    public boolean handleInputEvent( InputEvent inputEvent )
    {
        if( currentEditor != null && inputEvent != null )
        {
            ( (Component)currentEditor ).dispatchEvent( inputEvent );
            return true;
        }

        else
        {
            currentEditingCell = getTargetCell();
            if( currentEditingCell != null )
            {
                IEditor newEditor = getEditor( inputEvent, currentEditingCell );
                if( newEditor != null )
                {
                    editTargetCell( newEditor, currentEditingCell, inputEvent );
                    return true;
                }
            }

            // With no editor, the result is whether the event was already consumed; a null event
            // gives false, and the recorded cell is kept only when the event was consumed.
            boolean consume = inputEvent != null && inputEvent.isConsumed();
            if( !consume )
                currentEditingCell = null;

            return consume;
        }
    }

    protected abstract IEditor getEditor( InputEvent inputEvent, T targetCell );

    protected void editTargetCell( IEditor newEditor, T targetCell, AWTEvent inputEvent )
    {
        // Closes any open editor first so at most one editor component is a child at a time.
        stopEditing();

        if( !isTargetCellEditable() )
        {
            Toolkit.getDefaultToolkit().beep();
            currentEditingCell = null;
            return;
        }

        currentEditingCell = targetCell;
        currentEditor = newEditor;

        Rectangle cellBounds = getCellBounds( currentEditingCell, true );
        // Scrolls before taking the constrained rectangle so the editor is placed over the cell's
        // area after scrolling.
        scrollRectToVisible( cellBounds );
        Rectangle editRect = getConstrainedRectangle( cellBounds, scratch );

        Component c = (Component)currentEditor;

        c.setBounds( editRect );
        c.setName( "CellEditor" );

        add( c );

        // Lays out the new child before focusing it so the editor already has its bounds when it
        // gets focus.
        validate();
        c.requestFocus();

        // The mouse press that opened the editor is passed on in the editor's own coordinates so
        // the editor also receives that click.
        if( inputEvent instanceof MouseEvent )
            c.dispatchEvent( SwingUtilities.convertMouseEvent( this, (MouseEvent)inputEvent, c ) );

        c.repaint();
    }

    public void didEndEdit( boolean canceled )
    {
        if( currentEditor != null )
        {
            // Removes the editor and repaints its old area so no trace of it is left on the grid.
            remove( (Component)currentEditor );
            repaint( ( (Component)currentEditor ).getBounds() );
        }
        currentEditingCell = null;
        currentEditor = null;

        // Hands focus back to the spreadsheet and sets its current selection again once editing
        // ends.
        spreadsheet.requestFocus();
        spreadsheet.setSelection(
            spreadsheet.getMatrixGridUISelection(), true );
    }

    // MOUSE LISTENER
    //
    public void mouseClicked( MouseEvent e )
    {
    }

    public void mousePressed( MouseEvent e )
    {
        // Focus is taken on every press except a shift-press while the selection is a node range.
        if( !e.isShiftDown() ||
            !( spreadsheet.getSpreadsheetSelection() instanceof QInternalProjectionNodeRange ) )
            spreadsheet.grabFocus();

        // Right button: the point is clamped into the visible area so a press at the edge still
        // hits a cell, and the selection changes only if that cell is not already in it, so a
        // right-click inside a multi-cell selection keeps the whole selection.
        if( e.getButton() == MouseEvent.BUTTON3 )
        {
            Rectangle visibleRect = getVisibleRect();
            Point mouseLoc = SubxSwingUtilities.convertPoint( (Component)e.getSource(), e.getX(), e.getY(), this );
            Point constrainedLocation =
                GeometryFunctions.constrainPointToRect( mouseLoc, visibleRect );

            T targetCell = getCellAt( constrainedLocation );

            // if the clicked cell is already in the selection, do nothing to the selection
            if( targetCell != null && !isCellInSelection( targetCell ) )
                selectCell( constrainedLocation, false, e.getModifiers() );

            // Right-clicks never reach the editing or selection-session branches below.
            return;
        }

        else if( e.getClickCount() == 1 && !( Platform.isOSX() && e.isControlDown() ) )
        {
            if( hasSelection() )
            {
                Point point = SubxSwingUtilities.convertPoint( (Component)e.getSource(), e.getPoint(), this );
                T targetCell = getCellAt( point );
                // A single click on the target cell may open an editor; the event is consumed so
                // the selection session below is not started.
                if( isTargetCell( targetCell ) && handleInputEvent( e ) )
                {
                    e.consume();
                    return;
                }
            }

            // Otherwise a selection session starts from this press; the instance is not kept here,
            // only this component and the event are given to its constructor.
            new CellComponentSelectionSession<>( this, e );
        }

        else if( e.getClickCount() == 2 && hasSelection() )
            handleInputEvent( e );
    }

    /**
     * Used by the right-click path; subclasses can widen it beyond the single selected cell.
     */
    protected boolean isCellInSelection( T cell )
    {
        return isSelectedCell( cell );
    }

    public void mouseReleased( MouseEvent e )
    {
    }

    public void mouseEntered( MouseEvent e )
    {
    }

    public void mouseExited( MouseEvent e )
    {
    }

    // MOUSE MOTION LISTENER
    //
    public void mouseDragged( MouseEvent e )
    {
    }

    public void mouseMoved( MouseEvent e )
    {
    }

    // FILTER AND SORT POPUPS
    //
    /**
     * The selected node range when it can be filtered: a node range of a full projection, see
     * MatrixGridUISelection.canFilter.
     */
    private Optional<QInternalProjectionNodeRange> getFilterTarget()
    {
        MatrixGridUISelection selection = spreadsheet.getMatrixGridUISelection();
        if( selection == null || !selection.canFilter() )
            return Optional.empty();
        // The cast depends on canFilter returning true only for a node-range selection.
        return Optional.of( (QInternalProjectionNodeRange)spreadsheet.getSpreadsheetSelection() );
    }

    /** Screen position for a popup: under the selected node, else the view's corner. */
    private Point getPopupLocation( Object cell )
    {
        Rectangle bounds = spreadsheet.getCellBounds( cell );
        return bounds == null ? new Point( 0, 0 ) : new Point( bounds.x, bounds.y + bounds.height );
    }

    public boolean canShowFilterPopup()
    {
        return getFilterTarget().isPresent();
    }

    public void showFilterPopup()
    {
        // Does nothing when the selection cannot be filtered.
        getFilterTarget().ifPresent( range -> FilterPopupPane.showPopup( spreadsheet, getPopupLocation( range.getTarget() ),
            range.getTarget().getFirstItemSlice(), (QFullProjection)range.getProjection(), ModelFrame.getModelFrameFor( this ) ) );
    }

    /** True when the selected field has a filter. */
    public boolean hasFilter()
    {
        // Checks only the first item slice of the selected node; a non-filterable selection gives
        // false.
        return getFilterTarget().map( range -> range.getProjection().getFilter( range.getTarget().getFirstItemSlice() ) != null )
            .orElse( false );
    }

    /** Removes the selected field's filter as one undoable operation. */
    public void removeFilters()
    {
        // The filter is looked up before the operation is performed, and nothing is performed when
        // there is none, so no empty undoable step is recorded.
        getFilterTarget().ifPresent( range -> {
            QInternalProjection projection = range.getProjection();
            ISpreadsheetFilter filter = projection.getFilter( range.getTarget().getFirstItemSlice() );
            if( filter != null )
                ModelFrame.getModelFrameFor( this ).perform( Messages.getString( "AbstractCellComponent_RemoveFilter" ),
                    (IOperation<Void>)(VoidOperation)() -> {
                        projection.removeFilter( filter );
                        // Posted after removal so the projection's cached results are refilled
                        // without the filter.
                        new ForceCachePopulateChange( projection ).post();
                    } );
        } );
    }

    public boolean canShowMultipleColumnSortPane()
    {
        // Sorting needs both a full projection and the projection's own permission.
        return getView() instanceof QFullProjection && getView().canSort();
    }

    public void showMultipleColumnSortPane()
    {
        // The popup is placed under the selected node when the selection is a node range;
        // otherwise null is passed to getPopupLocation as the cell.
        if( canShowMultipleColumnSortPane() )
            MultipleColumnSortPane.showPopup( spreadsheet, getPopupLocation( spreadsheet.getSpreadsheetSelection() instanceof QInternalProjectionNodeRange
                ? ((QInternalProjectionNodeRange)spreadsheet.getSpreadsheetSelection()).getTarget() : null ),
                (QFullProjection)getView(), ModelFrame.getModelFrameFor( this ) );
    }

    /** Sets the cursor for where the mouse is now, e.g. after a cursor provider comes or goes. */
    public void updateCursor()
    {
        // getMousePosition is null when the pointer is outside the component; a null cursor then
        // makes the component use its parent's cursor.
        Point p = getMousePosition();
        setCursor( p == null ? null : MatrixCursorRegistry.getCursor( this, p ) );
    }

    public Rectangle getConstrainedDragRect( Point offsets )
    {
        // The whole component is allowed for dragging, whatever offsets are given.
        return new Rectangle( 0, 0, getWidth(), getHeight() );
    }

    public void unwireFromViewLayer()
    {
        // Projection and selection listeners are removed only when both the spreadsheet and its
        // projection exist; mouse listeners and the tooltip registration are removed in every
        // case.
        if( spreadsheet != null && spreadsheet.getProjection() != null )
        {
            ((QProjection)spreadsheet.getProjection()).removeListener( viewListener );
            spreadsheet.removeListener( selectionListener );
        }

        removeMouseListener( this );
        removeMouseMotionListener( this );

        SubxToolTipManager.sharedInstance().unregisterComponent( this );
    }

    /**
     * Must be called before the component reacts to mouse, projection or selection events; it
     * assumes the projection is non-null.
     */
    protected void wireToViewLayer()
    {
        unwireFromViewLayer(); // In case previously wired.

        addMouseListener(  this );
        addMouseMotionListener( this );

        ( (QProjection)spreadsheet.getProjection() ).addListener( viewListener );
        spreadsheet.addListener( selectionListener );

        SubxToolTipManager.sharedInstance().registerComponent( this );
    }

    //
    // Inner Classes
    //
    private final IListener selectionListener = new IHasSelection.ListenerAdapter()
    {
        public void selectionDidChange( IHasSelection sender, ISelection currentSelection )
        {
            repaintSelection();
        }

        public void selectionWillChange( IHasSelection sender, ISelection currentSelection )
        {
            repaintSelection();
        }
    };

    private final IListener viewListener = new ProjectionListener();

    /**
     * Inside this class sheetChanged, pageChanged and nodeChanged resolve to the private posting
     * helpers below, so structural, page and node events are posted as NotifyChange objects rather
     * than run inline; the helpers reach the outer methods through AbstractCellComponent.this.
     */
    private class ProjectionListener extends QFullProjection.ListenerAdapter
    {
        public <AT extends IPropertyObject.Mutable, V> void propertyDidChange(
            AT changing, XProperty<? super AT, V> property, V value, V value1 )
        {
            // Node property changes also go through the posting helper; changes to any other
            // object post a full repaint.
            if( changing instanceof QInternalNode )
                nodeChanged( (QInternalNode)changing );
            else
            {
                new NotifyChange()
                {
                    public void change()
                    {
                        repaint();
                    }
                }.post();
            }
        }

        // sheet changing events that the viewport associated with a cell view hears about
        public void cellValuesChanged( QProjection sender )
        {
            // Cell value changes are not posted; the outer repaintCells hook is called directly.
            repaintCells();
        }

        private void sheetChanged()
        {
            new NotifyChange()
            {
                public void change()
                {
                    AbstractCellComponent.this.sheetChanged();
                }
            }.post();
        }

        public void itemsDidAdd( QProjection sender, QCategory category, int index, int count )
        { sheetChanged(); }

        public void itemsDidMove( QProjection sender, QCategory category, int index, int count )
        { sheetChanged(); }

        public void itemsDidRemove( QProjection sender, QCategory category )
        { sheetChanged(); }

        private void pageChanged()
        {
            new NotifyChange()
            {
                public void change()
                {
                    AbstractCellComponent.this.pageChanged();
                }
            }.post();
        }

        public void sheetPageChanged( QProjection sender, QCategory category, QItem item )
        { pageChanged(); }

        public void sheetLayoutChanged( QProjection sender )
        { sheetChanged(); }

        public void categoryDidAdd( QProjection sender, QCategory category )
        { sheetChanged(); }

        public void categoryDidMove( QProjection sender, QCategory category,
            QCategoryAxis fromAxis, QCategoryAxis toAxis, int dropIndex  )
        { sheetChanged(); }

        public void categoryDidRemove( QProjection sender, QCategory category )
        { sheetChanged(); }

        public void filterResultsChanged( QProjection sender )
        { sheetChanged(); }

        public void filterSetChanged( QProjection sender )
        { sheetChanged(); }

        public void sortChanged( QProjection sender )
        { sheetChanged(); }

        private void nodeChanged( final QNode node )
        {
            new NotifyChange()
            {
                public void change()
                {
                    AbstractCellComponent.this.nodeChanged( (QInternalNode)node );
                }
            }.post();
        }

        public void nodeNameChanged( QProjection sender, QNode node )
        { nodeChanged( node ); }

        public void nodeFormatChanged( QProjection sender, QNode node )
        { nodeChanged( node ); }
    }

    /**
     * No-op hook; value changes repaint nothing unless a subclass overrides it.
     */
    protected void repaintCells()
    {
    }

    public void visibleRectChanged( Rectangle visibleRect )
    {
        visible = visibleRect;
    }

    public void viewPositionChanged( Point viewPosition )
    {
    }

    public abstract String getToolTipText( MouseEvent inputEvent );

    /**
     * Tooltips use the scrollable tooltip type so long text can be scrolled.
     */
    public JToolTip createToolTip()
    {
        JToolTip tip = new SubxScrollableToolTip();
        tip.setComponent( this );

        return tip;
    }

    public MatrixGridComponent<?> getSpreadsheet()
    {
        return spreadsheet;
    }

    /**
     * Walks up the parents; returns null when no layered pane is among them.
     */
    protected JLayeredPane findLayeredPane()
    {
        Container parent = getParent();
        while( parent != null && !( parent instanceof JLayeredPane ) )
            parent = parent.getParent();

        return (JLayeredPane)parent;
    }

    public FontRenderContext getFontRenderContext()
    {
         // Needs a displayable component, since getGraphics returns null otherwise.
         return ((Graphics2D)getGraphics()).getFontRenderContext();
    }

    public Component getComponent()
    {
        return this;
    }

    public void alert( String message, String title, UserDelegateMessageType messageType )
    {
        SubxOptionPane.showWrappedMessageDialog( this, message, title, messageType.getValue() );
    }

    /**
     * Draws a 1-pixel dark gray box just inside the cell; drawRect covers width+1 by height+1
     * pixels, so passing width-1 and height-1 keeps it within cellRect, e.g. a 10x5 rect gives
     * drawRect(x, y, 9, 4).
     */
    protected void paintTargetBox( Graphics2D g, Rectangle cellRect, T cell )
    {
        if( isTargetCellEditable() )
        {
            g.setStroke( new BasicStroke( 1 ) );
            g.setColor( Color.darkGray );
            g.drawRect( cellRect.x, cellRect.y, cellRect.width - 1, cellRect.height - 1 );
        }
    }

    public void paintComponent( Graphics g )
    {
        // Nothing is painted until the spreadsheet has a projection; printComponent below follows
        // the same rule with forPrinting set.
        if( spreadsheet.getProjection() != null )
        {
            paintOrPrint( (Graphics2D)g, false );
        }
    }

    public void printComponent( Graphics g )
    {
        if( spreadsheet.getProjection() != null )
        {
            paintOrPrint( (Graphics2D)g, true );
        }
    }

    protected abstract void paintOrPrint( Graphics2D g, boolean forPrinting );

    public JViewport viewport()
    {
        // Assumes the direct parent is a JViewport; any other parent makes the cast fail.
        return (JViewport)getParent();
    }

    /**
     * Runs the named operation through the spreadsheet's perform method.
     */
    public <V> void performOperation( String actionName, IOperation<Void> op )
    {
        spreadsheet.perform( actionName, op );
    }
}
