package com.dornelix.general.core.api.document;

import javax.swing.text.BadLocationException;

/**
 * A styled document holding HTML.
 */
public interface XHTMLDocument extends ISubxStyledDocument
{
	/**
	 * @return the HTML inside the body
	 */
	String getBodyHTML();

	/**
	 * Replaces the content with the HTML, which is cleaned of what is not allowed first.
	 */
	void setBodyHTML( String html );

	/**
	 * @return the HTML of the link at the offset, or null if there is none
	 */
	String getAnchorTag( int offset ) throws BadLocationException;
}
