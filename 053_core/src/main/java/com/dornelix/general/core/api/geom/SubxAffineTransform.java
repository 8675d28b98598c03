package com.dornelix.general.core.api.geom;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * An AffineTransform whose results come in the Subx geometry types.
 */
public class SubxAffineTransform extends AffineTransform
{
	private static final long serialVersionUID = 1L;

	/**
	 * The identity transform
	 */
	public SubxAffineTransform()
	{
	}

	public SubxAffineTransform( final AffineTransform inTransform )
	{
		super( inTransform );
	}

	/**
	 * @return The transformed point, as a new point
	 */
	public SubxPoint transform( final Point2D inPoint )
	{
		return transform( inPoint, new SubxPoint() );
	}

	/**
	 * Transforms inSource into inDest (which may be the same point) and returns inDest.
	 */
	public SubxPoint transform( final Point2D inSource, final SubxPoint inDest )
	{
		super.transform( inSource, inDest );
		return inDest;
	}

	@Override
	public ISubxShape createTransformedShape( final Shape inShape )
	{
		return SubxShape.convert( super.createTransformedShape( inShape ) );
	}

	/**
	 * @throws IllegalStateException when the transform cannot be inverted
	 */
	@Override
	public SubxAffineTransform createInverse()
	{
		try
		{
			return new SubxAffineTransform( super.createInverse() );
		}
		catch( NoninvertibleTransformException e )
		{
			throw new IllegalStateException( e );
		}
	}

	@Override
	public SubxAffineTransform clone()
	{
		return (SubxAffineTransform) super.clone();
	}
}
