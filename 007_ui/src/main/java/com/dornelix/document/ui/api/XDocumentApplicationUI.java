package com.dornelix.document.ui.api;

import com.dornelix.document.core.api.XDocument;
import com.dornelix.document.core.api.XDocumentApplication;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

import java.io.File;

import javax.swing.JFrame;

/**
 * The UI of a document application: its document frames, opening and creating documents through
 * them, exception handling, and the notifications of its listeners.
 */
public interface XDocumentApplicationUI extends INotifier
{
	public interface Listener extends IListener
	{
		/** The application got the focus from outside it. */
		void uiApplicationActivated( XDocumentApplicationUI sender );

		/** The focus left the application. */
		void uiApplicationDeactivated( XDocumentApplicationUI sender );

		void uiApplicationDocumentOpened( XDocumentApplicationUI sender, XDocumentFrame document );

		void uiApplicationDocumentClosed( XDocumentApplicationUI sender, XDocumentFrame document );

		void uiApplicationDocumentActivated( XDocumentApplicationUI sender, XDocumentFrame document );

		void uiApplicationDocumentDeactivated( XDocumentApplicationUI sender, XDocumentFrame document );

		void uiApplicationRecentFilesWillChange( XDocumentApplicationUI sender );

		void uiApplicationRecentFilesDidChange( XDocumentApplicationUI sender );

		/** An exception no exception handler took. */
		void uiApplicationUncaughtException( XDocumentApplicationUI sender, Throwable t );
	}

	/**
	 * Does nothing on every notification; subclasses override the ones they need.
	 */
	public class ListenerAdapter implements Listener
	{
		public void uiApplicationActivated( final XDocumentApplicationUI sender )
		{
		}

		public void uiApplicationDeactivated( final XDocumentApplicationUI sender )
		{
		}

		public void uiApplicationDocumentOpened( final XDocumentApplicationUI sender, final XDocumentFrame document )
		{
		}

		public void uiApplicationDocumentClosed( final XDocumentApplicationUI sender, final XDocumentFrame document )
		{
		}

		public void uiApplicationDocumentActivated( final XDocumentApplicationUI sender, final XDocumentFrame document )
		{
		}

		public void uiApplicationDocumentDeactivated( final XDocumentApplicationUI sender, final XDocumentFrame document )
		{
		}

		public void uiApplicationRecentFilesWillChange( final XDocumentApplicationUI sender )
		{
		}

		public void uiApplicationRecentFilesDidChange( final XDocumentApplicationUI sender )
		{
		}

		public void uiApplicationUncaughtException( final XDocumentApplicationUI sender, final Throwable t )
		{
		}
	}

	XDocumentApplication<?> getDocumentApplication();

	String getApplicationShortName();

	/**
	 * @return the frame of the active document, or null
	 */
	JFrame getActiveDocument();

	/**
	 * @return the document frame last active, which may no longer be
	 */
	XDocumentFrame getLastActiveDocument();

	int getOpenDocumentWindowCount();

	/**
	 * @return the frame at the index, or null outside the range
	 */
	XDocumentFrame getOpenDocumentWindow( int index );

	/**
	 * @param create true to make the frame when the document has none
	 */
	XDocumentFrame getUIForDocument( XDocument document, boolean create );

	boolean hasOpenDocument();

	/**
	 * Creates an untitled document, which gets its frame.
	 */
	void createDocument();

	/**
	 * @param asNew true to open an untitled copy, with no autosave check and no lock
	 */
	void openDocument( File file, boolean asNew );

	void openDocument( File file, boolean checkAutoSave, boolean getLock );

	void openDocument( File file, boolean checkAutoSave, boolean getLock, boolean asNew );

	/**
	 * Called once the frame of a document opened is registered.
	 */
	void documentOpened( XDocumentFrame frame );

	/**
	 * Closes every document, asking about unsaved changes unless force is true.
	 * @return false if a close was refused
	 */
	boolean closeAll( boolean force );

	/**
	 * @param front true to ask this handler before the others
	 */
	void addExceptionHandler( IExceptionHandler handler, boolean front );

	void removeExceptionHandler( IExceptionHandler handler );

	boolean getHandleExceptions();

	void setHandleExceptions( boolean flag );

	/**
	 * Ends the edit in progress, such as a cell being typed in.
	 */
	void endCurrentEdit( boolean update );

	void setDocumentCloseHandler( XDocumentCloseHandler handler );

	XDocumentCloseHandler getDocumentCloseHandler();
}
