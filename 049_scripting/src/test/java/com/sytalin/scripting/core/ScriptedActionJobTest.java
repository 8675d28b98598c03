/*
 * Builds a small matrix, runs scripts against it through the model's script manager and checks the
 * cells they change. The first action reads Jan:Units (21) through sales.values[0] and writes
 * double that to Feb:Units through the |selection| shorthand, giving 42. A second script that
 * defines only perform() sets the cell back to 21. A third, with a syntax error, reports one error
 * until its text is replaced. The model is then saved, closed and reopened, and its last library
 * must still hold the first script.
 */
package com.sytalin.scripting.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.api.QScriptManager;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.dornelix.scripting.core.api.XGroovyContext;
import com.dornelix.scripting.core.api.XGroovyFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * J35: a scripted action added to a new library of a model runs, reading and writing the cells of
 * a matrix through the script API (sapi), a |selection| included; the library is saved with the
 * model.
 */
public class ScriptedActionJobTest extends AbstractScriptingJobTest
{
	@Test
	public void scriptedActionReadsAndWritesCells() throws Exception
	{
		final QModelDocument doc = sytalin.createDocument();
		final QMatrix matrix = doc.getModel().createMatrix( "Sales" );
		final QCategory month = matrix.getCategoryAt( 0 );
		// After this call the category has at least two items, which are named Jan and Feb next.
		month.createChildItems( 1, 1 );
		( (QItem) month.getItems().get( 0 ) ).setName( "Jan" );
		( (QItem) month.getItems().get( 1 ) ).setName( "Feb" );
		( (QItem) matrix.getCategoryAt( 1 ).getItems().get( 0 ) ).setName( "Units" );
		// 21 is the only value set, so the script's doubling gives the 42 checked below.
		matrix.getNodeCoordinate( "Jan:Units" ).getCell( null ).setNumberValue( 21 );

		final QScriptManager manager = QScriptManager.cFactory.get( doc );
		assertTrue( manager.canManageScripts() );
		final QScriptLibrary library = manager.createAndRegisterNewLibrary();
		final QScriptedAction action = QScriptedAction.cFactory.create( "Double", "def sales = model.matrices['Sales']\n"
			+ "|Sales::Feb:Units|.value = sales.values[0] * 2\nprintln sales.values", null );
		library.addScript( action );
		// Identity check: the manager maps the script to the very library it was added to.
		assertTrue( manager.getLibraryForScript( action ) == library );
		assertTrue( action.isEnabled( doc ) );

		action.performAndThrow( doc );
		// A delta of 0 means the doubled value must be exact.
		assertEquals( 42, ( (QHasValue) matrix.getNodeCoordinate( "Feb:Units" ).getCell( null ) ).getValue().getNumberValue(), 0 );
		// a script with perform() alone, as an expert writes it, runs as enabled
		final QScriptedAction expert = QScriptedAction.cFactory.create( "Halve", "void perform() { |Sales::Feb:Units|.value = 21 }" );
		library.addScript( expert );
		expert.performAndThrow( doc );
		assertEquals( 21, ( (QHasValue) matrix.getNodeCoordinate( "Feb:Units" ).getCell( null ) ).getValue().getNumberValue(), 0 );
		// a script with an error shows it until its text is mended
		final XGroovyContext context = XGroovyFactory.cInstance.getGroovyContext( doc );
		final QScriptedAction typo = QScriptedAction.cFactory.create( "Typo", "void perform() { |Sales::Feb:Units|.value = }" );
		library.addScript( typo );
		// Errors are read through the document's Groovy context, the same context used again after
		// the text changes.
		assertEquals( 1, typo.getErrors( context ).size() );
		typo.setScript( "void perform() { |Sales::Feb:Units|.value = 21 }" );
		assertEquals( 0, typo.getErrors( context ).size() );

		// The file extension is taken from the application, so the file is written and reopened as
		// a model file.
		final File file = new File( Files.createTempDirectory( "j35" ).toFile(), "scripts" + sytalin.getXMLFileExtension() );
		doc.saveToFile( file );
		doc.closeDocument();
		final QInternalScriptManager reopened = QInternalScriptManager.cFactory.get( sytalin.openDocument( file, false, false ) );
		// The test takes the last library as the one created above and its first script as Double.
		final QScriptedAction read = (QScriptedAction) reopened.getAllLibraries().get( reopened.getAllLibraries().size() - 1 ).getScripts().get( 0 );
		assertEquals( "Double", read.getName() );
	}
}
