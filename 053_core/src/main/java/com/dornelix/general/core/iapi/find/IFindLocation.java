package com.dornelix.general.core.iapi.find;

/**
 * A match of the advanced find in a text of an object of type T.
 */
public interface IFindLocation<T>
{
	T getContextObject();

	/**
	 * @return the text the match is in, as it was searched
	 */
	String getContextString();

	int getOffset();

	String getSearchString();

	/**
	 * @return the context (a view, say) the match was found in
	 */
	IFindContext getView();

	XFindOptions.Type getType();

	/**
	 * @return the name of the part of the object the text belongs to
	 */
	String getContextName();

	/**
	 * @return true if the text still holds the match
	 */
	boolean isValid();

	boolean canReplace( String replacement );

	/**
	 * Replaces the match in the object's text.
	 */
	void replace( String replacement );
}
