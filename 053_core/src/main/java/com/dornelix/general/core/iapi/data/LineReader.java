package com.dornelix.general.core.iapi.data;

import java.io.IOException;

/**
 * A source of text lines, without their line terminators.
 */
public interface LineReader
{
	/**
	 * The next line, or null at the end of input.
	 */
	String readLine() throws IOException;

	void close() throws IOException;
}
