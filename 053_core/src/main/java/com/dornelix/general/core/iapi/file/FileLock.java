package com.dornelix.general.core.iapi.file;

import com.dornelix.general.core.iapi.privilege.Priv;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.AccessController;
import java.util.UUID;

/**
 * Marks a model file as being edited, with a lock file beside it (".name.lock") that names the
 * user and program holding it. Only the holder may write the model.
 */
public class FileLock
{
	private static final String cToken = UUID.randomUUID().toString();
	private static final String cOwner = owner();

	private static String owner()
	{
		String host;
		try
		{
			host = InetAddress.getLocalHost().getHostName();
		}
		catch (IOException e)
		{
			host = "localhost";
		}
		return AccessController.doPrivileged( Priv.getSystemProperty( "user.name" ) ) + "@" + host;
	}

	/**
	 * @return a lock on the file, taken if no one else holds it
	 */
	public static FileLock obtainFileLock( final File file )
	{
		final FileLock lock = new FileLock( file );
		lock.isWritable();
		return lock;
	}

	/** The model file locked. */
	public final File modelFile;
	private final File lockFile;
	private boolean owned;

	protected FileLock( final File modelFile )
	{
		this.modelFile = modelFile;
		this.lockFile = new File( modelFile.getAbsoluteFile().getParentFile(), "." + modelFile.getName() + ".lock" );
	}

	/**
	 * @return the first line of the lock file ("owner" and token), or null
	 */
	private String[] read()
	{
		try
		{
			final String[] lines = new String( Files.readAllBytes( lockFile.toPath() ), StandardCharsets.UTF_8 ).split( "\n" );
			return lines.length >= 2 ? lines : new String[] { lines[0], "" };
		}
		catch (IOException e)
		{
			return null;
		}
	}

	private boolean write()
	{
		try
		{
			Files.write( lockFile.toPath(), (cOwner + "\n" + cToken + "\n").getBytes( StandardCharsets.UTF_8 ) );
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * @return true if this program holds the lock, taking it if no one does
	 */
	public synchronized boolean isWritable()
	{
		final String[] held = read();
		if (held == null)
		{
			final File parent = lockFile.getParentFile();
			if (parent != null && !parent.canWrite())
				return false;
			owned = write();
			return owned;
		}
		owned = cToken.equals( held[1].trim() );
		return owned;
	}

	/**
	 * @return who holds the lock, or null if no one does
	 */
	public String getCurrentOwner()
	{
		final String[] held = read();
		return held == null ? null : held[0].trim();
	}

	/**
	 * @return true if this program held the lock and another has taken it
	 */
	public synchronized boolean lostOwnership()
	{
		if (!owned)
			return false;
		final String[] held = read();
		return held != null && !cToken.equals( held[1].trim() );
	}

	/**
	 * Takes the lock, whoever holds it.
	 */
	public synchronized void steal()
	{
		owned = write();
	}

	/**
	 * Gives up the lock if this program holds it.
	 */
	public synchronized void release()
	{
		if (isWritable())
			lockFile.delete();
		owned = false;
	}
}
