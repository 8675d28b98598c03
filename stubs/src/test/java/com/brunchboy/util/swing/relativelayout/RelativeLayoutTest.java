/*
 * Lays out two fixed-size boxes in a panel by constraints and checks the panel's preferred size
 * and the boxes' bounds.
 */
package com.brunchboy.util.swing.relativelayout;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.Test;

public class RelativeLayoutTest
{
	private static JComponent box( int w, int h )
	{
		JComponent c = new JComponent()
		{
		};
		c.setPreferredSize( new Dimension( w, h ) );
		return c;
	}

	@Test
	public void placesByConstraints()
	{
		RelativeLayout layout = new RelativeLayout();
		JPanel panel = new JPanel( layout );
		JComponent a = box( 40, 20 ), b = box( 30, 10 );
		panel.add( a, "a" );
		panel.add( b, "b" );
		layout.addConstraint( "a", AttributeType.LEFT, new AttributeConstraint( "_container", AttributeType.LEFT, 5 ) );
		layout.addConstraint( "a", AttributeType.TOP, new AttributeConstraint( "_container", AttributeType.TOP, 3 ) );
		layout.addConstraint( "b", AttributeType.LEFT, new AttributeConstraint( "a", AttributeType.RIGHT, 4 ) );
		layout.addConstraint( "b", AttributeType.VERTICAL_CENTER, new AttributeConstraint( "a", AttributeType.VERTICAL_CENTER ) );
		layout.addConstraint( "b", AttributeType.RIGHT, new AttributeConstraint( "_container", AttributeType.RIGHT, -2 ) );
		assertEquals( new Dimension( 81, 23 ), panel.getPreferredSize() );
		panel.setSize( 200, 100 );
		panel.doLayout();
		assertEquals( new Rectangle( 5, 3, 40, 20 ), a.getBounds() );
		assertEquals( new Rectangle( 49, 8, 149, 10 ), b.getBounds() );
	}
}
