package com.dornelix.general.core.iapi.config;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Java options the program is launched with, kept one a line in the file
 * &lt;application&gt;.vmoptions: the heap limit as -Xmx&lt;n&gt;m and the language as
 * -Dsubx.locale=&lt;tag&gt;, which the framework reads. The file lives in the folder named by the
 * system property subx.launchoptions.dir, else in the folder .&lt;application&gt; of the user's
 * home. Other lines of the file are kept as they are. Changes are held until write.
 */
public class LaunchOptions
{
	/** The system property naming the folder of the options file. */
	public static final String cDirectoryProperty = "subx.launchoptions.dir";

	private static final String cLocalePrefix = "-Dsubx.locale=";
	private static final Pattern cMemory = Pattern.compile( "-Xmx(\\d+)([kKmMgG]?)" );
	private static final int cMinimumMegabytes = 256;

	private final File file;
	private final List<String> otherLines = new ArrayList<String>();
	private Integer memoryMegabytes;
	private Locale languageLocale;
	private boolean changed;
	private boolean unreadable;

	protected LaunchOptions( final File file )
	{
		this.file = file;
		read();
	}

	/** The options of the application, read from its file. */
	public static LaunchOptions getLaunchOptions( final String applicationName )
	{
		return new LaunchOptions( getOptionsFile( applicationName ) );
	}

	private static File getOptionsFile( final String applicationName )
	{
		final String dir = System.getProperty( cDirectoryProperty );
		final File folder = dir != null ? new File( dir ) : new File( System.getProperty( "user.home" ), "." + applicationName.toLowerCase( Locale.ROOT ) );
		return new File( folder, applicationName + ".vmoptions" );
	}

	/**
	 * Tidies the application's options file: drops blank lines, repeated options and heap limits
	 * too small to run with, and deletes the file when nothing is left.
	 */
	public static void cleanUpOptionsFile( final String applicationName )
	{
		final File file = getOptionsFile( applicationName );
		if( !file.isFile() )
			return;
		final LaunchOptions options = new LaunchOptions( file );
		try
		{
			if( !options.unreadable && options.memoryMegabytes == null && options.languageLocale == null && options.otherLines.isEmpty() )
				Files.delete( file.toPath() );
			else
				options.write();
		}
		catch( final IOException e )
		{
			// An untidy file still works; it is tidied on the next start.
		}
	}

	/** Rereads the file, dropping changes not written. */
	public void read()
	{
		otherLines.clear();
		memoryMegabytes = null;
		languageLocale = null;
		changed = false;
		unreadable = false;
		if( !file.isFile() )
			return;
		final Set<String> seen = new LinkedHashSet<String>();
		try
		{
			for( String line : Files.readAllLines( file.toPath(), StandardCharsets.UTF_8 ) )
			{
				line = line.trim();
				if( line.isEmpty() )
					continue;
				final Matcher m = cMemory.matcher( line );
				if( m.matches() )
				{
					try
					{
						final int mb = toMegabytes( Long.parseLong( m.group( 1 ) ), m.group( 2 ) );
						memoryMegabytes = mb >= cMinimumMegabytes ? Integer.valueOf( mb ) : null;
					}
					catch( final NumberFormatException e )
					{
						if( seen.add( line ) )
							otherLines.add( line );
					}
				}
				else if( line.startsWith( cLocalePrefix ) )
				{
					final String tag = line.substring( cLocalePrefix.length() ).replace( '_', '-' );
					languageLocale = tag.isEmpty() ? null : Locale.forLanguageTag( tag );
				}
				else if( seen.add( line ) )
					otherLines.add( line );
			}
		}
		catch( final IOException e )
		{
			otherLines.clear();
			memoryMegabytes = null;
			languageLocale = null;
			unreadable = true;
		}
	}

	private static int toMegabytes( final long value, final String unit )
	{
		switch( unit.toLowerCase( Locale.ROOT ) )
		{
			case "g":
				return (int) Math.min( Integer.MAX_VALUE, value * 1024 );
			case "m":
				return (int) Math.min( Integer.MAX_VALUE, value );
			case "k":
				return (int) ( value / 1024 );
			default:
				return (int) ( value / ( 1024 * 1024 ) );
		}
	}

	/** Writes the options to the file, creating its folder. */
	public void write() throws IOException
	{
		if( unreadable )
			throw new IOException( "The options file " + file + " could not be read" );
		final List<String> lines = new ArrayList<String>();
		if( memoryMegabytes != null )
			lines.add( "-Xmx" + memoryMegabytes + "m" );
		if( languageLocale != null )
			lines.add( cLocalePrefix + languageLocale.toLanguageTag() );
		lines.addAll( otherLines );
		Files.createDirectories( file.getParentFile().toPath() );
		Files.write( file.toPath(), lines, StandardCharsets.UTF_8 );
		changed = false;
	}

	/** Drops changes not written. */
	public void reset()
	{
		read();
	}

	public boolean isChanged()
	{
		return changed;
	}

	/** The heap limit set, else the one this run has. */
	public int getMemoryMegabytes()
	{
		if( memoryMegabytes != null )
			return memoryMegabytes.intValue();
		return (int) ( Runtime.getRuntime().maxMemory() / ( 1024 * 1024 ) );
	}

	/**
	 * Sets the heap limit; false, changing nothing, when it is below 256 MB or above the
	 * machine's memory.
	 */
	public boolean setMemoryMegabytes( final int megabytes )
	{
		if( megabytes < cMinimumMegabytes || megabytes > physicalMegabytes() )
			return false;
		if( megabytes != getMemoryMegabytes() || memoryMegabytes == null )
		{
			memoryMegabytes = Integer.valueOf( megabytes );
			changed = true;
		}
		return true;
	}

	private static long physicalMegabytes()
	{
		final java.lang.management.OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		if( os instanceof com.sun.management.OperatingSystemMXBean )
			return ( (com.sun.management.OperatingSystemMXBean) os ).getTotalMemorySize() / ( 1024 * 1024 );
		return Long.MAX_VALUE;
	}

	/** The language set, or null for the system's. */
	public Locale getLanguageLocale()
	{
		return languageLocale;
	}

	/** Sets the language; null for the system's. */
	public void setLanuageLocale( final Locale locale )
	{
		if( locale == null ? languageLocale != null : !locale.equals( languageLocale ) )
		{
			languageLocale = locale;
			changed = true;
		}
	}

	/** True when the options file can be written. */
	public boolean canSetLanguageLocale()
	{
		File f = file;
		while( f != null && !f.exists() )
			f = f.getParentFile();
		return f != null && f.canWrite();
	}

	/**
	 * English, and each language the program has translations for: those whose labels for this
	 * plug-in (plugin_&lt;language&gt;.properties beside the class) can be found.
	 */
	public Collection<Locale> getAvailableLocales()
	{
		final Set<Locale> locales = new LinkedHashSet<Locale>();
		locales.add( Locale.ENGLISH );
		final ClassLoader loader = languageLoader();
		final String base = "com/dornelix/general/core/plugin_";
		for( final String language : Locale.getISOLanguages() )
			if( loader.getResource( base + language + ".properties" ) != null )
				locales.add( new Locale( language ) );
		return locales;
	}

	private static ClassLoader languageLoader()
	{
		try
		{
			return com.dornelix.framework.internal.LanguageBundleManager.getClassLoaderForLanguageBundle();
		}
		catch( final RuntimeException | LinkageError e )
		{
			return LaunchOptions.class.getClassLoader();
		}
	}
}
