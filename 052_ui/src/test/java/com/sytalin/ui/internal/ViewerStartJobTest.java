package com.sytalin.ui.internal;

import static com.sytalin.ui.internal.DocumentsJobTest.choose;
import static com.sytalin.ui.internal.DocumentsJobTest.grid;
import static com.sytalin.ui.internal.DocumentsJobTest.shown;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.general.PerspectivesToolMenuButton;
import com.sytalin.ui.internal.menu.LaunchPanel;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.ui.iapi.actions.ContextActionWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXHyperlink;
import org.junit.Test;

/**
 * J1 in viewer mode: "-viewer" starts the program as a viewer, without the licence wizard; its
 * launch panel opens models read-only (Browse, then the recent files) in a window with the
 * viewer's menus and its toolbar's perspectives, with their values, and an edit is refused with a
 * warning.
 */
public class ViewerStartJobTest extends AbstractProgramWindowTest
{
	@Test
	public void startsAsViewer() throws Exception
	{
		start( "-viewer" );
		find( c -> c instanceof LaunchPanel );
		assertTrue( Application.instance().isViewerApplication() );
		final File browsed = model( "browsed", 42 );
		final File recent = model( "recent", 7 );
		// among the recent files, as a session before left it
		onEventThread( () -> {
			Application.instance().updateRecentFilesList( recent );
			return null;
		} );

		click( com.sytalin.ui.iapi.Messages.getString( "MainMenuBrowse" ) );
		choose( find( c -> c instanceof JFileChooser ), browsed );
		final ModelFrame frame = find( c -> c instanceof ModelFrame && browsed.equals( ( (ModelFrame) c ).getFile() ) );
		assertEquals( "42", shown( frame ) );
		final List<String> menus = onEventThread( () -> {
			final JMenuBar bar = frame.getJMenuBar();
			final List<String> names = new ArrayList<String>();
			for( int ct = 0; ct < bar.getMenuCount(); ct++ )
				names.add( bar.getMenu( ct ).getText() );
			return names;
		} );
		assertTrue( menus.toString(), menus.contains( "View" ) );
		assertFalse( menus.toString(), menus.contains( "Insert" ) );

		// an edit is refused: the window warns, the cell keeps its value
		RolesJobTest.type( grid( frame ).getBody(), 0, 0, '9' );
		final JOptionPane warning = find( c -> c instanceof JOptionPane );
		assertEquals( JOptionPane.WARNING_MESSAGE, warning.getMessageType() );
		onEventThread( () -> {
			SwingUtilities.getWindowAncestor( warning ).dispose();
			return null;
		} );
		assertEquals( "42", shown( frame ) );

		// the perspectives: the toolbar's Perspectives button lists them with Default Perspective
		final PerspectivesToolMenuButton perspectives = find( c -> c instanceof PerspectivesToolMenuButton && SwingUtilities.getWindowAncestor( c ) == frame );
		SwingUtilities.invokeLater( perspectives::showPopup );
		find( c -> c instanceof JMenuItem && ( (JMenuItem) c ).getAction() instanceof ContextActionWrapper
			&& "DefaultPerspective".equals( ( (ContextActionWrapper<?>) ( (JMenuItem) c ).getAction() ).getID() ) );

		// closed, the launch panel comes back and opens the other model from its recent files
		fire( frame, "DocClose" );
		click( recent.getName() );
		assertEquals( "7", shown( find( c -> c instanceof ModelFrame && recent.equals( ( (ModelFrame) c ).getFile() ) ) ) );
	}

	/** Clicks the launch panel's link with the text */
	private void click( final String text ) throws Exception
	{
		final JXHyperlink link = find( c -> c instanceof JXHyperlink && text.equals( ( (JXHyperlink) c ).getText() ) );
		SwingUtilities.invokeLater( link::doClick );
	}

	/** A model file whose first cell holds the value, saved as a modeler saves it (no viewer permission applies) */
	static File model( final String name, final double value ) throws Exception
	{
		final File file = new File( DocumentsJobTest.folder(), name + ".model" );
		CurrentSession.performInsecurely( (VoidOperation) () -> {
			final QModelDocument document = Application.instance().getDocumentApplication().createDocumentModel( true );
			document.initAsNew( Application.instance().getDocumentApplication() );
			final QInternalMatrix matrix = (QInternalMatrix) document.getModel().getMatrices().get( 0 );
			matrix.setCellValue( XCoordinate.cFactory.createImmutable( 0, matrix.getSize() ), QInternalValueFactory.cInstance.createNumberValue( value ) );
			document.saveToFile( file );
			document.closeDocument();
		} );
		return file;
	}
}
