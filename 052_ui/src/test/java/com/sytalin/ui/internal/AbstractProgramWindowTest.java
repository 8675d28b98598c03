package com.sytalin.ui.internal;

import com.dornelix.document.ui.iapi.ApplicationLauncher;
import com.dornelix.framework.Launcher;
import com.dornelix.general.ui.iapi.actions.ContextActionWrapper;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;
import com.dornelix.junit.SubxTestCase;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.general.SytalinView;
import com.sytalin.ui.internal.grid.MatrixGridComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import net.infonode.docking.View;

import org.jdesktop.swingx.JXHyperlink;

/**
 * Window tests that start the program as its command does, through the launcher with the id
 * Sytalin, on a thread of their own (the launcher holds it until the program stops). Each test
 * class runs in a JVM of its own (the program is a singleton), with a configuration folder of its
 * own and preferences of its own, which start empty; components are looked for in the showing
 * windows.
 */
public abstract class AbstractProgramWindowTest extends SubxTestCase
{
	private Thread launcher;
	private final AtomicReference<Throwable> launchFailure = new AtomicReference<Throwable>();

	@Override
	public void setUp() throws Exception
	{
		super.setUp();
		final Path preferences = new File( "target/prefs", getName() ).toPath();
		if( Files.exists( preferences ) )
			try( var files = Files.walk( preferences ) )
			{
				files.sorted( Comparator.reverseOrder() ).forEach( path -> path.toFile().delete() );
			}
		System.setProperty( "java.util.prefs.userRoot", preferences.toString() );
	}

	protected void start( final String... args )
	{
		launcher = new Thread( () -> {
			try
			{
				Launcher.run( "Sytalin", args );
			}
			catch( final Throwable t )
			{
				launchFailure.set( t );
			}
		}, "Launcher" );
		launcher.setDaemon( true );
		launcher.start();
	}

	/** Starts the program and opens a new empty model from the launch panel, as a user does */
	protected ModelFrame openNewModel() throws Exception
	{
		start();
		final String newModel = com.sytalin.ui.iapi.Messages.getString( "MainMenuNewEmptyModel" );
		final JXHyperlink link = find( c -> c instanceof JXHyperlink && newModel.equals( ( (JXHyperlink) c ).getText() ) );
		SwingUtilities.invokeLater( link::doClick );
		return find( c -> c instanceof ModelFrame );
	}

	/** The item of the frame's menus whose action has the id, or null */
	protected static JMenuItem menuItem( final ModelFrame frame, final String actionId ) throws Exception
	{
		return onEventThread( () -> menuItem( frame.getJMenuBar(), actionId ) );
	}

	protected static JMenuItem menuItem( final MenuElement menu, final String actionId )
	{
		for( final MenuElement element : menu.getSubElements() )
		{
			if( element instanceof JMenu )
				( (JMenu) element ).getPopupMenu();
			if( element instanceof JMenuItem && ( (JMenuItem) element ).getAction() instanceof ContextActionWrapper
				&& actionId.equals( ( (ContextActionWrapper<?>) ( (JMenuItem) element ).getAction() ).getID() ) )
				return (JMenuItem) element;
			final JMenuItem item = menuItem( element, actionId );
			if( item != null )
				return item;
		}
		return null;
	}

	/**
	 * Clicks the menu item whose action has the id, later on the event thread (the action may show a
	 * modal dialog); fails when the menus hold no such item or it stays disabled for 20 s (the window
	 * updates its actions after a change of selection).
	 */
	protected static void fire( final ModelFrame frame, final String actionId ) throws Exception
	{
		final JMenuItem item = menuItem( frame, actionId );
		assertNotNull( "no menu item " + actionId, item );
		for( int ct = 0; ct < 200 && !onEventThread( item::isEnabled ); ct++ )
			Thread.sleep( 100 );
		assertTrue( actionId + " is disabled", onEventThread( item::isEnabled ) );
		SwingUtilities.invokeLater( item::doClick );
	}

	/** The component as it paints itself now; call it on the event thread */
	protected static BufferedImage painted( final JComponent component )
	{
		final BufferedImage image = new BufferedImage( component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB );
		final Graphics2D g = image.createGraphics();
		component.paint( g );
		g.dispose();
		return image;
	}

	/** Waits up to 20 s until the component has the focus, which the window moves on later events */
	protected static void awaitFocus( final Component component ) throws Exception
	{
		for( int ct = 0; ct < 200 && onEventThread( KeyboardFocusManager.getCurrentKeyboardFocusManager()::getFocusOwner ) != component; ct++ )
			Thread.sleep( 100 );
		assertSame( component, onEventThread( KeyboardFocusManager.getCurrentKeyboardFocusManager()::getFocusOwner ) );
	}

	/**
	 * Clicks the tab of the grid's view and then into the grid, as a user goes back to a matrix
	 * once a new matrix view has come to the front and, on a later event, handed the focus to the
	 * model browser
	 */
	protected static void clickInto( final ModelFrame frame, final MatrixGridComponent<?> grid ) throws Exception
	{
		awaitFocus( onEventThread( () -> frame.getModelBrowser().getBrowserTree() ) );
		onEventThread( () -> {
			( (SytalinView) SwingUtilities.getAncestorOfClass( SytalinView.class, grid ) ).makeVisible();
			return grid.getBody().requestFocusInWindow();
		} );
		awaitFocus( grid.getBody() );
	}

	@Override
	public void tearDown() throws Exception
	{
		if( launcher != null )
		{
			if( ApplicationLauncher.instance() != null )
				ApplicationLauncher.instance().stop();
			launcher.join( 30000 );
		}
		super.tearDown();
	}

	protected static <T> T onEventThread( final Callable<T> callable ) throws Exception
	{
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait( () -> {
			try
			{
				result.set( callable.call() );
			}
			catch( final Exception e )
			{
				failure.set( e );
			}
		} );
		if( failure.get() != null )
			throw failure.get();
		return result.get();
	}

	/**
	 * Runs the input on the event thread once the window works on no task: while it does (its
	 * progress panel runs), the window consumes the input events sent to it. Fails after 10 s.
	 */
	protected static <T> T whenIdle( final Component window, final Callable<T> input ) throws Exception
	{
		for( int ct = 0; ct < 100; ct++ )
		{
			final AtomicReference<T> result = new AtomicReference<T>();
			if( onEventThread( () -> {
				if( ProgressPanel.findProgressPanel( window ).isRunning() )
					return false;
				result.set( input.call() );
				return true;
			} ) )
				return result.get();
			Thread.sleep( 100 );
		}
		throw new AssertionError( "The window stays busy" );
	}

	/**
	 * Waits up to 60 s for a component of a showing window that matches; fails at once when the
	 * launch failed.
	 */
	@SuppressWarnings( "unchecked" )
	protected <T extends Component> T find( final Predicate<Component> match ) throws Exception
	{
		for( int ct = 0; ct < 600; ct++ )
		{
			if( launchFailure.get() != null )
				throw new AssertionError( "The program did not start", launchFailure.get() );
			final Component found = onEventThread( () -> {
				for( final Window window : Window.getWindows() )
				{
					final Component c = window.isShowing() ? below( window, m -> m.isShowing() && match.test( m ) ) : null;
					if( c != null )
						return c;
				}
				return null;
			} );
			if( found != null )
				return (T) found;
			Thread.sleep( 100 );
		}
		throw new AssertionError( "Not shown" );
	}

	/**
	 * The button below the component (a toolbar's, say) whose action has the id, or null; call it
	 * on the event thread
	 */
	protected static AbstractButton button( final Component component, final String actionId )
	{
		return (AbstractButton) below( component, c -> c instanceof AbstractButton
			&& ( (AbstractButton) c ).getAction() instanceof ContextActionWrapper
			&& actionId.equals( ( (ContextActionWrapper<?>) ( (AbstractButton) c ).getAction() ).getID() ) );
	}

	/** Brings the view that holds the component to the front, as a click on the view's tab does */
	protected static void showView( final Component inView ) throws Exception
	{
		onEventThread( () -> {
			( (View) SwingUtilities.getAncestorOfClass( View.class, inView ) ).makeVisible();
			return null;
		} );
	}

	/** A click of the left button at the point of the component once the window works on no task */
	protected static void click( final Component window, final JComponent component, final int x, final int y ) throws Exception
	{
		whenIdle( window, () -> {
			clickNow( component, x, y );
			return null;
		} );
	}

	/** A click of the left button at the point of the component; call it on the event thread */
	protected static void clickNow( final JComponent component, final int x, final int y )
	{
		component.dispatchEvent( new MouseEvent( component, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1 ) );
		component.dispatchEvent( new MouseEvent( component, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1 ) );
	}

	/**
	 * Drags with the left button across the component (a canvas's drag layer, say) as a hand does:
	 * a press, moves in steps, and the release after a while (tools count a quicker press and
	 * release as a click).
	 */
	protected static void drag( final JComponent component, final int x1, final int y1, final int x2, final int y2 ) throws Exception
	{
		mouse( component, MouseEvent.MOUSE_PRESSED, x1, y1 );
		for( int step = 1; step <= 4; step++ )
			mouse( component, MouseEvent.MOUSE_DRAGGED, x1 + ( x2 - x1 ) * step / 4, y1 + ( y2 - y1 ) * step / 4 );
		Thread.sleep( 250 );
		mouse( component, MouseEvent.MOUSE_RELEASED, x2, y2 );
	}

	private static void mouse( final JComponent component, final int id, final int x, final int y ) throws Exception
	{
		final int modifiers = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		final int button = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
		onEventThread( () -> {
			component.dispatchEvent( new MouseEvent( component, id, System.currentTimeMillis(), modifiers, x, y, 1, false, button ) );
			return null;
		} );
	}

	/** The component or the first of its descendants that matches, or null */
	protected static Component below( final Component component, final Predicate<Component> match )
	{
		if( match.test( component ) )
			return component;
		if( component instanceof Container )
			for( final Component child : ( (Container) component ).getComponents() )
			{
				final Component c = below( child, match );
				if( c != null )
					return c;
			}
		return null;
	}
}
