package com.dornelix.scripting.core.internal;

import static org.junit.Assert.assertTrue;

import com.dornelix.framework.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * J2: the script runner, started by its registered id through the Launcher, runs each script file
 * it is given; a file that fails to compile does not stop the next.
 */
public class RunnerTest
{
	@Test
	public void runsEachScriptFile() throws Exception
	{
		ScriptingTestSetup.start();
		final File broken = File.createTempFile( "broken", ".groovy" ), script = File.createTempFile( "script", ".groovy" );
		Files.writeString( broken.toPath(), "def x = (" );
		Files.writeString( script.toPath(), "println \"ran ${[6, 7].inject { a, b -> a * b }} on ${LocalDate.of( 2024, 2, 1 ).dayOfWeek}\"" );
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final PrintStream console = System.out;
		System.setOut( new PrintStream( out, true ) );
		try
		{
			Launcher.run( "com.dornelix.scripting.core.Runner", broken.getPath(), script.getPath() );
		}
		finally
		{
			System.setOut( console );
		}
		assertTrue( out.toString(), out.toString().contains( "ran 42 on THURSDAY" ) );
	}
}
