package com.dornelix.general.data.ui.iapi;

import com.dornelix.general.core.api.SubxURL;
import com.dornelix.general.core.iapi.file.IHasURL;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.core.iapi.util.FileUtilities;
import com.dornelix.general.data.core.api.ForbiddenUrlException;
import com.dornelix.general.data.ui.api.DataSourceWizletPane;
import com.dornelix.general.ui.api.async.IAsyncCallback;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.actions.ValueActionBuilder;
import com.dornelix.general.ui.iapi.widgets.FileNameField;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.URLField;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * This class represents a wizard pane for choosing and editing
 * a 2D data source.
 * 
 *
 */
public class URLImportPane extends DataSourceWizletPane {

    //==================================================================
    // Fields
    //==================================================================
    
    protected FileNameField fileNameField;
    
    protected URLField urlField;
    
    /**
     * Shared by all URLImportPane instances; setURL stores the parent directory of the most
     * recently chosen file URL here.
     */
    protected static File lastDir;
    
    /**
     * While this field is true, {@link #canAdvance()} should return false.
     */
    private boolean testConnectionFailed = false;

    //==================================================================
    // Constructor
    //==================================================================
    
    /**
     * Construct a 2D import pane that takes DataSource as its source.
     *  
     * @param filenamePattern The filename pattern.
     * @param fileTypeDescription The file type description.
     * @param nextPane The next pane to advance to.
     */
    public URLImportPane(Pattern filenamePattern, String fileTypeDescription, DataSourceWizletPane nextPane) {
        this.setLayout(new BorderLayout());
        
        // The next pane is set before the widgets are built and update() runs, so the first update
        // already sees it.
        setNextPane(nextPane);
        
        this.add(createImportPane(Messages.getString("FileImportPane_Title"), filenamePattern, fileTypeDescription), BorderLayout.CENTER); 
                                  
        // Runs once the fields exist so the initial state reflects the source's current URL.
        update();
    }
    
    protected JComponent createImportPane(String msg, Pattern filenamePattern, String fileTypeDescription) {
        JPanel importPane = new JPanel();
        MigLayout migLayout = new MigLayout("insets 0, wrap", "[grow]", ""); //$NON-NLS-1$ //$NON-NLS-2$
        importPane.setLayout(migLayout);

        // instructions
        importPane.add(getHelpArea(msg));
        
        //----------------------------------
        // file address
        //----------------------------------
        importPane.add(new Label(Messages.getString("FileImportPane_ImportPrompt"))); //$NON-NLS-1$
        
        // The file and URL fields both write through setURL, so the source holds a single URL; a
        // chosen file is stored as a file URL.
        ValueAction<File> fileAction = new ValueActionBuilder<File>()
                .getter(this::getFile)
                .setter(v -> setFile(v))
                .enabler(this::canSetFile).build();

        fileNameField = new DataFileNameField(
                fileAction, 
                filenamePattern, 
                fileTypeDescription,
                getClass().getSimpleName()
                );

        importPane.add(fileNameField,"growx"); //$NON-NLS-1$
        
        //----------------------------------
        // url address
        //----------------------------------
        importPane.add(new Label(Messages.getString("URL"))); //$NON-NLS-1$
        
        ValueAction<SubxURL> urlAction = new ValueActionBuilder<SubxURL>()
                .getter(this::getURL)
                .setter(v -> setURL(v))
                .enabler(this::canSetURL).build();

        urlField = new URLField(urlAction);

        importPane.add(urlField,"growx"); //$NON-NLS-1$
        
        return importPane;
    }
    
    /**
     * Returns the 2D data source.
     * 
     * @return the 2D data source
     */
    public IHasURL.Mutable getURLSource() {
        return (IHasURL.Mutable)getSource();
    }
    
    //==================================================================
    // Configuration
    //==================================================================

    protected void setFile(File file) {
        // A null file clears the URL rather than leaving the previous one in place.
        if(file==null)
            setURL(null);
        else
            setURL(new SubxURL(file)); 
    }

    /**
     * @return true if a file can be set.  Defaults to true.
     */
    protected boolean canSetFile() {
        return true;
    }

    protected File getFile() {
        // Only a file URL gives a File; for other protocols this returns null, so the file field
        // shows nothing.
        if (getURLSource() != null && getURLSource().getURL() != null &&  getURLSource().getURL().isFile())
            return getURLSource().getURL().asFile();
        else
            return null;
    }
    
    protected void setURL(SubxURL url) {
        // Any edit clears the failed flag, so canAdvance can become true again once the user
        // changes the address.
        testConnectionFailed = false;
        // Assumes a source has been set; unlike getURL, this path has no null check.
        getURLSource().setURL(url);
        if (url != null) {
            if (url.isFile()) { //TODO OTHER PROTOCOLS?
                File file = url.asFile();
                if (file != null) {
                    // getParentFile() returns null for a root path, in which case lastDir becomes
                    // null.
                    lastDir = file.getParentFile();
                }
            } else {
                // a non-file url clears the file field
                fileNameField.setValue(null);
            }
        }
    }
    /**
     * @return true if a url can be set.  Defaults to true.
     */
    protected boolean canSetURL() {
        return true;
    }

    protected SubxURL getURL() {
        // Returns null while no source is set, which makes canAdvance false.
        return getSource() != null ? getURLSource().getURL() : null;
    }

    //==================================================================
    // Overridden methods
    //==================================================================

    /**
     * Returns true if this pane contains the necessary files.
     * 
     * @return true if this pane contains the necessary files
     */
    @Override
    public boolean canAdvance() {
        if (super.canAdvance()) {
            SubxURL url = getURL();
            // Non-file URLs are only checked for validity here; whether they can be reached is
            // tested later by testURL when moving forward. File URLs must point to an existing
            // file.
            return ! testConnectionFailed 
                    && url != null 
                    && url.isValid() 
                    && (! url.isFile() || FileUtilities.fileExists(url.asFile()));
        }
        else 
            return false;
        
    }

    //==================================================================
    // Validation
    //==================================================================

    @Override
    public void transition(boolean next, XWizard.Transition transition) {
        // Only forward transitions test the URL; going back skips the test.
        if (next)
           testURL(IAsyncCallback.create(exists -> {
                    if(exists)
                        sourceExists(transition);
                    else
                        connectionFailed(transition);
                }, throwable -> {
                    // Failures are judged by their root cause: only IOException and
                    // ForbiddenUrlException are reported to the user, and anything else is
                    // rethrown.
                    Throwable rootCause = ExceptionUtilities.getRootCause(throwable);
                    if(!(rootCause instanceof IOException || rootCause instanceof ForbiddenUrlException)) //NOSONAR
                        throw throwable;
                    
                    SOptionPane.showMessageDialog(
                            URLImportPane.this, 
                            rootCause.getClass().getSimpleName() + " : " + rootCause.getMessage(), //$NON-NLS-1$
                            Messages.getString("URLImportPane.ErrorTitle"), //$NON-NLS-1$
                            JOptionPane.ERROR_MESSAGE);
                    // After the error dialog, the transition is vetoed just as for a URL that does
                    // not exist.
                    connectionFailed(transition);
                }));
        else
            super.transition(next, transition);
    }
    
    protected void connectionFailed(final XWizard.Transition transition) {
        // The veto comes first, then the flag is set and update() runs so canAdvance reflects the
        // failure until the URL is edited.
        transition.veto();
        testConnectionFailed = true;
        update();
    }
    
    protected void sourceExists(final XWizard.Transition transition) {
        // Accepts directly; on the forward path super.transition is not called.
        transition.accept();
    }
    
    /**
     * Can this url be imported?  Default implementation returns true.
     * Subclasses should override when appropriate.
     * 
     * @param callback a callback that is passed back whether this url should be allowed to be imported.
     */
    protected void testURL(IAsyncCallback<Boolean> callback) {
        // The default succeeds synchronously. Overrides may call back later, or report failure,
        // which goes to the error handler in transition.
        callback.success(true);
    }
    
}
