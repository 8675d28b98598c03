package com.dornelix.general.core.iapi.data;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * A buffered reader (with mark and reset) that is also a LineReader.
 */
public class BufferedLineReader extends BufferedReader implements LineReader
{
	public BufferedLineReader( final Reader in )
	{
		super( in );
	}
}
