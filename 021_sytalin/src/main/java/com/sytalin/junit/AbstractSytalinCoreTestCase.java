/*
 * Base JUnit case that starts the framework, fetches the model document application and routes
 * calculation-thread failures into a shared exception field. setUp registers a listener that
 * attaches to the model of every document opened afterwards. tearDown waits for pending
 * calculations, detaches from and closes each open document, then rethrows any recorded failure
 * through checkException before restoring the application's exception handling.
 */
package com.sytalin.junit;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.document.core.api.XDocument;
import com.dornelix.document.core.api.XDocumentApplication;
import com.dornelix.framework.Framework;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.junit.SubxTestCase;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;

public abstract class AbstractSytalinCoreTestCase extends SubxTestCase {
    
    protected QInternalModelDocumentApplication sytalin;

    /**
     * Holds the last failure reported by a calculation thread or a document close. A later failure
     * overwrites an earlier one, and checkException clears it.
     */
    protected Throwable exception;

    protected final QModel.CalculationThreadListener calcListener = new QModel.CalculationThreadListenerAdapter() {
        public void calculationThreadException( final QModel sender, final Throwable exception ) {
            AbstractSytalinCoreTestCase.this.exception = exception;
        }
    };

    protected final XDocumentApplication.Listener appListener = 
        new XDocumentApplication.ListenerAdapter() {
            // Attaches calcListener to each document's model as the document opens, so errors on
            // calculation threads are recorded.
            public void applicationDocumentOpened( final XDocumentApplication< ? > sender, final XDocument document ) {
                ( (QModelDocument)document ).getModel().addListener( calcListener );
            }
        };

    public AbstractSytalinCoreTestCase() {
        super();
    }

    public AbstractSytalinCoreTestCase( final String name ) {
        super( name );
    }

    @Override
    @Before
    public void setUp() throws Exception {
        super.setUp();

        Framework.instance().start();

        sytalin = QInternalModelDocumentApplication.cFactory.getInstance();

        exception = null;

        sytalin.addListener( appListener );
        // Turned off for the test and turned back on in tearDown.
        sytalin.setHandleExceptions( false );
    }

    @Override
    @After
    public void tearDown() throws Exception {
        Framework.instance().stop();

        if( sytalin != null ) {
            try {
                // The open documents are first gathered into a new list, and then the loop closes
                // them.
                for( QModelDocument document : CollectionUtilities.createArrayList( sytalin.getOpenDocuments() ) ) {
                    // Waits for calculation first, so an error from a late calculation is still
                    // recorded before the listener is removed.
                    document.getModel().waitForCalculationToComplete();
                    document.getModel().removeListener( calcListener );
                    try {
                        document.closeDocument();
                    }
                    catch( Throwable t ) {
                        // A close failure is recorded rather than thrown, so the remaining
                        // documents still get closed.
                        exception = t;
                    }
                }

                checkException();
            }
            catch( Throwable t ) {
                // Checked and runtime exceptions pass through unchanged. Errors and other
                // Throwables are wrapped, because tearDown may only throw Exception.
                if( t instanceof Exception )
                    throw (Exception)t;
                throw new RuntimeException( t );
            }
            finally {
                // Runs whether or not cleanup threw, so the listener is removed and exception
                // handling is restored either way.
                System.gc();
                sytalin.removeListener( appListener );
                sytalin.setHandleExceptions( true );
                super.tearDown();
                System.out.println( "Model Count: " + QInternalModel.Util.getInstanceCount() );
            }
        }
    }

    protected String tempPath( final String name ) {
        try {
            String suffix = getSuffix( name );
            File tempFile = File.createTempFile( "temp", suffix );
            // The file is created empty on disk and is removed when the JVM exits; only its path
            // is returned.
            tempFile.deleteOnExit();
            return tempFile.getAbsolutePath();
        }
        catch( IOException ioe ) {
            throw new RuntimeException( ioe );
        }
    }

    /**
     * Rethrows a recorded exception wrapped in a RuntimeException and clears it.
     */
    public void checkException() throws Throwable {
        try {
            if( exception != null )
                throw new RuntimeException( exception );
        }
        finally {
            exception = null;
        }
    }
}
