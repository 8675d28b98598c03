/*
 * Runs the wizard that configures a data link from a two-dimensional data source into a sink for a
 * model. Its static entry points decide whether an import is possible and start one from the
 * clipboard or from a drilldown source. The constructors reuse a link found for the frame's
 * projected view, or build a new one from the partial configuration kept for the model. They then
 * arrange the wizlets: a source wizlet followed by a sink wizlet, or only a sink wizlet when the
 * given first pane is a sink pane. The size of the last dialog is kept statically when the wizard
 * finishes or is cancelled, and it becomes the preferred size of the next wizard.
 */
package com.sytalin.datalink.ui.iapi;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.clipboard.CSVDataFlavor;
import com.sytalin.core.iapi.clipboard.TabDelimitedDataFlavor;
import com.sytalin.core.iapi.clipboard.XMLSpreadsheetDataFlavor;
import com.sytalin.core.iapi.data.RawSpreadsheetData;
import com.sytalin.datalink.core.api.QDataLink;
import com.sytalin.datalink.core.api.ITwoDimensionalDataSink;
import com.sytalin.datalink.core.api.QDataLinkManager;
import com.sytalin.datalink.core.api.QSavedDataLink;
import com.sytalin.datalink.core.api.TwoDimensionalDataSinkException;
import com.sytalin.datalink.core.iapi.DataLink;
import com.sytalin.datalink.core.iapi.source.drilldown.Drilldown2DDataSource;
import com.sytalin.datalink.ui.api.DataLinkSinkWizlet;
import com.sytalin.datalink.ui.api.DataLinkSinkWizletPane;
import com.sytalin.datalink.ui.api.QDataLinkWizard;
import com.sytalin.datalink.ui.iapi.source.DataLinkDataSourceWizlet;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.SytalinWizard;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.clipboard.SystemClipboard;
import com.dornelix.general.core.iapi.data.BufferedLineReader;
import com.dornelix.general.core.iapi.data.RawTextData;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.core.iapi.text.XText2DDataSource;
import com.dornelix.general.data.ui.api.DataSourceWizlet;
import com.dornelix.general.data.ui.api.DataSourceWizletPane;
import com.dornelix.general.data.ui.iapi.text.TW2_DelimiterPane;
import com.dornelix.general.data.ui.iapi.text.TW3_DataTypePane;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

public class DataLinkWizard extends SytalinWizard implements QDataLinkWizard
{
    /**
     * Checks if text data can be imported from the clipboard into Sytalin.
     * 
     * @return true if there is text in the correct format on the clipboard, and
     *         Sytalin can create a data source for it
     */
    public static boolean canImportFromClipboard(QModelDocumentFrame pframe)
    {
        // The text data source factory must be registered, because the clipboard import creates
        // its source from it.
        if (TwoDimensionalDataSourceRegistry.instance().findFactory(
                "text-data-source" ) == null)
        {
            return false;
        }

        if (!canImportData( pframe ))
        {
            return false;
        }

        // Any one of the three formats is enough; the import tries XML spreadsheet data first,
        // then CSV, then tab-delimited.
        if (XMLSpreadsheetDataFlavor.clipboardContainsXMLSpreadsheet()
                || CSVDataFlavor.clipboardContainsCSV()
                || TabDelimitedDataFlavor.clipboardContainsTabDelimitedValues())
        {
            return true;
        }
        return false;
    }

    /**
     * Imports text data from the clipboard into Sytalin.
     * 
     * @param pframe
     *            the model frame we are importing into
     * @throws IOException
     */
    public static void doImportFromClipboard(final QModelDocumentFrame pframe)
            throws IOException
    {
        // The checks are repeated here, so calling this when nothing can be imported only beeps
        // and returns.
        if (!canImportFromClipboard( pframe ))
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        ITwoDimensionalDataSourceFactory<?> tempFactory = TwoDimensionalDataSourceRegistry.instance().findFactory(
                "text-data-source" );
        // The cast requires the text-data-source factory to create an XText2DDataSource.
        XText2DDataSource source = (XText2DDataSource) tempFactory.create();
        final WizardPane initialPane;
        RawTextData rawData = null;
        try
        {
            // first see if we have XML spreadsheet data to import
            rawData = RawSpreadsheetData.rawTextDataFromXMLSpreadsheetClipboard();
        } catch (Throwable t)
        {
            // Any failure while reading XML spreadsheet data is reported once, through the soft
            // exception and a dialog showing the root cause's class and message, and no wizard
            // opens.
            Throwable rootCause = ExceptionUtilities.getRootCause( t );
            SoftException.raise( "com.sytalin.datalink.ui.api.DataLinkWizard", //$NON-NLS-1$
                rootCause.getMessage(), rootCause );
            SubxOptionPane.showNotifyWithDetailsDialog( pframe.getFrame(),
                       Messages.getString( "DataLinkWizard0" ), //$NON-NLS-1$
                Messages.getString( "DataLinkWizard1" ), //$NON-NLS-1$
                rootCause.getClass() + " : " + rootCause.getMessage(), false ); //$NON-NLS-1$
            return;
        }
        // XML spreadsheet data starts the wizard at the data type pane. CSV and tab text start one
        // step earlier, at the delimiter pane, with the delimiter preset to a comma or a tab.
        if (rawData != null)
        {
            source.setData( rawData );
            initialPane = new TW3_DataTypePane();
        } else
        {
            // get hold of the data on the clipboard...
            BufferedLineReader reader = null;
            try
            {
                // CSV is preferred when the clipboard offers both CSV and tab-delimited data.
                // InputStreamReader without a charset decodes with the platform default.
                if (CSVDataFlavor.clipboardContainsCSV())
                {
                    reader = new BufferedLineReader(
                            new InputStreamReader(
                                    (InputStream) SystemClipboard.instance().getData(
                                            CSVDataFlavor.cCSVDataFlavor ) ) );
                    source.setDelimiters( "," ); //$NON-NLS-1$
                } else if (TabDelimitedDataFlavor.clipboardContainsTabDelimitedValues())
                {
                    reader = new BufferedLineReader(
                            TabDelimitedDataFlavor.getBestTextFlavor().getReaderForText(
                                    SystemClipboard.instance().getContents() ) );
                    source.setDelimiters( "\t" ); //$NON-NLS-1$
                }
            } catch (UnsupportedFlavorException e)
            {
                // these should not happen...
                throw new RuntimeException( Messages.getString( "DataLinkWizard5" ), //$NON-NLS-1$
                    e );
            }
            source.setData( (Reader) reader );
            initialPane = new TW2_DelimiterPane();
        }

        // The constructor picks its wizlets from the type of initialPane, so the two text panes
        // lead to a source wizlet followed by a sink wizlet.
        DataLinkWizard wiz = new DataLinkWizard( pframe, source, initialPane );
        wiz.run( pframe.getFrame() );
    }

    public static void doDrilldownImport(QModelDocumentFrame frame, Drilldown2DDataSource source)
    {
        // Starts at the preview pane with the drilldown source already set on the link.
        new DataLinkWizard( frame, source, new DataLinkPreviewPane() ).run( frame.getFrame() );
    }

    public static boolean canImportData(QModelDocumentFrame target)
    {
        // Short-circuits on a null frame or document; the cast requires the document to be a
        // QInternalModelDocument.
        if (target != null
                && target.getModelDocument() != null
                && ((QInternalModelDocument) target.getModelDocument()).canImportData())
        {
            return true;
        }

        return false;
    }

    public static boolean canEditDataLink(QModelDocumentFrame target)
    {
        if (target == null)
        {
            return false;
        }

        // Only frames that expose a projected view can edit a link, and the manager decides for
        // that view's matrix.
        QProjectedView pView = target.getInterface(
                QProjectedView.class );
        if (pView != null)
        {
            return QDataLinkManager.cInstance.canUpdateDataLink(
                    pView.getProjection().getMatrix() );
        }
        return false;
    }

    /**
     * Shared by every wizard. The weak keys let an entry disappear once its model is no longer
     * strongly reachable elsewhere.
     */
    protected static Map<QInternalModel, Map<String, Object>> cPartialConfigurations = new WeakHashMap<QInternalModel, Map<String, Object>>();

    /**
     * Null until the first finish or cancel, so the first wizard uses the default preferred size.
     */
    private static Dimension sSize = null;

    /**
     * The link being configured, the wizlet of its sink, and the saved link it was loaded from.
     */
    protected QDataLink link;
    protected DataLinkSinkWizlet sinkWizlet;
    protected QSavedDataLink.Mutable savedDataLink;
    /**
     * Uses the same message key as the title passed to the superclass, so updateTitle can restore
     * the plain title.
     */
    protected final String baseTitle = Messages.getString( "DataLinkWizard7" ); //$NON-NLS-1$

    public DataLinkWizard(QModelDocumentFrame frame, ITwoDimensionalDataSource source,
            WizardPane initialPane)
    {
        // The delegated constructor skips the existing-link lookup and adds no wizlets; the link
        // it builds is replaced just below.
        this( frame, false, false );

        Map<String, Object> config = cPartialConfigurations.get( frame.getModel() );
        link = new DataLink( frame.getModel(), config );
        link.setSource( source );

        // When the pane is neither a sink pane nor a source pane, no wizlet is set and sinkWizlet
        // stays null.
        if (initialPane instanceof DataLinkSinkWizletPane)
        {
            DataLinkSinkWizlet sink = new DataLinkSinkWizlet( this, link, frame );
            sink.setInitialPane( initialPane );
            setInitialWizlet( sink );
            sinkWizlet = sink;
        } else if ((Object) initialPane instanceof DataSourceWizletPane)
        {
            DataSourceWizlet source_ = new DataLinkDataSourceWizlet( this, source );
            source_.setInitialPane( initialPane );
            DataLinkSinkWizlet sink = new DataLinkSinkWizlet( this, link, frame );
            setInitialWizlet( source_ );
            addWizlet( sink );
            sinkWizlet = sink;
        }
    }

    public DataLinkWizard(QModelDocumentFrame frame, boolean checkForExisting)
    {
        this( frame, checkForExisting, true );
    }

    public DataLinkWizard(QModelDocumentFrame frame, boolean checkForExisting,
            boolean initialWizlets)
    {
        super( frame, Messages.getString( "DataLinkWizard7" ) ); //$NON-NLS-1$

        setName( "DataLinkWizard" );

        QModelDocument document = frame.getModelDocument();

        link = null;
        // Without checkForExisting, or without a projected view or a link for its matrix, a new
        // link is built from the model's partial configuration, which may be null.
        if (checkForExisting)
        {
            QProjectedView pView = frame.getInterface(
                    QProjectedView.class );
            if (pView != null)
            {
                link = QDataLinkManager.cInstance.getLinkFor(
                        pView.getProjection().getMatrix() );
            }
        }
        if (link == null)
        {
            Map<String, Object> config = cPartialConfigurations.get( document.getModel() );
            link = new DataLink( document.getModel(), config );
        }
        // With initialWizlets false, the caller must set up the wizlets itself.
        if (initialWizlets)
        {
            DataSourceWizlet source = new DataLinkDataSourceWizlet(
                    this, link.getSource() );
            DataLinkSinkWizlet sink = new DataLinkSinkWizlet(
                    this, link, frame );
            setInitialWizlet( source );
            addWizlet( sink );
            sinkWizlet = sink;
        }
        setResizable( true );
    }

    @Override
    public QDataLink getState()
    {
        return link;
    }

    public QSavedDataLink.Mutable getSavedDataLink()
    {
        return savedDataLink;
    }

    /**
     * Configures the link as the saved one (null forgets it): its sink is made for this model and
     * given to the sink step. The source is set by the source step.
     *
     * @return the problem when the sink cannot be made
     */
    public Optional<String> setSavedDataLink(QSavedDataLink sdl)
    {
        // The stored value is what mutableCopy returns, not sdl itself. It is replaced before the
        // sink is attempted, so it stays set even when the sink fails.
        savedDataLink = sdl != null ? sdl.mutableCopy() : null;
        if (sdl != null)
        {
            try
            {
                // The sink is made for this frame's model; a failure returns its message and
                // leaves the link's sink unchanged.
                ITwoDimensionalDataSink sink = sdl.getSink( getModelFrame().getModel() );
                link.setSink( sink );
                // sinkWizlet can be null when no wizlet was set up, in which case only the link
                // receives the sink.
                if (sinkWizlet != null)
                {
                    sinkWizlet.setSinkFactory( sink.getFactory() );
                }
            } catch (TwoDimensionalDataSinkException e)
            {
                return Optional.of( e.getMessage() );
            }
        }
        return Optional.empty();
    }

    /**
     * Shows the current step in the title: with show, the wizard's title followed by the detail,
     * else the wizard's title alone.
     */
    public void updateTitle(String detail, boolean show)
    {
        // For example, with show true and detail "Preview" the title becomes the base title + " -
        // Preview"; a null detail or show false gives the base title alone.
        String text = show && detail != null ? baseTitle + " - " + detail : baseTitle; //$NON-NLS-1$
        // Before the dialog exists, the title change is dropped.
        if (getDialog() != null)
        {
            getDialog().setTitle( text );
        }
    }

    public void actionDoFinish()
    {
        // The size is captured before the superclass closes the wizard, so the next wizard opens
        // at the same size.
        sSize = getSize();
        super.actionDoFinish();
    }

    public void actionDoCancel()
    {
        sSize = getSize();
        super.actionDoCancel();
    }

    public Dimension getPreferredSize()
    {
        if (sSize == null)
        {
            return super.getPreferredSize();
        }
        return sSize;
    }

    public void updateConfiguration(QInternalModel model,
                                    Map<String, Object> configuration)
    {
        // A null configuration removes the model's entry, so the next wizard for that model starts
        // without a partial configuration.
        if (configuration != null)
        {
            cPartialConfigurations.put( model, configuration );
        } else
        {
            cPartialConfigurations.remove( model );
        }
    }
}
