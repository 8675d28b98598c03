/*
 * Simulates a session that autosaved a model and never closed it, then makes the first new model
 * from the launch panel and recovers the autosave through the dialog that appears. The recovered
 * window must be dirty and have no file, show the value 42 the lost model held, and the autosave
 * folder must be empty again afterwards. The autosave path is pointed at a folder under the tests'
 * folder for the run, and the user's previous setting is restored in the finally block whatever
 * happens.
 */
package com.sytalin.ui.internal;

import static com.sytalin.ui.internal.DocumentsJobTest.shown;
import static com.sytalin.ui.internal.DocumentsJobTest.value;

import com.dornelix.document.core.api.XDocumentApplication;
import com.dornelix.document.ui.internal.AutoSaveRecoveryDialog;
import com.dornelix.document.ui.internal.Messages;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.menu.LaunchPanel;
import com.dornelix.general.core.api.region.XCoordinate;

import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXHyperlink;
import org.junit.Test;

/**
 * J9: the autosave a session left behind, as after a crash, is offered when the next session
 * makes its first model, and the recovered model opens untitled and unsaved with its value.
 */
public class AutosaveRecoveryJobTest extends AbstractProgramWindowTest
{
	@Test
	public void recoversAnAutosaveAtStart() throws Exception
	{
		start();
		find( c -> c instanceof LaunchPanel );
		final XDocumentApplication<?> documents = Application.instance().getDocumentApplication();
		// Kept so the finally block can put the user's autosave setting back; null means none was
		// set.
		final String autoSaves = documents.getUserPreferences().get( "AutosaveDir", null );
		final File folder = new File( DocumentsJobTest.folder(), "auto" );
		try
		{
			documents.setAutosavePath( folder.getPath() );
			// the model of the session that stopped: autosaved as the window's timer does it, never closed
			final QModelDocument lost = ( (QInternalModelDocumentApplication) documents ).createDocumentModel( true );
			// The lost model is built directly through the document application, never shown in a
			// window.
			lost.initAsNew( documents );
			final QInternalMatrix matrix = (QInternalMatrix) lost.getModel().getMatrices().get( 0 );
			matrix.setCellValue( XCoordinate.cFactory.createImmutable( 0, matrix.getSize() ), QInternalValueFactory.cInstance.createNumberValue( 42 ) );
			// Forced dirty so the autosave, asserted to succeed, writes exactly one file into the
			// folder.
			lost.forceDirty();
			assertTrue( lost.doAutoSave() );
			assertEquals( 1, folder.list().length );

			final String newModel = com.sytalin.ui.iapi.Messages.getString( "MainMenuNewEmptyModel" );
			final JXHyperlink link = find( c -> c instanceof JXHyperlink && newModel.equals( ( (JXHyperlink) c ).getText() ) );
			// Clicked on a later event so the test thread is not blocked while the recovery dialog
			// opens.
			SwingUtilities.invokeLater( link::doClick );
			final AutoSaveRecoveryDialog dialog = find( c -> c instanceof AutoSaveRecoveryDialog );
			final String yes = Messages.getString( "AutoSaveRecoveryDialog69" );
			final AbstractButton recover = find( c -> c instanceof AbstractButton && yes.equals( ( (AbstractButton) c ).getText() )
				&& SwingUtilities.isDescendingFrom( c, dialog ) );
			SwingUtilities.invokeLater( recover::doClick );

			// The recovered model is told apart by being dirty, since it was never saved to a
			// file.
			final ModelFrame recovered = find( c -> c instanceof ModelFrame && ( (ModelFrame) c ).isDirty() );
			assertNull( recovered.getFile() );
			assertEquals( 42, value( recovered ), 0 );
			assertEquals( "42", shown( recovered ) );
			// A second recovery would find nothing: the file was consumed by this one.
			assertEquals( "the autosave is used up", 0, folder.list().length );
		}
		finally
		{
			// With no earlier setting the key is removed rather than set, and flush writes the
			// restored preferences out.
			if( autoSaves == null )
				documents.getUserPreferences().remove( "AutosaveDir" );
			else
				documents.setAutosavePath( autoSaves );
			documents.getUserPreferences().flush();
		}
	}
}
