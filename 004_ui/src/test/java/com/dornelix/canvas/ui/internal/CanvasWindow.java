package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.framework.Framework;
import com.dornelix.general.ui.api.actions.IContextInspectorAction;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.actions.ContextActionWrapper;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.rules.ExternalResource;

/**
 * A canvas shown in a window for each test (a rule), driven as a user would: mouse events on its
 * drag layer and the registered actions in its context. Call everything on the event thread.
 */
class CanvasWindow extends ExternalResource
{
	final JFrame frame = new JFrame( "Canvas" );
	final XInternalCanvas canvas = XInternalCanvas.cFactory.create();
	final CanvasComponent component = new CanvasComponent();

	static
	{
		// Loaded before any window shows: loading it while the X toolkit thread delivers a mouse
		// crossing can deadlock the two.
		new MouseEvent( new JFrame(), MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false );
	}

	@Override
	protected void before() throws Exception
	{
		synchronized( Framework.class )
		{
			if( !Framework.instance().isStarted() )
				Framework.instance().start();
		}
		onEdt( () ->
		{
			// as the canvas's owner does: an active canvas names what is added to it
			canvas.activate();
			component.wireToView( canvas );
			frame.add( new JScrollPane( component ) );
			frame.setSize( 900, 700 );
			frame.setVisible( true );
			return null;
		} );
	}

	static <T> T onEdt( final Callable<T> work ) throws Exception
	{
		if( SwingUtilities.isEventDispatchThread() )
			return work.call();
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait( () ->
		{
			try
			{
				result.set( work.call() );
			}
			catch( final Exception | AssertionError e )
			{
				failure.set( e instanceof Exception ? (Exception) e : new Exception( e ) );
			}
		} );
		if( failure.get() != null )
			throw failure.get();
		return result.get();
	}

	/**
	 * Waits up to ten seconds for the condition, checked on the event thread.
	 */
	static void waitFor( final String what, final Callable<Boolean> condition ) throws Exception
	{
		for( int i = 0; i < 200; i++ )
		{
			if( Boolean.TRUE.equals( onEdt( condition ) ) )
				return;
			Thread.sleep( 50 );
		}
		throw new AssertionError( "waited in vain for " + what );
	}

	@Override
	protected void after()
	{
		try
		{
			onEdt( () ->
			{
				component.unwire();
				frame.dispose();
				return null;
			} );
		}
		catch( final Exception e )
		{
			throw new RuntimeException( e );
		}
	}

	List<? extends XCanvasObject> objects()
	{
		return canvas.getCanvasObjects();
	}

	/**
	 * Runs the registered action in the canvas context, as its menu item does; most actions then
	 * work in the background, so callers wait for the effect.
	 */
	void perform( final String actionId )
	{
		final ContextActionWrapper<Object> action = ActionRegistry.instance().getAction( actionId, component.getCanvasUI() );
		action.update();
		if( !action.isEnabled() )
			throw new AssertionError( actionId + " is disabled" );
		action.actionPerformed( new ActionEvent( component, ActionEvent.ACTION_PERFORMED, actionId ) );
	}

	/**
	 * Sets the value of the registered inspector action, as its widget would.
	 */
	@SuppressWarnings( "unchecked" )
	<T> void set( final String actionId, final T value )
	{
		final ContextActionWrapper<T> action = ActionRegistry.instance().getAction( actionId, component.getCanvasUI() );
		( (IContextInspectorAction<T>) action.getWrappedAction() ).setValue( component.getCanvasUI(), value );
	}

	@SuppressWarnings( "unchecked" )
	<T> T get( final String actionId )
	{
		final ContextActionWrapper<T> action = ActionRegistry.instance().getAction( actionId, component.getCanvasUI() );
		return ( (IContextInspectorAction<T>) action.getWrappedAction() ).getValue( component.getCanvasUI() );
	}

	void mouse( final int id, final int x, final int y, final int button, final int modifiers, final int clicks )
	{
		final JComponent layer = component.getDragLayer();
		final int down = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		final int mods = modifiers | ( id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_CLICKED || id == MouseEvent.MOUSE_MOVED ? 0 : down );
		final boolean popup = button == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_PRESSED;
		layer.dispatchEvent( new MouseEvent( layer, id, System.currentTimeMillis(), mods, x, y, clicks, popup, id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : button ) );
	}

	/**
	 * Presses at the start, drags in steps and releases at the end, in drag layer pixels.
	 */
	void drag( final int x1, final int y1, final int x2, final int y2, final int modifiers ) throws InterruptedException
	{
		mouse( MouseEvent.MOUSE_PRESSED, x1, y1, MouseEvent.BUTTON1, modifiers, 1 );
		for( int step = 1; step <= 4; step++ )
			mouse( MouseEvent.MOUSE_DRAGGED, x1 + ( x2 - x1 ) * step / 4, y1 + ( y2 - y1 ) * step / 4, MouseEvent.BUTTON1, modifiers, 1 );
		// as long as a hand takes: the shape tool counts a quicker press and release as a click
		Thread.sleep( 250 );
		mouse( MouseEvent.MOUSE_RELEASED, x2, y2, MouseEvent.BUTTON1, modifiers, 1 );
	}

	/**
	 * Draws a line with the line tool: a click at its start, a move to its end and a double click
	 * there.
	 */
	void line( final int x1, final int y1, final int x2, final int y2 )
	{
		click( x1, y1, 0 );
		mouse( MouseEvent.MOUSE_MOVED, ( x1 + x2 ) / 2, ( y1 + y2 ) / 2, MouseEvent.NOBUTTON, 0, 0 );
		mouse( MouseEvent.MOUSE_MOVED, x2, y2, MouseEvent.NOBUTTON, 0, 0 );
		mouse( MouseEvent.MOUSE_PRESSED, x2, y2, MouseEvent.BUTTON1, 0, 2 );
		mouse( MouseEvent.MOUSE_RELEASED, x2, y2, MouseEvent.BUTTON1, 0, 2 );
		mouse( MouseEvent.MOUSE_CLICKED, x2, y2, MouseEvent.BUTTON1, 0, 2 );
	}

	void click( final int x, final int y, final int modifiers )
	{
		mouse( MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1, modifiers, 1 );
		mouse( MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1, modifiers, 1 );
		mouse( MouseEvent.MOUSE_CLICKED, x, y, MouseEvent.BUTTON1, modifiers, 1 );
	}
}
