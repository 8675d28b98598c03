/*
 * Runs a find through a visitor that adds one group of results per string in texts, then replaces
 * two hits and checks the list itself changed.
 */
package com.dornelix.general.core.iapi.find;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FindResultSetTest
{
	private final List<String> texts = new ArrayList<String>( List.of( "red apple, green apple", "pear" ) );

	private final IFindContext context = () -> "fruit";

	private final FindVisitor<Integer> visitor = new FindVisitor<Integer>( context )
	{
		public XFindResultSet find( final String searchTerm, final XFindOptions options )
		{
			final FindResultSet results = new FindResultSet( searchTerm, getContext() );
			for (int i = 0; i < texts.size(); i++)
			{
				// The loop variable can't be captured by the lambdas, so each text gets its own
				// final index; the last lambda writes the replaced string back into the list.
				final int index = i;
				results.addAllResults( Integer.valueOf( i ), () -> texts.get( index ), options, XFindOptions.OTHER_TEXT_TYPE, "text", ( o, s ) -> true,
						( o, s ) -> texts.set( o.intValue(), s ) );
			}
			return results;
		}
	};

	@Test
	public void visitorFindsAndReplacesTheString()
	{
		final XFindResultSet results = visitor.find( "APPLE", new FindOptions() );
		assertEquals( 2, results.getNumberOfResults() );
		assertEquals( 4, results.getResult( 0 ).getOffset() );
		assertEquals( 17, results.getResult( 1 ).getOffset() );

		// After plum shortens the text by one, the second hit found at 17 must still land on the
		// second apple, giving "red plum, green fig".
		results.getResult( 0 ).replace( "plum" );
		results.getResult( 1 ).replace( "fig" );
		assertEquals( "red plum, green fig", texts.get( 0 ) );
	}
}
