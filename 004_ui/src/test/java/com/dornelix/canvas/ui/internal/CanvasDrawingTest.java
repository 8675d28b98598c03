package com.dornelix.canvas.ui.internal;

import static com.dornelix.canvas.ui.internal.CanvasWindow.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dornelix.canvas.core.api.IHasRotation;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.internal.TextBox;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.iapi.CanvasTextEditor;
import com.dornelix.canvas.ui.iapi.tools.SelectorAndLayoutTool;
import com.dornelix.canvas.ui.internal.tools.ShapeTool;
import com.dornelix.general.core.api.geom.SubxRectangle;

import java.awt.event.KeyEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * J24: drawing on a canvas in a window with the canvas tools, then selecting, moving, resizing
 * and rotating what was drawn.
 */
public class CanvasDrawingTest
{
	@Rule
	public final CanvasWindow window = new CanvasWindow();

	@Test
	public void addShapesLineAndTextBox() throws Exception
	{
		onEdt( () ->
		{
			window.set( "CanvasAddShape", Boolean.TRUE );
			window.drag( 50, 50, 150, 120, 0 );
			window.set( "CanvasAddOval", Boolean.TRUE );
			window.drag( 200, 50, 260, 110, 0 );
			window.set( "CanvasAddLine", Boolean.TRUE );
			window.line( 50, 200, 250, 260 );
			window.set( "CanvasAddTextBox", Boolean.TRUE );
			window.drag( 300, 50, 420, 90, 0 );
			assertEquals( 4, window.objects().size() );
			// the new text box is being edited: type into its editor
			final CanvasTextEditor editor = (CanvasTextEditor) window.component.getComponent( 0 );
			editor.getTextPane().getDocument().insertString( 0, "Hello", null );
			// a press elsewhere ends the edit and gives the selection tool back
			window.click( 600, 500, 0 );
			return null;
		} );
		CanvasWindow.waitFor( "the text", () -> "Hello".equals( ( (TextBox) window.objects().get( 0 ) ).getText().trim() ) );
		onEdt( () ->
		{
			assertTrue( String.valueOf( window.component.getCurrentTool() ), window.component.getCurrentTool() instanceof SelectorAndLayoutTool );
			int shapes = 0, lines = 0, texts = 0;
			for( final XCanvasObject object : window.objects() )
			{
				if( object instanceof TextBox )
					texts++;
				else if( object instanceof XShape )
					shapes++;
				else if( object instanceof XLine )
					lines++;
			}
			assertEquals( 2, shapes );
			assertEquals( 1, lines );
			assertEquals( 1, texts );
			final SubxRectangle rectangle = find( "Rectangle" ).getCanvasBounds();
			assertEquals( 50, rectangle.x, 1 );
			assertEquals( 50, rectangle.y, 1 );
			assertEquals( 100, rectangle.width, 1 );
			assertEquals( 70, rectangle.height, 1 );
			return null;
		} );
	}

	/**
	 * A tool chosen twice stays chosen: it draws shape after shape, and a shape drawn over the last
	 * one leaves that one where it is
	 */
	@Test
	public void toolChosenTwiceKeepsDrawing() throws Exception
	{
		onEdt( () ->
		{
			window.set( "CanvasAddShape", Boolean.TRUE );
			window.set( "CanvasAddShape", Boolean.TRUE );
			window.drag( 100, 100, 200, 160, 0 );
			final XCanvasObject first = window.objects().get( 0 );
			window.drag( 150, 130, 250, 200, 0 );
			assertEquals( 2, window.objects().size() );
			assertEquals( 100, first.getCanvasBounds().x, 1 );
			assertEquals( 100, first.getCanvasBounds().y, 1 );
			return null;
		} );
	}

	@Test
	public void selectMoveResizeRotate() throws Exception
	{
		onEdt( () ->
		{
			window.set( "CanvasAddShape", Boolean.TRUE );
			window.drag( 100, 100, 200, 160, 0 );
			final XShape shape = (XShape) window.objects().get( 0 );
			window.click( 400, 400, 0 );
			assertTrue( window.component.getCanvasUI().getCanvasSelection().isEmpty() );

			window.click( 150, 130, 0 );
			assertTrue( window.component.getCanvasUI().isSelected( shape ) );

			window.drag( 150, 130, 180, 150, 0 );
			SubxRectangle bounds = shape.getCanvasBounds();
			assertEquals( 130, bounds.x, 1 );
			assertEquals( 120, bounds.y, 1 );

			// the lower right resize handle
			window.drag( 230, 180, 260, 200, 0 );
			bounds = shape.getCanvasBounds();
			assertEquals( 130, bounds.x, 1 );
			assertEquals( 130, bounds.width, 1 );
			assertEquals( 80, bounds.height, 1 );

			window.set( "CanvasRotate", 90 );
			assertEquals( 90, ( (IHasRotation.Single) shape ).getRotation().getDegrees(), 0.01 );
			bounds = shape.getCanvasBounds();
			assertEquals( 80, bounds.width, 1 );
			assertEquals( 130, bounds.height, 1 );

			return null;
		} );
		// nudged right by its key, once the canvas has the focus its clicks asked for
		CanvasWindow.waitFor( "the focus", () -> window.component.isFocusOwner() );
		final XCanvasObject shape = window.objects().get( 0 );
		final double x = onEdt( () -> shape.getCanvasBounds().x );
		onEdt( () ->
		{
			window.component.dispatchEvent( new KeyEvent( window.component, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED ) );
			return null;
		} );
		CanvasWindow.waitFor( "the nudge", () -> Math.abs( shape.getCanvasBounds().x - ( x + 1 ) ) < 0.01 );
	}

	/**
	 * An action's task looks the canvas up off the event thread (as the window's actions do), held
	 * while the current tool answers: meanwhile a tool chosen on the event thread still finds the
	 * canvas it acts on, and the task gets its answer too
	 */
	@Test
	public void chooseToolWhileATaskLooksUp() throws Exception
	{
		final CountDownLatch asked = new CountDownLatch( 1 );
		final Semaphore answer = new Semaphore( 0 );
		onEdt( () ->
		{
			window.component.setCurrentTool( new SelectorAndLayoutTool( window.component.getCanvasUI() )
			{
				@Override
				public <T> T getInterface( final Class<T> clazz )
				{
					if( !SwingUtilities.isEventDispatchThread() )
					{
						asked.countDown();
						answer.acquireUninterruptibly();
					}
					return super.getInterface( clazz );
				}
			}, false );
			return null;
		} );
		final FutureTask<XCanvasParentUI> task = new FutureTask<XCanvasParentUI>( () -> window.component.getCanvasUI().getInterface( XCanvasParentUI.class ) );
		new Thread( task ).start();
		asked.await();
		try
		{
			onEdt( () ->
			{
				window.set( "CanvasAddShape", Boolean.TRUE );
				assertTrue( String.valueOf( window.component.getCurrentTool() ), window.component.getCurrentTool() instanceof ShapeTool );
				return null;
			} );
		}
		finally
		{
			answer.release();
		}
		assertSame( window.component.getCanvasUI(), task.get() );
	}

	private XCanvasObject find( final String shapeType )
	{
		for( final XCanvasObject object : window.objects() )
			if( object instanceof XShape && !( object instanceof TextBox ) && shapeType.equals( ( (XShape) object ).getShapeType().getID() ) )
				return object;
		throw new AssertionError( "no " + shapeType );
	}
}
