package com.dornelix.general.core.api.find;

import java.util.Collection;
import java.util.List;

/**
 * What a find looks for and how.
 */
public interface XFindOptions
{
	/**
	 * @return the kinds of text searched, such as names or comments
	 */
	Collection<String> getTypes();

	void setTypes( Collection<String> types );

	boolean isForwards();

	void setForwards( boolean forwards );

	/**
	 * @return true if a search that reaches the end goes on from the start
	 */
	boolean isWrapSearch();

	void setWrapSearch( boolean wrap );

	boolean isCaseSensitive();

	void setCaseSensitive( boolean caseSensitive );

	/**
	 * @return true if only whole words match
	 */
	boolean isWholeWord();

	void setWholeWord( boolean wholeWord );

	/**
	 * @return the scope, one of {@link #allScopes()}
	 */
	String getScope();

	void setScope( String scope );

	List<String> allScopes();
}
