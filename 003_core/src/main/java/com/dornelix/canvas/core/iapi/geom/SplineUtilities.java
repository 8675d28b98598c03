package com.dornelix.canvas.core.iapi.geom;

import com.dornelix.canvas.core.iapi.Spline;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.canvas.core.iapi.spline.CubicSpline;
import com.dornelix.canvas.core.iapi.spline.LineSpline;
import com.dornelix.canvas.core.iapi.spline.QuadSpline;
import com.dornelix.canvas.core.internal.line.LineCalculator;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * These static utilities make the working with geometric splines as simple as possible
 */
public class SplineUtilities extends GeometryUtilities {
	
	// *
	// *    Intersection finders
	// *
	
	/**
	 * Finds the first intersection that a spline has with a shape.
	 * @param segment the spline to test
	 * @param clip 1 or more spline to test
	 * @return the first spline value that is on or inside clip
	 */
	public static double firstIntersection( Spline segment, ISubxShape clip ) 
	{
		// Starts above the spline's 0 to 1 range, so a result of 2 means no intersection was
		// found.
		double retVal = 2;
		SubxRectangle rectBounds = clip.getBounds2D();
		
		// Whenever one dimension of a shape is 0, the bounds return false
		// moreover, if one side is exactly on the line, there is a problem

		if( (rectBounds.getWidth() == 0 ) || ( rectBounds.getHeight() == 0 ) )
			return 1;
		
		List<Double> ints = getIntersections( segment, clip );
		
		Iterator<Double> itor = ints.iterator();
		while( itor.hasNext() ) 
		{
			double t = itor.next().doubleValue();
			if( t < retVal )
			{
				retVal = t;
			}
		}
		
		return retVal;
	}

	
	/**
	 * Finds the last intersection that a spline has with a shape
	 * @param segment the spline to test
	 * @param clip 1 or more spline to test
	 * @return the last spline value that is on or inside clip
	 */
	public static double lastIntersection( Spline segment, ISubxShape clip ) 
	{
		// Starts below the 0 to 1 range, so a result of -1 means no intersection was found.
		double retVal = -1;
		SubxRectangle rectBounds = clip.getBounds2D();
		
		// Whenever one dimension of a shape is 0, the bounds return false
		// moreover, if one side is exactly on the line, there is a problem

		if( (rectBounds.getWidth() == 0 ) || ( rectBounds.getHeight() == 0 ) )
			return 0;
		
		List<Double> ints = getIntersections( segment, clip );
		
		Iterator<Double> itor = ints.iterator();
		while( itor.hasNext() ) 
		{
			double t = itor.next().doubleValue();
			if( t > retVal )
			{
				retVal = t;
			}
		}
		
		return retVal;
	}


	/**
	 * Returns the spline values at which s1 and s2 have points in common
	 * @param s1 the first spline to intersect
	 * @param s2 the second spline to intersect
	 * @return all the shared points of a spline, including all spline values.
	 */
	public static List<Double> getIntersections( Spline s1, Spline s2 ) 
	{
		LineSpline l1 = null;
		LineSpline l2 = null;
		if( s1 instanceof LineSpline ) 
		{
			l1 = (LineSpline) s1;
		}
		if( s2 instanceof LineSpline ) 
		{
			l2 = (LineSpline) s2;
		}
		
		List<Double> list = new ArrayList<Double>();
		
		if( ( l1 != null ) ) 
		{
			if( l2 != null ) 
			{
				// Two straight lines are solved directly, without subdivision.
				return l1.getIntersection( l2 );
			}
			else if( l1.isParallelToAxis() ) 
			{
				return l1.getIntersections( s2 );
			}
		}
		// A line parallel to an axis is tested against the other spline by the line itself.
		if( ( l2 != null ) && l2.isParallelToAxis() )
		{
			return l2.getIntersectionsWith( s1 );
		}
		
		// General case: subdivide both splines, then merge values that lie close together.
		getIntersections( s1, s2, 0, 1, list );
		for( int i = 0; i < list.size(); i++ ) 
		{
			for( int j = i + 1; j < list.size(); j++ ) 
			{
				// Values closer than 0.01 are merged and the first is kept; j-- rechecks the entry
				// that moved into slot j. Example: 0.300, 0.305, 0.8 becomes 0.300, 0.8.
				if( Math.abs( list.get( i ).doubleValue() - list.get( j ).doubleValue() ) < 0.01 ) 
				{
					list.remove( j-- );
				}
			}
		}
		return list;
	}


	/**
	 * this is a helper method that finds the overlapping bounds of a spline, by
	 * recursively dividing the spline until its dimensions are very small. 
	 * @param s1 the first spline to intersect, which gets split several times
	 * @param s2 the second spline to intersect, which gets split several times
	 * @param low the lower parametric value being tested
	 * @param high the upper parametric value being tested
	 * @param aList the list to which intersections should be added
	 * @return the same list passed-in, but with shared points of this spline added
	 */
	private static List<Double> getIntersections( Spline s1, Spline s2, double low, double high, List<Double> aList ) 
	{
		// The reported value is the middle of s1's current range, so results are s1's parameters;
		// low and high follow only s1's halves.
		double mid = ( low + high ) / 2;
		if( s1.getBounds2D().intersects( s2.getBounds2D() ) ) 
		{
			// Recursion stops only when s1's piece has a bounding area below 0.005, whatever the
			// size of s2. Neighbouring pieces can report the same crossing, hence the merge done
			// by the caller.
			if( (s1.getBounds2D().getWidth()) * (s1.getBounds2D().getHeight()) < 0.005 )
			{
				aList.add( Double.valueOf(mid) );
			}
			else 
			{
				Spline.Split<?> split = s1.subdivide();
				Spline.Split<?> split2 = s2.subdivide();
				// All four pairs of halves are tested, because any half of s1 may meet any half of
				// s2.
				getIntersections( split.left(), split2.left(), low, mid, aList );
				getIntersections( split.left(), split2.right(), low, mid, aList );
				getIntersections( split.right(), split2.left(), mid, high, aList );
				getIntersections( split.right(), split2.right(), mid, high, aList );
			}
		}
		return aList;
	}




	/**
	 * Returns all spline values where there is an intersection from the provided spline
	 */
	public static List<Double> getIntersections( Spline seg, Shape shape ) 
	{
		// Each path segment becomes a spline from the previous end point, and the results of all
		// segments are concatenated without merging.
		List<Double> intersections = new ArrayList<Double>();
		double[] coords = new double[6];
		
		SubxPoint close = null;
		SubxPoint prev = null;
		
		PathIterator iter = shape.getPathIterator( null );
		while( !iter.isDone() ) 
		{
			
			int segType = iter.currentSegment( coords );
			// MOVETO keeps this empty line so getDegree can still be called below.
			Spline spline = new LineSpline();
			switch( segType )
			{
			case PathIterator.SEG_MOVETO:
				close = new SubxPoint( coords, 1 );
				break;
			
			case PathIterator.SEG_LINETO:
				spline = new LineSpline( prev, coords );
				break;
			
			case PathIterator.SEG_QUADTO:
				spline = new QuadSpline( prev, coords );
				break;
			
			case PathIterator.SEG_CUBICTO:
				spline = new CubicSpline( prev, coords );
				break;
			
			case PathIterator.SEG_CLOSE:
				// The closing segment runs from the last point back to the start of the subpath.
				spline = new LineSpline( prev, close );
				break;
			}
			
			
			prev = new SubxPoint( coords, spline.getDegree() );
			
			// MOVETO only sets the starting point and has no segment to test.
			if( segType != PathIterator.SEG_MOVETO )
			{
				intersections.addAll( getIntersections( seg, spline ) );
			}
			
			iter.next();
		}
		
		return intersections;
	}

	// *
	// *    Containment tests
	// *
	
	/**
	 * Determines if a spline is within epsilon distance of a point
	 * @param spline the spline to look for
	 * @param point the point to look near
	 * @param epsilon the radius of the effected area
	 * @return true if the given point is near the spline
	 */
	public static boolean intersects( Spline spline, SubxPoint point, double epsilon ) 
	{
		// Tests a square of side 2 * epsilon centred on the point. Example: epsilon 3 at (10, 10)
		// tests the square from (7, 7) with width and height 6.
		return spline.intersects( point.x - epsilon, point.y - epsilon, 2 * epsilon, 2 * epsilon );
	}
	
	
	/**
	 * Determines the length of a spline by recursively subdividing it
	 * @param spline the spline whose summation length is needed
	 * @return the estimated length of the provided spline
	 */
	public static double lengthOf( Spline spline ) 
	{
		// The chord stands in for the length once it is under 1 unit; a spline whose start equals
		// its end returns 0 at once.
		double length = spline.getStart().distance( spline.getEnd() );
		if( length < 1 )
			return length;
		Spline.Split<?> split = spline.subdivide();
		return lengthOf( split.left() ) + lengthOf( split.right() );
	}
	
	// *
	// *    Utilities
	// *

	/**
	 * Returns all the mid-points of the contour of a shape
	 * @param shape any shape will work
	 * @return a list of points that are mid-way between all verteces
	 */
	public static List<SubxPoint> getMidPoints( ISubxShape shape ) 
	{
		List<SubxPoint> list = new ArrayList<SubxPoint>();
		double[] coords = new double[6];
		
		SubxPoint prev = null;
		SubxPoint close = null;
		
		PathIterator iter = shape.getPathIterator( null );
		while( !iter.isDone() ) 
		{
			int segType = iter.currentSegment( coords );
			Spline spline = new LineSpline();
			switch( segType )
			{
			case PathIterator.SEG_MOVETO:
				close = new SubxPoint( coords, 1 );
				break;
			
			case PathIterator.SEG_LINETO:
				spline = new LineSpline( prev, coords );
				break;
			
			case PathIterator.SEG_QUADTO:
				spline = new QuadSpline( prev, coords );
				break;
			
			case PathIterator.SEG_CUBICTO:
				spline = new CubicSpline( prev, coords );
				break;
			
			case PathIterator.SEG_CLOSE:
				spline = new LineSpline( prev, close );
				break;
			}
			
			prev = new SubxPoint( coords, spline.getDegree() );
			// Each segment contributes the point at parameter 0.5; equal midpoints are added only
			// once.
			SubxPoint mid = spline.calcAt( 0.5 );
			
			if( segType != PathIterator.SEG_MOVETO && !list.contains( mid ) )
			{
				list.add( mid );
			}
			
			iter.next();
		}
		
		return list;
		
	}


	/**
	 * Returns the splines that make up a LINE, so you don't have to search when
	 * only the splines are needed
	 * @param line the line whose splines are needed
	 * @return the list of Spline instances that make up this line
	 */
	public static List<Spline> getSplines( XInternalLine line )
	{
		// Assumes the line's renderable is a LineCalculator; any other type throws
		// ClassCastException.
		return ((LineCalculator) line.getRenderableLine() ).getSplines();
	}

}
