package com.dornelix.document.core.iapi;

import com.dornelix.document.core.api.XDocument;
import com.dornelix.document.core.api.XDocumentApplication;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.SubxHandledException;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.change.XUndoManager;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.IXMLWriteNotify;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.IAsyncNotificationQueue;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.change.UndoManager;
import com.dornelix.general.core.iapi.change.UndoTransaction;
import com.dornelix.general.core.iapi.file.FileLock;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.xml.XMLFileReader;
import com.dornelix.general.core.iapi.xml.XMLObjectReader;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;
import com.dornelix.general.core.iapi.xml.XMLWriter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A document kept in a file: its name and file, the lock on that file, undo and the dirty state
 * (significant transactions committed since the last save), autosave, and reading and writing as
 * XML. The root element "document" holds the tags of getXMLTags, the version first. A stream may
 * be plain, gzip-compressed, encrypted or both; reading finds out which from its first bytes.
 * Encrypted streams start with "SXE1" and a random IV, then AES with a key fixed in this class:
 * that keeps roles and locks from casual reading and editing, not from a determined reader.
 */
public class DocumentModel extends AbstractNotifier implements XDocument, IAdaptable, IXMLReadNotify, IXMLWriteNotify
{
	private static final String cReadingModelKey = "com.dornelix.document.DocumentModel.ReadingModel";
	private static final XMLTag cDocumentTag = XMLObjectTag.createObjectTag( "document", DocumentModel.class );
	private static final byte[] cEncryptedMagic = "SXE1".getBytes( StandardCharsets.US_ASCII );
	private static final SecretKeySpec cKey = new SecretKeySpec( "dornelix-doc-key".getBytes( StandardCharsets.US_ASCII ), "AES" );

	private static final XMLTag sVersionTag = new XMLStringTag( "version" );
	protected static final XMLTag sPropertyStoreTag = XAnonymousPropertyStore.cFactory.createTag( "property-store" );
	/** The file an autosave stands for; written only into autosave files. */
	private static final XMLTag sAutoSaveOriginalTag = new XMLStringTag( "autosave-original" );

	protected XDocumentApplication<?> application;
	protected boolean isNew;
	protected final UserDelegateAdapter delegateAdapter;
	protected XAnonymousPropertyStore propertyStore = XAnonymousPropertyStore.cFactory.create();

	private final UndoManager undoManager = new UndoManager();
	private String name;
	private File file;
	private FileLock fileLock;
	private boolean readOnly;
	private boolean closed;
	private int changeCount;
	private int savedChangeCount;
	private boolean forcedDirty;
	private int autoSaveSuspensions;
	private boolean writingAutoSave;
	private File recoveredFile;

	public DocumentModel( final XDocumentApplication<?> application )
	{
		this.application = application;
		this.delegateAdapter = createDelegateAdapter();
		undoManager.addListener( new XUndoManager.Listener()
		{
			public void undoManagerDidCommitTransaction( final XUndoManager sender, final ITransaction transaction )
			{
				if( sender.isEnabled() && transaction instanceof UndoTransaction && ( (UndoTransaction) transaction ).isSignificant() )
					changed( 1, true );
			}

			public void undoManagerDidUndo( final XUndoManager sender, final ITransaction transaction )
			{
				changed( -1, false );
			}

			public void undoManagerDidRedo( final XUndoManager sender, final ITransaction transaction )
			{
				changed( 1, false );
			}
		} );
	}

	/**
	 * The adapter that passes questions to the delegate set by setDelegate; called by the
	 * constructor.
	 */
	protected UserDelegateAdapter createDelegateAdapter()
	{
		return new UserDelegateAdapter();
	}

	public void setDelegate( final IUserDelegate delegate )
	{
		delegateAdapter.setDelegate( delegate );
	}

	/**
	 * @return the delegate set, or without one the adapter's logging answers; never null
	 */
	public IUserDelegate getUserDelegate()
	{
		return delegateAdapter;
	}

	public XDocumentApplication<?> getApplication()
	{
		return application;
	}

	public void setName( final String name )
	{
		if( !Objects.equals( this.name, name ) )
		{
			this.name = name;
			fireNameChanged();
		}
	}

	public String getName()
	{
		return name;
	}

	public File getFile()
	{
		return file;
	}

	/**
	 * @return the absolute path of the file, or null
	 */
	public String getFilePath()
	{
		return file != null ? file.getAbsolutePath() : null;
	}

	/**
	 * The document takes the file's name; listeners hear of a name change even when it is the same.
	 */
	public void setFile( final File file )
	{
		this.file = file;
		if( file != null )
			name = file.getName();
		fireNameChanged();
	}

	/**
	 * A name change updates the document's window and the recent files menu, so it reaches the
	 * listeners through the notification queue: on the event thread, after a background task
	 * such as a save has ended, not on the task's thread.
	 */
	private void fireNameChanged()
	{
		IAsyncNotificationQueue.getAsyncNotificationQueue().queue( () ->
		{
			for( final XDocument.Listener listener : getListenerArray( XDocument.Listener.class ) )
				listener.documentNameChanged( this );
		} );
	}

	/**
	 * @return the lock taken on the file when it was opened or saved, or null
	 */
	public FileLock getFileLock()
	{
		return fileLock;
	}

	void setFileLock( final FileLock lock, final boolean readOnly )
	{
		this.fileLock = lock;
		this.readOnly = readOnly;
	}

	public void readFromFileAsXML( final File file ) throws IOException
	{
		try( InputStream in = new FileInputStream( file ) )
		{
			readFromStream( in );
		}
	}

	public void readFromStream( final InputStream stream ) throws IOException
	{
		InputStream in = new BufferedInputStream( stream );
		if( Arrays.equals( peek( in, 4 ), cEncryptedMagic ) )
		{
			in.skip( 4 );
			final byte[] iv = in.readNBytes( 16 );
			in = new BufferedInputStream( new CipherInputStream( in, cipher( Cipher.DECRYPT_MODE, iv ) ) );
		}
		final byte[] head = peek( in, 2 );
		if( head.length == 2 && ( head[0] & 0xff ) == 0x1f && ( head[1] & 0xff ) == 0x8b )
			in = new GZIPInputStream( in );
		final InputStreamReader reader = new InputStreamReader( in, StandardCharsets.UTF_8 );
		// reading is no edit of the user's: no permission manager (the viewer's) refuses it, as in
		// 021 ModelDocumentReadWriteHelper.read
		CurrentSession.performInsecurelyOutsideTransaction( (VoidOperation) () -> new XMLFileReader().read( createXMLReader(), reader ) );
	}

	private static byte[] peek( final InputStream in, final int count ) throws IOException
	{
		in.mark( count );
		final byte[] bytes = in.readNBytes( count );
		in.reset();
		return bytes;
	}

	private static Cipher cipher( final int mode, final byte[] iv ) throws IOException
	{
		try
		{
			final Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
			cipher.init( mode, cKey, new IvParameterSpec( iv ) );
			return cipher;
		}
		catch( final GeneralSecurityException e )
		{
			throw new IOException( e );
		}
	}

	/**
	 * The reader of the root element; it reads the tags into this document.
	 */
	protected XMLDataReader createXMLReader()
	{
		return new XMLObjectReader( this );
	}

	/**
	 * Writes to a file beside the target and then moves it over the target, so a failed write
	 * leaves the old file. An IOException comes out as the cause of a RuntimeException.
	 */
	public void writeToFileAsXML( final File file, final boolean compress, final boolean encrypt )
	{
		File temp = null;
		try
		{
			temp = File.createTempFile( "save", ".tmp", file.getAbsoluteFile().getParentFile() );
			try( OutputStream out = new FileOutputStream( temp ) )
			{
				writeToStream( out, compress, encrypt );
			}
			Files.move( temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING );
		}
		catch( final IOException e )
		{
			throw new RuntimeException( e );
		}
		finally
		{
			if( temp != null )
				temp.delete();
		}
	}

	/**
	 * Writes the document; aStream is flushed, not closed.
	 */
	public void writeToStream( final OutputStream aStream, final boolean compress, final boolean encrypt ) throws IOException
	{
		willWrite();
		try
		{
			OutputStream out = new FilterOutputStream( aStream )
			{
				@Override
				public void write( final byte[] bytes, final int offset, final int length ) throws IOException
				{
					this.out.write( bytes, offset, length );
				}

				@Override
				public void close() throws IOException
				{
					flush();
				}
			};
			if( encrypt )
			{
				final byte[] iv = new byte[16];
				new SecureRandom().nextBytes( iv );
				out.write( cEncryptedMagic );
				out.write( iv );
				out = new CipherOutputStream( out, cipher( Cipher.ENCRYPT_MODE, iv ) );
			}
			if( compress )
				out = new GZIPOutputStream( out );
			try( Writer writer = new OutputStreamWriter( out, StandardCharsets.UTF_8 ) )
			{
				new XMLWriter().write( this, writer, cDocumentTag );
			}
		}
		finally
		{
			didWrite();
		}
	}

	/**
	 * Writes the document through the writer given, such as a folder or database writer.
	 */
	public void write( final Supplier<? extends XMLWriter> writerSupplier )
	{
		willWrite();
		try( XMLWriter writer = writerSupplier.get() )
		{
			writer.write( this, cDocumentTag );
		}
		catch( final IOException e )
		{
			throw new RuntimeException( e );
		}
		finally
		{
			didWrite();
		}
	}

	/** Called before the document is written. */
	protected void willWrite()
	{
	}

	/** Called after the document is written, whether or not that succeeded. */
	protected void didWrite()
	{
	}

	/**
	 * Saves to the file: XML for the application's XML extension, otherwise compressed and
	 * encrypted, after copying an existing file to a backup when the application asks for one.
	 * The document then belongs to the file, with its lock, and is clean.
	 */
	public void saveToFile( final File file )
	{
		for( final XDocument.Listener listener : getListenerArray( XDocument.Listener.class ) )
			listener.documentWillSave( this );
		final boolean xml = application != null && file.getName().endsWith( application.getXMLFileExtension() );
		if( application != null && application.getUseBackupFile() && file.exists() )
		{
			final String fileName = file.getName();
			final int dot = fileName.lastIndexOf( '.' );
			final File backup = new File( file.getAbsoluteFile().getParentFile(), ( dot > 0 ? fileName.substring( 0, dot ) : fileName ) + application.getBackupFileExtension() );
			try
			{
				Files.copy( file.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING );
			}
			catch( final IOException e )
			{
				throw new RuntimeException( e );
			}
		}
		writeToFileAsXML( file, !xml, !xml );
		removeAutoSaveFile();
		if( !file.equals( this.file ) )
		{
			if( fileLock != null )
				fileLock.release();
			fileLock = FileLock.obtainFileLock( file );
			readOnly = false;
			setFile( file );
		}
		isNew = false;
		cleanDirtyState();
		for( final XDocument.Listener listener : getListenerArray( XDocument.Listener.class ) )
			listener.documentDidSave( this );
	}

	/**
	 * Saves to the document's file, or to one the user delegate gives.
	 * @return false if there was no file to save to
	 */
	public boolean save()
	{
		File target = file;
		if( target == null )
			target = getUserDelegate().getFileFor( this );
		if( target == null )
			return false;
		saveToFile( target );
		return true;
	}

	public boolean canSave()
	{
		return fileLock == null || fileLock.isWritable();
	}

	public boolean canAutoSave()
	{
		return application != null && !readOnly && !closed;
	}

	/**
	 * Writes the document, compressed and encrypted, to its file in the application's autosave
	 * folder, unless autosave is suspended or willAutoSave refuses.
	 */
	public boolean doAutoSave() throws SubxHandledException, OperationCanceledException
	{
		if( autoSaveSuspensions > 0 || !canAutoSave() || !willAutoSave() )
			return false;
		boolean success = false;
		try
		{
			for( final XDocument.Listener listener : getListenerArray( XDocument.Listener.class ) )
				listener.documentWillAutoSave( this );
			writingAutoSave = true;
			writeToFileAsXML( getAutoSaveFile(), true, true );
			success = true;
		}
		finally
		{
			writingAutoSave = false;
			didAutoSave( success );
			for( final XDocument.Listener listener : getListenerArray( XDocument.Listener.class ) )
				listener.documentDidAutoSave( this, success );
		}
		return success;
	}

	/**
	 * @return whether to autosave now: only a dirty document is autosaved
	 */
	protected boolean willAutoSave()
	{
		return isDirty();
	}

	/** Called after every autosave that was begun. */
	protected void didAutoSave( final boolean success )
	{
	}

	private File getAutoSaveFile()
	{
		return DocumentApplication.getAutoSaveFile( application, file, file == null ? name + "_" + Integer.toHexString( System.identityHashCode( this ) ) : null );
	}

	public void removeAutoSaveFile()
	{
		if( application != null )
			getAutoSaveFile().delete();
	}

	/**
	 * Takes over the file the autosave was made for (none for an untitled document), drops the
	 * autosave file it was read from and marks the document dirty.
	 */
	public void setUpRecoveredDocument()
	{
		final File autoSave = file;
		setFile( recoveredFile );
		if( recoveredFile == null && application != null )
			setName( application.getNextUntitledDocumentName() );
		isNew = recoveredFile == null;
		if( autoSave != null )
			autoSave.delete();
		forceDirty();
	}

	public void suspendAutoSave()
	{
		autoSaveSuspensions++;
	}

	public void resumeAutoSave()
	{
		if( autoSaveSuspensions > 0 )
			autoSaveSuspensions--;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	/**
	 * Takes the lock of the file over, so the document may be saved to it again.
	 * @param force true to take it even from another program that holds it
	 */
	public boolean releaseLock( final boolean force )
	{
		if( fileLock == null )
			return true;
		if( !force && fileLock.getCurrentOwner() != null && !fileLock.isWritable() )
			return false;
		fileLock.steal();
		readOnly = !fileLock.isWritable();
		return !readOnly;
	}

	/**
	 * Reads the file again, forgetting the changes and their undo.
	 */
	public void revert()
	{
		if( file == null )
			return;
		try
		{
			readFromFileAsXML( file );
		}
		catch( final IOException e )
		{
			throw new RuntimeException( e );
		}
		undoManager.clear();
		cleanDirtyState();
	}

	/**
	 * Removes the autosave file and the lock, tells the application the document is closed; a
	 * second call does nothing.
	 */
	public void closeDocument()
	{
		if( closed )
			return;
		for( final XDocument.Listener listener : getListenerArray( XDocument.Listener.class ) )
			listener.documentWillClose( this );
		removeAutoSaveFile();
		if( fileLock != null )
			fileLock.release();
		closed = true;
		cleanupForClose();
		if( application != null )
			application.documentDidClose( this );
		for( final XDocument.Listener listener : getListenerArray( XDocument.Listener.class ) )
			listener.documentDidClose( this );
	}

	/** Releases what the closed document holds. */
	protected void cleanupForClose()
	{
		undoManager.clear();
	}

	public boolean isNew()
	{
		return isNew;
	}

	public void setIsNew( final boolean isNew )
	{
		this.isNew = isNew;
	}

	/**
	 * Makes this an untitled, clean document of the application.
	 */
	public void initAsNew( final XDocumentApplication<?> anApplication )
	{
		application = anApplication;
		isNew = true;
		if( name == null && anApplication != null )
			name = anApplication.getNextUntitledDocumentName();
		undoManager.clear();
		cleanDirtyState();
	}

	/**
	 * @return false once the document is closed
	 */
	public boolean isAlive()
	{
		return !closed;
	}

	public void doUndo()
	{
		undoManager.undo();
	}

	public boolean canUndo()
	{
		return undoManager.canUndo();
	}

	public void doRedo()
	{
		undoManager.redo();
	}

	public boolean canRedo()
	{
		return undoManager.canRedo();
	}

	public boolean canClearUndoStack()
	{
		return canUndo() || canRedo();
	}

	public void doClearUndoStack()
	{
		undoManager.clear();
	}

	public XUndoManager getUndoManager()
	{
		return undoManager;
	}

	public boolean isDirty()
	{
		return forcedDirty || changeCount != savedChangeCount;
	}

	public void forceDirty()
	{
		final boolean wasDirty = isDirty();
		forcedDirty = true;
		fireDirty( wasDirty );
	}

	public void unforceDirty()
	{
		final boolean wasDirty = isDirty();
		forcedDirty = false;
		fireDirty( wasDirty );
	}

	/**
	 * The current state becomes the saved one.
	 */
	public void cleanDirtyState()
	{
		final boolean wasDirty = isDirty();
		forcedDirty = false;
		savedChangeCount = changeCount;
		fireDirty( wasDirty );
	}

	/**
	 * @param commit a new transaction, after which an undone saved state can no longer come back
	 */
	private void changed( final int delta, final boolean commit )
	{
		final boolean wasDirty = isDirty();
		if( commit && changeCount < savedChangeCount )
			savedChangeCount = Integer.MIN_VALUE;
		changeCount += delta;
		fireDirty( wasDirty );
	}

	private void fireDirty( final boolean wasDirty )
	{
		if( wasDirty != isDirty() )
			for( final XDocument.Listener listener : getListenerArray( XDocument.Listener.class ) )
				listener.documentDirtyStateDidChange( this );
	}

	public <V> V get( final XAnonymousProperty<V> property )
	{
		return propertyStore.get( property );
	}

	public <V> void set( final XAnonymousProperty<V> property, final V value )
	{
		final V oldValue = propertyStore.get( property );
		propertyStore.set( property, value );
		if( !Objects.equals( oldValue, value ) )
			for( final IPropertyObject.Mutable.Listener listener : getListenerArray( IPropertyObject.Mutable.Listener.class ) )
				listener.propertyDidChange( this, property, oldValue, value );
	}

	/**
	 * @return a new list, which subclasses add their tags to; the version comes first
	 */
	public List<XMLTag> getXMLTags()
	{
		final List<XMLTag> tags = new ArrayList<XMLTag>();
		tags.add( sVersionTag );
		tags.add( sPropertyStoreTag );
		tags.add( sAutoSaveOriginalTag );
		return tags;
	}

	public Object getXMLTagValue( final XMLTag tag )
	{
		if( tag == sVersionTag )
			return "v" + getCurrentDocumentVersion();
		if( tag == sPropertyStoreTag )
			return propertyStore;
		if( tag == sAutoSaveOriginalTag )
			return writingAutoSave && file != null ? file.getAbsolutePath() : null;
		return null;
	}

	public void setXMLTagValue( final XMLTag tag, final Object value )
	{
		if( tag == sVersionTag )
			checkVersion( (String) value );
		else if( tag == sPropertyStoreTag )
			propertyStore = (XAnonymousPropertyStore) value;
		else if( tag == sAutoSaveOriginalTag )
			recoveredFile = value == null ? null : new File( (String) value );
	}

	/**
	 * @return the version written into documents, which a reader compares with theirs
	 */
	protected int getCurrentDocumentVersion()
	{
		return 1;
	}

	/**
	 * Pushes the version of the document being read (the digits after any leading letters, -1
	 * for none) as the tag version; the user is asked first whether to read a newer one.
	 */
	protected int checkVersion( final String documentVersion )
	{
		final String digits = documentVersion == null ? "" : documentVersion.replaceFirst( "^\\D*", "" ).replaceFirst( "\\D.*$", "" );
		final int version = digits.isEmpty() ? -1 : Integer.parseInt( digits );
		if( version > getCurrentDocumentVersion() && application != null
			&& getUserDelegate().confirm( Printf.format( Messages.getString( "DocumentModel_NewerVersion" ), application.getApplicationShortName() ),
				application.getApplicationName(), false ) != ReturnState.State.Yes )
			throw new OperationCanceledException( Messages.getString( "DocumentModel_NewerVersion" ) );
		XMLContext.getCurrentContext().push( XMLContext.getTagVersionKey(), Integer.valueOf( version ) );
		return version;
	}

	/**
	 * Makes the document being read known under the context key "ReadingModel", for objects
	 * read inside it.
	 */
	public void willReadXML()
	{
		XMLContext.getCurrentContext().push( cReadingModelKey, this );
	}

	public void didReadXML()
	{
	}

	public void willWriteXML()
	{
	}

	public void didWriteXML()
	{
	}
}
