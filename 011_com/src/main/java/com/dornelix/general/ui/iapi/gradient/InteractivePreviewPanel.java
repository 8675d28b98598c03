/*
 * Shows a gradient filling an inner canvas and lets the user edit its stops on a transparent layer
 * stacked above it. The outer layered pane holds a canvas in the default layer, which paints the
 * current gradient. It also holds an interaction layer in the drag layer, which stays hidden until
 * the pointer moves over it. The interaction layer gets a type handler for the gradient's type,
 * which places stop markers and color swatches and maps points to offsets; the layer then moves,
 * adds, removes or recolors stops by replacing the shared gradient field with modified copies.
 * Holding the menu shortcut key switches between add and remove modes, drags stay between
 * neighbouring stops, and help text goes to a help state set from outside.
 */
package com.dornelix.general.ui.iapi.gradient;

import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.paint.Gradient;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.paint.GradientTypeHandlerRegistry;
import com.dornelix.general.core.iapi.paint.XGradientTypeHandler;
import com.dornelix.general.core.iapi.util.LineUtilities;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.widgets.CustomPaintPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * A panel for previewing a gradient object with interactive editing.
 * An easy and direct way to manipulate gradient stops and their positions.
 */
@SuppressWarnings("serial")
public class InteractivePreviewPanel extends JLayeredPane implements GradientHelpState.HelpContributor {

    /**
     * Modes of the interaction layer. AddStop and RemoveStop are entered only by pressing the menu
     * shortcut key, chosen by whether the pointer is on a stop. Default allows dragging stops and
     * clicking swatches.
     */
    private enum CursorMode { AddStop, RemoveStop, Default };

    /**
     * The gradient being shown and edited, shared by both inner panels; each edit in this class
     * replaces it with the copy returned by a copy method, so getGradient returns the latest
     * result.
     */
    private Gradient          gradient = null;
    private InteractionPane   interactionPane;
    private BackgroundPanel   gradientCanvas;
    /**
     * Receives help text for the pointer position; it is set through setHelpState and released
     * whenever the interaction layer is shown or hidden.
     */
    private GradientHelpState helpState;

    /**
     * Creates a new preview panel with the given gradient.
     */
    public InteractivePreviewPanel ( Gradient gradient ) {
        // Stored before the children are built because the interaction layer's constructor looks
        // up a type handler from the gradient's type, which fails with a null gradient.
        this.gradient = gradient;
        setBorder( new LineBorder( Color.BLACK,1 ) );

        // Add the gradient canvas:
        gradientCanvas = new BackgroundPanel();
        // The canvas sits in the lower default layer so the transparent interaction layer in the
        // drag layer paints over it.
        add( gradientCanvas, JLayeredPane.DEFAULT_LAYER );

        // Add the interaction layer:
        interactionPane = new InteractionPane();
        add( interactionPane,JLayeredPane.DRAG_LAYER );
        // Registers the canvas with the interaction layer's update mechanism; the canvas answers
        // update() by repainting.
        interactionPane.addUpdatable( gradientCanvas );
        interactionPane.update();

        // The interaction layer starts hidden and hides itself when the pointer leaves, so this
        // listener on the outer pane shows it again and gives it focus once the pointer is inside
        // its bounds; focus lets its key listener switch modes.
        addMouseMotionListener( new MouseAdapter() {

            public void mouseMoved ( MouseEvent e ) {
                if ( interactionPane.getBounds().contains( e.getPoint() )
                        && !interactionPane.isVisible() ) {
                    interactionPane.setVisible( true );
                    interactionPane.requestFocusInWindow();
                }
            }

        } );
    }

    /** {@inheritDoc} */
    public void setHelpState ( GradientHelpState state ) { helpState = state; }

    /** {@inheritDoc} */
    @Override
    public void setBounds ( int x,int y,int width,int height ) {
        // The canvas is inset 12 pixels on each side within the border insets, while the
        // interaction layer covers the whole inner region. Example: a 200x100 pane with its
        // 1-pixel border gives an inner region at (1,1) of 198x98 and a canvas at (13,13) of
        // 174x74.
        super.setBounds( x,y,width,height );

        Insets insets = getInsets();
        Rectangle innerRegion =
                new Rectangle( 0+insets.left,0+insets.top,
                        width-(insets.left+insets.right),height-(insets.top+insets.bottom) );

        // Set gradient area at center:
        gradientCanvas.setBounds (
                new Rectangle(innerRegion.x + 12,innerRegion.y + 12,innerRegion.width - 24,innerRegion.height - 24) );
        interactionPane.setBounds( innerRegion );
    }

    /** {@inheritDoc} */
    @Override
    protected void paintComponent ( Graphics g ) {
        // Fills only the clip with a near-white background and does not call super, so the margin
        // around the canvas shows this color.
        Graphics2D g2d = (Graphics2D)g;

        g2d.setPaint( new Color( 250,250,250 ) );
        g2d.fill( g.getClip() );
    }

    /**
     * The background panel for the gradient preview.
     */
    private class BackgroundPanel extends UpdatablePanel {

        /** Creates a new background panel. */
        public BackgroundPanel () {
            setOpaque( true );
            setBorder( new LineBorder( Color.LIGHT_GRAY ) );
        }

        /**
         * The gradient paints itself over the current clip region rather than the whole canvas.
         */
        protected void paintComponent ( Graphics g ) {
            Shape clip = g.getClip();

            gradient.fill( (Graphics2D)g,clip );
        }

        /** Repaints the receiver when notified of a change in state. */
        public void update () { repaint(); }

    }

    public Gradient getGradient () {
        return gradient;
    }

    /**
     * Sets the receiver's gradient.
     */
    public void setGradient ( Gradient value ) {
        // The type handler must be fetched again before the markers are recomputed, because the
        // new gradient may have a different type and marker placement comes from the handler.
        gradient = value;
        interactionPane.updateTypeHandler();
        interactionPane.updateStopMarkers();
        repaint();
    }

    /**
     * The interaction layer for getting mouse appearances.
     */
    private class InteractionPane extends UpdatablePanel {

        /**
         * Help strings are formatted once per layer, with the platform's Ctrl or Command name
         * filled into the message.
         */
        private final String sStopMarkerHelp = Printf.format(
                Messages.getString( "InteractivePreviewPanel_Help_DragToMoveCtrlClickToDelete" ),
                new Object[] { UIUtilities.cCtrlOrCommand } );

        private final String sUnusedOffsetHelp = Printf.format(
                Messages.getString( "InteractivePreviewPanel_Help_CtrlClickToAddStop" ),
                new Object[] { UIUtilities.cCtrlOrCommand } );

        private final String sColorSwatchHelp = Messages.getString(
                "InteractivePreviewPanel_Help_ClickToSetColor" );

        /**
         * Line width passed to the type handler when it builds stop marker shapes; the drawing
         * stroke below is a separate medium-dash pattern of width 2.
         */
        private final double sStopLineWidth =  2.0;
        private final Stroke sStopLineStroke  = LineUtilities.getStroke(
                XLineStyle.LinePattern.cMediumDash,2 );

        /**
         * The radius is half the diameter; getSwatchIndex counts a hit when the pointer is within
         * 9 pixels of a swatch center.
         */
        private final int    sSwatchDiameter = 18;
        private final int    sSwatchRadius   =  9;

        /**
         * Outline of where a new stop would go. It is set only in AddStop mode while the pointer
         * is off every stop, is cleared on each cursor update, and is drawn last in
         * paintComponent.
         */
        private Shape                stopInsertionMarker;
        /**
         * Both lists are refilled by the type handler. swatchPoints is indexed by stop, and a null
         * entry means that stop has no swatch.
         */
        private List<Shape>          stopMarkerShapes;
        private List<Point2D>        swatchPoints;
        /**
         * Handler for the current gradient type; it supplies marker shapes, insertion outlines and
         * point-to-offset mapping, and must be refreshed when the gradient type changes.
         */
        private XGradientTypeHandler typeHandler;
        private CursorMode           cursorMode = CursorMode.Default;

        MouseHandler      mouseHandler;
        KeyboardHandler   keyboardHandler;

        public InteractionPane () {
            // The layer starts hidden, transparent and focusable with no layout manager. The type
            // handler is looked up at the end, so the gradient field must already be set.
            setLayout( null );
            setVisible( false );
            setOpaque( false );
            setFocusable( true );
            mouseHandler = new MouseHandler();
            addMouseListener( mouseHandler );
            addMouseMotionListener( mouseHandler );
            keyboardHandler = new KeyboardHandler();
            addKeyListener( keyboardHandler );
            stopMarkerShapes = CollectionUtilities.createArrayList();
            swatchPoints = CollectionUtilities.createArrayList();
            updateTypeHandler();
        }

        public void updateStopMarkers () {
            // Asks the type handler to refill both lists from the current gradient and canvas
            // bounds. It is called before every paint and after each add or remove, so the markers
            // follow the edited gradient.
            typeHandler.synchronizeStopMarkers(
                    gradient,
                    gradientCanvas.getBounds(),
                    stopMarkerShapes,
                    sStopLineWidth,
                    swatchPoints );
        }

        /**
         * After setting a new gradient, call this method to synchronize the type handler.
         */
        public void updateTypeHandler () {
            typeHandler = GradientTypeHandlerRegistry.instance().getTypeHandler( gradient.getType() );
        }

        private void updateStopInsertionMarker ( Point p ) {
            // Builds the insertion outline for p in canvas terms; it is only called from
            // updateCursor, in AddStop mode while the pointer is off every stop.
            stopInsertionMarker = typeHandler.createInsertionMarker(
                    gradient,
                    gradientCanvas.getBounds(),
                    p );
        }

        /**
         * Updates the cursor depending on where <code>p</code> is pointing.
         */
        private void updateCursor ( Point p,int stop ) {
            // Cleared first so the insertion outline disappears in every case except AddStop off a
            // stop, where it is rebuilt below.
            stopInsertionMarker = null;

            switch ( cursorMode ) {
            case AddStop:
                // A stop index of -1 means the pointer is not on any stop.
                if ( stop == -1 ) {
                    setCursor( Cursors.cAddCursor );
                    updateStopInsertionMarker( p );
                } else {
                    setCursor( Cursor.getDefaultCursor() );
                }
                break;
            case RemoveStop:
                if ( stop != -1 ) {
                    setCursor( Cursors.cDeleteCursor );
                } else {
                    setCursor( Cursor.getDefaultCursor() );
                }
                break;
            case Default:
                // In Default mode the cursor hints at the action: a hand over a swatch, otherwise
                // a resize arrow over a stop.
                if ( stop != -1 ) {

                    if ( getSwatchIndex( p ) != -1 ) {
                        setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
                    } else if ( gradient.getType() == Gradient.Type.Radial ) {
                        double centerX = gradientCanvas.getBounds().getBounds2D().getCenterX();
                        double centerY = gradientCanvas.getBounds().getBounds2D().getCenterY();
                        // atan of dy/dx gives an angle between minus pi/2 and pi/2, so points
                        // opposite each other across the center get the same angle; a pointer 10
                        // pixels right of and 10 below the center gives pi/4.
                        double theta = Math.atan( (p.getY() - centerY)/(p.getX() - centerX) );
                        setCursor( Cursors.getRotatedResizeCursor( theta ) );
                    } else {
                        // For other types the angle comes from the gradient's rotation alone, so
                        // it does not change with the pointer position.
                        setCursor( Cursors.getRotatedResizeCursor(
                                -gradient.getRotation().getRadians() ) );
                    }

                } else {
                    setCursor( Cursor.getDefaultCursor() );
                }
                break;
            }
        }

        /**
         * Adds a new stop to the gradient at the given offset.
         */
        private void addStop ( double offset ) {
            // The gradient copy decides the new stop's color and its place in the stop list.
            // Markers are rebuilt from the copy before update() so the canvas and the layer show
            // the same stops.
            gradient = gradient.copyAddingStop( offset );

            updateStopMarkers();
            update();
        }

        /**
         * Removes the stop with the given index.
         */
        private void removeStop ( int index ) {
            // If the gradient refuses removal, the method returns with nothing changed or
            // refreshed.
            if ( !gradient.canRemoveStops() ) return;
            gradient = gradient.copyRemovingStop( index );

            updateStopMarkers();
            update();
        }

        /**
         * Draws stop markers and swatches.
         */
        protected void paintComponent ( Graphics g ) {
            // Works on a copy of the graphics context so hint, stroke and paint changes do not
            // reach other painting; the finally block disposes it.
            Graphics2D g2d = (Graphics2D)g.create();
            try {
                g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON );

                // Draw the stops:
                updateStopMarkers();
                g2d.setColor( Color.GRAY );
                g2d.setStroke( sStopLineStroke );
                for ( Shape s : stopMarkerShapes ) {
                    if ( s != null ) {
                        g2d.draw( s );
                    }
                }


                // Draw the swatches:
                for ( int i=0; i < swatchPoints.size(); i++ ) {
                    Point2D swatchPoint = swatchPoints.get( i );
                    if ( swatchPoint == null ) {
                        // no swatch for this stop.
                        continue;
                    }

                    // Each swatch is three concentric disks: dark gray at 18 pixels, light gray at
                    // 16 pixels shifted one pixel in, and then the stop's color at 14 pixels.
                    // Example: center (100,50) gives top-left corners (91,41), (92,42) and
                    // (93,43).
                    int size = sSwatchDiameter;
                    // Go back to the top-left corner from the center:
                    int x = (int)Math.round( swatchPoint.getX() );
                    int y = (int)Math.round( swatchPoint.getY() );
                    x -= size/2;
                    y -= size/2;

                    g2d.setPaint( Color.DARK_GRAY );
                    g2d.fillOval( x, y, size, size );

                    size -= 2;
                    g2d.setPaint( Color.LIGHT_GRAY );
                    x++;
                    y++;
                    g2d.fillOval( x, y, size, size );

                    size -= 2;
                    // Index i is the stop index, so the inner disk shows that stop's color.
                    g2d.setPaint( gradient.getStopColor( i ) );
                    x++;
                    y++;
                    g2d.fillOval( x, y, size, size );
                }


                // Draw a shape indicating stop insertion:
                if ( stopInsertionMarker != null ) {
                    g2d.setPaint( Color.GRAY );
                    g2d.setStroke( new BasicStroke( (float)1.0 ) );

                    g2d.draw( stopInsertionMarker );
                }

            } finally {
                g2d.dispose();
            }
        }

        /** Releases the help state whenever the visibility of the interaction layer changes. */
        public void setVisible ( boolean visible ) {
            // The help state stays null until setHelpState is called, so it is checked here before
            // it is released on both show and hide.
            if ( helpState != null )
                helpState.release();
            super.setVisible( visible );
        }

        ///////////////////////////////////////////////////////////////////////////////////////////
        //
        // Methods for hit testing
        //

        /**
         * Maps the given point to a stop index, if any.
         */
        private int pointToStop ( Point p ) {
            // A point counts as on stop i when the offset it maps to is within 0.05 of that stop's
            // offset, and the first match wins. Example: with offsets 0.3 and 0.6, a point mapping
            // to 0.33 gives 0 and one mapping to 0.45 gives -1.
            double[] offsets = gradient.getOffsets();

            for ( int i=0; i < offsets.length; i++ ) {
                // NOTE: The offsets can be slightly different when computed from the stroke:
                if ( Math.abs( typeHandler.pointToOffset(
                        gradient, gradientCanvas.getBounds(), p ) - offsets[ i ] ) < 0.05 ) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns the index for the color swatch under <code>p</code>; otherwise returns -1.
         */
        private int getSwatchIndex ( Point p ) {
            // Returns the first swatch within the radius. Null entries are skipped without
            // shifting indexes, so the result is also the stop index.
            for ( int i=0; i < swatchPoints.size(); i++ ) {
                Point2D swatchPoint = swatchPoints.get( i );
                if ( swatchPoint == null ) {
                    continue;
                }

                if ( GeometryUtilities.distance( swatchPoint, p ) <= sSwatchRadius )
                    return i;
            }
            return -1;
        }

        /**
         * Show dialog to change the given stop's color.
         */
        private void setNewColorViaPrompt ( int stopIndex ) {
            // The swatch's stop index is used to read and write the color. The dialog result is
            // applied only when it is OK and gives a non-null color that differs from the current
            // one; otherwise the gradient is left as it is.
            Color currentColor = gradient.getStopColor( stopIndex );

            DialogState dialogResult =
                    CustomPaintPanel.showCustomPaintDialog( getParent(), SubxColor.wrap( currentColor ), false );

            if ( dialogResult.result == ReturnState.State.OK ) {
                SubxColor newColor = (SubxColor)dialogResult.value;

                if ( newColor != null && !currentColor.equals( newColor ) ) {

                    // Only the color changes, so the markers are not rebuilt; update() refreshes
                    // the canvas.
                    gradient = gradient.copyChangingColor( stopIndex, newColor );
                    update();
                }
            }
        }

        /**
         * Handles keyboard events for the interaction layer.
         */
        private class KeyboardHandler extends KeyAdapter {

            /** Flag indicating whether a key has been pressed previously (and is still down) */
            private boolean isKeyDown = false;

            /** Updates the cursor mode when the alternate cursor mode is enabled. */
            public void keyPressed ( KeyEvent e ) {
                // Autorepeat sends repeated presses while a key is held. Any press sets the flag,
                // so only the first press acts until a release clears it.
                if ( isKeyDown ) {
                    // Disallow key autorepeat:
                    return;
                }

                isKeyDown = true;

                // Get mouse location relative to the interaction pane:
                Point currentMouseLocation = MouseInfo.getPointerInfo().getLocation();
                SwingUtilities.convertPointFromScreen( currentMouseLocation, InteractionPane.this );

                if ( KeyboardUtilities.isMenuShortcutKey( e ) ) {

                    int stop = pointToStop( currentMouseLocation );

                    // With the menu shortcut key down, the mode comes from the pointer: off a stop
                    // gives AddStop, on a stop gives RemoveStop and the delete cursor.
                    cursorMode = ( stop == -1 ? CursorMode.AddStop : CursorMode.RemoveStop );
                    updateCursor( currentMouseLocation, stop );
                }

                // Update the visuals:
                repaint();
            }

            /** Updates the cursor mode when the alternate cursor mode is released. */
            public void keyReleased ( KeyEvent e ) {
                // Any key release returns to Default mode and recomputes the cursor for where the
                // pointer is now.
                isKeyDown = false;

                Point currentMouseLocation = MouseInfo.getPointerInfo().getLocation();
                SwingUtilities.convertPointFromScreen( currentMouseLocation, InteractionPane.this );
                cursorMode = CursorMode.Default;
                updateCursor( currentMouseLocation, pointToStop( currentMouseLocation ) );

                repaint();
            }

        }

        /**
         * Handles mouse events for the interaction layer.
         */
        private class MouseHandler extends MouseAdapter {
            /**
             * draggedStop is the index of the stop being dragged, or -1 when there is no drag.
             * minOffset and maxOffset are exclusive limits for the new offset, and dragNeedsBounds
             * defers computing them until a drag event can settle them.
             */
            private        int  draggedStop = -1;
            double minOffset;
            double maxOffset;
            boolean dragNeedsBounds;

            /** How far, in the movement direction, the cursor should be dragged before bounds are calculated. */
            private static final double sDragDirectionDetectionDistance = 0.02;

            /**
             * Picks help text from what is under the pointer; swatch help appears only when the
             * pointer is on both a stop and its swatch.
             */
            public void mouseMoved ( MouseEvent e ) {
                Point p = e.getPoint();
                int stop = pointToStop( p );
                if ( stop != -1 ) {
                    if ( getSwatchIndex( p ) != -1 ) {
                        helpState.setHelpText( sColorSwatchHelp );
                    } else {
                        helpState.setHelpText( sStopMarkerHelp );
                    }
                } else {
                    helpState.setHelpText( sUnusedOffsetHelp );
                }
                updateCursor( p,stop );
                repaint();
            }

            public void mouseDragged ( MouseEvent e ) {
                Point p = e.getPoint();
                Rectangle bounds = gradientCanvas.getBounds();

                // Pin mouse pointer to within bounds:
                if ( p.x < bounds.x ) {
                    p.x = bounds.x;
                }
                if ( p.y < bounds.y ) {
                    p.y = bounds.y;
                }
                if ( p.x > bounds.getMaxX() ) {
                    p.x = (int)bounds.getMaxX();
                }
                if ( p.y > bounds.getMaxY() ) {
                    p.y = (int)bounds.getMaxY();
                }

                double newOffset = typeHandler.pointToOffset( gradient, bounds, p );

                if ( isDragging() ) {

                    if ( dragNeedsBounds ) {

                        // We need to special case mirrored gradients:
                        if ( gradient.getType() == Gradient.Type.Mirrored
                                && Math.abs( 0.5d - newOffset ) >= sDragDirectionDetectionDistance ) {

                            // For mirrored gradients, move to left stop if dragging to the left of center;
                            // otherwise, move to right stop.
                            // In either case, update the drag bounds appropriately.

                            // If we have two stops, then we know one is after the center point,
                            // and one is before it, and their indices have a difference of one.
                            int indexOfLeftCenterStop = (gradient.getStopCount()/2) - 1;
                            int indexOfRightCenterStop = indexOfLeftCenterStop + 1;

                            if ( draggedStop == indexOfLeftCenterStop && newOffset > 0.5d ) {
                                draggedStop = indexOfRightCenterStop;

                            } else if ( draggedStop == indexOfRightCenterStop && newOffset < 0.5d ) {
                                draggedStop = indexOfLeftCenterStop;
                            }

                            setDragBounds( newOffset );
                            dragNeedsBounds = false;

                        } else if ( gradient.getType() != Gradient.Type.Mirrored ) {
                            setDragBounds( newOffset );
                            dragNeedsBounds = false;
                        }

                    }

                    if ( !dragNeedsBounds ) {

                        // Avoid violation of assertion for stops offsets in ascending order,
                        // but don't raise errors:
                        if ( newOffset > minOffset && newOffset < maxOffset ) {

                            // The new copy replaces the shared gradient, and the repaint below
                            // recomputes the markers from it.
                            gradient = gradient.copyChangingOffset( draggedStop, newOffset );

                            // Rotate the cursor, for radial drags:
                            if ( gradient.getType() == Gradient.Type.Radial ) {
                                // The radial cursor angle depends on the pointer position, so it
                                // is refreshed as the stop moves.
                                updateCursor( p, draggedStop );
                            }
                        }

                    }
                }

                repaint();

            }

            public void mousePressed ( MouseEvent e ) { possiblyStartDrag( e.getPoint() ); }

            public void mouseReleased ( MouseEvent e ) {
                // Ending the drag comes first; a release outside the layer then hides it, which
                // mouseExited does not do during a drag.
                endDrag();
                if ( !getBounds().contains( e.getPoint() ) ) {
                    setVisible( false );
                }
            }

            public void mouseClicked ( MouseEvent e ) {
                Point p = e.getPoint();

                // The click action depends on the mode set by the keyboard handler. In RemoveStop
                // mode a click on a stop deletes it, and in AddStop mode a click off a stop
                // inserts one at the clicked offset. In Default mode a click on a swatch opens the
                // color dialog. Adding or removing returns to Default mode even while the key is
                // still down.
                int stopIndex = pointToStop( p );
                if ( stopIndex != -1 ) {

                    if ( cursorMode == CursorMode.RemoveStop ) {
                        removeStop( stopIndex );
                        cursorMode = CursorMode.Default;

                    } else if ( cursorMode == CursorMode.Default ) {

                        int swatchIndex = getSwatchIndex( p );
                        if ( swatchIndex != -1 ) {
                            setNewColorViaPrompt( swatchIndex );
                        }
                    }

                } else if ( cursorMode == CursorMode.AddStop ) {

                    addStop( typeHandler.pointToOffset(
                            gradient, gradientCanvas.getBounds(), p ) );
                    cursorMode = CursorMode.Default;
                }

                // Passing -1 treats the pointer as off every stop: the default cursor in Default
                // and RemoveStop modes, or the add cursor with a new insertion outline in AddStop
                // mode.
                updateCursor( p, -1 );
                repaint();
            }

            public void mouseExited ( MouseEvent e ) {
                // During a drag the layer stays visible after the pointer leaves; mouseReleased
                // hides it instead.
                if ( !isDragging() ) {
                    setVisible( false );
                }
            }

            /**
             * Checks whether the selection marker is hit.  If so, initiates dragging that marker;
             * otherwise, does nothing.
             */
            private void possiblyStartDrag ( Point p ) {
                // A swatch hit is tried before a stop hit, and both give stop indices. Any mode
                // other than Default cancels the drag, since those modes act on clicks.
                draggedStop = getSwatchIndex( p );
                if ( draggedStop <= -1 ) {
                    draggedStop = pointToStop( p );
                }
                if ( cursorMode != CursorMode.Default ) {
                    draggedStop = -1;
                }


                    if ( draggedStop > -1 ) {
                        if ( cursorMode == CursorMode.Default ) {

                            // Bounds are computed on a later drag event, because for mirrored
                            // gradients the dragged stop can still change with the drag direction.
                            dragNeedsBounds = true;
                            repaint( );
                    }
                }
            }

            /**
             * Set drag bounds according to current mouse position.
             *
             * @param offset the offset under the mouse pointer
             */
            private void setDragBounds ( double offset ) {
                int stopCount = gradient.getStopCount();
                // End stops get limits of -1.0 and 2.0 on their outer side, so only their inner
                // neighbour bounds them. For mirrored gradients, the side of 0.5 holding the
                // pointer is capped at 0.5. Example: stops 0.1, 0.4, 0.6, 0.9, dragging stop 2 at
                // offset 0.7, give a minimum of 0.5 and a maximum of 0.9.
                minOffset = ( draggedStop == 0 ?
                        -1.0 : gradient.getStopOffset( draggedStop-1 ) );
                maxOffset = ( draggedStop == stopCount - 1 ?
                        2.0  : gradient.getStopOffset( draggedStop+1 ) );

                if ( gradient.getType() == Gradient.Type.Mirrored ) {
                    if ( offset > 0.5 ) {
                        minOffset = Math.max( minOffset, 0.5d );
                    } else if ( offset < 0.5 ) {
                        maxOffset = Math.min( maxOffset, 0.5d );
                    }
                }
            }

            /**
             * Indicates whether the user is currently trying to drag a stop.
             */
            private boolean isDragging () {
                // -1 is the only value meaning no drag; possiblyStartDrag and endDrag set no other
                // negative value.
                if ( draggedStop != -1 ) {
                    return true;

                } else {
                    return false;
                }
            }

            private void endDrag () {
                draggedStop = -1;
            }

        }
    }

}
