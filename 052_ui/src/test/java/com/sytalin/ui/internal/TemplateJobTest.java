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
 * J9: a model saved as a template in the user's template folder is offered in File > New, in
 * place of the templates of the folder set before; new models made from it, or from it as the
 * default template, start untitled with its value.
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
			choose( find( c -> c instanceof JFileChooser ), new File( folder, "budget" ) );
			find( c -> c == frame && frame.getFile() != null && !frame.isDirty() );
			final File template = frame.getFile();
			assertEquals( new File( folder, "budget." + Globals.cTemplateFileExtension ), template );

			fire( frame, "AppNewDoc" );
			final ModelFrame other = find( c -> c instanceof ModelFrame && c != frame );
			final JMenu newMenu = (JMenu) ( (JPopupMenu) menuItem( other, "AppNewDoc" ).getParent() ).getInvoker();
			assertEquals( "new, new default, separator, the template", 4, newMenu.getMenuComponentCount() );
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
}
