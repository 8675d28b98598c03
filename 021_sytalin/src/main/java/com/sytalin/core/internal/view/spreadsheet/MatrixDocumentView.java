/*
 * A document view over a single matrix projection. It keeps the view's name in step with the
 * projection, and the matrix name in step with it for modeling matrices. The current projection
 * carries a name listener that setView moves to each newly attached projection. The view also
 * supplies page and print settings, copying to the clipboard, the chain of find contexts and
 * cell-value find and replace, and it hands out its own interfaces with the projection's
 * interfaces as a fallback. Cloning runs inside an XCloneContext begin/end pair.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.iapi.QFindableTypes;
import com.sytalin.core.iapi.clipboard.ProjectionClipboardWriter;
import com.sytalin.core.iapi.dhtml.DHTMLWriterRegistry;
import com.sytalin.core.iapi.print.PrintComponentChoice;
import com.sytalin.core.iapi.print.QPageFormat;
import com.sytalin.core.iapi.print.QSpreadsheetPageFormat;
import com.sytalin.core.iapi.view.ModelDocumentView;
import com.sytalin.core.iapi.view.QInternalDocumentView;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.core.iapi.view.QProjectedViewFindVisitor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalMatrixView;
import com.sytalin.core.internal.dhtml.SpreadsheetViewWriter;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.find.IFindable;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.clipboard.IDataFlavorContributor;
import com.dornelix.general.core.iapi.clipboard.SingleFlavorTransferable;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.find.FindResultSet;
import com.dornelix.general.core.iapi.find.IFindContext;
import com.dornelix.general.core.iapi.find.IFinder;
import com.dornelix.general.core.iapi.find.XFindOptions;
import com.dornelix.general.core.iapi.find.XFindResultSet;
import com.dornelix.general.core.iapi.role.CurrentSession;

import java.util.List;
import java.util.Set;

public class MatrixDocumentView
    extends ModelDocumentView
    implements QInternalMatrixView, IDataFlavorContributor, IFindContext, IFinder
{

    static {
        // Runs once, when the class is initialised, so the DHTML writer is registered for every
        // instance.
        DHTMLWriterRegistry.instance().registerViewWriter( MatrixDocumentView.class, new SpreadsheetViewWriter() );
    }

    /**
     * Bound in createListeners and attached to whatever projection is current by setView.
     */
    protected IPropertyObject.Mutable.Listener projectionNameListener;

    /**
     * Called from the constructor and for a copy, so a copy's listener is bound to the copy before
     * setView attaches it.
     */
    @Override
    protected void createListeners()
    {
        super.createListeners();
        projectionNameListener = new IPropertyObject.Mutable.Listener()
        {
            public <T extends IPropertyObject.Mutable, V> void propertyDidChange( T object,
                XProperty<? super T, V> property, V oldValue, V newValue )
            {
                // In this class isModelingMatrix always returns false, so the matrix is renamed
                // only where that method returns true.
                if ( property.equals( IHasName.name ) && isModelingMatrix() )
                {
                    getProjection().getMatrix().setName( getProjection().getName() );
                }
            }
        };
    }

    public MatrixDocumentView()
    {
        this( null );
    }

    public MatrixDocumentView( QInternalMatrix table )
    {
        // A null table leaves the view without a projection until setView or initFromTable is
        // called.
        if ( table != null )
        {
            initFromTable( table );
        }
    }

    @Override
    protected void _setModelDocument( QModelDocument newDocument )
    {
        // Reconciles a stored viewName with the projection's own name when the view joins a
        // document.
        if ( newDocument != null && !isModelingMatrix() )
        {
            if ( viewName != null && !viewName.equals( getShortName() ) )
            {
                // When the current XML context's tag version is 3000 or higher, the projection's
                // name wins. For example, a viewName of "Sales" against a projection named
                // "Table1" becomes "Table1". With an older context or no context at all, the
                // projection is renamed "Sales" instead.
                if ( XMLContext.getCurrentContext() != null && XMLContext.getCurrentContext().getTagVersion() >= 3000 )
                {
                    viewName = getShortName();
                }
                else
                {
                    // The rename is run through CurrentSession.performInsecurely rather than by
                    // calling setName directly.
                    CurrentSession.performInsecurely( new VoidOperation()
                    {
                        public void execute()
                        {
                            setName( viewName );
                        }
                    } );
                }
            }
        }
        // The name is settled before the superclass attaches the document.
        super._setModelDocument( newDocument );
    }

    public void initFromTable( QInternalMatrix table )
    {
        setView( new Projection( table ) );
    }

    @Override
    public void initFromDocumentView( QInternalProjectedView other )
    {
        super.initFromDocumentView( other );
    }

    public boolean canCreateMatrixView()
    {
        // True only when there is a document and that document accepts another view.
        if ( document != null )
        {
            if ( document.canAddDocumentView() )
            {
                return true;
            }
        }
        return false;
    }

    public QInternalMatrixView createMatrixView()
    {
        if ( canCreateMatrixView() )
        {
            // The new view is built from this one and is registered with the document, with this
            // view passed as its source. When a view cannot be created, null is returned.
            QInternalMatrixView newView = QInternalMatrixView.cFactory.create( this );
            document.addDocumentView( this, newView );
            return newView;
        }
        return null;
    }

    @Override
    public QInternalDocumentView createNewView()
    {
        return createMatrixView();
    }

    @Override
    public void setView( QFullProjection view )
    {
        // The listener has to be removed from the old projection before super.setView replaces it.
        // Otherwise the old projection would keep renaming through this view.
        if ( getProjection() != null )
        {
            getProjection().removeListener( projectionNameListener );
        }
        super.setView( view );
        if ( getProjection() != null )
        {
            getProjection().addListener( projectionNameListener );
        }
    }

    @Override
    public boolean canSetName()
    {
        // A modeling matrix takes its rename permission from the matrix itself. Every other view
        // uses the superclass rule.
        if ( isModelingMatrix() && getMatrix() != null )
        {
            return getMatrix().canSetName();
        }
        return super.canSetName();
    }

    public String getNamePrefix()
    {
        return Messages.getString( "SpreadsheetDocumentView0" ); //$NON-NLS-1$
    }

    public QSpreadsheetPageFormat getSpreadsheetPageFormat()
    {
        // The page format is created lazily on first use and reused after that.
        if ( spreadsheetPageFormat == null )
            spreadsheetPageFormat = QSpreadsheetPageFormat.cFactory.create( this );
        return spreadsheetPageFormat;
    }

    public QPageFormat getPageFormat()
    {
        return getSpreadsheetPageFormat();
    }

    public void setSpreadsheetPageFormat( QSpreadsheetPageFormat pf )
    {
        super.setSpreadsheetPageFormat( pf );
        // The superclass stores the format first, so listeners that read it back see the new one.
        for ( QInternalMatrixView.Listener l : getListenerArray( QInternalMatrixView.Listener.class ) )
        {
            l.spreadsheetPageFormatChanged( this );
        }
    }

    public PrintComponentChoice[] getPrintComponentChoices()
    {
        // Index 0 is the table and index 1 is the notes. setPrintComponentChoices reads the same
        // two positions.
        PrintComponentChoice choices[] = new PrintComponentChoice[ 2 ];
        choices[ 0 ] = new PrintComponentChoice( Messages.getString( "SpreadsheetDocumentView_TablePrintChoice" ),
            getSpreadsheetPageFormat().isPrintComponent() );
        choices[ 1 ] = new PrintComponentChoice( Messages.getString( "SpreadsheetDocumentView_NotesPrintChoice" ),
            getNotesPageFormat().isPrintComponent() );
        return choices;
    }

    public void setPrintComponentChoices( PrintComponentChoice[] choices )
    {
        // A null array is ignored. Any non-null array must have at least two entries.
        if ( choices != null )
        {
            getSpreadsheetPageFormat().setPrintComponent( choices[ 0 ].isSelected() );
            getNotesPageFormat().setPrintComponent( choices[ 1 ].isSelected() );
        }
    }

    public boolean isModelingMatrix()
    {
        return false;
    }

    @Override
    public MatrixDocumentView clone()
    {
        // The finally block makes sure end() runs even if cloning throws, so the begin/end pair
        // always closes.
        XCloneContext.cInstance.begin();
        try
        {
            MatrixDocumentView clone = XCloneContext.cInstance.clone( this, (MatrixDocumentView)super.clone() );
            if ( spreadsheetPageFormat != null )
            {
                // The page format is copied so that the clone does not share it. When it was never
                // created, the clone also has none.
                clone.spreadsheetPageFormat = spreadsheetPageFormat.clone();
            }
            return clone;
        }
        finally
        {
            XCloneContext.cInstance.end();
        }
    }

    @Override
    public MatrixDocumentView createCopy()
    {
        return (MatrixDocumentView)super.createCopy();
    }

    public boolean canCopyView()
    {
        return cCanCopyView.checkPermission( this, null );
    }

    public void copyView()
    {
        // The permission is checked before any copy is made. When a delegate is set, it takes over
        // the copy entirely.
        cCanCopyView.assertPermission( this, null );
        if ( copyDelegate != null )
        {
            copyDelegate.delegateCopyView();
        }
        else
        {
            // Without a delegate, a link to the current projection is written to the system
            // clipboard.
            ProjectionClipboardWriter.ViewLink clipboardWriter = new ProjectionClipboardWriter.ViewLink(
                getProjection(), null );
            clipboardWriter.writeToSystemClipboard();
        }
    }

    @Override
    public String getDescription()
    {
        if ( isModelingMatrix() )
            return Messages.getString( "SpreadsheetDocumentView4" ); //$NON-NLS-1$
        else
            return Messages.getString( "SpreadsheetDocumentView5" ); //$NON-NLS-1$
    }

    @Override
    public IFindable getNextFinder( IFindable current, QInternalFullProjectionCellRange selection )
    {

        QProjectedViewFindVisitor.Factory factory = QProjectedViewFindVisitor.cFactory;

        // Each call returns the context that follows the current one. Context names are compared
        // with ==, so current must report the same constant object. The cell-value context and any
        // unknown name both end the chain with null.
        if ( current == null )
            // first one to search
            return (IFindable)factory.create( QProjectedViewFindVisitor.cFormula, getProjection(), selection );
        else if ( current.getContextName() == QProjectedViewFindVisitor.cFormula )
            // then page items
            return (IFindable)factory.create( QProjectedViewFindVisitor.cPageItem, getProjection(), selection );
        else if ( current.getContextName() == QProjectedViewFindVisitor.cPageItem )
            // then row items
            return (IFindable)factory.create( QProjectedViewFindVisitor.cRowItem, getProjection(), selection );
        else if ( current.getContextName() == QProjectedViewFindVisitor.cRowItem )
            // then row item descriptions
            return (IFindable)factory.create( QProjectedViewFindVisitor.cRowItemDescriptor, getProjection(), selection );
        else if ( current.getContextName() == QProjectedViewFindVisitor.cRowItemDescriptor )
            // then column items
            return (IFindable)factory.create( QProjectedViewFindVisitor.cColumnItem, getProjection(), selection );
        else if ( current.getContextName() == QProjectedViewFindVisitor.cColumnItem )
            // then column item descriptions
            return (IFindable)factory.create( QProjectedViewFindVisitor.cColumnItemDescriptor, getProjection(),
                selection );
        else if ( current.getContextName() == QProjectedViewFindVisitor.cColumnItemDescriptor )
            // lastly the cell values
            return (IFindable)factory.create( QProjectedViewFindVisitor.cCellValue, getProjection(), selection );

        // nothing left to search
        return null;
    }

    /**
     * The find bar and the advanced find: every match in the values the view's cells show. A
     * replaced value is set as typed, where the cell is not calculated and takes input.
     */
    public XFindResultSet find( String searchTerm, XFindOptions options )
    {
        final QInternalFullProjection projection = getProjection();
        final FindResultSet results = new FindResultSet( searchTerm, this );
        // When the cell-values type is inactive, the result set is returned empty. The row and
        // column leaf counts are read again on every pass through the loops.
        if ( options.isTypeActive( QFindableTypes.CELL_VALUES_TYPE ) )
            for ( int row = 0; row < projection.getRowAxis().getLeafItemCount(); row++ )
                for ( int column = 0; column < projection.getColumnAxis().getLeafItemCount(); column++ )
                {
                    final QInternalCell cell = projection.getCellAt( row, column );
                    // Each cell gets three lambdas: one supplies its formatted display value, one
                    // decides whether it may be replaced, and one writes a replacement through the
                    // projection without validation.
                    results.addAllResults( cell, () -> projection.getFormattedValueFor( cell.getLocation(), false ), options,
                        QFindableTypes.CELL_VALUES_TYPE, QProjectedViewFindVisitor.cCellValue,
                        ( c, s ) -> !getMatrix().isCalculated( c.getLocation() ) && getMatrix().canSetCellValue( c.getLocation() ),
                        ( c, s ) -> projection.setUnvalidatedFormattedValueAt( s, c.getLocation() ) );
                }
        return results;
    }

    public boolean canExport( int exportType )
    {
        // Every export type is accepted.
        return true;
    }

    public Class<?> getPrimaryType()
    {
        return isModelingMatrix() ? QModelingMatrixView.class : QMatrixView.class;
    }

    public String getName()
    {
        // Returns the full name, while setName and getShortName work with the short name.
        return getFullName();
    }

    public void setName( String newValue )
    {
        String oldValue = getShortName();
        // Renaming the projection also fires projectionNameListener, which updates the matrix name
        // for modeling matrices.
        getProjection().setName( newValue );
        if ( !isModelingMatrix() )
        {
            // Only non-modeling views keep their own viewName. For these, the change is posted and
            // listeners get the old and new short names.
            new ValueChange<String>( oldValue, newValue )
            {
                @Override
                protected void set( String value )
                {
                    viewName = value;
                }
            }.post();

            notifyNameChanged( oldValue, newValue );
        }
    }

    public String getShortName()
    {
        // A modeling matrix takes its short name from the matrix. Every other view takes it from
        // the projection.
        if ( isModelingMatrix() )
        {
            return getProjection().getMatrix().getName();
        }
        else
        {
            return getProjection().getName();
        }
    }

    public List<IFormatable> getFormatableChildren()
    {
        return CollectionUtilities.createArrayList(); // no children
    }

    public void contributeTransferables( SubxTransferableCollection transferableCollection )
    {
        transferableCollection.addDataFlavor( cSpreadsheetViewFlavor, new SingleFlavorTransferable(
            cSpreadsheetViewFlavor )
        {
            @Override
            protected Object getTransferData()
            {
                // The transfer data is this view itself, and it is returned when the flavor's data
                // is requested.
                return MatrixDocumentView.this;
            }
        } );
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public Set<Class<?>> getAllInterfaces()
    {
        Set<Class<?>> set = super.getAllInterfaces();
        // The interfaces from the superclass are extended with all interfaces of the projection.
        set.addAll( AdaptableUtilities.getAllInterfaces( getProjection() ) );
        return set;
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public <T> T getInterface( Class<T> clazz )
    {
        T val = super.getInterface( clazz );
        if ( val == null )
        {
            // The view's own interface wins, and the projection is asked only when the superclass
            // returns null.
            val = AdaptableUtilities.getInterface( getProjection(), clazz );
        }

        return val;
    }
}
