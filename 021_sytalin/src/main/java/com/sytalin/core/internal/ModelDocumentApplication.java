/*
 * Application singleton for model documents. The constructor cleans launch options, roots the
 * preferences, installs the license manager, detects proxies and snapshots the registered
 * features. Edition, viewer mode and cell limits are then read from these. It builds the open,
 * save, import and export file-filter lists lazily and shares them statically. It imports Sytalin
 * and IMX files into new untitled, dirty documents, and exports with autosave suspended around a
 * recalculation. It also resolves model names, given as file URLs, relative or absolute paths, to
 * open documents by canonical path, falling back to the engine.
 */
package com.sytalin.core.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.iapi.Globals;
import com.sytalin.core.iapi.MaximumCellCountExceededException;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.core.iapi.QTemplatePreferences;
import com.sytalin.core.iapi.Version;
import com.sytalin.core.iapi.appfeature.AppFeature;
import com.sytalin.core.iapi.appfeature.AppFeatureRegistry;
import com.sytalin.core.iapi.file.ExportProperties;
import com.sytalin.core.iapi.file.filter.BackupFileFilter;
import com.sytalin.core.iapi.file.filter.DataFileFilter;
import com.sytalin.core.iapi.file.filter.ExcelFileFilter;
import com.sytalin.core.iapi.file.filter.IMXFileFilter;
import com.sytalin.core.iapi.file.filter.MHTFileFilter;
import com.sytalin.core.iapi.file.filter.NativeFileFilter;
import com.sytalin.core.iapi.file.filter.SytalinFileFilter;
import com.sytalin.core.iapi.file.filter.TemplateFileFilter;
import com.sytalin.core.iapi.file.filter.XMLOpenFileFilter;
import com.sytalin.core.iapi.file.filter.XMLSaveFileFilter;
import com.sytalin.core.internal.file.IMXImporter;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalEngine;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.document.core.iapi.DocumentApplication;
import com.dornelix.document.core.iapi.IUserDelegate;
import com.dornelix.general.core.api.SubxHandledException;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.config.LaunchOptions;
import com.dornelix.general.core.iapi.file.FileDictionary;
import com.dornelix.general.core.iapi.net.ProxyService;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.privilege.FileExists;
import com.dornelix.general.core.iapi.progress.ProgressInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class ModelDocumentApplication extends DocumentApplication<QModelDocument> implements QInternalModelDocumentApplication
{
    /*****************************************************************************************
     * 
     * Static
     * 
     *****************************************************************************************/
    private static List<FileFilter> impFilters;
    /**
     * All four filter lists are static, built on first request and then returned as the same
     * instances. Later changes to QTemplatePreferences.cEnableTemplates are not reflected.
     */
    private static List<FileFilter> expFilters;
    private static List<FileFilter> openFilters;
    private static List<FileFilter> saveFilters;

    /**
     * Copy of the registry's entries taken at construction; features registered later are not
     * seen.
     */
    private List<AppFeature> appFeatures;

    /*****************************************************************************************
     * 
     * Instance Variables
     * 
     *****************************************************************************************/
    private boolean sViewerApplication = false;

    /*****************************************************************************************
     * 
     * Construction
     * 
     *****************************************************************************************/
    @Override
    public SytalinInternalLicenseManager getLicenseManager()
    {
        // The cast holds because the constructor installs a SytalinInternalLicenseManager.
        return (SytalinInternalLicenseManager) super.getLicenseManager();
    }

    /**
     * Private; order matters. The preferences root is set from getApplicationShortName, which
     * reads only a constant, and the license manager must exist before getEdition or
     * getLicenseManager is used.
     */
    private ModelDocumentApplication()
    {
        LaunchOptions.cleanUpOptionsFile(Globals.cApplicationName);

        SubxPreferences.instance().setPreferencesRootNode(getPreferencesPath());
        this.licenseManager = new SytalinInternalLicenseManager(this);
        ProxyService.detectProxySettings();
        this.appFeatures = new ArrayList<AppFeature>(AppFeatureRegistry.instance().getAllEntries());
    }

    protected String getPreferencesPath()
    {
        // Lower-cases the short name and replaces only spaces. A short name like "Model Tool"
        // would give "com/model_tool".
        return "com/" + getApplicationShortName().toLowerCase().replace(' ', '_');
    }

    /*****************************************************************************************
     * 
     * Version
     * 
     *****************************************************************************************/
    public String getVersionString()
    {
        return Version.getVersion();
    }

    /*****************************************************************************************
     * 
     * Edition
     * 
     *****************************************************************************************/
    @Override
    public QModelDocumentApplication.Edition getEdition()
    {
        return getLicenseManager().getEdition();
    }

    /*****************************************************************************************
     * 
     * Application Names
     * 
     *****************************************************************************************/
    @Override
    public String getApplicationName()
    {
        // Viewer mode swaps in a localized viewer name; otherwise the Globals constant is used.
        if (isViewerApplication())
        {
            return Messages.getString("ModelDocumentApplication_ViewerAppName");
        }
        
        return Globals.cApplicationName;
    }

    @Override
    public String getApplicationShortName()
    {
        return Globals.cApplicationShortName;
    }

    public String getDocumentType()
    {
        return Messages.getString("ModelDocumentApplication2");
    }

    /*****************************************************************************************
     * 
     * Native
     * 
     *****************************************************************************************/
    public String getNativeFileExtension()
    {
        // char plus String concatenates, so an extension constant "abc" yields ".abc"; the same
        // pattern holds for the backup, XML and template extensions.
        return '.' + Globals.cFileExtension;
    }

    public String getNativeFileDescription()
    {
        return Printf.format(Messages.getString("ModelDocumentApplication0"), new Object[] {Globals.cApplicationName, Globals.cFileExtension});
    }

    /*****************************************************************************************
     * 
     * Auto Save File
     * 
     *****************************************************************************************/
    public String getAutoSaveFileExtension()
    {
        // Fixed suffix, not drawn from Globals like the other extensions.
        return ".auto";
    }

    /*****************************************************************************************
     * 
     * Backup File
     * 
     *****************************************************************************************/
    public String getBackupFileExtension()
    {
        return '.' + Globals.cBackupFileExtension;
    }

    /*****************************************************************************************
     * 
     * XML
     * 
     *****************************************************************************************/
    public String getXMLFileExtension()
    {
        return '.' + Globals.cXMLFileExtension;
    }

    public String getTemplateFileExtension()
    {
        return '.' + Globals.cTemplateFileExtension;
    }

    public String getXMLFileDescription()
    {
        return Printf.format(Messages.getString("ModelDocumentApplication1"), new Object[] {Globals.cApplicationShortName, Globals.cXMLFileExtension});
    }

    protected boolean isXMLFile(File file)
    {
        // Uses the same filter as the open dialog, so a file counts as XML exactly when that
        // filter accepts it.
        return new XMLOpenFileFilter().accept(file);
    }

    /*****************************************************************************************
     * 
     * File Filters
     * 
     *****************************************************************************************/
    /*
     * Open
     */
    public synchronized List<FileFilter> createOpenableFileFilters()
    {
        // Built on first call; callers share one mutable list, so anything a caller adds or
        // removes affects later callers.
        if (openFilters == null)
        {
            openFilters = new ArrayList<FileFilter>();
            openFilters.add(new NativeFileFilter());
            openFilters.add(new XMLOpenFileFilter());
            // The template filter is included only if templates were enabled when the list was
            // first built.
            if (QTemplatePreferences.cEnableTemplates)
            {
                openFilters.add(new TemplateFileFilter());
            }
            // Backup files can be opened but are absent from the saveable list.
            openFilters.add(new BackupFileFilter());
        }

        return openFilters;
    }

    /*
     * Save
     */
    public synchronized List<FileFilter> createSaveableFileFilters()
    {
        if (saveFilters == null)
        {
            saveFilters = new ArrayList<FileFilter>();
            saveFilters.add(new NativeFileFilter());
            saveFilters.add(new XMLSaveFileFilter());
            if (QTemplatePreferences.cEnableTemplates)
            {
                saveFilters.add(new TemplateFileFilter());
            }
         }

        return saveFilters;
    }

    /*
     * Import
     */
    public synchronized List<FileFilter> getImportableFileFilters()
    {
        if (impFilters == null)
        {
            // Arrays.asList returns a fixed-size list, so callers cannot add or remove filters
            // (UnsupportedOperationException); the order is Sytalin, then IMX.
            impFilters = Arrays.asList(new FileFilter[] {new SytalinFileFilter(), new IMXFileFilter() });
        }

        return impFilters;
    }

    /*
     * Export
     */
    public synchronized List<FileFilter> getExportableFileFilters()
    {
        if (expFilters == null)
        {
            expFilters = Arrays.asList(new FileFilter[] {new ExcelFileFilter(), new DataFileFilter(), new MHTFileFilter(), });
        }

        return expFilters;
    }

    /*********************************************************************************
     * Create a new default document
     *********************************************************************************/
    @Override
    public QModelDocument createDefaultDocument(boolean addToRecentFilesList)
    {
        // The template preferences are built from this application's user preferences; a null file
        // means no default template is set.
        File defaultFile = QTemplatePreferences.cFactory.create(getUserPreferences()).getDefaultTemplateFile();

        if (defaultFile != null)
        {
            // Existence is checked inside doPrivileged. An existing template is opened and
            // returned, and the blank document is skipped.
            if (AccessController.doPrivileged(new FileExists(defaultFile)).booleanValue())
            {
                // file exists
                return openDocument(defaultFile, true, false, false, true);
            }
            else
            {
                // A configured but missing template only triggers a warning alert; control then
                // falls through to the blank document.
                String title = Messages.getString("ModelDocumentApplication20");
                getUserDelegate().alert(title, Messages.getString("ModelDocumentApplication21"), IUserDelegate.sWarningMessage);
            }
        }

        // just open a blank default document
        return super.createDocument();
    }

    /**
     * Whether a default template is set and its file exists.
     */
    public boolean defaultTemplateExists()
    {
        // Reads the preferences through getPreferences() and a plain File.exists(), unlike
        // createDefaultDocument, which builds them from getUserPreferences() and checks under
        // privilege.
        File file = QTemplatePreferences.getPreferences().getDefaultTemplateFile();
        return file != null && file.exists();
    }

    /*****************************************************************************************
     * 
     * Features
     * 
     *****************************************************************************************/
    @Override
    public boolean getUseBackupFile()
    {
        // Viewer mode always disables backup files, whatever the inherited setting says.
        if ((super.getUseBackupFile() == true) && (isViewerApplication() == false))
        {
            return true;
        }

        return false;
    }

    /*****************************************************************************************
     * 
     * QInternalModelDocumentApplication
     * 
     *****************************************************************************************/
    public QInternalModelDocument createDocumentModel(boolean isNew)
    {
        // Passing null for the model leaves the document to supply or attach one; isNew is
        // recorded afterwards.
        QInternalModelDocument newDoc = new ModelDocument(this, null);
        newDoc.setIsNew(isNew);
        return newDoc;
    }

    /*
     * Import
     */
    public QInternalModelDocument doImport(File file, FileFilter filter)
    {
        ModelDocument newDocument = null;

        // The current thread's progress manager wraps the file stream, so reading advances that
        // thread's progress display.
        IProgressManager mgr = ThreadProgressManager.getCurrent();
        FileDictionary dictionary = null;
        InputStream is = null;

        // Only Sytalin and IMX filters are handled; any other filter throws before a document is
        // created. Read failures are rethrown with a localized message that includes the cause's
        // message.
        if (filter instanceof SytalinFileFilter)
        {
            try
            {
                is = new ProgressInputStream(new FileInputStream(file), mgr);
                // The order is fixed: parse the dictionary, create a model, load it, activate it
                // against this application, wrap it in a document, then sync the document to the
                // model.
                dictionary = FileDictionary.parseFrom(is);
                QInternalModel newThinModel = QInternalModel.cFactory.create();
                newThinModel.readFromFileDictionary(dictionary);
                newThinModel.activate(this);
                newDocument = new ModelDocument(this, newThinModel);
                newDocument.syncToModel();
            }
            catch (Exception ex)
            {
                // Any failure becomes a RuntimeException with the localized message plus the
                // cause's message, and no document is registered.
                throw new RuntimeException(Printf.format(Messages.getString("ModelDocumentApplication3"), new Object[] {ex.getMessage() }), ex);
            }
            finally
            {
                // The stream is closed whether reading succeeded or not.
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException ioex)
                    {
                        // Because this throw is inside finally, a close failure replaces any
                        // exception already propagating from the read.
                        throw new SubxHandledException(ioex);
                    }
                }
            }
        }
        else if (filter instanceof IMXFileFilter)
        {
            try
            {
                // The importer's result is cast to ModelDocument, so it must return that concrete
                // class.
                newDocument = (ModelDocument) IMXImporter.importFile(file, this);
            }
            catch (Exception ex)
            {
                throw new RuntimeException(Printf.format(Messages.getString("ModelDocumentApplication4"), new Object[] {ex.getMessage() }), ex);
            }
        }
        else
        {
            throw new RuntimeException((Messages.getString("ModelDocumentApplication_UnrecognizedFileMessage")));
        }

        // Both import paths end here: an untitled name, an empty undo history so the import itself
        // cannot be undone, and a forced dirty state so it counts as unsaved before documentOpened
        // registers it.
        newDocument.setName(getNextUntitledDocumentName());
        newDocument.getUndoManager().clear();
        newDocument.forceDirty();
        documentOpened(newDocument);
        return newDocument;
    }

    /*
     * Export
     */
    @Override
    public void doExportTo(QInternalModelDocument doc, File file, ExportProperties props) throws Exception
    {
        // assertCanExport runs before autosave is suspended, so a refusal leaves autosave
        // untouched.
        doc.assertCanExport();
        doc.suspendAutoSave();
        try
        {
            // The document is fully recalculated, with a localized progress message, before the
            // export properties write the file.
            doc.ensureCalculated(Messages.getString("ModelDocumentApplication12"));
            props.doExport(doc, file);
        }
        finally
        {
            // Autosave resumes even when calculation or export throws.
            doc.resumeAutoSave();
        }
    }

    /*********************************************************************************
     * 
     * Get the input stream for a model with the given name
     * 
     *********************************************************************************/
    public QInternalModel getModel(QInternalModel context, String modelName) throws IOException
    {
        // A null name yields null without consulting the engine.
        if (modelName == null)
        {
            return null;
        }

        ModelDocument doc = null;

        // Deal with various model specification formats
        try
        {
            // A non-URL string makes the URL constructor throw MalformedURLException, an
            // IOException, which moves control to the path branch below.
            URL url = new URL(modelName);

            // Only file URLs are matched against open documents. Other protocols, and file URLs
            // with no open document, reach the engine with the original string.
            if ("file".equals(url.getProtocol()))
            {
                // If canonicalizing the URL's file part throws an IOException, the same handler
                // below then treats the whole string as a path.
                doc = (ModelDocument) findOpenDocument(canonicalizePath(context, url.getFile()));
                if (doc != null)
                {
                    return doc.getModel();
                }
            }
        }
        catch (IOException ex)
        {
            // Not a URL; treat it as a file path
            modelName = canonicalizePath(context, modelName);
            // modelName is replaced by its canonical path, so the engine fallback receives that
            // path rather than the raw string.
            doc = (ModelDocument) findOpenDocument(modelName);

            if (doc != null)
            {
                return doc.getModel();
            }
        }

        // Reached when no open document matched; the engine is asked for a model under the name as
        // it stands now.
        QInternalModel model = QInternalEngine.cFactory.create().getModel(modelName);

        return model;
    }

    /*********************************************************************************
     * 
     * Canonicalize a file path
     * 
     *********************************************************************************/
    public String canonicalizePath(QInternalModel context, String fileStr) throws IOException
    {
        File file = new File(fileStr);

        // An absolute path is canonicalized directly, without a base document.
        if (file.isAbsolute())
        {
            return file.getCanonicalPath();
        }
        else
        {
            File basePath = null;
            // A relative path resolves against the file of the document owning context, or against
            // the file currently being opened.
            QModelDocument doc = getDocumentForModel(context);

            if (doc != null)
            {
                basePath = doc.getFile();
            }
            else
            {
                // No document for the model yet; use the file being opened
                basePath = getOpeningFile();
            }

            // With no base file, for example an unsaved document, relative names cannot be
            // resolved and an IOException is thrown.
            if (basePath == null)
            {
                throw new IOException(Messages.getString("ModelDocumentApplication7"));
            }

            // Resolves against the base file's directory. A base of /work/main.ext and "data/m1"
            // give /work/data/m1, canonicalized.
            return new File(basePath.getParentFile(), fileStr).getCanonicalPath();
        }
    }

    public QInternalModelDocument getDocumentForModel(QModel model)
    {
        QInternalModelDocument doc = null;

        // Scans the open documents in order, comparing models by identity; the first match wins.
        for (int i = 0, end = getOpenDocumentCount(); i < end; i++)
        {
            doc = (QInternalModelDocument) getDocumentAt(i);

            if (doc.getModel() == model)
            {
                return doc;
            }
        }

        // When no open document matches, a document currently being read from XML may still own
        // the model. It is taken from the top of the context's stack under the ReadingModel key.
        if (XMLContext.getCurrentContext() != null)
        {
            doc = (QInternalModelDocument) XMLContext.getCurrentContext().peek("com.dornelix.document.DocumentModel.ReadingModel");
        }

        // The in-progress document is kept only if its model is the same object; otherwise the
        // result is null.
        if ((doc != null) && (doc.getModel() != model))
        {
            doc = null;
        }

        return doc;
    }

    public void synchronizeWithManagerThread()
    {
        // On the event thread this returns at once; SwingUtilities.invokeAndWait throws an Error
        // if called from that thread.
        if (!SwingUtilities.isEventDispatchThread())
        {
            try
            {
                // Wait until the event queue has processed pending events
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        // do nothing
                    }
                });
            }
            catch (Exception ex)
            {
                // Interruption or a failure in the empty task is reported as a soft exception, and
                // the caller continues.
                SoftException.raise("com.sytalin.core.ModelDocumentApplication", ex.getMessage(), ex);
            }
        }
    }

    public Iterator<QModelDocument> getDocumentIterator()
    {
        // Iterates the inherited openDocuments collection directly, not a copy.
        return openDocuments.iterator();
    }

    public File getFile(QInternalModel model)
    {
        QModelDocument doc = getDocumentForModel(model);

        if (doc != null)
        {
            return doc.getFile();
        }

        return null;
    }

    @Override
    public void undoStackLimitChanged()
    {
        ModelDocument doc;
        // Every open document re-reads its undo stack size from the preference.
        for (Iterator<QModelDocument> i = getDocumentIterator(); i.hasNext();)
        {
            doc = (ModelDocument) i.next();
            doc.getUndoManager().updateStackSizeFromPreference();
        }
    }

    // The academic edition limits the number of cells outside the viewer.
    public void assertValidCellCount(int numCells)
    {
        // Only the Academic edition outside viewer mode is limited: 500000 cells pass, 500001
        // throws.
        if ((getEdition() == QModelDocumentApplication.Edition.Academic) && !isViewerApplication() && (numCells > 500000))
        {
            throw new MaximumCellCountExceededException();
        }
    }
    
    public Locale getLocale(QInternalModel model)
    {
        QModelDocument doc = getDocumentForModel(model);
        
        if (doc != null)
        {
            return doc.getDefaultLocale();
        }
        
        // Models without a document fall back to the JVM default locale.
        return Locale.getDefault(); // Best guess
    }

    /***********************************************************************************
     * Returns the features, optionally only the licensed ones.
     **********************************************************************************/
    public List<AppFeature> getAppFeatures(boolean licensedOnly)
    {
        // The filtered result is a new list; the unfiltered call returns the internal list itself,
        // so changes to it affect this application.
        if (licensedOnly)
        {
            List<AppFeature> features = new ArrayList<AppFeature>();

            for (AppFeature feature : this.appFeatures)
            {
                if (feature.isLicensed())
                {
                    features.add(feature);
                }
            }

            return features;
        }

        return this.appFeatures;
    }


    @Override
    public boolean isViewerApplication()
    {
        // False unless setAsViewerApplication(true) has been called; it drives the application
        // name, backup use and the cell limit.
        return this.sViewerApplication;
    }

    @Override
    public void setAsViewerApplication(boolean viewApp)
    {
        this.sViewerApplication = viewApp;
    }

}
