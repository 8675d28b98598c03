package com.sytalin.ui.internal;

import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.canvas.ui.iapi.tools.SelectorAndLayoutTool;
import com.sytalin.scripting.buttons.ui.internal.ButtonSetupPanel;
import com.sytalin.scripting.core.api.QScript;
import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.sytalin.ui.internal.general.ModelFrame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXHyperlink;
import org.junit.Test;

/**
 * J25 and J35: a presentation with a button made with the Button tool (a new script) is saved,
 * closed and opened again from the launch panel, twice; the model keeps its one script (the button
 * refers to the library's, rather than holding a copy that reopening adds as another).
 */
public class ButtonScriptReopenJobTest extends AbstractStructureJobTest
{
	@Test
	public void reopeningKeepsOneScript() throws Exception
	{
		System.setProperty( "test.automated", "true" );
		final File file = new File( DocumentsJobTest.folder(), "button.model" );
		openGrid();
		fire( frame, "InsertPresentationView" );
		await( "the presentation's toolbar", () -> button( frame, "com.sytalin.scripting.buttons.CreateButton" ) != null );
		final AbstractButton buttonTool = onEventThread( () -> button( frame, "com.sytalin.scripting.buttons.CreateButton" ) );
		showView( buttonTool );
		final XInternalCanvasComponent canvas = find( c -> c instanceof XInternalCanvasComponent && SwingUtilities.isDescendingFrom( c, buttonTool.getParent().getParent() ) );
		SwingUtilities.invokeLater( buttonTool::doClick );
		// the dialog offers a new script first
		pressOk( find( c -> c instanceof ButtonSetupPanel ) );
		await( "the button tool", () -> !( canvas.getCurrentTool() instanceof SelectorAndLayoutTool ) );
		drag( canvas.getDragLayer(), 40, 40, 160, 80 );
		await( "the button", () -> canvas.getCanvas().getCanvasObjects().size() == 1 );
		final List<String> made = scripts( frame );
		assertEquals( 1, made.size() );
		fire( frame, "DocSaveAs" );
		DocumentsJobTest.choose( find( c -> c instanceof JFileChooser ), file );

		for( int ct = 0; ct < 2; ct++ )
		{
			final ModelFrame saved = frame;
			find( c -> c == saved && file.equals( saved.getFile() ) && !saved.isDirty() );
			fire( saved, "DocClose" );
			final JXHyperlink recent = find( c -> c instanceof JXHyperlink && file.getName().equals( ( (JXHyperlink) c ).getText() ) );
			SwingUtilities.invokeLater( recent::doClick );
			frame = find( c -> c instanceof ModelFrame && c != saved && file.equals( ( (ModelFrame) c ).getFile() ) );
			assertEquals( made, scripts( frame ) );
		}
	}

	/** The names of the scripts of the model's libraries */
	private static List<String> scripts( final ModelFrame frame ) throws Exception
	{
		return onEventThread( () -> {
			final List<String> names = new ArrayList<String>();
			for( final QScriptLibrary library : QInternalScriptManager.cFactory.get( frame.getModelDocument() ).getAllLibraries() )
				for( final QScript script : library.getScripts() )
					names.add( script.getName() );
			return names;
		} );
	}
}
