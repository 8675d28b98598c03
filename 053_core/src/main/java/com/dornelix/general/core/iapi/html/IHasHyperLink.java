package com.dornelix.general.core.iapi.html;

import com.dornelix.general.core.api.property.MultipleValueException;

/**
 * A text selection that holds hyperlinks, read and written as HTML.
 */
public interface IHasHyperLink
{
	/**
	 * @return the link at the selection as "&lt;html&gt;...&lt;/html&gt;", or the selected text
	 */
	String getHyperlinkHtml() throws MultipleValueException;

	boolean canSetHyperlinkHtml();

	void setHyperlinkHtml( String html );
}
