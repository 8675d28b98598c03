package com.dornelix.general.core.api.preferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One stored configuration: a file in a configuration scope's folder (or a resource of the
 * program for the built-in scope).
 */
public interface IConfigurationNode
{
	/**
	 * The file name.
	 */
	String getName();

	boolean exists();

	/**
	 * Whether the configuration can be written (the file, or the folder to make it in).
	 */
	boolean canWrite();

	/**
	 * The file, or null for a built-in configuration.
	 */
	File getAsFile();

	/**
	 * The stored configuration; null when there is none (callers take that as nothing saved yet)
	 * or it cannot be read.
	 */
	InputStream getInputStream();

	/**
	 * Writes the configuration anew, making its folder if needed.
	 */
	OutputStream getOutputStream() throws IOException;

	/**
	 * @return whether it was there and is gone
	 */
	boolean deleteConfiguration();
}
