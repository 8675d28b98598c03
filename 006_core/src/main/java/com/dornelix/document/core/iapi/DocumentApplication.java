package com.dornelix.document.core.iapi;

import com.dornelix.document.core.api.XDocument;
import com.dornelix.document.core.api.XDocumentApplication;
import com.dornelix.document.core.iapi.license.ILicensor;
import com.dornelix.document.core.iapi.license.XLicenseManager;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.file.FileLock;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import javax.swing.filechooser.FileFilter;

/**
 * Keeps the open documents of one type and opens, creates and closes them without any UI; the
 * questions it must ask go to the user delegate. Its settings are the user preferences that
 * FilePreferences edits (DocumentDir, AutosaveDir, BackupFile).
 */
public abstract class DocumentApplication<D extends XDocument> extends AbstractNotifier implements XDocumentApplication<D>, ILicensor
{
	private static final String cDocumentDirKey = "DocumentDir";
	private static final String cAutoSavePathKey = "AutosaveDir";
	private static final String cBackupFileKey = "BackupFile";

	protected XLicenseManager licenseManager;
	protected final List<D> openDocuments = new CopyOnWriteArrayList<D>();

	private IUserDelegate userDelegate;
	private boolean handleExceptions = true;
	private int untitledCount;
	private File openingFile;
	private boolean autoSaveChecked;

	public XLicenseManager getLicenseManager()
	{
		if( licenseManager == null )
			licenseManager = XLicenseManager.cFactory.createLicenseManager( this );
		return licenseManager;
	}

	public void setUserDelegate( final IUserDelegate userDelegate )
	{
		this.userDelegate = userDelegate;
	}

	/**
	 * @return the delegate set, or null
	 */
	public IUserDelegate getUserDelegate()
	{
		return userDelegate;
	}

	private IUserDelegate delegate()
	{
		return userDelegate != null ? userDelegate : new UserDelegateAdapter();
	}

	public Preferences getUserPreferences()
	{
		return SubxPreferences.instance().getUserPreferences();
	}

	public Preferences getSystemPreferences()
	{
		return SubxPreferences.instance().getSystemPreferences();
	}

	/**
	 * @return the autosave folder, created if missing: by default "&lt;temp dir&gt;/&lt;short name&gt;AutoSaves"
	 */
	public String getAutoSavePath()
	{
		final String path = getUserPreferences().get( cAutoSavePathKey, new File( System.getProperty( "java.io.tmpdir" ), getApplicationShortName() + "AutoSaves" ).getPath() );
		new File( path ).mkdirs();
		return path;
	}

	public void setAutosavePath( final String newValue )
	{
		getUserPreferences().put( cAutoSavePathKey, newValue );
	}

	public String getDocumentPath()
	{
		return getUserPreferences().get( cDocumentDirKey, System.getProperty( "user.home" ) );
	}

	public void setDocumentPath( final String newValue )
	{
		getUserPreferences().put( cDocumentDirKey, newValue );
	}

	public boolean getUseBackupFile()
	{
		return getUserPreferences().getBoolean( cBackupFileKey, false );
	}

	public boolean getHandleExceptions()
	{
		return handleExceptions;
	}

	public void setHandleExceptions( final boolean newValue )
	{
		handleExceptions = newValue;
	}

	public String getNextUntitledDocumentName()
	{
		return Printf.format( Messages.getString( "DocumentApplication_Untitled" ), Integer.valueOf( ++untitledCount ) );
	}

	public int getOpenDocumentCount()
	{
		return openDocuments.size();
	}

	public D getDocumentAt( final int index )
	{
		return openDocuments.get( index );
	}

	public List<D> getOpenDocuments()
	{
		return Collections.unmodifiableList( openDocuments );
	}

	public boolean hasOpenDocument( final XDocument doc )
	{
		return openDocuments.contains( doc );
	}

	/**
	 * @param name a document name, or the canonical path of a document's file
	 */
	public D findOpenDocument( final String name )
	{
		for( final D doc : openDocuments )
			if( name.equals( doc.getName() ) || ( doc.getFile() != null && name.equals( canonicalPath( doc.getFile() ) ) ) )
				return doc;
		return null;
	}

	private static String canonicalPath( final File file )
	{
		try
		{
			return file.getCanonicalPath();
		}
		catch( final IOException e )
		{
			return file.getAbsolutePath();
		}
	}

	/**
	 * @return the file being read by openDocument, or null
	 */
	protected File getOpeningFile()
	{
		return openingFile;
	}

	/**
	 * Creates an untitled document and opens it.
	 */
	public D createDocument()
	{
		checkForAutoSaveFiles();
		final D doc = createDocumentModel( true );
		doc.initAsNew( this );
		documentOpened( doc );
		return doc;
	}

	/**
	 * The document a new session starts with; here an untitled one.
	 */
	public D createDefaultDocument( final boolean addToRecentFilesList )
	{
		return createDocument();
	}

	public D openDocument( final String fileName, final boolean checkAutoSave, final boolean getLock )
	{
		return openDocument( new File( fileName ), checkAutoSave, getLock );
	}

	public D openDocument( final File aFile, final boolean checkAutoSave, final boolean getLock )
	{
		return openDocument( aFile, checkAutoSave, getLock, false, false );
	}

	/**
	 * Opens the file, or gives the document already open for it. With checkAutoSave the user
	 * chooses between the file and its autosave; with getLock the file is locked, and when
	 * another program holds the lock the user chooses to open it read-only, steal the lock or
	 * cancel. asNew opens an untitled copy, as for templates.
	 * @return the document, or null if the user cancelled
	 */
	public D openDocument( final File aFile, final boolean checkAutoSave, final boolean getLock, final boolean upFront, final boolean asNew )
	{
		checkForAutoSaveFiles();
		final File file = aFile.getAbsoluteFile();
		if( !asNew )
		{
			final D open = findOpenDocument( canonicalPath( file ) );
			if( open != null )
				return open;
		}
		File source = file;
		final File autoSave = getAutoSaveFile( this, file, null );
		if( checkAutoSave && autoSave.exists() )
		{
			final ReturnState answer = delegate().autoSaveFileFound( autoSave, file );
			if( answer.result == ReturnState.State.Cancel )
				return null;
			if( answer.value instanceof File )
				source = (File) answer.value;
		}
		FileLock lock = null;
		boolean readOnly = false;
		if( getLock && !asNew )
		{
			lock = FileLock.obtainFileLock( file );
			if( !lock.isWritable() )
			{
				final ReturnState answer = delegate().handleLockedFile( lock );
				if( answer.result == ReturnState.State.Cancel )
					return null;
				if( Integer.valueOf( 2 ).equals( answer.value ) )
					lock.steal();
				readOnly = !lock.isWritable();
			}
		}
		final D doc = createDocumentModel( false );
		openingFile = file;
		try
		{
			doc.readFromFileAsXML( source );
		}
		catch( final IOException | RuntimeException e )
		{
			if( lock != null && !readOnly )
				lock.release();
			throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException( e );
		}
		finally
		{
			openingFile = null;
		}
		if( asNew )
		{
			doc.setName( getNextUntitledDocumentName() );
			doc.setIsNew( true );
		}
		else
		{
			doc.setFile( file );
			if( doc instanceof DocumentModel )
				( (DocumentModel) doc ).setFileLock( lock, readOnly );
		}
		if( source.equals( file ) )
			doc.cleanDirtyState();
		else
			doc.forceDirty();
		documentOpened( doc );
		return doc;
	}

	public D readFromStream( final InputStream is ) throws IOException
	{
		return readFromStream( is, false );
	}

	public D readFromStream( final InputStream is, final boolean importing ) throws IOException
	{
		return readFromStream( is, importing, false );
	}

	/**
	 * Reads a document. It is not yet open: the caller sets it up, then hands it to
	 * documentOpened.
	 * @param importing true to read the document only, false to make it an untitled, unchanged
	 * document
	 * @param readOnly true when the document may not be saved over its source
	 */
	public D readFromStream( final InputStream is, final boolean importing, final boolean readOnly ) throws IOException
	{
		final D doc = createDocumentModel( false );
		doc.readFromStream( is );
		if( !importing )
		{
			doc.setName( getNextUntitledDocumentName() );
			doc.cleanDirtyState();
		}
		if( readOnly && doc instanceof DocumentModel )
			( (DocumentModel) doc ).setFileLock( null, true );
		return doc;
	}

	/**
	 * Adds the document to the open ones and tells the listeners.
	 */
	public void documentOpened( final D doc )
	{
		openDocuments.add( doc );
		for( final XDocumentApplication.Listener listener : getListenerArray( XDocumentApplication.Listener.class ) )
			listener.applicationDocumentOpened( this, doc );
	}

	public void documentDidClose( final XDocument aModel )
	{
		openDocuments.remove( aModel );
	}

	public void closeAllDocuments()
	{
		for( final D doc : openDocuments )
			doc.closeDocument();
	}

	public void notifyWillExit()
	{
		for( final XDocumentApplication.Listener listener : getListenerArray( XDocumentApplication.Listener.class ) )
			listener.applicationWillExit( this );
	}

	/**
	 * Once, before the first document is created or opened, tells the listeners of autosave files
	 * left in the autosave folder, as after a crash.
	 */
	private void checkForAutoSaveFiles()
	{
		if( autoSaveChecked )
			return;
		autoSaveChecked = true;
		final File[] files = new File( getAutoSavePath() ).listFiles( ( dir, fileName ) -> fileName.endsWith( getAutoSaveFileExtension() ) );
		if( files != null && files.length > 0 )
			for( final XDocumentApplication.Listener listener : getListenerArray( XDocumentApplication.Listener.class ) )
				listener.applicationFoundAutoSaveFiles( this, files );
	}

	/**
	 * The autosave file of a document in the application's autosave folder: named after its file,
	 * or for an untitled document after the name given.
	 */
	static File getAutoSaveFile( final XDocumentApplication<?> application, final File file, final String untitledName )
	{
		final String name = file != null ? file.getName() + "_" + Integer.toHexString( file.getAbsolutePath().hashCode() ) : untitledName;
		return new File( application.getAutoSavePath(), name + application.getAutoSaveFileExtension() );
	}

	public List<FileFilter> getOpenableFileFilters()
	{
		return createOpenableFileFilters();
	}

	public List<FileFilter> getSaveableFileFilters()
	{
		return createSaveableFileFilters();
	}

	/**
	 * @return the first openable filter, or null
	 */
	public FileFilter getPreSelectedOpenFileFilter()
	{
		final List<FileFilter> filters = getOpenableFileFilters();
		return filters.isEmpty() ? null : filters.get( 0 );
	}

	public FileFilter getPreSelectedSaveFileFilter()
	{
		final List<FileFilter> filters = getSaveableFileFilters();
		return filters.isEmpty() ? null : filters.get( 0 );
	}

	/**
	 * @return the filters of the files this application opens, the native one first
	 */
	public abstract List<FileFilter> createOpenableFileFilters();

	public abstract List<FileFilter> createSaveableFileFilters();
}
