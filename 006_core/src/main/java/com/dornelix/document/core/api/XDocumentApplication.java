package com.dornelix.document.core.api;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.filechooser.FileFilter;

/**
 * D ties this application to one document type, so openDocument, readFromStream, createDocument
 * and getDocumentAt return it without casts. isBenchmarking is an interface constant, so its
 * system property is read once when the interface is initialised and later changes to the property
 * are not seen.
 */
public interface XDocumentApplication<D extends XDocument> 
	extends INotifier {
	
	/**
	 * None of these callbacks declares a checked exception, unlike documentWillAutoSave, so a
	 * listener cannot veto opening or exiting by throwing one.
	 */
	static interface Listener extends IListener {
		void applicationDocumentOpened(
			XDocumentApplication<?> app,
			XDocument doc);
		void applicationWillExit(
			XDocumentApplication<?> app);
		void applicationFoundAutoSaveFiles(
			XDocumentApplication<?> app, 
			File[] theAutoSaveFiles);
	}
	/**
	 * Every method is empty, so a subclass overrides only the callbacks it cares about.
	 */
	static class ListenerAdapter implements Listener { 
		public void applicationDocumentOpened(XDocumentApplication<?> app, XDocument doc) {}
		public void applicationWillExit(XDocumentApplication<?> app) { }
		public void applicationFoundAutoSaveFiles(
			XDocumentApplication<?> app, 
			File[] theAutoSaveFiles) { }
	}
	
	/**
	 * Use {@link Priv#getBooleanSystemProperty(String)} to grab the value of this.
	 */
	static final boolean isBenchmarking = AccessController.doPrivileged(Priv.getBooleanSystemProperty("com.dornelix.document.core.DocumentApplication.Benchmark")).booleanValue();
	
	String getVersionString();
	
	/**
	 * Get the folder in which to look for autosave files
	 */
	String getAutoSavePath();
	void setAutosavePath(String newValue);
	
	/**
	 * Get the preferred path for documents
	 */
	String getDocumentPath();
	void setDocumentPath(String newValue);
	
	/**
	 * Return true if this application should attempt to
	 * use backup files and false if it should not.
	 */
	boolean getUseBackupFile();
	
	int getOpenDocumentCount();
	D getDocumentAt(int index);
	D openDocument(
		String fileName, 
		boolean replaceOpen, 
		boolean readOnly);
	D openDocument(
		File aFile, 
		boolean replaceOpen, 
		boolean readOnly);
	/**
	 * The shorter overloads carry no upFront or recent flag, so the implementing class decides
	 * what they pass for those.
	 */
	D openDocument(	
		File aFile, 
		boolean replaceOpen, 
		boolean readOnly, 
		boolean upFront, 
		boolean recent);
	D readFromStream(InputStream is) 
		throws IOException;
	D readFromStream(InputStream is, boolean importing) 
		throws IOException;
	/**
	 * Reads a document without opening it; the caller opens it with documentOpened.
	 */
	D readFromStream(InputStream is, boolean importing, boolean readOnly) 
		throws IOException;
	/**
	 * Counts the document as open and tells the listeners (the UI gives it a window).
	 */
	void documentOpened(D doc);

	D createDocument();
	D createDocumentModel(boolean importing);
	
	List<FileFilter> getOpenableFileFilters();
	List<FileFilter> getSaveableFileFilters();
	
	FileFilter getPreSelectedOpenFileFilter();
	FileFilter getPreSelectedSaveFileFilter();

	String getNativeFileExtension();
	String getXMLFileExtension();
	String getTemplateFileExtension();
	String getAutoSaveFileExtension();
	String getBackupFileExtension();

	/**
	 * Return a flag indicating whether or not
	 * "caught" exceptions should be handled or ignored.
	 */
	boolean getHandleExceptions();
	void setHandleExceptions(boolean newValue);
	
	/**
	 * Return a String representing the next untitled
	 * document name.
	 */
	String getNextUntitledDocumentName();
	
	/**
	 * When a document is closed it should be removed from
	 * the list of open documents.
	 */
	void documentDidClose(XDocument aModel);
	
	/**
	 * When an exit from the application is initiated this method
	 * will be called so that the application can do whatever
	 * housekeeping it needs to do, eg saving prefs. 
	 */
	void notifyWillExit();
	
	/**
	 * Attempt to close all documents.
	 */
	void closeAllDocuments();

	/**
	 * @return the document with the provided name
	 * if it is open, null if it is not open.
	 */
	D findOpenDocument(String name);
	/**
	 * Return a list of all currently open documents.
	 */
	List<D> getOpenDocuments();
	/**
	 * @return true if that document is open, false otherwise
	 */
	boolean hasOpenDocument(XDocument doc);

	String getDocumentType();
	String getApplicationShortName();
	/**
	 * Get the {@link Preferences} to use for this application.
	 */
	Preferences getUserPreferences();
	String getApplicationName();
}
