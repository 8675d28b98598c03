package com.sytalin.ui.internal;

import static com.sytalin.ui.internal.DocumentsJobTest.choose;
import static com.sytalin.ui.internal.DocumentsJobTest.shown;
import static com.sytalin.ui.internal.DocumentsJobTest.type;
import static com.sytalin.ui.internal.DocumentsJobTest.value;

import com.sytalin.core.iapi.Globals;
import com.sytalin.core.iapi.QTemplatePreferences;
import com.sytalin.ui.internal.general.ModelFrame;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import org.junit.Test;

/**
 * J9: a model saved as a template, by its name in the user's template folder the chooser opens, is
 * offered in File > New of its window and of a new one, in place of the templates of the folder set
 * before; new models made from it, or from it as the default template, start untitled with its value.
 */
public class TemplateJobTest extends AbstractProgramWindowTest
{
	@Test
	public void savesATemplateAndMakesModelsFromIt() throws Exception
	{
		final File folder = DocumentsJobTest.folder();
		final ModelFrame frame = openNewModel();
		// the preferences outlast the test (the test classes share them): they are set back at the end
		final Preferences preferences = Application.instance().getDocumentApplication().getUserPreferences();
		final String userTemplates = preferences.get( QTemplatePreferences.cUserTemplateLocationPreference, null );
		try
		{
			preferences.put( QTemplatePreferences.cUserTemplateLocationPreference, folder.getPath() );
			onEventThread( () -> {
				Application.instance().preferencesChanged();
				return null;
			} );
			type( frame, "42" );
			fire( frame, "DocSaveAsTemplate" );
			final JFileChooser chooser = find( c -> c instanceof JFileChooser );
			// the name alone, in the folder the chooser opens
			choose( chooser, new File( onEventThread( chooser::getCurrentDirectory ), "budget" ) );
			find( c -> c == frame && frame.getFile() != null && !frame.isDirty() );
			final File template = frame.getFile();
			assertEquals( new File( folder, "budget." + Globals.cTemplateFileExtension ).getAbsoluteFile(), template.getAbsoluteFile() );
			for( int ct = 0; ct < 200 && newItems( frame ) != 4; ct++ )
				Thread.sleep( 100 );
			assertEquals( "the window's own New menu lists the template", 4, newItems( frame ) );

			fire( frame, "AppNewDoc" );
			final ModelFrame other = find( c -> c instanceof ModelFrame && c != frame );
			assertEquals( "new, new default, separator, the template", 4, newItems( other ) );
			fire( other, "New" + template.getAbsolutePath() );
			final ModelFrame made = find( c -> c instanceof ModelFrame && c != frame && c != other );
			assertNull( made.getFile() );
			assertEquals( 42, value( made ), 0 );
			assertEquals( "42", shown( made ) );

			preferences.put( QTemplatePreferences.cDefaultTemplatePreference, template.getPath() );
			fire( other, "AppNewDefaultDoc" );
			final ModelFrame byDefault = find( c -> c instanceof ModelFrame && c != frame && c != other && c != made );
			assertNull( byDefault.getFile() );
			assertEquals( "42", shown( byDefault ) );
		}
		finally
		{
			preferences.remove( QTemplatePreferences.cDefaultTemplatePreference );
			if( userTemplates == null )
				preferences.remove( QTemplatePreferences.cUserTemplateLocationPreference );
			else
				preferences.put( QTemplatePreferences.cUserTemplateLocationPreference, userTemplates );
			preferences.flush();
		}
	}

	/** The number of items of the window's File > New menu */
	private static int newItems( final ModelFrame frame ) throws Exception
	{
		final JMenu menu = (JMenu) ( (JPopupMenu) menuItem( frame, "AppNewDoc" ).getParent() ).getInvoker();
		return onEventThread( menu::getMenuComponentCount );
	}
}
