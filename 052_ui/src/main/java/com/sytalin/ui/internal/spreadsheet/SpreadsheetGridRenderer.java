/*
 * Paints, measures, edits and gives tooltips for the body cells of a spreadsheet grid, reading
 * cell data from a QInternalFullProjection. Renderers and editors come from the
 * CellRendererExtensionManager under the "table-body" key, and each list is wrapped in a
 * RenderChain. The lists and chains are rebuilt and the grid repainted whenever the manager
 * reports a change. Every per-cell call first fills one shared CellRenderContext through
 * setupCellContext, then hands it to a chain or to each renderer or editor. Because of this, wire
 * must run before any cell call, and setContext must run before painting or repainting. A matrix
 * cell listener repaints single visible cells or the whole grid, and holds repaints back while
 * batch updates are open.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.ValidationException;
import com.sytalin.core.api.grid.format.QSingleCellFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.ui.api.grid.render.ICellEditor;
import com.sytalin.ui.api.grid.render.ICellPainter;
import com.sytalin.ui.api.grid.render.ICellRenderer;
import com.sytalin.ui.api.grid.render.QEditContext;
import com.sytalin.ui.api.grid.render.QRenderContext;
import com.sytalin.ui.api.grid.render.QTableCellContext;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.iapi.spreadsheet.ICellHighlighter;
import com.sytalin.ui.iapi.spreadsheet.render.CellRendererExtensionManager;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.IEditor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class SpreadsheetGridRenderer implements QMatrixGridComponent.Renderer<QFullProjection>
{


    //------------------------------------------------
    // local constants

    static int sPreferredEmptyWidth = 8;
    static int sPreferredEmptyHeight = 4;


    //------------------------------------------------
    // connections to outside objects

    ICellHighlighter highlighter;


    //------------------------------------------------
    // processing objects

    List<ICellRenderer<QTableCellContext>> renderers;
    /**
     * Kept in order: getEditor asks each editor in turn and uses the first one that returns a
     * non-null editor.
     */
    List<ICellEditor<QTableCellContext>> editors;
    RenderChain rendererChain;
    /**
     * Used in place of rendererChain to paint the focused (target) cell.
     */
    RenderChain editorChain;
    /**
     * A single instance is reused for every cell, so each call overwrites the state left by the
     * previous cell. It is replaced on each wire.
     */
    CellRenderContext cellContext;


    //------------------------------------------------
    // render context

    QMatrixGridComponent.QRendererContext context;
    /**
     * Set to null by unwire; every cell method dereferences it.
     */
    QInternalFullProjection projection;


    //------------------------------------------------
    // model listener

    protected QMatrix.CellListener cellListener;
    CellRendererExtensionManager.ListenerAdapter rendererExtensionListener;

    protected void createListener()
    {
        cellListener = new QMatrix.CellListenerAdapter()
        {
            // Nesting depth of open batch updates. With two nested begins it goes 0→1→2; the first
            // end brings it to 1 with no repaint, and the second end brings it to 0 and triggers
            // one full repaint.
            int batch;

            public void cellChanged( QMatrix sender, XCoordinate location )
            {
                // Repaints only a cell that is on the showing page and that maps to a row and
                // column; any other change is ignored.
                if ( batch == 0 && projection.isPageShowing( location ) )
                {
                    RowColumn rc = projection.getCellForLocation( location );
                    if ( rc != null ) context.repaint( rc.row, rc.column );
                }
            }

            public void cellRangesChanged( QMatrix sender, Collection<? extends XRange> ranges )
            {
                // A range change repaints the whole grid instead of each range, unless a batch is
                // open.
                if ( batch == 0 ) 
                    context.repaint();
            }

            public void batchUpdateWillBegin( QMatrix sender )
            {
                batch++;
            }

            public void batchUpdateDidEnd( QMatrix sender, boolean cellsOnly )
            {
                batch--;
                if ( batch == 0 ) 
                    context.repaint();
            }
        };
        rendererExtensionListener = new CellRendererExtensionManager.ListenerAdapter() {
        	  // Both callbacks rebuild the renderer and editor chains together, because each chain
        	  // is built from its list.
        	  public void editorsChanged(CellRendererExtensionManager manager) {
              updateRenderers();
              context.repaint();
        	  }
        	  
        	  public void renderersChanged(CellRendererExtensionManager manager) {
              updateRenderers();
              context.repaint();
          }
  	  };
    }

    //------------------------------------------------
    // construction

    public SpreadsheetGridRenderer()
    {
        // The listener must exist before it is registered, and updateRenderers fills the chains
        // before any cell call can reach them.
        createListener();
        CellRendererExtensionManager.instance().addListener(rendererExtensionListener);
        updateRenderers();
    }

    public SpreadsheetGridRenderer createCopy()
    {
        // The copy is wired to the same projection object but gets no context, so setContext must
        // still be called on it.
        SpreadsheetGridRenderer clone = new SpreadsheetGridRenderer();
        clone.wire(this.projection);
        return clone;
    }


    //------------------------------------------------
    // setup and lifecycle management

    @Override
	public void mousePressed(MouseEvent e) {
	}

    public void wire( QFullProjection projection )
    {
        // The cast requires an internal full projection. A new cell context is bound to each
        // projection that is wired.
        this.projection = (QInternalFullProjection)projection;
        this.cellContext = new CellRenderContext( this.projection );
    }

    public void unwire()
    {
        projection = null;
    }

    public void setHighlighter( ICellHighlighter highlighter )
    {
        // Repaints only when the highlighter actually changes by ObjectUtilities.equals, so
        // setting the same one again does nothing.
        if ( !ObjectUtilities.equals( this.highlighter, highlighter ) )
        {
            this.highlighter = highlighter;
            context.repaint();
        }
    }

    public ICellHighlighter getHighlighter()
    {
        return highlighter;
    }

    //------------------------------------------------
    // grid renderer support

    public void setContext( QMatrixGridComponent.QRendererContext context )
    {
        this.context = context;
    }

    /**
     * Fills the shared cellContext for one cell. The editing flag only changes how the value is
     * formatted into stringValue.
     */
    private void setupCellContext( int row, int column, boolean printing, boolean editing )
    {
        cellContext.row = row;
        cellContext.column = column;
        cellContext.printing = printing;

        XCoordinate cellCoord = projection.getCoordinateAt( row, column );
        // The cell may be null; the alignment check below allows for that.
        QInternalCell cell = projection.getMatrix().getCell( cellCoord );
        cellContext.setCell(cell);
        cellContext.format = projection.getCellFormatAt( row, column );
        cellContext.stringValue = projection.getFormattedValueFor(cell, (QSingleCellFormat)cellContext.format, editing);
        // Only number cells align right by default. Text and missing cells align left.
        cellContext.automaticAlignment = (cell != null && cell.isNumber()) ?
                                                     Alignment.HorizontalAlignment.Right : Alignment.HorizontalAlignment.Left;
        
        QInternalProjectionRange selection = context.getProjectionSelection();
        // Selection and focus are shown only on screen, and only while the grid paints the
        // selection, so printed pages show neither.
        if ( !printing && selection != null && context.isPaintingSelection() )
        {
            cellContext.selected = selection.contains( row, column );
            cellContext.focused = selection.isTargetCell( row, column );
        }
        else
        {
            cellContext.selected = false;
            cellContext.focused = false;
        }

        // A cell counts as highlighted only when the highlighter returns a non-null paint for its
        // coordinate.
        if ( !printing && highlighter != null )
        {
            cellContext.highlitPaint = highlighter.getCellBackgroundHighlightPaint( cellCoord );
            cellContext.highlit = cellContext.highlitPaint != null;
        }
        else
        {
            cellContext.highlit = false;
        }
    }

    public int getCellPreferredHeight( int oi, int ci, int width )
    {
        // The chain is set up with no graphics because these calls only measure, they do not
        // paint.
        rendererChain.setup( null );
        setupCellContext( oi, ci, false, false );
        return rendererChain.getPreferredHeight( cellContext, width );
    }

    public int getCellPreferredWidth( int oi, int ci, int height )
    {
        rendererChain.setup( null );
        setupCellContext( oi, ci, false, false );
        return rendererChain.getPreferredWidth( cellContext, height );
    }

    public String getToolTipText( int oi, int ci, Point p )
    {
        rendererChain.setup( null );
        setupCellContext( oi, ci, false, false );

        Rectangle cellBounds = projection.getCellBounds( oi, ci );
        StringBuilder tip = new StringBuilder();
        // Every renderer may append to the same builder. If two renderers add "A" and "B", the tip
        // is the text "AB" behind the HTML prefix.
        for ( ICellRenderer<QTableCellContext> renderer : renderers )
        {
            renderer.getTooltipText( p, tip, cellContext, cellBounds );
        }
        // An empty builder returns null, meaning the cell has no tooltip.
        if ( tip.length() > 0 )
        {
            // The HTML prefix makes Swing render the tip as HTML in a smaller font.
            tip.insert( 0, "<HTML><font face=\"San Serif\" size=\"-1\">" );
            return tip.toString();
        }
        return null;
    }

    /**
     * Returns null for calculated cells, and while the model frame for the component is showing a
     * semi-modal dialog.
     */
    public IEditor getEditor( int oi, int ci, InputEvent event, QEditContext editContext )
    {
		// Get the Sytalin Model frame.
		// Don't let the cell be edited if Sytalin is showing a semi modal
		// dialog.
		boolean semiModel = false;
		if (ModelFrame.getModelFrameFor(editContext.getComponent()) != null) {
			semiModel = ModelFrame.getModelFrameFor(editContext.getComponent()).isShowingSemiModalDialog(); 
					
		}
		
		if (!projection.isCellCalculated(oi, ci) && !semiModel) {
			Iterator<ICellEditor<QTableCellContext>> iterator = editors.iterator();
			setupCellContext(oi, ci, false, true);
			// Stops asking editors once one consumes the event, even if that editor returned null.
			// A null event lets every editor be asked.
			while (iterator.hasNext() && (event == null || !event.isConsumed())) {
				ICellEditor<QTableCellContext> cellEditor = iterator.next();
				IEditor editor = cellEditor.getEditorComponent(event, cellContext, editContext);
				if (editor != null) {
					return editor;
				}
			}
		}
        return null;
    }

    public void renderCell( Graphics2D graphics, Rectangle r, int oi, int ci, boolean printing )
    {
        setupCellContext( oi, ci, printing, false );

        // The focused cell is painted with the editor chain, and all other cells with the renderer
        // chain.
        RenderChain chain = cellContext.focused ? editorChain : rendererChain;
        chain.setup( graphics );
        // The background is painted before the contents so the contents lie on top. The chain is
        // reset between the two passes and cleared afterwards.
        chain.paintBackground( graphics, r, cellContext );
        chain.reset();
        chain.paintContents( graphics, r, cellContext );
        chain.clear();

        // The target box is drawn last, over the cell's contents.
        if ( cellContext.focused )
            paintTargetBox( graphics, r, oi, ci );

    }

    private void paintTargetBox( Graphics2D graphics, Rectangle r, int oi, int ci )
    {
        if ( projection.canSetCellValue( oi, ci ) )
        {
            graphics.setStroke( new BasicStroke( 1 ) );
            graphics.setColor( Color.darkGray );
            // The width and height are reduced by one so the one-pixel outline stays inside r.
            graphics.drawRect( r.x, r.y, r.width - 1, r.height - 1 );
        }
    }

    public String getName( int oi, int ci )
    {
        return projection.getMatrix().getCellName( projection.getCoordinateAt(oi, ci) );
    }

    @SuppressWarnings("unchecked")
    public <V> V getProperty( int oi, int ci, XAnonymousProperty<V> key )
    {
        // Unchecked cast: it relies on the matrix storing a value of the key's type under that
        // key.
        return (V)projection.getMatrix().getCellProperty(projection.getCellAt( oi, ci ), key);
    }

    public Object getValue( int oi, int ci )
    {
        return projection.getFormattedValueAt( oi, ci, true );
    }

    public <V> void setProperty( int oi, int ci, XAnonymousProperty<V> key, V value )
    {
        projection.getMatrix().setCellProperty( projection.getCellAt( oi, ci ), key, value );
    }

    /**
     * A QValue is stored as it is. Any other object is passed as its text to the projection to be
     * parsed, so a null value fails at toString.
     */
    public void setValue( int oi, int ci, Object value )
    {
        if ( value instanceof QValue )
            projection.setCellValue( (QValue)value, oi, ci );
        else
        {
            try
            {
                projection.setFormattedValueAt( value.toString(), oi, ci, false );
            }
            catch (ValidationException e)
            {
                // When validation fails, the error is shown and the cell is then set to the empty
                // value rather than being left as it was.
                JOptionPane.showMessageDialog(context.getComponent(), e.getMessage(),
                                              Messages.getString("SpreadsheetGridRenderer_ConstraintValidationFailedTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ 
                projection.setCellValue(QValueFactory.cEmptyValue, oi, ci);
            }
        }
    }


    //------------------------------------------------
    // helpers


    private void updateRenderers()
    {
        // Replaces both lists wholesale with the extensions registered for table body cells.
        renderers = CellRendererExtensionManager.instance().getRenderers("table-body", QTableCellContext.class);
        editors = CellRendererExtensionManager.instance().getEditors("table-body", QTableCellContext.class);
        rendererChain = new RenderChain(renderers);
        editorChain = new RenderChain(editors);
    }
    
    //------------------------------------------------
    // nested types
    private class RenderChain extends RenderContext<QTableCellContext>
    {
        /**
         * Starts with no component; setup takes the component from the grid context. A headerAxis
         * of 0 marks body cells.
         */
        public RenderChain( List<? extends ICellPainter<QTableCellContext>> renderers )
        {
            super( renderers, null );
            headerAxis = 0;
        }

        public double getScale()
        {
            // The scale follows the projection's current scale each time it is read.
            return projection.getScale();
        }

        public QRenderContext<QTableCellContext> createPainterRenderContext() 
        {
        	// The sub-context always uses the renderer list, even when this chain was built from
        	// the editors, and it shares this chain's graphics.
        	RenderChain painters = new RenderChain(SpreadsheetGridRenderer.this.renderers); 
        	painters.setup(graphics);
        	return painters;
        }
        
        public void setup( Graphics2D g )
        {
            // Clears the chain before each use and takes the component from the context again, so
            // the chain follows the current grid component.
            clear();
            setGraphics( g );
            component = context.getComponent();
        }
    }
}
