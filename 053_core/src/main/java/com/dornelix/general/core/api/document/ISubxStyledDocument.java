package com.dornelix.general.core.api.document;

import javax.swing.text.StyledDocument;

import com.dornelix.general.core.iapi.document.StyledDocumentHelper;

/**
 * A styled text of the application, plain styled or HTML.
 */
public interface ISubxStyledDocument extends StyledDocument
{
	/**
	 * @return a new empty styled document
	 */
	static ISubxStyledDocument createDocument()
	{
		return new SubxStyledDocument();
	}

	/**
	 * @return the helper that knows the defaults of this kind of document
	 */
	StyledDocumentHelper getDocumentHelper();
}
