// Small replacement for an outside layout library that no registry serves.
package com.brunchboy.util.swing.relativelayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Places each component by the constraints on its attributes, keyed by the name it was added with
 * (else its getName()). Per axis, two of start, end, centre and size fix the rest; a missing size is
 * the component's own, a missing position the container's start. "_container" (or an unknown name)
 * is the container's area inside its insets.
 */
public class RelativeLayout implements LayoutManager2
{
	private static final int SPAN = 4096;
	private static final int[] BUSY = new int[ 0 ];
	private final Map<String, Map<AttributeType, Constraint>> constraints = new HashMap<>();
	private final Map<Component, String> names = new HashMap<>();

	public void addConstraint( String name, AttributeType type, Constraint constraint )
	{
		constraints.computeIfAbsent( name, k -> new HashMap<>() ).put( type, constraint );
	}

	public void addLayoutComponent( String name, Component component )
	{
		names.put( component, name );
	}

	public void addLayoutComponent( Component component, Object name )
	{
		if ( name instanceof String )
		{
			names.put( component, (String) name );
		}
	}

	public void removeLayoutComponent( Component component )
	{
		names.remove( component );
	}

	public void layoutContainer( Container parent )
	{
		Insets in = parent.getInsets();
		Pass p = new Pass( parent, in.left, in.top, parent.getWidth() - in.left - in.right, parent.getHeight() - in.top - in.bottom, false );
		for ( Component k : parent.getComponents() )
		{
			int[] h = p.resolve( k, true ), v = p.resolve( k, false );
			k.setBounds( h[ 0 ], v[ 0 ], Math.max( 0, h[ 1 ] ), Math.max( 0, v[ 1 ] ) );
		}
	}

	public Dimension preferredLayoutSize( Container parent )
	{
		return size( parent, false );
	}

	public Dimension minimumLayoutSize( Container parent )
	{
		return size( parent, true );
	}

	public Dimension maximumLayoutSize( Container parent )
	{
		return new Dimension( Integer.MAX_VALUE, Integer.MAX_VALUE );
	}

	public float getLayoutAlignmentX( Container parent )
	{
		return 0.5f;
	}

	public float getLayoutAlignmentY( Container parent )
	{
		return 0.5f;
	}

	public void invalidateLayout( Container parent )
	{
	}

	/**
	 * Every position is affine in the container's size, so two trial passes (inner size 0 and SPAN) give
	 * each edge as a + b * size; the result is the least size at which every component gets its own size
	 * and lies inside the container.
	 */
	private Dimension size( Container parent, boolean min )
	{
		Insets in = parent.getInsets();
		Pass a = new Pass( parent, in.left, in.top, 0, 0, min ), b = new Pass( parent, in.left, in.top, SPAN, SPAN, min );
		double[] need = new double[ 2 ];
		for ( Component k : parent.getComponents() )
		{
			for ( int i = 0; i < 2; i++ )
			{
				int[] p = a.resolve( k, i == 0 ), q = b.resolve( k, i == 0 );
				int o = i == 0 ? in.left : in.top, own = a.own( k, i == 0 );
				need[ i ] = Math.max( need[ i ], least( p[ 1 ] - own, q[ 1 ] - own ) );
				need[ i ] = Math.max( need[ i ], least( p[ 0 ] - o, q[ 0 ] - o ) );
				need[ i ] = Math.max( need[ i ], least( o - p[ 0 ] - p[ 1 ], o + SPAN - q[ 0 ] - q[ 1 ] ) );
			}
		}
		return new Dimension( (int) Math.ceil( need[ 0 ] ) + in.left + in.right, (int) Math.ceil( need[ 1 ] ) + in.top + in.bottom );
	}

	/** The least size s with f0 + s * ( fSpan - f0 ) / SPAN >= 0, or 0 if growing does not help. */
	private static double least( int f0, int fSpan )
	{
		double slope = ( fSpan - f0 ) / (double) SPAN;
		return slope > 0.1 ? -f0 / slope : 0;
	}

	private static int value( AttributeType t, int start, int size )
	{
		if ( t == AttributeType.WIDTH || t == AttributeType.HEIGHT )
		{
			return size;
		}
		if ( t == AttributeType.LEFT || t == AttributeType.TOP )
		{
			return start;
		}
		return t == AttributeType.RIGHT || t == AttributeType.BOTTOM ? start + size : start + size / 2;
	}

	/** One layout of the container's components into the area x, y, w, h. */
	private class Pass implements AttributeSource
	{
		private final int x, y, w, h;
		private final boolean min;
		private final Map<String, Component> byName = new HashMap<>();
		private final Map<Component, int[]> hDone = new HashMap<>(), vDone = new HashMap<>();

		Pass( Container parent, int x, int y, int w, int h, boolean min )
		{
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			this.min = min;
			for ( Component k : parent.getComponents() )
			{
				byName.put( name( k ), k );
			}
		}

		private String name( Component k )
		{
			String n = names.get( k );
			return n != null ? n : k.getName();
		}

		int own( Component k, boolean hor )
		{
			Dimension d = min ? k.getMinimumSize() : k.getPreferredSize();
			return hor ? d.width : d.height;
		}

		/** Start and size of the component on one axis. */
		int[] resolve( Component k, boolean hor )
		{
			Map<Component, int[]> done = hor ? hDone : vDone;
			int[] r = done.get( k );
			if ( r == null )
			{
				done.put( k, BUSY );
				r = solve( k, hor );
				done.put( k, r );
			}
			// A cycle falls back to the component's own size at the start.
			return r == BUSY ? new int[] { hor ? x : y, own( k, hor ) } : r;
		}

		private int[] solve( Component k, boolean hor )
		{
			Map<AttributeType, Constraint> m = constraints.getOrDefault( name( k ), Map.of() );
			Integer s = eval( m, hor ? AttributeType.LEFT : AttributeType.TOP );
			Integer e = eval( m, hor ? AttributeType.RIGHT : AttributeType.BOTTOM );
			Integer c = eval( m, hor ? AttributeType.HORIZONTAL_CENTER : AttributeType.VERTICAL_CENTER );
			Integer z = eval( m, hor ? AttributeType.WIDTH : AttributeType.HEIGHT );
			if ( z == null )
			{
				z = s != null && e != null ? e - s : s != null && c != null ? 2 * ( c - s ) : e != null && c != null ? 2 * ( e - c ) : own( k, hor );
			}
			int start = s != null ? s : e != null ? e - z : c != null ? c - z / 2 : hor ? x : y;
			return new int[] { start, z };
		}

		private Integer eval( Map<AttributeType, Constraint> m, AttributeType t )
		{
			Constraint c = m.get( t );
			return c == null ? null : c.getValue( this );
		}

		public int getValue( Attribute a )
		{
			boolean hor = a.type.axis == AttributeAxis.HORIZONTAL;
			int lo = hor ? x : y, hi = lo + ( hor ? w : h );
			boolean first = true;
			for ( String n : a.name.split( "," ) )
			{
				Component k = byName.get( n.trim() );
				if ( k != null )
				{
					int[] r = resolve( k, hor );
					lo = first ? r[ 0 ] : Math.min( lo, r[ 0 ] );
					hi = first ? r[ 0 ] + r[ 1 ] : Math.max( hi, r[ 0 ] + r[ 1 ] );
					first = false;
				}
			}
			return value( a.type, lo, hi - lo );
		}
	}
}
