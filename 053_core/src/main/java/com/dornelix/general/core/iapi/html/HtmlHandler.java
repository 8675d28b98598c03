package com.dornelix.general.core.iapi.html;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import com.dornelix.general.core.api.html.IProtocol;
import com.dornelix.general.core.api.html.ProtocolRegistry;
import com.dornelix.general.core.api.value.IImageManagerClient;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.api.value.XImageManager;

/**
 * Reads and writes the HTML of a cell or label that holds an image or a link:
 * "&lt;html&gt;&lt;img src="url" alt="text"&gt;&lt;/html&gt;" or
 * "&lt;html&gt;&lt;a href="url"&gt;text&lt;/a&gt;&lt;/html&gt;". Other text is of type USER.
 */
public class HtmlHandler
{
	public enum Type
	{
		/** Text of the user, neither a single image nor a single link. */
		USER,
		IMAGE,
		ANCHOR
	}

	private static final Pattern cImage = Pattern.compile( "(?is)\\s*<html>\\s*(?:<body>\\s*)?<img\\s+src\\s*=\\s*\"([^\"]*)\"(?:\\s+alt\\s*=\\s*\"([^\"]*)\")?[^>]*>\\s*(?:</body>\\s*)?</html>\\s*" );
	private static final Pattern cAnchor = Pattern.compile( "(?is)\\s*<html>\\s*(?:<body>\\s*)?<a\\s+href\\s*=\\s*\"([^\"]*)\"[^>]*>(.*?)</a>\\s*(?:</body>\\s*)?</html>\\s*" );

	/**
	 * @return the url with the protocol's prefix, unless it has it already
	 */
	public static String addProtocolPrefix( final IProtocol protocol, final String location )
	{
		return protocol == null ? location : addProtocolPrefix( protocol.getPrefix(), location );
	}

	public static String addProtocolPrefix( final String prefix, final String location )
	{
		if (prefix == null || location == null || location.regionMatches( true, 0, prefix + ":", 0, prefix.length() + 1 ))
			return location;
		return prefix + "://" + location;
	}

	public static boolean isHTML( final String text )
	{
		return text != null && text.trim().regionMatches( true, 0, "<html>", 0, 6 );
	}

	public static boolean isImage( final String text )
	{
		return text != null && cImage.matcher( text ).matches();
	}

	public static boolean isSingleImageOrAnchor( final String text )
	{
		return isImage( text ) || text != null && cAnchor.matcher( text ).matches();
	}

	public static HtmlHandler getHandler( final String html )
	{
		return new HtmlHandler( html );
	}

	private final Type type;
	private final String url;
	private final String text;
	private final IProtocol protocol;
	private final String userText;

	/**
	 * Parses the HTML.
	 */
	public HtmlHandler( final String html )
	{
		final Matcher image = html == null ? null : cImage.matcher( html );
		final Matcher anchor = html == null ? null : cAnchor.matcher( html );
		if (image != null && image.matches())
		{
			type = Type.IMAGE;
			url = unescape( image.group( 1 ) );
			text = image.group( 2 ) == null ? "" : unescape( image.group( 2 ) );
		}
		else if (anchor != null && anchor.matches())
		{
			type = Type.ANCHOR;
			url = unescape( anchor.group( 1 ) );
			text = unescape( anchor.group( 2 ).replaceAll( "<[^>]*>", "" ) );
		}
		else
		{
			type = Type.USER;
			url = null;
			text = html;
		}
		userText = html;
		protocol = url == null ? null : ProtocolRegistry.instance().getProtocol( url );
	}

	public HtmlHandler( final SubxImage image )
	{
		this( image, image == null ? null : image.getName() );
	}

	public HtmlHandler( final SubxImage image, final String text )
	{
		this( image == null ? null : image.getSource(), text, null, Type.IMAGE );
	}

	public HtmlHandler( final File file, final String text, final Type type )
	{
		this( file.getAbsolutePath(), text, ProtocolRegistry.instance().getFileProtocol(), type );
	}

	/**
	 * @param protocol the protocol whose prefix the location lacks, or null if it has it
	 */
	public HtmlHandler( final String location, final String text, final IProtocol protocol, final Type type )
	{
		this.type = type;
		this.url = addProtocolPrefix( protocol, location );
		this.text = text;
		this.protocol = url == null ? null : ProtocolRegistry.instance().getProtocol( url );
		this.userText = type == Type.USER ? text : null;
	}

	public Type getType()
	{
		return type;
	}

	/**
	 * @return the url of the image or link, or null for user text
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * @return what the url points at, as the protocol resolves it: a File for a file url
	 */
	public Object getUrlObj()
	{
		if (url == null || protocol == null)
			return url;
		final String prefix = protocol.getPrefix() + "://";
		return protocol.resolveObject( url.regionMatches( true, 0, prefix, 0, prefix.length() ) ? url.substring( prefix.length() ) : url );
	}

	public IProtocol getProtocol()
	{
		return protocol;
	}

	/**
	 * @return the text of the link, the alternative text of the image, or the user text
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * @return the text to show for the contents: none for an image
	 */
	public String getLabelText()
	{
		return type == Type.IMAGE ? null : text;
	}

	/**
	 * @return the HTML for the image or link, or the user text
	 */
	public String getContents()
	{
		switch (type)
		{
			case IMAGE:
				return "<html><img src=\"" + escape( url == null ? "" : url ) + "\" alt=\"" + escape( text == null ? "" : text ) + "\"></html>";
			case ANCHOR:
				return "<html><a href=\"" + escape( url ) + "\">" + escape( text == null || text.isEmpty() ? url : text ) + "</a></html>";
			default:
				return userText;
		}
	}

	/**
	 * @return the image, read through the client's image manager, or null if this is not an image
	 */
	public SubxImage getImage( final IImageManagerClient client )
	{
		return type == Type.IMAGE && url != null ? XImageManager.cFactory.getInstance( client ).getImage( url, true ) : null;
	}

	public Icon getImageIcon( final IImageManagerClient client )
	{
		final SubxImage image = getImage( client );
		return image == null || image.getImage() == null ? null : new ImageIcon( image.getImage() );
	}

	/** The text with &amp;, &quot;, &lt; and &gt; written as entities, as the constructor reads them back */
	public static String escape( final String s )
	{
		return s.replace( "&", "&amp;" ).replace( "\"", "&quot;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
	}

	private static String unescape( final String s )
	{
		return s.replace( "&quot;", "\"" ).replace( "&lt;", "<" ).replace( "&gt;", ">" ).replace( "&amp;", "&" );
	}

	@Override
	public String toString()
	{
		return getContents();
	}
}
