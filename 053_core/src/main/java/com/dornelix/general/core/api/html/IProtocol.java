package com.dornelix.general.core.api.html;

import java.awt.Component;

/**
 * Handles the links of one protocol, such as "http" in "http://host/page".
 */
public interface IProtocol
{
	/**
	 * @return the protocol name, without "://"
	 */
	String getPrefix();

	/**
	 * @return the object a link points at, given without its protocol prefix
	 */
	Object resolveObject( String urlWithoutProtocol );

	/**
	 * Follows the link.
	 * @return false if the link is not of this protocol
	 */
	boolean handle( Component component, String url );

	/**
	 * @return true if links of this protocol may be followed only when allowed
	 */
	default boolean requiresAllowedListCheck()
	{
		return false;
	}
}
