/*
 * Draws shapes on a canvas with simulated drags and clicks, selects them, runs arrange actions by
 * name and checks where the objects end up. Every step that touches the canvas runs on the event
 * thread through onEdt. After an action is performed, the outcome is checked with waitFor, which
 * waits until a condition holds rather than asserting at once. The grid test instead does all its
 * drawing and checks in one event-thread step.
 */
package com.dornelix.canvas.ui.internal;

import static com.dornelix.canvas.ui.internal.CanvasWindow.onEdt;
import static com.dornelix.canvas.ui.internal.CanvasWindow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XGroup;
import com.dornelix.general.core.api.geom.SubxRectangle;

import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * J24: arranging objects drawn on a canvas in a window (align, distribute, group, order) and drawing
 * with the grid snap on.
 */
public class CanvasArrangeTest
{
	/**
	 * JUnit makes a new test instance, and so a new window, for each test.
	 */
	@Rule
	public final CanvasWindow window = new CanvasWindow();

	/**
	 * Sorting by left edge lets callers index the shapes by position rather than by the order
	 * objects() returns them.
	 */
	private List<SubxRectangle> boundsLeftToRight() throws Exception
	{
		return onEdt( () ->
		{
			final List<SubxRectangle> bounds = new ArrayList<SubxRectangle>();
			for( final XCanvasObject object : window.objects() )
				bounds.add( object.getCanvasBounds() );
			bounds.sort( Comparator.comparingDouble( r -> r.x ) );
			return bounds;
		} );
	}

	@Test
	public void alignDistributeAndGroup() throws Exception
	{
		onEdt( () ->
		{
			window.set( "CanvasAddShape", Boolean.TRUE );
			window.drag( 50, 60, 130, 110, 0 );
			window.set( "CanvasAddShape", Boolean.TRUE );
			window.drag( 160, 90, 220, 150, 0 );
			window.set( "CanvasAddShape", Boolean.TRUE );
			window.drag( 330, 40, 430, 100, 0 );
			// A click on empty canvas clears the selection, so the next three clicks select
			// exactly the three shapes, the later two added with Shift.
			window.click( 600, 500, 0 );
			window.click( 90, 85, 0 );
			window.click( 190, 120, InputEvent.SHIFT_DOWN_MASK );
			window.click( 380, 70, InputEvent.SHIFT_DOWN_MASK );
			assertEquals( 3, window.component.getCanvasUI().getCanvasSelection().getSelectedCanvasObjects().size() );
			// The smallest top among the three is 40, from the third drag, so every top should end
			// at 40.
			window.perform( "CanvasAlignTop" );
			return null;
		} );
		waitFor( "the tops aligned", () ->
		{
			for( final XCanvasObject object : window.objects() )
				if( Math.abs( object.getCanvasBounds().y - 40 ) > 0.5 )
					return false;
			return true;
		} );

		onEdt( () ->
		{
			// The outer edges stay at 50 and 430; the widths 80, 60 and 100 leave 380 - 240 = 140,
			// so each of the two gaps becomes 70.
			window.perform( "CanvasDistributeGapsHorizontal" );
			return null;
		} );
		waitFor( "equal gaps", () ->
		{
			final List<SubxRectangle> b = boundsLeftToRight();
			return Math.abs( ( b.get( 1 ).x - b.get( 0 ).getMaxX() ) - ( b.get( 2 ).x - b.get( 1 ).getMaxX() ) ) < 0.5;
		} );
		final List<SubxRectangle> bounds = boundsLeftToRight();
		assertEquals( 50, bounds.get( 0 ).x, 0.5 );
		assertEquals( 430, bounds.get( 2 ).getMaxX(), 0.5 );

		onEdt( () ->
		{
			window.perform( "CanvasGroup" );
			return null;
		} );
		// the new group is selected once the canvas has caught up
		waitFor( "the group, selected", () -> window.objects().size() == 1 && window.objects().get( 0 ) instanceof XGroup
			&& window.component.getCanvasUI().isSelected( window.objects().get( 0 ) ) );
		// The single group must hold all three shapes that were selected.
		onEdt( () ->
		{
			assertEquals( 3, ( (XGroup) window.objects().get( 0 ) ).getCanvasObjects().size() );
			return null;
		} );
	}

	@Test
	public void sendToBackAndBringToFrontKeepTheSelectedObjectsOrder() throws Exception
	{
		final List<XCanvasObject> drawn = onEdt( () ->
		{
			window.set( "CanvasAddShape", Boolean.TRUE );
			window.drag( 50, 60, 130, 110, 0 );
			window.set( "CanvasAddShape", Boolean.TRUE );
			window.drag( 160, 60, 240, 110, 0 );
			window.set( "CanvasAddShape", Boolean.TRUE );
			window.drag( 270, 60, 350, 110, 0 );
			window.click( 600, 500, 0 );
			window.click( 90, 85, 0 );
			// The second shape stays unselected, so the order changes below show which objects
			// moved.
			window.click( 310, 85, InputEvent.SHIFT_DOWN_MASK );
			// front to back: the third drawn, the second, the first
			final List<XCanvasObject> objects = new ArrayList<XCanvasObject>( window.objects() );
			window.perform( "CanvasOrderToBack" );
			return objects;
		} );
		// Index 0 of the front-to-back list is the last shape drawn.
		final XCanvasObject third = drawn.get( 0 ), second = drawn.get( 1 ), first = drawn.get( 2 );
		// Both selected shapes go behind the unselected one and keep their relative order, third
		// before first.
		waitFor( "the third and the first at the back", () -> window.objects().equals( Arrays.asList( second, third, first ) ) );
		onEdt( () ->
		{
			window.perform( "CanvasOrderToFront" );
			return null;
		} );
		// Brought forward, they sit ahead of the second shape, again third before first.
		waitFor( "the third and the first at the front", () -> window.objects().equals( Arrays.asList( third, first, second ) ) );
	}

	@Test
	public void drawingSnapsToTheGrid() throws Exception
	{
		onEdt( () ->
		{
			// With a grid of 20 the shape drawn from (100, 100) starts on a grid point, and its
			// size is 100 by 60.
			window.canvas.setGridSize( 20 );
			window.set( "CanvasShowGrid", Boolean.TRUE );
			window.set( "CanvasGridSnap", Boolean.TRUE );
			assertTrue( window.canvas.isGridVisible() && window.canvas.isGridSnapOn() );
			window.set( "CanvasAddShape", Boolean.TRUE );
			window.drag( 100, 100, 200, 160, 0 );
			// moved by (16, 15): its corner lands near the grid point (120, 120) and snaps to it
			window.drag( 150, 130, 166, 145, 0 );
			final SubxRectangle bounds = window.objects().get( 0 ).getCanvasBounds();
			assertEquals( 120, bounds.x, 0.01 );
			assertEquals( 120, bounds.y, 0.01 );
			// Snapping shifts the shape by (20, 20) but keeps its width of 100.
			assertEquals( 100, bounds.width, 0.01 );
			return null;
		} );
	}
}
