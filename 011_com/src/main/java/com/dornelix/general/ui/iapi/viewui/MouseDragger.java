package com.dornelix.general.ui.iapi.viewui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * A mouse listener that turns a left-button drag on the component it is added to into calls on a
 * drag client: beginDrag on press, drag with the movement since the previous call, endDrag on
 * release. Movement is measured on the screen, so a component that moves with the drag (a
 * divider, say) does not disturb it.
 */
public class MouseDragger extends MouseAdapter
{
	private final IDragClient client;

	private int lastX;

	private int lastY;

	private boolean dragging;

	public MouseDragger( final IDragClient client )
	{
		this.client = client;
	}

	@Override
	public void mousePressed( final MouseEvent e )
	{
		if( !SwingUtilities.isLeftMouseButton( e ) )
			return;
		dragging = true;
		lastX = e.getXOnScreen();
		lastY = e.getYOnScreen();
		// Motion is followed only between press and release.
		( (Component) e.getSource() ).addMouseMotionListener( this );
		client.beginDrag();
	}

	@Override
	public void mouseDragged( final MouseEvent e )
	{
		if( !dragging )
			return;
		final int dx = e.getXOnScreen() - lastX;
		final int dy = e.getYOnScreen() - lastY;
		lastX = e.getXOnScreen();
		lastY = e.getYOnScreen();
		if( dx != 0 || dy != 0 )
			client.drag( dx, dy );
	}

	@Override
	public void mouseReleased( final MouseEvent e )
	{
		if( !dragging )
			return;
		mouseDragged( e );
		dragging = false;
		( (Component) e.getSource() ).removeMouseMotionListener( this );
		client.endDrag();
	}
}
