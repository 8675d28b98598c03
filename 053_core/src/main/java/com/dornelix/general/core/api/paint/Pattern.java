package com.dornelix.general.core.api.paint;

import com.dornelix.general.core.api.value.FillPattern;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * The standard fill patterns, in the order of {@link FillPattern}: the constant with a fill
 * pattern's ordinal draws it. Each draws an 8 by 8 tile.
 */
public enum Pattern implements IPattern
{
	cNone( "" ),
	cSolid( "########", "########", "########", "########", "########", "########", "########", "########" ),
	cHorizontal( "########", "", "", "", "########", "", "", "" ),
	cVertical( "#...#...", "#...#...", "#...#...", "#...#...", "#...#...", "#...#...", "#...#...", "#...#..." ),
	cDiagonalUp( "...#...#", "..#...#.", ".#...#..", "#...#...", "...#...#", "..#...#.", ".#...#..", "#...#..." ),
	cDiagonalDown( "#...#...", ".#...#..", "..#...#.", "...#...#", "#...#...", ".#...#..", "..#...#.", "...#...#" ),
	cCross( "########", "#...#...", "#...#...", "#...#...", "########", "#...#...", "#...#...", "#...#..." ),
	cDiagonalCross( "#...#...", ".#.#.#.#", "..#...#.", ".#.#.#.#", "#...#...", ".#.#.#.#", "..#...#.", ".#.#.#.#" ),
	cDots( "#...#...", "", "..#...#.", "", "#...#...", "", "..#...#.", "" ),
	cDense( "#.#.#.#.", ".#.#.#.#", "#.#.#.#.", ".#.#.#.#", "#.#.#.#.", ".#.#.#.#", "#.#.#.#.", ".#.#.#.#" );

	/** rows of the tile; '#' marks a drawn pixel */
	private final String[] rows;

	Pattern( final String... inRows )
	{
		rows = inRows;
	}

	/**
	 * @return The pattern with the fill pattern's ordinal, or {@link #cSolid} past the last
	 */
	public static Pattern getPatternFromFill( final FillPattern inFill )
	{
		int i = inFill.ordinal();
		return i < values().length ? values()[i] : cSolid;
	}

	@Override
	public Dimension getPatternSize()
	{
		return new Dimension( 8, 8 );
	}

	@Override
	public void fill( final Graphics2D inGraphics, final Shape inBounds )
	{
		for( int y = 0; y < rows.length; y++ )
			for( int x = 0; x < rows[y].length(); x++ )
				if( rows[y].charAt( x ) == '#' ) inGraphics.fillRect( x, y, 1, 1 );
	}
}
