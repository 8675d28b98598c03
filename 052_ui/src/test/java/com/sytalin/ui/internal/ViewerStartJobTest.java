package com.sytalin.ui.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.general.PerspectivesToolMenuButton;
import com.sytalin.ui.internal.menu.LaunchPanel;
import com.dornelix.general.ui.iapi.actions.ContextActionWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J1 in viewer mode: "-viewer" starts the program as a viewer, without the licence wizard, and a
 * model opens read-only in a window with the viewer's menus and its toolbar's perspectives.
 */
public class ViewerStartJobTest extends AbstractProgramWindowTest
{
	@Test
	public void startsAsViewer() throws Exception
	{
		start( "-viewer" );
		find( c -> c instanceof LaunchPanel );
		assertTrue( Application.instance().isViewerApplication() );

		// a model saved by the document layer, opened as the viewer opens files
		final File file = File.createTempFile( "viewer", ".model" );
		file.delete();
		final QInternalModelDocumentApplication documents = (QInternalModelDocumentApplication) QInternalModelDocumentApplication.cFactory.getInstance();
		final QModelDocument saved = (QModelDocument) documents.createDocument();
		saved.saveToFile( file );
		saved.closeDocument();
		SwingUtilities.invokeLater( () -> Application.instance().openDocument( file, false ) );

		final ModelFrame frame = find( c -> c instanceof ModelFrame );
		final List<String> menus = onEventThread( () -> {
			final JMenuBar bar = frame.getJMenuBar();
			final List<String> names = new ArrayList<String>();
			for( int ct = 0; ct < bar.getMenuCount(); ct++ )
				names.add( bar.getMenu( ct ).getText() );
			return names;
		} );
		assertTrue( menus.toString(), menus.contains( "View" ) );
		assertFalse( menus.toString(), menus.contains( "Insert" ) );

		// the perspectives: the toolbar's Perspectives button lists them with Default Perspective
		final PerspectivesToolMenuButton perspectives = find( c -> c instanceof PerspectivesToolMenuButton && SwingUtilities.getWindowAncestor( c ) == frame );
		SwingUtilities.invokeLater( perspectives::showPopup );
		find( c -> c instanceof JMenuItem && ( (JMenuItem) c ).getAction() instanceof ContextActionWrapper
			&& "DefaultPerspective".equals( ( (ContextActionWrapper<?>) ( (JMenuItem) c ).getAction() ).getID() ) );
		file.delete();
	}
}
