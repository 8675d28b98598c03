package com.sytalin.render.iapi.spreadsheet;

import com.sytalin.render.internal.Messages;

import java.text.MessageFormat;
import java.util.Optional;

/**
 * Texts shared by the sort and filter indicators of the grids and the sort panes.
 */
public final class SortFilterUtilities
{
	private SortFilterUtilities()
	{
	}

	/**
	 * Explains the place of a sort among the sorts of a row axis: index 0 is the primary sort, every
	 * later one orders the rows the sorts before it leave equal. A negative index has no text.
	 */
	public static Optional<String> getSortPrecedenceExplanationText( final int index )
	{
		if( index < 0 )
			return Optional.empty();
		if( index == 0 )
			return Optional.of( Messages.getString( "SortFilterUtilities_PrimarySort" ) );
		return Optional.of( MessageFormat.format( Messages.getString( "SortFilterUtilities_LaterSort" ), index + 1, index ) );
	}
}
