package com.dornelix.general.core.iapi.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

/**
 * Writes a web archive (MHTML): a MIME multipart/related message whose parts are the files of a
 * page, each with its content type and location. The parts are written when the writer closes.
 */
public class MHTWriter
{
	private final OutputStream out;
	private final String boundary = "----=_Part_" + UUID.randomUUID();
	private final List<Section> sections = new ArrayList<Section>();

	public MHTWriter( final OutputStream out )
	{
		this.out = out;
	}

	private static final class Section
	{
		final String contentType;
		final String location;
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		Writer writer;
		String contentId;

		Section( final String contentType, final String location )
		{
			this.contentType = contentType;
			this.location = location;
		}
	}

	private Section add( final String contentType, final String location )
	{
		final Section section = new Section( contentType, location );
		sections.add( section );
		return section;
	}

	/**
	 * @return a writer of the text of a new part, in UTF-8
	 */
	public Writer addTextSection( final String contentType, final String location )
	{
		final Section section = add( contentType + "; charset=UTF-8", location );
		section.writer = new OutputStreamWriter( section.data, StandardCharsets.UTF_8 );
		return section.writer;
	}

	/**
	 * Adds a part with the text the reader gives.
	 */
	public void addTextSection( final String contentType, final String location, final Reader reader ) throws IOException
	{
		try (Writer writer = addTextSection( contentType, location ))
		{
			reader.transferTo( writer );
		}
	}

	/**
	 * @return a stream of the bytes of a new part
	 */
	public OutputStream addBinarySection( final String contentType, final String location )
	{
		return add( contentType, location ).data;
	}

	/**
	 * Adds a part with the bytes the stream gives.
	 * @param contentId the content id of the part, or null
	 */
	public void addBinarySection( final String contentType, final String location, final String contentId, final InputStream in ) throws IOException
	{
		final Section section = add( contentType, location );
		section.contentId = contentId;
		in.transferTo( section.data );
	}

	/**
	 * Writes the message and closes the stream.
	 */
	public void close() throws IOException
	{
		final StringBuilder head = new StringBuilder();
		head.append( "MIME-Version: 1.0\r\n" );
		head.append( "Content-Type: multipart/related; type=\"text/html\"; boundary=\"" ).append( boundary ).append( "\"\r\n\r\n" );
		head.append( "This is a multi-part message in MIME format.\r\n" );
		out.write( head.toString().getBytes( StandardCharsets.US_ASCII ) );
		for (Section section : sections)
		{
			if (section.writer != null)
			{
				try
				{
					section.writer.flush();
				}
				catch (IOException closed)
				{
					// a closed writer has written everything
				}
			}
			final String part = "\r\n--" + boundary + "\r\nContent-Type: " + section.contentType + "\r\nContent-Transfer-Encoding: base64\r\nContent-Location: "
					+ section.location + (section.contentId != null ? "\r\nContent-ID: <" + section.contentId + ">" : "") + "\r\n\r\n";
			out.write( part.getBytes( StandardCharsets.US_ASCII ) );
			out.write( Base64.getMimeEncoder().encode( section.data.toByteArray() ) );
			out.write( "\r\n".getBytes( StandardCharsets.US_ASCII ) );
		}
		out.write( ("\r\n--" + boundary + "--\r\n").getBytes( StandardCharsets.US_ASCII ) );
		out.close();
	}
}
