package com.dornelix.general.data.core.api;

import com.dornelix.general.core.api.SubxHandledException;
import com.dornelix.general.core.iapi.util.StringUtilities;

import java.text.MessageFormat;

/**
 * un-allowed URI usage exception
 *
 ************************************************************************/
@SuppressWarnings("serial")
public class ForbiddenUrlException extends SubxHandledException {

	
	/**
	 * @return a message for the given uri 
	 */
	public static String getMessage(final String uri) {
		// The URI is passed through StringUtilities.truncate with a limit of 60 before it goes
		// into the message, which keeps the text short for long URIs.
		return MessageFormat.format(Messages.getString("ForbiddenUrlException.Message"), StringUtilities.truncate(uri, 60));
	}
	
	/**
	 * @return the ForbiddenUrlException and the message based on the given uri
	 */
	public static ForbiddenUrlException create(final String uri) {
		// Builds the message from the URI, whereas the constructor takes a message that is already
		// formatted.
		return new ForbiddenUrlException(getMessage(uri));
	}

	/**
	 * Constructor
	 */
	public ForbiddenUrlException(final String message) {
		super(message);
	}
}
