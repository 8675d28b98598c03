/*
 * Checks an affine transform made of a translation by (10, 20) followed by a 90 degree rotation.
 * The rotation acts first, so the 4 by 2 rectangle becomes 2 wide and 4 high at x 8 to 10, and the
 * point (1, 0) lands on (10, 21).
 */
package com.dornelix.general.core.api.geom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeometryTest
{
	@Test
	public void transformAppliedToAShape()
	{
		SubxAffineTransform t = new SubxAffineTransform();
		t.translate( 10, 20 );
		t.rotate( Angle.createFromDegrees( 90 ).getRadians() );
		ISubxShape moved = t.createTransformedShape( new SubxRectangle( 0, 0, 4, 2 ) );
		SubxRectangle bounds = moved.getBounds2D();
		assertEquals( 8, bounds.getX(), 1e-9 );
		assertEquals( 20, bounds.getY(), 1e-9 );
		assertEquals( 2, bounds.getWidth(), 1e-9 );
		assertEquals( 4, bounds.getHeight(), 1e-9 );
		SubxPoint p = t.transform( new SubxPoint( 1, 0 ) );
		assertEquals( 10, p.getX(), 1e-9 );
		assertEquals( 21, p.getY(), 1e-9 );
		// (9, 31) minus the translation is (-1, 11), and rotating that back by 90 degrees gives
		// (11, 1).
		assertEquals( new SubxPoint( 11, 1 ), t.createInverse().transform( new SubxPoint( 9, 31 ) ).round() );
	}
}
