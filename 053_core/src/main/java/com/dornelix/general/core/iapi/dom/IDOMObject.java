package com.dornelix.general.core.iapi.dom;

/**
 * An object standing for an element of a saved document whose class is not known here: it keeps
 * the element as read.
 */
public interface IDOMObject
{
	SubxDOMElement getDOM();

	void setDOM( SubxDOMElement dom );
}
